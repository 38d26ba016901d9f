/*
 * Converts a profile to and from XML with Android's pull parser and serializer. parse looks only
 * at start tags: an STProfile tag creates the profile handler and reads its attributes, and any
 * other tag that WidgetXmlFactory maps to a handler becomes a widget handler, kept in document
 * order. The widgets are handed to the profile only after the whole document is read, so they may
 * appear before or after the STProfile tag. write emits the profile as one root element and lets
 * ProfileXmlHandler add its attributes and children. Failures are logged and reported as null or
 * false, not thrown.
 */
package com.galsario.remote.xpad.profile.xmlparse;

import android.util.Xml;

import com.galsario.remote.xpad.bar.ProfileCodec;
import com.galsario.remote.xpad.profile.dao.ProfileInfo;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class ProfileXmlCodec implements ProfileCodec {

    private   Logger                    logger      = LoggerFactory.getLogger("ST-XPad");

    @Override
    public ProfileInfo parse(InputStream in) {
        XmlPullParser pullParser    = Xml.newPullParser();
        ProfileXmlHandler profileXML = null;
        WidgetXmlHandler<?> currentWidget;
        // Collects widget handlers for the whole document; a second STProfile tag replaces the
        // profile handler but keeps the widgets already collected.
        List<WidgetXmlHandler<?>>  widgets     = new ArrayList<>();
        try
        {
            pullParser.setInput(in, "UTF-8");
            int eventType = pullParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        String tagName = pullParser.getName();
                        if(tagName.equals("STProfile"))
                        {
                            profileXML = new ProfileXmlHandler();
                            profileXML.readAttributes(pullParser);
                        }
                        else if((currentWidget = WidgetXmlFactory.createHandler(tagName)) != null)
                        {
                            currentWidget.readAttributes(pullParser);
                            widgets.add(currentWidget);
                        }
                        break;
                    default:
                        break;
                }
                eventType = pullParser.next();
            }
            // Without an STProfile tag the collected widgets are dropped and null is returned.
            if(profileXML != null)
                profileXML.addDevices(widgets);
        }catch (Exception e)
        {
            // Failures are logged, not thrown. Any failure discards the partly read profile, so
            // a profile is never returned without its widgets.
            logger.error("xml to object failed", e);
            profileXML = null;
        }
        // Null when the input had no STProfile tag or failed to parse.
        return profileXML != null ? profileXML.getOwnProfile() : null;
    }

    @Override
    public boolean write(ProfileInfo profile, OutputStream out) {
        XmlSerializer serializer = Xml.newSerializer();
        ProfileXmlHandler profileXML    = new ProfileXmlHandler(profile);
        try {
            serializer.setOutput(out, "UTF-8");
            // Writes the XML declaration with UTF-8 encoding and standalone set to yes before the
            // root element.
            serializer.startDocument("UTF-8", true);

            serializer.startTag("", profileXML.getTagName());
            profileXML.writeAttributes(serializer);
            profileXML.writeChildren(serializer);
            serializer.endTag("", profileXML.getTagName());

            serializer.endDocument();
            return true;
        }catch (Exception e)
        {
            logger.error("object to xml failed!", e);
        }
        return false;
    }
}
