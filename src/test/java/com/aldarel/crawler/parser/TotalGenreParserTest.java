/*
 * Checks that TotalGenreParser turns the genre index page into a flat list of Genre objects, and
 * that parsing from a file and parsing from a string give the same list. In the expected list, the
 * top-level genres come first in ascending id with topGenreId 0. The sub-genres follow, each
 * carrying its parent's id.
 */
package com.aldarel.crawler.parser;

import static org.junit.Assert.assertEquals;

import com.aldarel.crawler.model.Country;
import com.aldarel.crawler.model.Genre;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

public class TotalGenreParserTest {

	@Test
	public void parsesGenresSortedWithSubGenresUnderTheirParent()
			throws Exception {
		File file = new File("src/test/resources/genres.html");
		List<Genre> genres = TotalGenreParser.parseTotalGenreHtml(file,
				Country.CN);
		assertEquals("[{genreId:6000,country:\"CN\",name:\"Business\",isTopLevel:true,topGenreId:0}, "
				+ "{genreId:6014,country:\"CN\",name:\"游戏\",isTopLevel:true,topGenreId:0}, "
				+ "{genreId:6018,country:\"CN\",name:\"Books\",isTopLevel:true,topGenreId:0}, "
				+ "{genreId:7001,country:\"CN\",name:\"Action\",isTopLevel:false,topGenreId:6014}, "
				+ "{genreId:7002,country:\"CN\",name:\"冒险\",isTopLevel:false,topGenreId:6014}]",
				genres.toString());
		// The page is decoded as UTF-8 so that the Chinese names match those from the file parse.
		// Comparing the toString output keeps the check from depending on Genre.equals.
		String html = new String(Files.readAllBytes(file.toPath()), "UTF-8");
		assertEquals(genres.toString(), TotalGenreParser
				.parseTotalGenreHtml(html, Country.CN).toString());
	}
}
