package androidx.viewbinding;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IdRes;
import androidx.annotation.Nullable;

public class ViewFinder {
    private ViewFinder() {
    }

    @Nullable
    public static <T extends View> T findDescendantById(View root, @IdRes int id) {
        // A root that is not a ViewGroup gives null. The root itself is never matched, only its
        // children, and the first child subtree with a match wins.
        if (!(root instanceof ViewGroup)) {
            return null;
        }

        ViewGroup parent = (ViewGroup) root;
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            View v = child.findViewById(id);
            if (v != null) {
                // Unchecked cast. A view of the wrong type fails with ClassCastException at the
                // caller.
                return (T) v;
            }
        }
        return null;
    }
}
