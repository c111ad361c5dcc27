/*
 * Holds one link's href and its text. equals and hashCode compare both fields with null-safe
 * Objects helpers, so equal links collapse into one entry in a hash set.
 */
package com.uu.http.html.dom;

import java.util.Objects;

/**
 * 一个链接：href 和链接文字
 */
public class A extends HTMLModel {
	String href;
	String text;
	public A(String href, String text) {
		this.href = href;
		this.text = text;
	}
	public String getHref() {
		return href;
	}
	public String getText() {
		return text;
	}
	public boolean equals(Object o) {
		if (!(o instanceof A)) {
			return false;
		}
		A other = (A) o;
		return Objects.equals(href, other.href) && Objects.equals(text, other.text);
	}
	public int hashCode() {
		return Objects.hash(href, text);
	}
}
