/*
 * Backs a wheel with a fixed String array: the count is the array length and each position's view
 * shows that element.
 */
package com.brirelia;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Items of SelectPlayerFragment's team and skill wheels: one line of text each.
 */
public class WheelAdapter extends BaseAdapter {

	private SelectPlayerFragment activity;
	private String[] data;
	private LayoutInflater inflater;

	public WheelAdapter(LayoutInflater layoutInflater, SelectPlayerFragment a, String[] d) {
		activity = a;
		data = d;
		inflater = layoutInflater;
	}

	public int getCount() {
		return data.length;
	}

	public Object getItem(int position) {
		// Unlike the list adapters, getItem returns the element itself, so callers can read the
		// chosen text straight from the wheel.
		return data[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		if (convertView == null)
			vi = inflater.inflate(R.layout.wheel_item, null);
		((TextView) vi.findViewById(R.id.title)).setText(data[position]);
		return vi;
	}
}
