/*
 * Base for elements whose content is a list of STAction children, bound to a DeviceInfo subclass
 * whose tag name the subclass supplies. Writing emits a repeat attribute, then wraps each
 * ActionInfo of the bound object in an ActionXmlHandler and emits one child element per action.
 * Reading takes the repeat flag, parses STAction children up to this element's own end tag, and
 * replaces the object's action list with the parsed actions.
 */
package com.galsario.remote.xpad.profile.xmlparse;

import androidx.annotation.NonNull;

import com.galsario.remote.xpad.profile.dao.ActionInfo;
import com.galsario.remote.xpad.profile.dao.DeviceInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public abstract class ActionListXmlHandler<E extends DeviceInfo> implements XmlElementHandler
{
    protected final E   target;
    protected final E   info;

    protected ActionListXmlHandler(E aInfo)
    {
        // info and target refer to the same object; reads go through info and writes through
        // target.
        info = aInfo;
        target = info;
    }

    public E    getTarget()
    {
        return target;
    }

    public final List<ActionXmlHandler> getActionHandlers()
    {
        List<ActionXmlHandler> handlers = new ArrayList<>();
        for (ActionInfo actionInfo : info.getActionList()) {
            handlers.add(ActionXmlHandler.wrap(actionInfo));
        }
        return handlers;
    }

    public final boolean isRepeat()
    {
        // Any mode other than NONE counts as repeating, so a mode that is neither ALL nor NONE is
        // written as true and read back as ALL.
        return info.getRepeatPolicy().eMode != DeviceInfo.RepeatMode.NONE;
    }

    public final void setActionHandlers(List<ActionXmlHandler> handlers)
    {
        List<ActionInfo> actionInfos = new ArrayList<>();
        for (ActionXmlHandler handler : handlers) {
            // getOwnInfo is non-null only for handlers made with the no-argument constructor,
            // which is how readAttributes creates them.
            actionInfos.add(handler.getOwnInfo());
        }
        target.setActionList(actionInfos);
    }

    public final void setRepeat(boolean isRepeat)
    {
        target.mRepeat.eMode = isRepeat ? DeviceInfo.RepeatMode.ALL : DeviceInfo.RepeatMode.NONE;
    }

    @Override
    public void writeChildren(@NonNull XmlSerializer serializer) throws IOException
    {
        List<ActionXmlHandler> handlers = getActionHandlers();
        if (handlers.isEmpty())
            return;

        for (int i = 0; i < handlers.size(); i++) {
            final XmlElementHandler handler = handlers.get(i);
            // Each child is written as start tag, attributes, children, then end tag, in the empty
            // namespace; XmlSerializer requires attributes to come before any content the child
            // writes.
            serializer.startTag("", handler.getTagName());
            handler.writeAttributes(serializer);
            handler.writeChildren(serializer);
            serializer.endTag("", handler.getTagName());
        }
    }

    @Override
    public void writeAttributes(@NonNull XmlSerializer serializer) throws IOException
    {
        XmlAttrs.writeAttribute(serializer, "repeat", isRepeat());
    }


    @Override
    public void        readAttributes(@NonNull XmlPullParser xpp)  throws XmlPullParserException, IOException
    {
        // Expects the parser to be on this element's start tag. The loop ends at the first end tag
        // that carries this handler's tag name; nDepth is never raised, so nested elements with
        // the same name are not counted.
        setRepeat(XmlAttrs.readBoolean(xpp, "repeat", false));

        final List<ActionXmlHandler> handlers = new ArrayList<>();
        int nDepth = 1;
        int event;
        while (nDepth > 0) {
            event = xpp.next();
            if (event == XmlPullParser.START_TAG && ActionXmlHandler.ACTION_TAG.equals(xpp.getName())) {
                final ActionXmlHandler action = new ActionXmlHandler();
                ((XmlElementHandler) action).readAttributes(xpp);
                handlers.add(action);
            } else if (event == XmlPullParser.END_TAG ) {
                if (this.getTagName().equals(xpp.getName())) {
                    nDepth--;
                }
            }
        }

        setActionHandlers(handlers);
    }
}
