package com.aldarel.crawler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import store.StoreStub;

public class MainCrawlerTest {

	private static HttpServer store;
	private static String base;

	@BeforeClass
	public static void startStore() throws Exception {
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
		new File("/data/appuser/appcrawler").mkdirs();
		MainCrawler.main(new String[0]);
		List<String> ids = Files.readAllLines(new File(
				"/data/appuser/appcrawler/result.txt").toPath());
		Collections.sort(ids);
		assertEquals(Arrays.asList("11", "12", "13", "14", "15"), ids);
	}

	@Test
	public void getHtmlGivesTheBodyOrNullWhenNotFound() throws Exception {
		assertTrue(MainCrawler.getHtml(base + "cn/genre/ios/id36?mt=8")
				.contains(">动作</a>"));
		assertNull(MainCrawler.getHtml(base + "cn/genre/id9?mt=8&letter=A&page=1"));
	}
}
