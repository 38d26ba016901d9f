/*
 * Holds a named set of string properties for widgets, written as inline "prop" entries with name
 * and value attributes. Typed values are stored as text, and clone copies the map so that a copy
 * can change its own properties.
 */
package com.galsario.remote.xpad.profile.simplexml;

import java.util.HashMap;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementMap;

public class Style implements Cloneable
{
    private String mName;

    @ElementMap(entry = "prop", key = "name", value = "value", attribute =
        true, inline = true) private HashMap<String, String> mValues;

    @Attribute(name = "name")
    public String getName()
    {
        return mName;
    }

    /**
     * Only a space is rejected: "big button" throws, while "big_button" is accepted; a null name
     * throws NullPointerException from contains.
     */
    @Attribute(name = "name")
    public void setName(String name)
    {
        if (name.contains(" "))
            throw new IllegalArgumentException("invalid style name: '" + name +
                "'");

        mName = name;
    }

    public void put(String key, String value)
    {
        // The map is created on first put, so a style with no properties keeps it null.
        if (mValues == null)
            mValues = new HashMap<String, String>();

        mValues.put(key, value);
    }

    public void putInt(String key, int value)
    {
        // Stored as decimal text, e.g. -5 becomes "-5", which StyleableInteger.get parses back.
        put(key, Integer.toString(value));
    }

    public void putEnum(String key, Enum<?> value)
    {
        put(key, value.toString());
    }

    public String get(String key)
    {
        // Returns null both for an empty style and for a missing key.
        return mValues == null ? null : mValues.get(key);
    }

    @Override
    public Style clone()
    {
        try
        {
            Style clone = (Style) super.clone();
            // The map is cloned, so putting a key into the copy leaves the original unchanged.
            if (mValues != null)
                clone.mValues = (HashMap<String, String>) mValues.clone();

            return clone;
        }
        catch (CloneNotSupportedException e)
        {
        }

        // Only reached if super.clone throws, which Cloneable prevents.
        return null;
    }
}
