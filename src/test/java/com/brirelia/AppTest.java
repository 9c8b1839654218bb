package com.brirelia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import webapi.WebApiStub;

/** Starts the web API stand-in at the webapi address once, and gives each test its seed data afresh. */
public abstract class AppTest {

	static WebApiStub stub;

	GlobalClass app() {
		return (GlobalClass) RuntimeEnvironment.getApplication();
	}

	@Before
	public void startWebApi() throws Exception {
		if (stub == null)
			stub = WebApiStub.start(Uri.parse(app().getString(R.string.webapi)).getPort(), "stubs/webapi");
		else
			stub.reset();
	}

	/** Signs in on the launcher screen as a user would. */
	static MainActivity signIn(String user, String password) {
		MainActivity main = open(MainActivity.class);
		type(main, R.id.username, user);
		type(main, R.id.password, password);
		click(main, R.id.sign_in_button);
		return main;
	}

	/** Taps a row of a list (or wheel), as AbsListView does. */
	static void tapRow(AbsListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		list.performItemClick(row, position, list.getAdapter().getItemId(position));
		shadowOf(Looper.getMainLooper()).idle();
	}

	static <T extends Activity> T open(Class<T> screen) {
		return Robolectric.buildActivity(screen).setup().get();
	}

	/** Opens the screen that the given one started last, as Android would. */
	static Activity next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		try {
			return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class), intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
