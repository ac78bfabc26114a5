/*
 * Robolectric tests of the first start through main. A start installs the app from the server's
 * installation package, shows an install progress dialog and ends on the validateUser login
 * screen, and a later start sends no second install request. When the install fails, every start
 * still reaches the login screen with an error toast and its progress closed. A sign-in made once
 * the server is back still works.
 */
package org.sylenex.com.library.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.widget.Button;
import android.widget.EditText;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.sylenex.com.library.Journeys;
import org.sylenex.com.library.R;
import org.sylenex.com.library.SylenexApplication;
import org.sylenex.stub.AppHost;
import org.sylenex.stub.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void server() {
		ContentServer.start();
		ContentServer.reset();
	}

	@After
	public void serverBack() {
		// The failing test stops the server, so it is started again here as well as before each
		// test.
		ContentServer.start();
	}

	/**
	 * Counts install downloads by scanning the request log for the installation request's kind.
	 */
	private static int installRequests() {
		int n = 0;
		for (String r : ContentServer.requests())
			if (r.contains("InstallationPlistZip"))
				n++;
		return n;
	}

	@Test
	public void firstStartInstallsAndRestsOnTheLoginScreen() {
		Activity top = new AppHost().launch(main.class);
		assertTrue("rests on " + top, top instanceof validateUser);
		assertTrue(top.findViewById(R.id.edit1) instanceof EditText);
		assertEquals("Submit", ((Button) top.findViewById(R.id.btn2)).getText().toString());

		boolean installing = false;
		// Robolectric keeps every dialog that was shown, so the loop looks for any progress dialog
		// with the install message, not just the last dialog.
		for (Dialog d : ShadowDialog.getShownDialogs())
			installing |= d instanceof ProgressDialog
					&& "Installing App....".equals(org.robolectric.Shadows.shadowOf((ProgressDialog) d).getMessage());
		assertTrue(installing);
		assertTrue(new File(SylenexApplication.installationPath, "InstallFlag.txt").exists());
		assertTrue(new File(SylenexApplication.installationPath, "DefaultAndSamplePlist.plist").exists());
		assertFalse(new File(SylenexApplication.installationPath, "CoversPlistZip.zip").exists());
		assertEquals(1, installRequests());

		// A second start finds InstallFlag.txt and goes to the login screen without a download.
		assertTrue(new AppHost().launch(main.class) instanceof validateUser);
		assertEquals(1, installRequests());
	}

	@Test
	public void aFailedInstallSaysSoAndStillLetsTheLoginDownloadTheCovers() {
		// A server error, then no server: each start says the install failed, closes its progress and goes on.
		ContentServer.forceStatus("InstallationPlistZip", 500);
		for (int i = 0; i < 2; i++) {
			Activity top = new AppHost().launch(main.class);
			assertTrue("rests on " + top, top instanceof validateUser);
			assertFalse(new File(SylenexApplication.installationPath, "InstallFlag.txt").exists());
			// Toasts are counted over the whole test, so the second pass, with the server stopped,
			// must add exactly one more.
			assertEquals(i + 1, ShadowToast.shownToastCount());
			assertEquals("Error installing Application.", ShadowToast.getTextOfLatestToast());
			assertFalse(AppDownloader.mProgressDialog.isShowing());
			ContentServer.stop();
		}

		ContentServer.start();
		assertNotNull(Journeys.shelf(new AppHost(), "reader@sylenex.example", "reader123"));
	}
}
