package com.aldarel.crawler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import store.StoreStub;

public class MainCrawlerTest {

	private static HttpServer store;
	private static String base;

	@BeforeClass
	public static void startStore() throws Exception {
		new File("/data/appuser/appcrawler").mkdirs();
		store = StoreStub.start(0, new File("src/test/resources/catalog.txt"));
		base = "http://localhost:" + store.getAddress().getPort() + "/";
		System.setProperty("store.url", base);
	}

	@AfterClass
	public static void stopStore() {
		System.clearProperty("store.url");
		store.stop(0);
	}

	// A paging fault would loop forever: the timeout turns it into a failure.
	@Test(timeout = 60000)
	public void crawlWritesEveryAppOfTheTopLevelGenresOnce() throws Exception {
		MainCrawler.main(new String[0]);
		List<String> ids = Files.readAllLines(new File(
				"/data/appuser/appcrawler/result.txt").toPath());
		Collections.sort(ids);
		assertEquals(Arrays.asList("11", "12", "13", "14", "15"), ids);
	}

	// A tile of genre 3 is refused once, as when the store limits the rate: the crawl waits, asks
	// again and still writes every app.
	@Test(timeout = 60000)
	public void crawlRetriesATileAnsweredWithAnError() throws Exception {
		store.createContext("/cn/genre/id3", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				store.removeContext("/cn/genre/id3");
				exchange.sendResponseHeaders(503, -1);
				exchange.close();
			}
		});
		crawlWritesEveryAppOfTheTopLevelGenresOnce();
	}

	// Every connection for genre 3's tiles is dropped: the crawl ends with an error, not a loop.
	@Test(timeout = 30000)
	public void crawlEndsWhenATileFailsTwice() throws Exception {
		store.createContext("/cn/genre/id3", new HttpHandler() {
			public void handle(HttpExchange exchange) {
				exchange.close();
			}
		});
		try {
			MainCrawler.main(new String[0]);
			fail();
		} catch (Exception expected) {
			assertTrue(expected.getMessage().startsWith("Tile failed twice"));
		} finally {
			store.removeContext("/cn/genre/id3");
		}
	}

	@Test
	public void getHtmlGivesTheBodyOrNullWhenNotFound() throws Exception {
		assertTrue(MainCrawler.getHtml(base + "cn/genre/ios/id36?mt=8")
				.contains(">动作</a>"));
		assertNull(MainCrawler.getHtml(base + "cn/genre/id9?mt=8&letter=A&page=1"));
	}
}
