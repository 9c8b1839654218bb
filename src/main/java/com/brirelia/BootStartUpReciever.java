/*
 * Starts CFLService from the receiving context whenever this receiver gets a broadcast, whatever
 * the intent's action.
 */
package com.brirelia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootStartUpReciever extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent service = new Intent(context, com.brirelia.CFLService.class);
		context.startService(service);
	}
}
