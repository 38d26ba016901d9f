/*
 * A registrar that ignores the callback it is given and only logs a Crashlytics debug message
 * saying that registration could not happen.
 */
package breadcrumbs;

import androidx.annotation.Nullable;

import com.google.firebase.crashlytics.internal.Logger;

public class CrashlyticsBreadcrumbRegistrar implements BreadcrumbRegistrar {
    @Override
    public void register(@Nullable BreadcrumbCallback breadcrumbCallback) {
        Logger.getLogger().d("Could not register handler for breadcrumbs events.");
    }
}
