/*
 * Runs CustomTimerTask, built with the given context, at once and then every fifteen minutes.
 * myTimer is static, so start on any instance cancels the timer that an earlier start created
 * before scheduling a new one.
 */
package com.brirelia;

import android.app.AlarmManager;
import android.content.Context;

import java.util.Timer;
import java.util.TimerTask;

public class NotificationHelper{
	 static private Timer myTimer;
     private Context ctx;
	 
     public NotificationHelper(Context context) {
         this.ctx = context;
     }
     
     public void start() {
    	  	if (myTimer != null) {
    	            myTimer.cancel();
    	        }
    	       
    	        myTimer = new Timer();
    	        TimerTask pollNotifications = new CustomTimerTask(ctx);
    	        // The first run is immediate, then every 15 minutes.
    	        myTimer.schedule(pollNotifications, 0 , AlarmManager.INTERVAL_FIFTEEN_MINUTES);
    	        
     }
  
     public void stop() {
         
     }
	
}
