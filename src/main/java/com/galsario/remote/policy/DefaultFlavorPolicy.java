/*
 * No-op FlavorPolicy: it offers no IAP, portal, specify-IP or hints screens, allows every feature,
 * leaves activities and backgrounds untouched and reports freemium as off. Subclasses override
 * only what their flavor needs.
 */
package com.galsario.remote.policy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.galsario.remote.ActivityCallback;
import com.galsario.remote.AccountItem;
import com.galsario.remote.bean.feature.FeatureManager;

public class DefaultFlavorPolicy implements FlavorPolicy {

    @Override
    public Intent getIapIntent(Activity context) {
        return null;
    }

    @Override
    public Intent getPortalIntent(Context context) {
        return null;
    }

    @Override
    public boolean isAllowed(@Nullable FeatureManager featureManager) {
        return true;
    }

    @Override
    public @Nullable
    Fragment getSpecifyIpFragment() {
        return null;
    }

    @Override
    public void updateBackground(Context context, boolean scrollViewVisibility) {
    }

    @Override
    public ActivityCallback getPlan() {
        return null;
    }

    @Override
    public void prepareActivity(Activity activity) {
    }

    @Override
    public int getTitleResId() {
        // Android resource ids are never 0, so this value reads as no title resource.
        return 0;
    }

    @Override
    public @Nullable
    Fragment getHintsFragment() {
        return null;
    }

    @Override
    public void checkUpgrade(@NonNull final AccountItem account, @NonNull final FragmentActivity activity, @NonNull final Callback callback) {
        // Completes the callback at once on the calling thread, so callers waiting on an upgrade
        // check go on without any dialog.
        callback.onComplete();
    }

    @Override
    public boolean isFreemiumEnabled(Context context) {
        return false;
    }
}
