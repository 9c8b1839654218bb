/*
 * Fetches all tournaments from the web API and shows their names; the list of maps built from the
 * reply also backs the tap handler. A tap records the tournament in GlobalClass, then asks for the
 * user's team in it using the user id from sign-in. A reply with a team is handed to
 * MyTeamFragment.load_team and PageViewActivity opens; any other non-null reply opens
 * CreateTeamActivity. Both requests go through XMLParser, so their replies arrive on the main
 * thread, and not at all once this screen is finishing.
 */
package com.brirelia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Lists the tournaments. A tap chooses one: the user's team there opens in its pages, or, when
 * there is none yet, Create Team opens.
 */
public class TournamentsActivity extends Activity {

	/**
	 * Relative to the R.string.webapi base, which is prepended at each request.
	 */
	static final String URL = "api/Tournaments/GetAllTournaments";
	static final String KEY_TOURNAMENT = "Tbl_Tournament"; // parent node
	static final String KEY_ID = "IntTournamentId";
	static final String KEY_NAME = "StrTournamentName";

	AlertDialogManager alert = new AlertDialogManager();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tournaments);

		// Filled once inside the reply callback and read by the click listener, so list positions
		// index it directly.
		final ArrayList<HashMap<String, String>> tournamentsList = new ArrayList<HashMap<String, String>>();
		XMLParser parser = new XMLParser();
		parser.getXmlFromUrl(this, getResources().getString(R.string.webapi) + URL, new XMLParser.OnXml() {
			public void onXml(String xml) {
				if (xml == null) {
					alert.showAlertDialog(TournamentsActivity.this, "Internet Connection Error",
							"Please connect to working Internet connection", false);
					return;
				}
				Document doc = parser.getDomElement(xml);
				NodeList nl = doc.getElementsByTagName(KEY_TOURNAMENT);
				for (int i = 0; i < nl.getLength(); i++) {
					HashMap<String, String> map = new HashMap<String, String>();
					Element e = (Element) nl.item(i);
					// The id is kept as text and parsed only when its row is tapped; a missing
					// child element yields "" from getValue.
					map.put(KEY_ID, parser.getValue(e, KEY_ID));
					map.put(KEY_NAME, parser.getValue(e, KEY_NAME));
					tournamentsList.add(map);
				}

				ListView listview = (ListView) findViewById(R.id.list);
				listview.setAdapter(new SimpleAdapter(TournamentsActivity.this, tournamentsList, android.R.layout.simple_list_item_1,
						new String[] { KEY_NAME }, new int[] { android.R.id.text1 }));
				listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						HashMap<String, String> tournament = tournamentsList.get(position);
						GlobalClass g = (GlobalClass) getApplication();
						g.setTournamentId(Integer.parseInt(tournament.get(KEY_ID)));
						g.setTournamentname(tournament.get(KEY_NAME));
						// The cached players belong to the tournament chosen before.
						g.tournamentplayerList.clear();

						// Built after setTournamentId, so tid is the tournament just tapped, not
						// the one chosen before.
						String URL_Team = "api/UserTeams/GetUserTeam?uid=" + g.getUserId() + "&tid=" + g.getTournamentId();
						XMLParser parser_team = new XMLParser();
						parser_team.getXmlFromUrl(TournamentsActivity.this, getResources().getString(R.string.webapi) + URL_Team, new XMLParser.OnXml() {
							public void onXml(String xml_team) {
								if (xml_team == null) {
									alert.showAlertDialog(TournamentsActivity.this, "Internet Connection Error",
											"Please connect to working Internet connection", false);
								} else if (xml_team.contains("<Tbl_UserTeam")) {
									// Runs before PageViewActivity starts, so the team in this
									// reply is handed over before the pages open.
									MyTeamFragment.load_team(g, parser_team, xml_team);
									startActivity(new Intent(TournamentsActivity.this, PageViewActivity.class));
								} else {
									// Any other non-null reply, an error reply included, is taken
									// to mean the user has no team in this tournament yet.
									startActivity(new Intent(TournamentsActivity.this, CreateTeamActivity.class));
								}
							}
						});
					}
				});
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
