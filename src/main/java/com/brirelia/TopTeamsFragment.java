package com.brirelia;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Leaderboard of user teams for the current tournament, fetched once each time the view is
 * created.
 */
public class TopTeamsFragment extends Fragment{
	static final String URL = "api/UserTeams/GetTopUserTeams/";
	static final String KEY_TEAM = "Tbl_UserTeam"; // parent node
	static final String KEY_ID = "IntUserTeamId";
	static final String KEY_NAME = "StrUserTeamName";
	/**
	 * Holds team points. TopTeamFragAdapter reads KEY_NAME and KEY_POINTS through these
	 * constants.
	 */
	static final String KEY_POINTS = "IntTeamPoints";
	
	TopTeamFragAdapter adapter;
	ListView listview;
	AlertDialogManager alert = new AlertDialogManager();
	
	public static final TopTeamsFragment newInstance(String message) {
		TopTeamsFragment f = new TopTeamsFragment();
		Bundle bdl = new Bundle(1);

		f.setArguments(bdl);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View v = inflater.inflate(R.layout.activity_top_teams, container, false);
		GlobalClass g = ((GlobalClass) getActivity().getApplication());
		
		ArrayList<HashMap<String, String>> teamsList = new ArrayList<HashMap<String, String>>();

		XMLParser parser = new XMLParser();
		// The inflated view is returned at once and the list is filled when the reply comes; on a
		// null response no adapter is set and an alert is shown.
		parser.getXmlFromUrl(getActivity(), getResources().getString(R.string.webapi) + URL + g.getTournamentId(), new XMLParser.OnXml() { // getting XML from URL
		public void onXml(String xml) {
		if(xml!=null){
			Document doc = parser.getDomElement(xml); // getting DOM element
				
			// One row per Tbl_UserTeam element. KEY_ID is stored but the adapter does not show it.
			NodeList nl = doc.getElementsByTagName(KEY_TEAM);
			// looping through all user team nodes
			for (int i = 0; i < nl.getLength(); i++) {
				// creating new HashMap
				HashMap<String, String> map = new HashMap<String, String>();
				Element e = (Element) nl.item(i);
					// adding each child node to HashMap key => value
				map.put(KEY_ID, parser.getValue(e, KEY_ID));
				map.put(KEY_NAME, parser.getValue(e, KEY_NAME));
				map.put(KEY_POINTS, parser.getValue(e, KEY_POINTS));
		
				// adding HashList to ArrayList
				teamsList.add(map);
			}
		
	        // get listview
	        listview = (ListView) v.findViewById(R.id.list);
	 
	        /** Creating a new list adapter and set data */
	        adapter = new TopTeamFragAdapter(inflater, TopTeamsFragment.this, teamsList);        
	        listview.setAdapter(adapter);
	        // Transparent cache hint keeps the list background visible while scrolling.
	        listview.setCacheColorHint(Color.TRANSPARENT);
	 
	        /**
	         * Listening to single list item on click
	         * */
	        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	            // Taps on rows do nothing.
	            public void onItemClick(AdapterView<?> parent, View view,
	                    int position, long id) {
	            }
	        });
		}else{
			alert.showAlertDialog(getActivity(), "Internet Connection Error","Please connect to working Internet connection", false);
		}
		}
		});
		return v;
		
	}

}
