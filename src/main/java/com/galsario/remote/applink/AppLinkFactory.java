/*
 * Static entry points that wrap an incoming Uri in the matching AppLink subclass, so callers
 * choose the kind of link by method rather than by constructor. The partner, data and params
 * variants also pass on an optional AppLinkProvider, while the sos and standard variants take
 * none.
 */
package com.galsario.remote.applink;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.remote.applink.cachatto.CachattoAppLink;

import datalink.DataAppLink;
import applink2.AppLinkParams;
import applink.SosAppLink;

public class AppLinkFactory {

    public static AppLink createPartner(@NonNull Uri uri, @Nullable AppLinkProvider appLinkProvider) {
        return new CachattoAppLink(uri, appLinkProvider);
    }

    public static AppLink createSos(@NonNull Uri uri) {
        return new SosAppLink(uri);
    }

    public static AppLink createData(@NonNull Uri uri, @Nullable AppLinkProvider appLinkProvider) {
        return new DataAppLink(uri, appLinkProvider);
    }

    public static AppLink createStandard(@NonNull Uri uri) {
        return new StandardAppLink(uri);
    }

    public static AppLink createParams(@NonNull Uri uri, @Nullable AppLinkProvider appLinkProvider) {
        return new AppLinkParams(uri, appLinkProvider);
    }
}
