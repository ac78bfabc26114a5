/*
 * Drives the issue viewer end to end under Robolectric. Each test logs in through Journeys,
 * downloads or opens an issue from the shelf, and follows the activity stack with AppHost while a
 * ContentServer stub serves the data. The helpers read the viewer's static views and
 * ViewerActivityController.iContoller directly, so every assertion sees the state of the viewer
 * created last. The tests cover swipes, the page list, thumbnails, bookmarks, notes, the
 * small-screen menu, search and the landscape spread. The main thing checked is the page label,
 * read in the form Page title/page count.
 */
package org.melrodex.ui.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.TextView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.melrodex.ui.viewer.views.AddNotesLayout;
import org.melrodex.ui.viewer.views.BookmarkList;
import org.melrodex.ui.viewer.views.PageBottomToolbarControls;
import org.melrodex.ui.viewer.views.PageNoList;
import org.melrodex.ui.viewer.views.PageViewToolbarControls;
import org.melrodex.ui.viewer.views.PdfMenuList;
import org.melrodex.ui.viewer.views.SearchControls;
import org.melrodex.ui.viewer.views.ShareList;
import org.melrodex.ui.viewer.views.ThumbControl;
import org.robolectric.annotation.Config;
import org.sylenex.com.library.Journeys;
import org.sylenex.com.library.R;
import org.sylenex.com.library.SylenexApplication;
import org.sylenex.com.library.activity.SylenexGridActivity;
import org.sylenex.com.library.core.DownloadListActivity;
import org.sylenex.stub.AppHost;
import org.sylenex.stub.ContentServer;

/** The viewer's jobs, on a tablet (hdpi, so the lists' text sizes are seen) unless a test says otherwise. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h1280dp-xlarge-port-hdpi")
public class ViewerTest {

	/**
	 * JUnit makes a new test instance for each test, so every test gets its own AppHost and
	 * activity stack.
	 */
	private AppHost host = new AppHost();
	/**
	 * Kept so tests can check that leaving the viewer returns to this same shelf activity.
	 */
	private SylenexGridActivity shelf;

	@Before
	public void server() {
		// Runs before every test, so each test starts from the stub's reset state.
		ContentServer.start();
		ContentServer.reset();
	}

	/** Downloads the newest issue, opens it from the shelf and returns the viewer. */
	private Activity open() {
		// Cell 0 is the newest issue. Once Journeys has downloaded it, tapping the same cover
		// again opens it in the viewer.
		shelf = Journeys.downloadedIssue(host, "reader@sylenex.example", "reader123");
		Journeys.tapCover(shelf, 0);
		return host.follow(ViewerActivity.class);
	}

	private static String label() {
		// Reads a static field, so the text comes from whichever viewer set the label last.
		return PageBottomToolbarControls.pageNo.getText().toString();
	}

	/** Taps a top toolbar button by id. */
	private static void button(int id) {
		PageViewToolbarControls.mainlayout.findViewById(id).performClick();
	}

	/** Taps bottom toolbar child i: 0 the back arrow, 1 the page label, 2 the notes button. */
	private static void bottom(int i) {
		((ViewGroup) PageBottomToolbarControls.pageNo.getParent()).getChildAt(i).performClick();
	}

	/**
	 * Sends a down at (400, 500) and an up 50 ms later at 400 + dx, with no move events between.
	 * The label checks show that dx -300 turns to the next page and 300 to the previous one.
	 */
	private static void swipe(Activity viewer, float dx) {
		View page = ((ViewerActivity) viewer).getController().getView();
		long t = SystemClock.uptimeMillis();
		page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 500, 0));
		page.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 400 + dx, 500, 0));
	}

	/** The first list in popup v. */
	private static AdapterView<?> list(View v) {
		// Searches depth-first: returns v itself if it is a list, otherwise the first list found
		// in child order, or null when there is none.
		if (v instanceof AdapterView)
			return (AdapterView<?>) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			AdapterView<?> l = list(((ViewGroup) v).getChildAt(i));
			if (l != null)
				return l;
		}
		return null;
	}

	private static View row(AdapterView<?> list, int i) {
		// Builds a fresh row from the adapter without a recycled view. The row reflects the
		// adapter's current data but is not the row on screen.
		return list.getAdapter().getView(i, null, list);
	}

	private static void tap(AdapterView<?> list, int i) {
		// Passes i as both the position and the id, so listeners that look at either value see the
		// same row.
		list.performItemClick(row(list, i), i, i);
	}

	private static int pref(String key) {
		// Reads the togglePage preferences that the viewer writes on each page change. -1 means
		// the key was never written.
		return ViewerActivity.act.getSharedPreferences("togglePage", 0).getInt(key, -1);
	}

	@Test
	public void opensFromTheDownloadListAndTheShelfAtTheFirstPageAndLibraryClosesIt() {
		shelf = Journeys.downloadedIssue(host, "reader@sylenex.example", "reader123");
		tap(DownloadListActivity.mainList, 0);
		host.follow(ViewerActivity.class);
		// Opening from the download list lands on page 1, titled COVER, of a 5-page issue.
		assertEquals("Page COVER/5", label());
		assertEquals("Winter 2026 opens", "SYL_0126", ViewerActivity.pdfFolderName);
		// Button 101 leaves the viewer. The next assertion checks that the same shelf activity
		// comes back.
		button(101);
		assertEquals(shelf, host.follow());
		Journeys.tapCover(shelf, 0);
		host.follow(ViewerActivity.class);
		// Reopening from the shelf starts again at page 1.
		assertEquals(1, ViewerActivityController.currentPageNo);
		assertEquals("Page COVER/5", label());
	}

	@Test
	public void swipesTurnThePageAndEachChangeUpdatesTheToolbarOnce() {
		Activity viewer = open();
		swipe(viewer, -300);
		assertEquals("Page Contents/5", label());
		// A page change writes the page left to prevPage and the page now shown to currPage, both
		// 1-based: here 1 to 2.
		assertEquals(1, pref("prevPage"));
		assertEquals(2, pref("currPage"));
		swipe(viewer, -300);
		// Trace: forward to 3, then back to 2, so prevPage is 3, the page just left.
		swipe(viewer, 300);
		assertEquals("Page Contents/5", label());
		assertEquals(3, pref("prevPage"));
		swipe(viewer, 300);
		swipe(viewer, 300);
		// Trace: going back from page 2 to page 1 writes prev 2 and curr 1. The second back swipe
		// at page 1 and the 10-pixel move change nothing, so those values remain, showing that
		// only real changes are recorded.
		swipe(viewer, 10);
		assertEquals("Page COVER/5", label());
		assertEquals(1, pref("currPage"));
		assertEquals(2, pref("prevPage"));
	}

	@Test
	public void pageListThumbnailsAndContentsJumpAndTheBackArrowReturns() {
		open();
		// Bottom child 1 is the page label, and tapping it opens the page-number popup.
		bottom(1);
		assertTrue(PageNoList.pageNolayout.isShown());
		AdapterView<?> pages = list(PageNoList.pageNolayout);
		// Row i is page i + 1, so row 3 is page 4, Ice Roads, shown with the Pg - prefix.
		TextView text = (TextView) row(pages, 3).findViewById(R.id.page_no_text);
		assertEquals("Pg - Ice Roads", text.getText().toString());
		// A size above zero shows that the row's text size resolves under the hdpi configuration.
		assertTrue(text.getTextSize() > 0);
		tap(pages, 3);
		assertFalse(PageNoList.pageNolayout.isShown());
		assertEquals("Page Ice Roads/5", label());
		// Trace: page 1, jump to 4, back arrow to 1, back arrow to 4. The arrow keeps only the
		// single page shown before the last move.
		bottom(0);
		assertEquals("Page COVER/5", label());
		bottom(0);
		assertEquals("Page Ice Roads/5", label());

		// A missing thumbnail leaves its page's title in the strip.
		for (File f : new File(SylenexApplication.installationPath + "/" + SylenexApplication.pub_id + "/Pages/SYL_0126/thumb").listFiles())
			if (f.getName().endsWith("0005.jpg"))
				assertTrue(f.delete());
		// Button 102 opens the thumbnail strip, as the next assertion checks.
		button(102);
		assertTrue(ThumbControl.mainlayout.isShown());
		assertEquals("Observatories at the Edge", ((TextView) row(ThumbControl.thumb, 4)).getText().toString());
		// The strip still has all 5 cells with one image missing.
		assertEquals(5, ThumbControl.thumb.getAdapter().getCount());
		tap(ThumbControl.thumb, 4);
		assertEquals("Page Observatories at the Edge/5", label());
		// Button 105 jumps to the contents page, page 2.
		button(105);
		assertEquals("Page Contents/5", label());
		// The back arrow returns to page 5, the page shown before the contents jump.
		bottom(0);
		assertEquals(5, ViewerActivityController.currentPageNo);
	}

	@Test
	public void bookmarksAreAddedOnceListedOpenedAndRemoved() {
		open();
		// goToPage is 0-based: 2 is page 3, Ten Years of Sylenex.
		ViewerActivityController.iContoller.goToPage(2);
		button(106);
		assertTrue(BookmarkList.searchlayout.isShown());
		// Adding twice on the same page leaves one bookmark, as the count below shows.
		BookmarkList.addbookmark.performClick();
		BookmarkList.addbookmark.performClick();
		AdapterView<?> marks = list(BookmarkList.searchlayout);
		assertEquals(1, marks.getAdapter().getCount());
		// A bookmark's text joins the page title and the issue title with a dash.
		assertEquals("Page Ten Years of Sylenex - Sylenex Review Winter 2026",
				((TextView) row(marks, 0).findViewById(R.id.text)).getText().toString());
		// Moving to page 1 first makes the jump from the bookmark show in the label.
		ViewerActivityController.iContoller.goToPage(0);
		tap(marks, 0);
		assertFalse(BookmarkList.searchlayout.isShown());
		assertEquals("Page Ten Years of Sylenex/5", label());
		// The remove button acts on the adapter's data, so the count drops to 0 even though the
		// row was built fresh.
		row(marks, 0).findViewById(R.id.bookmark_remove).performClick();
		assertEquals(0, marks.getAdapter().getCount());
		button(106);
		BookmarkList.addbookmark.performClick();
		// Once removed, the same page can be bookmarked again and counts as 1.
		assertEquals("the removed page is no duplicate", 1, marks.getAdapter().getCount());
	}

	@Test
	public void notesAreAddedEditedListedAndDeleted() {
		open();
		// Page 4 (index 3), Ice Roads. Bottom child 2 opens the notes popup.
		ViewerActivityController.iContoller.goToPage(3);
		bottom(2);
		assertTrue(AddNotesLayout.addNoteslayout.isShown());
		// Here view 2022 is the editor, 2023 saves and 2024 deletes, as the assertions that follow
		// show.
		TextView editor = (TextView) AddNotesLayout.addNoteslayout.findViewById(2022);
		editor.setText("Ask about the ice road in March");
		AddNotesLayout.addNoteslayout.findViewById(2023).performClick();
		AdapterView<?> notes = list(AddNotesLayout.addNoteslayout);
		assertTrue(notes.isShown());
		TextView title = (TextView) row(notes, 0).findViewById(R.id.page_title);
		assertEquals("Pg: Ice Roads", title.getText().toString());
		assertTrue(title.getTextSize() > 0);
		ViewerActivityController.iContoller.goToPage(0);
		// Tapping a listed note while on another page loads its text back into the editor.
		tap(notes, 0);
		assertEquals("Ask about the ice road in March", editor.getText().toString());
		editor.setText("Ice road: ask in February");
		// Saving a note that was opened from the list replaces it instead of adding a second one.
		AddNotesLayout.addNoteslayout.findViewById(2023).performClick();
		assertEquals(1, notes.getAdapter().getCount());
		assertEquals("Ice road: ask in February",
				((TextView) row(notes, 0).findViewById(R.id.noteText)).getText().toString());
		tap(notes, 0);
		// With the note opened, delete removes it from the list.
		AddNotesLayout.addNoteslayout.findViewById(2024).performClick();
		assertEquals(0, notes.getAdapter().getCount());

		// A new note is only cleared by Delete, and saved on the page on screen.
		ViewerActivityController.iContoller.goToPage(1);
		bottom(2);
		assertTrue(editor.isShown());
		editor.setText("Contents: check the page numbers");
		// Delete on an unsaved note only empties the editor.
		AddNotesLayout.addNoteslayout.findViewById(2024).performClick();
		assertEquals("", editor.getText().toString());
		editor.setText("Contents: check the page numbers");
		AddNotesLayout.addNoteslayout.findViewById(2023).performClick();
		assertEquals(1, notes.getAdapter().getCount());
		assertEquals("Pg: Contents", ((TextView) row(notes, 0).findViewById(R.id.page_title)).getText().toString());
	}

	/** A note on a page of one issue and a note on the same page of another are both kept. */
	@Test
	public void notesOnTheSamePageOfTwoIssuesAreKeptApart() {
		shelf = Journeys.shelf(host, "reader@sylenex.example", "reader123");
		// Tapping covers 0 and 1 starts their downloads, and follow waits for them before the loop
		// opens each issue.
		Journeys.tapCover(shelf, 0);
		Journeys.tapCover(shelf, 1);
		host.follow();
		// Expected ViewerActivity.pdfFolderName for shelf cells 0 and 1, in that order.
		String[] folders = { "SYL_0126", "SYL_1025" };
		for (int i = 0; i < 2; i++) {
			Journeys.tapCover(shelf, i);
			host.follow(ViewerActivity.class);
			assertEquals(folders[i], ViewerActivity.pdfFolderName);
			// Both notes go on the same page index 3, so only the issue tells them apart.
			ViewerActivityController.iContoller.goToPage(3);
			bottom(2);
			TextView editor = (TextView) AddNotesLayout.addNoteslayout.findViewById(2022);
			assertTrue(folders[i], editor.isShown());
			editor.setText("Note in " + folders[i]);
			AddNotesLayout.addNoteslayout.findViewById(2023).performClick();
			// Returns to the shelf so the next cover opens a new viewer.
			button(101);
			assertEquals(shelf, host.follow());
		}
		Journeys.tapCover(shelf, 0);
		host.follow(ViewerActivity.class);
		ViewerActivityController.iContoller.goToPage(3);
		bottom(2);
		AdapterView<?> notes = list(AddNotesLayout.addNoteslayout);
		assertTrue(notes.isShown());
		// Reopening the first issue lists only its own note, not the one saved in the second
		// issue.
		assertEquals(1, notes.getAdapter().getCount());
		assertEquals("Note in SYL_0126", ((TextView) row(notes, 0).findViewById(R.id.noteText)).getText().toString());
	}

	@Test
	@Config(qualifiers = "normal-port-mdpi")
	public void onASmallScreenTheMenuListDoesWhatTheButtonsDo() {
		open();
		// On this normal mdpi screen the top toolbar has no view with id 101, so the menu list
		// carries the buttons' actions.
		assertNull(PageViewToolbarControls.mainlayout.findViewById(101));
		View menu = PdfMenuList.menulayout;
		String[] rows = { "Thumbnail", "Bookmark", "Search", "Share" };
		View[] popups = { ThumbControl.mainlayout, BookmarkList.searchlayout, SearchControls.s_control,
				ShareList.menulayout };
		// The menu button is the first child of the toolbar's first child.
		View menuButton = ((ViewGroup) PageViewToolbarControls.mainlayout.getChildAt(0)).getChildAt(0);
		// rows[i] pairs with popups[i]: each pick must show its popup and hide the menu.
		for (int i = 0; i < rows.length; i++) {
			menuButton.performClick();
			assertTrue(menu.isShown());
			Journeys.pick(menu, rows[i]);
			assertTrue(rows[i], popups[i].getVisibility() == View.VISIBLE);
			assertFalse(menu.isShown());
		}
		menuButton.performClick();
		Journeys.pick(menu, "Contents");
		assertEquals("Page Contents/5", label());
		// Contents jumps to page 2, and the search popup opened in the loop is no longer shown.
		assertFalse(SearchControls.s_control.isShown());
		menuButton.performClick();
		Journeys.pick(menu, "Library");
		// Library leaves the viewer and returns to the same shelf.
		assertEquals(shelf, host.follow());
	}

	@Test
	public void theSearchBoxGoesToThePageWithTheWord() {
		open();
		button(104);
		assertTrue(SearchControls.s_control.isShown());
		SearchControls.m_edit.setText("warehouse");
		// IME_ACTION_SEARCH runs the search the way the keyboard's search key does.
		SearchControls.m_edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals("Page Ten Years of Sylenex/5", label());
		SearchControls.m_edit.setText("cardamom");
		SearchControls.m_edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// A word found nowhere leaves the page unchanged and puts a no-result message on screen.
		assertEquals("Page Ten Years of Sylenex/5", label());
		assertTrue(host.describe().contains("No result found for \"cardamom\"."));
	}

	@Test
	@Config(qualifiers = "w1280dp-h800dp-xlarge-land-hdpi")
	public void inLandscapeTwoPagesShowSideBySide() {
		Activity viewer = open();
		assertEquals("Page COVER/5", label());
		swipe(viewer, -300);
		// In landscape one swipe moves a whole spread. For pages 2 and 3 the label takes page 3's
		// title.
		assertEquals("spread (2,3)", "Page Ten Years of Sylenex/5", label());
		swipe(viewer, -300);
		// The next spread is pages 4 and 5, labelled with page 5's title.
		assertEquals("Page Observatories at the Edge/5", label());
		bottom(0);
		assertEquals("Page Ten Years of Sylenex/5", label());
		button(106);
		ViewerActivityController.iContoller.goToPage(0);
		// With the bookmark popup open, goToPage(0) then add bookmarks the cover spread.
		BookmarkList.addbookmark.performClick();
		button(105);
		assertEquals("Page Ten Years of Sylenex/5", label());
		button(106);
		tap(list(BookmarkList.searchlayout), 0);
		// The bookmark brings back page 1 after the contents jump.
		assertEquals("Page COVER/5", label());
	}
}
