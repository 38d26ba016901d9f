/*
 * Holds a string that is looked up once from the style chain, or one stored directly with set.
 */
package com.galsario.remote.xpad.profile.simplexml;

public class StyleableString extends Styleable
{
    private String mValue;

    protected StyleableString(StyleHolder holder, String key)
    {
        super(holder, key);
    }

    public String get()
    {
        if (mInit)
            return mValue;

        mInit = true;
        mValue = findValue();

        return mValue;
    }

    public void set(String value)
    {
        // Once set, even to null, get returns this value without searching the styles.
        mValue = value;
        mInit = true;
    }
}
