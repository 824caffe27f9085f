/*
 * Base class for the app's Robolectric tests. Before each test it starts a PortalServer and points
 * CommonUtilities' BASE_URL, MEMBER_URL and URL at it; after the test it stops the server, so any
 * URL a test changes is reset for the next one. The helpers seed the login preferences and let
 * background tasks finish by polling the main looper. They also read or press the latest alert and
 * report the next started screen.
 */
package com.brimeria.aapkasadasya;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import portal.PortalServer;

/** Starts a fresh stand-in portal for each test and points the app at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class PortalTestSupport {
	PortalServer portal;

	@Before
	public void startPortal() throws Exception {
		portal = new PortalServer(0);
		CommonUtilities.BASE_URL = portal.baseUrl();
		CommonUtilities.MEMBER_URL = portal.baseUrl() + "member/";
		CommonUtilities.URL = portal.baseUrl() + "transaction/";
	}

	@After
	public void stopPortal() {
		portal.stop();
	}

	/**
	 * The same preferences file that LoginActivity writes.
	 */
	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("AAPSADASYA", Context.MODE_PRIVATE);
	}

	/**
	 * Writes the keys a successful login stores, with id 7, the given user type and fees of 100.
	 */
	static void loggedIn(int user_type) {
		prefs().edit().putInt("id_user", 7).putInt("user_type", user_type).putString("username", "ravi")
				.putString("membership_fee", "100").putFloat("sub_fee", 100f).commit();
	}

	/** Lets background tasks and the main looper run until the condition holds. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Up to 200 rounds of 25 ms, about five seconds. The condition is checked before each
		// sleep, so a condition already met costs no wait. idle runs whatever background tasks
		// have posted to the main thread, such as onPostExecute.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The final check makes a timeout fail with the message "timed out".
		assertTrue("timed out", condition.getAsBoolean());
	}

	/** Lets a task that has shown its alert run to its end. */
	static void settle() throws InterruptedException {
		// A fixed wait of about 200 ms with no condition, for cases where nothing visible marks
		// the end of a task.
		for (int i = 0; i < 8; i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** A server on loopback that hangs up on every connection, as a dropped network does. */
	static ServerSocket hangUp() throws IOException {
		// Port 0 lets the system choose a free port; the backlog is 5 and only loopback is bound.
		ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
		new Thread(() -> {
			try {
				while (true) {
					// Each accepted connection is closed at once; the loop ends when closing the
					// server makes accept throw.
					server.accept().close();
				}
			} catch (IOException closed) {
			}
		}).start();
		return server;
	}

	static String alert() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Null when no dialog has been shown yet.
		return dialog == null ? null : shadowOf(dialog).getMessage().toString();
	}

	static void waitForAlert(String message) throws InterruptedException {
		waitFor(() -> message.equals(alert()));
	}

	/** Clicks and waits for a new alert with that message. */
	static void click(View view, String expected) throws InterruptedException {
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		view.performClick();
		// Comparing identity with the dialog that was latest before the click keeps an older alert
		// with the same text from satisfying the wait.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before && expected.equals(alert()));
	}

	static void pressOk() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling lets the effects of the button's handler run before the caller checks them.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static boolean hasSettings(Activity activity) {
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		return menu.findItem(R.id.action_settings) != null;
	}

	static String nextScreen(Activity activity) {
		// getNextStartedActivity consumes the intent, so a second call returns the next started
		// screen or null.
		Intent next = shadowOf(activity).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}
}
