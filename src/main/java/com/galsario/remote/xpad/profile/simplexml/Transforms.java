/*
 * Lets Simple XML read Long values written in decimal or with a lowercase "0x" hex prefix, either
 * one optionally negative, and writes them back in plain decimal.
 */
package com.galsario.remote.xpad.profile.simplexml;

import org.simpleframework.xml.transform.Transform;

public class Transforms {
    public static class LongTransform implements Transform<Long> {
        @Override
        public Long read(String value) throws Exception {
            // Example: "-0x1F" has its minus removed, "1F" is parsed as hex 31, and the result is
            // -31. Uppercase "0X" is not recognised, so parseLong throws.
            boolean negative = value.startsWith("-");
            if (negative)
                value = value.substring(1);
            long parsed;
            if (value.startsWith("0x"))
                parsed = Long.parseLong(value.substring(2), 16);
            else
                parsed = Long.parseLong(value);
            return negative ? -parsed : parsed;
        }

        @Override
        public String write(Long value) throws Exception {
            // Always decimal, so a value read from hex is written back as its decimal form.
            return Long.toString(value);
        }
    }
}
