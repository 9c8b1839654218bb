package com.brirelia;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shows each of the user's teams from rows built by MyProfileActivity: team name, points,
 * tournament and its picture. The tournament id goes in the hidden R.id.duration, which
 * MyProfileActivity reads back on a tap.
 */
public class MyProfileLazyAdapter extends BaseAdapter {

	private Activity activity;
	private ArrayList<HashMap<String, String>> data;
	private LayoutInflater inflater = null;
	public ImageLoader imageLoader;

	public MyProfileLazyAdapter(Activity a, ArrayList<HashMap<String, String>> d) {
		activity = a;
		data = d;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = new ImageLoader(activity.getApplicationContext());
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		if (convertView == null)
			vi = inflater.inflate(R.layout.myprofile_row_layout, null);

		TextView title = (TextView) vi.findViewById(R.id.title); // team name
		TextView artist = (TextView) vi.findViewById(R.id.artist); // points
		TextView tournament = (TextView) vi.findViewById(R.id.tournament); // tournament name
		TextView duration = (TextView) vi.findViewById(R.id.duration); // tournament id, hidden
		ImageView thumb_image = (ImageView) vi.findViewById(R.id.list_image); // tournament picture

		HashMap<String, String> team = data.get(position);

		title.setText(team.get(MyProfileActivity.KEY_NAME));
		artist.setText(team.get(MyProfileActivity.KEY_POINTS) + " Points");
		tournament.setText(team.get(MyProfileActivity.KEY_TOURNA));
		duration.setText(team.get(MyProfileActivity.KEY_TID));
		imageLoader.DisplayImage(team.get(MyProfileActivity.KEY_THUMB_URL), R.drawable.ic_launcher, thumb_image);
		return vi;
	}
}
