/*
 * Drives PageViewActivity for one signed-in user against seed data: the top players and top teams
 * pages, and the upcoming-matches dialog opened from the menu. The helpers set the tournament in
 * GlobalClass and settle the web API requests before reading lists through their adapters.
 */
package com.brirelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PagesTest extends AppTest {

	/** Alice's pages for the given tournament. */
	PageViewActivity pages(int tournamentId, String name) {
		signIn("alice@example.com", "secret1");
		// Set directly on GlobalClass after sign-in, in place of a tap in TournamentsActivity.
		app().setTournamentId(tournamentId);
		app().setTournamentname(name);
		return open(PageViewActivity.class);
	}

	/** Swipes to the page and returns its list. */
	ListView page(PageViewActivity pv, int index) {
		((ViewPager) pv.findViewById(R.id.viewpager)).setCurrentItem(index);
		// Settling lets the page's own requests finish before its fragment's list is read.
		settle();
		return (ListView) pv.pageAdapter.getRegisteredFragment(index).getView().findViewById(R.id.list);
	}

	@Test
	public void topPlayersMostPointsFirstWithPictures() throws Exception {
		ListView list = page(pages(1, "Premier Cup"), 2);
		assertEquals(18, list.getAdapter().getCount());
		assertEquals("Ethan Grey", text(list.getAdapter().getView(0, null, list), R.id.title));
		assertEquals("75 Points", text(list.getAdapter().getView(0, null, list), R.id.artist));
		assertEquals("Quinn Adams", text(list.getAdapter().getView(1, null, list), R.id.title));

		// Liam Ford's picture can't be had: his row keeps the placeholder.
		ImageView found = (ImageView) list.getAdapter().getView(0, null, list).findViewById(R.id.list_image);
		ImageView missing = null;
		for (int i = 0; i < 18; i++)
			if (text(list.getAdapter().getView(i, null, list), R.id.title).equals("Liam Ford"))
				missing = (ImageView) list.getAdapter().getView(i, null, list).findViewById(R.id.list_image);
		// Polls up to 250 times at 20 ms, about 5 s, until the first row's picture replaces the
		// placeholder resource; idling delivers the bitmap that ImageLoader posts.
		for (int i = 0; i < 250 && shadowOf(found.getDrawable()).getCreatedFromResId() == R.drawable.ic_launcher; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(shadowOf(found.getDrawable()).getCreatedFromResId() != R.drawable.ic_launcher);
		// ImageLoader posts nothing when a download fails, so this row keeps ic_launcher.
		assertEquals(R.drawable.ic_launcher, shadowOf(missing.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void topTeamsMostPointsFirst() {
		ListView list = page(pages(1, "Premier Cup"), 3);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Alice XI", text(list.getAdapter().getView(0, null, list), R.id.teamname));
		// Team scores come back as plain numbers, without the Points suffix that player rows add;
		// 520 sorts before 405.
		assertEquals("520", text(list.getAdapter().getView(0, null, list), R.id.teamscore));
		assertEquals("Bob Blasters", text(list.getAdapter().getView(1, null, list), R.id.teamname));
		assertEquals("405", text(list.getAdapter().getView(1, null, list), R.id.teamscore));
	}

	@Test
	public void upcomingMatchesDialogListsFutureMatchesAndClosesOnATap() {
		PageViewActivity pv = pages(1, "Premier Cup");
		shadowOf(pv).clickMenuItem(R.id.action_upcomingmatch);
		// Settling lets any request the menu item started complete before the dialog is looked up.
		settle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		ListView list = (ListView) shadowOf(dialog).getView();
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Delhi Chargers vs Chennai Kings", text(list.getAdapter().getView(0, null, list), R.id.title));
		// Title and artist follow the row layout that UpcomingLazyAdapter fills: both teams joined
		// by vs, then the date as PageViewActivity formatted it.
		assertEquals("12-04-2099 19:30 IST", text(list.getAdapter().getView(0, null, list), R.id.artist));

		// tapRow builds the row, calls performItemClick and then settles; a tap on any row closes
		// the dialog.
		tapRow(list, 1);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void upcomingMatchesDialogSaysWhenThereIsNone() {
		PageViewActivity pv = pages(2, "Winter Series");
		shadowOf(pv).clickMenuItem(R.id.action_upcomingmatch);
		settle();
		// With no upcoming match in tournament 2, the dialog's view is a single TextView instead
		// of a list.
		TextView none = (TextView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		assertEquals("No Upcoming Match", none.getText().toString());
	}
}
