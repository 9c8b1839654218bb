package com.brirelia;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

/**
 * Started at boot by BootStartUpReciever: polls for notifications through NotificationHelper
 * unless the user turned them off in My Profile (a non-empty "key4").
 */
public class CFLService extends Service {

	public static String filename = "Valustoringfile";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		SharedPreferences SP = getSharedPreferences(filename, MODE_PRIVATE);
		if (SP.getString("key4", "").length() == 0)
			new NotificationHelper(this).start();
		return START_STICKY;
	}
}
