package com.galsario.remote.preference.fragment;

import android.os.Bundle;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceGroup;
import android.support.v7.preference.e;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.LoggerContext;

import com.galsario.remote.RemoteApp;
import com.galsario.remote.pad.v2.R;
import com.galsario.remote.preference.AppPreferences;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import proguard.annotation.KeepName;

/**
 * The class name is kept unchanged when the build shrinks names.
 */
@KeepName
public class FragmentPortalGeneral extends e {
    private final Logger logger = LoggerFactory.getLogger("ST-Main");
    private AppPreferences preferences;

    @Override
    public void a(Bundle bundle, String s) {
        a(R.xml.preference_portal_settings, s);
    }

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);

        Preference aboutPref = a().a(a(R.string.pref_key_about));
        aboutPref.a(new Preference.d() {
            @Override
            public boolean a(Preference preference) {
                n().a().
                        b(android.R.id.content, new FragmentPortalAbout()).
                        a((String) null).b();
                return true;
            }
        });

        preferences = new AppPreferences(l());

        CheckBoxPreference pref = (CheckBoxPreference) a().a("KEY_ENABLE_DEBUG");
        // The box starts from the stored AppPreferences value, not from the current logger level.
        pref.e(preferences.isDebugEnabled());
        pref.a(new Preference.c() {
            @Override
            public boolean a(Preference preference, Object o) {
                logger.trace("KEY_ENABLE_DEBUG newValue:" + o);
                Boolean newValue = (Boolean) o;
                // This local logger hides the field and is logback's ROOT logger, so the new level
                // reaches every logger that inherits from it.
                ch.qos.logback.classic.Logger logger = ((LoggerContext) LoggerFactory.getILoggerFactory()).getLogger("ROOT");
                // The level changes at once: checked gives DEBUG, unchecked gives INFO.
                logger.setLevel(newValue ? Level.DEBUG : Level.INFO);
                return true;
            }
        });

        CheckBoxPreference pref2 = (CheckBoxPreference) a().a("KEY_ENABLE_DEV_BACKEND");
        pref2.e(preferences.isBeQaEnabled());
        pref2.a(new Preference.c() {
            @Override
            public boolean a(Preference preference, Object o) {
                logger.trace("KEY_ENABLE_DEV_BACKEND newValue:" + o);
                Boolean newValue = (Boolean) o;

                try {
                    // Any exception from the restart or from finish() is dropped, and the change
                    // is still accepted by returning true.
                    RemoteApp remoteApp = ((RemoteApp) l().getApplicationContext());
                    remoteApp.restart(l(), true, false);

                    l().finish();
                } catch (Exception e) {
                    // ignored
                }

                return true;
            }
        });
    }

    @Override
    public void u() {
        super.u();
    }

    @Override
    public void e() {
        super.e();

        android.support.v7.app.ActionBar ab = ((android.support.v7.app.c) l()).f();
        if (ab != null) {
            ab.b(R.string.menu_settings);
        }

        // This runs on every e() call, so the development category follows the current setting
        // each time.
        setEnabledRecursively(
                a().a(a(R.string.pref_key_category_development)),
                preferences.isDevelopmentEnabled());
    }

    /**
     * Sets p and, for a group, every nested child depth first to the same state; p must not be
     * null.
     */
    private static void setEnabledRecursively(Preference p, boolean enabled) {
        p.a(enabled);
        if (p instanceof PreferenceGroup) {
            PreferenceGroup pg = (PreferenceGroup) p;
            for (int i = 0, n = pg.a(); i < n; i++) {
                setEnabledRecursively(pg.e(i), enabled);
            }
        }
    }
}
