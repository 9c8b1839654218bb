/*
 * Polls the web API for the stored user's pending notifications each time the timer fires. It
 * shows each one in the status bar along with a toast, then reports it back to the server as sent.
 * Each run reads the user id from a private preferences file and skips everything when there is no
 * connection or no positive id. For each Tbl_Notifications element in the XML reply, it builds a
 * notification, posts it, and makes a separate send request. Any exception ends the run silently,
 * so the next timer tick is the retry.
 */
package com.brirelia;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.StrictMode;
import android.widget.Toast;

import java.util.TimerTask;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class CustomTimerTask extends TimerTask {

	

	/**
	 * The same context serves every run, for preferences, resources, notifications and toasts on
	 * the worker threads.
	 */
	private Context context;
	
	/**
	 * Reassigned by each run's worker thread.
	 */
	SharedPreferences SP;
	
	/**
	 * Name of the private preferences file whose key3 entry holds the user id.
	 */
	public static String filename = "Valustoringfile";

	public CustomTimerTask(Context con) {
        this.context=con;
	}

	
	
	
	/**
	 * Handler() binds to the looper of the thread that constructs this task, so construction must
	 * happen on a thread with a Looper, such as the main thread, or it throws; the toasts posted
	 * here show on that thread.
	 */
	private Handler mHandler = new Handler();
	
	
    /**
     * Each tick starts a fresh thread and returns at once, so a slow run can overlap the next
     * tick's run.
     */
    @Override
    public void run() {

           
           // This thread makes the requests and shows the notifications, so they never block the
           // main thread; only the toasts are posted to mHandler, whose looper shows them.
           Thread t = new Thread(new Runnable() {    
               public void run() {
						// Both catch blocks swallow every exception, so a network or parse failure
						// ends this run with no message and leaves the remaining elements
						// unprocessed.
						try {
						
							try{
							   // Lifts StrictMode thread checks for this thread, which makes the
							   // requests below.
							   if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
								    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
								    StrictMode.setThreadPolicy(policy);
								}
							
							// Without a connection the run does nothing at all.
							ConnectionDetector cd = new ConnectionDetector(
										context);
	
								// Check if Internet present
								if (cd.isConnectingToInternet()) {
									SP = context.getSharedPreferences(filename,Context.MODE_PRIVATE);
				    				
									// A missing entry gives the empty string, which the length
									// check skips; a non-numeric entry makes parseInt throw,
									// ending the run through the catch.
									String UserId = SP.getString("key3", "");
				    				if(UserId.length() > 0){
				    					// Only positive user ids are polled.
				    					if(Integer.parseInt(UserId) > 0){
													
									                                
														
														String URL = "api/Notifications/GetUserNotifications/"
																+ UserId;
	
														XMLParser parser = new XMLParser();
										                String xml = null;
										                String message = null;
														String title = null, intNotificationId = null;
														int icon = R.drawable.launch_icon_notify;
														NotificationManager notificationManager = (NotificationManager) context
														                .getSystemService(Context.NOTIFICATION_SERVICE);
														Notification notification;
														// This overload returns the reply as a string on
														// this worker thread instead of using a callback.
														xml = parser.getXmlFromUrl(context.getResources()
																.getString(R.string.webapi)
																+ URL); // getting XML from URL
		
		
		
														if(xml != null ) {
													    if(!xml.contains("<Error>")) {

													    	if(xml.contains("<Tbl_Notifications")){

													    		Document doc = parser.getDomElement(xml);
														        NodeList nl = doc
														                .getElementsByTagName("Tbl_Notifications");
														        
														        // One notification per element: a reply with three
														        // elements posts three notifications, three toasts
														        // and three send requests, in element order.
														        for (int i = 0; i < nl.getLength(); i++) {
														        	
														            Element e = (Element) nl.item(i);
														            message = parser.getValue(e, "strMessage");	
														            title = parser.getValue(e, "strTitle");	
														            intNotificationId = parser.getValue(e, "intNotificationId");
														            
																	long when = System.currentTimeMillis(); // notification time
														            
														            notification = new Notification(icon, message, when);
														            
														            // An empty title falls back to the app name.
														            if(title.length() == 0 )
																    title = context.getString(R.string.app_name);
														            
														            
														    		Intent notificationIntent = new Intent(context, MainActivity.class);
														    		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);		    
														            // Request code 0 and an equal intent for every
														            // notification mean they all share one PendingIntent
														            // that opens MainActivity.
														            PendingIntent intent = PendingIntent.getActivity(context, 0,
														            		notificationIntent, 0);
														            
														            notification.setLatestEventInfo(context, title, message, intent);
														            // AUTO_CANCEL removes the notification when the user
														            // taps it.
														            notification.flags |= Notification.FLAG_AUTO_CANCEL;

														            //to play sound or vibrate on arrival of notification
														            notification.defaults |= Notification.DEFAULT_SOUND;
														            notification.defaults |= Notification.DEFAULT_VIBRATE;
														            // Each notification goes under its own id, the server's, so
														            // all of a reply's notifications stay visible.
														            notificationManager.notify(Integer.parseInt(intNotificationId), notification);
														            // Copied to a final local because the anonymous
														            // Runnable can read only final locals, and message
														            // is reassigned on each pass.
														            final String toast = message;
														            mHandler.post(new Runnable() {
														                public void run() {
														                    Toast.makeText(context, toast,  Toast.LENGTH_SHORT).show();
														                }
														            });
														            
														    		// mark the notification as delivered on the server
														    		String URLSend = "api/Notifications/GetNotificationSend/"
																			+ intNotificationId;
														    		// The reply is ignored. Marking happens after
														    		// notify, so the notification shows even if marking
														    		// fails, and a later run that gets the same id
														    		// replaces it rather than adding another.
														    		XMLParser parserSend = new XMLParser();
														    		parserSend.getXmlFromUrl(context.getResources()
																			.getString(R.string.webapi)
																			+ URLSend); // getting XML from URL
														            
														            
														        }
													    	}
		
														}							
													}			    					
							}
							}
							}
							
							
							}
							catch(Exception ex) {
								
							}
							
							
							
						} catch (Exception e) {
						}
						
																
            } });
            // start() runs the body on the new thread, leaving the timer's thread free.
            t.start();  
    	
    } 
}
