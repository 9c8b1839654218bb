package com.brirelia;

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
 * Read-only list of the tournament's top players, fetched once each time the view is created.
 */
public class TopPlayersFragment extends Fragment{
	static final String URL = "api/Players/GetTopPlayes/";
	static final String KEY_PLAYER = "Tbl_Player"; // parent node
	static final String KEY_ID = "IntPlayerId";
	static final String KEY_NAME = "StrPlayerName";
	/**
	 * TopPlayerFragAdapter reads rows by these keys.
	 */
	static final String KEY_POINTS = "IntPlayerPoints";
	static final String KEY_VALUE = "IntPlayerValue";
	static final String KEY_THUMB_URL = "StrPlayerImage";
	ListView listview;
	AlertDialogManager alert = new AlertDialogManager();
	TopPlayerFragAdapter adapter;
	public static final TopPlayersFragment newInstance(String message) {
		TopPlayersFragment f = new TopPlayersFragment();
		Bundle bdl = new Bundle(1);

		f.setArguments(bdl);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View v =  inflater.inflate(R.layout.activity_top_players, container, false);
		GlobalClass g = ((GlobalClass) getActivity().getApplication());
		ArrayList<HashMap<String, String>> playersList = new ArrayList<HashMap<String, String>>();

		XMLParser parser = new XMLParser();
		// The tournament id is appended to the path. The inflated view is returned at once and the
		// list is filled when the reply comes; on a null response no adapter is set and an alert is
		// shown.
		parser.getXmlFromUrl(getActivity(), getResources().getString(R.string.webapi) + URL + g.getTournamentId(), new XMLParser.OnXml() { // getting XML from URL
		public void onXml(String xml) {
		if(xml!=null){
			Document doc = parser.getDomElement(xml); // getting DOM element
				
			NodeList nl = doc.getElementsByTagName(KEY_PLAYER);
			// looping through all player nodes
			for (int i = 0; i < nl.getLength(); i++) {
				// creating new HashMap
				HashMap<String, String> map = new HashMap<String, String>();
				Element e = (Element) nl.item(i);
					// adding each child node to HashMap key => value
				map.put(KEY_ID, parser.getValue(e, KEY_ID));
				map.put(KEY_NAME, parser.getValue(e, KEY_NAME));
				map.put(KEY_POINTS, parser.getValue(e, KEY_POINTS));
				map.put(KEY_VALUE, parser.getValue(e, KEY_VALUE));
				// Only the file name comes from the API, and the full image URL is built from the
				// webapi base.
				map.put(KEY_THUMB_URL, getResources().getString(R.string.webapi) + "images/Players/" + parser.getValue(e, KEY_THUMB_URL));
		
				// adding HashList to ArrayList
				playersList.add(map);
			}
		
	        // get listview
	        listview = (ListView) v.findViewById(R.id.list);
	 
	        /** Creating a new list adapter and set data */
	        adapter = new TopPlayerFragAdapter(inflater, TopPlayersFragment.this, playersList);  
	         
	        listview.setAdapter(adapter);
	 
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
