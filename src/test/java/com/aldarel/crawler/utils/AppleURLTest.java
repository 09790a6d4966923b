/*
 * Checks that AppleURL lowercases the country code into the store path and fills the genre id,
 * letter and page into the tile query.
 */
package com.aldarel.crawler.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AppleURLTest {

	@Test
	public void buildsStoreURLsWithLowerCaseCountry() {
		assertEquals("https://itunes.apple.com/cn/genre/ios/id36?mt=8",
				AppleURL.getTotalGenreURL("CN"));
		assertEquals(
				"https://itunes.apple.com/us/genre/id6014?mt=8&letter=*&page=3",
				AppleURL.getOneTile("US", 6014, "*", 3));
	}
}
