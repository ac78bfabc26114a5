package org.melrodex.core.models;

import org.melrodex.droids.mupdf.codec.MuPdfPage;
import org.melrodex.droids.mupdf.codec.PageRenderer;

/**
 * The open issue: its pages, drawn by one renderer.
 */
public class DocumentModel {

	private final MuPdfPage[] pages;

	/**
	 * @param pdfPath the PDF
	 * @param thumbPrefix folder and file-name prefix of the page thumbnails, "<issue>/thumb/<FileNameStr>"
	 * @param pageCount number of pages
	 */
	public DocumentModel(String pdfPath, String thumbPrefix, int pageCount) {
		PageRenderer renderer = new PageRenderer(pdfPath, thumbPrefix);
		pages = new MuPdfPage[pageCount];
		for (int i = 0; i < pageCount; i++) {
			pages[i] = new MuPdfPage(renderer, i);
		}
	}

	public int getPageCount() {
		return pages.length;
	}

	public MuPdfPage getPage(int index) {
		return pages[index];
	}
}
