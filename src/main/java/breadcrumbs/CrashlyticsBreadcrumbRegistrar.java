package breadcrumbs;

import androidx.annotation.Nullable;

import com.google.firebase.crashlytics.internal.g_2;

public class CrashlyticsBreadcrumbRegistrar implements BreadcrumbRegistrar {
    @Override
    public void register(@Nullable BreadcrumbCallback breadcrumbCallback) {
        // Ignores the callback, null included; it is never stored or invoked.
        g_2.f().b("Could not register handler for breadcrumbs events.");
    }
}
