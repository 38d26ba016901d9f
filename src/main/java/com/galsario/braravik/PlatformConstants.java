/*
 * String values for account types, services, product codes and platform names, grouped under empty
 * marker annotations. The annotations have SOURCE retention, so they serve only tools that read
 * the source and leave nothing in the compiled class. Many values equal the labels in ProductTypes
 * and the osName strings in Platform, so changing one side alone makes them disagree.
 */
package com.galsario.braravik;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface PlatformConstants {

    @Retention(RetentionPolicy.SOURCE)
    @interface AccountTypeTag {
    }

    String ACCOUNT_GALSARIO2 = "galsario2";
    String ACCOUNT_BUSINESS = "business";


    @Retention(RetentionPolicy.SOURCE)
    @interface ServiceTypeTag {
    }

    String SERVICE_SRC = "SRC";
    String SERVICE_SRS = "SRS";
    String SERVICE_SMC = "SMC";
    String SERVICE_SMX = "SMX";
    String SERVICE_ACE = "ACE";
    String SERVICE_EMPTY = "";

    @Retention(RetentionPolicy.SOURCE)
    @interface ProductCodeTag {
    }

    String PRODUCT_STP = "STP";
    String PRODUCT_STB = "STB";
    String PRODUCT_STE = "STE";
    String PRODUCT_STA = "STA";
    String PRODUCT_STV = "STV";
    String PRODUCT_STL = "STL";
    String PRODUCT_WB2 = "WB2";
    String PRODUCT_STG_RMC = "STG_RMC";
    String PRODUCT_GH360 = "GH360";
    String PRODUCT_SOS = "SOS";
    String PRODUCT_RMM = "RMM";
    /**
     * The value uses a hyphen where the constant name uses an underscore;
     * ProductTypes.ProductCode.SOS_AR carries the same hyphenated label.
     */
    String PRODUCT_SOS_AR = "SOS-AR";


    @Retention(RetentionPolicy.SOURCE)
    @interface PlatformTag {
    }

    String PLATFORM_IOS = "iOS";
    String PLATFORM_IPAD = "iPad";
    String PLATFORM_IPHONE = "iPhone";
    String PLATFORM_MAC = "mac";
    String PLATFORM_ANDROID = "android";
    String PLATFORM_WIN8 = "win8";
    String PLATFORM_WINRT = "winRT";
    String PLATFORM_WINPHONE = "winPhone";
    String PLATFORM_WIN = "win";
    String PLATFORM_LINUX = "linux";
    String PLATFORM_BB = "bb";
    String PLATFORM_CHROME = "chrome";
    String PLATFORM_BROWSER = "browser";
}
