/*
 * A listener that receives one non-null string for a breadcrumb event.
 */
package breadcrumbs;

import androidx.annotation.NonNull;

public interface BreadcrumbCallback {
    void onEvent(@NonNull String s);
}
