/*
 * Covers issue downloads. Tapping a cover queues the issue in DownloadListActivity's list; the
 * stub server answers the app's request with a redirect and then serves the file; the app unpacks
 * the issue into a folder under the installation path and into rows of its SQLite tables. The
 * helpers count those rows per issue folder, read row text from the download list and drive the
 * shelf's menu. The tests check queue order and status texts, retries after server errors, button
 * visibility on scrolled rows, deleting an issue and syncing a catalogue addition.
 */
package org.sylenex.com.library.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.melrodex.ui.viewer.ViewerActivity;
import org.melrodex.ui.viewer.views.PageBottomToolbarControls;
import org.robolectric.shadows.ShadowLooper;
import org.sylenex.com.library.Journeys;
import org.sylenex.com.library.R;
import org.sylenex.com.library.SylenexApplication;
import org.sylenex.com.library.activity.SylenexGridActivity;
import org.sylenex.stub.AppHost;
import org.sylenex.stub.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {

	@Before
	public void server() {
		ContentServer.start();
		ContentServer.reset();
	}

	/**
	 * Reads column 0 of the first row, so it suits queries that always return one row, such as
	 * count or max; the args fill the ? placeholders. The cursor and the database are closed on
	 * every call, so no handle stays open while app code runs.
	 */
	private static int count(String sql, String... args) {
		SQLiteDatabase db = SylenexApplication.openDatabase();
		Cursor c = db.rawQuery(sql, args);
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		db.close();
		return n;
	}

	private static int rows(String table, String folder) {
		// Only the folder is bound as a parameter; the table name is pasted into the SQL.
		return count("select count(*) from " + table + " where IssueFolderPath=?", folder);
	}

	private static int downloaded(String folder) {
		// The maximum over the folder's rows, so one row flagged as downloaded is enough to give
		// 1.
		return count("select max(Isdownloaded) from IssueInfo where IssueFolderPath=?", folder);
	}

	private static File folder(String folder) {
		// The unpacked issue's folder, e.g. installationPath/pub_id/Pages/SYL_0126.
		return new File(SylenexApplication.installationPath + "/" + SylenexApplication.pub_id + "/Pages/" + folder);
	}

	/** The text of row i of the download list. */
	private static String row(int i) {
		// i is the index among the row views the ListView currently holds, not the adapter
		// position, so after a scroll row(0) is the first visible row.
		return ((TextView) DownloadListActivity.mainList.getChildAt(i).findViewById(R.id.text)).getText().toString();
	}

	/**
	 * Opens the toolbar menu, picks the label, then follows the app so the chosen action has run
	 * before the caller checks.
	 */
	private static void menu(SylenexGridActivity shelf, AppHost host, String label) {
		((ViewGroup) shelf.findViewById(R.id.ll3)).getChildAt(0).performClick();
		Journeys.pick(SylenexGridActivity.menuList.menulayout1, label);
		host.follow();
	}

	/** Request lines of the issue downloads: the app's request and the CDN's. */
	private static List<String> issueRequests() {
		// Keeps only issue-download traffic: each download logs the app's PdfPageRangePlistZip
		// request and then the CDN request, in that order.
		List<String> out = new ArrayList<String>();
		for (String r : ContentServer.requests())
			if (r.contains("PdfPageRangePlistZip") || r.contains("cdn.content.example"))
				out.add(r);
		return out;
	}

	@Test
	public void afterAFreeLoginOnAFreshInstallTheFreeIssueDownloadsAndOpens() {
		// btn6 is the free login; closeHelp is needed because the first shelf shows the help.
		AppHost host = new AppHost();
		Journeys.loginForm(host, "", "").findViewById(R.id.btn6).performClick();
		SylenexGridActivity shelf = LoginJobsTest.closeHelp(host);
		Journeys.tapCover(shelf, 0);
		host.follow();
		assertEquals("Sylenex Review Winter 2025\nDownload Complete.", row(0));
		// Once the issue is downloaded, a second tap on the same cover opens it in the viewer.
		Journeys.tapCover(shelf, 0);
		host.follow(ViewerActivity.class);
		// The page counter reads the first page's label over the total page count, here 5.
		assertEquals("Page COVER/5", PageBottomToolbarControls.pageNo.getText().toString());
	}

	@Test
	public void tappedCoversDownloadOneAfterTheOtherIntoTheLibrary() {
		AppHost host = new AppHost();
		SylenexGridActivity shelf = Journeys.shelf(host, "test@sylenex.example", "test123");
		// Four covers: more than the list has room for on screen.
		for (int i = 0; i < 4; i++)
			Journeys.tapCover(shelf, i);
		// Runs only the main looper's pending UI work, so the list is seen while the first issue
		// downloads and the rest wait in the queue.
		ShadowLooper.idleMainLooper();
		assertTrue(SylenexGridActivity.downloadList.gallerylayout1.isShown());
		assertEquals("Sylenex Review Winter 2026\nPages are downloading.", row(0));
		assertEquals("Sylenex Review Autumn 2025\nIn Queue.", row(1));
		// Following lets all four queued downloads run to the end.
		host.follow();

		ProgressBar bar = (ProgressBar) DownloadListActivity.mainList.getChildAt(0).findViewById(R.id.progress_bar);
		assertEquals(100, bar.getProgress());
		assertEquals("Sylenex Review Winter 2026\nDownload Complete.", row(0));
		String[] folders = { "SYL_0126", "SYL_1025", "SYL_0725", "SYL_0425" };
		List<String> requests = issueRequests();
		// Four issues at two request lines each make 8 lines.
		assertEquals(requests.toString(), 8, requests.size());
		for (int i = 0; i < 4; i++) {
			// Each pair is the redirected app request followed by the CDN fetch of that folder, in
			// tap order, which shows the downloads ran one after another.
			assertTrue(requests.get(2 * i), requests.get(2 * i).contains("-> 302"));
			assertTrue(requests.get(2 * i + 1), requests.get(2 * i + 1).contains("/" + folders[i] + "__To__"));
			assertEquals(folders[i], 1, downloaded(folders[i]));
		}
		File dir = folder("SYL_0126");
		// A finished folder holds the flag file, the thumb directory and one PDF, and no zip is
		// left behind.
		assertTrue(new File(dir, "completeFlag.txt").exists() && new File(dir, "thumb").isDirectory());
		assertEquals(1, dir.list((d, n) -> n.endsWith(".pdf")).length);
		assertEquals(0, dir.list((d, n) -> n.endsWith(".zip")).length);
		// The issue has 5 pages, so IssueCopy and PageTitle each get 5 rows.
		assertTrue(rows("IssueCopy", "SYL_0126") == 5 && rows("PageTitle", "SYL_0126") == 5);
		assertTrue(rows("LinkInfo", "SYL_0126") > 0 && rows("PdfIssueInfo", "SYL_0126") == 1);
		TextView title = (TextView) SylenexGridActivity.grid.getChildAt(0).findViewById(R.id.Coverlabel);
		// A downloaded issue's cover label turns white; the delete test checks it returns to
		// black.
		assertEquals(Color.WHITE, title.getCurrentTextColor());
	}

	@Test
	public void aFinishedIssuesButtonsStayOnItsOwnRowWhenTheListScrolls() {
		AppHost host = new AppHost();
		// Issue 0 is already complete; three more are queued behind it.
		SylenexGridActivity shelf = Journeys.downloadedIssue(host, "test@sylenex.example", "test123");
		for (int i = 1; i < 4; i++)
			Journeys.tapCover(shelf, i);
		ShadowLooper.idleMainLooper();
		assertEquals("Sylenex Review Winter 2026\nDownload Complete.", row(0));
		ListView list = DownloadListActivity.mainList;
		// Scrolling by a full list height makes the ListView reuse row views. The loop then checks
		// that each visible row shows its view and remove buttons exactly when its own text says
		// the download is complete.
		list.scrollListBy(list.getHeight());
		ShadowLooper.idleMainLooper();
		assertTrue(list.getFirstVisiblePosition() > 0);
		for (int i = 0; i < list.getChildCount(); i++) {
			View r = list.getChildAt(i);
			boolean done = row(i).endsWith("Download Complete.");
			assertEquals(row(i), done, r.findViewById(R.id.view).getVisibility() == View.VISIBLE);
			assertEquals(row(i), done, r.findViewById(R.id.remove).getVisibility() == View.VISIBLE);
		}
		// Lets the remaining downloads finish before the test ends.
		host.follow();
	}

	@Test
	public void aFailedDownloadShowsItsErrorAndATapRetriesFirstFromTheCdnThenDirectly() {
		AppHost host = new AppHost();
		SylenexGridActivity shelf = Journeys.shelf(host, "reader@sylenex.example", "reader123");
		// Makes the issue endpoint answer 500 twice, so the first download and the first retry
		// both fail.
		ContentServer.forceStatus("PdfPageRangePlistZip", 500, 500);
		Journeys.tapCover(shelf, 0);
		host.follow();
		ListView list = DownloadListActivity.mainList;
		for (int i = 0; i < 2; i++) {
			assertEquals("Sylenex Review Winter 2026\nServer not responding. please try after some time"
					+ "\nclick to delete from list.", row(0));
			// A failed download leaves no folder on disk.
			assertFalse(folder("SYL_0126").exists());
			// Tapping the errored row retries that download.
			list.performItemClick(list.getChildAt(0), 0, 0);
			host.follow();
		}
		List<String> requests = issueRequests();
		// Three issue requests in all, the last being the IssueDownload that succeeds with 200.
		assertTrue(requests.toString(), requests.size() == 3 && requests.get(2).endsWith("IssueDownload -> 200"));
		// Both failed attempts are counted in DownloadErrorLog.
		assertEquals(2, count("select NoOfTries from DownloadErrorLog where EditionId=5005"));
		assertEquals(1, downloaded("SYL_0126"));

		// The finished entry leaves the list with its remove button.
		assertEquals("Sylenex Review Winter 2026\nDownload Complete.", row(0));
		// The remove button takes the finished entry off the list, leaving it empty.
		list.getChildAt(0).findViewById(R.id.remove).performClick();
		host.follow();
		assertEquals(0, list.getChildCount());
		assertTrue(host.describe(), host.describe().contains("No downloads."));
	}

	@Test
	public void theMenuShowsTheQueueAndDeletesADownloadedIssue() {
		AppHost host = new AppHost();
		SylenexGridActivity shelf = Journeys.downloadedIssue(host, "reader@sylenex.example", "reader123");
		// Closes every popup, so Download opens the list from a closed state.
		SylenexGridActivity.hideAllLists();
		menu(shelf, host, "Download");
		assertTrue(SylenexGridActivity.downloadList.gallerylayout1.isShown());
		assertEquals("Sylenex Review Winter 2026\nDownload Complete.", row(0));

		// As after a restart, when no download has run yet: a row tapped twice and confirmed twice.
		DownloadPdf.CommonFunct = null;
		// Delete opens the list of downloaded issues, each with its page count.
		menu(shelf, host, "Delete");
		assertTrue(SylenexGridActivity.deleteList.deletelayout1.isShown());
		assertTrue(host.describe(), host.describe().contains("Sylenex Review Winter 2026\n  5 pages."));
		ListView list = SylenexGridActivity.deleteList.deleteList;
		List<AlertDialog> dialogs = new ArrayList<AlertDialog>();
		// Both taps happen before any confirmation, giving two pending dialogs for the same issue;
		// confirming both must still end in a single clean deletion.
		for (int i = 0; i < 2; i++) {
			list.performItemClick(list.getChildAt(0), 0, 0);
			dialogs.add((AlertDialog) AppHost.dialog());
		}
		assertTrue(host.describe().contains("Do you really want to delete this Issue?"));
		for (AlertDialog d : dialogs)
			d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.follow();
		// The folder, the download flag and every per-issue table row are gone, and the delete
		// list is empty.
		assertFalse(folder("SYL_0126").exists());
		assertEquals(0, downloaded("SYL_0126"));
		for (String table : new String[] { "IssueCopy", "PageTitle", "LinkInfo", "PdfIssueInfo" })
			assertEquals(table, 0, rows(table, "SYL_0126"));
		assertEquals(0, list.getChildCount());
		View cell = SylenexGridActivity.grid.getChildAt(0);
		// The cover label is back to black, as for an issue not downloaded.
		assertEquals(Color.BLACK, ((TextView) cell.findViewById(R.id.Coverlabel)).getCurrentTextColor());
	}

	@Test
	public void syncBringsAnIssueAddedToTheCatalogueOntoTheShelf() {
		AppHost host = new AppHost();
		SylenexGridActivity shelf = Journeys.shelf(host, "test@sylenex.example", "test123");
		// Adds a two-page issue to the stub catalogue; Sync must fetch it and place it in cell 0,
		// ahead of the older issues.
		ContentServer.addIssue(5006, "SYL_0226", "Sylenex Review Early Spring 2026", "02-20-2026",
				new String[] { "COVER", "Contents" }, new String[] { "", "Inside" });
		menu(shelf, host, "Sync");
		assertTrue(host.describe(), host.describe().contains("Sylenex Review Early Spring 2026\n  Pages 2"));
		assertEquals("Sylenex Review Early Spring 2026",
				((TextView) SylenexGridActivity.grid.getChildAt(0).findViewById(R.id.Coverlabel)).getText().toString());
	}
}
