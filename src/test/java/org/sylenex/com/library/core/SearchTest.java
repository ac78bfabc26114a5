/*
 * Robolectric tests of the shelf's search panel: panel() opens it from the menu, and search()
 * types a word, clicks the device or online button and returns host.describe(). The panel, its
 * text field and its hit list are static in SylenexGridActivity and OuterSearchList, so hits
 * outlive a search and a rebuilt panel. The tests check that each new search replaces the earlier
 * hits and that a tapped hit starts the viewer or a view intent.
 */
package org.sylenex.com.library.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.melrodex.ui.viewer.ViewerActivity;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.sylenex.com.library.Journeys;
import org.sylenex.com.library.R;
import org.sylenex.com.library.activity.SylenexGridActivity;
import org.sylenex.stub.AppHost;
import org.sylenex.stub.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	private final AppHost host = new AppHost();

	@Before
	public void server() {
		ContentServer.start();
		ContentServer.reset();
	}

	/** Opens Search from the shelf's menu and returns the panel. */
	private OuterSearchList panel() {
		// Hiding every list first means the isShown check below can only pass for the panel this
		// call opens.
		SylenexGridActivity.hideAllLists();
		((ViewGroup) host.top().findViewById(R.id.ll3)).getChildAt(0).performClick();
		Journeys.pick(SylenexGridActivity.menuList.menulayout1, "Search");
		host.follow();
		assertTrue(SylenexGridActivity.searchList.searchlayout1.isShown());
		return SylenexGridActivity.searchList;
	}

	/** Types the word and taps Device, or Online Archive and waits for the archive's answer. */
	private String search(String word, boolean online) throws Exception {
		OuterSearchList panel = SylenexGridActivity.searchList;
		OuterSearchList.ed.setText(word);
		(online ? panel.searchOnline : panel.search).performClick();
		// The online click starts searchThread. Joining it waits for the archive's answer, and
		// idling the main looper then runs what it posted, so the returned screen shows the hits.
		if (online)
			panel.searchThread.join();
		ShadowLooper.idleMainLooper();
		return host.describe();
	}

	private void tap(int row) {
		ListView list = SylenexGridActivity.searchList.searchList;
		// The row view is built through the adapter, so performItemClick fires the item listener
		// for that position even if the row is not laid out.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
	}

	@Test
	public void aWordListsTheDownloadedPagesHoldingItAndAHitOpensTheViewerAtThatPage() throws Exception {
		Journeys.downloadedIssue(host, "reader@sylenex.example", "reader123");
		panel();
		String screen = search("Observatories", false);
		assertTrue(screen, screen.contains("  COVER - Sylenex Review Winter 2026\n  Sylenex Review, Winter 2026. Ten years of Sylenex,"
				+ "\n  Page Contents - Sylenex Review Winter 2026\n  In this issue."));
		assertEquals(2, OuterSearchList.data.size());
		// Online, then Device before the archive answers: the next device search lists its pages once.
		SylenexGridActivity.searchList.searchOnline.performClick();
		search("Observatories", false);
		SylenexGridActivity.searchList.searchThread.join();
		ShadowLooper.idleMainLooper();
		search("Observatories", false);
		// Still 2: a late archive answer added to the list, or device pages listed twice, would
		// raise this count.
		assertEquals(2, OuterSearchList.data.size());
		// Row 1 is the contents page, so the viewer must open folder SYL_0126 at page 2 and be
		// passed the search word.
		tap(1);
		Intent viewer = host.follow(ViewerActivity.class).getIntent();
		assertEquals("SYL_0126", viewer.getStringExtra("folderName"));
		assertEquals(2, viewer.getIntExtra("MPageNo", 0));
		assertEquals("Observatories", viewer.getStringExtra("searchKey"));
		assertTrue(viewer.getData().toString(), new File(viewer.getData().getPath()).getName().endsWith(".pdf"));
		assertTrue(OuterSearchList.IsSearchPage);
	}

	@Test
	public void theArchiveListsItsHitsUpToTwentyEvenAfterThePanelIsRebuiltAndAHitOpensItsPage() throws Exception {
		Journeys.shelf(host, "reader@sylenex.example", "reader123");
		panel();
		String screen = search("the", true);
		// An archive hit's line starts nearer the match than a device hit's line and stops after
		// 50 characters.
		assertTrue(screen, screen.contains("  COVER - Sylenex Review Winter 2026\n  Winter 2026. Ten years of Sylenex, the ice roads o\n"));
		assertTrue(ContentServer.requests().toString(), ContentServer.requests().contains("POST archive.example /Search/ - -> 200"));
		// 25 pages of the catalogue hold "the"; the app asks for 20.
		assertEquals(20, OuterSearchList.data.size());
		tap(0);
		host.follow();
		// The hit starts a view intent for the archive's page address, which is taken as the last
		// entry of host.unresolved.
		Intent page = host.unresolved.get(host.unresolved.size() - 1);
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals("https://archive.example/Issue/SYL_0126/1", page.getDataString());

		// The Store and back build a new shelf and panel; the next archive search shows its own hits only.
		((ViewGroup) host.top().findViewById(R.id.ll1)).getChildAt(1).performClick();
		host.follow(org.sylenex.com.library.store.StoreGridActivity.class);
		host.follow();
		host.back();
		panel();
		search("the", true);
		assertEquals(20, OuterSearchList.data.size());
		// Checking both the static data and the new panel's adapter catches hits carried over from
		// the old panel, which would push either count past 20.
		assertEquals(20, SylenexGridActivity.searchList.searchList.getAdapter().getCount());
	}

	@Test
	public void anEmptySearchClearsTheListAndAFailedArchiveOrAnUnknownWordSayNoResult() throws Exception {
		Journeys.downloadedIssue(host, "reader@sylenex.example", "reader123");
		panel();
		search("telescopes", false);
		assertEquals(2, OuterSearchList.data.size());
		int requests = ContentServer.requests().size();
		String screen = search("", false);
		assertEquals(0, OuterSearchList.data.size());
		assertTrue(screen, !screen.contains("No result"));
		assertEquals(requests, ContentServer.requests().size());

		// Online, the empty word goes to the archive, which finds nothing.
		screen = search("", true);
		assertTrue(screen, screen.contains("No result found for \"\"."));
		screen = search("zeppelin", false);
		assertTrue(screen, screen.contains("No result found for \"zeppelin\"."));
		ContentServer.forceStatus("archive.example", 500);
		screen = search("telescopes", true);
		assertTrue(screen, screen.contains("No result found for \"telescopes\"."));
		assertEquals(0, OuterSearchList.data.size());
		assertEquals(View.INVISIBLE, SylenexGridActivity.searchList.searchbar.getVisibility());
	}
}
