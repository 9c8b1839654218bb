/*
 * Lets the signed-in user change their password. The click handler checks that the new and confirm
 * fields match, then sends the username, old password and new password as an encoded query to the
 * web API. It sorts the XML reply by the tags it contains. A user record returns to
 * MyProfileActivity, and every other outcome leaves this screen open with a message.
 */
package com.brirelia;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;

public class ChangePwdActivity extends Activity {

	AlertDialogManager alert = new AlertDialogManager();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_pwd);
		
		
		Button btnChange = (Button) findViewById(R.id.change_button);
		
		// Click on change button
		btnChange.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				
				if (v.getId() == R.id.change_button) {
					TextView txtOldPassword = (TextView) findViewById(R.id.password);
					TextView txtNewPassword = (TextView) findViewById(R.id.newpassword);
					TextView txtConfPassword = (TextView) findViewById(R.id.confirmpassword);

					// The username comes from application-wide state, not from a field on this
					// screen.
					GlobalClass g = (GlobalClass) getApplication();
					// Only equality is compared, so two empty fields also go on to the request.
					if (txtNewPassword.getText().toString()
							.equals(txtConfPassword.getText().toString())) {
						// Uri.encode keeps reserved characters in a value from splitting the
						// query; a password a&b is sent as a%26b.
						String URL = "api/users/GetUserChange?username="
								+ Uri.encode(g.getUsername().toString())
								+ "&old="
								+ Uri.encode(txtOldPassword.getText().toString())
								+ "&newpwd="
								+ Uri.encode(txtNewPassword.getText().toString());
						XMLParser parser = new XMLParser();
						// The reply is handled on the main thread once it has come.
						parser.getXmlFromUrl(ChangePwdActivity.this, getResources()
								.getString(R.string.webapi)
								+ URL, new XMLParser.OnXml() { // getting XML from URL
						public void onXml(String xml) {
						// A null reply is shown as a connection error, and testing it first keeps
						// contains() from being called on null.
						if (xml == null) {
							alert.showAlertDialog(ChangePwdActivity.this,
									"Internet Connection Error",
									"Please connect to working Internet connection",
									false);

						} else if (xml.contains("<Error>")) {
							// The error tag is tested before the user tag, so a reply holding both
							// counts as a failure.
							Toast.makeText(getApplicationContext(),
									"Invalid Username or Password.",
									Toast.LENGTH_LONG).show();

						} else if (xml.contains("<Tbl_User")) {
							Toast.makeText(getApplicationContext(),
									"New Password has been updated.",
									Toast.LENGTH_LONG).show();
							// If MyProfileActivity is already in the task, CLEAR_TOP finishes
							// every activity above it, this one included, so back does not return
							// here.
							Intent myIntent = new Intent(
									ChangePwdActivity.this, MyProfileActivity.class);
			    			myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(myIntent);
						} else {
							// Reached by any reply that has neither the error tag nor a user
							// record.
							Toast.makeText(getApplicationContext(),
									"Please provide valid information.",
									Toast.LENGTH_LONG).show();
						}
						}
						});

					} else {
						Toast.makeText(
								getApplicationContext(),
								"New Password and Confirm Password should be same.",
								Toast.LENGTH_LONG).show();
					}
				}
			}
			
		});
		}

	
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.change_pwd, menu);
		return true;
	}
	
	/**
	 * Paired with activityStop in onStop so analytics sees the span in which this screen is
	 * visible.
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
