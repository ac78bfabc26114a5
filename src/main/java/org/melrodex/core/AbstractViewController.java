/*
 * Base of the page controllers. It holds the activity, the document and the page view, and tracks
 * the page shown in currentIndex. Subclasses decide how a page is placed on screen; the
 * one-argument goToPage always goes to the page's top-left corner.
 */
package org.melrodex.core;

import android.app.Dialog;

import org.melrodex.core.models.DocumentModel;
import org.melrodex.ui.viewer.ViewerActivity;
import org.melrodex.ui.viewer.viewers.SurfaceView;

/**
 * Moves the page view between pages. The popups read the statics: the zoom factor (1 is the
 * page fitted to the view, the only zoom this view has), the type of the link tapped last, and
 * the loading dialog that a video player dismisses.
 */
public abstract class AbstractViewController {

	public static float zoomf = 1.0f;
	public static int LinkTypeRef;
	public static Dialog dialog;

	protected final ViewerActivity base;
	protected final DocumentModel model;
	protected final SurfaceView view;

	/** 0-based index of the page shown, or of the left page of the spread shown; -1 before the first. */
	protected int currentIndex = -1;

	public AbstractViewController(ViewerActivity base, DocumentModel model, SurfaceView view) {
		this.base = base;
		this.model = model;
		this.view = view;
	}

	/**
	 * Returns -1 until the first goToPage. ViewerActivity saves this value when the activity is
	 * recreated.
	 */
	public int getCurrentIndex() {
		return currentIndex;
	}

	/** Shows the 0-based page index. */
	public void goToPage(int toPage) {
		goToPage(toPage, 0, 0);
	}

	/** Shows the 0-based page index, or the spread starting there, at the given offset in the page. */
	public abstract void goToPage(int toPage, float offsetX, float offsetY);
}
