/*
 * Base dialog fragment that pads its root view so its content stays clear of the display cutout,
 * the on-screen keyboard and the navigation bar.
 */
package com.galsario.remote;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.DialogFragment;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class InsetDialogFragment extends DialogFragment {
    private static final Logger logger = LoggerFactory.getLogger("ST-InsetDialogFragment");

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewCompat.setOnApplyWindowInsetsListener(view, new OnApplyWindowInsetsListener() {
            @NonNull
            @Override
            public WindowInsetsCompat onApplyWindowInsets(@NonNull View v, @NonNull WindowInsetsCompat insets) {
            // The three inset types are combined into one value that takes the largest inset on
            // each side; e.g. a 48px navigation bar and a 300px keyboard at the bottom give 300px
            // of bottom padding.
            Insets barInsets = insets.getInsets(WindowInsetsCompat.Type.displayCutout() | WindowInsetsCompat.Type.ime() | WindowInsetsCompat.Type.navigationBars());
                v.setPadding(barInsets.left, barInsets.top, barInsets.right, barInsets.bottom);
                // Returning CONSUMED stops these insets from being passed on to child views, so
                // they are not padded a second time.
                return WindowInsetsCompat.CONSUMED;
            }
        });
    }
}
