/*
 * Asks the web API for the user's per-match scores in one tournament, using the user and
 * tournament ids in GlobalClass, and turns each UserMatchScore element into a two-line row. The
 * reply arrives on the main thread through XMLParser; a failed request shows a dialog and leaves
 * the list empty.
 */
package com.brirelia;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Lists the user's team points in each played match of the tournament chosen in My Profile.
 */
public class UserMatchScoreActivity extends Activity {

	static final String URL = "api/UserTeams/GetUserMatchScores";
	static final String KEY_SCORE = "UserMatchScore"; // parent node
	static final String KEY_TEAMS = "Teams";
	static final String KEY_POINTS = "IntTeamPoints";

	AlertDialogManager alert = new AlertDialogManager();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_match_score);

		GlobalClass g = (GlobalClass) getApplication();
		XMLParser parser = new XMLParser();
		// Both ids must already be in GlobalClass when the screen opens; they are read once, here.
		parser.getXmlFromUrl(this, getResources().getString(R.string.webapi) + URL
				+ "?uid=" + g.getUserId() + "&tid=" + g.getTournamentId(), new XMLParser.OnXml() {
			public void onXml(String xml) {
				if (xml == null) {
					alert.showAlertDialog(UserMatchScoreActivity.this, "Internet Connection Error",
							"Please connect to working Internet connection", false);
					return;
				}
				ArrayList<HashMap<String, String>> scoresList = new ArrayList<HashMap<String, String>>();
				Document doc = parser.getDomElement(xml);
				NodeList nl = doc.getElementsByTagName(KEY_SCORE);
				for (int i = 0; i < nl.getLength(); i++) {
					HashMap<String, String> map = new HashMap<String, String>();
					Element e = (Element) nl.item(i);
					// For strTeam1 X, strTeam2 Y and a DtMatchDate of D followed by T and a time,
					// the row reads "X vs Y (D)"; split keeps the text before the first T, and a
					// date without a T is shown whole.
					map.put(KEY_TEAMS, parser.getValue(e, "strTeam1") + " vs " + parser.getValue(e, "strTeam2")
							+ " (" + parser.getValue(e, "DtMatchDate").split("T")[0] + ")");
					map.put(KEY_POINTS, parser.getValue(e, KEY_POINTS) + " Points");
					scoresList.add(map);
				}
				ListView listview = (ListView) findViewById(R.id.list);
				// simple_list_item_2 puts the teams line in text1 and the points line in text2,
				// pairing the two arrays by index.
				listview.setAdapter(new SimpleAdapter(UserMatchScoreActivity.this, scoresList, android.R.layout.simple_list_item_2,
						new String[] { KEY_TEAMS, KEY_POINTS }, new int[] { android.R.id.text1, android.R.id.text2 }));
			}
		});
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
