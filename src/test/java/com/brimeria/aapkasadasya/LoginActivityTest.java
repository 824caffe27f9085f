/*
 * Exercises the login and forgot-password screens against the portal that PortalTestSupport
 * starts. The login and forgot helpers fill the fields and click without waiting. Tests that
 * expect a network answer therefore poll with waitFor or waitForAlert. Tests rejected before any
 * request read the alert at once and check that the button is still enabled.
 */
package com.brimeria.aapkasadasya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class LoginActivityTest extends PortalTestSupport {

	/**
	 * Returns right after the click, while any request it started is still running.
	 */
	static LoginActivity login(String username, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.username)).setText(username);
		((EditText) login.findViewById(R.id.password)).setText(password);
		login.findViewById(R.id.loginButton).performClick();
		return login;
	}

	@Test
	public void goodPasswordSavesTheUserAndOpensTheDashboard() throws Exception {
		LoginActivity login = login("ravi", "ravi@123");
		// finish is called from onPostExecute only on success, so isFinishing marks the end of a
		// good login.
		waitFor(login::isFinishing);
		assertEquals(DashBoardActivity.class.getName(), nextScreen(login));
		// These values are expected from the portal's answer for this account, as saved by the
		// login task.
		assertEquals(7, prefs().getInt("id_user", 0));
		assertEquals(163840, prefs().getInt("user_type", 0));
		assertEquals("100", prefs().getString("membership_fee", null));
		// sub_fee arrives as text and is stored as a float, so it must equal 100f with zero
		// tolerance.
		assertEquals(100f, prefs().getFloat("sub_fee", 0), 0);
		// Mode 0 is MODE_PRIVATE; the first row of the user table must hold the account that just
		// logged in.
		Cursor row = RuntimeEnvironment.getApplication().openOrCreateDatabase("aks.sqlite", 0, null)
				.rawQuery("SELECT id_user, username FROM user", null);
		assertTrue(row.moveToFirst());
		assertEquals(7, row.getInt(0));
		assertEquals("ravi", row.getString(1));
		row.close();

		// A dashboard built afterwards greets the saved username, which ties login's output to the
		// dashboard's input.
		DashBoardActivity dashboard = Robolectric.buildActivity(DashBoardActivity.class).setup().get();
		assertTrue(((TextView) dashboard.findViewById(R.id.welcomenote)).getText().toString().contains("Welcome ravi."));
	}

	@Test
	public void wrongPasswordShowsThePortalsMessageAndStays() throws Exception {
		LoginActivity login = login("ravi", "wrong");
		// The refusal is not JSON, so the login task shows it word for word.
		waitForAlert("Invalid Username or Password.");
		assertFalse(login.isFinishing());
		assertNull(nextScreen(login));
		// No preferences are written when the answer does not parse as a user.
		assertFalse(prefs().contains("id_user"));
	}

	@Test
	public void emptyFieldsAlertAndSendNothing() {
		LoginActivity login = login("ravi", "");
		assertEquals("Please provide the Username and Password.", alert());
		// An enabled button shows that onPreExecute never ran.
		assertTrue("no request started", login.findViewById(R.id.loginButton).isEnabled());

		ForgotPasswordActivity forgot = forgot("");
		assertEquals("Please provide the Username.", alert());
		assertTrue("no request started", forgot.findViewById(R.id.forgotpwdButton).isEnabled());
	}

	@Test
	public void withoutAConnectionLoginAlertsAndSendsNothing() {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, ConnectionDetector reports false and login stops before creating
		// the task.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		LoginActivity login = login("ravi", "ravi@123");
		assertEquals("There is no Internet Connection.", alert());
		assertTrue("no request started", login.findViewById(R.id.loginButton).isEnabled());
	}

	@Test
	public void linksOpenForgotPasswordAndGuestRegistration() {
		// Rebuilt because each link finishes the activity it was clicked on.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.forgotpwd).performClick();
		assertEquals(ForgotPasswordActivity.class.getName(), nextScreen(login));
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.memberButton).performClick();
		assertEquals(MembershipActivity.class.getName(), nextScreen(login));
	}

	static ForgotPasswordActivity forgot(String username) {
		ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
		((EditText) forgot.findViewById(R.id.username)).setText(username);
		forgot.findViewById(R.id.forgotpwdButton).performClick();
		return forgot;
	}

	@Test
	public void forgotPasswordForAKnownUserAsksToCheckMailAndReturnsToLogin() throws Exception {
		ForgotPasswordActivity forgot = forgot("mohan");
		// The expected text, including its double space, must match exactly because the comparison
		// is exact.
		waitForAlert("Please check your email  to reset password.");
		// The return to login happens only after OK is pressed.
		pressOk();
		assertEquals(LoginActivity.class.getName(), nextScreen(forgot));
		assertTrue(forgot.isFinishing());
	}

	@Test
	public void forgotPasswordForAnUnknownUserShowsThePortalsMessageAndClearsTheField() throws Exception {
		ForgotPasswordActivity forgot = forgot("nobody");
		waitForAlert("Username does not exist.");
		// For an unknown user the field is emptied and the screen stays open.
		assertEquals("", ((EditText) forgot.findViewById(R.id.username)).getText().toString());
		assertFalse(forgot.isFinishing());
	}
}
