/*
 * Lets the user build a fantasy side by picking players, filtered by two wheels: one for team and
 * one for role. Team names and the full player list come from the web API asynchronously. The
 * player list is fetched once and cached in GlobalClass.tournamentplayerList. Each wheel change
 * sets selected_team or selected_skill and calls bind_player_list, which filters the cached rows
 * into the adapter. Tapping a row adds or removes that player in GlobalClass, updating role
 * counts, team value and pending transfers, and then redraws the team page at pager position 0 and
 * this list.
 */
package com.brirelia;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SelectPlayerFragment extends Fragment{
	static String URL = "api/Players/GetAllTournamentPlayer/";
	static final String KEY_PLAYER = "Tbl_TournamentPlayer"; // parent node
	static final String KEY_ID = "IntPlayerId";
	static final String KEY_NAME = "StrPlayerName";
	static final String KEY_TEAM = "StrTeamName";
	static final String KEY_SKILLS = "StrPlayerSkills";
	static final String KEY_VALUE = "IntPlayerValue";
	static final String KEY_THUMB_URL = "StrPlayerImage";
	
	/**
	 * Shared by both wheels. While either wheel is dragged, onChanged skips rebinding, and the
	 * scroll-finished handler reads the settled item and binds once.
	 */
	private boolean scrolling = false;
	/**
	 * Filters matched by substring in bind_player_list; only the wheel listeners set them.
	 */
	private String selected_team = "";
	private String selected_skill = "";
	ListView listview;
	/**
	 * Null means not yet loaded. bind_player_list then takes the cached global list or starts a
	 * fetch, and a failed fetch sets it back to null.
	 */
	private ArrayList<HashMap<String, String>> playersList = null;
	public ArrayList<Integer> selectedIds = new ArrayList<Integer>();
	AlertDialogManager alert = new AlertDialogManager();
	SelectPlayerFragAdapter adapter;
	public static final SelectPlayerFragment newInstance(String message) {
		SelectPlayerFragment f = new SelectPlayerFragment();
		Bundle bdl = new Bundle(1);

		f.setArguments(bdl);
		return f;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.activity_select_players, container,
				false);
		listview = (ListView) v.findViewById(R.id.list);
		// Read here only for the tournament id in the team-names URL.
		GlobalClass g = ((GlobalClass) getActivity().getApplication());
		
		listview.setCacheColorHint(Color.TRANSPARENT);

        XMLParser parser_teams = new XMLParser();        
        // Team names arrive as "string" elements, off the main thread; wheels and list are set up
        // when they come. On a null response an alert is shown instead.
        parser_teams.getXmlFromUrl(getActivity(), getResources().getString(R.string.webapi) + "api/teams/getallteamname?tid=" + g.getTournamentId(), new XMLParser.OnXml() {
        public void onXml(String xml_teams) {
        if(xml_teams!=null){	       
	        // getting DOM element
	        Document doc_teams = parser_teams.getDomElement(xml_teams); 
	        // Each "string" element is one team name, kept in document order so a wheel index maps
	        // straight into teams.
	        NodeList nl_teams = doc_teams.getElementsByTagName("string");
	        final String[] teams  = new String[nl_teams.getLength()];
	        // looping through all team name nodes
	        for (int i = 0; i < nl_teams.getLength(); i++) {
	        	Element e = (Element) nl_teams.item(i);
	        	teams[i] = e.getTextContent();
	            }
	        
	        /* Setup wheel for teams */
	        
	        final WheelView wheel_teams = (WheelView) v.findViewById(R.id.city);
	        
	        wheel_teams.setVisibleItems(8);
	        wheel_teams.setWheelBackground(R.drawable.wheel_bg_holo);
	        wheel_teams.setWheelForeground(R.drawable.wheel_val_holo);
	        wheel_teams.setShadowColor(0xFF000000, 0x88000000, 0x00000000);
	
	    	wheel_teams.setViewAdapter(new WheelAdapter(inflater,SelectPlayerFragment.this,teams));
	        
	        wheel_teams.addChangingListener(new OnWheelChangedListener() {
	                public void onChanged(WheelView wheel, int oldValue, int newValue) {
	                    if (!scrolling) {
	                    	// The wheel's new index selects the team directly, so the list is
	                    	// rebound on each step only when no drag is under way.
	                    	selected_team = teams[newValue];
	                    	bind_player_list();
	                    }
	                }
	            });
	
	        wheel_teams.addScrollingListener(new OnWheelScrollListener() {
	            public void onScrollingStarted(WheelView wheel) {
	                scrolling = true;
	            }
	            public void onScrollingFinished(WheelView wheel) {
	                scrolling = false;
	                // Reads the wheel's settled position, since the steps made during the drag
	                // were ignored.
	                selected_team = teams[wheel_teams.getCurrentItem()];
                	bind_player_list();
	            }
	        });
	     
	      /* Setup wheel for skills*/
	        final String[] skills = new String[] {"All Rounder","Bowler","Batsman","Wicket-Keeper"};
	        final WheelView wheel_skills = (WheelView) v.findViewById(R.id.skills);
	        
	        wheel_skills.setVisibleItems(4);
	        wheel_skills.setWheelBackground(R.drawable.wheel_bg_holo1);
	        wheel_skills.setWheelForeground(R.drawable.wheel_val_holo);
	        wheel_skills.setShadowColor(0xFF000000, 0x88000000, 0x00000000);
	        
	        /*skills*/
	        wheel_skills.setViewAdapter(new WheelAdapter(inflater,SelectPlayerFragment.this,skills));
	        
	        wheel_skills.addChangingListener(new OnWheelChangedListener() {
	            public void onChanged(WheelView wheel, int oldValue, int newValue) {
	                if (!scrolling) {
	                	selected_skill = skills[newValue];
	                	bind_player_list();
	                }
	            }
	        });
	
	        wheel_skills.addScrollingListener(new OnWheelScrollListener() {
	            public void onScrollingStarted(WheelView wheel) {
	                scrolling = true;
	            }
	            public void onScrollingFinished(WheelView wheel) {
	                scrolling = false;
	                selected_skill = skills[wheel_skills.getCurrentItem()];
                	bind_player_list();
	            }
	        });
	        
	      /* Initialize default data*/
	        ArrayList<HashMap<String, String>> playersList = new ArrayList<HashMap<String, String>>();
	        // The adapter is built with a single fixed row; the first bind_player_list call
	        // replaces adapter.data with the filtered players.
	        HashMap<String, String> map = new HashMap<String, String>();
	        map.put(KEY_ID,"1");
	        map.put(KEY_NAME,"TEST");
	    	map.put(KEY_SKILLS,"TEST");
	    	map.put(KEY_VALUE,"TEST");
	    	map.put(KEY_THUMB_URL,getResources().getString(R.string.webapi) + "images/Players/" + "Rohit_Sharma.png");
	    	playersList.add(map);
	    	
	    	adapter = new SelectPlayerFragAdapter(inflater, SelectPlayerFragment.this, playersList);        
	        listview.setAdapter(adapter);
	        
	        /*sets current item*/
	        wheel_skills.setCurrentItem(1);
	        // Both wheels start at index 1. Any change they report goes through the changing
	        // listeners above, which set the filter and bind the list.
	        wheel_teams.setCurrentItem(1);
	        
	        

	        /**
	         * Listening to single list item on click
	         * */
	        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
	            public void onItemClick(AdapterView<?> parent, View view,
	                    int position, long id) {
	            	
	            	// Id, skill and value are read back from the row's text views, so id and value
	            	// must hold integers or parseInt throws.
	            	TextView txtplayerid = (TextView)view.findViewById(R.id.playerid);
	    			Integer intPlayerId =  Integer.parseInt(txtplayerid.getText().toString());
	    			
	    			TextView txtplayerskill = (TextView)view.findViewById(R.id.playerskill);
	    			String Skill =  txtplayerskill.getText().toString();
	    			
	    			TextView txtplayervalue = (TextView)view.findViewById(R.id.playervalue);
	    			Integer intPlayerValue =  Integer.parseInt(txtplayervalue.getText().toString());
	    			
	    			GlobalClass g = ((GlobalClass) getActivity().getApplication());
	            	
	    			// Clicking a player who is already selected removes them; otherwise the click
	    			// tries to add them.
	    			if(g.selectedPlayerIds.contains(intPlayerId)){
	    				// Removing a player who was in the submitted team uses up a transfer: 2
	    				// pending becomes 1, while 0 pending becomes -1 and the removal is
	    				// refused.
	    				int intTeamChangesLeft_new = g.IntPendingTransfer;
	            		if(g.submittedPlayerIds.contains(intPlayerId)){
	            			intTeamChangesLeft_new--;
	            		}
	            		
	    				
	    				if(intTeamChangesLeft_new >= 0){
	    					g.selectedPlayerIds.remove(intPlayerId);
	    					// A removed player can no longer be captain or 12th man, so a matching
	    					// id is cleared to 0.
	    					if(g.intCaptianId == intPlayerId)g.intCaptianId = 0;
	    					if(g.int12thManId == intPlayerId)g.int12thManId = 0;
	    					g.IntPendingTransfer = intTeamChangesLeft_new;
		    				// Each role whose name occurs in the skill text is decremented,
		    				// mirroring the increments made when the player was added.
		    				if(Skill.contains("All Rounder"))g.intAllRounders--;
		    				if(Skill.contains("Bowler"))g.intBowler--;
		    				if(Skill.contains("Batsman"))g.intBatsmen--;
		    				if(Skill.contains("Wicket-Keeper"))g.intKeeper--;
		    				
		    				g.intTeamValue-=intPlayerValue;
		    				
		    				// Points left is the 100000 cap minus the team value; for example,
		    				// 92000 spent shows 8000.
		    				Toast.makeText(getActivity().getApplicationContext(),"Points Left : " + (100000 - g.intTeamValue) + "\n" + "Transfer Left :" + g.IntPendingTransfer, Toast.LENGTH_LONG).show();
		    				
		    			}else{
		    				Toast.makeText(getActivity().getApplicationContext(),"No more changes left", Toast.LENGTH_LONG).show();
		    			}
	    			}else{
	    				// The checks run on copies of the counters, so GlobalClass changes only
	    				// once every rule passes.
	    				Boolean isVerified=true;
	    				String strAlert="";
	    				Integer intAllRounders = g.intAllRounders;
		    			Integer intBowler = g.intBowler;
		    			Integer intBatsmen = g.intBatsmen;
		    			Integer intKeeper = g.intKeeper;
		    			Integer intTeamValue = g.intTeamValue;
		    			
		    			if(Skill.contains("All Rounder"))intAllRounders++;
	    				if(Skill.contains("Bowler"))intBowler++;
	    				if(Skill.contains("Batsman"))intBatsmen++;
	    				if(Skill.contains("Wicket-Keeper"))intKeeper++;
	    				
	    				Integer intTotalPlayers = intAllRounders + intBowler + intBatsmen + intKeeper;
	    				
	    				
	    				// Up to 12 players are allowed; a 13th is refused.
	    				if(intTotalPlayers > 12 ){
	    					isVerified = false;
	    					strAlert = "Total Team players should be less than 12";
	    				}
	    				// For example, 95000 already spent plus a 6000 player gives 101000, which
	    				// is refused.
	    				if(intTeamValue + intPlayerValue > 100000){
	    					isVerified = false;
	    					strAlert = "Total Team Value should be less than 100000";
	    				}
	    				// Bowlers and all-rounders count toward 5. With 2 of them among 10
	    				// players, 2 slots remain for the 3 still needed, so the pick is refused.
	    				if(((intBowler + intAllRounders) < 5) && (12 - intTotalPlayers) < (5 - intBowler - intAllRounders)){
	    					isVerified = false;
		    				strAlert = "Atleast 5 Bowlers should be there in team";
	    				}
	    				// Batsmen, all-rounders and keepers count toward 6, using the same
	    				// open-slots test as the bowler rule.
	    				if(((intBatsmen + intAllRounders + intKeeper) < 6) && (12 - intTotalPlayers) < ( 6 - intBatsmen - intAllRounders - intKeeper)){
	    					isVerified = false;
		    				strAlert = "Atleast 6 Batsmen should be there in team";
	    				}
	    				// Without a keeper, a pick that makes 12 players is refused, since no slot
	    				// would remain for one.
	    				if(((intKeeper) < 1) && (12 - intTotalPlayers) < ( 1)){
	    					isVerified = false;
		    				strAlert = "Atleast 1 Keeper should be there in team";
	    				}
	    				
	    				// Each failed check overwrites strAlert, so the toast shows the last rule
	    				// broken.
	    				if(isVerified){
		    				// Re-adding a player from the submitted team gives a transfer back, so
		    				// 0 pending becomes 1.
		    				int intTeamChangesLeft_new = g.IntPendingTransfer;
		            		if(g.submittedPlayerIds.contains(intPlayerId)){
		            			intTeamChangesLeft_new++;
		            		}
		    				
		    				// This test uses the count from before that refund.
		    				if(g.IntPendingTransfer >= 0){
		    					g.selectedPlayerIds.add(intPlayerId);
			    				g.IntPendingTransfer = intTeamChangesLeft_new;
			    				if(Skill.contains("All Rounder"))g.intAllRounders++;
			    				if(Skill.contains("Bowler"))g.intBowler++;
			    				if(Skill.contains("Batsman"))g.intBatsmen++;
			    				if(Skill.contains("Wicket-Keeper"))g.intKeeper++;
			    				
			    				g.intTeamValue+=intPlayerValue;
			    				
			    				Toast.makeText(getActivity().getApplicationContext(),	"Points Left : " + (100000 - g.intTeamValue) + "\n" + "Transfer Left :" + g.IntPendingTransfer,Toast.LENGTH_LONG).show();
			    				
		    				}else{
		    					Toast.makeText(getActivity().getApplicationContext(),"No more changes left", Toast.LENGTH_LONG).show();
		    				}
	    				}else{
	    					Toast.makeText(getActivity().getApplicationContext(),strAlert, Toast.LENGTH_LONG).show();
	    				}
	    				
	    			}
	    			
	    			// Runs after every branch, so the team page at pager position 0 and this list
	    			// redraw with the new selection.
	    			PageViewActivity pv = (PageViewActivity)getActivity();
	    			MyTeamFragment fg = (MyTeamFragment)pv.pageAdapter.getRegisteredFragment(0);
	    			fg.RefreshList();
	    			adapter.notifyDataSetChanged();
	            }
	        });
        }else{
        	alert.showAlertDialog(getActivity(), "Internet Connection Error",
                    "Please connect to working Internet connection", false);
        }
        }
        });
        return v;

	}
	
	/**
	 * Fills playersList and GlobalClass with every tournament player, off the main thread. It then
	 * rebuilds role counts and team value from selectedPlayerIds. Counters are zeroed first so a
	 * reload does not count twice. Ids and values must parse as integers. When the players have
	 * come, the list and the team page show them; when the fetch fails, playersList is null again so
	 * the next wheel change fetches anew.
	 */
	private void get_all_tournament_players(GlobalClass g){

		// Assigned before the fetch starts, so a bind_player_list call in the meantime sees an
		// empty, non-null list and does not fetch again.
		playersList = new ArrayList<HashMap<String, String>>();
		XMLParser parser = new XMLParser();
		parser.getXmlFromUrl(getActivity(), getResources().getString(R.string.webapi) + URL + String.valueOf(g.getTournamentId()), new XMLParser.OnXml() { // getting XML from URL
		public void onXml(String xml) {
		if(xml!=null){
			Document doc = parser.getDomElement(xml); // getting DOM element
				
			NodeList nl = doc.getElementsByTagName(KEY_PLAYER);
			g.intAllRounders = 0;
			g.intBowler = 0;
			g.intBatsmen = 0;
			g.intKeeper = 0;
			g.intTeamValue = 0;
			
			// looping through all player nodes
			for (int i = 0; i < nl.getLength(); i++) {
				// creating new HashMap
				HashMap<String, String> map = new HashMap<String, String>();
				Element e = (Element) nl.item(i);
				// adding each child node to HashMap key => value
				map.put(KEY_ID, parser.getValue(e, KEY_ID));
				map.put(KEY_NAME, parser.getValue(e, KEY_NAME));
				map.put(KEY_SKILLS, parser.getValue(e, KEY_SKILLS));
				map.put(KEY_VALUE, parser.getValue(e, KEY_VALUE));
				// Each image file name is joined to the API base and the players' images folder.
				map.put(KEY_THUMB_URL, getResources().getString(R.string.webapi) + "images/Players/" + parser.getValue(e, KEY_THUMB_URL));
				map.put(KEY_TEAM, parser.getValue(e, KEY_TEAM));
		
				// adding HashList to ArrayList
				playersList.add(map);
				
				Integer intPlayerId =  Integer.parseInt(parser.getValue(e, KEY_ID));
    			String Skill =  parser.getValue(e, KEY_SKILLS);
    			Integer intPlayerValue =  Integer.parseInt(parser.getValue(e, KEY_VALUE));
    			
    			// Only players already in selectedPlayerIds add to the rebuilt counters and value.
    			if(g.selectedPlayerIds.contains(intPlayerId)){
    				if(Skill.contains("All Rounder"))g.intAllRounders++;
    				if(Skill.contains("Bowler"))g.intBowler++;
    				if(Skill.contains("Batsman"))g.intBatsmen++;
    				if(Skill.contains("Wicket-Keeper"))g.intKeeper++;
    				
    				g.intTeamValue+=intPlayerValue;
    			}
			}
			// Cached globally so later instances reuse the list instead of fetching it again.
			g.tournamentplayerList = playersList;
			bind_player_list();
			PageViewActivity pv = (PageViewActivity)getActivity();
			((MyTeamFragment)pv.pageAdapter.getRegisteredFragment(0)).RefreshList();
		}else{
			playersList = null;
			alert.showAlertDialog(getActivity(), "Internet Connection Error","Please connect to working Internet connection", false);
		}
		}
		});
	}
	
	/**
	 * Resolves the player source, then filters it by the two wheel selections into a fresh list
	 * handed to the adapter. Right after a fetch starts, the list is still empty, and the fetch
	 * callback calls this method again once the data arrives.
	 */
	private void bind_player_list(){
		GlobalClass g = ((GlobalClass) getActivity().getApplication());
        if(playersList == null){
        	// An empty cached list counts as missing and triggers a fetch.
        	if((g.tournamentplayerList==null) || (g.tournamentplayerList!=null && g.tournamentplayerList.size()<=0)){
        		get_all_tournament_players(g);
        	}else{
        		playersList = g.tournamentplayerList;
        	}
        }
        
		ArrayList<HashMap<String, String>> filteredPlayersList = new ArrayList<HashMap<String, String>>();
		
		if(playersList!=null){
			for(int i = 0; i < playersList.size(); i++) {
				HashMap<String, String> map = playersList.get(i);
				
				String Team = map.get(KEY_TEAM).toString();
				String Skill = map.get(KEY_SKILLS).toString();
				// Both filters are substring matches, so a skill text naming several roles appears
				// under each of those roles.
				if(Skill.contains(selected_skill) && Team.contains(selected_team))
					filteredPlayersList.add(map);
		    }
			
			// The adapter's rows are swapped for the filtered list instead of a new adapter being
			// made.
			adapter.data = filteredPlayersList;
			adapter.notifyDataSetChanged();
		}
	}
}
