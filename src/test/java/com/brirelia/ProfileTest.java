/*
 * Drives the profile screens through Robolectric as the seeded user alice: her team list and the
 * match scores behind it, password and team-name changes with their refusals, and the
 * notifications toggle in the menu. Each test reads its results from toasts, from the next screen
 * started, from view text, and from state left in the application object or in the
 * "Valustoringfile" preferences. Some checks prove that a change reached the server side. For
 * example, signing in again with the new password only works because WebApiStub keeps users in
 * memory between requests.
 */
package com.brirelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends AppTest {

	/**
	 * Signs alice in before opening the profile, so every test that starts here sees her single
	 * Premier Cup team.
	 */
	MyProfileActivity profile() {
		signIn("alice@example.com", "secret1");
		return open(MyProfileActivity.class);
	}

	@Test
	public void myTeamsLeadToMyMatchScores() {
		MyProfileActivity profile = profile();
		ListView teams = (ListView) profile.findViewById(R.id.list);
		assertEquals(1, teams.getAdapter().getCount());
		// Each getView(0, null, teams) call builds a fresh row from the adapter, so these checks
		// read one row without depending on what the ListView has laid out; the points text sits
		// in the view with id artist.
		assertEquals("Alice XI", text(teams.getAdapter().getView(0, null, teams), R.id.title));
		assertEquals("520 Points", text(teams.getAdapter().getView(0, null, teams), R.id.artist));
		assertEquals("Premier Cup", text(teams.getAdapter().getView(0, null, teams), R.id.tournament));

		// Tapping her Premier Cup row must both record tournament 1 in the application object and
		// start the scores screen.
		tapRow(teams, 0);
		assertEquals(1, app().getTournamentId());
		ListView scores = (ListView) next(profile).findViewById(R.id.list);
		// WebApiStub lists only matches whose date is before the current time, so this count of 2
		// rests on the seed's match dates.
		assertEquals(2, scores.getAdapter().getCount());
		assertEquals("Mumbai Strikers vs Delhi Chargers (2026-03-01)",
				text(scores.getAdapter().getView(0, null, scores), android.R.id.text1));
		assertEquals("205 Points", text(scores.getAdapter().getView(0, null, scores), android.R.id.text2));

		// Back from the profile is expected to start MenuActivity rather than simply close the
		// screen.
		profile.onBackPressed();
		assertTrue(next(profile) instanceof MenuActivity);
	}

	@Test
	public void changesThePassword() {
		MyProfileActivity profile = profile();
		shadowOf(profile).clickMenuItem(R.id.action_changepwd);
		ChangePwdActivity change = (ChangePwdActivity) next(profile);
		type(change, R.id.password, "secret1");
		type(change, R.id.newpassword, "fresh1");
		type(change, R.id.confirmpassword, "fresh1");
		click(change, R.id.change_button);

		assertEquals("New Password has been updated.", toast());
		assertTrue(next(change) instanceof MyProfileActivity);
		// Signing in with the new password reaches the menu only if WebApiStub stored it, which
		// shows the change went past the screen.
		assertTrue(next(signIn("alice@example.com", "fresh1")) instanceof MenuActivity);
	}

	@Test
	public void refusesAMismatchOrAWrongOldPassword() {
		next(signIn("alice@example.com", "secret1"));
		ChangePwdActivity change = open(ChangePwdActivity.class);
		type(change, R.id.password, "secret1");
		type(change, R.id.newpassword, "fresh1");
		type(change, R.id.confirmpassword, "fresh2");
		click(change, R.id.change_button);
		assertEquals("New Password and Confirm Password should be same.", toast());

		// Only the old password and the confirmation are retyped; the new-password field still
		// holds "fresh1", so the two now match and the wrong old password is the only fault left.
		type(change, R.id.password, "wrong");
		type(change, R.id.confirmpassword, "fresh1");
		click(change, R.id.change_button);
		assertEquals("Invalid Username or Password.", toast());
		// Neither refused attempt may start another screen.
		assertNull(shadowOf(change).getNextStartedActivity());
	}

	@Test
	public void changesTheTeamName() {
		MyProfileActivity profile = profile();
		shadowOf(profile).clickMenuItem(R.id.action_changeteamname);
		ChangeTeamNameActivity change = (ChangeTeamNameActivity) next(profile);
		// The screen must show the current team name before any input.
		assertEquals("Alice XI", text(change.getWindow().getDecorView(), R.id.currentTeamName));
		type(change, R.id.newTeamName, "Alice Aces");
		click(change, R.id.change_button);

		assertEquals("Team name has been updated.", toast());
		assertEquals("Alice Aces", app().getUserTeamname());
		// The profile started after the change must already list the new name.
		ListView teams = (ListView) next(change).findViewById(R.id.list);
		assertEquals("Alice Aces", text(teams.getAdapter().getView(0, null, teams), R.id.title));
	}

	@Test
	public void refusesAnEmptyOrTakenTeamName() {
		signIn("alice@example.com", "secret1");
		ChangeTeamNameActivity change = open(ChangeTeamNameActivity.class);
		type(change, R.id.newTeamName, "");
		click(change, R.id.change_button);
		assertEquals("Please provide valid information.", toast());

		// "Bob Blasters" is another seeded user's team name; WebApiStub compares it with other
		// users' names ignoring case and refuses it, so alice keeps "Alice XI".
		type(change, R.id.newTeamName, "Bob Blasters");
		click(change, R.id.change_button);
		assertEquals("Team name already exists.\r\n Please try again with another team name.", toast());
		assertEquals("Alice XI", app().getUserTeamname());
	}

	@Test
	public void menuTurnsNotificationsOffAndOn() {
		MyProfileActivity profile = profile();
		shadowOf(profile).clickMenuItem(R.id.action_disablenotification);
		assertEquals("Notifications Disabled", toast());
		// The toggle is stored under key4: "Disable" while notifications are off, and empty again
		// once they are enabled.
		assertEquals("Disable", app().getSharedPreferences("Valustoringfile", 0).getString("key4", ""));

		// The same menu item toggles, so a second tap reverses the first.
		shadowOf(profile).clickMenuItem(R.id.action_disablenotification);
		assertEquals("Notifications Enabled", toast());
		assertEquals("", app().getSharedPreferences("Valustoringfile", 0).getString("key4", ""));
	}
}
