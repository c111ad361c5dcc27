/*
 * Exposes HTMLEditorKit's protected parser getter to this package's classes.
 */
package com.uu.http.html;

import javax.swing.text.html.HTMLEditorKit;

class ParserKit extends HTMLEditorKit{
	protected HTMLEditorKit.Parser getParser(){
		return super.getParser();
	}
}
