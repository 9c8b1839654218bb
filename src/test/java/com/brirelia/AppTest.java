package com.brirelia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import webapi.WebApiStub;

/** Starts the web API stand-in at the webapi address once, and gives each test its seed data afresh. */
public abstract class AppTest {

	static WebApiStub stub;
	/** Requests made on the main thread, which StrictMode would refuse and which freeze the screen. */
	static final List<String> onMainThread = Collections.synchronizedList(new ArrayList<String>());

	GlobalClass app() {
		return (GlobalClass) RuntimeEnvironment.getApplication();
	}

	@Before
	public void startWebApi() throws Exception {
		if (stub == null)
			stub = WebApiStub.start(Uri.parse(app().getString(R.string.webapi)).getPort(), "stubs/webapi");
		else
			stub.reset();
		onMainThread.clear();
		ProxySelector.setDefault(new ProxySelector() {
			public List<Proxy> select(URI uri) {
				if (Looper.getMainLooper().isCurrentThread())
					onMainThread.add(uri.toString());
				return Collections.singletonList(Proxy.NO_PROXY);
			}

			public void connectFailed(URI uri, SocketAddress address, IOException e) {
			}
		});
	}

	@After
	public void noRequestOnTheMainThread() {
		assertEquals(Collections.emptyList(), onMainThread);
	}

	/** Signs in on the launcher screen as a user would. */
	static MainActivity signIn(String user, String password) {
		MainActivity main = open(MainActivity.class);
		type(main, R.id.username, user);
		type(main, R.id.password, password);
		click(main, R.id.sign_in_button);
		return main;
	}

	/** Lets the screens' web API requests run off the main thread and hands their replies on. */
	static void settle() {
		try {
			for (int i = 0; i < 4; i++) {
				XMLParser.executor.submit(() -> { }).get();
				shadowOf(Looper.getMainLooper()).idle();
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Taps a row of a list (or wheel), as AbsListView does. */
	static void tapRow(AbsListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		list.performItemClick(row, position, list.getAdapter().getItemId(position));
		settle();
	}

	static <T extends Activity> T open(Class<T> screen) {
		T activity = Robolectric.buildActivity(screen).setup().get();
		settle();
		return activity;
	}

	/** Opens the screen that the given one started last, as Android would. */
	static Activity next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		try {
			Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class), intent).setup().get();
			settle();
			return activity;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		settle();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
