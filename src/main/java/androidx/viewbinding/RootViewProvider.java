package androidx.viewbinding;

import android.view.View;

import androidx.annotation.NonNull;

/**
 * getRoot must never return null.
 */
public interface RootViewProvider {
    @NonNull
    View getRoot();
}
