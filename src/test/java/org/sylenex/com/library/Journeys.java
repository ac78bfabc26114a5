/*
 * Takes the app from its launcher to the shelf and acts on it, so all tests share one path.
 * loginForm fills the login screen. shelf submits that form and closes the first help screen.
 * downloadedIssue also taps the newest cover and waits for the download. pick taps a popup row by
 * its label. Every step follows the next activity through AppHost, and both shelf and
 * downloadedIssue launch the app anew.
 */
package org.sylenex.com.library;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import org.sylenex.com.library.activity.LibraryHelp;
import org.sylenex.com.library.activity.SylenexGridActivity;
import org.sylenex.com.library.core.main;
import org.sylenex.stub.AppHost;

/** The ways a user takes from the app's start, shared by the tests. */
public class Journeys {

	/** Starts the app from its launcher and fills the login form. */
	public static Activity loginForm(AppHost host, String user, String password) {
		// launch starts main the way the launcher would. edit1 and edit2 take the user name and
		// the password.
		Activity login = host.launch(main.class);
		((EditText) login.findViewById(R.id.edit1)).setText(user);
		((EditText) login.findViewById(R.id.edit2)).setText(password);
		return login;
	}

	/** Starts the app, logs in, closes the first shelf's help and returns the shelf. */
	public static SylenexGridActivity shelf(AppHost host, String user, String password) {
		loginForm(host, user, password).findViewById(R.id.btn2).performClick();
		// The help screen comes up after login and must be closed before the shelf is on top.
		host.follow(LibraryHelp.class).findViewById(R.id.closeBtn).performClick();
		return (SylenexGridActivity) host.follow(SylenexGridActivity.class);
	}

	/** Taps the cover of the shelf's cell i (0 = the newest issue). */
	public static void tapCover(SylenexGridActivity shelf, int i) {
		((ViewGroup) shelf.findViewById(R.id.ImageGrid)).getChildAt(i).findViewById(R.id.coverIcon).performClick();
	}

	/** Reaches the shelf, taps the newest issue's cover, waits for its download and returns the shelf. */
	public static SylenexGridActivity downloadedIssue(AppHost host, String user, String password) {
		SylenexGridActivity shelf = shelf(host, user, password);
		tapCover(shelf, 0);
		// follow waits for the download that the tap started, so a later tap on the same cover
		// opens the issue.
		host.follow();
		return shelf;
	}

	/** Taps the row with the label in a shelf popup (MenuList, YearList, HelpList: the ListView inside the popup). */
	public static void pick(View popup, String label) {
		ListView list = list(popup);
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (label.equals(list.getAdapter().getItem(i))) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				return;
			}
		// An unknown label fails the test instead of doing nothing.
		throw new AssertionError("no row " + label);
	}

	private static ListView list(View v) {
		// Searches depth-first: returns v itself if it is a ListView, otherwise the first ListView
		// among its descendants in child order, or null.
		if (v instanceof ListView)
			return (ListView) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			ListView l = list(((ViewGroup) v).getChildAt(i));
			if (l != null)
				return l;
		}
		return null;
	}
}
