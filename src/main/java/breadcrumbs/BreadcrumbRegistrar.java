/*
 * A contract for registering a callback, which may be null, to receive breadcrumb events.
 */
package breadcrumbs;

import androidx.annotation.Nullable;

public interface BreadcrumbRegistrar {
    void register(@Nullable BreadcrumbCallback breadcrumbCallback);
}
