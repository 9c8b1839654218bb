/*
 * Fetches the signed-in user's teams as XML and turns each Vw_UserTeam element into a map of its
 * fields, plus a tournament image URL, then shows them in a list. Tapping a row stores that row's
 * tournament id in GlobalClass and opens UserMatchScoreActivity. The options menu opens the
 * password and team-name screens or flips a notification flag in shared preferences. Back goes to
 * MenuActivity, and start/stop report the screen to EasyTracker.
 */
package com.brirelia;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class MyProfileActivity extends Activity {
	AlertDialogManager alert = new AlertDialogManager();
	/**
	 * Name of the shared preferences file that holds the notification flag; it is public and
	 * static, so it can be read without an instance.
	 */
	public static String filename = "Valustoringfile"; 
	SharedPreferences SP;

	// XML node keys
	static final String KEY_TEAM = "Vw_UserTeam"; // parent node
	static final String KEY_ID = "IntUserTeamId";
	static final String KEY_NAME = "StrUserTeamName";
	static final String KEY_POINTS = "IntTeamPoints";
	static final String KEY_TOURNA = "StrTournamentName";
	static final String KEY_TID = "IntTournamentId";
	/**
	 * Not an element of the reply: this key holds a URL built locally from the webapi resource and
	 * the tournament id, e.g. tournament 7 gives webapi + "images/Tournaments/7.png".
	 */
	static final String KEY_THUMB_URL = "thumb_url";
	static final String URL = "api/UserTeams/GetUserTeams/";
	
	ListView listview;
	MyProfileLazyAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_profile);
		
		GlobalClass g = (GlobalClass) getApplication();
		// Filled only inside the callback, and the list and its adapter are set up there too, so
		// after a failed request the list has no adapter.
		ArrayList<HashMap<String, String>> teamsList = new ArrayList<HashMap<String, String>>();
		XMLParser parser = new XMLParser();
		// The request URL is the webapi resource, then URL, then the user id. It runs off the main
		// thread; a null result is taken as no connection, and the else branch alerts.
		parser.getXmlFromUrl(this, getResources().getString(R.string.webapi)+URL+ g.getUserId(), new XMLParser.OnXml() {
		public void onXml(String xml) {
		if (xml != null) {
			Document doc = parser.getDomElement(xml); // getting DOM element
			NodeList nl = doc.getElementsByTagName(KEY_TEAM);
			
			
			// One map per Vw_UserTeam element, in document order; a reply with no such elements
			// gives an empty list, not the alert.
			for (int i = 0; i < nl.getLength(); i++) {
				// creating new HashMap
				HashMap<String, String> map = new HashMap<String, String>();
				Element e = (Element) nl.item(i);
				// adding each child node to HashMap key => value

				map.put(KEY_ID, parser.getValue(e, KEY_ID));
				map.put(KEY_NAME, parser.getValue(e, KEY_NAME));
				map.put(KEY_POINTS, parser.getValue(e, KEY_POINTS));
				map.put(KEY_TOURNA, parser.getValue(e, KEY_TOURNA));
				map.put(KEY_TID, parser.getValue(e, KEY_TID));
				map.put(KEY_THUMB_URL, 	getResources().getString(R.string.webapi)+"images/Tournaments/"+parser.getValue(e, KEY_TID)+".png");

				// adding HashList to ArrayList
				teamsList.add(map);
			}

			//Calling List adapter
			listview=(ListView)findViewById(R.id.list);
			adapter=new MyProfileLazyAdapter(MyProfileActivity.this, teamsList);        
			listview.setAdapter(adapter);
			listview.setCacheColorHint(Color.TRANSPARENT);
			/****** Code after selecting particular tournament *****/
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener()
			  {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,int position, long id) 
					{
						 // The tournament id is read back from the row's R.id.duration TextView,
						 // not from teamsList, so the adapter must put the id in that view;
						 // non-numeric text there makes parseInt throw.
						 TextView txtduration = (TextView)view.findViewById(R.id.duration);
						 String tid=txtduration.getText().toString();
						 GlobalClass g = (GlobalClass) getApplication();
						 g.setTournamentId(Integer.parseInt(tid));
						 Intent myIntent = new Intent(MyProfileActivity.this, UserMatchScoreActivity.class);
						 // CLEAR_TOP reuses a UserMatchScoreActivity already in the task and
						 // finishes the activities above it, instead of stacking another copy.
						 myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						  startActivity(myIntent);
					  }
				});
		}
		else
		{
			alert
			.showAlertDialog(
					MyProfileActivity.this,
					"Internet Connection Error",
					"Please connect to working Internet connection",
					false);			
			
		}
		}
		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.my_profile, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		boolean retValue;
		switch (item.getItemId()) 
		{




		case R.id.action_changepwd:
			Intent myIntent2 = new Intent(MyProfileActivity.this, ChangePwdActivity.class);
			myIntent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(myIntent2);
			retValue=true;
			break;		
			
		case R.id.action_changeteamname:
			Intent myIntent3 = new Intent(MyProfileActivity.this, ChangeTeamNameActivity.class);
			myIntent3.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(myIntent3);
			retValue=true;
			break;
			
		case R.id.action_disablenotification:
		
			// The flag is a string under "key4", and a non-empty value means notifications are
			// off, so each tap flips it: a non-empty value is cleared (enabled), an empty one is
			// set to "Disable" (disabled). commit writes before the toast shows.
			SP = getSharedPreferences(filename, MODE_PRIVATE);
			String notification_status=SP.getString("key4", "");
		             
		    //notification status will b enbled or disabled
		   if(notification_status.length() > 0)
		   {
			   SharedPreferences.Editor editit = SP.edit();
		        editit.putString("key4", "");
		        editit.commit();
		        Toast.makeText(getApplicationContext(), "Notifications Enabled", Toast.LENGTH_LONG).show();
		   }
		   else
		   {
			   SharedPreferences.Editor editit = SP.edit();
		        editit.putString("key4", "Disable");//will disable notification
		        editit.commit();		   
		        Toast.makeText(getApplicationContext(), "Notifications Disabled", Toast.LENGTH_LONG).show();
		   }
		   retValue=true;
		   break;
		   
			
		   default:
				retValue = super.onOptionsItemSelected(item);	
		}
		return retValue;
}
	@Override
	public void onBackPressed() {
		
	 // Back does not call super, so this screen is not simply finished: MenuActivity is opened
	 // with CLEAR_TOP, which returns to an existing MenuActivity in the task.
	 Intent myIntent = new Intent(MyProfileActivity.this, MenuActivity.class);
		 myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		 startActivity(myIntent);
		
	}
	
	@Override
    public void onStart() {
      super.onStart();
      // Paired with activityStop in onStop, so EasyTracker sees each visible period of this
      // screen.
      EasyTracker.getInstance(this).activityStart(this);
    }
	  
    @Override
    public void onStop() {
      super.onStop();
      EasyTracker.getInstance(this).activityStop(this);
    }
}
