/*
 * Extracts the genre tree from the store's genre index page as a flat list of Genre objects sorted
 * by genre id. Top-level genres come from the column lists and get parent id 0. Links inside a
 * single nested list under a top-level item become sub-genres that carry that parent's id. Each id
 * is read from the "/id<digits>?" part of the link's href.
 */
package com.aldarel.crawler.parser;

import com.aldarel.crawler.model.Genre;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class TotalGenreParser {

	public static List<Genre> parseTotalGenreHtml(File file, String country)
			throws Exception {
		Document doc = Jsoup.parse(file, "UTF-8", "http://default.com/");
		return parseTotalGenreHtml(doc, country);
	}

	public static List<Genre> parseTotalGenreHtml(String html, String country)
			throws Exception {
		Document doc = Jsoup.parse(html);
		return parseTotalGenreHtml(doc, country);
	}

	private static List<Genre> parseTotalGenreHtml(Document doc, String country)
			throws Exception {
		List<Genre> genres = new ArrayList<Genre>();
		// A list qualifies by class substring, containing "column" but not "subgenres", so nested
		// sub-genre lists are not handled a second time as columns.
		Elements uls = doc.getElementsByTag("ul");
		for (Element ul : uls) {
			String ulClass = ul.attr("class");
			if (ulClass != null && ulClass.indexOf("column") >= 0
					&& ulClass.indexOf("subgenres") < 0) {
				Elements lis = ul.children();
				for (Element li : lis) {
					boolean hasSubGenre = false;
					// This search reaches nested lists at any depth, and only exactly one counts;
					// items with none or with several produce no sub-genres.
					Elements subUls = li.getElementsByTag("ul");
					if (subUls != null && subUls.size() == 1) {
						hasSubGenre = true;
					}
					Element a = li.getElementsByClass("top-level-genre")
							.first();
					// A missing top-level anchor gives null here, and the nulls are purged after
					// the loop.
					Genre genre = getGenreFromElement(a, country, 0);
					genres.add(genre);
					if (hasSubGenre) {
						Element subUl = subUls.first();
						Elements subAs = subUl.getElementsByTag("a");
						for (Element subA : subAs) {
							Genre subGenre = getGenreFromElement(subA, country,
									genre.getGenreId());
							genres.add(subGenre);
						}
					}
				}
			}
		}

		// remove null
		while (genres.remove(null)) {
		}
		// 排序
		Collections.sort(genres, new Comparator<Genre>() {

			@Override
			public int compare(Genre o1, Genre o2) {
				return o1.getGenreId() - o2.getGenreId();
			}
		});
		return genres;
	}

	private static Pattern ITUNES_URL_ID = Pattern.compile("/id[0-9]+\\?");

	/**
	 * Unlike TileParser's variant, this accepts any URL containing the id segment and parses it
	 * into an int: "/genre/x/id36?a=b" gives 36, no match gives 0, and an id beyond the int range
	 * throws NumberFormatException.
	 */
	public static int getIdFromiTunesUrl(String url) {
		Matcher matcher = ITUNES_URL_ID.matcher(url);
		if (matcher.find()) {
			String match = matcher.group();
			String idStr = match.substring(3, match.length() - 1);
			return Integer.parseInt(idStr);
		}
		return 0;
	}

	public static Genre getGenreFromElement(Element a, String country,
			int topGenreId) {
		if (a == null) {
			return null;
		}
		// attr returns the raw href, or an empty string when it is absent, so the base URI passed
		// by the File overload has no effect on the id; a link with no id segment gives genre id
		// 0.
		String url = a.attr("href");
		int genreId = getIdFromiTunesUrl(url);
		String genreName = a.text();
		Genre genre = new Genre(genreId, country, genreName, topGenreId);
		return genre;
	}

}
