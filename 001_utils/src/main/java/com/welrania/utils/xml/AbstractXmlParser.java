package com.welrania.utils.xml;

import com.welrania.utils.UncheckedIOException;
import com.welrania.utils.data.IOUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.Stack;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * A SAX driver that hands each element to startTag and endTag together with the stack of the
 * enclosing tag names. endTag gets the text collected by characters() for that element only.
 * Files are opened through IOUtils, so compressed files are read too; a DTD is never fetched
 * from the network.
 */
public abstract class AbstractXmlParser extends DefaultHandler implements XmlTagHandler {

	private final Stack<String> context = new Stack<String>();
	private final Stack<StringBuilder> contents = new Stack<StringBuilder>();
	private boolean validating = true;

	public AbstractXmlParser() {
	}

	public void setValidating(boolean validating) {
		this.validating = validating;
	}

	public void parse(String filename) {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setValidating(this.validating);
		try (BufferedReader reader = IOUtils.getBufferedReader(filename)) {
			XMLReader xmlReader = factory.newSAXParser().getXMLReader();
			xmlReader.setContentHandler(this);
			xmlReader.setErrorHandler(this);
			xmlReader.setEntityResolver(this);
			InputSource input = new InputSource(reader);
			input.setSystemId(filename);
			xmlReader.parse(input);
		} catch (IOException | SAXException | ParserConfigurationException e) {
			throw new UncheckedIOException("could not parse " + filename, e);
		} finally {
			this.context.clear();
			this.contents.clear();
		}
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes atts) {
		this.contents.push(new StringBuilder());
		startTag(qName, atts, this.context);
		this.context.push(qName);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		this.context.pop();
		endTag(qName, this.contents.pop().toString(), this.context);
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		if (!this.contents.isEmpty()) {
			this.contents.peek().append(ch, start, length);
		}
	}

	@Override
	public InputSource resolveEntity(String publicId, String systemId) {
		return resolveDtd(systemId);
	}

	/**
	 * Looks a DTD up by its file name among the classpath resources under /dtd/; any other
	 * external entity resolves to empty content, so nothing is fetched from the network.
	 */
	public static InputSource resolveDtd(String systemId) {
		String shortSystemId = systemId.substring(systemId.replace('\\', '/').lastIndexOf('/') + 1);
		InputStream stream = AbstractXmlParser.class.getResourceAsStream("/dtd/" + shortSystemId);
		return stream != null ? new InputSource(stream) : new InputSource(new StringReader(""));
	}
}
