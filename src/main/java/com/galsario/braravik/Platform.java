/*
 * Maps numeric platform ids and legacy device ids to enum constants, each carrying an OS name
 * string, a category number and a platform id. fromPlatformId matches the PLATFORM_ID_* values.
 * fromLegacyId matches the numbers 1 to 7, each equal to the category of the constant it returns.
 * Any other input gives UNDEFINED. Several constants share a name or an id, so no lookup by id can
 * return every constant.
 */
package com.galsario.braravik;

@Deprecated
public enum Platform {
    UNDEFINED("undefined", 0, 65535),
    IPAD("iPad", 1, 0),
    IPHONE("iPhone", 1, 1),
    IPODTOUCH("iOS", 1, 6),
    IOSAR("iOS", 1, 12),
    ANDROIDAR("android", 2, 13),
    ANDROID("android", 2, 2),
    /**
     * WINDOWS_METRO, WINDOWS_RT and WINDOWS_PHONE all have platform id 10, and fromPlatformId(10)
     * returns WINDOWS_METRO, so that lookup never produces the other two.
     */
    WINDOWS_METRO("win8", 3, 10),
    WINDOWS_RT("winRT", 3, 10),
    WINDOWS_PHONE("winPhone", 3, 10),
    WINDOWS("win", 3, 5),
    MAC("mac", 4, 3),

    /**
     * 65535 equals UNKNOWN_PLATFORM_ID and has no case in fromPlatformId, so BLACKBERRY is reached
     * only through fromLegacyId(5), and BROWSER through neither lookup.
     */
    BLACKBERRY("bb", 5, 65535),
    LINUX("linux", 6, 4),
    CHROME("chrome", 7, 8),
    BROWSER("browser", 0, 65535),

    WEBOS("undefined", 0, 7),
    MDS_GATEWAY("undefined", 0, 9);

    public static final int UNKNOWN_PLATFORM_ID = 65535;
    /**
     * The DEVICE_* values repeat the PLATFORM_ID_* values 0 to 7 one for one.
     */
    public static final int DEVICE_IPAD = 0;
    public static final int DEVICE_IPHONE = 1;
    public static final int DEVICE_ANDROID = 2;
    public static final int DEVICE_MAC = 3;
    public static final int DEVICE_LINUX = 4;
    public static final int DEVICE_WINDOWS = 5;
    public static final int DEVICE_IPOD_TOUCH = 6;
    public static final int DEVICE_WEBOS = 7;
    public static final int PLATFORM_ID_IPAD = 0;
    public static final int PLATFORM_ID_IPHONE = 1;
    public static final int PLATFORM_ID_ANDROID = 2;
    public static final int PLATFORM_ID_MAC = 3;
    public static final int PLATFORM_ID_LINUX = 4;
    public static final int PLATFORM_ID_WINDOWS = 5;
    public static final int PLATFORM_ID_IPOD_TOUCH = 6;
    public static final int PLATFORM_ID_WEBOS = 7;
    public static final int PLATFORM_ID_CHROME = 8;
    public static final int PLATFORM_ID_MDS_GATEWAY = 9;
    public static final int PLATFORM_ID_WINDOWS_METRO = 10;
    public static final int PLATFORM_ID_IOS_AR = 12;
    public static final int PLATFORM_ID_ANDROID_AR = 13;

    public final String osName;
    public final int category;
    public final int platformId;

    /**
     * The third argument is stored as platformId, which is the value fromPlatformId switches on.
     */
    Platform(String name, int category, int platformIdType) {
        this.osName = name;
        this.category = category;
        this.platformId = platformIdType;
    }

    /**
     * Ids with no case, such as 11 or 65535, fall to the default and return UNDEFINED.
     */
    public static Platform fromPlatformId(int platformId) {
        switch (platformId) {
            case PLATFORM_ID_IPAD: {
                return IPAD;
            }
            case PLATFORM_ID_IPHONE: {
                return IPHONE;
            }
            case PLATFORM_ID_ANDROID: {
                return ANDROID;
            }
            case PLATFORM_ID_MAC: {
                return MAC;
            }
            case PLATFORM_ID_LINUX: {
                return LINUX;
            }
            case PLATFORM_ID_WINDOWS: {
                return WINDOWS;
            }
            case PLATFORM_ID_IPOD_TOUCH: {
                return IPODTOUCH;
            }
            case PLATFORM_ID_WEBOS: {
                return WEBOS;
            }
            case PLATFORM_ID_CHROME: {
                return CHROME;
            }
            case PLATFORM_ID_MDS_GATEWAY: {
                return MDS_GATEWAY;
            }
            case PLATFORM_ID_WINDOWS_METRO: {
                return WINDOWS_METRO;
            }
            case PLATFORM_ID_IOS_AR: {
                return IOSAR;
            }
            case PLATFORM_ID_ANDROID_AR: {
                return ANDROIDAR;
            }
            default: {
                return UNDEFINED;
            }
        }
    }

    /**
     * For example, fromLegacyId(4) returns MAC, whose category is also 4; 0 and anything from 8
     * upward return UNDEFINED.
     */
    public static Platform fromLegacyId(int deviceType) {
        switch (deviceType) {
            case 1: {
                return IPHONE;
            }
            case 2: {
                return ANDROID;
            }
            case 3: {
                return WINDOWS;
            }
            case 4: {
                return MAC;
            }
            case 5: {
                return BLACKBERRY;
            }
            case 6: {
                return LINUX;
            }
            case 7: {
                return CHROME;
            }
            default: {
                return UNDEFINED;
            }
        }
    }
}
