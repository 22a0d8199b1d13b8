/*
 * Callback pair for XML start and end tags; each call is also given a stack of strings.
 */
package com.welrania.utils.xml;

import java.util.Stack;

import org.xml.sax.Attributes;

public interface XmlTagHandler {
	public void startTag(String tagName, Attributes attributes, Stack<String> stackTrace);
	public void endTag(String uri, String localName, Stack<String> stackTrace);
}
