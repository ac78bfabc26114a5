package org.sylenex.com.library;

import android.app.Activity;
import android.widget.EditText;

import org.sylenex.com.library.activity.LibraryHelp;
import org.sylenex.com.library.activity.SylenexGridActivity;
import org.sylenex.com.library.core.main;
import org.sylenex.stub.AppHost;

/** The ways a user takes from the app's start, shared by the tests. */
public class Journeys {

	/** Starts the app from its launcher and fills the login form. */
	public static Activity loginForm(AppHost host, String user, String password) {
		Activity login = host.launch(main.class);
		((EditText) login.findViewById(R.id.edit1)).setText(user);
		((EditText) login.findViewById(R.id.edit2)).setText(password);
		return login;
	}

	/** Starts the app, logs in, closes the first shelf's help and returns the shelf. */
	public static SylenexGridActivity shelf(AppHost host, String user, String password) {
		loginForm(host, user, password).findViewById(R.id.btn2).performClick();
		host.follow(LibraryHelp.class).findViewById(R.id.closeBtn).performClick();
		return (SylenexGridActivity) host.follow(SylenexGridActivity.class);
	}
}
