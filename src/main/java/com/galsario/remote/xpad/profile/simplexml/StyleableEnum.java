/*
 * Holds an enum value that is read lazily from the style chain and can be overridden with set.
 */
package com.galsario.remote.xpad.profile.simplexml;

public class StyleableEnum<T extends Enum<T>> extends Styleable
{
    private T mValue;

    private final Class<T> mEnumType;

    public StyleableEnum(StyleHolder holder, String key, Class<T> enumType)
    {
        super(holder, key);
        mEnumType = enumType;
    }

    public T get()
    {
        if (mInit)
            return mValue;

        mInit = true;
        // valueOf needs the exact constant name: "LEFT" yields LEFT, while any other text throws
        // IllegalArgumentException.
        mValue = Enum.valueOf(mEnumType, findValue());

        return mValue;
    }

    public void set(T value)
    {
        mValue = value;
        mInit = true;
    }
}
