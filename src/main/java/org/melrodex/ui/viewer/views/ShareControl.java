/*
 * Builds nothing but an empty RelativeLayout, hidden from the start and reachable through the
 * static mainlayout; no share action lives here.
 */
package org.melrodex.ui.viewer.views;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import org.melrodex.ui.viewer.ViewerActivity;

/**
 * Share panel that the toolbar and menu hide with every other popup. mainlayout starts hidden.
 */
public class ShareControl extends LinearLayout {

	public static RelativeLayout mainlayout;

	public ShareControl(Context context, ViewerActivity activity) {
		super(context);
		mainlayout = new RelativeLayout(context);
		mainlayout.setVisibility(View.GONE);
		addView(mainlayout);
	}
}
