/*
 * Tests the membership registration form. It covers loading the state, district and assembly lists
 * from the portal, the order of the validation alerts, what a submission sends, and how up and
 * back depend on whether a user is logged in. Every helper works on the form field set by open, so
 * open must run first. Each spinner choice is followed by a main-looper idle, so the selection
 * listeners fire and their loads start.
 */
package com.brimeria.aapkasadasya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.net.ServerSocket;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

public class MembershipActivityTest extends PortalTestSupport {
	/**
	 * Set by open; tests that need a fresh screen call open again.
	 */
	MembershipActivity form;

	void open() throws Exception {
		form = Robolectric.buildActivity(MembershipActivity.class).setup().get();
		// Three entries means the first entry, a placeholder that position 0 in
		// checksTheFormInOrder refuses, plus two states have arrived from the portal.
		waitFor(() -> spinner(R.id.state).getCount() == 3);
	}

	Spinner spinner(int id) {
		return (Spinner) form.findViewById(id);
	}

	void type(int id, String text) {
		((TextView) form.findViewById(id)).setText(text);
	}

	void choose(int id, int position) {
		spinner(id).setSelection(position);
		// Idling here makes the selection listener run now rather than at the next wait.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Chooses ODISHA and Khordha, once their lists have loaded. */
	void chooseKhordha() throws Exception {
		choose(R.id.state, 1);
		// Picking a state loads both lists, so both counts are awaited before a district is
		// chosen.
		waitFor(() -> spinner(R.id.district).getCount() == 3 && spinner(R.id.assembly_spin).getCount() == 3);
		choose(R.id.district, 1);
	}

	void submit(String expected) throws Exception {
		// button1 is the submit button, and the wait needs a new dialog carrying exactly this
		// text.
		click(form.findViewById(R.id.button1), expected);
	}

	@Test
	public void loadsStatesAndEachStatesDistrictsAndAssemblies() throws Exception {
		open();
		assertEquals("ODISHA", spinner(R.id.state).getItemAtPosition(1));
		chooseKhordha();
		assertEquals("Cuttack", spinner(R.id.district).getItemAtPosition(2));
		assertEquals("Jatni", spinner(R.id.assembly_spin).getItemAtPosition(2));
		// The typed-district field stays hidden while the chosen state has a district list.
		assertEquals(View.GONE, form.findViewById(R.id.dis_txt).getVisibility());

		// State 2 has no district list: the district spinner is gone and the text field is shown,
		// while its assembly list still loads.
		choose(R.id.state, 2);
		waitFor(() -> form.findViewById(R.id.dis_txt).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, spinner(R.id.district).getVisibility());
		waitFor(() -> "New Delhi".equals(spinner(R.id.assembly_spin).getItemAtPosition(1)));
	}

	/**
	 * Leaves the referral box unticked and chooses the places last, so callers can change the
	 * state afterwards.
	 */
	void fill(String mobile) throws Exception {
		type(R.id.et_firstname, "Chitra");
		type(R.id.mobile, mobile);
		type(R.id.dob, "05-03-2000");
		type(R.id.pin, "751002");
		type(R.id.email, "ch@example.online");
		((CheckBox) form.findViewById(R.id.declare_title)).setChecked(true);
		chooseKhordha();
	}

	@Test
	public void registersAMemberThatThePortalThenFinds() throws Exception {
		loggedIn(163840);
		open();
		fill("9000000001");
		submit("Registration Successful.");
		pressOk();
		// After OK the form opens a fresh copy of itself.
		assertEquals(MembershipActivity.class.getName(), nextScreen(form));
		// Asks the portal directly whether the new number is on record; AKS0003 follows the two
		// members stored before it.
		String found = portal.answer("member/getMemberDetails", Map.of("phone_no", "9000000001", "membership_no", ""));
		assertTrue(found, found.contains("\"membership_no\":\"AKS0003\"") && found.contains("\"name\":\"Chitra\""));
		// A registration made while logged in is expected to be stored with login_type V as the
		// third member.
		assertEquals("V", portal.members.get(2).get("login_type"));
	}

	@Test
	public void refusalsAndFailedPostsAlertAndKeepTheForm() throws Exception {
		open();
		fill("9876543210");
		// A mobile already on record is refused; settle lets the task end before the test checks
		// that the form kept its values.
		submit("Registration failed due to Mobile number already registered");
		settle();
		assertEquals("Chitra", ((EditText) form.findViewById(R.id.et_firstname)).getText().toString());
		assertEquals("9876543210", ((EditText) form.findViewById(R.id.mobile)).getText().toString());

		// startPortal resets MEMBER_URL, so this change lasts only for this test; a path the
		// portal does not serve yields the Not found refusal.
		CommonUtilities.MEMBER_URL = portal.baseUrl() + "elsewhere/";
		submit("Registration failed due to Not found");

		try (ServerSocket hangsUp = hangUp()) {
			CommonUtilities.MEMBER_URL = "http://127.0.0.1:" + hangsUp.getLocalPort() + "/";
			form.findViewById(R.id.button1).performClick();
			// String.valueOf turns a missing alert into "null", so the condition never throws
			// while it waits.
			waitFor(() -> String.valueOf(alert()).startsWith("Data send failed."));
		}
		assertEquals("Chitra", ((EditText) form.findViewById(R.id.et_firstname)).getText().toString());
	}

	@Test
	public void aStateWithoutListsSendsTheTypedDistrictAndNoEarlierAssembly() throws Exception {
		// State 2 gets no assemblies, so its assembly spinner holds only the placeholder, a count
		// of 1.
		portal.assemblies.remove("2");
		open();
		choose(R.id.state, 2);
		waitFor(() -> spinner(R.id.assembly_spin).getCount() == 1);
		fill("9000000003");
		// Returning to state 2 after picking a district of state 1 checks that the earlier
		// assembly choice is not sent.
		choose(R.id.state, 2);
		waitFor(() -> form.findViewById(R.id.dis_txt).getVisibility() == View.VISIBLE && spinner(R.id.assembly_spin).getCount() == 1);
		// A blank typed district counts as a missing mandatory field.
		submit("You should fill up all the mandatory fields.");
		type(R.id.dis_txt, "South Delhi");
		submit("Registration Successful.");
		assertEquals("South Delhi", portal.members.get(2).get("district"));
		// The assembly is sent as the placeholder's own text.
		assertEquals("--Select Assembly--", portal.members.get(2).get("assembly"));
	}

	@Test
	public void checksTheFormInOrder() throws Exception {
		open();
		submit("Please Check The Declaration.");
		((CheckBox) form.findViewById(R.id.declare_title)).setChecked(true);
		submit("You should fill up all the mandatory fields.");
		type(R.id.et_firstname, "Chitra");
		chooseKhordha();
		type(R.id.mobile, "98765");
		submit("Please Enter a valid Mobile Number.");
		// A ten-digit number starting with 0 is refused just like a short one, and the field is
		// left empty.
		type(R.id.mobile, "0123456789");
		submit("Please Enter a valid Mobile Number.");
		assertEquals("", ((EditText) form.findViewById(R.id.mobile)).getText().toString());
		type(R.id.mobile, "9000000002");
		type(R.id.pin, "7510");
		submit("Please Enter a valid PIN.");
		// Ticking the referral box shows the referrer field, which then becomes required and must
		// pass the same mobile check.
		form.findViewById(R.id.ref_checkbox).performClick();
		assertEquals(View.VISIBLE, form.findViewById(R.id.ref_number).getVisibility());
		submit("Please provide referer Mobile Number.");
		type(R.id.ref_number, "12345");
		submit("Please Enter a valid Mobile Number.");
		type(R.id.ref_number, "9876543210");
		type(R.id.email, "not-an-email");
		submit("Invalid Email Address.");
		choose(R.id.state, 0);
		submit("Please Select State.");
	}

	@Test
	public void aLoggedInUserSeesFeeAndVolunteerFieldsAndUpGoesToTheDashboard() throws Exception {
		loggedIn(163840);
		open();
		assertEquals(View.VISIBLE, form.findViewById(R.id.login_make_volu).getVisibility());
		// The stored sub_fee of 100f is shown as Rs. 100.0.
		assertTrue(((TextView) form.findViewById(R.id.sub_fee1)).getText().toString().contains("Rs. 100.0"));
		form.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		assertEquals(DashBoardActivity.class.getName(), nextScreen(form));
		// Reopened because the up action finished the previous form.
		open();
		form.onBackPressed();
		assertEquals(DashBoardActivity.class.getName(), nextScreen(form));
	}

	@Test
	public void aGuestSeesNeitherAndUpGoesToLogin() throws Exception {
		open();
		assertEquals(View.GONE, form.findViewById(R.id.login_make_volu).getVisibility());
		assertEquals(View.GONE, form.findViewById(R.id.sub_fee1).getVisibility());
		form.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		assertEquals(LoginActivity.class.getName(), nextScreen(form));
		open();
		form.onBackPressed();
		assertEquals(LoginActivity.class.getName(), nextScreen(form));
	}
}
