/*
 * Builds the rows of the player list shown by MyTeamFragment. Each row shows the name, the id, an
 * image fetched through ImageLoader with ic_launcher as placeholder, a skill icon, and a captain
 * or twelfth-player badge. The badge is chosen by comparing the row's id with two public fields
 * that the owner sets. Data is a list of string maps keyed by server field names; setMyList swaps
 * the list and refreshes the view.
 */
package com.brirelia;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class PlayerFragAdapter extends BaseAdapter {
	
	private MyTeamFragment activity;
	public ArrayList<HashMap<String, String>> data;
	private LayoutInflater inflater = null;
	public ImageLoader imageLoader;
	/**
	 * Ids of the captain and the twelfth player, set from outside; they stay 0 until then, which
	 * matches no row unless a player's id is the text 0.
	 */
	public int intCaptianId = 0;
	public int intTwelfthPlayerId = 0;
	

	public PlayerFragAdapter(LayoutInflater layoutInflater, MyTeamFragment a,
			ArrayList<HashMap<String, String>> d) {
		activity = a;
		data = d;
		inflater = layoutInflater;
		imageLoader = new ImageLoader(inflater.getContext());
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		// Returns the position itself, not the row's map.
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		// A recycled row is refilled in place rather than inflated again.
		if (convertView == null)
			vi = inflater.inflate(R.layout.myteam_row_layout, null);		
		
		TextView title = (TextView) vi.findViewById(R.id.title);
		TextView playerid = (TextView) vi.findViewById(R.id.playerid);
		ImageView thumb_image = (ImageView) vi.findViewById(R.id.list_image); // thumb
		ImageView thumb_icon = (ImageView) vi.findViewById(R.id.list_icon); // skill icon
		ImageView thumb_icon2 = (ImageView) vi.findViewById(R.id.list_icon2); // captain / twelfth player icon
		
		HashMap<String, String> player = data.get(position);
		String PlayerId = player.get("IntPlayerId");
		playerid.setText(PlayerId);
		String Skill = player.get("StrPlayerSkills").toString();
	
		// Setting all values in listview
		title.setText(player.get("StrPlayerName"));		
		imageLoader.DisplayImage(player.get("StrPlayerImage"), R.drawable.ic_launcher, thumb_image);
	
		// Captain Icon
		if (PlayerId.equals(String.valueOf(intCaptianId)))
		{
			thumb_icon2.setImageResource(R.drawable.icon_cap);
			thumb_icon2.setVisibility(View.VISIBLE);
			thumb_icon2.setVisibility(0x04000000);
		}
		else if(PlayerId.equals(String.valueOf(intTwelfthPlayerId)))
		{
			thumb_icon2.setImageResource(R.drawable.icon_tshirt);
			thumb_icon2.setVisibility(View.VISIBLE);
			thumb_icon2.setVisibility(0x04000000);
		}
		else
		{
			thumb_icon2.setVisibility(View.INVISIBLE);
			thumb_icon2.setVisibility(View.GONE);
		}

		// Skill Icon
		if (Skill.contains("All Rounder"))
			thumb_icon.setImageResource(R.drawable.icon_allround);
		if (Skill.contains("Bowler"))
			thumb_icon.setImageResource(R.drawable.icon_ball);
		if (Skill.contains("Batsman"))
			thumb_icon.setImageResource(R.drawable.icon_bat);
		if (Skill.contains("Wicket-Keeper"))
			thumb_icon.setImageResource(R.drawable.icon_keeper);
		
		return vi;
	}
	
	/**
	 * Replaces the list by reference and tells the list view to redraw.
	 */
	public void setMyList(ArrayList<HashMap<String, String>> myListOfObjects) {
		this.data = myListOfObjects;
		notifyDataSetChanged();
	}
}
