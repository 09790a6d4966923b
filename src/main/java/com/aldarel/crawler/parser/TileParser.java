/*
 * Turns one listing page (a tile) of a genre's per-letter app listing into a TileResult. The
 * result holds the selected letter, the current page, whether more pages follow, and the app ids
 * linked from the page. Both parseTileHtml overloads only build a jsoup Document and share one
 * parse routine. TileResult works out the next letter from AppleURL.LETTERS and the next page from
 * the current page, and MainCrawler uses these to step through a genre's tiles in order.
 */
package com.aldarel.crawler.parser;

import com.aldarel.crawler.utils.AppleURL;

import java.io.File;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * 解析 itunes 分块app 地址 对应app列表
 * 
 */
public class TileParser {

	public static class TileResult {
		private boolean hasNextPage;
		private int currentPage;
		private String currentLetter;
		private Set<Long> resultIds;

		/**
		 * No letter follows when none was found selected or when the current one is the last entry
		 * of LETTERS.
		 */
		public boolean hasNextLetter() {
			if (currentLetter == null) {
				return false;
			}
			return !AppleURL.LETTERS[AppleURL.LETTERS.length - 1]
					.equals(currentLetter);
		}

		public String getNextLetter() {
			if (!hasNextLetter()) {
				return null;
			}
			// A letter that is absent from LETTERS still passes hasNextLetter but matches nothing
			// here, so the loop falls through to null.
			for (int i = 0; i < AppleURL.LETTERS.length; i++) {
				if (AppleURL.LETTERS[i].equals(currentLetter)) {
					return AppleURL.LETTERS[i + 1];
				}
			}
			return null;
		}

		/**
		 * This is always current plus one; when no page link was marked selected, currentPage
		 * stays 0 and the next page is 1.
		 */
		public int getNextPage() {
			return this.currentPage + 1;
		}

		public boolean hasNextPage() {
			return hasNextPage;
		}

		public void setHasNextPage(boolean hasNextPage) {
			this.hasNextPage = hasNextPage;
		}

		public int getCurrentPage() {
			return currentPage;
		}

		public void setCurrentPage(int currentPage) {
			this.currentPage = currentPage;
		}

		public String getCurrentLetter() {
			return currentLetter;
		}

		public void setCurrentLetter(String currentLetter) {
			this.currentLetter = currentLetter;
		}

		public Set<Long> getResultIds() {
			return resultIds;
		}

		public void setResultIds(Set<Long> resultIds) {
			this.resultIds = resultIds;
		}

		public TileResult() {
			super();
			this.resultIds = new HashSet<Long>();
		}

		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			sb.append("{");
			sb.append("currentPage:").append(this.currentPage);
			sb.append(",hasNextPage:").append(this.hasNextPage);
			sb.append(",currentLetter:").append(this.currentLetter);
			sb.append(",hasNextLetter:").append(hasNextLetter());
			sb.append(",resultIds:").append(this.resultIds.toString());
			sb.append("}");
			return sb.toString();
		}
	}

	public static TileResult parseTileHtml(File file) throws Exception {
		Document doc = Jsoup.parse(file, "UTF-8", "http://default.com/");
		return parse(doc);
	}

	public static TileResult parseTileHtml(String html) throws Exception {
		Document doc = Jsoup.parse(html);
		return parse(doc);
	}

	private static TileResult parse(Document doc) throws Exception {
		TileResult result = new TileResult();
		
		Element topUl = null;
		Element secondUl = null;
		Elements uls = doc.getElementsByClass("list");
		for (Element element : uls) {
			// The whole class attribute is compared, so these classes must appear in exactly this
			// order and spacing; other list elements are ignored, and a later match replaces an
			// earlier one.
			if ("list alpha".equals(element.attr("class"))) {
				topUl = element;
			} else if ("list paginate".equals(element.attr("class"))) {
				secondUl = element;
			}
		}
		Elements topAs = topUl.getElementsByTag("a");
		for (Element topA : topAs) {
			String cls = topA.attr("class");
			if ("selected".equals(cls)) {
				result.currentLetter = topA.text();
				break;
			}
		}
		Elements secondLis = secondUl.children();
		int tileMaxPage = 0;
		// Only each entry's first child is read; the more and previous links are skipped, and any
		// other link text must be a plain integer or parseInt throws NumberFormatException.
		for (Element secondLi : secondLis) {
			Element a = secondLi.child(0);
			String clz = a.attr("class");
			if ("paginate-more".equals(clz) || "paginate-previous"
					.equals(clz)) {
				continue;
			}
			String text = a.text();
			int page = Integer.parseInt(text);
			if ("selected".equals(clz)) {
				result.setCurrentPage(page);
			}
			tileMaxPage = tileMaxPage < page ? page : tileMaxPage;
		}

		// Example: page links 1, 2 and 3 with 2 selected give a maximum of 3, which is above 2, so
		// another page follows; on page 3 the flag stays false.
		if (tileMaxPage > result.getCurrentPage()) {
			result.setHasNextPage(true);
		}

		// Every anchor in the document is scanned, not just the listing, so app links anywhere on
		// the page count; the set drops duplicates and an id of 0 means no match.
		Elements as = doc.getElementsByTag("a");
		for (Element a : as) {
			String href = a.attr("href");
			long id = getIdFromiTunesAppUrl(href);
			if (id > 0) {
				result.resultIds.add(id);
			}
		}
		return result;
	}

	private static Pattern ITUNES_URL_ID = Pattern.compile("/id[0-9]+\\?");
	private static Pattern iTUNES_APP_LINK = Pattern
			.compile("itunes.apple.com/../app/");

	/**
	 * Returns 0 unless the URL contains the app-link pattern (any two characters between the host
	 * and /app/) and also an id segment followed by "?"; for example ".../app/x/id123?a=b" gives
	 * 123, and a digit run too long for a long throws NumberFormatException.
	 */
	private static long getIdFromiTunesAppUrl(String url) {
		if (url == null) {
			return 0;
		}
		Matcher linkMatcher = iTUNES_APP_LINK.matcher(url);
		if (!linkMatcher.find()) {
			return 0;
		}

		Matcher idMatcher = ITUNES_URL_ID.matcher(url);
		if (idMatcher.find()) {
			String match = idMatcher.group();
			// Drops the three-character "/id" prefix and the trailing "?".
			String idStr = match.substring(3, match.length() - 1);
			return Long.parseLong(idStr);
		}
		return 0;
	}
}
