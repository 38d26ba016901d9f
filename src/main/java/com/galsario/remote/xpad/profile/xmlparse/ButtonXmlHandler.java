/*
 * Reads and writes STButton elements, adding toggle, trigger and BGColor attributes to those
 * handled by WidgetXmlHandler. Getters read from info and setters write to target. The trigger is
 * stored as a ButtonInfo.TriggerType but carried in XML as its name.
 */
package com.galsario.remote.xpad.profile.xmlparse;

import androidx.annotation.NonNull;

import com.galsario.remote.xpad.profile.dao.ButtonInfo;

import java.io.IOException;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class ButtonXmlHandler extends WidgetXmlHandler<ButtonInfo>
{
    public static final String             BUTTON_TAG  = "STButton";

    public static ButtonXmlHandler        wrap(ButtonInfo info) {
        return new ButtonXmlHandler(info);
    }

    public ButtonXmlHandler()
    {
        this(new ButtonInfo());
    }

    private ButtonXmlHandler(ButtonInfo apBtnInfo)
    {
        super(apBtnInfo);
    }

    public int getBGColor()
    {
        return info.getBGColor();
    }
    public boolean getToggleMode()
    {
        return info.getToggleMode();
    }

    public String getTriggerName()
    {
        return info.getTrigger().toString();
    }

    public void setBGColor(int argb)
    {
        target.setBGColor(argb);
    }

    public void setToggleMode(boolean bToggle)
    {
        target.setToggle(bToggle);
    }

    public void setTriggerName(String triggerName)
    {
        // Falls back to DEFAULT for a null name, since toUpperCase on null throws, and for an
        // unknown name; e.g. "default" is upper-cased with Locale.US to DEFAULT, and "xyz" also
        // yields DEFAULT.
        ButtonInfo.TriggerType type = ButtonInfo.TriggerType.DEFAULT;
        try {
            type = ButtonInfo.TriggerType.valueOf(triggerName.toUpperCase(Locale.US));
        } catch (Exception e) {
            type = ButtonInfo.TriggerType.DEFAULT;
        }
        target.setTrigger(type);
    }

    @Override
    public String getTagName() {
        return BUTTON_TAG;
    }

    @Override
    public void        writeAttributes(@NonNull XmlSerializer serializer) throws IOException
    {
        // Base attributes are written first, then the button's own three, and they appear in that
        // order in the output.
        super.writeAttributes(serializer);
        XmlAttrs.writeAttribute(serializer, "toggle", getToggleMode());
        XmlAttrs.writeAttribute(serializer, "trigger", getTriggerName());
        XmlAttrs.writeAttribute(serializer, "BGColor", getBGColor());
    }


    @Override
    public void        readAttributes(@NonNull XmlPullParser xpp)  throws XmlPullParserException, IOException
    {
        // The button's own attributes are read first, while the parser is still on this element's
        // start tag, and the superclass runs last; an absent toggle defaults to false and an
        // absent BGColor to 0.
        setToggleMode(XmlAttrs.readBoolean(xpp, "toggle", false));
        setTriggerName(XmlAttrs.readString(xpp,"trigger"));
        setBGColor(XmlAttrs.readInt(xpp, "BGColor", 0));
        super.readAttributes(xpp);
    }
}
