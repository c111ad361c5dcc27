package com.uu.http.html;

import com.uu.http.html.dom.A;
import com.uu.http.html.dom.HTMLModel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML.Attribute;
import javax.swing.text.html.HTML.Tag;
import javax.swing.text.html.HTMLEditorKit;

/**
 * Use one instance per parse. name is matched against the NAME or ID of inputs and the ID of divs.
 */
class CallBack extends HTMLEditorKit.ParserCallback{
	StringBuffer values = new StringBuffer();
	StringBuffer divText = new StringBuffer();
	String name,value,href;
	boolean isLink,isDIV;
	// divs opened inside the target div and not yet closed
	int depth;
	HashSet<A> aSet = new HashSet<A>();
	List<String> textList = new ArrayList<String>();
	CallBack(String name){
		this.name = name;
	}
	CallBack(){
		this.name = "";
	}
	HTMLModel getElementById(String id){
		return null;
	}
	public void handleStartTag(Tag t,
		MutableAttributeSet a, int pos){
		if (t == Tag.INPUT){
			// value keeps the last matching input, while values gathers every match, each followed
			// by a comma.
			if (name.equals(a.getAttribute(Attribute.NAME)) || name.equals(a.getAttribute(Attribute.ID))){
				value = (String) a.getAttribute(Attribute.VALUE);
				values.append(value + ",");
			}
		}
		if (t == Tag.A){
			isLink = true;
			href = (String) a.getAttribute(Attribute.HREF);
		}
		if (t == Tag.DIV){
			if (isDIV){
				depth++;
			} else if (name.equals(a.getAttribute(Attribute.ID))){
				isDIV = true;				
			}
		}
	}
	public void handleSimpleTag(Tag t,
            MutableAttributeSet a, int pos){
		// Simple tags such as input get the same checks as start tags.
		handleStartTag(t,a,pos);
	}
	public void handleText(char[] chr, int pos){
		String text = new String(chr);
		if (isLink){
			// Each text chunk inside a link adds its own entry. After a link closes, href is reset
			// to "#".
			aSet.add(new A(href,text.replace("\n", "")));
		}
		if (isDIV){
			divText.append(text + "\n");
		}
		
	}
	public void handleEndTag(Tag t,int pos){
		if (t == Tag.A){
			isLink = false;
			href = "#";
		}
		// A div closing inside the target only lowers depth. Every other closing div records the
		// collected text, so unmatched divs add empty strings to textList.
		if (t == Tag.DIV && depth > 0){
			depth--;
		} else if (t == Tag.DIV){
			textList.add(divText.toString().trim());
			divText.delete(0, divText.length());
			isDIV = false;
		}
	}
}
