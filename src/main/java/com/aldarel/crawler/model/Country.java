/*
 * Storefront codes; MainCrawler crawls CN.
 */
package com.aldarel.crawler.model;

/**
 * 国家
 * 
 */
public interface Country {
	String CN = "CN";
	String US = "US";
	String JP = "JP";
}
