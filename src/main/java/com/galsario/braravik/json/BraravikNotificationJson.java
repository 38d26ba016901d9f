/*
 * This is a notification record built from a BraravikInfoXML. It copies kind, link, text and until
 * as strings and turns the severity and number fields into Integers.
 */
package com.galsario.braravik.json;

import app.util.UrlUtils;

import com.galsario.braravik.xml.BraravikInfoXML;

public class BraravikNotificationJson {
    private String kind;
    private Integer severity;
    private String link;
    private Integer id;
    private String text;
    private String until;

    public BraravikNotificationJson(BraravikInfoXML xml) {
        kind = xml.getKind();
        // Severity is parsed only when UrlUtils.isEmpty says it is not empty, and otherwise stays
        // null. For example, "3" becomes 3, while a non-numeric string throws
        // NumberFormatException out of this constructor.
        if (!UrlUtils.isEmpty(xml.getSeverity())) {
            severity = Integer.parseInt(xml.getSeverity());
        }
        link = xml.getLink();
        // The XML number field becomes id by the same rule: it is parsed only when not empty and
        // otherwise left null.
        if (!UrlUtils.isEmpty(xml.getNo())) {
            id = Integer.parseInt(xml.getNo());
        }
        text = xml.getText();
        until = xml.getUntil();
    }

    public Integer getId() {
        return id;
    }

    public String getKind() {
        return kind;
    }

    public String getLink() {
        return link;
    }

    public Integer getSeverity() {
        return severity;
    }

    public String getText() {
        return text;
    }

    public String getUntil() {
        return until;
    }
}
