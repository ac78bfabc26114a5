/*
 * Drives the library app through login and its shelf with the Journeys helpers, an AppHost that
 * follows the activities the app starts, and a stub ContentServer. After logging a user in, each
 * test reads the shelf back in one of three ways: the cursor behind the static grid's
 * BooksAdapter, the host's text description of the screen, or the content provider. titles() and
 * open() rely on SylenexGridActivity's static views, so they are only meaningful once a login has
 * brought the shelf up.
 */
package org.sylenex.com.library.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.sylenex.com.library.Journeys;
import org.sylenex.com.library.R;
import org.sylenex.com.library.SylenexApplication;
import org.sylenex.com.library.core.main;
import org.sylenex.com.library.provider.BooksStore;
import org.sylenex.com.library.core.validateUser;
import org.sylenex.stub.AppHost;
import org.sylenex.stub.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class ShelfTest {

	/**
	 * Runs before every test. The wrong-password test stops the server, so each test starts it
	 * again and resets it rather than inheriting the previous test's state.
	 */
	@Before
	public void server() {
		ContentServer.start();
		ContentServer.reset();
	}

	/** The titles on the shelf, top to bottom; a placeholder reads "Empty". */
	private static String titles() {
		// Reads column 1 of every cursor row, so placeholder rows count even when their cells are
		// off screen. Each title is followed by a bar: two rows give "A|B|", and an empty cursor
		// gives an empty string.
		Cursor c = ((BooksAdapter) SylenexGridActivity.grid.getAdapter()).getCursor();
		StringBuilder sb = new StringBuilder();
		for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext())
			sb.append(c.getString(1)).append('|');
		return sb.toString();
	}

	/** Taps a toolbar button (child i of the toolbar part id) and returns the popup it shows. */
	private static View open(Activity shelf, int id, int i, View popup) {
		((ViewGroup) shelf.findViewById(id)).getChildAt(i).performClick();
		// Fails right at the click if the popup did not appear, rather than later when a label is
		// picked from a hidden list.
		assertTrue(popup.isShown());
		return popup;
	}

	@Test
	public void loginDownloadsTheCoversAndShowsTheShelf() {
		AppHost host = new AppHost();
		SylenexGridActivity shelf = Journeys.shelf(host, "reader@sylenex.example", "reader123");
		boolean progress = false;
		// Every dialog shown during the login is scanned and the results are OR-ed, so one
		// ProgressDialog that reached 100 with the download message is enough, whatever else was
		// shown.
		for (Dialog d : ShadowDialog.getShownDialogs())
			progress |= d instanceof ProgressDialog && ((ProgressDialog) d).getProgress() == 100
					&& "Downloading library...".equals(shadowOf((ProgressDialog) d).getMessage());
		assertTrue(progress);
		String screen = host.describe();
		assertTrue(screen, screen.contains("Sylenex Review Winter 2026") && screen.contains("Pages 5"));
		// The reader's three issues, newest first, then placeholders filling the screen.
		String issues = "Sylenex Review Winter 2026|Sylenex Review Autumn 2025|Sylenex Review Summer 2025|";
		// The three checks together mean the issues come first, at least one placeholder follows
		// them, and stripping every placeholder leaves exactly the three issues. So no placeholder
		// sits between issues and no other real issue appears.
		assertTrue(titles(), titles().startsWith(issues + "Empty|") && titles().replace("Empty|", "").equals(issues));
		GridView grid = (GridView) shelf.findViewById(R.id.ImageGrid);
		// Placeholders pad the adapter to a full screen of cells, columns times rows, whatever the
		// number of issues.
		assertEquals(SylenexGridActivity.noOfCol * SylenexGridActivity.noOfRows, grid.getAdapter().getCount());
		// a placeholder's cover only closes the popups
		Journeys.tapCover(shelf, 3);
		// Cell 3 is the first placeholder; follow() returning the shelf itself shows the tap
		// started no other activity.
		assertEquals(shelf, host.follow());
	}

	@Test
	public void theProviderReadsOneBookByItsId() {
		SylenexGridActivity shelf = Journeys.shelf(new AppHost(), "reader@sylenex.example", "reader123");
		Cursor first = ((BooksAdapter) SylenexGridActivity.grid.getAdapter()).getCursor();
		first.moveToFirst();
		// Builds a single-item URI from the first row's id in column 0, so the provider's by-id
		// path is exercised rather than the list query.
		Uri book = ContentUris.withAppendedId(BooksStore.Book.CONTENT_URI, first.getLong(0));
		Cursor c = shelf.getContentResolver().query(book, null, null, null, null);
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals("Sylenex Review Winter 2026", c.getString(c.getColumnIndex(BooksStore.Book.ISSUE_TITLE)));
		c.close();
	}

	@Test
	public void aWrongPasswordEmptyFieldsOrNoServerAlertAndStayOnTheLoginScreen() {
		AppHost host = new AppHost();
		Activity login = Journeys.loginForm(host, "reader@sylenex.example", "wrong");
		String invalid = "Invalid UserName or Password.\nPlease try with correct username and password.";
		// Indexed by loop pass: pass 0 is the wrong password, pass 1 the emptied fields, pass 2
		// the stopped server.
		String[] alerts = { invalid, invalid, "internet connection lost. please Check wifi settings." };
		for (int i = 0; i < alerts.length; i++) {
			login.findViewById(R.id.btn2).performClick();
			// follow() still returning the login activity shows the attempt did not move on to the
			// shelf.
			assertTrue(host.describe(), host.follow() == login && host.describe().contains(alerts[i]));
			// The alert is dismissed before the next pass clicks again.
			AppHost.dialog().dismiss();
			// Then empty fields, then a server out of reach.
			((EditText) login.findViewById(R.id.edit1)).setText("");
			((EditText) login.findViewById(R.id.edit2)).setText("");
			// The server stops only after pass 1, so only the third click meets an unreachable
			// server and gets the connection alert.
			if (i == 1)
				ContentServer.stop();
		}
		// Started again before the fresh launch below.
		ContentServer.start();
		// Nothing was stored: the next start shows the login screen again.
		assertTrue(new AppHost().launch(main.class) instanceof validateUser);
	}

	@Test
	public void theNextStartWithTheLoginStoredGoesStraightToTheShelf() {
		// This first login stores the user; the fresh AppHost below starts the app as a new launch
		// would.
		Journeys.shelf(new AppHost(), "reader@sylenex.example", "reader123");
		AppHost host = new AppHost();
		Activity top = host.launch(main.class);
		assertTrue(host.describe(), top instanceof SylenexGridActivity);
		assertTrue(titles(), titles().startsWith("Sylenex Review Winter 2026|"));
		// The stored-login start contacted the CheckNewDelivery endpoint.
		assertTrue(ContentServer.requests().toString().contains("CoversPlistZip/CheckNewDelivery"));
	}

	@Test
	public void sortShowsTheYearsOfTheUsersIssuesAndTheShelfOfTheChosenYear() {
		// partner's two issues are both from 2025; the catalogue has 2026 too.
		AppHost host = new AppHost();
		SylenexGridActivity shelf = Journeys.shelf(host, "partner@sylenex.example", "partner123");
		// Child 0 of the ll3 toolbar opens the menu list, and Sort opens the year list.
		Journeys.pick(open(shelf, R.id.ll3, 0, SylenexGridActivity.menuList.menulayout1), "Sort");
		host.follow();
		// Only years of this user's issues are listed after All, so 2026 is absent even though the
		// catalogue holds it.
		assertTrue(host.describe(), host.describe().contains("  All\n  2025\n") && !host.describe().contains("2026"));

		// A second user on the device: the shelf, and Sort, now hold the reader's issues too.
		shelf.getSharedPreferences("CurrentUser", 0).edit().clear().commit();
		host = new AppHost();
		Journeys.loginForm(host, "reader@sylenex.example", "reader123").findViewById(R.id.btn2).performClick();
		host.follow(SylenexGridActivity.class);
		shelf = (SylenexGridActivity) host.follow();
		Journeys.pick(open(shelf, R.id.ll3, 0, SylenexGridActivity.menuList.menulayout1), "Sort");
		host.follow();
		// Years now cover both users' issues and are listed newest first.
		assertTrue(host.describe(), host.describe().contains("  All\n  2026\n  2025\n"));
		Journeys.pick(SylenexGridActivity.yearList.yearlayout1, "2025");
		host.follow();
		// Choosing a year closes the year list.
		assertFalse(SylenexGridActivity.yearList.yearlayout1.isShown());
		assertTrue(titles(), titles().startsWith("Sylenex Review Autumn 2025|Sylenex Review Summer 2025|") && !titles().contains("2026"));
		// The chosen year is shown in yearText as well as applied to the shelf.
		assertEquals("2025", SylenexGridActivity.yearText.getText().toString());
		Journeys.pick(SylenexGridActivity.yearList.yearlayout1, "All");
		host.follow();
		// All removes the filter and restores the newest-first order.
		assertTrue(titles(), titles().startsWith("Sylenex Review Winter 2026|Sylenex Review Autumn 2025|"));
	}

	@Test
	public void theFirstShelfAndTheMenusHelpOpenTheLibraryHelpAndClosingItClearsTheFlag() {
		AppHost host = new AppHost();
		// The first shelf opened the help because the download set showHelpScreen; closing it cleared the flag.
		SylenexGridActivity shelf = Journeys.shelf(host, "reader@sylenex.example", "reader123");
		assertFalse(SylenexApplication.showHelpScreen);
		// Help in the menu opens LibraryHelp again even though the flag is already cleared.
		Journeys.pick(open(shelf, R.id.ll3, 0, SylenexGridActivity.menuList.menulayout1), "Help");
		host.follow(LibraryHelp.class).findViewById(R.id.closeBtn).performClick();
		// Closing the help returns to the shelf.
		assertTrue(host.follow() instanceof SylenexGridActivity);
	}

	@Test
	@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
	public void onATabletTheToolbarOpensTheHelpListAndItsHelp() {
		AppHost host = new AppHost();
		SylenexGridActivity shelf = Journeys.shelf(host, "reader@sylenex.example", "reader123");
		Journeys.pick(open(shelf, R.id.ll1, 1, SylenexGridActivity.helpList.helplayout1), "Help");
		host.follow(LibraryHelp.class).findViewById(R.id.closeBtn).performClick();
		assertTrue(host.follow() instanceof SylenexGridActivity);
	}
}
