/*
 * Turns PageViewActivity's match maps into two-line rows, one per map in list order, with no
 * images or click handling of its own.
 */
package com.brirelia;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shows the upcoming matches built by PageViewActivity: the two teams and the formatted date.
 */
public class UpcomingLazyAdapter extends BaseAdapter {

	private Activity activity;
	private ArrayList<HashMap<String, String>> data;
	private LayoutInflater inflater = null;

	public UpcomingLazyAdapter(Activity a, ArrayList<HashMap<String, String>> d) {
		activity = a;
		data = d;
		// The activity is used only to get the LayoutInflater.
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		// Gives back the position, not the match map.
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		// Reuses a recycled row when given one; both texts are set on every call, so no old match
		// shows through.
		if (convertView == null)
			vi = inflater.inflate(R.layout.upcoming_row_layout, null);

		TextView title = (TextView) vi.findViewById(R.id.title); // teams
		TextView artist = (TextView) vi.findViewById(R.id.artist); // date

		HashMap<String, String> match = data.get(position);

		// Teams X and Y show as "X vs Y"; a missing key shows as "null" through string
		// concatenation.
		title.setText(match.get(PageViewActivity.KEY_TEAM1) + " vs " + match.get(PageViewActivity.KEY_TEAM2));
		artist.setText(match.get(PageViewActivity.KEY_DATE));
		return vi;
	}
}
