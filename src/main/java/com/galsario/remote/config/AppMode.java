package com.galsario.remote.config;

import com.galsario.remote.iap.common.FeatureShop;
import com.galsario.remote.pad.v2.R;
import com.galsario.remote.policy.FlavorPolicyBuilder;
import com.galsario.remote.policy.StbFlavorPolicy;
import com.galsario.remote.utils.Common;

/**
 * The product edition the app runs as and what depends on it: the help pages, the product name in them and the
 * support links. The app runs as the standard edition; the enterprise (STE) edition is a sign-in to an enterprise
 * server, which nothing in this build starts.
 */
public class AppMode {
    private static final AppMode instance = new AppMode();
    private static boolean ste;
    private static final ConfigPolicy POLICY = new ConfigPolicy();

    public static AppMode getInstance() {
        return instance;
    }

    public static boolean isSte() {
        return ste;
    }

    /** The older sign-in screen (STELoginActivity) switches between the editions. */
    public static boolean isStb() {
        return !ste;
    }

    public static void setProductType(Common.ProductType product) {
        ste = product == Common.ProductType.STE;
    }

    /** What the sign-in screen offers in the edition it runs as. */
    public static ConfigPolicy getPolicy() {
        return POLICY;
    }

    public int getHelpDiscoveryLayout() {
        return R.layout.fragment_help_discovery;
    }

    public int getHelpComputerListLayout() {
        return R.layout.fragment_help_streamer;
    }

    public int getProductNameRes() {
        return R.string.app_name;
    }

    /** The links RemoteHelpActivity's question page shows. */
    public String getTicketUrl() {
        return "http://support.example/anonymous_requests/new";
    }

    public String getForumsUrl() {
        return "http://support.example/categories/20046452-frequently-asked-questions";
    }

    /** The account page offers the feature shop once the app has made its shop (the main screen makes it). */
    public boolean isFeatureShopEnabled() {
        return FeatureShop.getInstance() != null;
    }

    /**
     * The older sign-in screens' policy (LoginFragment): the standard edition offers sign-up and the form's
     * sub-title; the enterprise edition's accounts are made by their administrator, and it lets the last
     * account that signed in work offline. No set-top-box offer in this build.
     */
    public boolean isCreateAccountEnabled() {
        return !ste;
    }

    public boolean isSubTitleEnabled() {
        return !ste;
    }

    public boolean isStbEnabled() {
        return false;
    }

    public boolean isOfflineLoginAllowed() {
        return ste;
    }

    /** The settings offer the specify-IP page when the app's flavour has one. */
    public boolean isSpecifyIpAllowed() {
        return FlavorPolicyBuilder.createPolicy(StbFlavorPolicy.class).getSpecifyIpFragment() != null;
    }
}
