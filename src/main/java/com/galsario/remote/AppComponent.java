/*
 * Defines the app-wide service accessors that callers reach through one object: HTTP settings,
 * session and login state, preferences, lookup, USB, in-app purchase, crypto and service
 * callbacks. The nested locator resolves an implementation from any object. It first returns a
 * registered weakly held instance, then the object itself, then a Context's application context,
 * then the content of an ObjectHolder, and otherwise null.
 */
package com.galsario.remote;

import android.content.Context;
import android.content.SharedPreferences;

import com.galsario.http.HttpClient;
import com.galsario.remote.iap.common.FeatureShop;
import com.galsario.remote.login.LoginView;
import com.galsario.remote.lookup.LookupEnvironment;
import com.galsario.remote.preference.SecretStore;
import com.galsario.remote.security.CryptoFactory;
import com.galsario.remote.service.ConnectionCallback;
import com.galsario.remote.service.MainServiceApi;
import com.galsario.remote.service.MessageCallback;
import com.galsario.remote.service.MessageStore;
import com.galsario.remote.service.TransferListener;
import com.galsario.remote.usb.AutoRedirectStore;
import com.galsario.remote.usb.UsbService;

import androidx.annotation.Nullable;

import holder.ObjectHolder;

import java.io.File;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

public interface AppComponent {

    @Nullable
    HttpClient getHttpConfig();

    String getSessionId();

    MessageStore getServiceState() throws RuntimeException;

    MainServiceApi getServiceBinder();

    AccountItem getSettings();

    LoginView getLoginSession();

    BraravikProvider getLookupInfo();

    void setLaunched(Context context, boolean isLaunched);

    ActivityCallback getSessionListener();

    SecretStore getPreferenceStore();

    /** The device name the user set in the settings, or empty. */
    String getStoredDeviceName();

    @Deprecated
    int getLegacyVersion();

    ConnectionCallback getServiceConfig();

    AutoRedirectStore getUsbManager();

    FeatureShop getIapClient();

    RemotePreferences registerPrefListener(SharedPreferences.OnSharedPreferenceChangeListener listener);

    LookupEnvironment getFqdnLookup();

    File getCacheDir();

    int getVersionCode();

    MessageCallback getServiceInfo();

    String getAppName();

    CryptoFactory getSecurity();

    UsbService getUsbDevices();

    TransferListener getServiceController();

    String getUserAgent();

    class AppComponentLocator {
        /**
         * Held weakly so registering here does not keep the component alive; once the referent is
         * collected, find falls back to inspecting its argument.
         */
        static WeakReference<AppComponent> locator;

        /**
         * A live registered component wins over the argument, so the argument is only examined
         * when nothing is registered or the reference was cleared. A null argument matches none of
         * the instanceof checks and yields null.
         */
        public static AppComponent find(Object context) {

            Reference<AppComponent> current = locator;
            AppComponent registered = current != null ? current.get() : null;
            if (registered != null) {
                return registered;
            }

            if (context instanceof com.galsario.remote.AppComponent) {
                return (AppComponent) context;
            }

            if (context instanceof Context) {
                Context appComponent = ((Context) context).getApplicationContext();
                if (appComponent instanceof AppComponent) {
                    return (AppComponent) appComponent;
                }
            }

            // unwrap held objects and look again
            if (context instanceof ObjectHolder) {
                // Recurses on the held value, so holders nested inside holders are unwrapped one
                // level per call until something matches or a non-holder is reached.
                return find(((ObjectHolder) context).get());
            }

            return null;
        }

        /**
         * Replaces the shared reference; passing null, or a reference to null, turns off the fast
         * path in find.
         */
        public static void setLocator(WeakReference<AppComponent> locator) {
            AppComponentLocator.locator = locator;
        }
    }
}
