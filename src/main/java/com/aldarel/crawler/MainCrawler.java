/*
 * Crawls one storefront's app listings and writes each distinct app id it finds to a result file.
 * main fetches the genre index page and keeps only the top-level genres. For each genre it walks
 * the listing tiles letter by letter and page by page, parses each page with TileParser, and
 * merges the ids into one set shared across all genres. getHtml does every HTTP fetch and returns
 * null for any non-200 status, and main treats that null as a failure worth one retry.
 */
package com.aldarel.crawler;

import com.aldarel.crawler.model.Country;
import com.aldarel.crawler.model.Genre;
import com.aldarel.crawler.parser.TileParser;
import com.aldarel.crawler.parser.TotalGenreParser;
import com.aldarel.crawler.utils.AppleURL;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.httpclient.DefaultHttpMethodRetryHandler;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.params.HttpMethodParams;

public class MainCrawler {

	public static void main(String[] args) throws Exception {
		// The file is created up front when missing, so an unusable path fails before any network
		// work, and an existing file stays untouched until the end.
		File file = new File("/data/appuser/appcrawler/result.txt");
		if (!file.exists()) {
			file.createNewFile();
		}

		String country = Country.CN;
		Set<Long> allIds = new HashSet<Long>();
		String totalUrl = AppleURL.getTotalGenreURL(country);
		String totalHtml = getHtml(totalUrl);
		List<Genre> genres = TotalGenreParser.parseTotalGenreHtml(totalHtml,
				country);
		for (Genre genre : genres) {
			if (!genre.isTopLevel()) {
				continue;
			}
			System.out.println("----------genre:" + genre.getGenreId()
					+ genre.getName());
			// Every genre starts at letter A, page 1; after that the parsed tile, not this loop,
			// decides which letter and page come next.
			String currentLetter = "A";
			int currentPage = 1;
			while (true) {
				String tileUrl = AppleURL.getOneTile(country,
						genre.getGenreId(), currentLetter, currentPage);
				System.out.println("--tile:" + tileUrl);
				String tileHtml = null;
				try {
					tileHtml = getHtml(tileUrl);
					// A status other than 200 is retried like a failed request.
					if (tileHtml == null) {
						throw new Exception("No tile: " + tileUrl);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// One retry after a 10 second pause covers both thrown errors and the null
					// returned for a non-200 status.
					Thread.sleep(10000);
					try {
						tileHtml = getHtml(tileUrl);
					} catch (Exception e2) {
						e2.printStackTrace();
					}
					// A tile that fails twice ends the crawl.
					if (tileHtml == null) {
						throw new Exception("Tile failed twice: " + tileUrl);
					}
				}
				TileParser.TileResult tr = TileParser.parseTileHtml(tileHtml);
				allIds.addAll(tr.getResultIds());

				System.out.println("----num:" + tr.getResultIds().size()
						+ "     total:" + allIds.size());
				// Example: a paginator showing pages 1 to 3 with page 2 selected gives next page
				// 3; on page 3 the maximum is no longer above the current page, so the walk moves
				// to the next letter at page 1 and leaves the genre after the last letter.
				if (tr.hasNextPage()) {
					currentPage = tr.getNextPage();
					continue;
				} else {
					if (tr.hasNextLetter()) {
						currentLetter = tr.getNextLetter();
						currentPage = 1;
					} else {
						break;
					}
				}
			}
		}
		// FileWriter truncates the file, so each run replaces the previous result. It is opened
		// only after every genre has been crawled, so a failed crawl leaves the previous result.
		BufferedWriter writer = new BufferedWriter(new FileWriter(file));
		// Lines come out in HashSet order, with each id once even when it was listed under several
		// genres, letters or pages.
		for (Long id : allIds) {
			writer.write(id + "\n");
		}
		writer.flush();
		writer.close();

		System.out.println("all finish:" + allIds.size());
	}

	/**
	 * Each call builds its own client; the retry handler only repeats requests that fail with I/O
	 * errors, while HTTP error statuses come back as null instead of an exception.
	 */
	public static String getHtml(String url) throws Exception {
		String html = null;
		HttpClient httpClient = new HttpClient();
		GetMethod getMethod = new GetMethod(url);
		// Provide custom retry handler is necessary
		getMethod.getParams().setParameter(HttpMethodParams.RETRY_HANDLER,
				new DefaultHttpMethodRetryHandler());
		try {
			// Execute the method.
			int statusCode = httpClient.executeMethod(getMethod);
			if (statusCode != HttpStatus.SC_OK) {
				System.err.println("Method failed: "
						+ getMethod.getStatusLine());
			} else {
				html = getMethod.getResponseBodyAsString();
			}
		} finally {
			// Release the connection.
			getMethod.releaseConnection();
		}
		return html;
	}
}
