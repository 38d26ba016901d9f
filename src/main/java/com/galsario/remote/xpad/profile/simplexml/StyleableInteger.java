/*
 * Holds an int that is parsed once from the style chain, or one stored directly with set.
 */
package com.galsario.remote.xpad.profile.simplexml;

public class StyleableInteger extends Styleable
{
    private int mValue;

    public StyleableInteger(StyleHolder holder, String key)
    {
        super(holder, key);
    }

    public int get()
    {
        if (mInit)
            return mValue;

        mInit = true;
        // For example, "12" becomes 12; text that is not a number throws NumberFormatException.
        mValue = Integer.parseInt(findValue());

        return mValue;
    }

    public void set(int value)
    {
        mValue = value;
        mInit = true;
    }
}
