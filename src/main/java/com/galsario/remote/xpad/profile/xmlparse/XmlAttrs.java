/*
 * Static helpers that convert single XML attributes to and from Java values. Missing or malformed
 * numbers become the caller's default instead of an exception, and null values are never written.
 */
package com.galsario.remote.xpad.profile.xmlparse;

import androidx.annotation.NonNull;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class XmlAttrs {

    public static boolean readBoolean(XmlPullParser parser, String name, boolean defaultValue) {
        boolean value;
        String attributeValue = parser.getAttributeValue(null, name);
        // YES and NO in any case map directly. Other text goes through Boolean.parseBoolean, so
        // "True" gives true, while "1" or an absent attribute gives false.
        if ("NO".equalsIgnoreCase(attributeValue)) {
            return false;
        }
        if ("YES".equalsIgnoreCase(attributeValue)) {
            return true;
        }
        try {
            value = Boolean.parseBoolean(attributeValue);
        } catch (Exception unused) {
            value = defaultValue;
        }
        return value;
    }

    public static float readFloat(XmlPullParser parser, String name, float defaultValue) {
        String attributeValue = parser.getAttributeValue(null, name);
        try {
            // A missing attribute passes null here, which also throws and so also ends in
            // defaultValue, as in readInt.
            return Float.parseFloat(attributeValue);
        } catch (Exception unused) {
            return defaultValue;
        }
    }

    public static int readInt(XmlPullParser parser, String name, int defaultValue) {
        String attributeValue = parser.getAttributeValue(null, name);
        try {
            return Integer.parseInt(attributeValue);
        } catch (Exception unused) {
            return defaultValue;
        }
    }

    public static void writeAttribute(XmlSerializer serializer, @NonNull String name, Object value) throws IOException {
        // Null values produce no attribute at all. Other values are written in no namespace using
        // their String.valueOf text.
        if (value != null) {
            serializer.attribute("", name, String.valueOf(value));
        }
    }

    public static String readString(XmlPullParser parser, String name) {
        return parser.getAttributeValue(null, name);
    }
}
