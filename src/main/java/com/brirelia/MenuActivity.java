/*
 * Offers the two places a signed-in user goes next; each button starts its own screen while this
 * one stays on the back stack, and the menu keeps no state of its own.
 */
package com.brirelia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.analytics.tracking.android.EasyTracker;

/**
 * The main menu: Tournaments and My Profile.
 */
public class MenuActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu);

		findViewById(R.id.tournaments_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MenuActivity.this, TournamentsActivity.class));
			}
		});

		findViewById(R.id.profile_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MenuActivity.this, MyProfileActivity.class));
			}
		});
	}

	@Override
	public void onStart() {
		super.onStart();
		// activityStart here and activityStop in onStop bracket the time the screen is visible for
		// EasyTracker.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
}
