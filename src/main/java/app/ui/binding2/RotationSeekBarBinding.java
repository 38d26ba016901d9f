/*
 * Binds the rotation_seek_bar layout, whose root is a RotationView holding a SeekBar found under
 * seek_bar and exposed as arrayView. inflate hands the new root to bind, which returns an instance
 * or throws naming the missing ID.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.pad.v2.R;

import com.galsario.remote.xpad.view.RotationView;

public final class RotationSeekBarBinding implements ViewBinding {
    @NonNull
    private final RotationView rootView;

    @NonNull
    public final SeekBar arrayView;

    private RotationSeekBarBinding(@NonNull RotationView rootView,
            @NonNull SeekBar arrayView) {
        this.rootView = rootView;
        this.arrayView = arrayView;
    }

    /**
     * The return type is RotationView rather than View, so callers get the root without casting.
     */
    @Override
    @NonNull
    public RotationView getRoot() {
        return rootView;
    }

    @NonNull
    public static RotationSeekBarBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * With attachToParent true the root is added through parent.addView after inflation, so parent
     * must be non-null then.
     */
    @NonNull
    public static RotationSeekBarBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.rotation_seek_bar, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static RotationSeekBarBinding bind(@NonNull View rootView) {
        // Any missing child view breaks out to the exception below.
        int id;
        missingId: {

            id = R.id.seek_bar;
            SeekBar arrayView = ViewBindings.findChildViewById(rootView, id);
            if (arrayView == null) {
                break missingId;
            }

            // The cast requires the root to be a RotationView; another root type throws
            // ClassCastException even though the SeekBar was found.
            return new RotationSeekBarBinding((RotationView) rootView, arrayView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
