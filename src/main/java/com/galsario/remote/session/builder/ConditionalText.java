/*
 * Supplies its text only when enabled and an empty string otherwise; fromServerBean enables it
 * only when the bean's code is in the known set.
 */
package com.galsario.remote.session.builder;

import androidx.annotation.NonNull;

import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.utils.SessionCodes;

public class ConditionalText implements StringSupplier {
    private final boolean enabled;
    private final String text;

    public ConditionalText(boolean enabled, String text) {
        this.enabled = enabled;
        this.text = text;
    }

    public static ConditionalText fromServerBean(@NonNull ServerBean bean) {
        // For example, a bean with an unknown code yields a supplier that keeps its text but whose
        // get() returns "".
        boolean isKnown = SessionCodes.isCodeInKnownSet(bean.getCode());
        return new ConditionalText(isKnown, bean.getText());
    }

    @Override
    public String get() {
        if (enabled) {
            return text;
        }
        return "";
    }
}
