package com.galsario.braravik.xml;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

/**
 * Notification read from a {@code systemcrisis} root element.
 */
@JacksonXmlRootElement(localName = "systemcrisis")
public class BraravikSystemcrisisXML extends BraravikNotificationXML {
}
