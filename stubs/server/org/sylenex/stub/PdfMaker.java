/*
 * Stand-in for the publisher's content server: writes the single PDF of an issue.
 * A minimal, valid PDF 1.4: one page per catalogue page, the standard Helvetica fonts, the page's title
 * and text, and a framed box with the link's title where each link sits (the catalogue's rectangles are
 * on a page 985 units wide and are scaled to the page). The cover page is filled with the issue colour.
 */
package org.sylenex.stub;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Builds the whole PDF in memory as numbered objects: 1 is the catalog, 2 the page tree, 3 and 4
 * the plain and bold fonts, and page i (from 0) is object 5+2i with its content stream at 6+2i, so
 * the Kids list and each /Contents reference use the same formula. issue writes the objects in
 * that order, records each one's byte offset, and builds the xref table, trailer and startxref
 * from those offsets. pageContent draws through text, wrap and escape, and all text is encoded as
 * ISO-8859-1.
 */
final class PdfMaker {

	private PdfMaker() {
	}

	static byte[] issue(Catalogue.Publication pub, Catalogue.Issue s) {
		int w = pub.pageWidth;
		int h = pub.pageHeight;
		int n = s.pages.size();
		List<byte[]> objects = new ArrayList<byte[]>();
		StringBuilder kids = new StringBuilder();
		for (int i = 0; i < n; i++) {
			kids.append(5 + 2 * i).append(" 0 R ");
		}
		objects.add(latin("<< /Type /Catalog /Pages 2 0 R >>"));
		objects.add(latin("<< /Type /Pages /Kids [ " + kids + "] /Count " + n + " >>"));
		objects.add(latin("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>"));
		objects.add(latin("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica-Bold /Encoding /WinAnsiEncoding >>"));
		for (int i = 0; i < n; i++) {
			byte[] content = latin(pageContent(pub, s, i + 1));
			objects.add(latin("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + w + " " + h + "]"
					+ " /Resources << /Font << /F1 3 0 R /F2 4 0 R >> >> /Contents " + (6 + 2 * i) + " 0 R >>"));
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			write(stream, latin("<< /Length " + content.length + " >>\nstream\n"));
			write(stream, content);
			write(stream, latin("\nendstream"));
			objects.add(stream.toByteArray());
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		write(out, latin("%PDF-1.4\n"));
		write(out, new byte[] { '%', (byte) 0xE2, (byte) 0xE3, (byte) 0xCF, (byte) 0xD3, '\n' });
		int[] offsets = new int[objects.size()];
		for (int i = 0; i < objects.size(); i++) {
			offsets[i] = out.size();
			write(out, latin((i + 1) + " 0 obj\n"));
			write(out, objects.get(i));
			write(out, latin("\nendobj\n"));
		}
		int xref = out.size();
		StringBuilder sb = new StringBuilder();
		sb.append("xref\n0 ").append(objects.size() + 1).append("\n");
		sb.append("0000000000 65535 f \n");
		for (int off : offsets) {
			sb.append(String.format(Locale.ROOT, "%010d 00000 n \n", off));
		}
		sb.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\n");
		sb.append("startxref\n").append(xref).append("\n%%EOF\n");
		write(out, latin(sb.toString()));
		return out.toByteArray();
	}

	private static String pageContent(Catalogue.Publication pub, Catalogue.Issue s, int pageNo) {
		int w = pub.pageWidth;
		int h = pub.pageHeight;
		Catalogue.Page p = s.pages.get(pageNo - 1);
		StringBuilder c = new StringBuilder();
		if (pageNo == 1) {
			Color bg = Pictures.color(s.coverColor);
			c.append(rgb(bg)).append(" rg 0 0 ").append(w).append(' ').append(h).append(" re f\n");
			c.append("1 1 1 rg\n");
			text(c, "F2", 40, 50, h - 140, pub.title);
			text(c, "F2", 24, 50, h - 190, s.title);
			int y = h - 260;
			for (String line : wrap(p.text, chars(w - 100, 16))) {
				text(c, "F1", 16, 50, y, line);
				y -= 22;
			}
			text(c, "F1", 12, 50, 40, s.issueDate);
		} else {
			c.append("0.15 0.15 0.15 rg\n");
			text(c, "F2", 24, 50, h - 80, p.title);
			int y = h - 130;
			for (String line : wrap(p.text, chars(w - 100, 12))) {
				text(c, "F1", 12, 50, y, line);
				y -= 17;
			}
			text(c, "F1", 10, w / 2 - 10, 30, String.valueOf(pageNo));
		}
		double k = w / 985.0;
		for (Catalogue.Link l : p.links) {
			double x = l.rect[0] * k;
			double bw = l.rect[2] * k;
			double bh = l.rect[3] * k;
			double y = h - (l.rect[1] * k) - bh;
			c.append("0.1 0.3 0.8 RG 1.5 w ");
			c.append(num(x)).append(' ').append(num(y)).append(' ').append(num(bw)).append(' ').append(num(bh))
					.append(" re S\n");
			c.append("0.1 0.3 0.8 rg\n");
			text(c, "F2", 11, (int) x + 6, (int) (y + bh - 16), l.title);
		}
		return c.toString();
	}

	private static void text(StringBuilder c, String font, int size, int x, int y, String s) {
		c.append("BT /").append(font).append(' ').append(size).append(" Tf ").append(x).append(' ').append(y)
				.append(" Td (").append(escape(s)).append(") Tj ET\n");
	}

	private static int chars(int width, int size) {
		return Math.max(20, (int) (width / (0.5 * size)));
	}

	private static List<String> wrap(String text, int max) {
		List<String> lines = new ArrayList<String>();
		StringBuilder line = new StringBuilder();
		for (String word : text.split("\\s+")) {
			if (word.length() == 0) {
				continue;
			}
			if (line.length() > 0 && line.length() + 1 + word.length() > max) {
				lines.add(line.toString());
				line = new StringBuilder();
			}
			if (line.length() > 0) {
				line.append(' ');
			}
			line.append(word);
		}
		if (line.length() > 0) {
			lines.add(line.toString());
		}
		return lines;
	}

	private static String rgb(Color col) {
		return num(col.getRed() / 255.0) + " " + num(col.getGreen() / 255.0) + " " + num(col.getBlue() / 255.0);
	}

	private static String num(double d) {
		return String.format(Locale.ROOT, "%.2f", d);
	}

	private static String escape(String s) {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char ch = s.charAt(i);
			if (ch == '\\' || ch == '(' || ch == ')') {
				out.append('\\').append(ch);
			} else if (ch > 0xFF || ch < 0x20) {
				out.append('?');
			} else {
				out.append(ch);
			}
		}
		return out.toString();
	}

	private static byte[] latin(String s) {
		try {
			return s.getBytes("ISO-8859-1");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void write(ByteArrayOutputStream out, byte[] b) {
		out.write(b, 0, b.length);
	}
}
