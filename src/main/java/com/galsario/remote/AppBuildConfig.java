/*
 * Holds build-time settings for one product and store flavor as public static final fields:
 * identifiers and version numbers, store and server addresses, a block of boolean switches and a
 * string table. The class has no methods and no changing state, so callers only read its fields.
 * The primitive and String fields are compile-time constants, so javac copies their values into
 * each class that reads them, and an edit here takes effect only once those classes are recompiled
 * too.
 */
package com.galsario.remote;

/**
 * Every field is static, so code reads the values through the class name and never needs an
 * instance.
 */
public final class AppBuildConfig {

    /**
     * Each boolean switch in this class is a compile-time constant, so when a caller writes if
     * (FLAG_A) and the value is false, the compiler can leave that branch out of the caller's
     * bytecode entirely; flipping a switch therefore needs the callers rebuilt as well.
     */
    public static final boolean FLAG_A = false;

    public static final boolean FLAG_A0 = true;

    /**
     * Two version strings are kept: VERSION_NAME ends in a zero part while BUILD_VERSION_NAME ends
     * in a non-zero part, so code that shows or compares versions must pick the one it means.
     */
    public static final String VERSION_NAME = "3.8.0.0";
    public static final int VERSION_CODE = 30800250;
    public static final String PRODUCT_CODE = "STP";
    public static final String BUILD_TYPE = "release";
    public static final boolean FLAG_B = true;
    /**
     * FLAVOR_NAME joins the text of PRODUCT_PREFIX with the store name capitalized, so editing
     * either of those fields leaves this one out of step unless it is changed too.
     */
    public static final String FLAVOR_NAME = "stpGoogle";
    public static final String BUILD_VERSION_NAME = "3.8.0.25";
    public static final int BUILD_NUMBER = 50659840;
    public static final String PRODUCT_PREFIX = "stp";
    public static final int BUILD_TYPE_ID = 1;

    /**
     * The application id differs from the Java package of this class, and MARKET_URI and
     * MARKET_WEB_URL embed the same id as their query value, so all three must change together.
     */
    public static final String PACKAGE_NAME = "com.galsario.remote.pad.v2";

    public static final boolean FLAG_B0 = true;

    public static final boolean FLAG_C = true;
    public static final String STORE_NAME = "google";
    public static final int PRODUCT_ID = 2;

    public static final boolean FLAG_C0 = false;

    public static final boolean FLAG_D = false;

    public static final int MIN_SCHEMA_VERSION = 1;

    public static final boolean FLAG_D0 = true;
    public static final String PROMO_CODE = "STRD09";
    public static final String STORE_LABEL = "Google Play";

    public static final boolean FLAG_E = false;

    public static final boolean FLAG_E0 = true;

    public static final boolean FLAG_F = false;

    public static final boolean FLAG_F0 = true;

    public static final boolean FLAG_G = false;

    public static final String EDITION_NAME = "galsario.personal";
    public static final String EMPTY_SUFFIX = "";

    /**
     * SERVER_URL, LOOKUP_URL and LOOKUP_SERVER_URL are fixed at build time with no setter, so
     * pointing a build at another host means editing this class and rebuilding.
     */
    public static final String SERVER_URL = "https://v3-stb-src-android-3800.api.vendor.example";

    public static final boolean FLAG_G0 = true;

    public static final boolean FLAG_H = true;

    /**
     * Version integers compare numerically: with the values set here, BUILD_NUMBER (50659840) is
     * greater than MIN_VERSION_CODE (50462720).
     */
    public static final int MIN_VERSION_CODE = 50462720;
    /**
     * Unlike MARKET_URI, this store link names a separate application id, not PACKAGE_NAME.
     */
    public static final String BUSINESS_MARKET_URI = "market://details?id=com.galsario.remote.business";

    public static final boolean FLAG_H0 = true;

    public static final boolean FLAG_I = false;
    public static final String SUPPORT_EMAIL = "support-personal@vendor.example";

    public static final boolean FLAG_I0 = false;

    public static final boolean FLAG_I1 = true;

    public static final boolean FLAG_J = true;

    public static final boolean FLAG_J0 = false;

    public static final boolean FLAG_J1 = false;

    public static final String MARKET_WEB_URL = "https://market.android.com/details?id=com.galsario.remote.pad.v2";

    public static final boolean FLAG_K = false;

    public static final boolean FLAG_K0 = false;
    public static final String STORE_CODE = "gp";
    public static final String MARKET_URI = "market://details?id=com.galsario.remote.pad.v2";
    public static final String LOOKUP_URL = "https://lookup.api.aws-rd.vendor.example/";
    public static final String LOOKUP_SERVER_URL = "https://lookup-v1-stb-src-android-3800.api.vendor.example";

    public static final boolean FLAG_K1 = false;

    public static final boolean FLAG_L = true;

    public static final boolean FLAG_L0 = false;

    public static final boolean FLAG_l1 = false;

    public static final boolean FLAG_M = false;

    public static final boolean FLAG_M0 = false;

    public static final boolean FLAG_N = false;

    public static final boolean FLAG_N0 = false;

    public static final boolean FLAG_O = true;

    public static final boolean FLAG_O0 = true;

    public static final boolean FLAG_P = true;

    public static final boolean FLAG_P0 = false;

    public static final boolean FLAG_Q = false;

    public static final boolean FLAG_Q0 = true;

    public static final boolean FLAG_R = true;

    public static final boolean FLAG_R0 = false;

    public static final boolean FLAG_r1 = true;

    public static final boolean FLAG_S = true;

    public static final boolean FLAG_S0 = false;

    public static final boolean FLAG_s1 = true;

    public static final boolean FLAG_T = true;

    public static final boolean FLAG_T0 = false;

    public static final boolean FLAG_t1 = true;

    public static final boolean FLAG_U = false;

    public static final boolean FLAG_U0 = false;

    public static final boolean FLAG_u1 = false;

    public static final boolean FLAG_V = true;

    public static final boolean FLAG_v0 = false;

    public static final boolean FLAG_v1 = true;

    public static final boolean FLAG_W = true;

    public static final boolean FLAG_w0 = false;

    public static final boolean FLAG_w1 = true;

    public static final boolean FLAG_X = false;

    public static final boolean FLAG_x0 = false;

    public static final boolean FLAG_x1 = true;

    public static final boolean FLAG_Y = true;

    public static final boolean FLAG_y0 = true;

    public static final boolean FLAG_y1 = true;

    public static final boolean FLAG_Z = true;

    public static final boolean FLAG_z0 = false;

    public static final boolean FLAG_A1 = true;
    public static final boolean FLAG_B1 = false;
    public static final boolean FLAG_C1 = false;
    public static final boolean FLAG_D1 = false;
    public static final boolean FLAG_E1 = false;
    public static final boolean FLAG_F1 = false;
    public static final boolean FLAG_G1 = false;
    public static final boolean FLAG_H1 = false;

    /**
     * Field names are case-sensitive, so pairs such as FLAG_L and FLAG_l, or FLAG_A0 and FLAG_a0,
     * are separate switches with separate values; here FLAG_L is true while FLAG_l is false.
     */
    public static final boolean FLAG_a = false;
    public static final boolean FLAG_a0 = false;
    public static final boolean FLAG_a1 = false;
    public static final boolean FLAG_b0 = true;
    public static final boolean FLAG_b1 = false;
    public static final boolean FLAG_c0 = false;
    public static final boolean FLAG_d0 = false;
    public static final boolean FLAG_e0 = true;
    public static final boolean FLAG_f0 = true;
    public static final boolean FLAG_g0 = false;
    public static final boolean FLAG_h0 = true;
    public static final boolean FLAG_i0 = false;
    public static final boolean FLAG_j0 = false;
    public static final boolean FLAG_j1 = false;
    public static final boolean FLAG_k0 = false;
    public static final boolean FLAG_k1 = false;
    public static final boolean FLAG_l = false;
    public static final boolean FLAG_l0 = true;
    public static final boolean FLAG_m = false;
    public static final boolean FLAG_m0 = false;
    public static final boolean FLAG_n = false;
    public static final boolean FLAG_n0 = true;
    public static final boolean FLAG_o = false;
    public static final boolean FLAG_o0 = false;
    public static final boolean FLAG_p = false;
    public static final boolean FLAG_p0 = false;
    public static final boolean FLAG_q = false;
    public static final boolean FLAG_q0 = false;
    public static final boolean FLAG_r = false;
    public static final boolean FLAG_r0 = false;
    public static final boolean FLAG_s = true;
    public static final boolean FLAG_s0 = true;
    public static final boolean FLAG_t = false;
    public static final boolean FLAG_t0 = false;
    public static final boolean FLAG_u = true;
    public static final boolean FLAG_u0 = false;
    public static final boolean FLAG_v = true;
    public static final boolean FLAG_w = false;
    public static final boolean FLAG_x = false;
    public static final boolean FLAG_y = false;
    public static final boolean FLAG_z = true;
    public static final boolean FLAG_z1 = false;

    /**
     * Unlike the other fields, this array is built when the class initializes and is not a
     * compile-time constant, so callers read it from this class at run time. Each of its 20
     * entries holds three comma-separated fields, with the middle number rising from 19 to 98 down
     * the list.
     */
    public final static String[] LOOKUP_TABLE = new String[]{"E1,19,xzMbx2WGtZrHxL7eyuTGMs2pJEm0A84H",
            "E1,27,Pk6gWgoJUiJWs2gqFVGovKDT4AaqY8yA",
            "E1,36,1xSejq0jqBoLDVKF0zVWc5efb5BNejog",
            "E1,41,HrnfNISWi45CuZxjmjZb2HrROu2uAtRN",
            "E1,49,mgIxF4yjjnKhpJ5Bh7HI24tjaHeEMrW0",
            "E1,51,Su7XtZ3bsax1nHoQMAZMzyT1txrMbqdi",
            "E1,55,EnYUpD4hqyW5pONMEGIyRrJEEUYM2QdA",
            "E1,62,DLmeSTgnvUqdOMWyPejNR7bGUM7P7MMX",
            "E1,64,daHgljf8SkmttYvtQqcA0Uqz7vbwPkBL",
            "E1,65,0QafT6RXFpuocVWyODGNFe0RjMBJWLy0",
            "E1,69,2003oHNaG6DTJfiNkRwjDqnrIFwR75eo",
            "E1,74,K7ovCwv5XyGbZ7ikSW0qnGvEFZeeiZIO",
            "E1,76,fshy0AHY36gUs4nsvRJsV6dQj3032Y2G",
            "E1,78,1WbvFYO3RQBeJQmUB7xZxIv7x7V0jrF3",
            "E1,85,ts2yjRLblAwZtoDzcY4p6odeNwNx0w6w",
            "E1,86,ZDIVtImzu6WuSxsaEUiqC6UC0JOQw3JZ",
            "E1,89,aDXIwTZF5F1Bmyi7jTFMbZCa84N1cnng",
            "E1,91,zBYaKiqkRnlMeOKgFAMlQTtEH2Jbjnj5",
            "E1,94,oggxdBB4Z41C5YYdttoKVgltVO1vVbB8",
            "E1,98,D1Nukfv3EeTpbQqMdY1mHXltzrC2JunF"};

}
