package com.brirelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignInTest extends AppTest {

	@Test
	public void signsInAndSavesTheKeys() {
		MainActivity main = open(MainActivity.class);
		type(main, R.id.username, "alice@example.com");
		type(main, R.id.password, "secret1");
		click(main, R.id.sign_in_button);

		assertTrue(next(main) instanceof MenuActivity);
		assertEquals(1, app().getUserId());
		assertEquals("Alice XI", app().getUserTeamname());
		SharedPreferences sp = app().getSharedPreferences("Valustoringfile", 0);
		assertEquals("alice@example.com", sp.getString("key1", ""));
		assertEquals("secret1", sp.getString("key2", ""));
		assertEquals("1", sp.getString("key3", ""));
	}
}
