/*
 * Tests renewing a member. It covers searching by mobile or membership number and the alerts for
 * unknown, inactive and malformed searches. It also covers a renewal that first fails on a dropped
 * connection and then succeeds, and the refusals while renewal is not yet allowed. expiryOf reads
 * validate_date straight from the portal, so expiries can be compared before and after the app
 * acts.
 */
package com.brimeria.aapkasadasya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import java.net.ServerSocket;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;

public class RenewActiveMemberActivityTest extends PortalTestSupport {
	RenewActiveMemberActivity renew;

	/**
	 * Logs a user in first, then waits until three state entries have loaded.
	 */
	void open() throws Exception {
		loggedIn(163840);
		renew = Robolectric.buildActivity(RenewActiveMemberActivity.class).setup().get();
		waitFor(() -> ((Spinner) renew.findViewById(R.id.state)).getCount() == 3);
	}

	String text(int id) {
		return ((TextView) renew.findViewById(id)).getText().toString();
	}

	void search(String value) {
		((TextView) renew.findViewById(R.id.search_field)).setText(value);
		renew.findViewById(R.id.searchButton).performClick();
	}

	/**
	 * Switches the search to membership number; searches made without this go by mobile.
	 */
	void byMembershipNumber() {
		((RadioGroup) renew.findViewById(R.id.radio_serach)).check(R.id.srch_membershipno);
	}

	String expiryOf(String membershipNo) {
		// The regex takes the quoted validate_date value out of the JSON text, in the dd/MM/yyyy
		// HH:mm:ss form parsed in the renewal test.
		Matcher m = Pattern.compile("\"validate_date\":\"([^\"]+)\"")
				.matcher(portal.answer("member/getMemberDetails", Map.of("phone_no", "", "membership_no", membershipNo)));
		assertTrue(m.find());
		return m.group(1);
	}

	@Test
	public void findsAMemberByMobileOrMembershipNumberAndShowsTheExpiry() throws Exception {
		open();
		search("9876543210");
		waitFor(() -> text(R.id.membership_no).equals("AKS0001"));
		assertEquals("Asha", text(R.id.et_firstname));
		assertEquals("Bhubaneswar", text(R.id.city));
		assertTrue(((RadioButton) renew.findViewById(R.id.radiofemale)).isChecked());
		assertEquals(1, ((Spinner) renew.findViewById(R.id.state)).getSelectedItemPosition());
		// Only the date part before the space appears at the end of the validity text.
		assertTrue(text(R.id.validity).endsWith("expires on " + expiryOf("AKS0001").split(" ")[0]));

		// Reopened so the membership-number search starts from a clean form.
		open();
		byMembershipNumber();
		search("AKS0001");
		waitFor(() -> text(R.id.mobile).equals("9876543210"));
		assertEquals("Asha", text(R.id.et_firstname));
	}

	@Test
	public void unknownInactiveAndMalformedSearchesAlert() throws Exception {
		open();
		search("9999999999");
		waitForAlert("This member detail is not available in our Active Members' list.");
		byMembershipNumber();
		search("AKS0002");
		waitForAlert("This Member is an Inactive Member. Please contact to your Admin for Activation.");
		// An inactive member fills nothing into the form.
		assertEquals("", text(R.id.membership_no));

		open();
		for (String mobile : new String[] { "98765", "0123456789" }) {
			((TextView) renew.findViewById(R.id.search_field)).setText(mobile);
			// click demands a new dialog on every round, so each malformed number must raise its
			// own alert.
			click(renew.findViewById(R.id.searchButton), "Please Enter a valid Mobile Number");
		}
	}

	@Test
	public void renewsAMemberForAYearAndOpensTheDashboard() throws Exception {
		DateTimeFormatter stamp = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss");
		String expiry = expiryOf("AKS0001");
		open();
		search("9876543210");
		waitFor(() -> text(R.id.membership_no).equals("AKS0001"));
		((TextView) renew.findViewById(R.id.email)).setText("as@example.online");
		// The first submit goes to a server that hangs up; settle then confirms the screen stays
		// open.
		try (ServerSocket hangsUp = hangUp()) {
			CommonUtilities.MEMBER_URL = "http://127.0.0.1:" + hangsUp.getLocalPort() + "/";
			renew.findViewById(R.id.button1).performClick();
			waitFor(() -> String.valueOf(alert()).startsWith("Data send failed."));
		}
		settle();
		assertFalse(renew.isFinishing());
		// Pointing MEMBER_URL back at the portal lets the second submit reach it.
		CommonUtilities.MEMBER_URL = portal.baseUrl() + "member/";
		click(renew.findViewById(R.id.button1), "Membership Renewed Successful.");
		settle();
		// Success alone does not finish the screen; only pressing OK does.
		assertFalse(renew.isFinishing());
		pressOk();
		assertTrue(renew.isFinishing());
		assertEquals(DashBoardActivity.class.getName(), nextScreen(renew));
		// The new expiry must be exactly one year after the old one.
		assertEquals(LocalDateTime.parse(expiry, stamp).plusYears(1), LocalDateTime.parse(expiryOf("AKS0001"), stamp));
	}

	@Test
	public void aMemberWhoseExpiryIsMoreThan90DaysAwayMustWait() throws Exception {
		// Registers a member straight through the portal, bypassing the form; it is then looked up
		// as AKS0003.
		assertEquals("success", portal.answer("member/membershipEntry",
				Map.of("member[name]", "Chitra", "member[mobile]", "9000000001", "member[email]", "chitra@example.com", "member[dob]", "05-03-2000",
						"member[state]", "1", "member[district]", "11", "member[gender]", "F")));
		String expiry = expiryOf("AKS0003");
		// The expected alert names 1st January of next year.
		String expected = "You can renew after 1st January of " + (LocalDate.now().getYear() + 1) + ".";
		open();
		search("9000000001");
		waitForAlert(expected);
		((TextView) renew.findViewById(R.id.city)).setText("Jatni");
		// Editing a field and submitting gives the same alert, opens no screen and leaves the
		// expiry unchanged.
		click(renew.findViewById(R.id.button1), expected);
		assertNull(nextScreen(renew));
		assertEquals(expiry, expiryOf("AKS0003"));

		String shown = expiryOf("AKS0001");
		open();
		search("9876543210");
		waitFor(() -> text(R.id.membership_no).equals("AKS0001"));
		// Renews AKS0001 through the portal after the screen has loaded it, so the app's submit is
		// refused. The alert names the year of the expiry read before that renewal.
		assertEquals("success", portal.answer("member/membershipEntry", Map.of("payment[id_membership]", "1")));
		click(renew.findViewById(R.id.button1), "You can renew after 1st January of " + shown.split(" ")[0].split("/")[2] + ".");
		settle();
		assertNull(nextScreen(renew));
	}
}
