/*
 * Opens every activity declared in the manifest, after signing in and choosing tournament 1, and
 * checks that each one puts a view in its content frame and builds its options menu without
 * throwing.
 */
package com.brirelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest extends AppTest {

	@Test
	public void everyScreenOfTheManifestOpensWithItsLayoutAndMenu() throws Exception {
		signIn("alice@example.com", "secret1");
		app().setTournamentId(1);
		ActivityInfo[] screens = app().getPackageManager()
				.getPackageInfo(app().getPackageName(), PackageManager.GET_ACTIVITIES).activities;
		// Adding or removing an activity in the manifest means changing this count of 11.
		assertEquals(11, screens.length);
		for (ActivityInfo screen : screens) {
			Activity a = open(Class.forName(screen.name).asSubclass(Activity.class));
			assertTrue(screen.name, ((ViewGroup) a.findViewById(android.R.id.content)).getChildCount() > 0);
			a.onCreateOptionsMenu(new RoboMenu(a));
		}
	}
}
