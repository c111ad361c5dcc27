/*
 * Checks HTMLParser1 lookups against one fixed form page: input values by name or id, all values
 * that share a name, the text of a div by id, and the set of links as A objects.
 */
package com.uu.http.html;

import static org.junit.Assert.*;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

import com.uu.http.html.dom.A;

public class HTMLParser1Test {
	static final String PAGE = "<html><body><form>"
			+ "<input type=\"text\" name=\"user\" value=\"tom\">"
			+ "<input type=\"hidden\" id=\"token\" value=\"t1\">"
			+ "<input type=\"checkbox\" name=\"c\" value=\"1\"><input type=\"checkbox\" name=\"c\" value=\"2\">"
			+ "</form><div id=\"news\">今日新闻</div><div>其他</div>"
			+ "<a href=\"/one\">第一</a><a href=\"http://example.test/two\">second</a>"
			+ "</body></html>";

	@Test
	public void inputValueByNameOrId() throws IOException {
		HTMLParser1 parser = new HTMLParser1(PAGE);
		assertEquals("tom", parser.getInputValueByName("user"));
		assertEquals("t1", parser.getInputValueById("token"));
		assertNull(parser.getInputValueByName("none"));
	}

	@Test
	public void inputValuesByName() throws IOException {
		HTMLParser1 parser = new HTMLParser1(PAGE);
		assertArrayEquals(new String[] { "1", "2" }, parser.getInputValuesByName("c"));
		// For a name with no inputs the plural lookup returns an array holding one empty string,
		// not null or an empty array, unlike the single lookup.
		assertArrayEquals(new String[] { "" }, parser.getInputValuesByName("none"));
	}

	@Test
	public void divTextById() throws IOException {
		// The expected list holds the div's text plus an empty trailing entry. The second case
		// shows text split by a nested div joined with newlines into a single entry.
		assertEquals(Arrays.asList("今日新闻", ""), new HTMLParser1(PAGE).getDivTextById("news"));
		assertEquals(Arrays.asList("外\n内\n后"), new HTMLParser1("<div id=\"n\">外<div>内</div>后</div>").getDivTextById("n"));
	}

	@Test
	public void allLinks() throws IOException {
		HashSet<A> links = new HTMLParser1(PAGE).getAllA();
		// Set comparison ignores link order and works because A bases equals and hashCode on href
		// and text.
		assertEquals(new HashSet<A>(Arrays.asList(new A("/one", "第一"), new A("http://example.test/two", "second"))),
				links);
	}
}
