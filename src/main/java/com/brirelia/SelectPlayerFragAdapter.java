/*
 * Builds the rows of the player list shown by SelectPlayerFragment. Each row shows the name, the
 * skill with the player's value, an image fetched through ImageLoader, and a skill icon. Each row
 * also keeps the id, skill and value in their own text views. A row is highlighted with the
 * selectedplayer color when its id is in the selectedPlayerIds set held by GlobalClass, so the
 * highlight follows that set each time the list redraws.
 */
package com.brirelia;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class SelectPlayerFragAdapter extends BaseAdapter {

	private SelectPlayerFragment activity;
	public ArrayList<HashMap<String, String>> data;
	private LayoutInflater inflater = null;
	public ImageLoader imageLoader;
	
	public SelectPlayerFragAdapter(LayoutInflater layoutInflater, SelectPlayerFragment a,
			ArrayList<HashMap<String, String>> d) {
		activity = a;
		data = d;
		inflater = layoutInflater;
		
		imageLoader = new ImageLoader(inflater.getContext());
	}

	public int getCount() {
		// A null list counts as empty, so the list view shows no rows instead of failing.
		if(data != null)
			return data.size();
		else
			return 0;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		
		
		if (convertView == null)
			vi = inflater.inflate(R.layout.selectplayer_row_layout, null);
		
		// The background is reset first, so a recycled row that was highlighted loses the color
		// when the guard below skips it or the player is not selected.
		vi.setBackgroundColor(Color.TRANSPARENT);
		
		// A position at or past the end of the list leaves the row's old texts in place.
		if(data!= null && data.size() > position)
		{		
			TextView title = (TextView) vi.findViewById(R.id.title);
			TextView artist = (TextView) vi.findViewById(R.id.artist);
			TextView playerid = (TextView) vi.findViewById(R.id.playerid);
			ImageView thumb_image = (ImageView) vi.findViewById(R.id.list_image); // thumb
			ImageView thumb_icon = (ImageView) vi.findViewById(R.id.list_icon); // skill icon
			
			// Playervalue & PlayerSkill - needed for search functionality
			TextView playervalue = (TextView) vi.findViewById(R.id.playervalue);
			TextView playerskill = (TextView) vi.findViewById(R.id.playerskill);
									 																		
			HashMap<String, String> player = data.get(position);
	
			// Setting all values in listview
			title.setText(player.get("StrPlayerName"));
			
			String Skill = player.get("StrPlayerSkills").toString();
			String Value = player.get("IntPlayerValue").toString();
			
			// Shows the skill and the value together; for example, Bowler and 9 give "Bowler(Value
			// : 9)".
			artist.setText(Skill + "(Value : " + Value + ")");
			playerid.setText(player.get("IntPlayerId"));			
			
			// Used to search to filter player by skill & Value 
			playerskill.setText(Skill);
			playervalue.setText(Value);		
					
			imageLoader.DisplayImage(player.get("StrPlayerImage"), R.drawable.ic_launcher,
					thumb_image);
	
			// Set Skill Icon
			if (Skill.contains("All Rounder"))
				thumb_icon.setImageResource(R.drawable.icon_allround);
			if (Skill.contains("Bowler"))
				thumb_icon.setImageResource(R.drawable.icon_ball);
			if (Skill.contains("Batsman"))
				thumb_icon.setImageResource(R.drawable.icon_bat);
			if (Skill.contains("Wicket-Keeper"))
				thumb_icon.setImageResource(R.drawable.icon_keeper);
	
			// The id is read back from the text just set, so a missing or non-numeric IntPlayerId
			// throws a NumberFormatException.
			Integer intPlayerId = Integer.parseInt(playerid.getText().toString());
			
			// Needs the fragment to be attached to an activity, since getActivity() returns null
			// otherwise.
			GlobalClass g = (GlobalClass) activity.getActivity().getApplication();
			if (g.selectedPlayerIds.contains(intPlayerId))
				vi.setBackgroundColor(activity.getResources().getColor(
						R.color.selectedplayer));
			else
				vi.setBackgroundColor(Color.TRANSPARENT);
		}
		return vi;		
	}
}
