/*
 * Stand-in for the publisher's content server: draws the covers and page thumbnails it sends.
 * Each picture is a solid colour with the title written on it, made at run time with BufferedImage and
 * ImageIO (JPEG, or PNG for the blank cover). If no font can be used, the picture is left without text.
 */
package org.sylenex.stub;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Every picture goes through card, which fills the image with the background colour, frames it,
 * writes the title wrapped to the measured pixel width plus an optional footer, then encodes it
 * with ImageIO. The static block turns on headless mode before any AWT use unless already set.
 * color falls back to a fixed colour when the hex cannot be decoded.
 */
final class Pictures {

	static {
		if (System.getProperty("java.awt.headless") == null) {
			System.setProperty("java.awt.headless", "true");
		}
	}

	private Pictures() {
	}

	/** The shelf cover of an issue (Thumb_&lt;CoverImagePath&gt;.jpg). */
	static byte[] cover(Catalogue.Issue s) {
		return card(180, 240, color(s.coverColor), Color.WHITE, s.title, s.issueDate, "jpg");
	}

	/** The store cover of a subscription offer. */
	static byte[] offerCover(Catalogue.Offer o) {
		return card(180, 240, color(o.color), Color.WHITE, o.title, o.price, "jpg");
	}

	/** thumb/&lt;FileNameStr&gt;NNNN.jpg: page thumbnail, 112x150 like the viewer shows it. */
	static byte[] pageThumb(Catalogue.Issue s, int pageNo) {
		Catalogue.Page p = s.pages.get(pageNo - 1);
		if (pageNo == 1) {
			return card(112, 150, color(s.coverColor), Color.WHITE, s.title, "", "jpg");
		}
		return card(112, 150, new Color(0xF4, 0xF1, 0xEA), Color.DARK_GRAY, p.title, "" + pageNo, "jpg");
	}

	/** thumb_blank.png: the empty shelf slot. */
	static byte[] blank() {
		return card(180, 240, new Color(0xDD, 0xDD, 0xDD), Color.GRAY, "", "", "png");
	}

	static Color color(String hex) {
		try {
			return Color.decode(hex);
		} catch (RuntimeException e) {
			return new Color(0x33, 0x66, 0x99);
		}
	}

	private static byte[] card(int w, int h, Color bg, Color fg, String title, String foot, String format) {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		try {
			g.setColor(bg);
			g.fillRect(0, 0, w, h);
			g.setColor(fg);
			g.drawRect(3, 3, w - 7, h - 7);
			try {
				g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
				g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, Math.max(10, w / 11)));
				FontMetrics fm = g.getFontMetrics();
				int y = h / 5;
				for (String line : wrap(title, fm, w - 16)) {
					g.drawString(line, 8, y);
					y += fm.getHeight();
				}
				if (foot != null && foot.length() > 0) {
					g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, Math.max(9, w / 14)));
					g.drawString(foot, 8, h - 12);
				}
			} catch (Throwable noFonts) {
				// no usable font here: the plain colour is the picture
			}
		} finally {
			g.dispose();
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			if (!ImageIO.write(img, format, out)) {
				throw new IllegalStateException("no ImageIO writer for " + format);
			}
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static List<String> wrap(String text, FontMetrics fm, int width) {
		List<String> lines = new ArrayList<String>();
		StringBuilder line = new StringBuilder();
		for (String word : text.split("\\s+")) {
			if (word.length() == 0) {
				continue;
			}
			String tryLine = line.length() == 0 ? word : line + " " + word;
			if (fm.stringWidth(tryLine) > width && line.length() > 0) {
				lines.add(line.toString());
				line = new StringBuilder(word);
			} else {
				line = new StringBuilder(tryLine);
			}
		}
		if (line.length() > 0) {
			lines.add(line.toString());
		}
		return lines;
	}
}
