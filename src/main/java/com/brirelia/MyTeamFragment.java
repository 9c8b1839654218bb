/*
 * Shows the user's selected squad in a grid, with the captain first, then the other players, then
 * the 12th man, and lets the user change it through a long-press menu. All team state lives in
 * GlobalClass: selected and submitted ids, captain and 12th-man ids, pending transfers, skill
 * counts and team value. Menu actions update that state and RefreshList redraws the grid. The
 * submit button checks the squad locally, sends it to the server and maps the numeric reply to a
 * message. On success, load_team reloads the saved team into GlobalClass.
 */
package com.brirelia;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class MyTeamFragment extends Fragment{
	
	
	AlertDialogManager alert = new AlertDialogManager();
	// XML node keys
	static final String KEY_PLAYER = "Tbl_Player"; // parent node
	static final String KEY_ID = "IntPlayerId";
	static final String KEY_NAME = "StrPlayerName";
	static final String KEY_SKILLS = "StrPlayerSkills";
	static final String KEY_VALUE = "IntPlayerValue";
	static final String KEY_THUMB_URL = "StrPlayerImage";
	static final String KEY_CAPTAIN = "Captain";
	static final String KEY_EXTRA = "Extra";
	static final String URL = "api/Players/GetMyTeamPlayes";

	
	GridView gridView;
	public PlayerFragAdapter adapter;
	
	
	/**
	 * message is not used; the fragment gets an empty one-slot Bundle as its arguments.
	 */
	public static final MyTeamFragment newInstance(String message) {
		MyTeamFragment f = new MyTeamFragment();
		Bundle bdl = new Bundle(1);
		f.setArguments(bdl);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.activity_my_team,container, false);
		GlobalClass g = (GlobalClass) getActivity().getApplication();
		ArrayList<HashMap<String, String>> allplayers = null;
		ArrayList<HashMap<String, String>> myteamplayers = new ArrayList<HashMap<String, String>>();
		
		// Player details come from tournamentplayerList; if it is null or empty, the grid starts
		// empty even when ids are selected.
		if(g.tournamentplayerList  != null && g.tournamentplayerList.size() > 0)
		{
			allplayers = g.tournamentplayerList;
		}
		if(allplayers!=null)
		{
			
			// Three passes over the same list fix the order: captain, then every other selected
			// player except the 12th man, then the 12th man. Example: selected {3,5,8} with
			// captain 5 and 12th man 8 gives 5, 3, 8. Each pass parses IntPlayerId, so a missing
			// or non-numeric id throws.
			for(int i=0;i<allplayers.size();i++)
			{
				 HashMap<String, String> player = allplayers.get(i);
				 
				 String player_id =  player.get(KEY_ID).toString();
				 Integer intPlayerId = Integer.parseInt(player_id);
				 if(g.selectedPlayerIds.contains(intPlayerId) && intPlayerId.intValue() == g.intCaptianId)
				 {
					 myteamplayers.add(player);
				 }
			}
			
			for(int i=0;i<allplayers.size();i++)
			{
				 HashMap<String, String> player = allplayers.get(i);
				 
				 String player_id =  player.get(KEY_ID).toString();
				 Integer intPlayerId = Integer.parseInt(player_id);
				 if(g.selectedPlayerIds.contains(intPlayerId) && intPlayerId.intValue() != g.intCaptianId && intPlayerId.intValue() != g.int12thManId)
				 {				 
					 myteamplayers.add(player);
				 }
			}
			
			for(int i=0;i<allplayers.size();i++)
			{
				 HashMap<String, String> player = allplayers.get(i);
				 
				 String player_id =  player.get(KEY_ID).toString();
				 Integer intPlayerId = Integer.parseInt(player_id);
				 if(g.selectedPlayerIds.contains(intPlayerId) && intPlayerId.intValue() == g.int12thManId)
				 {
					 myteamplayers.add(player);
				 }
			}

		}
		
		gridView = (GridView) v.findViewById(R.id.gridView1);
		
		adapter = new PlayerFragAdapter(inflater,this, myteamplayers);
		// The adapter gets the ids it marks as captain and 12th man; they are copied to it again
		// after each menu action.
		adapter.intCaptianId = g.intCaptianId;
		adapter.intTwelfthPlayerId= g.int12thManId;
		
		
		gridView.setAdapter(adapter);		
		// Plain taps do nothing; all edits go through the context menu registered next, which
		// opens on a long press.
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				 @Override
				 public void onItemClick(AdapterView<?> parent, View v,
				 int position, long id) {
					 
					
					}
				});
		
		registerForContextMenu(gridView);	
		
		
		
		ImageButton fb = (ImageButton) v.findViewById(R.id.imageButton1);
		fb.setOnClickListener(new View.OnClickListener() {			 
            @Override
            public void onClick(View v) {
            		
            		if (v.getId() == R.id.imageButton1)
            		{        
            			
            			GlobalClass g = (GlobalClass) getActivity().getApplication();
            			 String PlayerIds = "";
            			   int intRuleFailed = 0;
            			   // Later checks overwrite intRuleFailed, so only the last failing rule
            			   // is reported: 3 (not 12 players) wins over 2 (no 12th man), which wins
            			   // over 1 (no captain).
            			   if(g.intCaptianId == 0)
            					intRuleFailed = 1; /// No Captain 
            			   if(g.int12thManId == 0)
            					intRuleFailed = 2; /// No 12th Man
            			if(g.selectedPlayerIds.size() == 12)
      			    	{
   	                    	 // The players other than the captain and 12th man are joined as
   	                    	 // ",a,b,...", and the leading comma is then cut off; the captain and
   	                    	 // 12th man go separately as cid and eid. With 12 ids, at least 10
   	                    	 // stay in the string, so substring(1) always has a comma to drop.
   	                    	 for (int i = 0; i < g.selectedPlayerIds.size(); i++)
   	           			  	 {
   	                    	    int intPlayerId = g.selectedPlayerIds.get(i).intValue();
   	                    	    if(intPlayerId != g.intCaptianId && intPlayerId != g.int12thManId)
   	                    	    	PlayerIds = PlayerIds + "," + String.valueOf(intPlayerId);
   	           			  	 }
   	                    	 PlayerIds = PlayerIds  .substring(1);
      			    	}
            			else
            			{
            				intRuleFailed = 3; /// Not exactly 12 Players
            			}
            			
            			/// Now the Calculation ends/// 
            			 if(intRuleFailed == 0)
                        {      
	                    	String CreateURL = getResources().getString(R.string.webapi)+"api/UserTeams/GetUserTeamPlayers"+"/?tid="+g.getTournamentId()+"&uid="+g.getUserId()+"&PlayerIds="+PlayerIds+ "&cid="+g.intCaptianId+"&eid="+g.int12thManId;            		                                 			            
	            			XMLParser parser = new XMLParser();
	            			// The team is sent off the main thread; its reply is handled when it comes.
	            			parser.getXmlFromUrl(getActivity(), CreateURL, new XMLParser.OnXml() {
	            			public void onXml(String xml) {
	            			if (xml == null)
	            			{
	            			
	            				alert
	            				.showAlertDialog(
	            						getActivity(),
	            						"Internet Connection Error",
	            						"Please connect to working Internet connection",
	            						false);
	            				
	            			}
	            			else{
				
				               	// A reply with <Error> shows a retry toast; a reply with neither
				               	// <Error> nor <Tbl_UserTeam shows nothing.
				               	if(xml.contains("<Error>"))
				        		{
				        			Toast.makeText(getActivity().getApplicationContext() ,"Error While Submitting Team. Try Again." , Toast.LENGTH_LONG).show();
				        		}
				               	else
				               	{
				        			if(xml.contains("<Tbl_UserTeam"))
				        			{				        			
							            
				        				
				        				Document doc = parser.getDomElement(xml); // getting DOM element
										NodeList nl = doc.getElementsByTagName("Tbl_UserTeam");
										Element e = (Element) nl.item(0);
										
										// IntUserTeamId carries the outcome: zero or more means
										// saved, and -1 to -6 name the rule the server rejected.
										// Any other negative value keeps "Invalid Team Selection".
										int intResultId = Integer.parseInt(parser.getValue(e, "IntUserTeamId"));
										
			            			
				        			    String strToastMessage="Invalid Team Selection";
				        			    if(intResultId >= 0)
				        			    {
				        			    	strToastMessage= "Team Submitted Successfully";
				        			    	
				        			    	// Refresh the MyTeam 
				        			    	
				        			    	String URL_Team = "api/UserTeams/GetUserTeam?uid="+g.getUserId()+"&tid=" + g.getTournamentId();               
							    			XMLParser parser_team = new XMLParser();
							    			parser_team.getXmlFromUrl(getActivity(), getResources().getString(R.string.webapi)+URL_Team, new XMLParser.OnXml() {
							    			public void onXml(String xml_team) {
							    			// The refresh reply comes after the success toast, so
							    			// a failed refresh alerts after it: the team was saved.
							    			if (xml_team == null)
							    			{
							    			
							    				alert
							    				.showAlertDialog(
							    						getActivity(),
							    						"Internet Connection Error",
							    						"Please connect to working Internet connection",
							    						false);
							    				// stop executing code by return
							    				return;
							    				
							    			}
							   	
								            if(xml_team.contains("<Error>"))
								        	{
								        			
								        	}
								            else
								            {
								               	if(xml_team.length() < 16)
								        		{ 
								        		}
								            }
							          		// Reached for any non-null reply; load_team ignores a
							          		// reply without Tbl_UserTeam, so an <Error> reply
							          		// leaves the local team as it was.
							          		load_team(g, parser_team, xml_team);
							    			}
							    			});
							    			}	
				        			  else if(intResultId == -1)	
				        			   {
				        				  strToastMessage="Total Team players should be less than 12";
				        			   } 
				        			  else if(intResultId == -2)	
				        			   {
				        				  strToastMessage="Total Team Value should be less than 100000";
				        			   } 
				        			  else if(intResultId == -3)	
			        			      {
				        				  strToastMessage="Atleast 5 Bowlers should be there in team";
			        			       } 
				        			  else if(intResultId == -4)	
			        			      {
				        				  strToastMessage="Atleast 6 Batsmen should be there in team";
			        			       } 
				        			  else if(intResultId == -5)	
			        			       {
				        				  strToastMessage="Atleast 1 Keeper should be there in team";
			        			        } 
				        			  else if(intResultId == -6)	
			        			       {
				        				  strToastMessage="Pending Transfer greater than or equal to zero";
			        			       } 
			        			
				        			   Toast.makeText(getActivity().getApplicationContext(), strToastMessage, Toast.LENGTH_LONG).show();
				        			} 
				               	}
	      			    }
	            			}
	            			});
            			 }
            			        	else
                                	{            		    			
            		             	String strErrorMessage = "Invalid Team Selection";
            		             	if(intRuleFailed == 1)
            		             		strErrorMessage = "Long press a Player to select Captain."; /// No Captain
            		  		    	else if(intRuleFailed == 2)
            		  		    		strErrorMessage = "Long press a Player to select 12th Man."; /// No 12th Man;
            		  		    	else if(intRuleFailed == 3)
            		  		    		strErrorMessage = "Please select 12 Players to Submit the Team"; /// No more/Less than 12 Players for Submission
            		  		    	Toast.makeText(getActivity().getApplicationContext() ,strErrorMessage , Toast.LENGTH_LONG).show();        	
                                  }
            			 }
                        }         			 
            });

     
		
		
		
		
		return v;	
		
	}
	/**
	 * Loads the user's team from a GetUserTeam reply into GlobalClass: players, captain, 12th man
	 * and pending transfers. A reply without a Tbl_UserTeam element changes nothing.
	 */
	static void load_team(GlobalClass g, XMLParser parser_team, String xml_team)
	{
		if(xml_team.contains("<Tbl_UserTeam"))
		{
			Document doc_team = parser_team.getDomElement(xml_team); // getting DOM element
			NodeList nl_team = doc_team.getElementsByTagName("Tbl_UserTeam");

			Element e_team = (Element) nl_team.item(0);


			// Everything is reset before reading, so the captain or 12th man stays 0 if its field
			// is 0 or repeats an id added earlier.
			g.intCaptianId = 0;
			g.int12thManId = 0;
			g.selectedPlayerIds.clear();
			g.submittedPlayerIds.clear();

			// The captain field is read first and the twelfth last; add_player uses the field name
			// to decide whether an id also becomes the captain or 12th man.
			add_player(g, parser_team, e_team, "IntCaptainPlayerId");
			add_player(g, parser_team, e_team, "IntSecondPlayerId");
			add_player(g, parser_team, e_team, "IntThirdPlayerId");
			add_player(g, parser_team, e_team, "IntfourthPlayerId");
			add_player(g, parser_team, e_team, "IntFifthPlayerId");
			add_player(g, parser_team, e_team, "IntSixthPlayerId");
			add_player(g, parser_team, e_team, "IntSeventhPlayerId");
			add_player(g, parser_team, e_team, "IntEighthPlayerId");
			add_player(g, parser_team, e_team, "IntNinthPlayerId");
			add_player(g, parser_team, e_team, "IntTenthPlayerId");
			add_player(g, parser_team, e_team, "IntEleventhPlayerId");
			add_player(g, parser_team, e_team, "IntTwelevethPlayerId");
			// A missing or non-numeric IntPendingTransfer makes parseInt throw after the player
			// ids have already been replaced.
			g.IntPendingTransfer =  Integer.parseInt(parser_team.getValue(e_team, "IntPendingTransfer"));
		}
	}
	private static void add_player(GlobalClass g, XMLParser parser, Element e, String Key)
	{
		// An id of 0 or less marks an empty slot and is skipped, and a repeated id is added only
		// once. Both lists get the same ids: selectedPlayerIds is then edited locally, while
		// submittedPlayerIds keeps the last saved team for transfer counting.
		int IntPlayerId = Integer.parseInt(parser.getValue(e, Key));
		if(IntPlayerId > 0 && g.selectedPlayerIds.contains(IntPlayerId) == false)
		{
			g.selectedPlayerIds.add(IntPlayerId);
		    g.submittedPlayerIds.add(IntPlayerId);
		    if(Key.contains("IntCaptainPlayerId"))
			{
			  g.intCaptianId = IntPlayerId;			  
			}
			
			if(Key.contains("IntTwelevethPlayerId"))
			{
			  g.int12thManId = IntPlayerId;			  
			}
		}	
		
	}
	/**
	 * Rebuilds the grid from GlobalClass with the same captain-first order as onCreateView and
	 * hands it to the adapter. It needs onCreateView to have run first, since that is where
	 * adapter is created.
	 */
	public void RefreshList()
	{
		GlobalClass g = (GlobalClass) getActivity().getApplication();
		ArrayList<HashMap<String, String>> allplayers = null;
		ArrayList<HashMap<String, String>> myteamplayers = new ArrayList<HashMap<String, String>>();
		
		if(g.tournamentplayerList  != null && g.tournamentplayerList.size() > 0)
		{
			allplayers = g.tournamentplayerList;
		}
		if(allplayers!=null)
		{
			
			for(int i=0;i<allplayers.size();i++)
			{
				 HashMap<String, String> player = allplayers.get(i);
				 
				 String player_id =  player.get(KEY_ID).toString();
				 Integer intPlayerId = Integer.parseInt(player_id);
				 if(g.selectedPlayerIds.contains(intPlayerId) && intPlayerId.intValue() == g.intCaptianId)
				 {
					 myteamplayers.add(player);
				 }
			}
			
			for(int i=0;i<allplayers.size();i++)
			{
				 HashMap<String, String> player = allplayers.get(i);
				 
				 String player_id =  player.get(KEY_ID).toString();
				 Integer intPlayerId = Integer.parseInt(player_id);
				 if(g.selectedPlayerIds.contains(intPlayerId) && intPlayerId.intValue() != g.intCaptianId && intPlayerId.intValue() != g.int12thManId)
				 {				 
					 myteamplayers.add(player);
				 }
			}
			
			for(int i=0;i<allplayers.size();i++)
			{
				 HashMap<String, String> player = allplayers.get(i);
				 
				 String player_id =  player.get(KEY_ID).toString();
				 Integer intPlayerId = Integer.parseInt(player_id);
				 if(g.selectedPlayerIds.contains(intPlayerId) && intPlayerId.intValue() == g.int12thManId)
				 {
					 myteamplayers.add(player);
				 }
			}

		}
		
		
		
		
		adapter.intCaptianId = g.intCaptianId;
		adapter.intTwelfthPlayerId= g.int12thManId;
		adapter.setMyList(myteamplayers);
	
	}
	@Override
	public void onCreateContextMenu(ContextMenu menu , View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
         menu.setHeaderTitle("Action");
         AdapterView.AdapterContextMenuInfo cmi = (AdapterView.AdapterContextMenuInfo) menuInfo;
         // Each item id is the grid position that was pressed, and the groups are 1 to 4;
         // onContextItemSelected tells the actions apart by title and uses the id to find the
         // player.
         menu.add(1, cmi.position, 0, "Mark as Captian");
         menu.add(2, cmi.position, 0, "Mark as 12th Player");
         menu.add(3, cmi.position, 0, "Remove Player");
         menu.add(4, cmi.position, 0, "Remove All Players");
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int menuItemIndex = item.getItemId();
		// The lookup is by pressed position, so adapter.data must still match the grid as shown.
		HashMap<String, String> player = adapter.data.get(menuItemIndex);	
		Integer playerId=  Integer.parseInt(player.get(KEY_ID));	 				
		GlobalClass g = (GlobalClass) getActivity().getApplication();
		
		// Captain and 12th man exclude each other: marking one clears the other if it held the
		// same player.
		if(item.getTitle().toString().contains("Mark as Captian"))
		{  
		    g.intCaptianId=playerId;			  
			if(g.int12thManId == playerId)
				g.int12thManId =0;
		}

		if(item.getTitle().toString().contains("Mark as 12th Player"))
		{  
			g.int12thManId=playerId;	
			if(g.intCaptianId== playerId )
				g.intCaptianId  =0;
		}
		if(item.getTitle().toString().contains("Remove Player"))
		{
			String Skill = player.get(KEY_SKILLS);
			int intPlayerValue = Integer.parseInt(player.get(KEY_VALUE));
			// Only a player from the last submitted team costs a transfer, so only such a removal
			// needs a transfer left.
			int intTeamChangesLeft_new = g.IntPendingTransfer;
			if(g.submittedPlayerIds.contains(playerId))
		  		intTeamChangesLeft_new = intTeamChangesLeft_new - 1;
			
			
			// Example: with 2 transfers left, removing a submitted player leaves 1; with 0 left
			// the same removal gives -1 and is refused. Removing a player who was not in the last
			// submitted team costs nothing.
			if(intTeamChangesLeft_new >= 0)
			{
				g.selectedPlayerIds.remove(playerId);	
				if(g.intCaptianId == playerId)
					g.intCaptianId = 0;
				if(g.int12thManId == playerId)
					g.int12thManId = 0;
				
				g.IntPendingTransfer = intTeamChangesLeft_new;
			 	
				// The checks are independent, so a skill string that contains several of these
				// names lowers each matching count.
				if (Skill.contains("All Rounder"))
			 		g.intAllRounders=(g.intAllRounders)-1;
				
				if (Skill.contains("Bowler"))
					g.intBowler=(g.intBowler)-1;
				
				if (Skill.contains("Batsman"))
					g.intBatsmen=(g.intBatsmen)-1;
				
				if (Skill.contains("Wicket-Keeper"))
					g.intKeeper=(g.intKeeper)-1;
				
				g.intTeamValue=(g.intTeamValue - intPlayerValue);
				// Points left is 100000 minus the current team value; e.g. a value of 92000 shows
				// 8000.
				Toast.makeText(getActivity().getApplicationContext(), "Points Left : "+(100000-g.intTeamValue)+"\nTransfer Left :"+ g.IntPendingTransfer, Toast.LENGTH_LONG).show();
			}
			else
			{
				Toast.makeText(getActivity().getApplicationContext(), "No more changes left", Toast.LENGTH_LONG).show();
			}
		}
		
		if(item.getTitle().toString().contains("Remove All Players"))
		{
			// Clearing costs one transfer for every selected player, submitted or not, so at least
			// that many must be left; e.g. 12 players with 12 transfers gives 0.
			// submittedPlayerIds is left as it is.
			if(g.IntPendingTransfer >= g.selectedPlayerIds.size())
			{
				g.intAllRounders=0;
				g.intBowler=0;
				g.intBatsmen=0;
				g.intKeeper=0;
				g.intTeamValue=0;
				g.intCaptianId=0;
				g.int12thManId = 0;
					
				g.IntPendingTransfer = g.IntPendingTransfer - g.selectedPlayerIds.size();
				g.selectedPlayerIds.clear();
				Toast.makeText(getActivity().getApplicationContext(), "Points Left : "+(100000-g.intTeamValue)+"\nTransfer Left :"+ g.IntPendingTransfer, Toast.LENGTH_LONG).show();
			}
			else
			{
				Toast.makeText(getActivity().getApplicationContext(), "No more changes left", Toast.LENGTH_LONG).show();
			}
		}
		
		adapter.intCaptianId = g.intCaptianId;
		adapter.intTwelfthPlayerId= g.int12thManId;
		RefreshList();
	 return true;
	}
}
