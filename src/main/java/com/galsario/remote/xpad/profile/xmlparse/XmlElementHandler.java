package com.galsario.remote.xpad.profile.xmlparse;

import androidx.annotation.NonNull;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Contract for one XML element. ProfileXmlHandler writes each child in order: startTag,
 * writeAttributes, writeChildren, endTag.
 */
public interface XmlElementHandler {
    /**
     * Write the children of this element.
     */
    void writeChildren(@NonNull XmlSerializer serializer) throws IOException;

    /**
     * Write the Attributes of this element
     */
    void writeAttributes(@NonNull XmlSerializer serializer) throws IOException;

    /**
     * Read and set the Attributes of this element
     */
    void readAttributes(@NonNull XmlPullParser parser) throws XmlPullParserException, IOException;

    /**
     * The tag name of this element
     */
    String getTagName();
}
