/*
 * Resolves one keyed value through an ordered chain of styles supplied by a holder. Subclasses
 * cache the parsed result after the first get, and set skips the lookup entirely.
 */
package com.galsario.remote.xpad.profile.simplexml;

import java.util.List;

public class Styleable
{
    public interface StyleHolder
    {
        /**
         * Index 0 is searched first; a null return ends the chain.
         */
        Style getStyle(int index);

        void setStyleSheet(List<Style> styleSheet);
    }

    public final String mKey;

    private final StyleHolder mHolder;

    private String mRawValue;

    protected boolean mInit;

    protected Styleable(StyleHolder holder, String key)
    {
        mKey = key;
        mHolder = holder;
    }

    protected String findValue()
    {
        // Walk the style chain until a style defines the key or no more styles exist
        for (int i = 0; ; i++)
        {
            // The first style that defines the key wins: if style 0 lacks it and style 1 maps it
            // to "3", the result is "3".
            Style style = mHolder.getStyle(i);
            if (style == null)
                break;

            String value = style.get(mKey);
            if (value != null)
            {
                mRawValue = value;
                break;
            }
        }

        // Thrown when no style in the chain has the key.
        if (mRawValue == null)
            throw new IllegalStateException("value not found: " + mKey);

        return mRawValue;
    }
}
