/*
 * Exercises the links on pages of the newest issue under Robolectric. Each test downloads and
 * opens the issue at a page, taps at coordinates given on a 985-unit-wide page, and checks what
 * the link opened. Taps are turned into view pixels using MuPdfPage.viewWidth and
 * HScrollController.link_ldiff. Results are read through static fields such as HtmlPopup.WB,
 * AbstractViewController.LinkTypeRef and the controller's dialog. They are also read through
 * Robolectric shadows of WebView and VideoView, and through the JavaScript bridges that the popups
 * register under the name AndroidFunction.
 */
package org.melrodex.ui.viewer.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.widget.VideoView;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.melrodex.core.AbstractViewController;
import org.melrodex.core.HScrollController;
import org.melrodex.droids.mupdf.codec.MuPdfPage;
import org.melrodex.ui.viewer.ViewerActivity;
import org.melrodex.ui.viewer.ViewerActivityController;
import org.melrodex.ui.viewer.viewers.SurfaceView;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowWebView;
import org.sylenex.com.library.Journeys;
import org.sylenex.com.library.R;
import org.sylenex.com.library.SylenexApplication;
import org.sylenex.stub.AppHost;
import org.sylenex.stub.ContentServer;

/** Links on a page of the newest issue (SYL_0126): contents, web, html with a video, video, advert. */
@RunWith(RobolectricTestRunner.class)
public class LinksTest {

	private final AppHost host = new AppHost();

	@Before
	public void server() {
		ContentServer.start();
		ContentServer.reset();
	}

	/** Downloads and opens the newest issue at page pageNo (1-based). */
	private void open(int pageNo) {
		Journeys.tapCover(Journeys.downloadedIssue(host, "reader@sylenex.example", "reader123"), 0);
		host.follow(ViewerActivity.class);
		// goToPage takes a 0-based index, so open(3) shows the third page.
		ViewerActivityController.iContoller.goToPage(pageNo - 1);
	}

	/** Taps the page view at (x, y) on the page 985 wide; right: on the right page of a spread. */
	private static void tap(boolean right, double x, double y) {
		SurfaceView v = ViewerActivityController.vController.getView();
		// The scale s turns page units into view pixels. With viewWidth 800, x 492 becomes
		// link_ldiff + 492 × 800 / 985 ≈ link_ldiff + 399.6. right adds one page width so the tap
		// lands on the right page of a spread. y uses the same scale with no offset.
		float s = MuPdfPage.viewWidth / 985f, vx = HScrollController.link_ldiff + (right ? MuPdfPage.viewWidth : 0) + (float) x * s;
		// Down and up at the same point and time make a tap, not a swipe.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, vx, (float) y * s, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, vx, (float) y * s, 0));
	}

	private static ShadowWebView web(Object w) {
		// Shadow.extract returns Robolectric's ShadowWebView, which records loaded URLs, history,
		// clients and JavaScript interfaces.
		return Shadow.extract(w);
	}

	private static int contentViews() {
		// Counts the children of the activity's content frame. Equal counts before and after show
		// that a reopened popup replaced the old one instead of stacking on it.
		return ((ViewGroup) ViewerActivity.act.findViewById(android.R.id.content)).getChildCount();
	}

	private static String issueFile(String name) {
		return SylenexApplication.installationPath + "/" + SylenexApplication.pub_id + "/Pages/SYL_0126/" + name;
	}

	/** The contents link opens its page in HtmlPopup; the page's close and the Contents button close it. */
	@Test
	@Config(qualifiers = "w800dp-h1280dp-xlarge-port-mdpi")
	public void htmlPopupOpensAndCloses() {
		open(2);
		tap(false, 492, 580);
		assertTrue(new File(issueFile("toc.html")).isFile());
		// The popup loads the issue's local toc.html with the query osid=2.
		assertEquals("file:///" + issueFile("toc.html") + "?osid=2", web(HtmlPopup.WB).getLastLoadedUrl());
		// Both controllers record link type 4 for this contents link.
		assertEquals(4, AbstractViewController.LinkTypeRef);
		assertEquals(4, SurfaceView.LinkTypeRef);
		assertEquals(View.VISIBLE, HtmlPopup.helpPopupLayout.getVisibility());
		assertTrue(HtmlPopup.helpPopupLayout.isShown());
		int views = contentViews();
		// The page's Close button (closeMe) calls the bridge.
		((HtmlPopup.MyJavaScriptInterface) web(HtmlPopup.WB).getJavascriptInterface("AndroidFunction")).closePopup();
		// Closing hides the popup layout as INVISIBLE instead of removing it.
		assertEquals(View.INVISIBLE, HtmlPopup.helpPopupLayout.getVisibility());

		tap(false, 492, 580);
		assertTrue(HtmlPopup.helpPopupLayout.isShown());
		assertEquals("the new popup replaces the old one", views, contentViews());
		ViewerActivity.act.findViewById(105).performClick(); // the toolbar's Contents
		assertEquals(View.INVISIBLE, HtmlPopup.helpPopupLayout.getVisibility());
		// Closing from the toolbar also sends pauseMediaPlayer to the page, so its media stops.
		assertEquals("javascript:pauseMediaPlayer();", web(HtmlPopup.WB).getLastLoadedUrl());
	}

	/** Two entries of the contents page each land on the page they name. */
	@Test
	public void contentsEntriesLandOnTheirPages() throws Exception {
		open(2);
		tap(false, 492, 580);
		// Reads the downloaded contents page to find where each entry leads.
		String toc = new String(Files.readAllBytes(new File(issueFile("toc.html")).toPath()), "UTF-8");
		HtmlPopup.MyJavaScriptInterface js = (HtmlPopup.MyJavaScriptInterface) web(HtmlPopup.WB).getJavascriptInterface("AndroidFunction");
		for (String title : new String[] { "Ice Roads", "Ten Years of Sylenex" }) {
			// Captures the number inside the go(...) call of the link whose text is the title.
			Matcher go = Pattern.compile("go\\((\\d+)\\)\">" + title + "<").matcher(toc);
			assertTrue(toc, go.find());
			js.jumpPage(go.group(1)); // the page's link for the entry
			// follow lets the jump run on the main looper before the label is read.
			host.follow();
			assertEquals("Page " + title + "/5", PageBottomToolbarControls.pageNo.getText().toString());
		}
	}

	/** A tap off every link opens nothing. */
	@Test
	public void tapOffLinkOpensNothing() {
		open(2);
		ViewGroup content = (ViewGroup) ViewerActivity.act.findViewById(android.R.id.content);
		int views = content.getChildCount();
		// (30, 100) is outside every link on page 2, so no view is added and no activity starts.
		tap(false, 30, 100);
		assertEquals(views, content.getChildCount());
		assertTrue(host.follow() instanceof ViewerActivity);
	}

	/** The web link opens ExternalBrowser; its buttons go back, forward, reload and close. */
	@Test
	public void webLinkOpensBrowser() {
		open(3);
		tap(false, 270, 1165);
		ExternalBrowser b = (ExternalBrowser) host.follow(ExternalBrowser.class);
		String url = "http://www.magazines.example/articles/ten-years";
		// The URL reaches ExternalBrowser in the ext_url extra and loads straight away.
		assertEquals(url, b.getIntent().getStringExtra("ext_url"));
		ShadowWebView w = web(b.web);
		assertEquals(url, w.getLastLoadedUrl());
		w.pushEntryToHistory(url); // the engine's history of the pages shown
		// A link inside the page stays in the browser.
		assertTrue(w.getWebViewClient().shouldOverrideUrlLoading(b.web, url + "/more"));
		// A true return means the WebView does not load the URL itself. The browser's client loads
		// it into the same view instead, as this assertion shows.
		assertEquals(url + "/more", w.getLastLoadedUrl());
		w.pushEntryToHistory(url + "/more");
		// With two history entries, pre goes back and next goes forward, each checked through
		// getOriginalUrl.
		b.findViewById(R.id.pre).performClick();
		assertEquals(url, b.web.getOriginalUrl());
		b.findViewById(R.id.next).performClick();
		assertEquals(url + "/more", b.web.getOriginalUrl());
		// ref reloads exactly once, and digi_mem closes the browser back to the viewer.
		b.findViewById(R.id.ref).performClick();
		assertEquals(1, w.getReloadInvocations());
		b.findViewById(R.id.digi_mem).performClick();
		assertTrue(host.follow() instanceof ViewerActivity);
	}

	/** The video link shows a loading dialog and plays in VideoActivityForNonHtml, which ends the dialog once it plays. */
	@Test
	public void videoLinkPlays() {
		open(4);
		tap(false, 710, 1010);
		VideoActivityForNonHtml p = (VideoActivityForNonHtml) host.follow(VideoActivityForNonHtml.class);
		// SurfaceView records link type 3 for this video link.
		assertEquals(3, SurfaceView.LinkTypeRef);
		// The controller's loading dialog is still up before playback moves.
		assertTrue(AbstractViewController.dialog.isShowing());
		VideoView v = (VideoView) p.findViewById(R.id.myvideoview);
		assertEquals("http://media.example/CMG/SYL_0126/ice-road/prog_index.m3u8", shadowOf(v).getVideoURIString());
		// seekTo moves the shadow's playback position, and after follow the player has taken the
		// dialog down.
		v.seekTo(500);
		host.follow();
		assertFalse(AbstractViewController.dialog.isShowing());
	}

	/** A video in an HTML popup plays full screen in VideoDemo; leaving the player closes the popup. */
	@Test
	public void popupVideoPlaysInVideoDemo() {
		open(3);
		tap(false, 710, 1165);
		assertEquals("file:///" + issueFile("ten-years.html") + "?osid=2", web(HtmlPopup.WB).getLastLoadedUrl());
		String stream = "http://media.example/CMG/SYL_0126/ten-years/prog_index.m3u8";
		// storeUrl gives the bridge the stream URL, which VideoDemo then plays, as the check below
		// shows.
		ViewerActivity.htmlPopup.myJavaScriptInterface.storeUrl(stream);
		// The WebView calls onShowCustomView when a page's video goes full screen. Here that call
		// starts VideoDemo.
		web(HtmlPopup.WB).getWebChromeClient().onShowCustomView(new View(ViewerActivity.act), new WebChromeClient.CustomViewCallback() {
			public void onCustomViewHidden() {
			}
		});
		VideoDemo d = (VideoDemo) host.follow(VideoDemo.class);
		assertEquals(stream, shadowOf((VideoView) d.findViewById(R.id.myvideoview)).getVideoURIString());
		// Back from the player returns to the viewer with the popup hidden.
		host.back();
		assertTrue(host.top() instanceof ViewerActivity);
		assertEquals(View.INVISIBLE, HtmlPopup.helpPopupLayout.getVisibility());
		assertNull("left before it was prepared, the player takes its dialog down", AppHost.dialog());

		tap(false, 710, 1165);
		ViewerActivity.htmlPopup.myJavaScriptInterface.storeUrl(stream);
		web(HtmlPopup.WB).getWebChromeClient().onShowCustomView(new View(ViewerActivity.act), new WebChromeClient.CustomViewCallback() {
			public void onCustomViewHidden() {
			}
		});
		d = (VideoDemo) host.follow(VideoDemo.class);
		// Second round: a dialog is up while the player prepares, and a playback error removes it.
		assertTrue(AppHost.dialog() != null);
		shadowOf((VideoView) d.findViewById(R.id.myvideoview)).getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		assertNull("a video that cannot be prepared takes the dialog down", AppHost.dialog());
	}

	/** A video link that cannot play ends the player's polling task, and leaving the player takes the viewer's dialog down. */
	@Test
	public void videoLinkThatFails() throws Exception {
		open(4);
		tap(false, 710, 1010);
		VideoActivityForNonHtml p = (VideoActivityForNonHtml) host.follow(VideoActivityForNonHtml.class);
		ShadowVideoView v = shadowOf((VideoView) p.findViewById(R.id.myvideoview));
		// Polls up to 250 times, idling the main looper and sleeping 20 ms each time (about 5 s in
		// all), until the player has set its error listener.
		for (int i = 0; i < 250 && v.getOnErrorListener() == null; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		v.getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		CountDownLatch later = new CountDownLatch(1);
		// SERIAL_EXECUTOR runs tasks one at a time in order. The latch counting down therefore
		// shows that the tasks queued before it, including the polling task, have finished.
		AsyncTask.SERIAL_EXECUTOR.execute(later::countDown);
		assertTrue("a later task runs", later.await(5, TimeUnit.SECONDS));
		// Leaving the player afterwards leaves no viewer dialog showing.
		host.back();
		assertTrue(host.top() instanceof ViewerActivity);
		assertFalse(AbstractViewController.dialog.isShowing());
	}

	/** The advert opens in HtmlPopupForAdvt; closeVideoPopup reloads the advert, not the HTML popup. */
	@Test
	public void advertOpensInItsPopup() {
		open(2);
		// Opens the contents popup first, so the test can show that closeVideoPopup leaves that
		// popup on toc.html.
		tap(false, 492, 580);
		// goToPage(4) is page 5, where the advert link is.
		ViewerActivityController.iContoller.goToPage(4);
		tap(false, 492, 1160);
		// Link type 18 marks the advert link.
		assertEquals(18, AbstractViewController.LinkTypeRef);
		String advert = "file:///" + issueFile("advert.html") + "?osid=2";
		assertEquals(advert, web(HtmlPopupForAdvt.WB).getLastLoadedUrl());
		assertTrue(HtmlPopupForAdvt.helpPopupLayout.isShown());
		HtmlPopupForAdvt.MyJavaScriptInterface js = (HtmlPopupForAdvt.MyJavaScriptInterface) web(HtmlPopupForAdvt.WB).getJavascriptInterface("AndroidFunction");
		js.setPopRect("{\"X\":140}");
		js.closeVideoPopup();
		assertEquals(advert, web(HtmlPopupForAdvt.WB).getLastLoadedUrl());
		assertEquals("file:///" + issueFile("toc.html") + "?osid=2", web(HtmlPopup.WB).getLastLoadedUrl());
		js.closePopup();
		// closePopup hides the advert popup as INVISIBLE.
		assertEquals(View.INVISIBLE, HtmlPopupForAdvt.helpPopupLayout.getVisibility());
		int views = contentViews();
		tap(false, 492, 1160);
		assertTrue(HtmlPopupForAdvt.helpPopupLayout.isShown());
		assertEquals("the new advert replaces the old one", views, contentViews());
	}

	/** In a landscape spread a tap on the right page reads the right page's links. */
	@Test
	@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
	public void rightPageOfSpread() {
		open(3);
		// On the left page of the spread this point hits nothing. On the right page it hits the
		// web link that open(3) shows in portrait.
		tap(false, 270, 1165);
		assertTrue(host.follow() instanceof ViewerActivity);
		tap(true, 270, 1165);
		host.follow(ExternalBrowser.class).findViewById(R.id.digi_mem).performClick();
		assertTrue(host.follow() instanceof ViewerActivity);
		// Popups for links on the right page wrap their content's height.
		tap(true, 710, 1165);
		assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, HtmlPopup.helpPopupLayout.getChildAt(0).getLayoutParams().height);
		// goToPage(4) shows the spread whose right page holds the advert link.
		ViewerActivityController.iContoller.goToPage(4);
		tap(true, 492, 1160);
		assertEquals(18, AbstractViewController.LinkTypeRef);
		assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, HtmlPopupForAdvt.helpPopupLayout.getChildAt(0).getLayoutParams().height);
	}
}
