/*
 * Hosts the main tabbed screen of a tournament: a ViewPager of four fragment pages under a top tab
 * strip, titled from the tournament and team names held in the GlobalClass application object. The
 * options menu opens a list of upcoming matches. showUpcomingMatchDialog asks XMLParser for the
 * tournament's match XML, turns each UpcomingMatch element into a string map with a reformatted
 * date, and shows the maps through UpcomingLazyAdapter in an AlertDialog. Back returns to
 * TournamentsActivity, and start and stop are reported to EasyTracker.
 */
package com.brirelia;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PageViewActivity extends FragmentActivity {

	/**
	 * Set once in onCreate and public, so the page fragments can be read back through
	 * getRegisteredFragment.
	 */
	public MyPageAdapter pageAdapter;
	/**
	 * Replaced by a new dialog on each successful reply in showUpcomingMatchDialog; the row click
	 * listener dismisses whichever dialog this field holds at the time of the click.
	 */
	AlertDialog alertDialog;
	Context mContext;

	/**
	 * Request path and XML tag names for upcoming matches; the KEY_ names are also the keys of
	 * each map handed to UpcomingLazyAdapter.
	 */
	static final String URL = "api/matches/GetUpcomingMatchs";
	static final String KEY_ID = "IntMatchId";
	static final String KEY_TOURNAMENT = "strTournamentName";
	static final String KEY_DATE = "DtMatchDate";
	static final String KEY_MATCH = "UpcomingMatch";
	static final String KEY_TEAM1= "strTeam1";
	static final String KEY_TEAM2="strTeam2";
	
	AlertDialogManager alert = new AlertDialogManager();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_page_view);
		
		// Lifts StrictMode thread checks for this thread; the web API requests of
		// showUpcomingMatchDialog and the pages run off it, through XMLParser.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		GlobalClass g = (GlobalClass)getApplication();		
		// String.valueOf turns a null name into the text null rather than throwing.
		setTitle(String.valueOf(g.getTournamentname()) + " - " + String.valueOf(g.getUserTeamname()));

		// Adding pages to the viewPager
		List<Fragment> fragments = getFragments();

		ViewPager pager = (ViewPager) findViewById(R.id.viewpager);

		pageAdapter = new MyPageAdapter(getSupportFragmentManager(), fragments);
		PagerTabStrip myPagerTabStrip = new PagerTabStrip(PageViewActivity.this);
		myPagerTabStrip.setGravity(Gravity.TOP);
		myPagerTabStrip.setTextColor(android.graphics.Color.parseColor("#FFFFFF"));
		myPagerTabStrip.setTabIndicatorColor(android.graphics.Color.parseColor("#FFFFFF"));
		
		// Added as a child of the pager, the strip is laid out by the pager as a decor view at the
		// top and takes its labels from getPageTitle.
		pager.addView(myPagerTabStrip, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		pager.setAdapter(pageAdapter);
		
		// Opens on index 1, the Select Player page, rather than on the first tab.
		pager.setCurrentItem(1);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.page_view, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle presses on the action bar items
		boolean flgReturn=true;
		// Only the upcoming-match item is handled here, and it always reports the press as
		// consumed; every other item goes to the default handling.
		switch ( item.getItemId() ) {
			case R.id.action_upcomingmatch:
				showUpcomingMatchDialog(this, "Upcoming Matches");
			break;		
			default:
				flgReturn = super.onOptionsItemSelected(item);
			break;
		}
		return flgReturn;
	}

	public void showUpcomingMatchDialog(Context context, String title) {

		mContext = context;
		GlobalClass g = (GlobalClass) getApplication();

		ArrayList<HashMap<String, String>> matchesList = new ArrayList<HashMap<String, String>>();
		
		XMLParser parser = new XMLParser();
		// The tournament id is appended as the last path segment, e.g. base +
		// "api/matches/GetUpcomingMatchs/7". The dialog is built when the reply comes.
		parser.getXmlFromUrl(this, getResources().getString(R.string.webapi) + URL + "/"+ g.getTournamentId(), new XMLParser.OnXml() {
		public void onXml(String xml) {
		
		if (xml != null) {
			Document doc = parser.getDomElement(xml);

			NodeList nl = doc.getElementsByTagName(KEY_MATCH);

			// looping through all upcoming match nodes
			for (int i = 0; i < nl.getLength(); i++) {
				// creating new HashMap
				HashMap<String, String> map = new HashMap<String, String>();
				Element e = (Element) nl.item(i);

				String FullTimeString = parser.getValue(e, KEY_DATE);
				// DtMatchDate is expected as date T time, e.g. YYYY-MM-DDThh:mm:ss, which is
				// rebuilt below as DD-MM-YYYY hh:mm IST with the seconds dropped; a value without
				// a T, or with fewer date or time parts, makes the indexing throw.
				String[] Parts = FullTimeString.split("T");
				String[] DateParts = Parts[0].split("-");
				String[] TimeParts = Parts[1].split(":");
				
				String strDateTime = DateParts[2] + "-" + DateParts[1] + "-" + DateParts[0] + " " + TimeParts[0] + ":" + TimeParts[1] + " IST";
				
				map.put(KEY_ID, parser.getValue(e, KEY_ID));
				map.put(KEY_TOURNAMENT, parser.getValue(e, KEY_TOURNAMENT));
				map.put(KEY_DATE, strDateTime);
				map.put(KEY_TEAM1, parser.getValue(e, KEY_TEAM1));
				map.put(KEY_TEAM2, parser.getValue(e, KEY_TEAM2));

				// adding HashList to ArrayList
				matchesList.add(map);
			}

			UpcomingLazyAdapter adapter = new UpcomingLazyAdapter(
					PageViewActivity.this, matchesList);

			ListView list = new ListView(context);
			list.setAdapter(adapter);
			list.setCacheColorHint(Color.TRANSPARENT);
	        list.setDividerHeight(1);
	        list.setDivider(new ColorDrawable(0x99B5B5B5));

			// Click event for single list row
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					
					// The dialog is assigned below before it is shown, so it exists by the time a
					// row can be clicked; a click does nothing but close it.
					if (alertDialog.isShowing()) {
						alertDialog.dismiss();
					}

				}
			});
			
			alertDialog = new AlertDialog.Builder(context,
			        R.style.NewDialog).create();

			// A reply with no matches still opens the dialog, with a one-line message in place of
			// the list.
			if(nl.getLength()>0)
				alertDialog.setView(list);
			else
			{
				TextView tvNoMatch =new TextView(context);
				tvNoMatch.setText("No Upcoming Match");
				tvNoMatch.setPadding(5, 5, 5, 5);
				tvNoMatch.setTextColor(Color.WHITE);
				alertDialog.setView(tvNoMatch);
			}
			
			alertDialog.show();
		} else {

			// A null reply from XMLParser is treated as a network failure.
			alert.showAlertDialog(PageViewActivity.this, "Internet Connection Error",
					"Please connect to working Internet connection", false);
		}
		}
		});


	}
	
	@Override
	public void onBackPressed() {
	  
	    // Back does not call super; it starts TournamentsActivity with CLEAR_TOP, which, if that
	    // screen is already in the task, closes the activities above it, this one included.
	    Intent myIntent = new Intent(PageViewActivity.this,
	    		TournamentsActivity.class);
	    myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    startActivity(myIntent);
	}

	class MyPageAdapter extends FragmentPagerAdapter {

		/**
		 * Titles are indexed by page position, so they must follow the order of getFragments, and
		 * there must be at least as many titles as fragments.
		 */
		public final String[] Titles = new String[] { "My Team", "Select Player", "Top Players", "Top Teams"};

		private List<Fragment> fragments;

		public MyPageAdapter(FragmentManager fm, List<Fragment> fragments) {
			super(fm);
			this.fragments = fragments;
		}
		
		@Override
		public Fragment getItem(int position) {
			return this.fragments.get(position);
		}
		
		@Override
		public CharSequence getPageTitle (int position) {
		   return Titles[position];
		}

		@Override
		public int getCount() {
			return this.fragments.size();
		}

		/**
		 * Returns the same instance as getItem, taken from the list built in onCreate.
		 */
		public Fragment getRegisteredFragment(int position) {
			return fragments.get(position);
	    }
	}
	
	private List<Fragment> getFragments() {
		List<Fragment> fList = new ArrayList<Fragment>();
		// The order of these adds fixes the tab order and must match Titles.
		fList.add(MyTeamFragment.newInstance("Fragment 2"));
		fList.add(SelectPlayerFragment.newInstance("Fragment 3"));		
		fList.add(TopPlayersFragment.newInstance("Fragment 4"));
		fList.add(TopTeamsFragment.newInstance("Fragment 5"));
		return fList;
	}
	
	@Override
	public void onStart() {
	    super.onStart();
	    // Paired with activityStop in onStop, so analytics records each period this screen is
	    // visible.
	    EasyTracker.getInstance(this).activityStart(this);
	}
	
	@Override
	public void onStop() {
	    super.onStop();
	    EasyTracker.getInstance(this).activityStop(this);
	}
	
}
