/*
 * Binds TopPlayersFragment's list of maps to rows, reading each field by the fragment's KEY_
 * constants and handing the picture URL to ImageLoader.
 */
package com.brirelia;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shows each top player's picture, name and points from rows built by TopPlayersFragment.
 */
public class TopPlayerFragAdapter extends BaseAdapter {

	private TopPlayersFragment activity;
	private ArrayList<HashMap<String, String>> data;
	private LayoutInflater inflater = null;
	public ImageLoader imageLoader;

	public TopPlayerFragAdapter(LayoutInflater mInflat, TopPlayersFragment a, ArrayList<HashMap<String, String>> d) {
		activity = a;
		data = d;
		inflater = mInflat;
		// ImageLoader keeps its cache and thread pool static, so a picture loaded for any list is
		// reused here.
		imageLoader = new ImageLoader(mInflat.getContext());
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		// Returns the position itself, not the row's map; callers index data themselves.
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		// A recycled row gets every field overwritten, and DisplayImage records the new URL for
		// its ImageView, so an older load can't replace the picture.
		if (convertView == null)
			vi = inflater.inflate(R.layout.topplayer_row_layout, null);

		TextView title = (TextView) vi.findViewById(R.id.title); // player name
		TextView artist = (TextView) vi.findViewById(R.id.artist); // points
		ImageView thumb_image = (ImageView) vi.findViewById(R.id.list_image); // picture

		HashMap<String, String> player = data.get(position);

		title.setText(player.get(TopPlayersFragment.KEY_NAME));
		artist.setText(player.get(TopPlayersFragment.KEY_POINTS) + " Points");
		imageLoader.DisplayImage(player.get(TopPlayersFragment.KEY_THUMB_URL), R.drawable.ic_launcher, thumb_image);
		return vi;
	}
}
