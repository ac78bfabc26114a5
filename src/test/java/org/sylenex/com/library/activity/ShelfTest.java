package org.sylenex.com.library.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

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
import org.sylenex.stub.AppHost;
import org.sylenex.stub.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class ShelfTest {

	@Before
	public void server() {
		ContentServer.start();
		ContentServer.reset();
	}

	/** The titles on the shelf, top to bottom; a placeholder reads "Empty". */
	private static String titles() {
		Cursor c = ((BooksAdapter) SylenexGridActivity.grid.getAdapter()).getCursor();
		StringBuilder sb = new StringBuilder();
		for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext())
			sb.append(c.getString(1)).append('|');
		return sb.toString();
	}

	/** Taps the row of a popup list (the ListView inside the popup) that shows the label. */
	private static void tap(View popup, String label) {
		ListView list = list(popup);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (((TextView) row.findViewById(R.id.textLine)).getText().toString().equals(label)) {
				list.performItemClick(row, i, i);
				return;
			}
		}
		throw new AssertionError("no row " + label);
	}

	/** Taps a toolbar button (child i of the toolbar part id) and returns the popup it shows. */
	private static View open(Activity shelf, int id, int i, View popup) {
		((ViewGroup) shelf.findViewById(id)).getChildAt(i).performClick();
		assertTrue(popup.isShown());
		return popup;
	}

	private static ListView list(View v) {
		if (v instanceof ListView)
			return (ListView) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			ListView l = list(((ViewGroup) v).getChildAt(i));
			if (l != null)
				return l;
		}
		return null;
	}

	@Test
	public void loginDownloadsTheCoversAndShowsTheShelf() {
		AppHost host = new AppHost();
		SylenexGridActivity shelf = Journeys.shelf(host, "reader@sylenex.example", "reader123");
		boolean progress = false;
		for (Dialog d : ShadowDialog.getShownDialogs())
			progress |= d instanceof ProgressDialog && ((ProgressDialog) d).getProgress() == 100
					&& "Downloading library...".equals(shadowOf((ProgressDialog) d).getMessage());
		assertTrue(progress);
		String screen = host.describe();
		assertTrue(screen, screen.contains("Sylenex Review Winter 2026") && screen.contains("Pages 5"));
		// The reader's three issues, newest first, then placeholders up to a full screen of whole rows.
		GridView grid = (GridView) shelf.findViewById(R.id.ImageGrid);
		int cells = grid.getAdapter().getCount();
		assertTrue(titles(), titles().startsWith("Sylenex Review Winter 2026|Sylenex Review Autumn 2025|"
				+ "Sylenex Review Summer 2025|Empty|"));
		assertEquals(SylenexGridActivity.noOfCol * SylenexGridActivity.noOfRows, cells);
		assertEquals(cells, titles().split("Empty").length + 2);
	}

	@Test
	public void aWrongPasswordOrEmptyFieldsAlertAndStayOnTheLoginScreen() {
		AppHost host = new AppHost();
		Activity login = Journeys.loginForm(host, "reader@sylenex.example", "wrong");
		for (int i = 0; i < 2; i++) {
			login.findViewById(R.id.btn2).performClick();
			assertTrue(host.describe(), host.follow() == login && host.describe().contains(
					"Invalid UserName or Password.\nPlease try with correct username and password."));
			AppHost.dialog().dismiss();
			((EditText) login.findViewById(R.id.edit1)).setText("");
			((EditText) login.findViewById(R.id.edit2)).setText("");
		}
	}

	@Test
	public void theNextStartWithTheLoginStoredGoesStraightToTheShelf() {
		Journeys.shelf(new AppHost(), "reader@sylenex.example", "reader123");
		AppHost host = new AppHost();
		Activity top = host.launch(main.class);
		assertTrue(host.describe(), top instanceof SylenexGridActivity);
		assertTrue(titles(), titles().startsWith("Sylenex Review Winter 2026|"));
	}

	@Test
	public void sortShowsTheYearsAndTheShelfOfTheChosenYear() {
		AppHost host = new AppHost();
		SylenexGridActivity shelf = Journeys.shelf(host, "reader@sylenex.example", "reader123");
		tap(open(shelf, R.id.ll3, 0, SylenexGridActivity.menuList.menulayout1), "Sort");
		host.follow();
		assertTrue(SylenexGridActivity.yearList.yearlayout1.isShown());
		tap(SylenexGridActivity.yearList.yearlayout1, "2025");
		host.follow();
		assertFalse(SylenexGridActivity.yearList.yearlayout1.isShown());
		assertTrue(titles(), titles().startsWith("Sylenex Review Autumn 2025|Sylenex Review Summer 2025|Empty|"));
		assertTrue(host.describe().contains("2025"));
		tap(SylenexGridActivity.yearList.yearlayout1, "All");
		host.follow();
		assertTrue(titles(), titles().startsWith("Sylenex Review Winter 2026|Sylenex Review Autumn 2025|"));
	}

	@Test
	public void helpFromTheMenuOpensTheLibraryHelpAndClosingItClearsTheFlag() {
		AppHost host = new AppHost();
		SylenexGridActivity shelf = Journeys.shelf(host, "reader@sylenex.example", "reader123");
		SylenexApplication.showHelpScreen = true;
		tap(open(shelf, R.id.ll3, 0, SylenexGridActivity.menuList.menulayout1), "Help");
		host.follow(LibraryHelp.class).findViewById(R.id.closeBtn).performClick();
		assertTrue(host.follow() instanceof SylenexGridActivity);
		assertFalse(SylenexApplication.showHelpScreen);
	}

	@Test
	@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
	public void onATabletTheToolbarOpensTheHelpListAndItsHelp() {
		AppHost host = new AppHost();
		SylenexGridActivity shelf = Journeys.shelf(host, "reader@sylenex.example", "reader123");
		tap(open(shelf, R.id.ll1, 1, SylenexGridActivity.helpList.helplayout1), "Help");
		host.follow(LibraryHelp.class).findViewById(R.id.closeBtn).performClick();
		assertTrue(host.follow() instanceof SylenexGridActivity);
	}
}
