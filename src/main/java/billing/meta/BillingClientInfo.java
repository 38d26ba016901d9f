/*
 * Holds two non-null string constants that name a client library's package and its version.
 */
package billing.meta;

import androidx.annotation.NonNull;

public final class BillingClientInfo {

    @NonNull
    public static final String PACKAGE_NAME = "com.android.billingclient";

    @NonNull
    public static final String VERSION_NAME = "8.0.0";
}
