/*
 * Builds store page addresses for a country code, either the fixed genre overview page or one page
 * of a genre's listing filtered by starting letter, all prefixed by a base address.
 */
package com.aldarel.crawler.utils;

public class AppleURL {
	/**
	 * Letter filters for getOneTile: A to Z, then "*".
	 */
	public static String[] LETTERS = "A B C D E F G H I J K L M N O P Q R S T U V W X Y Z *"
			.split(" ");

	/**
	 * The store's base address, read on each call from the system property store.url.
	 */
	private static String getStoreURL() {
		return System.getProperty("store.url", "https://itunes.apple.com/");
	}

	public static String getTotalGenreURL(String countryCode) {
		return new StringBuilder()
				.append(getStoreURL())
				.append(countryCode.toLowerCase())
				.append("/genre/ios/id36?mt=8")
				.toString();
	}

	public static String getOneTile(String countryCode, int genreId,
			String letter, int page) {
		return new StringBuilder()
				.append(getStoreURL())
				.append(countryCode.toLowerCase())
				.append("/genre/id").append(genreId)
				.append("?mt=8&letter=").append(letter).append("&page=")
				.append(page).toString();
	}
}
