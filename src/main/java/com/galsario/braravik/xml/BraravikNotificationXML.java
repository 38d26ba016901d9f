/*
 * Maps a notification XML root whose info child element Jackson reads into a BraravikInfoXML,
 * exposed through getInfo.
 */
package com.galsario.braravik.xml;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

@JacksonXmlRootElement
public class BraravikNotificationXML {

    @JacksonXmlProperty(localName = "info")
    private BraravikInfoXML info;

    public BraravikInfoXML getInfo() {
        return info;
    }
}
