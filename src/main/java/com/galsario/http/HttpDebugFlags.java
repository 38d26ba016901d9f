package com.galsario.http;

/**
 * Bits of HttpConfig's log level: which parts of a call are traced.
 */
final class HttpDebugFlags {
    static final int API = 0x1;
    static final int URL = 0x2;
    static final int BODY = 0x4;
    static final int RESPONSE_BODY = 0x8;
    static final int HEADER = 0x10;

    private HttpDebugFlags() {
    }

    static boolean isApiEnabled(int level) {
        return (level & API) != 0;
    }

    static boolean isUrlEnabled(int level) {
        return (level & URL) != 0;
    }

    static boolean isBodyEnabled(int level) {
        return (level & BODY) != 0;
    }

    static boolean isResponseBodyEnabled(int level) {
        return (level & RESPONSE_BODY) != 0;
    }

    static boolean isHeaderEnabled(int level) {
        return (level & HEADER) != 0;
    }
}
