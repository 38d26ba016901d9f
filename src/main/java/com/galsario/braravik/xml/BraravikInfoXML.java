/*
 * Maps one info XML element for Jackson. link and text come from child elements, while until, no,
 * kind and severity come from attributes of the element itself. Jackson fills the annotated fields
 * directly, and the class exposes them through getters only.
 */
package com.galsario.braravik.xml;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

@JacksonXmlRootElement
public class BraravikInfoXML {

    @JacksonXmlProperty(localName = "link")
    private String link;

    @JacksonXmlProperty(localName = "text")
    private String text;

    @JacksonXmlProperty(isAttribute = true, localName = "until")
    private String until;

    @JacksonXmlProperty(isAttribute = true, localName = "no")
    private String no;

    @JacksonXmlProperty(isAttribute = true, localName = "kind")
    private String kind;

    @JacksonXmlProperty(isAttribute = true, localName = "severity")
    private String severity;

    /**
     * Each getter returns null when its element or attribute was absent.
     */
    public String getKind() {
        return kind;
    }

    public String getLink() {
        return link;
    }

    public String getNo() {
        return no;
    }

    public String getSeverity() {
        return severity;
    }

    public String getText() {
        return text;
    }

    public String getUntil() {
        return until;
    }
}
