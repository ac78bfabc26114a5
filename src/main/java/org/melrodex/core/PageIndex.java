/*
 * Immutable pair of page positions that the controllers pass along to record the page on screen.
 */
package org.melrodex.core;

/**
 * Position of a page: its index in the document and its index in the view. The viewer shows every
 * page of the document, so both are the same 0-based number.
 */
public class PageIndex {

	public final int docIndex;
	public final int viewIndex;

	public PageIndex(int docIndex, int viewIndex) {
		this.docIndex = docIndex;
		this.viewIndex = viewIndex;
	}
}
