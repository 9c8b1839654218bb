/*
 * Creates a team for the current user and tournament. The image button sends the typed team name,
 * together with the user and tournament ids from application state, to the web API. The reply's
 * first Tbl_UserTeam element carries a result code. A positive code clears the team selection held
 * in application state, stores the name and opens PageViewActivity. The codes -1, -2 and -3 each
 * get their own message, and any other code gets a generic failure. Back goes to
 * TournamentsActivity instead of closing the screen.
 */
package com.brirelia;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class CreateTeamActivity extends Activity {

	AlertDialogManager alert = new AlertDialogManager();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_team);

		// Relaxes the thread policy of the main thread; the request in the click handler runs off
		// it, through XMLParser.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		ImageButton fb = (ImageButton) findViewById(R.id.imageButton1);
		fb.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.imageButton1) {

				
					EditText UserTeamName = (EditText) findViewById(R.id.editTeamName);
										
					// The ids are read from application state now, and the same object is written
					// on success.
					GlobalClass g = (GlobalClass) getApplication();

					// Only the team name is encoded; the two ids go into the query as they are.
					String CreateURL = "api/UserTeams/GetUserTeam?uid="
							+ g.getUserId() + "&tid="
							+ g.getTournamentId() + "&userteamname="
							+  Uri.encode(UserTeamName.getText().toString());
					XMLParser parser = new XMLParser();
					// The reply is handled on the main thread once it has come.
					parser.getXmlFromUrl(CreateTeamActivity.this, getResources()
							.getString(R.string.webapi)
							+ CreateURL, new XMLParser.OnXml() { // getting XML from URL
					public void onXml(String xml) {
					// A null reply is shown as a connection error and is tested first, before any
					// contains() call.
					if (xml == null) {
						alert.showAlertDialog(CreateTeamActivity.this,
								"Internet Connection Error",
								"Please connect to working Internet connection",
								false);
					} else if (xml.contains("<Error>")) {
						Toast.makeText(
								getApplicationContext(),
								"Error Occured.\r\n Please Try Again",
								Toast.LENGTH_LONG).show();

					} else if (xml.contains("<Tbl_UserTeam")) {
						// Only the first Tbl_UserTeam element is read, and parseInt throws if its
						// IntUserTeamId is not a whole number.
						Document doc = parser.getDomElement(xml);
						NodeList nl = doc
								.getElementsByTagName("Tbl_UserTeam");
						Element e = (Element) nl.item(0);

						int intResultId = Integer.parseInt(parser
								.getValue(e, "IntUserTeamId"));

						// Worked example: a reply with IntUserTeamId 57 takes this branch, while 0
						// matches none of the negative codes and falls to the generic message at
						// the end.
						if (intResultId > 0) {
							// Resets the selection counts, team value, captain, 12th man and player
							// lists held in the application so the new team starts empty.
							g.intAllRounders = 0;
							g.intBowler = 0;
							g.intBatsmen = 0;
							g.intKeeper = 0;
							g.intTeamValue=0;
							g.intCaptianId = 0;
							g.int12thManId = 0;
							g.selectedPlayerIds.clear(); 	
							g.submittedPlayerIds.clear();
								
							
							
							Toast.makeText(getApplicationContext(),
									"Loading...", Toast.LENGTH_LONG).show();
							
							// Every write to application state happens before startActivity below,
							// so it is in place when the next screen opens.
							g.IntPendingTransfer = 140;
							
							// The name is read from the field at reply time.
							g.setUserTeamname(UserTeamName.getText().toString());

							Intent myIntent = new Intent(
									CreateTeamActivity.this, PageViewActivity.class);
							startActivity(myIntent);
							
						}
						else if (intResultId == -3){
							Toast.makeText(getApplicationContext(),
									"Team name saved. But unable to create team for this tournament.\r\n Please Try Again.",
									Toast.LENGTH_LONG).show();
						}
						else if (intResultId == -1){
							Toast.makeText(getApplicationContext(),
									"Unable to create team for this tournamen.\r\n Please Try Again.",
									Toast.LENGTH_LONG).show();
						}
						else if (intResultId == -2){
							// Code -2 marks a name that is already taken, so the user is asked for
							// another.
							Toast.makeText(getApplicationContext(),
									"This team name already exists.\r\n Please Try Again with another team name.",
									Toast.LENGTH_LONG).show();
						}
						else {
							Toast.makeText(getApplicationContext(),
									"Unable to create team.\r\n Please Try Again.",
									Toast.LENGTH_LONG).show();
						}
					}
					else {
						// A reply with neither tag gets the same message as an unknown result
						// code.
						Toast.makeText(getApplicationContext(),
						"Unable to create team.\r\n Please Try Again.",
						Toast.LENGTH_LONG).show();
					}
					}
					});

				}
			}
		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.create_team, menu);
		return true;
	}
	
	/**
	 * super is not called, so back does not finish this activity itself; CLEAR_TOP finishes the
	 * activities above TournamentsActivity if it is already in the task, this one included.
	 */
	@Override
	public void onBackPressed() {
		Intent myIntent = new Intent(this, TournamentsActivity.class);
		myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(myIntent);
	}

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
