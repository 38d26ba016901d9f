package com.galsario.remote.tracking;

import java.net.URLEncoder;

/**
 * Helpers that turn nullable values into parameter strings. Null becomes an empty string, never
 * "null".
 */
public class TrackingUtils {
    /**
     *
     * @param flag Boolean flag
     * @return Integer tracking flag. Null if flag is null; 0 if flag is false; 1 otherwise.
     */
    public static Integer toIntFlag(Boolean flag){
    	if(flag==null)
    	    return null;

    	return flag ? 1:0;
    }

    /**
     * Convert an Integer value to String. If the integer is null, return a empty String.
     * @param value Integer value
     * @return Non-null string
     */
    public static String intToString(Integer value){
        return value==null?"":value.toString();
	}

	/**
	 * @param value Long value
	 * @return Non-null string
	 */
	@SuppressWarnings("WeakerAccess")
	public static String longToString(Long value){
        return value==null?"":value.toString();
	}

	/**
	 * @param value String value
	 * @return Non-null String
	 */
	public static String orEmpty(String value){
	    return value==null? "": value;
	}

	/**
	 * URL-encodes the parameter.
	 * @param param Parameter string
	 * @return Url encoded.
	 */
	public static String urlEncode(String param){
    	// URLEncoder form-encodes, so "a b&c" becomes "a+b%26c". A failure is printed and yields
    	// "", the same as empty input.
    	if(isEmpty(param))
    	    return "";

    	try {
    	    return URLEncoder.encode(param,"UTF-8");
    	}catch(Exception e){
    	    e.printStackTrace();
    	}
    	return "";
	}

	/**
	 * Types not listed below, such as Short or a List, go through toString() and then urlEncode().
	 * For example, a list printed as "[1, 2]" becomes "%5B1%2C+2%5D".
	 */
	public static String valueToParam(Object value){
		if(value==null)
			return "";

		// numbers and booleans are sent as-is, everything else is URL-encoded
		if( (value instanceof Integer)          ||
			(value instanceof Long)             ||
			(value instanceof Double)           ||
			(value instanceof Boolean)          ||
            (value instanceof Float)){

			// Float and Double can print in exponent form, e.g. 1.0E7.
			return value.toString();
		}

		return urlEncode(value.toString());
	}

	/**
	 * Determine if a delimited String is the null or empty.
	 * @param s Delimited String.
	 * @return true if s is null or 0 length.
	 */
	public static boolean isEmpty(CharSequence s){
	    if(s==null)
	        return true;
	    return s.length()==0;
	}
}
