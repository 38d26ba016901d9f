/*
 * Decides which intent actions count as link views and turns an incoming Uri into an AppLinkInfo.
 * Subclasses supply the link type and the provider source, and parseLink combines both with the
 * Uri.
 */
package com.galsario.remote.policy;

import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.galsario.remote.applink.AppLinkInfo;
import com.galsario.remote.applink.AppLinkProvider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AppLinkPolicy {
    private static final Logger LOG = LoggerFactory.getLogger("ST-Main");
    private static String ARC_VIEW_ACTION = "org.chromium.arc.intent.action.VIEW";
    private static final String[] VIEW_ACTIONS = new String[]{
            "android.intent.action.VIEW",
            "android.intent.action.MAIN",
            "android.intent.action.RUN",
            ARC_VIEW_ACTION,
    };

    /**
     * A null or empty action is accepted. Any other action must equal one of the four entries
     * exactly, so "android.intent.action.SEND" returns false.
     */
    public static boolean isSupportedAction(@Nullable final String action) {
        if (TextUtils.isEmpty(action)) {
            return true;
        }
        for (String support : VIEW_ACTIONS) {
            if (support.equals(action)) {
                return true;
            }
        }
        return false;
    }

    public abstract int getLinkType();

    public abstract AppLinkProvider.ProviderSource getLinkHandler();

    /**
     * Null data yields null instead of an AppLinkInfo, and the abstract getters are called again
     * on each parse.
     */
    public AppLinkInfo parseLink(Uri data) {
        if (data == null) {
            return null;
        } else {
            LOG.trace("{}", data.toString());
        }
        return new AppLinkInfo(getLinkType(), data, getLinkHandler());
    }
}
