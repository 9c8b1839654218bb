/*
 * Lets the signed-in user rename their team. The screen fills the username and current team name
 * from application state, and the new-name field starts out holding the current name. A click
 * sends a non-empty new name to the web API. When the reply holds a user record, the name is
 * stored in application state and the user returns to MyProfileActivity.
 */
package com.brirelia;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;

public class ChangeTeamNameActivity extends Activity {
	
	
	AlertDialogManager alert = new AlertDialogManager();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_team_name);
		
		TextView txtUserName= (TextView) findViewById(R.id.username);
		TextView txtCurrentTeamName = (TextView) findViewById(R.id.currentTeamName);
		TextView txtNewTeamName = (TextView) findViewById(R.id.newTeamName);
		
		GlobalClass g =	(GlobalClass) getApplication();
		txtUserName.setText(g.getUsername().toString());
		txtCurrentTeamName.setText(g.getUserTeamname().toString());
		// Because the new-name field starts with the current name, pressing change without editing
		// sends that same name.
		txtNewTeamName.setText(g.getUserTeamname().toString());
		

		Button btnChange = (Button) findViewById(R.id.change_button);

		// Click on change button
		btnChange.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				
				if (v.getId() == R.id.change_button) {
					
					TextView txtNewTeamName = (TextView) findViewById(R.id.newTeamName);
					
					GlobalClass g =	(GlobalClass) getApplication();					
					// Only an empty name is refused here; a name of spaces is still sent.
					if (txtNewTeamName.getText().toString().length() > 0) {
						String URL = "api/users/GetUserTeamChange?username="
								+ Uri.encode(g.getUsername().toString())
								+ "&newteam="
								+ Uri.encode(txtNewTeamName.getText().toString());
						XMLParser parser = new XMLParser();
						// The reply is handled on the main thread once it has come.
						parser.getXmlFromUrl(ChangeTeamNameActivity.this, getResources()
								.getString(R.string.webapi)
								+ URL, new XMLParser.OnXml() { // getting XML from URL
						public void onXml(String xml) {
						// Null is tested first so the contains() checks below never run on a
						// missing reply.
						if (xml == null) {
							alert.showAlertDialog(ChangeTeamNameActivity.this,
									"Internet Connection Error",
									"Please connect to working Internet connection",
									false);

						} else if (xml.contains("<Error>")) {
							Toast.makeText(getApplicationContext(),
									"Error Occured.\r\n Please Try Again",
									Toast.LENGTH_LONG).show();

						} else if (xml.contains("<Tbl_User")) {
							Toast.makeText(getApplicationContext(),
									"Team name has been updated.",
									Toast.LENGTH_LONG).show();
							
							// The field is read when the reply arrives, not at click time, and the
							// shared team name is updated before the next screen opens.
							g.setUserTeamname(txtNewTeamName.getText().toString());
							
							
							Intent myIntent = new Intent(
									ChangeTeamNameActivity.this, MyProfileActivity.class);
			    			// If MyProfileActivity is already in the task, CLEAR_TOP finishes
			    			// every activity above it, this one included.
			    			myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(myIntent);
						} else {
							// Every reply that is neither an error nor a user record is reported
							// as a taken name.
							Toast.makeText(getApplicationContext(),
									"Team name already exists.\r\n Please try again with another team name.",
									Toast.LENGTH_LONG).show();
						}
						}
						});

					} else {
						Toast.makeText(
								getApplicationContext(),
								"Please provide valid information.",
								Toast.LENGTH_LONG).show();
					}
				}
			}
		});
	}
	
	
	/**
	 * Paired with activityStop in onStop so analytics records when this screen is visible.
	 */
	@Override
	public void onStart() {
	  super.onStart();
	  EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
	  super.onStop();
	  EasyTracker.getInstance(this).activityStop(this);
	}
	

}
