/*
 * String identifiers for product types. Three are marked deprecated, leaving two current values.
 */
package com.galsario.remote;

public class ProductTypeConstants {

    public static final String ANYWHERE_ACCESS = "anywhere_access";
    public static final String XPAD = "xpad";

    @Deprecated
    public static final String TP = "tp";
    @Deprecated
    public static final String CLASSROOM = "classroom";
    @Deprecated
    public static final String SOS = "sos";
}
