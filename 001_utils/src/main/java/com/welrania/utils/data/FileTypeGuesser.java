package com.welrania.utils.data;

import com.welrania.utils.xml.AbstractXmlParser;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Locale;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipFile;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * This class tries to guess the file type of a file.
 */
public class FileTypeGuesser {

    private boolean isXml = false;
    private String xmlSystemId = null;
    private String xmlPublicId = null;
    private String xmlRootElement = null;

    /**
     * Creates a new file type guesser and tries to guess the file type of the
     * given file.
     * 
     * @param filename
     *            The file to be inspected.
     * @throws IOException
     *             If the file could not be opened or parsed.
     */
    public FileTypeGuesser(String filename) throws IOException {
        // Only .xml files or zips holding a single .xml entry are parsed; any other file leaves
        // isXml false.
        if (IOUtils.hasFileEnding(filename, ".xml") || zipContainsXml(filename)) {
            guessFileTypeXml(filename);
        }
    }

    /**
     * True only when the zip has exactly one entry, ignoring __MACOSX entries, and its name ends
     * in .xml in any case.
     */
    private boolean zipContainsXml(String filename) throws IOException {
        String name = filename.toLowerCase(Locale.ROOT);
        if (name.endsWith(".zip")) {
            ZipFile zf = new ZipFile(filename);
            ZipArchiveEntry firstEntry = null;
            Enumeration<? extends ZipArchiveEntry> e = zf.getEntries();
            while (e.hasMoreElements()) {
                ZipArchiveEntry entry = e.nextElement();
                if (entry.getName().startsWith("__MACOSX")) {
                    continue;
                }
                // A second entry means the archive is not a single document.
                if (firstEntry != null) {
                    zf.close();
                    return false;
                }
                firstEntry = entry;
            }
            if (firstEntry == null) {
                zf.close();
                return false;
            }
            zf.close();
            String internalName = firstEntry.getName().toLowerCase(Locale.ROOT);
            return internalName.endsWith(".xml");
        }
        return false;
    }

    private void guessFileTypeXml(String fileName) throws IOException {
        final SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setValidating(false);
        factory.setNamespaceAware(true);

        try {
            final XmlHandler handler = new XmlHandler();

            InputSource input = new InputSource(IOUtils.getBufferedReader(fileName));

            factory.setFeature("http://apache.org/xml/features/validation/schema", true);

            SAXParser parser = factory.newSAXParser();
            XMLReader reader = parser.getXMLReader();
            reader.setContentHandler(handler);
            reader.setErrorHandler(handler);
            reader.setEntityResolver(handler);

            try {
                // Parsing normally ends with XMLTypeDetectionException thrown at the first
                // element; a document without elements returns here with isXml still false.
                reader.parse(input);
            }
            catch (UnknownHostException e) {
                // An unreachable host while resolving an external entity still
                // yields the detected entity information
                if (handler.exception != null) {
                    // Rethrown so the catch below records the entity information. With no entity
                    // recorded, the method returns with isXml false.
                    throw handler.exception;
                }
            }
        }
        catch (SAXException e) {
            throw new IOException("SAXException: " + e.getMessage());
        }
        catch (ParserConfigurationException e) {
            throw new IOException("ParserConfigurationException: " + e.getMessage());
        }
        catch (XMLTypeDetectionException e) {
            this.isXml = true;
            this.xmlPublicId = e.publicId;
            this.xmlSystemId = e.systemId;
            if (this.xmlSystemId != null) {
                // Keeps only the file name, treating both / and \ as separators, so "a\b/c.dtd"
                // becomes "c.dtd".
                this.xmlSystemId = xmlSystemId
                        .substring(xmlSystemId.replace('\\', '/').lastIndexOf("/") + 1);
            }
            this.xmlRootElement = e.rootTag;
        }
    }

    /**
     * Determines whether the file is an XML document.
     * 
     * @return True if the file is an XML document.
     */
    public boolean isXml() {
        return isXml;
    }

    /**
     * Returns the file name part of the systemId of the first external entity
     * resolved while parsing the XML document.
     * 
     * @return The systemId of the XML entity, or null if there is no first XML
     *         entity.
     */
    public String getXmlSystemId() {
        return xmlSystemId;
    }

    /**
     * The publicId of the first external entity resolved while parsing the XML
     * document.
     * 
     * @return The publicId of the first entity, or null if there is no first
     *         entity.
     */
    public String getXmlPublicId() {
        return xmlPublicId;
    }

    /**
     * The name of the first encountered element in the XML document.
     * 
     * @return The root element name, or null if the parser did not encounter
     *         any element.
     */
    public String getXmlRootElement() {
        return xmlRootElement;
    }

    /**
     * Records the first external entity's ids and the first element's name, then stops the parse.
     */
    private static final class XmlHandler extends DefaultHandler {

        private XMLTypeDetectionException exception;
        private boolean detectedFirstEntity = false;

        public XmlHandler() {
        }

        @Override
        public InputSource resolveEntity(String publicId, String systemId) {
            // Only the first entity's ids are kept; later entities are resolved but not recorded.
            if (!detectedFirstEntity) {
                exception = new XMLTypeDetectionException(publicId, systemId);
                detectedFirstEntity = true;
            }

            // DTDs are looked up by file name among classpath resources under /dtd/; unknown
            // external entities resolve to empty content instead of being fetched.
            return AbstractXmlParser.resolveDtd(systemId);
        }

        @Override
        public void startElement(String uri, String localName, String qName,
                Attributes atts) throws SAXException {
            // Namespaced elements report their local name, others their qualified name.
            String tag = uri.length() == 0 ? qName : localName;
            if (exception == null) {
                // No external entity was seen, so both ids stay null.
                exception = new XMLTypeDetectionException(null, null);
            }
            exception.rootTag = tag;
            // The root element has been found, so stop the SAX parser by
            // throwing an exception
            throw exception;
        }

    }

    /**
     * Unchecked, so startElement can throw it through parse() to carry the result out.
     */
    private static final class XMLTypeDetectionException extends RuntimeException {

        private static final long serialVersionUID = 1L;

        public final String publicId;
        public final String systemId;
        public String rootTag;

        public XMLTypeDetectionException(String publicId, String systemId) {
            this.publicId = publicId;
            this.systemId = systemId;
        }

        @Override
        public synchronized Throwable fillInStackTrace() {
            // Skips capturing the stack trace
            return this;
        }
    }
}
