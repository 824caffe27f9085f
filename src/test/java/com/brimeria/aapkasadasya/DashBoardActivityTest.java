/*
 * Drives DashBoardActivity and a few screens it leads to, with the login preferences seeded by
 * loggedIn instead of a real login. Each check builds a new activity, because a dashboard finishes
 * itself when one of its buttons opens another screen.
 */
package com.brimeria.aapkasadasya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

public class DashBoardActivityTest extends PortalTestSupport {

	@Test
	public void welcomesTheUserWithTheVersionAndShowsButtonsByUserType() {
		loggedIn(32768);
		DashBoardActivity dashboard = Robolectric.buildActivity(DashBoardActivity.class).setup().get();
		String welcome = ((TextView) dashboard.findViewById(R.id.welcomenote)).getText().toString();
		// The welcome text is passed as the failure message, so a mismatch prints what was
		// actually shown.
		assertTrue(welcome, welcome.contains("Welcome ravi.") && welcome.contains("Version : 1.0"));
		// With user type 32768 the create button is visible and the renew button is gone; with
		// 131072 below, it is the other way round.
		assertEquals(View.VISIBLE, dashboard.findViewById(R.id.memberCreateButton).getVisibility());
		assertEquals(View.GONE, dashboard.findViewById(R.id.RenewActiveMemberButton).getVisibility());

		// The dashboard is rebuilt after the stored type changes, and the checks that follow apply
		// to the new instance.
		loggedIn(131072);
		dashboard = Robolectric.buildActivity(DashBoardActivity.class).setup().get();
		assertEquals(View.GONE, dashboard.findViewById(R.id.memberCreateButton).getVisibility());
		assertEquals(View.VISIBLE, dashboard.findViewById(R.id.RenewActiveMemberButton).getVisibility());
	}

	@Test
	public void eachButtonOpensItsScreen() {
		loggedIn(163840);
		// Buttons and screens are parallel arrays matched by index.
		int[] buttons = { R.id.memberCreateButton, R.id.RenewActiveMemberButton, R.id.memberListButton };
		Class<?>[] screens = { MembershipActivity.class, RenewActiveMemberActivity.class, MemberListActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			// Rebuilt on every pass because each click finishes the dashboard, as the last
			// assertion checks.
			DashBoardActivity dashboard = Robolectric.buildActivity(DashBoardActivity.class).setup().get();
			dashboard.findViewById(buttons[i]).performClick();
			assertEquals(screens[i].getName(), nextScreen(dashboard));
			assertTrue(dashboard.isFinishing());
		}
	}

	@Test
	public void logoutClearsPreferencesAndUserTableAndOpensLogin() {
		loggedIn(163840);
		// Uses the same database name and schema as LoginActivity, with mode 0 being MODE_PRIVATE;
		// the seeded row gives logout something to delete.
		SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase("aks.sqlite", 0, null);
		db.execSQL("CREATE TABLE IF NOT EXISTS user (id_user INTEGER, username VARCHAR, user_type INTEGER)");
		db.execSQL("INSERT INTO user VALUES (?, ?, ?)", new Object[] { 7, "ravi", 163840 });
		DashBoardActivity dashboard = Robolectric.buildActivity(DashBoardActivity.class).setup().get();
		dashboard.findViewById(R.id.logoutButton).performClick();
		// prefs() reads the same AAPSADASYA file, which must be left with no keys at all.
		assertTrue(prefs().getAll().isEmpty());
		Cursor rows = db.rawQuery("SELECT * FROM user", null);
		assertEquals(0, rows.getCount());
		rows.close();
		assertEquals(LoginActivity.class.getName(), nextScreen(dashboard));
	}

	@Test
	public void memberListUpAndBackOpenTheDashboard() {
		// No user is seeded here, yet both the up action and back still lead to the dashboard.
		MemberListActivity list = Robolectric.buildActivity(MemberListActivity.class).setup().get();
		assertTrue(hasSettings(list));
		list.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		assertEquals(DashBoardActivity.class.getName(), nextScreen(list));
		list = Robolectric.buildActivity(MemberListActivity.class).setup().get();
		list.onBackPressed();
		assertEquals(DashBoardActivity.class.getName(), nextScreen(list));
	}

	@Test
	public void createActiveMemberAndThankYouScreensOpenWithTheirMenus() {
		// The raw Class array makes an unchecked conversion; each screen must stay open after
		// setup and must offer the settings item.
		for (Class<? extends Activity> screen : new Class[] { CreateActiveMemberActivity.class, ThankmembershipActivity.class }) {
			Activity activity = Robolectric.buildActivity(screen).setup().get();
			assertFalse(activity.isFinishing());
			assertTrue(hasSettings(activity));
		}
	}
}
