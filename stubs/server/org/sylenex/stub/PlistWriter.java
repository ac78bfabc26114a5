/*
 * Stand-in for the publisher's content server: a tiny XML property list writer.
 * Writes List (array), Map (dict, in the map's key order), String (string), Integer/Long (integer),
 * Double/Float (real) and Boolean (true/false). No DOCTYPE line, so no parser is led to fetch Apple's DTD
 * over the network.
 */
package org.sylenex.stub;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

/**
 * write walks the value recursively, one tab per nesting level, writing empty maps and lists as
 * self-closing tags, whole reals with a trailing .0, null as an empty string and other objects
 * through toString; bytes returns that text as UTF-8.
 */
final class PlistWriter {

	private PlistWriter() {
	}

	static byte[] bytes(Object root) {
		try {
			return write(root).getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	static String write(Object root) {
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		sb.append("<plist version=\"1.0\">\n");
		value(sb, root, 0);
		sb.append("</plist>\n");
		return sb.toString();
	}

	private static void value(StringBuilder sb, Object v, int depth) {
		indent(sb, depth);
		if (v instanceof Map) {
			Map<?, ?> m = (Map<?, ?>) v;
			if (m.isEmpty()) {
				sb.append("<dict/>\n");
				return;
			}
			sb.append("<dict>\n");
			for (Map.Entry<?, ?> e : m.entrySet()) {
				indent(sb, depth + 1);
				sb.append("<key>").append(escape(String.valueOf(e.getKey()))).append("</key>\n");
				value(sb, e.getValue(), depth + 1);
			}
			indent(sb, depth);
			sb.append("</dict>\n");
		} else if (v instanceof List) {
			List<?> l = (List<?>) v;
			if (l.isEmpty()) {
				sb.append("<array/>\n");
				return;
			}
			sb.append("<array>\n");
			for (Object o : l) {
				value(sb, o, depth + 1);
			}
			indent(sb, depth);
			sb.append("</array>\n");
		} else if (v instanceof Integer || v instanceof Long || v instanceof Short) {
			sb.append("<integer>").append(v).append("</integer>\n");
		} else if (v instanceof Double || v instanceof Float) {
			double d = ((Number) v).doubleValue();
			sb.append("<real>").append(d == Math.rint(d) ? String.valueOf((long) d) + ".0" : String.valueOf(d))
					.append("</real>\n");
		} else if (v instanceof Boolean) {
			sb.append(((Boolean) v).booleanValue() ? "<true/>\n" : "<false/>\n");
		} else if (v == null) {
			sb.append("<string></string>\n");
		} else {
			sb.append("<string>").append(escape(v.toString())).append("</string>\n");
		}
	}

	private static void indent(StringBuilder sb, int depth) {
		for (int i = 0; i < depth; i++) {
			sb.append('\t');
		}
	}

	private static String escape(String s) {
		StringBuilder out = new StringBuilder(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&':
				out.append("&amp;");
				break;
			case '<':
				out.append("&lt;");
				break;
			case '>':
				out.append("&gt;");
				break;
			default:
				out.append(c);
			}
		}
		return out.toString();
	}
}
