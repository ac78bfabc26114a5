/*
 * Tests the shelf's account popup against the ContentServer stub. It covers adding a second
 * account to the group, refusing a wrong password, sending a password reminder, changing the
 * primary account and changing the password. The helpers open the popup through the shelf's Menu,
 * read the listed names from the static AccountList.data, tap rows of the static account list and
 * wait for the alert that follows each call behind its progress dialog. Each test checks both the
 * screen text and what the stub recorded: requests, group members, the primary member and stored
 * passwords.
 */
package org.sylenex.com.library.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.sylenex.com.library.CommonFunctions;
import org.sylenex.com.library.Journeys;
import org.sylenex.com.library.R;
import org.sylenex.com.library.SylenexApplication;
import org.sylenex.com.library.activity.LibraryHelp;
import org.sylenex.com.library.activity.SylenexGridActivity;
import org.sylenex.stub.AppHost;
import org.sylenex.stub.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

	/**
	 * The reader logs in, and the partner is the account added to the group.
	 */
	static final String READER = "reader@sylenex.example", PARTNER = "partner@sylenex.example";
	AppHost host = new AppHost();

	@Before
	public void server() {
		ContentServer.start();
		ContentServer.reset();
	}

	/** The shelf's Menu button, then "Account": the names the account popup lists. */
	String accounts(SylenexGridActivity shelf) {
		((ViewGroup) shelf.findViewById(R.id.ll3)).getChildAt(0).performClick();
		((ListView) shelf.getWindow().getDecorView().findViewById(21)).performItemClick(null, 5, 5);
		host.follow();
		return names();
	}

	static String names() {
		StringBuilder sb = new StringBuilder();
		// Each name is followed by |, so one account reads name|ADD Account|.
		for (AccountList.AccountHolder a : AccountList.data)
			sb.append(a.u_name).append('|');
		return sb.toString();
	}

	Activity tap(int pos) {
		// With one account, row 0 is the logged-in account and row 1 is ADD Account. With two
		// accounts, row 3 is Change Primary Account.
		SylenexGridActivity.accountList.accountList.performItemClick(null, pos, pos);
		return host.follow();
	}

	Activity fill(Activity a, int[] ids, String... texts) {
		// ids and texts are paired by index, so texts needs at least as many entries as ids.
		for (int i = 0; i < ids.length; i++)
			((EditText) a.findViewById(ids[i])).setText(texts[i]);
		return a;
	}

	/** Waits for the screen's alert (past its progress dialog), closes it and returns the screen. */
	String alert() {
		// Follows up to 200 times while there is no dialog or only the progress dialog, giving the
		// call's alert time to appear.
		for (int i = 0; i < 200 && (AppHost.dialog() == null || AppHost.dialog() instanceof ProgressDialog); i++)
			host.follow();
		// Describes the screen before dismissing, so the alert's text is part of the result.
		String screen = host.describe();
		((AlertDialog) AppHost.dialog()).dismiss();
		return screen;
	}

	/** Reader's shelf with partner added through ADD Account. */
	SylenexGridActivity addPartner() {
		SylenexGridActivity shelf = Journeys.shelf(host, READER, "reader123");
		assertEquals(READER + "|ADD Account|", accounts(shelf));
		// Row 1 opens the add screen, and the partner's credentials are entered and submitted.
		fill(tap(1), new int[] { R.id.acc1_ed1, R.id.acc1_ed2 }, PARTNER, "partner123").findViewById(R.id.acc1_done).performClick();
		// Adding an account brings the help screen back before the shelf returns.
		host.follow(LibraryHelp.class).findViewById(R.id.closeBtn).performClick();
		return (SylenexGridActivity) host.follow(SylenexGridActivity.class);
	}

	@Test
	public void addAccountJoinsTheGroupAndBringsItsIssuesToTheShelf() {
		SylenexGridActivity shelf = addPartner();
		ListAdapter grid = ((GridView) shelf.findViewById(R.id.ImageGrid)).getAdapter();
		String titles = "";
		for (int i = 0; i < grid.getCount(); i++) {
			Cursor c = (Cursor) grid.getItem(i);
			// Grid items are cursor rows, and their IssueTitle values must include issues from
			// both accounts.
			titles += c.getString(c.getColumnIndex("IssueTitle")) + "|";
		}
		assertTrue(titles, titles.contains("Winter 2025") && titles.contains("Winter 2026"));
		assertTrue(ContentServer.requests().toString().contains("POST content.magazines.example /5.1App/default.aspx CheckUser/AddUserInGroup -> 200"));
		// the request names the primary account (AccountList.u_name), so the server groups both under it
		assertEquals(Arrays.asList(9101, 9102), ContentServer.groupMembers(SylenexApplication.UUID));
		// 9101, the account that logged in, stays primary.
		assertEquals(Integer.valueOf(9101), ContentServer.groupPrimary(SylenexApplication.UUID));
		// With two accounts the popup also lists Change Primary Account.
		assertEquals(READER + "|" + PARTNER + "|ADD Account|Change Primary Account|", accounts(shelf));
	}

	@Test
	public void addAccountRefusesAWrongPasswordAndForgotSendsAReminder() {
		accounts(Journeys.shelf(host, READER, "reader123"));
		Activity add = fill(tap(1), new int[] { R.id.acc1_ed1, R.id.acc1_ed2 }, PARTNER, "wrong");
		add.findViewById(R.id.acc1_done).performClick();
		// the request runs behind a progress dialog, off the main thread
		assertTrue(AppHost.dialog() instanceof ProgressDialog);
		assertTrue(alert().contains("Account not added. please try again"));
		add.findViewById(R.id.acc1_forgot).performClick();
		assertTrue(alert().contains("Your password has been sent to your email id."));
		assertEquals(Arrays.asList(PARTNER), ContentServer.passwordReminders());
		// Back on the shelf, the failed add has left only the reader listed.
		assertEquals(READER + "|ADD Account|", accounts((SylenexGridActivity) host.back()));
	}

	@Test
	public void changePrimaryAccountMakesThePickedOnePrimary() {
		SylenexGridActivity shelf = addPartner();
		// a failed request leaves the primary account as it was
		ContentServer.forceStatus("ChangeUserInGroup", 500);
		accounts(shelf);
		// Row 3 opens the chooser, and row 1 picks the partner.
		tap(3);
		tap(1);
		assertTrue(alert().contains("Server not responding"));
		// After the 500 response the reader, 9101, is still primary.
		assertEquals(9101, CommonFunctions.getPrimaryUserCID());
		accounts(shelf);
		tap(3);
		// The chooser lists only the accounts, without the ADD and Change rows.
		assertEquals(READER + "|" + PARTNER + "|", names());
		tap(1);
		// Follows up to 200 times until the list is rebuilt with the partner first.
		for (int i = 0; i < 200 && !names().startsWith(PARTNER); i++)
			host.follow();
		// The new primary account is listed first.
		assertEquals(PARTNER + "|" + READER + "|ADD Account|Change Primary Account|", names());
		assertEquals(9102, CommonFunctions.getPrimaryUserCID());
		assertEquals(Integer.valueOf(9102), ContentServer.groupPrimary(SylenexApplication.UUID));
	}

	@Test
	public void changePasswordKeepsOnlyTheNewOne() {
		accounts(Journeys.shelf(host, READER, "reader123"));
		Activity cp = tap(0);
		assertEquals(READER, ((EditText) cp.findViewById(R.id.acc1_ed1)).getText().toString());
		// The old, new and confirm password fields, filled in that order.
		int[] ids = { R.id.acc1_ed2, R.id.accnew_ed, R.id.accconf_ed };
		fill(cp, ids, "reader123", "fresh456", "fresh456").findViewById(R.id.acc1_done).performClick();
		assertTrue(AppHost.dialog() instanceof ProgressDialog);
		assertTrue(alert().contains("Password changed sucessfully."));
		assertEquals("fresh456", ContentServer.password(READER));
		// The old password is refused once it has been changed.
		fill(cp, ids, "reader123", "other789", "other789").findViewById(R.id.acc1_done).performClick();
		assertTrue(alert().contains("Old password incorrect."));
		// A mismatched confirmation is refused, and the stored password stays the one set first.
		fill(cp, ids, "fresh456", "other789", "other788").findViewById(R.id.acc1_done).performClick();
		assertTrue(alert().contains("New password and confirm password are not same."));
		assertEquals("fresh456", ContentServer.password(READER));
		// a server error is logged through the screen's own CommonFunctions (no download has begun)
		ContentServer.forceStatus("ChangePassword", 500);
		fill(cp, ids, "fresh456", "other789", "other789").findViewById(R.id.acc1_done).performClick();
		assertTrue(alert().contains("Server not responding"));
		// acc_forgot on this screen sends a reminder for the logged-in account.
		cp.findViewById(R.id.acc_forgot).performClick();
		assertTrue(alert().contains("Your password has been sent to your email id."));
		assertEquals(Arrays.asList(READER), ContentServer.passwordReminders());
	}
}
