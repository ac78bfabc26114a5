/*
 * Robolectric tests of the login when SylenexApplication.isTestingFramework is "yes". A server
 * spinner chooses between a local path and a remote server, ServerSetting saves and updates server
 * entries, and Submit loads the typed edition from the chosen server into the database, which is
 * checked with LoginJobsTest's rows and await. isTestingFramework and testPubId are static, so
 * @After resets them for whatever runs next.
 */
package org.sylenex.com.library.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.sylenex.com.library.core.LoginJobsTest.await;
import static org.sylenex.com.library.core.LoginJobsTest.rows;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.sylenex.com.library.R;
import org.sylenex.com.library.SylenexApplication;
import org.sylenex.com.library.activity.SylenexGridActivity;
import org.sylenex.stub.AppHost;
import org.sylenex.stub.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class TestingFrameworkTest {

	@Before
	public void start() {
		ContentServer.start();
		ContentServer.reset();
		SylenexApplication.isTestingFramework = "yes";
	}

	@After
	public void back() {
		SylenexApplication.isTestingFramework = "no";
		SylenexApplication.testPubId = "";
	}

	private static String text(Activity a, int id) {
		return ((EditText) a.findViewById(id)).getText().toString();
	}

	private static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	private static void select(AppHost host, int spinner, int pos) {
		((Spinner) host.top().findViewById(spinner)).setSelection(pos);
		// Following after the selection lets the work started by the spinner's listener finish
		// before the caller reads the screen.
		host.follow();
	}

	@Test
	public void startBuildsTheDatabaseAndTheLoginOffersTheServers() {
		AppHost host = new AppHost();
		Activity login = host.launch(main.class);
		assertTrue("rests on " + login, login instanceof validateUser);
		// Start has already written rows to the database by the time the login screen shows.
		assertTrue(rows("IssueTitle='Empty'") > 0);
		assertEquals(View.VISIBLE, login.findViewById(R.id.spinner).getVisibility());
		assertTrue(validateUser.isLocal);
		assertEquals(View.GONE, login.findViewById(R.id.edit1).getVisibility());
		// Position 1 is the remote choice used in the second test, where edit1 takes the
		// publication id.
		select(host, R.id.spinner, 1);
		assertEquals(View.VISIBLE, login.findViewById(R.id.edit1).getVisibility());
	}

	@Test
	public void serverSettingsThenSubmitChecksTheEditionOnTheChosenServer() {
		AppHost host = new AppHost();
		Activity login = host.launch(main.class);
		login.findViewById(R.id.btn1).performClick();
		Activity s = host.follow(ServerSetting.class);
		type(s, R.id.editname, "Local");
		type(s, R.id.editpath, "http://content.example/local/");
		s.findViewById(R.id.btnsave).performClick();
		// Moving the entry spinner to 1 after one save shows an empty path, ready for a second
		// entry.
		select(host, R.id.spinner2, 1);
		assertEquals("", text(s, R.id.editpath));
		type(s, R.id.editname, "Remote");
		type(s, R.id.editpath, "http://content.publisher.example/5.1App/default.aspx");
		s.findViewById(R.id.btnsave).performClick();
		select(host, R.id.spinner2, 0);
		assertEquals("http://content.example/local/", text(s, R.id.editpath));
		type(s, R.id.editpath, "http://content.example/tf/");
		s.findViewById(R.id.btnUpdate).performClick();
		// Selecting away and back reloads the first entry, so the path read below is the one that
		// Update stored.
		select(host, R.id.spinner2, 1);
		select(host, R.id.spinner2, 0);
		assertEquals("http://content.example/tf/", text(s, R.id.editpath));
		host.back();

		// local: the edition's zip under the local path
		type(login, R.id.edit2, "5001");
		login.findViewById(R.id.btn2).performClick();
		host.follow(SylenexGridActivity.class);
		assertEquals(1, rows("IssueFolderPath='5001_local'"));
		// The edition zip is fetched under the updated /tf/ path, not under the first saved
		// /local/ one.
		assertTrue(ContentServer.requests().toString().contains("/tf/5001__To__WithImageFullPDF.zip"));
		host.back();

		// remote: the edition check; an edition not in the catalogue is not found
		select(host, R.id.spinner, 1);
		type(login, R.id.edit1, "128");
		type(login, R.id.edit2, "9999");
		login.findViewById(R.id.btn2).performClick();
		// Edition 9999 is not in the catalogue, so the server's not-found text must appear.
		await(host, "Issue Not Found");
		type(login, R.id.edit2, "5002");
		login.findViewById(R.id.btn2).performClick();
		host.follow(SylenexGridActivity.class);
		assertEquals(1, rows("IssueFolderPath='5002' and pubId='128'"));
		// The publication id typed in edit1 is kept in testPubId.
		assertEquals("128", SylenexApplication.testPubId);
	}
}
