/*
 * Answers queries about one stored HTML string: each query wraps the string in a fresh
 * StringReader, runs the Swing HTML parser over it with a new CallBack, and returns the field that
 * callback filled. Queries share no results, so they can be repeated in any order.
 */
package com.uu.http.html;

import com.uu.http.html.dom.A;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashSet;
import java.util.List;

import javax.swing.text.html.HTMLEditorKit;

public class HTMLParser1 {
	 HTMLEditorKit.Parser parser;
	 String html;
	 StringReader in;
	 static{
		try {
			Class.forName("com.uu.http.log.LoadConfigFile");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}
	HTMLParser1(){}
	public HTMLParser1(String html)throws IOException{
		this.html = html;
		// ParserKit makes HTMLEditorKit's protected getParser reachable from here.
		this.parser = new ParserKit().getParser();
		
	}
	
	public String getInputValueByName(String name) throws IOException{
		CallBack c = new CallBack(name);
		in = new StringReader(html);
		parser.parse(in, c, true);
		return c.value;
	}
	public String getInputValueById(String id) throws IOException{
		CallBack c = new CallBack(id);
		in = new StringReader(html);
		parser.parse(in, c, true);
		return c.value;
	}
	public String[] getInputValuesByName(String name) throws IOException{
		CallBack c = new CallBack(name);
		in = new StringReader(html);
		parser.parse(in, c, true);
		// With no match values is empty and the split yields one empty string; a value that itself
		// contains a comma comes back in pieces.
		return c.values.toString().split(",");
	}
	public List<String> getDivTextById(String id)throws IOException{
		CallBack c = new CallBack(id);
		in = new StringReader(html);
		parser.parse(in, c, true);
		return c.textList;
	}
	public HashSet<A> getAllA()throws IOException{
		CallBack c = new CallBack();
		in = new StringReader(html);
		parser.parse(in, c, true);
		return c.aSet;
	}
	
}
