/*
 * A stand-in for the app store's web pages, which these machines cannot reach. It is not the store:
 * it builds the genre index and the tile pages that MainCrawler reads from a catalog file.
 * Start: java stubs/store/StoreStub.java PORT stubs/store/catalog.txt
 */
package store;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class StoreStub {

	// Apps on one tile page, and top-level genres in one column of the index.
	private static final int PAGE_SIZE = 2;
	private static final int COLUMN_SIZE = 2;

	private static final String[] LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ*"
			.split("");

	// The genre index, or one tile: genre id, letter and page.
	private static final Pattern PAGE = Pattern.compile("/([a-z]{2})/genre/"
			+ "(?:ios/id36\\?mt=8|id([0-9]+)\\?mt=8&letter=([A-Z*])&page=([1-9][0-9]*))");

	// genre id to name and to parent id, 0 for top level, in catalog order
	private final Map<Integer, String> names = new LinkedHashMap<Integer, String>();
	private final Map<Integer, Integer> parents = new LinkedHashMap<Integer, Integer>();
	// one entry per listing: "app", app id, name, genre id
	private final List<String[]> apps = new ArrayList<String[]>();

	public static void main(String[] args) throws Exception {
		HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("store stand-in on http://localhost:"
				+ server.getAddress().getPort() + "/");
	}

	/**
	 * Catalog lines: "genre|id|name|parent id" and "app|id|name|genre id". Port 0 takes a free one.
	 */
	public static HttpServer start(int port, File catalog) throws IOException {
		final StoreStub stub = new StoreStub();
		for (String line : Files.readAllLines(catalog.toPath(),
				StandardCharsets.UTF_8)) {
			String[] f = line.split("\\|");
			if ("genre".equals(f[0])) {
				stub.names.put(Integer.valueOf(f[1]), f[2]);
				stub.parents.put(Integer.valueOf(f[1]), Integer.valueOf(f[3]));
			} else if ("app".equals(f[0])) {
				stub.apps.add(f);
			}
		}
		HttpServer server = HttpServer.create(new InetSocketAddress(
				InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				String html = stub.page(exchange.getRequestURI().toString());
				if (html == null) {
					exchange.sendResponseHeaders(404, -1);
				} else {
					byte[] body = html.getBytes(StandardCharsets.UTF_8);
					exchange.getResponseHeaders().set("Content-Type",
							"text/html; charset=UTF-8");
					exchange.sendResponseHeaders(200, body.length);
					exchange.getResponseBody().write(body);
				}
				exchange.close();
			}
		});
		server.start();
		return server;
	}

	/**
	 * Null, answered as 404, for any other path or an unknown genre.
	 */
	private String page(String uri) {
		Matcher m = PAGE.matcher(uri);
		if (!m.matches()) {
			return null;
		}
		if (m.group(2) == null) {
			return index(m.group(1));
		}
		Integer genreId = Integer.valueOf(m.group(2));
		if (!names.containsKey(genreId)) {
			return null;
		}
		return tile(m.group(1), genreId, m.group(3),
				Integer.parseInt(m.group(4)));
	}

	/**
	 * The country code only goes into the links. Every country gets the same catalog and the same
	 * genre names, whereas the store lists its apps and genres separately for each country.
	 */
	private String index(String cc) {
		StringBuilder sb = new StringBuilder("<html><body>");
		List<Integer> tops = children(0);
		for (int i = 0; i < tops.size(); i++) {
			if (i % COLUMN_SIZE == 0) {
				sb.append(i == 0 ? "" : "</ul>").append(
						"<ul class=\"list column\">");
			}
			sb.append("<li>").append(
					genreLink(cc, tops.get(i), " class=\"top-level-genre\""));
			List<Integer> subs = children(tops.get(i));
			if (!subs.isEmpty()) {
				sb.append("<ul class=\"list top-level-subgenres\">");
				for (Integer sub : subs) {
					sb.append("<li>").append(genreLink(cc, sub, ""))
							.append("</li>");
				}
				sb.append("</ul>");
			}
			sb.append("</li>");
		}
		return sb.append("</ul></body></html>").toString();
	}

	private List<Integer> children(int parentId) {
		List<Integer> ids = new ArrayList<Integer>();
		for (Map.Entry<Integer, Integer> e : parents.entrySet()) {
			if (e.getValue() == parentId) {
				ids.add(e.getKey());
			}
		}
		return ids;
	}

	private String genreLink(String cc, Integer genreId, String attrs) {
		String name = names.get(genreId);
		return "<a href=\"https://itunes.apple.com/" + cc + "/genre/"
				+ URLEncoder.encode(name, StandardCharsets.UTF_8) + "/id"
				+ genreId + "?mt=8\"" + attrs + ">" + name + "</a>";
	}

	private String tile(String cc, Integer genreId, String letter, int page) {
		List<String[]> listed = new ArrayList<String[]>();
		for (String[] app : apps) {
			Integer appGenre = Integer.valueOf(app[3]);
			char first = Character.toUpperCase(app[2].charAt(0));
			String appLetter = first >= 'A' && first <= 'Z' ? String
					.valueOf(first) : "*";
			if ((appGenre.equals(genreId) || genreId.equals(parents
					.get(appGenre))) && appLetter.equals(letter)) {
				listed.add(app);
			}
		}
		Collections.sort(listed, new Comparator<String[]>() {
			public int compare(String[] a1, String[] a2) {
				return a1[2].compareTo(a2[2]);
			}
		});

		String url = "https://itunes.apple.com/" + cc + "/genre/id" + genreId
				+ "?mt=8&amp;letter=";
		StringBuilder sb = new StringBuilder(
				"<html><body><ul class=\"list alpha\">");
		for (String l : LETTERS) {
			sb.append(pageItem(url + l, 1, l.equals(letter) ? "selected"
					: null, l));
		}
		sb.append("</ul><ul class=\"list paginate\">");
		int pages = Math.max(1, (listed.size() + PAGE_SIZE - 1) / PAGE_SIZE);
		url = url + letter;
		if (page > 1) {
			sb.append(pageItem(url, page - 1, "paginate-previous", "Previous"));
		}
		for (int p = 1; p <= pages; p++) {
			sb.append(pageItem(url, p, p == page ? "selected" : null,
					String.valueOf(p)));
		}
		if (page < pages) {
			sb.append(pageItem(url, page + 1, "paginate-more", "More"));
		}
		sb.append("</ul><ul>");
		for (int i = (page - 1) * PAGE_SIZE; i < Math.min(listed.size(), page
				* PAGE_SIZE); i++) {
			String[] app = listed.get(i);
			sb.append("<li><a href=\"https://itunes.apple.com/").append(cc)
					.append("/app/")
					.append(URLEncoder.encode(app[2], StandardCharsets.UTF_8))
					.append("/id").append(app[1]).append("?mt=8\">")
					.append(app[2]).append("</a></li>");
		}
		return sb.append("</ul></body></html>").toString();
	}

	private static String pageItem(String url, int page, String cls,
			String text) {
		return "<li><a href=\"" + url + "&amp;page=" + page + "\""
				+ (cls == null ? "" : " class=\"" + cls + "\"") + ">" + text
				+ "</a></li>";
	}
}
