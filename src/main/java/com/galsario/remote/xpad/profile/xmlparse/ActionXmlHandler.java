/*
 * Maps one ActionInfo to an STAction element that has a region_id attribute and one STActionEvent
 * child per event. A handler either wraps an existing ActionInfo for writing, leaving ownInfo
 * null, or creates and owns a new one for reading. The setters write to ownInfo, so they work only
 * on an owning handler.
 */
package com.galsario.remote.xpad.profile.xmlparse;

import androidx.annotation.NonNull;

import com.galsario.remote.xpad.profile.dao.ActionInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class ActionXmlHandler implements XmlElementHandler
{
    public static final String  ACTION_TAG  = "STAction";

    /**
     * The object the getters read; for an owning handler it is the same object as ownInfo.
     */
    private final ActionInfo    info;

    private final ActionInfo    ownInfo;

    /**
     * Wraps the given action without copying it, for writing.
     */
    public static ActionXmlHandler wrap(ActionInfo actionInfo) {
        return new ActionXmlHandler(actionInfo);
    }

    public ActionXmlHandler()
    {
        ownInfo = new ActionInfo();
        info = ownInfo;
    }

    public ActionXmlHandler(ActionInfo actionInfo) {
        ownInfo = null;
        info = actionInfo;
    }

    public ActionInfo   getOwnInfo()
    {
        return ownInfo;
    }

    /**
     * Returns null rather than an empty list when there are no events. Otherwise it returns a
     * fixed-size list of new handlers, each loaded from one event in order.
     */
    public List<ActionEventXmlHandler>  getEventHandlers()
    {
        ActionInfo.Event[] events = info.getEvents();
        if (events == null || events.length == 0)
            return null;

        ActionEventXmlHandler[] ret = new ActionEventXmlHandler[events.length];
        int i = 0;
        for (ActionInfo.Event event : events)
        {
            ret[i] = new ActionEventXmlHandler();
            ret[i++].loadEvent(event);
        }
        return Arrays.asList(ret);
    }

    public int  getRegion()
    {
        return info.getRegion();
    }

    public void setEventHandlers(List<ActionEventXmlHandler> handlers)
    {
        // Builds each handler's event in list order; a handler whose type matches none of the four
        // known names leaves a null entry in the array.
        ActionInfo.Event[] events = new ActionInfo.Event[handlers.size()];
        int i = 0;
        for (ActionEventXmlHandler handler : handlers) {
            handler.buildEvent();
            events[i++] = handler.event;
        }
        ownInfo.setEventList(events);
    }

    /**
     * Throws NullPointerException on a wrapping handler, whose ownInfo is null.
     */
    public void setRegion(int regionID)
    {
        ownInfo.setRegion(regionID);
    }

    @Override
    public String getTagName() {
        return ACTION_TAG;
    }

    @Override
    public void        writeChildren(@NonNull XmlSerializer serializer) throws IOException
    {
        List<ActionEventXmlHandler> handlers = getEventHandlers();
        // no events means no child elements
        if (handlers == null)
            return;
        for(int i = 0; i < handlers.size(); i++) {
            final XmlElementHandler handler = handlers.get(i);
            serializer.startTag("", handler.getTagName());
            handler.writeAttributes(serializer);
            handler.writeChildren(serializer);
            serializer.endTag("", handler.getTagName());
        }
    }

    @Override
    public void        writeAttributes(@NonNull XmlSerializer serializer) throws IOException
    {
        XmlAttrs.writeAttribute(serializer, "region_id", getRegion());
    }


    @Override
    public void        readAttributes(@NonNull XmlPullParser xpp)  throws XmlPullParserException, IOException
    {
        // Region defaults to 0 when the attribute is absent. The loop collects STActionEvent
        // children and stops at the first closing STAction tag, so on return the parser is on this
        // element's end tag.
        setRegion(XmlAttrs.readInt(xpp, "region_id", 0));

        final List<ActionEventXmlHandler> handlers = new ArrayList<>();
        int nDepth = 1;
        int event;
        while (nDepth > 0) {
            event = xpp.next();
            if (event == XmlPullParser.START_TAG && ActionEventXmlHandler.TAG_ACTION_EVENT.equals(xpp.getName())) {
                final ActionEventXmlHandler actionEvent = new ActionEventXmlHandler();
                ((XmlElementHandler) actionEvent).readAttributes(xpp);
                handlers.add(actionEvent);
            } else if (event == XmlPullParser.END_TAG ) {
                if (this.getTagName().equals(xpp.getName())) {
                    nDepth--;
                }
            }
        }

        setEventHandlers(handlers);
    }
}
