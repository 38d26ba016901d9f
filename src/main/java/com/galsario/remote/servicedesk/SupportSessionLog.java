/*
 * Holds one support-session log entry and converts the server's log list JSON into
 * SupportSessionLogList2. Each JSON entry carries an XML string. parseLogList walks it with an
 * XmlPullParser, reads the text after the s1, d1, c1, s2, a1 and s3 start tags into fields, and
 * copies a1's attributes into a map. It then copies time, id and event id straight from the JSON.
 * Entries are Serializable so they can be passed around whole.
 */
package com.galsario.remote.servicedesk;

import com.galsario.braravik.json.BraravikSSInsertLogJson;
import com.galsario.braravik.json.BraravikSSLogListJson;

import java.io.Serializable;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class SupportSessionLog implements Serializable {
    public String time;
    public String supportSessionLogId;
    public long eventId;
    public String title;
    public String detail;
    public String category;
    public String source;
    public String content;
    public String message;

    /**
     * Stays null unless an a1 tag with at least one attribute was parsed.
     */
    public Map<String, String> attributes;


    /**
     * Returns null for null input. A null log array leaves the list's entries null while moreLogs
     * is still copied. Null entries are skipped, so the output can be shorter than the input.
     */
    public static SupportSessionLogList2 parseLogList(BraravikSSLogListJson logListJson) {
        if (logListJson == null) {
            return null;
        }
        SupportSessionLogList2 logList = new SupportSessionLogList2();
        logList.setMoreLogs(logListJson.isMoreLogs());
        if (logListJson.getSupportSessionLog() != null) {
            List<SupportSessionLog> logs = new ArrayList<>();

            for (BraravikSSInsertLogJson xmlLog : logListJson.getSupportSessionLog()) {
                if (xmlLog == null)  {
                    continue;
                }
                SupportSessionLog log = new SupportSessionLog();

                try {
                    // A new factory and parser per entry keeps each XML string parsed on its own.
                    XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                    XmlPullParser xmlPullParser = factory.newPullParser();
                    xmlPullParser.setInput(new StringReader(xmlLog.getLog()));
                    int eventType = xmlPullParser.getEventType();
                    while (eventType != XmlPullParser.END_DOCUMENT) {
                        if (eventType == XmlPullParser.START_TAG) {
                            String tagName = xmlPullParser.getName();
                            // For each known tag the parser steps once to the following event and
                            // takes its text; the loop's own next() then moves past it.
                            if (tagName.equals("s1")) {
                                eventType = xmlPullParser.next();
                                log.title = xmlPullParser.getText();
                            }
                            if (tagName.equals("d1")) {
                                eventType = xmlPullParser.next();
                                log.detail = xmlPullParser.getText();
                            }
                            if (tagName.equals("c1")) {
                                eventType = xmlPullParser.next();
                                log.category = xmlPullParser.getText();
                            }
                            if (tagName.equals("s2")) {
                                eventType = xmlPullParser.next();
                                log.source = xmlPullParser.getText();
                            }
                            if (tagName.equals("a1")) {
                                // Attributes are read while the parser still sits on the a1 start
                                // tag, before next() moves off it.
                                if (xmlPullParser.getAttributeCount() > 0) {
                                    log.attributes = new HashMap<>();
                                    for (int i = 0; i < xmlPullParser.getAttributeCount(); i++) {
                                        log.attributes.put(xmlPullParser.getAttributeName(i), xmlPullParser.getAttributeValue(i));
                                    }
                                }
                                eventType = xmlPullParser.next();
                                log.content = xmlPullParser.getText();
                            }
                            if (tagName.equals("s3")) {
                                eventType = xmlPullParser.next();
                                log.message = xmlPullParser.getText();
                            }
                        }
                        eventType = xmlPullParser.next();
                    }
                } catch (Exception e) {
                }
                // These come from the JSON rather than the XML, so they are set even when the XML
                // could not be parsed.
                log.time = xmlLog.getTime();
                log.supportSessionLogId = xmlLog.getSupportSessionLogId();
                log.eventId = xmlLog.getEventId();
                logs.add(log);
            }

            logList.setSupportSessionLog(logs);
        }
        return logList;
    }
}
