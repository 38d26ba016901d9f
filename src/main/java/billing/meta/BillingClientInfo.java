package billing.meta;

import androidx.annotation.O_2;

public final class BillingClientInfo {

    /**
     * Both are compile-time String constants, so callers get the values inlined when compiled.
     */
    @O_2
    public static final String PACKAGE_NAME = "com.android.billingclient";

    @O_2
    public static final String VERSION_NAME = "8.0.0";
}
