/*
 * Robolectric tests of the in-app store: after a sign-in, tapStore() presses the shelf toolbar's
 * Store button and openStore() follows until StoreGridActivity rests. The tests check the grid of
 * offers with cover, price and Buy, that Buy only asks and buys nothing, and the way back to the
 * shelf. They also check filtering by title, an offer whose cover file is cut short, and a server
 * error both with and without a store kept from an earlier visit.
 */
package org.sylenex.com.library.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.sylenex.com.library.Journeys;
import org.sylenex.com.library.R;
import org.sylenex.com.library.SylenexApplication;
import org.sylenex.com.library.activity.SylenexGridActivity;
import org.sylenex.stub.AppHost;
import org.sylenex.stub.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class StoreTest {

	private final AppHost host = new AppHost();

	@Before
	public void server() {
		ContentServer.start();
		ContentServer.reset();
	}

	/** Taps the shelf toolbar's Store button. */
	private void tapStore() {
		ViewGroup ll1 = (ViewGroup) host.top().findViewById(R.id.ll1);
		// The button is found by its store_name label, not by its position, and every child with
		// that label is clicked.
		for (int i = 0; i < ll1.getChildCount(); i++)
			if (ll1.getChildAt(i) instanceof TextView
					&& ((TextView) ll1.getChildAt(i)).getText().toString().equals(host.top().getString(R.string.store_name)))
				ll1.getChildAt(i).performClick();
	}

	/** Taps the shelf toolbar's Store button and returns the store once it rests. */
	private StoreGridActivity openStore() {
		tapStore();
		// The tap starts LaunchStoreActivity first, as the last test shows, so the store is
		// reached only by following on.
		host.follow(StoreGridActivity.class);
		return (StoreGridActivity) host.follow();
	}

	private StoreGridActivity readerStore() {
		Journeys.shelf(host, "reader@sylenex.example", "reader123");
		return openStore();
	}

	private static GridView grid(StoreGridActivity store) {
		return (GridView) store.findViewById(R.id.ImageGrid);
	}

	@Test
	public void theStoreOpensFromTheShelfAndListsTheServersOffers() {
		GridView grid = grid(readerStore());
		String screen = host.describe();
		// Each offer shows its cover, title, "$price" and Buy.
		assertTrue(screen, screen.contains("Sylenex Review - 12 months\n  $19.99\n  Sylenex Review - 6 months\n  $10.99\n"
				+ "  Sylenex Review Winter 2025\n  $3.99\n  Sylenex Review Spring 2025\n  $3.99\n"));
		// The first four grid cells are the two subscriptions and two issues listed above; each
		// needs a decoded cover and a visible Buy button.
		for (int i = 0; i < 4; i++) {
			View cell = grid.getChildAt(i);
			assertNotNull(((BitmapDrawable) ((ImageView) cell.findViewById(R.id.store_coverIcon)).getDrawable()).getBitmap());
			assertEquals(View.VISIBLE, cell.findViewById(R.id.buy_button).getVisibility());
		}
	}

	@Test
	public void buyAsksForConfirmationAndBuysNothing() {
		GridView grid = grid(readerStore());
		grid.getChildAt(0).findViewById(R.id.buy_button).performClick();
		assertTrue(host.describe(), host.describe().contains("Do you want to buy \nSylenex Review - 12 months for $19.99?"));
		((AlertDialog) AppHost.dialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Counted after the cancelled purchase, so the check at the end shows that confirming sent
		// no request either.
		int requests = ContentServer.requests().size();

		grid.getChildAt(2).findViewById(R.id.buy_button).performClick();
		assertTrue(host.describe(), host.describe().contains("Do you want to buy one\nSylenex Review Winter 2025 Issue for $3.99?"));
		((AlertDialog) AppHost.dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(host.follow() instanceof StoreGridActivity);
		assertNull(AppHost.dialog());
		assertEquals(requests, ContentServer.requests().size());
	}

	@Test
	public void libraryAndBackReturnToTheShelf() {
		StoreGridActivity store = readerStore();
		((ViewGroup) store.findViewById(R.id.ll1)).getChildAt(0).performClick();
		assertTrue(host.follow() instanceof SylenexGridActivity);
		// The Library button finishes the store rather than leaving it under the shelf.
		assertTrue(store.isFinishing() || store.isDestroyed());
		openStore();
		assertTrue(host.back() instanceof SylenexGridActivity);
	}

	@Test
	public void typingFiltersTheOffersByTitle() {
		GridView grid = grid(readerStore());
		// A Filter does its work off the calling thread and posts the result, so host.follow()
		// runs before the count.
		grid.setFilterText("Winter");
		host.follow();
		assertEquals(1, grid.getAdapter().getCount());
		assertTrue(host.describe().contains("Sylenex Review Winter 2025"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes pictures as a device does
	public void aPartlyDownloadedCoverLeavesItsOfferWithoutACover() throws Exception {
		GridView grid = grid(readerStore());
		File covers = new File(SylenexApplication.installationPath + "/" + SylenexApplication.pub_id + "/store/covers");
		// Each Thumb_ cover file is cut to its first 16 bytes, so it can no longer decode into a
		// picture; Arrays.copyOf pads with zeros if a file is shorter.
		for (File f : covers.listFiles((d, n) -> n.startsWith("Thumb_"))) {
			byte[] head = Arrays.copyOf(Files.readAllBytes(f.toPath()), 16);
			Files.write(f.toPath(), head);
		}
		// Filtering makes the grid build the Winter row again, so its cover is read from the cut
		// file.
		grid.setFilterText("Winter");
		host.follow();
		assertTrue(host.describe(), host.describe().contains("Sylenex Review Winter 2025\n  $3.99"));
		// The row still shows its title and price; only its drawable's bitmap is null.
		assertNull(((BitmapDrawable) ((ImageView) grid.getChildAt(0).findViewById(R.id.store_coverIcon)).getDrawable()).getBitmap());
	}

	@Test
	public void aServerErrorKeepsTheCachedStoreWithoutTheConnectionLostDialog() {
		readerStore();
		// The first visit stores the store, and back returns to the shelf before the server starts
		// failing.
		host.back();
		ContentServer.forceStatus("InAppPurchaseStore", 500);
		openStore();
		String screen = host.describe();
		assertTrue(screen, screen.contains("Sylenex Review - 6 months") && !screen.contains("Internet connection lost"));
		assertTrue(ContentServer.requests().toString().contains("InAppPurchaseStore -> 500"));
	}

	@Test
	public void aServerErrorBeforeAnyStoreWasStoredSaysSoAndOkReturnsToTheShelf() {
		Journeys.shelf(host, "reader@sylenex.example", "reader123");
		ContentServer.forceStatus("InAppPurchaseStore", 500);
		tapStore();
		// With nothing stored, the failure stops on LaunchStoreActivity with the connection-lost
		// dialog, whose OK leads back to the shelf.
		assertTrue(host.follow() instanceof LaunchStoreActivity);
		assertTrue(host.describe(), host.describe().contains("Internet connection lost"));
		((AlertDialog) AppHost.dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(host.follow() instanceof SylenexGridActivity);
	}
}
