/*
 * Shows a single shared toast that cancels itself three seconds after each show. The first
 * showToast call builds it once from the IconTextBinding layout with the application context,
 * centred and set to LENGTH_LONG. Later calls only show that instance again. Each show replaces
 * any pending cancel, so repeated calls restart the three-second window.
 */
package com.galsario.remote.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.Toast;

import app.ui.binding.IconTextBinding;

public class AutoDismissToast extends Toast {
    /**
     * Static, so every showToast call reuses one instance, built from the application context.
     */
    private static Toast currentToast;
    private Runnable pendingDismiss;

    public AutoDismissToast(Context context) {
        super(context);
    }

    public static void showToast(Context context) {
            if (currentToast != null) {
                currentToast.show();
            } else {
                IconTextBinding binding = IconTextBinding.inflate(LayoutInflater.from(context.getApplicationContext()), null, false);

                currentToast = new AutoDismissToast(context.getApplicationContext());
                currentToast.setView(binding.getRoot());
                currentToast.setDuration(Toast.LENGTH_LONG);
                currentToast.setGravity(Gravity.CENTER, 0, 0);
                currentToast.show();
            }
    }

    @Override
    public void show() {
        super.show();
        final Toast dismissedToast = this;
        // Removing the earlier Runnable stops an old timer from ending a newer show. For example,
        // shows at 0 s and 2 s cancel at 5 s, not at 3 s.
        if (pendingDismiss != null) {
            getView().removeCallbacks(pendingDismiss);
        }
        pendingDismiss = new Runnable() {
            public void run() {
                dismissedToast.cancel();
            }
        };
        // The cancel is posted on the toast's own view, so setView must have run before show.
        getView().postDelayed(pendingDismiss, 3000L);
    }
}
