/*
 * Exercises the login screen's other jobs: forgotten password, free and sample logins, skip,
 * membership pages, the help desk form and log settings. The package-visible helpers are also used
 * by the download tests: await polls until a worker thread's answer reaches the screen, closeHelp
 * gets past the help shown on the first shelf, pick clicks a list item by its label, and rows
 * counts IssueInfo rows. Before each test the stub server is started and reset; its recorded
 * reminders, requests and help-desk messages are then checked.
 */
package org.sylenex.com.library.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.preference.PreferenceActivity;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.sylenex.com.library.CommonFunctions;
import org.sylenex.com.library.Journeys;
import org.sylenex.com.library.R;
import org.sylenex.com.library.SylenexApplication;
import org.sylenex.com.library.activity.LibraryHelp;
import org.sylenex.com.library.activity.LogTrace;
import org.sylenex.com.library.activity.SylenexGridActivity;
import org.sylenex.stub.AppHost;
import org.sylenex.stub.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

	static final String READER = "reader@sylenex.example";

	@Before
	public void server() {
		ContentServer.start();
		ContentServer.reset();
	}

	/** Follows the app until the screen shows the text (a worker thread's answer), and returns the screen. */
	static String await(AppHost host, String text) {
		String s = host.describe();
		// Makes up to 20 rounds, each following the app and reading the screen again. If the text
		// never appears, the assertion fails showing the last screen text.
		for (int i = 0; i < 20 && !s.contains(text); i++)
			s = describe(host);
		assertTrue(s, s.contains(text));
		return s;
	}

	private static String describe(AppHost host) {
		host.follow();
		return host.describe();
	}

	static SylenexGridActivity closeHelp(AppHost host) {
		// Expects LibraryHelp to come up, closes it, and returns the shelf that comes up
		// afterwards.
		host.follow(LibraryHelp.class).findViewById(R.id.closeBtn).performClick();
		return (SylenexGridActivity) host.follow(SylenexGridActivity.class);
	}

	static void pick(ListView list, String label) {
		// Items must equal the label string. A fresh row view from getView is passed to the click,
		// so this also works for items not laid out on screen, and every item matching the label
		// is clicked.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (label.equals(list.getAdapter().getItem(i)))
				list.performItemClick(list.getAdapter().getView(i, null, list), i, 0);
	}

	static int rows(String where) {
		SQLiteDatabase db = SylenexApplication.openDatabase();
		// The where clause is pasted in unbound, e.g. "IsviewSample='true'".
		Cursor c = db.rawQuery("select * from IssueInfo where " + where, null);
		int n = c.getCount();
		c.close();
		db.close();
		return n;
	}

	@Test
	public void forgotMailsTheTypedUsersPassword() {
		AppHost host = new AppHost();
		Journeys.loginForm(host, READER, "").findViewById(R.id.btn1).performClick();
		await(host, "Your password has been sent to your email id.");
		// The reminder is recorded for the typed user.
		assertEquals(READER, ContentServer.passwordReminders().get(0));

		Journeys.loginForm(host, "nobody@sylenex.example", "").findViewById(R.id.btn1).performClick();
		await(host, "Invalid UserName.");
		// An unknown user gets an alert and no second reminder is recorded.
		assertEquals(1, ContentServer.passwordReminders().size());
	}

	@Test
	public void freeLoginDownloadsTheCoversAsTheFreeUserAndLaterOnlyTheNewOnes() {
		AppHost host = new AppHost();
		Journeys.loginForm(host, "", "").findViewById(R.id.btn6).performClick();
		closeHelp(host);
		String screen = host.describe();
		// The free user's covers include Winter 2025 but not the Spring 2025 sample.
		assertTrue(screen, screen.contains("Sylenex Review Winter 2025") && !screen.contains("Spring 2025"));
		assertTrue(ContentServer.requests().toString().contains("CoversPlistZip/AllCovers"));
		// After the full cover download, Flag.txt is written to the installation path.
		assertTrue(new File(SylenexApplication.installationPath, "Flag.txt").exists());

		// Back on the login form (no stored user), a second free login finds Flag.txt: only new deliveries.
		host.top().getSharedPreferences("CurrentUser", Context.MODE_PRIVATE).edit().clear().commit();
		AppHost again = new AppHost();
		Journeys.loginForm(again, "", "").findViewById(R.id.btn6).performClick();
		again.follow();
		assertTrue(ContentServer.requests().toString().contains("CoversPlistZip/CheckNewDelivery"));
	}

	@Test
	public void sampleOnAFreshInstallThenARealLoginDropsTheSample() {
		AppHost host = new AppHost();
		// btn5 starts the sample on a fresh install.
		Journeys.loginForm(host, "", "").findViewById(R.id.btn5).performClick();
		closeHelp(host);
		assertTrue(host.describe(), host.describe().contains("Sylenex Review Spring 2025"));
		assertTrue(rows("IsviewSample='true'") > 0);
		// Kept so the later login can be shown to leave the placeholder count unchanged.
		int blanks = rows("IssueTitle='Empty'");

		// Login in the help list leads back to the login form.
		pick(SylenexGridActivity.helpList.helpList, "Login");
		Activity login = host.follow(validateUser.class);
		((EditText) login.findViewById(R.id.edit1)).setText(READER);
		((EditText) login.findViewById(R.id.edit2)).setText("reader123");
		login.findViewById(R.id.btn2).performClick();
		closeHelp(host);
		// The real login turns off sample mode, keeps the placeholder count and replaces the
		// sample on the shelf with the user's issues.
		assertFalse(CommonFunctions.isSampleIssue());
		assertEquals(blanks, rows("IssueTitle='Empty'"));
		String screen = host.describe();
		assertTrue(screen, screen.contains("Sylenex Review Winter 2026") && !screen.contains("Spring 2025"));
	}

	@Test
	public void skipOpensTheShelf() {
		AppHost host = new AppHost();
		Journeys.loginForm(host, "", "").findViewById(R.id.skip).performClick();
		assertTrue(host.follow() instanceof SylenexGridActivity);
	}

	@Test
	public void membershipButtonsShowTheBuyPage() {
		AppHost host = new AppHost();
		for (String req : new String[] { "pd", "sub" }) {
			// btn3 opens the page for the "pd" request and btn4 the page for "sub"; the loaded
			// URL's req parameter must match.
			Journeys.loginForm(host, "", "").findViewById(req.equals("pd") ? R.id.btn3 : R.id.btn4).performClick();
			Activity page = host.follow(DigitalMember.class);
			assertEquals("http://www.magazines.example/droid/buy?pubid=128&osid=2&req=" + req,
					shadowOf((WebView) page.findViewById(R.id.digi_web)).getLastLoadedUrl());
			// digi_mem leads back to the login form.
			page.findViewById(R.id.digi_mem).performClick();
			assertTrue(host.follow() instanceof validateUser);
		}
	}

	private static void send(AppHost host, String name, String email, String msg) {
		// Fills the three fields of whichever activity is on top and presses send.
		Activity a = host.top();
		((EditText) a.findViewById(R.id.acc_ed1)).setText(name);
		((EditText) a.findViewById(R.id.acc_ed2)).setText(email);
		((EditText) a.findViewById(R.id.acc_mess_area)).setText(msg);
		a.findViewById(R.id.acc_send).performClick();
	}

	@Test
	public void helpDeskFromTheLoginScreen() throws Exception {
		AppHost host = new AppHost();
		Journeys.loginForm(host, "", "").findViewById(R.id.btn7).performClick();
		host.follow(ContactHelpDeskActivity.class);
		send(host, "", "ann@sylenex.org", "Hello");
		// An empty name is rejected before anything is sent.
		await(host, "Please fill all the details.");
		send(host, "Ann", "ann@sylenex", "Hello");
		// An address with nothing after the part following @ is rejected too; the check below
		// shows neither rejected attempt reached the server.
		await(host, "Invalid Email ID");
		assertTrue(ContentServer.helpDeskMessages().isEmpty());
		send(host, "Ann", "ann@sylenex.org", "My issue will not open");
		await(host, "Request Sent Successfully.");
		Map<String, String> m = ContentServer.helpDeskMessages().get(0);
		// Sent from the login screen, the message has Src "Login" and an empty primary_un, since
		// no user is logged in.
		assertEquals("Ann|ann@sylenex.org|My issue will not open|Login|",
				m.get("FromName") + "|" + m.get("FromEmail") + "|" + m.get("UserMsg") + "|" + m.get("Src") + "|" + m.get("primary_un"));
		// The spinner cancelled and the screen left before the answer: no alert is left over the login screen.
		AppHost.dialog().dismiss();
		send(host, "Ann", "ann@sylenex.org", "Never mind");
		ContactHelpDeskActivity desk = (ContactHelpDeskActivity) host.top();
		// Cancels the spinner, then leaves the screen.
		AppHost.dialog().cancel();
		desk.onBackPressed();
		// Waits for the worker, so its answer has arrived before the check that no alert was left
		// behind.
		desk.sendThread.join();
		assertTrue(host.follow() instanceof validateUser);
		assertEquals(null, AppHost.dialog());
	}

	@Test
	public void helpDeskFromTheShelfsMenuAndHelpList() {
		AppHost host = new AppHost();
		Journeys.shelf(host, READER, "reader123");
		pick(SylenexGridActivity.menuList.menuList, "Contact Help Desk");
		host.follow(ContactHelpDeskActivity.class);
		send(host, "Rea", "rea@sylenex.com", "From the menu");
		await(host, "Request Sent Successfully.");
		host.back();
		host.follow(SylenexGridActivity.class);
		pick(SylenexGridActivity.helpList.helpList, "Contact Help Desk");
		host.follow(ContactHelpDeskActivity.class);
		send(host, "Rea", "rea@sylenex.com", "From the help list");
		await(host, "Request Sent Successfully.");
		for (Map<String, String> m : ContentServer.helpDeskMessages())
			assertEquals("Menu|" + READER + "|9101", m.get("Src") + "|" + m.get("primary_un") + "|" + m.get("cid_list"));
		assertEquals(2, ContentServer.helpDeskMessages().size());
	}

	@Test
	public void logSettingsTurnErrorLoggingOnAndOff() throws Exception {
		AppHost host = new AppHost();
		Activity login = Journeys.loginForm(host, "", "");
		login.findViewById(R.id.settings).performClick();
		PreferenceActivity settings = (PreferenceActivity) host.follow(LogTrace.class);
		ListView list = settings.getListView();
		// Tapping the first preference toggles logtrace; the first tap sets it to "true".
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertEquals("true", settings.getSharedPreferences("logtrace_settings", 0).getString("logtrace", ""));
		// The log file lives in external storage.
		File log = new File(Environment.getExternalStorageDirectory(), "Log_Sylenex Monthly.txt");
		// CatchLog writes only while logtrace is on; the second message, logged after the next tap
		// turned it off, must not appear.
		new CommonFunctions(settings).CatchLog("logged while on", null);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		new CommonFunctions(settings).CatchLog("not logged while off", null);
		assertEquals("false", settings.getSharedPreferences("logtrace_settings", 0).getString("logtrace", ""));
		// Each message is written with a leading newline, and only the message logged while on is
		// in the file.
		assertEquals("\nlogged while on", new String(Files.readAllBytes(log.toPath()), "UTF-8"));

		host.back();
		// The login screen's options-menu item also opens LogTrace.
		shadowOf(host.follow(validateUser.class)).clickMenuItem(R.id.log_id);
		assertTrue(host.follow() instanceof LogTrace);
	}
}
