/*
 * Base for writers that emit XML text through the writer field, which a subclass must set before
 * any write call. Helpers write the declaration, doctype, root tag with schema location, start and
 * end tags, and text content, escaping special characters along the way. With pretty printing on,
 * indentationLevel tracks open elements: a start tag writes a newline, indents and increments, and
 * an end tag decrements, then writes a newline and indents. Content written with allowWhitespaces
 * false sets noWhitespaces, so the next end tag stays on the same line and clears the flag. Start
 * and end calls must balance, or the indentation drifts.
 */
package com.welrania.utils.xml;

import java.io.BufferedWriter;
import java.io.IOException;

public abstract class AbstractXmlWriter {

	protected static final String NL = "\n";
	protected BufferedWriter writer = null;
	protected Boolean useCompression = null;

	public static final String XMLNS = "xmlns";
	public static final String DEFAULTSCHEMANAMESPACELOCATION = "http://www.w3.org/2001/XMLSchema-instance";

	/**
	 * Number of indentation strings written before the next tag; each open element adds one.
	 */
	private int indentationLevel = 0;
	private String indentationString = "\t";
	private boolean doPrettyPrint = true;
	/**
	 * Set by writeContent for inline content. At level 0, start a, content x, end a gives
	 * "\n<a>x</a>".
	 */
	private boolean noWhitespaces = false;


	public void setPrettyPrint(boolean doPrettyPrint) {
		this.doPrettyPrint = doPrettyPrint;
	}


	public void setIndentationString(String indentationString) {
		this.indentationString = indentationString;
	}


	protected void setIndentationLevel(int level) {
		this.indentationLevel = level;
	}


	protected int getIndentationLevel() {
		return this.indentationLevel;
	}


	protected void writeXmlHead() throws IOException {
		this.writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		if (this.doPrettyPrint) {
			this.writer.write(NL);
		}
	}


	// Currently writes document type def headers for dtd-files
	protected void writeDoctype(String rootTag, String dtdUrl) throws IOException {
		// The trailing newline is written even when pretty printing is off.
		this.writer.write("<!DOCTYPE " + rootTag + " SYSTEM \"" + dtdUrl + "\">" + NL);
	}
	 


	private void indent() throws IOException {
		for (int i = 0; i < this.indentationLevel; i++) {
			this.writer.write(this.indentationString);
		}
	}


	/**
	 * The root tag starts a new line but is not indented, and the level rises by one for its
	 * children.
	 */
	protected void writeRootTagWithXsd(String tagname, XmlAttributes attributes, String xsdUrl) throws IOException {
		if (this.doPrettyPrint) {
			this.writer.write(NL);
			this.indentationLevel++;
		}

		this.writer.write("<" + tagname);

		writer.write(" xmlns:xsi=\"" + DEFAULTSCHEMANAMESPACELOCATION + "\"");
		writer.write(" xsi:noNamespaceSchemaLocation=\"" + xsdUrl + "\"");

		if (attributes != null) {
			for (XmlAttributes.XmlAttribute attribute : attributes.getAttributes()) {
				this.writer.write(" " + attribute.name + "=\"" + encodeAttributeValue(attribute.value) + "\"");
			}
		}
		this.writer.write(">");
	}


	protected void writeStartTag(String tagname, XmlAttributes attributes) throws IOException {
		writeStartTag(tagname, attributes, false);
	}


	/**
	 * With closeElement true, the level is raised and lowered again, so the following sibling
	 * keeps the same indentation.
	 */
	protected void writeStartTag(String tagname, XmlAttributes attributes, boolean closeElement) throws IOException {
		if (this.doPrettyPrint) {
			this.writer.write(NL);
			indent();
			this.indentationLevel++;
		}
		this.writer.write("<" + tagname);
		if (attributes != null) {
			for (XmlAttributes.XmlAttribute attribute : attributes.getAttributes()) {
				this.writer.write(" " + attribute.name + "=\"" + encodeAttributeValue(attribute.value) + "\"");
			}
		}
		if (closeElement) {
			this.writer.write("/>");

			// Empty tag => reduce indentation for next tag to the same level
			if (this.doPrettyPrint) {
				this.indentationLevel--;
			}
		} else {
			this.writer.write(">");
		}
	}


	/**
	 * With whitespace allowed at level 1, the content goes on its own line at level 2, for example
	 * "\n\t\tx", and the level returns to 1 afterwards.
	 */
	protected void writeContent(String content, boolean allowWhitespaces) throws IOException {
		if (this.doPrettyPrint) {
			this.noWhitespaces = !allowWhitespaces;

			if (!this.noWhitespaces) {
				this.writer.write(NL);
				this.indentationLevel++;
				indent();
			}
		}

		if (content.contains("<") || content.contains("&") || content.contains(">")) {
			this.writer.write(encodeContent(content));
		} else {
			this.writer.write(content);
		}

		if (!this.noWhitespaces) {
			this.indentationLevel--;
		}
	}


	/**
	 * Decrements before indenting, so the end tag lines up with its start tag.
	 */
	protected void writeEndTag(String tagname) throws IOException {
		if (doPrettyPrint) {
			this.indentationLevel--;
			if (!noWhitespaces) {
				this.writer.write(NL);
				indent();
			} else {
				this.noWhitespaces = false;
			}
		}
		this.writer.write("</" + tagname + ">");
	}


	/**
	 * Escapes <, " and & only, since values are always written in double quotes: a"b&c becomes
	 * a&quot;b&amp;c.
	 */
	protected String encodeAttributeValue(String attributeValue) {
		// Returns the same string when none of the three characters occurs.
		if (!attributeValue.contains("&") && !attributeValue.contains("\"") && !attributeValue.contains("<"))
			return attributeValue;

		StringBuilder bf = new StringBuilder();
		int len = attributeValue.length();
		for (int pos = 0; pos < len; pos++) {
			char ch = attributeValue.charAt(pos);
			if (ch == '<') {
				bf.append("&lt;");
			} else if (ch == '"') {
				bf.append("&quot;");
			} else if (ch == '&') {
				bf.append("&amp;");
			} else {
				bf.append(ch);
			}
		}
		return bf.toString();
	}


	/**
	 * Escapes <, > and &; quotes are left, as text content needs no quote escaping: a<b becomes
	 * a&lt;b.
	 */
	protected String encodeContent(String content) {
		if (!content.contains("&") && !content.contains("<") && !content.contains(">"))
			return content;

		StringBuilder bf = new StringBuilder();
		int len = content.length();
		for (int pos = 0; pos < len; pos++) {
			char ch = content.charAt(pos);
			if (ch == '<') {
				bf.append("&lt;");
			} else if (ch == '>') {
				bf.append("&gt;");
			} else if (ch == '&') {
				bf.append("&amp;");
			} else {
				bf.append(ch);
			}
		}
		return bf.toString();
	}


}
