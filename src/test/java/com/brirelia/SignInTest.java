/*
 * Covers getting in: email and password sign-in, the keys it saves and the automatic sign-in they
 * allow, refusals and the no-connection alert, registering a user, signing in with a Google
 * account on the device, and the two buttons of the menu. Users come from WebApiStub's seed.
 * Google accounts are added to Robolectric's AccountManager shadow before the screen opens, so its
 * spinner can list them.
 */
package com.brirelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.SharedPreferences;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SignInTest extends AppTest {

	/**
	 * Mode 0 is Context.MODE_PRIVATE; key1, key2 and key3 hold the email, the password and the
	 * user id as text.
	 */
	SharedPreferences prefs() {
		return app().getSharedPreferences("Valustoringfile", 0);
	}

	@Test
	public void signsInSavesTheKeysAndNextTimeSignsInByItself() {
		MainActivity main = signIn("alice@example.com", "secret1");

		assertTrue(next(main) instanceof MenuActivity);
		assertEquals(1, app().getUserId());
		assertEquals("Alice XI", app().getUserTeamname());
		assertEquals("alice@example.com", prefs().getString("key1", ""));
		assertEquals("secret1", prefs().getString("key2", ""));
		assertEquals("1", prefs().getString("key3", ""));

		// With the user id cleared, reopening the sign-in screen must still reach the menu by
		// signing in again from the saved keys, which restores id 1.
		app().setUserId(0);
		assertTrue(next(open(MainActivity.class)) instanceof MenuActivity);
		assertEquals(1, app().getUserId());
	}

	@Test
	public void refusesAWrongPasswordAndAlertsWithoutAReply() throws Exception {
		MainActivity main = signIn("alice@example.com", "wrong");
		assertEquals("Invalid Username or Password.", toast());
		assertNull(shadowOf(main).getNextStartedActivity());
		// A failed sign-in saves no keys.
		assertEquals("", prefs().getString("key1", ""));

		// With WebApiStub stopped the request cannot connect, so the screen shows an alert titled
		// for the connection error rather than a toast.
		stub.stop();
		stub = null;
		main = signIn("alice@example.com", "secret1");
		assertEquals("Internet Connection Error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void registersANewUserFromTheSignInScreen() {
		MainActivity main = open(MainActivity.class);
		click(main, R.id.register_button);
		RegisterUserActivity register = (RegisterUserActivity) next(main);
		type(register, R.id.email, "erin@example.com");
		type(register, R.id.name, "Erin Moss");
		click(register, R.id.sign_in_button);

		assertTrue(next(register) instanceof MenuActivity);
		assertEquals("erin@example.com", app().getUsername());
		assertEquals("Erin Moss", app().getUserfullname());
		// WebApiStub gives a new user the highest existing id plus one, so 5 holds while the
		// seed's highest user id is 4.
		assertEquals(5, app().getUserId());
	}

	@Test
	public void refusesABadOrTakenEmail() {
		RegisterUserActivity register = open(RegisterUserActivity.class);
		type(register, R.id.name, "Someone");
		// A malformed address is refused with the email message.
		type(register, R.id.email, "not an email");
		click(register, R.id.sign_in_button);
		assertEquals("Please provide valid email address.", toast());

		// bob is seeded, so WebApiStub answers with IntUserId -1, which the screen reports as a
		// taken address; the expected text has two spaces after the line break.
		type(register, R.id.email, "bob@example.com");
		click(register, R.id.sign_in_button);
		assertEquals("Email address already exists.\r\n  Please try again with another email address.", toast());
		assertNull(shadowOf(register).getNextStartedActivity());
	}

	void addGoogleAccount(String accountName) {
		// An account of type "com.google" with an auth token of type "ah" gives the Google sign-in
		// a token to send; WebApiStub accepts a Google sign-in only when a non-empty token comes
		// with the name.
		Account account = new Account(accountName, "com.google");
		shadowOf(AccountManager.get(app())).addAccount(account);
		AccountManager.get(app()).setAuthToken(account, "ah", "token-1");
	}

	GGLoginActivity googleSignIn(String accountName) {
		addGoogleAccount(accountName);
		MainActivity main = open(MainActivity.class);
		click(main, R.id.google_button);
		GGLoginActivity google = (GGLoginActivity) next(main);
		// The only account on the device must be preselected in the spinner.
		assertEquals(accountName, ((Spinner) google.findViewById(R.id.account)).getSelectedItem());
		click(google, R.id.startAuth);
		return google;
	}

	@Test
	public void signsInWithAGoogleAccountOnTheDevice() {
		GGLoginActivity google = googleSignIn("carol@gmail.com");

		assertTrue(next(google) instanceof MenuActivity);
		// The signed-in user name carries a "google_" prefix on the account name, and key3 holds
		// carol's id 3.
		assertEquals("google_carol@gmail.com", app().getUsername());
		assertEquals("3", prefs().getString("key3", ""));
	}

	@Test
	public void afterTheUserGrantsThePermissionSignsInOnce() {
		addGoogleAccount("carol@gmail.com");
		GGLoginActivity google = open(GGLoginActivity.class);
		// Request code 989 with RESULT_OK plays the return from the permission screen; exactly one
		// screen, the menu, may then be started.
		google.onActivityResult(989, Activity.RESULT_OK, null);
		settle();

		assertTrue(next(google) instanceof MenuActivity);
		assertNull(shadowOf(google).getNextStartedActivity());
	}

	@Test
	public void asksForAGoogleAccountWhenTheDeviceHasNone() {
		GGLoginActivity google = open(GGLoginActivity.class);
		// No account was added, so the tap asks for one.
		click(google, R.id.startAuth);
		assertEquals("Please add a Google account to this device.", toast());
	}

	@Test
	public void refusesAGoogleAccountTheApiDoesNotKnow() {
		GGLoginActivity google = googleSignIn("stranger@gmail.com");

		assertEquals("Invalid Username.", toast());
		assertNull(shadowOf(google).getNextStartedActivity());
	}

	@Test
	public void menuOpensTournamentsAndMyProfile() {
		signIn("alice@example.com", "secret1");
		MenuActivity menu = open(MenuActivity.class);
		// Both buttons are tapped on one MenuActivity, and each must start its own screen.
		click(menu, R.id.tournaments_button);
		assertTrue(next(menu) instanceof TournamentsActivity);
		click(menu, R.id.profile_button);
		assertTrue(next(menu) instanceof MyProfileActivity);
	}
}
