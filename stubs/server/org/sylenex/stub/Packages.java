/*
 * Stand-in for the publisher's content server: builds the zips it answers with, from the catalogue.
 * - installation zip (InstallationPlistZip): DefaultAndSamplePlist.plist, covers, PubInfo.plist;
 * - covers zip (CoversPlistZip): IssueInfo.plist or IssueInfoForNewReleases.plist, ConsumerPlist.plist,
 *   covers, PubInfo.plist and the prevUpdate position file;
 * - issue zip (PdfPageRangePlistZip): the PDF, the page text, page title, link and issue plists, the page
 *   thumbnails and the HTML popup pages;
 * - store zip (InAppPurchaseStore): IssueOffer.plist, SubscriptionOffer.plist and their covers.
 * Entry names and plist keys follow what the app's DecompressCovers, DownloadPdf, DownloadStoreData and
 * ParseIssuePlists read.
 */
package org.sylenex.stub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Packages {

	/**
	 * A table-of-contents entry for PDF page p (counted from 1) shows the printed page number p - TOC_PAGE_OFFSET
	 * (cover and contents carry no number, as in the app's analytics, which report PageNo - 2) and sends
	 * jumpPage(p - TOC_JUMP_BASE): HtmlPopup.jumpPage opens viewer position n + 2, counted from 0, which is PDF
	 * page n + 3.
	 */
	static final int TOC_PAGE_OFFSET = 2;
	static final int TOC_JUMP_BASE = 3;

	private Packages() {
	}

	// ------------------------------------------------------------------ installation

	/** InstallationPlistZip: unpacked by DecompressCovers into installationPath (backslash names). */
	static byte[] installationZip(Catalogue cat) {
		Catalogue.Publication pub = cat.publication();
		List<Object> rows = new ArrayList<Object>();
		ZipMaker zip = new ZipMaker(true);
		for (Catalogue.Issue s : cat.issues()) {
			Map<String, Object> d = issueDict(pub, s, false);
			d.put("isSampleIssue", s.sample ? "true" : "false");
			rows.add(d);
		}
		zip.add("DefaultAndSamplePlist.plist", PlistWriter.bytes(rows));
		addCovers(zip, pub, cat.issues());
		zip.add(pub.pubId + "/PubInfo.plist", PlistWriter.bytes(pubInfo(pub)));
		return zip.toBytes();
	}

	// ------------------------------------------------------------------ covers

	/**
	 * CoversPlistZip. full: IssueInfo.plist with every issue and CoverPrevUpdateForNewInstallation.txt;
	 * otherwise IssueInfoForNewReleases.plist with the given issues and CoverPrevUpdateForNewReleases.txt.
	 * ConsumerPlist.plist always lists what the given users may read.
	 */
	static byte[] coversZip(Catalogue cat, boolean full, List<Catalogue.Issue> issues, List<Catalogue.User> users,
			String position) {
		Catalogue.Publication pub = cat.publication();
		ZipMaker zip = new ZipMaker(true);
		List<Object> rows = new ArrayList<Object>();
		for (Catalogue.Issue s : issues) {
			rows.add(issueDict(pub, s, true));
		}
		zip.add(full ? "IssueInfo.plist" : "IssueInfoForNewReleases.plist", PlistWriter.bytes(rows));
		zip.add("ConsumerPlist.plist", PlistWriter.bytes(consumerPlist(cat, users)));
		addCovers(zip, pub, issues);
		zip.add(pub.pubId + "/PubInfo.plist", PlistWriter.bytes(pubInfo(pub)));
		zip.add(full ? "CoverPrevUpdateForNewInstallation.txt" : "CoverPrevUpdateForNewReleases.txt", position + "\n");
		return zip.toBytes();
	}

	/**
	 * ConsumerPlist.plist: [ { pubId: { editionId: { "ConsumerID ": [cid, ...] } } } ], the key with its
	 * trailing space as ParseIssuePlists.parserConsumerList reads it.
	 */
	static List<Object> consumerPlist(Catalogue cat, List<Catalogue.User> users) {
		Map<String, Object> editions = new LinkedHashMap<String, Object>();
		for (Catalogue.Issue s : cat.issues()) {
			List<Object> cids = new ArrayList<Object>();
			for (Catalogue.User u : users) {
				if (cat.mayRead(u, s) && !cids.contains(String.valueOf(u.cid))) {
					cids.add(String.valueOf(u.cid));
				}
			}
			if (!cids.isEmpty()) {
				Map<String, Object> holder = new LinkedHashMap<String, Object>();
				holder.put("ConsumerID ", cids);
				editions.put(String.valueOf(s.editionId), holder);
			}
		}
		Map<String, Object> byPub = new LinkedHashMap<String, Object>();
		byPub.put(String.valueOf(cat.publication().pubId), editions);
		List<Object> root = new ArrayList<Object>();
		root.add(byPub);
		return root;
	}

	private static Map<String, Object> issueDict(Catalogue.Publication pub, Catalogue.Issue s, boolean priceKey) {
		Map<String, Object> d = new LinkedHashMap<String, Object>();
		d.put("IssueTitle", s.title);
		d.put("NumberOfPages", s.pages.size());
		d.put("FileNameStr", s.fileNameStr());
		d.put("CoverImagePath", s.coverImagePath());
		d.put("IssueFolderPath", s.folder);
		d.put("TOC", s.toc);
		d.put("SylenexEditionId", s.editionId);
		d.put("SylenexPubId", pub.pubId);
		d.put("productid", s.productId);
		d.put(priceKey ? "Price" : "EditionPrice", s.price);
		d.put("IssueType", s.issueType);
		d.put("Width", pub.pageWidth);
		d.put("Height", pub.pageHeight);
		d.put("IssueDate", s.issueDate);
		return d;
	}

	private static Map<String, Object> pubInfo(Catalogue.Publication pub) {
		Map<String, Object> d = new LinkedHashMap<String, Object>();
		d.put("AID", pub.aid);
		d.put("PubId", pub.pubId);
		d.put("Title", pub.title);
		return d;
	}

	private static void addCovers(ZipMaker zip, Catalogue.Publication pub, List<Catalogue.Issue> issues) {
		for (Catalogue.Issue s : issues) {
			zip.add(pub.pubId + "/covers/Thumb_" + s.coverImagePath() + ".jpg", Pictures.cover(s));
		}
		zip.add(pub.pubId + "/covers/thumb_blank.png", Pictures.blank());
	}

	// ------------------------------------------------------------------ issue

	/**
	 * PdfPageRangePlistZip: extracted by zip4j into installationPath/&lt;pub&gt;/Pages/&lt;issueId&gt;.
	 * issueId is the id the app asked for (IssueFolderPath, or the edition id in the testing framework,
	 * maybe ending in "_local"); the plists carry its part before "_local" in their names.
	 */
	static byte[] issueZip(Catalogue cat, Catalogue.Issue s, String issueId) {
		Catalogue.Publication pub = cat.publication();
		String id = issueId.split("_local")[0];
		ZipMaker zip = new ZipMaker(false);
		zip.add(id + ".pdf", PdfMaker.issue(pub, s));

		List<Object> texts = new ArrayList<Object>();
		List<Object> titles = new ArrayList<Object>();
		List<Object> links = new ArrayList<Object>();
		for (int i = 0; i < s.pages.size(); i++) {
			Catalogue.Page p = s.pages.get(i);
			int pageNo = i + 1;
			Map<String, Object> t = new LinkedHashMap<String, Object>();
			t.put("PageNo", pageNo);
			t.put("Text", p.text);
			texts.add(t);
			Map<String, Object> ti = new LinkedHashMap<String, Object>();
			ti.put("ImageIndex", pageNo);
			ti.put("Title", p.title);
			titles.add(ti);
			if (!p.links.isEmpty()) {
				List<Object> pageLinks = new ArrayList<Object>();
				for (Catalogue.Link l : p.links) {
					pageLinks.add(linkDict(pub, s, l));
					if (l.file != null) {
						zip.add(l.file, popupPage(s, l));
					}
				}
				Map<String, Object> lp = new LinkedHashMap<String, Object>();
				lp.put("PageNo", pageNo);
				lp.put("PageLinks", pageLinks);
				links.add(lp);
			}
			zip.add("thumb/" + s.fileNameStr() + fourDigits(pageNo) + ".jpg", Pictures.pageThumb(s, pageNo));
		}
		zip.add(id + "_PagesText.plist", PlistWriter.bytes(texts));
		zip.add("ImageInfo.plist", PlistWriter.bytes(titles));
		zip.add(id + "_LinkInfo_Width_985.plist", PlistWriter.bytes(links));

		Map<String, Object> info = new LinkedHashMap<String, Object>();
		info.put("PubId", pub.pubId);
		info.put("QmagPubId", pub.pubId);
		info.put("EditionId", s.editionId);
		info.put("TOC", s.toc);
		info.put("NumberOfPages", s.pages.size());
		info.put("Page0", pub.page0);
		info.put("ShowPage0InP", pub.showPage0InP);
		info.put("ShowPage0InL", pub.showPage0InL);
		info.put("NoOfToolbars", pub.noOfToolbars);
		info.put("PageMode", pub.pageMode);
		List<Object> infoRows = new ArrayList<Object>();
		infoRows.add(info);
		zip.add("IssueInfo.plist", PlistWriter.bytes(infoRows));
		return zip.toBytes();
	}

	/** The LinkUrl a link carries: a file in the issue folder, a web address, or the video stream. */
	static String linkUrl(Catalogue.Issue s, Catalogue.Link l) {
		if (l.file != null) {
			return l.file;
		}
		if ("video".equals(l.kind)) {
			return "http://media.example/CMG/" + s.folder + "/" + l.name + "/prog_index.m3u8";
		}
		return l.url == null ? "" : l.url;
	}

	private static Map<String, Object> linkDict(Catalogue.Publication pub, Catalogue.Issue s, Catalogue.Link l) {
		Map<String, Object> d = new LinkedHashMap<String, Object>();
		Integer type = pub.linkTypes.get(l.kind);
		d.put("LinkType", type == null ? 0 : type);
		d.put("LinkTitle", l.title);
		d.put("LinkUrl", linkUrl(s, l));
		d.put("Rect", rectDict(l.rect));
		if (l.popRect != null) {
			d.put("PopRect", rectDict(l.popRect));
		}
		return d;
	}

	private static Map<String, Object> rectDict(double[] r) {
		Map<String, Object> d = new LinkedHashMap<String, Object>();
		d.put("Height", r[3]);
		d.put("Width", r[2]);
		d.put("X", r[0]);
		d.put("Y", r[1]);
		return d;
	}

	static String fourDigits(int n) {
		String s = String.valueOf(n);
		while (s.length() < 4) {
			s = "0" + s;
		}
		return s;
	}

	/**
	 * The HTML popup pages in the issue folder. They carry the functions the viewer's HtmlPopup and
	 * HtmlPopupForAdvt call (getseekTime, pauseMediaPlayer, setPopRect, getPopRect) and call back through
	 * the "AndroidFunction" bridge (closePopup, jumpPage, storedTime, setPopRect; a page with a video: storeUrl and
	 * adjustVideoPopup when it plays).
	 */
	static String popupPage(Catalogue.Issue s, Catalogue.Link l) {
		StringBuilder body = new StringBuilder();
		String popRect = "null";
		if ("toc".equals(l.kind)) {
			body.append("<h1>").append(html(s.title)).append("</h1>\n<ul>\n");
			for (int p = 1; p <= s.pages.size(); p++) {
				int printed = p - TOC_PAGE_OFFSET;
				if (printed < 1) {
					continue;
				}
				body.append("<li><a href=\"javascript:go(").append(p - TOC_JUMP_BASE).append(")\">")
						.append(html(s.pages.get(p - 1).title)).append("</a> <span>page ").append(printed)
						.append("</span></li>\n");
			}
			body.append("</ul>\n");
		} else if ("advert".equals(l.kind)) {
			body.append("<h1>").append(html(l.advertiser == null ? l.title : l.advertiser)).append("</h1>\n");
			body.append("<p>").append(html(l.message == null ? "" : l.message)).append("</p>\n");
			if (l.popRect != null) {
				popRect = "{\"X\":" + l.popRect[0] + ",\"Y\":" + l.popRect[1] + ",\"Width\":" + l.popRect[2]
						+ ",\"Height\":" + l.popRect[3] + "}";
			}
		} else {
			body.append("<h1>").append(html(l.title)).append("</h1>\n");
			body.append("<p>").append(html(l.body == null ? "" : l.body)).append("</p>\n");
			if (l.name != null) {
				body.append("<video controls src=\"http://media.example/CMG/").append(s.folder).append('/').append(l.name)
						.append("/prog_index.m3u8\" onplay=\"played(this.src)\"></video>\n");
			}
		}
		return "<!DOCTYPE html>\n<html>\n<head>\n<meta charset=\"utf-8\">\n"
				+ "<meta name=\"viewport\" content=\"width=device-width\">\n"
				+ "<title>" + html(l.title) + "</title>\n"
				+ "<style>body{font-family:sans-serif;margin:12px;color:#222}h1{font-size:20px}"
				+ "li{margin:8px 0}span{color:#777}button{margin-top:12px}</style>\n"
				+ "<script>\n"
				+ "var popRect = " + popRect + ";\n"
				+ "function bridge(){ return window.AndroidFunction; }\n"
				+ "function go(n){ if (bridge()) bridge().jumpPage(String(n)); }\n"
				+ "function closeMe(){ if (bridge()) bridge().closePopup(); }\n"
				+ "function played(u){ if (bridge()) { bridge().storeUrl(u); bridge().adjustVideoPopup(); } }\n"
				+ "function getseekTime(){ if (bridge()) bridge().storedTime(0); }\n"
				+ "function pauseMediaPlayer(){ }\n"
				+ "function getPopRect(){ if (bridge() && popRect) bridge().setPopRect(JSON.stringify(popRect)); }\n"
				+ "function setPopRect(){ document.body.setAttribute('data-poprect', JSON.stringify(popRect)); }\n"
				+ "</script>\n</head>\n<body>\n" + body
				+ "<button onclick=\"closeMe()\">Close</button>\n</body>\n</html>\n";
	}

	static String html(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	// ------------------------------------------------------------------ store

	/**
	 * InAppPurchaseStore: extracted by zip4j into installationPath/&lt;pub&gt;/store/covers. Offers every issue
	 * the user may not read yet (all of them for an unknown user) and the subscription offers.
	 */
	static byte[] storeZip(Catalogue cat, Catalogue.User user) {
		Catalogue.Publication pub = cat.publication();
		ZipMaker zip = new ZipMaker(false);
		List<Object> issueOffers = new ArrayList<Object>();
		for (Catalogue.Issue s : cat.issues()) {
			if (user != null && cat.mayRead(user, s)) {
				continue;
			}
			Map<String, Object> d = new LinkedHashMap<String, Object>();
			d.put("IssueTitle", s.title);
			d.put("Price", s.price);
			d.put("NumberOfPages", s.pages.size());
			d.put("FileNameStr", s.fileNameStr());
			d.put("CoverImagePath", s.coverImagePath());
			d.put("IssueFolderPath", s.folder);
			d.put("IssueDate", s.month() + "/" + s.day() + "/" + s.year() + " 12:00:00 AM");
			d.put("SylenexEditionId", s.editionId);
			d.put("TOC", s.toc);
			d.put("Width", pub.pageWidth);
			d.put("Height", pub.pageHeight);
			d.put("productid", s.productId);
			issueOffers.add(d);
			zip.add("Thumb_" + s.coverImagePath() + ".jpg", Pictures.cover(s));
		}
		List<Object> subOffers = new ArrayList<Object>();
		for (Catalogue.Offer o : pub.offers) {
			Map<String, Object> d = new LinkedHashMap<String, Object>();
			d.put("title", o.title);
			d.put("Price", o.price);
			d.put("description", o.description);
			d.put("subscription_length", o.length);
			d.put("CoverImagePath", o.cover);
			d.put("OfferId", o.offerId);
			d.put("productid", o.productId);
			subOffers.add(d);
			zip.add(o.cover, Pictures.offerCover(o));
		}
		zip.add("IssueOffer.plist", PlistWriter.bytes(issueOffers));
		zip.add("SubscriptionOffer.plist", PlistWriter.bytes(subOffers));
		zip.add("thumb_blank.png", Pictures.blank());
		return zip.toBytes();
	}
}
