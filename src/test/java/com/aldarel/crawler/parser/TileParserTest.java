/*
 * Checks that TileParser.parseTileHtml reads a saved tile page into a TileResult: its letter and
 * page, whether a later page or letter follows, and the app ids listed. Both cases read fixed HTML
 * files under src/test/resources, so the expected values depend on those files.
 */
package com.aldarel.crawler.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

public class TileParserTest {

	@Test
	public void middlePageHasNextPageAndNextLetter() throws Exception {
		TileParser.TileResult tr = TileParser.parseTileHtml(new File(
				"src/test/resources/tile-middle.html"));
		assertEquals(2, tr.getCurrentPage());
		assertTrue(tr.hasNextPage());
		assertEquals(3, tr.getNextPage());
		assertEquals("B", tr.getCurrentLetter());
		assertTrue(tr.hasNextLetter());
		assertEquals("C", tr.getNextLetter());
		// The ids are compared as a Set, so their order and any repeated id on the page do not
		// affect the result.
		assertEquals(new HashSet<Long>(Arrays.asList(1001L, 1002L)),
				tr.getResultIds());
	}

	@Test
	public void lastPageOfLastLetterEndsTheGenre() throws Exception {
		TileParser.TileResult tr = TileParser.parseTileHtml(new File(
				"src/test/resources/tile-last.html"));
		assertFalse(tr.hasNextPage());
		assertFalse(tr.hasNextLetter());
		// When no letter follows, getNextLetter is expected to give null.
		assertNull(tr.getNextLetter());
		assertEquals(new HashSet<Long>(Arrays.asList(1003L)),
				tr.getResultIds());
	}
}
