/*
 * SAX handler that fills one SupportSessionLog from one XML document. startElement records the
 * local name of the element just opened. characters copies the text into the field matching s1,
 * d1, c1, s2 or s3. endDocument adds the finished entry to the list. startDocument replaces the
 * current entry, so each parse adds one entry, and a handler reused for several parses collects
 * them all in logs.
 */
package com.galsario.remote.servicedesk;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SessionLogHandler extends DefaultHandler {
    private final Logger logger = LoggerFactory.getLogger("ST-ServiceDesk");
    /**
     * Filled only in endDocument, one entry per parsed document.
     */
    private final List<SupportSessionLog> logs = new ArrayList<>();
    private SupportSessionLog currentLog = new SupportSessionLog();
    /**
     * Set by startElement and cleared by characters, so only the first characters call after a
     * start tag is used.
     */
    private String currentElement;

    public List<SupportSessionLog> getLogs() {
        return logs;
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);
        // Text for each known tag overwrites the matching field; a1 is not matched here, so
        // content and attributes are never filled by this handler.
        if (currentElement.equals("s1")) {
            currentLog.title = new String(ch, start, length);
        }
        if (currentElement.equals("d1")) {
            currentLog.detail = new String(ch, start, length);
        }
        if (currentElement.equals("c1")) {
            currentLog.category = new String(ch, start, length);
        }
        if (currentElement.equals("s2")) {
            currentLog.source = new String(ch, start, length);
        }
        if (currentElement.equals("s3")) {
            currentLog.message = new String(ch, start, length);
        }
        // Clearing the name stops later text, such as whitespace after the closing tag, from
        // overwriting the value. It also means only the first chunk is kept if the parser splits
        // one element's text.
        currentElement = "";
    }

    @Override
    public void endDocument() throws SAXException {
        super.endDocument();
        // Adds the same object that getCurrentLog returns, so later changes through that reference
        // show in the list.
        logs.add(currentLog);
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);

    }

    public SupportSessionLog getCurrentLog() {
        return currentLog;
    }

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        // A fresh entry per document keeps a second parse from writing into an entry already added
        // to logs.
        currentLog = new SupportSessionLog();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        currentElement = localName;
    }


}
