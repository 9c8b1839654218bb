/*
 * Checks the boot-time polling path end to end: a boot broadcast must start CFLService, whose
 * polling shows each notification once, as a toast and as a notification that opens MainActivity,
 * and shows nothing once notifications are turned off in My Profile.
 */
package com.brirelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest extends AppTest {

	/** Boots the device: the boot receiver starts CFLService, which Robolectric then runs. */
	void boot() {
		app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// Idling the main looper delivers the broadcast, so the boot receiver has started the
		// service before the check below.
		shadowOf(Looper.getMainLooper()).idle();
		Intent service = shadowOf(app()).getNextStartedService();
		assertEquals(CFLService.class.getName(), service.getComponent().getClassName());
		// startCommand runs onStartCommand, where CFLService decides from key4 whether to start
		// polling.
		Robolectric.buildService(CFLService.class, service).create().startCommand(0, 1);
	}

	/** Lets the polling threads post to the main looper, for 3 s at most. */
	static void waitForToasts(int count) throws InterruptedException {
		// Stops early once the count is reached, so waiting for more toasts than expected lets the
		// whole window pass and catches a late extra one.
		for (int i = 0; i < 150 && ShadowToast.shownToastCount() < count; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void onBootPollsShowsEachNotificationAndMarksItSent() throws Exception {
		signIn("alice@example.com", "secret1");
		// Starts the toast count from zero so that only polling's toasts are counted.
		ShadowToast.reset();
		boot();
		waitForToasts(2);

		assertEquals("Your team gained 310 points.", toast());
		assertEquals(2, ShadowToast.shownToastCount());
		NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		Notification shown = shadowOf(manager).getNotification(2);
		assertEquals("Fantasy Cricket", shadowOf(shown).getContentTitle());
		assertEquals("Your team gained 310 points.", shadowOf(shown).getContentText());
		assertEquals(MainActivity.class.getName(),
				shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());

		// A further poll after both notifications were shown must find nothing new; waiting for a
		// third toast gives one the full window to appear.
		new CustomTimerTask(app()).run();
		waitForToasts(3);
		assertEquals(2, ShadowToast.shownToastCount());
	}

	@Test
	public void notificationsTurnedOffPollNothing() throws Exception {
		signIn("alice@example.com", "secret1");
		MyProfileActivity profile = open(MyProfileActivity.class);
		shadowOf(profile).clickMenuItem(R.id.action_disablenotification);
		ShadowToast.reset();
		boot();
		waitForToasts(1);

		assertEquals(0, ShadowToast.shownToastCount());
		NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
	}
}
