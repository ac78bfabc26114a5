/*
 * Stand-in for the publisher's content server: what it answers to each request, built from the catalogue and
 * the request.
 *
 * JSON requests carry the form field "content" = CommonFunctions.Encrypt(json, SecretKey); it is read with the
 * app's CommonFunctions.Decrypt and the kind comes from the JSON "cmd" first (AddUserInGroup is posted to the
 * CheckUser address), then from the RequestForResourceType query parameter:
 *   InstallationPlistZip   raw zip (DefaultAndSamplePlist.plist, covers, PubInfo.plist), 204 if nothing new
 *   CheckUser/CheckLogin   encrypted {response, ut, cid}
 *   CheckUser/AddUserInGroup encrypted {response, cid}; joins the device's ("oid") account group
 *   ForgetPassword         encrypted {response}: "1" for a catalogue user (recorded as a reminder)
 *   ChangePassword         encrypted {response}: "1" if the old password is right; the new one is kept
 *   ContactHelpDesk        encrypted {response}; the message is recorded
 *   ChangeUserInGroup      encrypted {response}; makes the account the primary of the device's group
 *   CoversPlistZip         raw zip: AllCovers = every issue; CheckNewDelivery = issues added since prevUpdate,
 *                          204 if nothing changed since that position
 *   PdfPageRangePlistZip   raw issue zip (200), or 302 with the encrypted CDN address when iscdn is "1";
 *                          404 unknown issue, 403 a user who may not read it (a "free" issue: any caller)
 *   InAppPurchaseStore     raw store zip
 * Other traffic: the testing framework's edition check (GET with query parameters, no "content"), its local
 * "&lt;id&gt;__To__WithImageFullPDF.zip" address, the CDN (cdn.content.example), the archive search
 * (https://archive.example/Search/, plain JSON array) with its page and thumbnail addresses, analytics
 * (recorded, plain JSON answer), the video playlists on media.example and the article and shop pages on
 * www.magazines.example.
 */
package org.sylenex.stub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.sylenex.com.library.CommonFunctions;

final class Answers {

	static final String CDN_HOST = "cdn.content.example";
	static final String ARCHIVE_HOST = "archive.example";
	private static final String ZIP = "application/zip";

	private Answers() {
	}

	static ContentServer.Reply answer(ContentServer.Request req) throws Exception {
		String host = req.host;
		if (host.equals(CDN_HOST)) {
			return cdn(req);
		}
		if (host.equals(ARCHIVE_HOST)) {
			return archive(req);
		}
		if (host.equals("analytics.example")) {
			return analytics(req);
		}
		if (host.equals("media.example")) {
			return media(req);
		}
		if (host.equals("www.magazines.example")) {
			return shop(req);
		}
		if (req.path.endsWith("__To__WithImageFullPDF.zip")) {
			return localIssue(req);
		}
		String kind = req.kind();
		String content = req.form.get("content");
		if (content != null) {
			try {
				req.json = new JSONObject(CommonFunctions.Decrypt(content, CommonFunctions.SecretKey));
			} catch (Exception e) {
				return ContentServer.Reply.text(400, "content could not be read: " + e);
			}
			String cmd = req.json.optString("cmd", "");
			if (cmd.equals("AddUserInGroup")) {
				return addUserInGroup(req.json);
			}
			if (kind == null) {
				kind = req.json.optString("RequestForResourceType", "");
			}
			if ("InstallationPlistZip".equalsIgnoreCase(kind)) {
				return installation(req.json);
			} else if ("CheckUser".equalsIgnoreCase(kind)) {
				return checkUser(req.json);
			} else if ("ForgetPassword".equalsIgnoreCase(kind)) {
				return forgetPassword(req.json);
			} else if ("ChangePassword".equalsIgnoreCase(kind)) {
				return changePassword(req.json);
			} else if ("ContactHelpDesk".equalsIgnoreCase(kind)) {
				return contactHelpDesk(req.json);
			} else if ("ChangeUserInGroup".equalsIgnoreCase(kind)) {
				return changeUserInGroup(req.json);
			} else if ("CoversPlistZip".equalsIgnoreCase(kind)) {
				return covers(req.json);
			} else if ("PdfPageRangePlistZip".equalsIgnoreCase(kind)) {
				return issue(req.json);
			} else if ("InAppPurchaseStore".equalsIgnoreCase(kind)) {
				return store(req.json);
			}
			return ContentServer.Reply.text(404, "unknown request " + kind);
		}
		if ("PdfPageRangePlistZip".equalsIgnoreCase(kind)) {
			return editionCheck(req);
		}
		return ContentServer.Reply.text(404, "nothing here: " + req.path);
	}

	private static Catalogue cat() {
		return ContentServer.catalogue();
	}

	private static ContentServer.Reply encrypted(JSONObject answer) throws Exception {
		String body = CommonFunctions.Encrypt(answer.toString(), CommonFunctions.SecretKey);
		return new ContentServer.Reply(200, "text/plain; charset=ISO-8859-1", body.getBytes("ISO-8859-1"));
	}

	private static ContentServer.Reply zip(byte[] data) {
		return new ContentServer.Reply(200, ZIP, data);
	}

	private static JSONObject obj(String... pairs) throws JSONException {
		JSONObject o = new JSONObject();
		for (int i = 0; i + 1 < pairs.length; i += 2) {
			o.put(pairs[i], pairs[i + 1]);
		}
		return o;
	}

	/** The publication a request names; a request that names none is taken as ours. */
	private static boolean ours(JSONObject json) {
		String pub = json.optString("qmagspublicationid", "");
		if (pub.length() == 0) {
			pub = json.optString("publication_id", "");
		}
		return pub.length() == 0 || cat().isPublication(pub);
	}

	// ================================================================== JSON requests

	private static ContentServer.Reply installation(JSONObject json) {
		Catalogue c = cat();
		if (!ours(json)) {
			return ContentServer.Reply.empty(204);
		}
		String prev = json.optString("prevUpdate", "");
		if (prev.length() > 0 && prev.compareTo(c.latestAddedAt()) >= 0) {
			return ContentServer.Reply.empty(204);
		}
		return zip(Packages.installationZip(c));
	}

	private static ContentServer.Reply checkUser(JSONObject json) throws Exception {
		Catalogue.User u = ours(json) ? cat().login(json.optString("un", ""), json.optString("pw", "")) : null;
		if (u == null) {
			return encrypted(obj("response", "0", "ut", "0", "cid", json.optString("cid", "")));
		}
		return encrypted(obj("response", "1", "ut", u.ut, "cid", String.valueOf(u.cid)));
	}

	private static ContentServer.Reply forgetPassword(JSONObject json) throws Exception {
		String un = json.optString("un", "");
		Catalogue.User u = cat().user(un);
		if (u == null) {
			return encrypted(obj("response", "0"));
		}
		ContentServer.recordReminder(u.email);
		return encrypted(obj("response", "1"));
	}

	private static ContentServer.Reply changePassword(JSONObject json) throws Exception {
		boolean ok = cat().changePassword(json.optString("un", ""), json.optString("pw", ""), json.optString("npw", null));
		return encrypted(obj("response", ok ? "1" : "0"));
	}

	private static ContentServer.Reply contactHelpDesk(JSONObject json) throws Exception {
		JSONObject msg = json.optJSONObject("Msg");
		if (msg == null) {
			return encrypted(obj("response", "0"));
		}
		Map<String, String> m = new LinkedHashMap<String, String>();
		m.put("FromEmail", msg.optString("FromEmail", ""));
		m.put("FromName", msg.optString("FromName", ""));
		m.put("UserMsg", msg.optString("UserMsg", ""));
		m.put("Src", json.optString("Src", ""));
		m.put("primary_un", json.optString("primary_un", ""));
		JSONArray cids = json.optJSONArray("cid_list");
		StringBuilder sb = new StringBuilder();
		if (cids != null) {
			for (int i = 0; i < cids.length(); i++) {
				if (i > 0) {
					sb.append(',');
				}
				sb.append(cids.optString(i, ""));
			}
		}
		m.put("cid_list", sb.toString());
		m.put("os_ver", json.optString("os_ver", ""));
		ContentServer.recordHelpDesk(m);
		return encrypted(obj("response", "1"));
	}

	private static ContentServer.Reply addUserInGroup(JSONObject json) throws Exception {
		Catalogue c = cat();
		Catalogue.User u = c.login(json.optString("un", ""), json.optString("pw", ""));
		if (u == null || !ours(json)) {
			return encrypted(obj("response", "0", "cid", ""));
		}
		String oid = json.optString("oid", "");
		Catalogue.User primary = c.user(json.optString("primary_un", ""));
		if (primary != null) {
			ContentServer.joinGroup(oid, primary.cid, ContentServer.groupMembers(oid).isEmpty());
		}
		ContentServer.joinGroup(oid, u.cid, false);
		return encrypted(obj("response", "1", "cid", String.valueOf(u.cid)));
	}

	private static ContentServer.Reply changeUserInGroup(JSONObject json) throws Exception {
		Catalogue.User u = cat().login(json.optString("un", ""), json.optString("pw", ""));
		JSONArray list = json.optJSONArray("cid_list");
		List<Integer> cids = new ArrayList<Integer>();
		if (list != null) {
			for (int i = 0; i < list.length(); i++) {
				try {
					cids.add(Integer.parseInt(list.optString(i, "").trim()));
				} catch (NumberFormatException e) {
					// a User row without a consumer id (free login on a fresh install) is no group member
				}
			}
		}
		if (u == null || !cids.contains(u.cid)) {
			return encrypted(obj("response", "0"));
		}
		String oid = json.optString("oid", "");
		for (int cid : cids) {
			ContentServer.joinGroup(oid, cid, false);
		}
		ContentServer.joinGroup(oid, u.cid, true);
		return encrypted(obj("response", "1"));
	}

	/** The users a request's "unlist" ([{nun, npw}]) names with their right passwords. */
	private static List<Catalogue.User> usersOf(JSONObject json) {
		List<Catalogue.User> out = new ArrayList<Catalogue.User>();
		JSONArray list = json.optJSONArray("unlist");
		if (list == null) {
			return out;
		}
		for (int i = 0; i < list.length(); i++) {
			JSONObject o = list.optJSONObject(i);
			if (o == null) {
				continue;
			}
			Catalogue.User u = cat().login(o.optString("nun", ""), o.optString("npw", ""));
			if (u != null && !out.contains(u)) {
				out.add(u);
			}
		}
		return out;
	}

	/**
	 * The prevUpdate position handed to the client: the latest delivery it got and a digest of its
	 * entitlements, so that a CheckNewDelivery brings new issues and changed subscriptions alike.
	 */
	static String position(Catalogue c, List<Catalogue.User> users) {
		String consumers = PlistWriter.write(Packages.consumerPlist(c, users));
		return c.latestAddedAt() + "|" + Integer.toHexString(consumers.hashCode());
	}

	private static ContentServer.Reply covers(JSONObject json) {
		Catalogue c = cat();
		if (!ours(json)) {
			return ContentServer.Reply.empty(204);
		}
		List<Catalogue.User> users = usersOf(json);
		String now = position(c, users);
		if ("CheckNewDelivery".equals(json.optString("cmd", ""))) {
			String prev = json.optString("prevUpdate", "");
			if (prev.equals(now)) {
				return ContentServer.Reply.empty(204);
			}
			String since = prev.indexOf('|') >= 0 ? prev.substring(0, prev.indexOf('|')) : prev;
			return zip(Packages.coversZip(c, false, c.addedAfter(since), users, now));
		}
		return zip(Packages.coversZip(c, true, c.issues(), users, now));
	}

	private static ContentServer.Reply issue(JSONObject json) throws Exception {
		Catalogue c = cat();
		String issueId = json.optString("issuf", "");
		Catalogue.Issue s = c.issue(issueId.split("_local")[0]);
		if (s == null || !ours(json)) {
			return ContentServer.Reply.text(404, "no such issue: " + issueId);
		}
		Catalogue.User u = c.login(json.optString("un", ""), json.optString("pw", ""));
		// A free issue is served to any caller: a free login stores no consumer id, so the app may send an
		// empty un and pw (the JVM's AES, unlike a device's, decrypts an empty ciphertext to "").
		if (!s.free && !c.mayRead(u, s)) {
			return ContentServer.Reply.text(403, "not subscribed to " + s.folder);
		}
		if ("1".equals(json.optString("iscdn", "0"))) {
			String token = ContentServer.cdnToken(s.folder, issueId);
			String url = "http://" + CDN_HOST + "/issues/" + token + "/" + issueId + "__To__WithImageFullPDF.zip";
			ContentServer.Reply r = new ContentServer.Reply(302, "text/plain; charset=ISO-8859-1",
					CommonFunctions.Encrypt(url, CommonFunctions.SecretKey).getBytes("ISO-8859-1"));
			r.headers.put("Location", url);
			r.note = "cdn " + token;
			return r;
		}
		return zip(Packages.issueZip(c, s, issueId));
	}

	private static ContentServer.Reply store(JSONObject json) {
		Catalogue c = cat();
		if (!ours(json)) {
			return ContentServer.Reply.empty(204);
		}
		List<Catalogue.User> users = usersOf(json);
		return zip(Packages.storeZip(c, users.isEmpty() ? null : users.get(0)));
	}

	// ================================================================== plain requests

	/**
	 * The testing framework's check (validateUser.checkResponse): GET &lt;remote path&gt;?RequestForResourceType=
	 * PdfPageRangePlistZip&amp;...&amp;SylenexPublicationId=&amp;issuf=&amp;un=&amp;pw=. 200 with the issue zip for an
	 * edition in the catalogue, 404 otherwise (403 if a user is named with a wrong password).
	 */
	private static ContentServer.Reply editionCheck(ContentServer.Request req) {
		Catalogue c = cat();
		String pub = req.query.get("SylenexPublicationId");
		String issueId = req.query.get("issuf");
		Catalogue.Issue s = issueId == null ? null : c.issue(issueId.split("_local")[0]);
		if (s == null || (pub != null && pub.length() > 0 && !c.isPublication(pub))) {
			return ContentServer.Reply.text(404, "Issue Not Found");
		}
		String un = req.query.get("un");
		if (un != null && un.length() > 0 && c.login(un, req.query.get("pw")) == null) {
			return ContentServer.Reply.text(403, "wrong user or password");
		}
		return zip(Packages.issueZip(c, s, issueId));
	}

	/** The testing framework's local server: &lt;path&gt;&lt;editionId&gt;__To__WithImageFullPDF.zip. */
	private static ContentServer.Reply localIssue(ContentServer.Request req) {
		String name = req.path.substring(req.path.lastIndexOf('/') + 1);
		String issueId = name.substring(0, name.length() - "__To__WithImageFullPDF.zip".length());
		Catalogue.Issue s = cat().issue(issueId.split("_local")[0]);
		if (s == null) {
			return ContentServer.Reply.text(404, "Issue Not Found");
		}
		return zip(Packages.issueZip(cat(), s, issueId));
	}

	/** http://cdn.content.example/issues/&lt;token&gt;/&lt;id&gt;__To__WithImageFullPDF.zip, handed out with a 302. */
	private static ContentServer.Reply cdn(ContentServer.Request req) {
		String[] parts = req.path.split("/");
		if (parts.length >= 3 && parts[1].equals("issues")) {
			String[] entry = ContentServer.cdnEntry(parts[2]);
			if (entry != null) {
				Catalogue.Issue s = cat().issue(entry[0]);
				if (s != null) {
					return zip(Packages.issueZip(cat(), s, entry[1]));
				}
			}
		}
		return ContentServer.Reply.text(404, "not on the CDN: " + req.path);
	}

	/**
	 * archive.example: POST /Search/ (aid, src, searchkey, noofresult) answers the plain JSON array
	 * OuterSearchList reads; GET /Issue/&lt;folder&gt;/&lt;page&gt; and /Thumb/&lt;folder&gt;/&lt;page&gt;.jpg serve what
	 * the results point at.
	 */
	private static ContentServer.Reply archive(ContentServer.Request req) throws Exception {
		Catalogue c = cat();
		String[] parts = req.path.split("/");
		if (parts.length >= 2 && parts[1].equalsIgnoreCase("Search")) {
			return search(c, req.form.isEmpty() ? req.query : req.form);
		}
		if (parts.length >= 4 && (parts[1].equals("Issue") || parts[1].equals("Thumb"))) {
			Catalogue.Issue s = c.issue(parts[2]);
			int pageNo;
			try {
				pageNo = Integer.parseInt(parts[3].replace(".jpg", ""));
			} catch (NumberFormatException e) {
				pageNo = -1;
			}
			if (s != null && pageNo >= 1 && pageNo <= s.pages.size()) {
				if (parts[1].equals("Thumb")) {
					return new ContentServer.Reply(200, "image/jpeg", Pictures.pageThumb(s, pageNo));
				}
				Catalogue.Page p = s.pages.get(pageNo - 1);
				return page(s.title + " - " + p.title, "<p>" + Packages.html(p.text) + "</p>");
			}
		}
		return ContentServer.Reply.text(404, "not in the archive: " + req.path);
	}

	private static ContentServer.Reply search(Catalogue c, Map<String, String> form) throws Exception {
		JSONArray out = new JSONArray();
		String aid = form.get("aid");
		String key = form.get("searchkey");
		int max = 20;
		try {
			max = Integer.parseInt(form.get("noofresult").trim());
		} catch (RuntimeException e) {
			// keep 20
		}
		if (aid != null && aid.equals(c.publication().aid) && key != null && key.trim().length() > 0) {
			String k = key.trim().toLowerCase(Locale.ROOT);
			List<Catalogue.Issue> issues = c.issues();
			for (int i = issues.size() - 1; i >= 0 && out.length() < max; i--) {
				Catalogue.Issue s = issues.get(i);
				for (int p = 1; p <= s.pages.size() && out.length() < max; p++) {
					Catalogue.Page pg = s.pages.get(p - 1);
					String text = pg.text.toLowerCase(Locale.ROOT);
					if (!text.contains(k) && !pg.title.toLowerCase(Locale.ROOT).contains(k)) {
						continue;
					}
					JSONObject o = new JSONObject();
					o.put("PgNo", String.valueOf(p));
					o.put("Url", "https://" + ARCHIVE_HOST + "/Issue/" + s.folder + "/" + p);
					o.put("IssueTitle", s.title);
					o.put("ThumbImg", "https://" + ARCHIVE_HOST + "/Thumb/" + s.folder + "/" + p + ".jpg");
					o.put("Descrp", snippet(pg.text, text.indexOf(k)));
					o.put("PageTitle", pg.title);
					out.put(o);
				}
			}
		}
		return new ContentServer.Reply(200, "application/json; charset=ISO-8859-1", ascii(out.toString()).getBytes("ISO-8859-1"));
	}

	private static String snippet(String text, int at) {
		int from = Math.max(0, at < 0 ? 0 : at - 30);
		while (from > 0 && text.charAt(from - 1) != ' ') {
			from--;
		}
		int to = Math.min(text.length(), from + 200);
		return text.substring(from, to);
	}

	/** JSON text with every non-ASCII character as \\uXXXX, so any reading charset gets it right. */
	private static String ascii(String json) {
		StringBuilder sb = new StringBuilder(json.length());
		for (int i = 0; i < json.length(); i++) {
			char ch = json.charAt(i);
			if (ch > 0x7E) {
				sb.append(String.format(Locale.ROOT, "\\u%04x", (int) ch));
			} else {
				sb.append(ch);
			}
		}
		return sb.toString();
	}

	private static ContentServer.Reply analytics(ContentServer.Request req) throws Exception {
		StringBuilder line = new StringBuilder(req.method).append(' ').append(req.path);
		if (!req.query.isEmpty()) {
			line.append('?');
			boolean first = true;
			for (Map.Entry<String, String> e : req.query.entrySet()) {
				if (!first) {
					line.append('&');
				}
				line.append(e.getKey()).append('=').append(e.getValue());
				first = false;
			}
		}
		if (!req.form.isEmpty()) {
			line.append(' ').append(req.form.keySet());
		} else if (req.body.length > 0) {
			line.append(' ').append(new String(req.body, "UTF-8"));
		}
		ContentServer.recordAnalytics(line.toString());
		return new ContentServer.Reply(200, "application/json", ContentServer.utf8("{\"flag\":1,\"msg\":\"ok\"}"));
	}

	/** http://media.example/CMG/&lt;folder&gt;/&lt;name&gt;/prog_index.m3u8 for the catalogue's videos (links with a name). */
	private static ContentServer.Reply media(ContentServer.Request req) {
		String[] parts = req.path.split("/");
		if (parts.length == 5 && parts[1].equals("CMG") && parts[4].equals("prog_index.m3u8")) {
			Catalogue.Issue s = cat().issue(parts[2]);
			if (s != null) {
				for (Catalogue.Page p : s.pages) {
					for (Catalogue.Link l : p.links) {
						if (parts[3].equals(l.name)) {
							return new ContentServer.Reply(200, "application/vnd.apple.mpegurl",
									ContentServer.utf8("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:10\n"
											+ "#EXT-X-PLAYLIST-TYPE:VOD\n#EXT-X-ENDLIST\n"));
						}
					}
				}
			}
		}
		return ContentServer.Reply.text(404, "no such video: " + req.path);
	}

	/** www.magazines.example: the web links' article pages and the buy pages (DigitalMember). */
	private static ContentServer.Reply shop(ContentServer.Request req) {
		Catalogue c = cat();
		if (req.path.startsWith("/articles/")) {
			for (Catalogue.Issue s : c.issues()) {
				for (Catalogue.Page p : s.pages) {
					for (Catalogue.Link l : p.links) {
						if (l.url != null && l.url.endsWith(req.path)) {
							return page(l.title, "<p>From " + Packages.html(s.title) + ": " + Packages.html(p.title)
									+ "</p><p>" + Packages.html(p.text) + "</p>");
						}
					}
				}
			}
			return ContentServer.Reply.text(404, "no such article");
		}
		if (req.path.startsWith("/droid/buy") || req.path.startsWith("/iPad/buy")) {
			StringBuilder sb = new StringBuilder("<ul>");
			for (Catalogue.Offer o : c.publication().offers) {
				sb.append("<li>").append(Packages.html(o.title)).append(" - ").append(Packages.html(o.price)).append("</li>");
			}
			for (Catalogue.Issue s : c.issues()) {
				sb.append("<li>").append(Packages.html(s.title)).append(" - ").append(Packages.html(s.price)).append("</li>");
			}
			sb.append("</ul>");
			return page("Buy " + c.publication().title, sb.toString());
		}
		return ContentServer.Reply.text(404, "nothing here: " + req.path);
	}

	private static ContentServer.Reply page(String title, String body) {
		return new ContentServer.Reply(200, "text/html; charset=UTF-8", ContentServer.utf8("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>"
				+ Packages.html(title) + "</title></head><body><h1>" + Packages.html(title) + "</h1>" + body + "</body></html>"));
	}
}
