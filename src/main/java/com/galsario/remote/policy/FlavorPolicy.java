/*
 * Contract for per-flavor behavior: which intents and screens exist, whether features are allowed,
 * title and background setup, and an upgrade check that reports back through Callback. The string
 * constants name product modes and app stores. ModeDef and StoreDef are source-retention
 * annotations and are discarded at compilation.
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

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface FlavorPolicy {
    @Retention(RetentionPolicy.SOURCE)
    public @interface ModeDef {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface StoreDef {
    }

    public static final String PCP = "pcp";
    public static final String STP = "stp";
    public static final String STB = "stb";
    public static final String STE = "ste";
    public static final String RMM = "rmm";

    public static final String GOOGLE = "google";
    public static final String AMAZON = "amazon";

    Intent getIapIntent(Activity context);

    Intent getPortalIntent(Context context);

    boolean isAllowed(@Nullable final FeatureManager featureManager);

    /**
     * May return null when the flavor has no such screen.
     */
    @Nullable Fragment getSpecifyIpFragment();

    void updateBackground(Context context, boolean scrollViewVisibility);

    ActivityCallback getPlan();

    void prepareActivity(Activity activity);

    int getTitleResId();

    @Nullable Fragment getHintsFragment();

    /**
     * Completion is signalled through callback.onComplete, which may run synchronously or later,
     * for example after a dialog is confirmed.
     */
    void checkUpgrade(@NonNull AccountItem account, @NonNull FragmentActivity activity, @NonNull Callback callback);

    boolean isFreemiumEnabled(Context context);

    public interface Callback {
        void onComplete();
    }
}
