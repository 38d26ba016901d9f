package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.pad.v2.R;

/**
 * Binds R.layout.fragment_step_waiting_streamer, the first-run step that waits for the streamer.
 */
public final class FragmentStepWaitingStreamerBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageButton closeButton;

    @NonNull
    public final StepIndicatorBinding stepIndicator;

    @NonNull
    public final TextView timeoutWarning;

    private FragmentStepWaitingStreamerBinding(@NonNull LinearLayout rootView, @NonNull ImageButton
                closeButton, @NonNull StepIndicatorBinding stepIndicator, @NonNull TextView
                timeoutWarning) {
        this.rootView = rootView;
        this.closeButton = closeButton;
        this.stepIndicator = stepIndicator;
        this.timeoutWarning = timeoutWarning;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentStepWaitingStreamerBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.close_button;
            ImageButton closeButton = ViewBindings.findChildViewById(rootView, id);
            if (closeButton == null) {
                break missingId;
            }

            id = R.id.step_indicator;
            View stepIndicatorView = ViewBindings.findChildViewById(rootView, id);
            if (stepIndicatorView == null) {
                break missingId;
            }
            StepIndicatorBinding stepIndicator = StepIndicatorBinding.bind(stepIndicatorView);

            id = R.id.timeout_warning;
            TextView timeoutWarning = ViewBindings.findChildViewById(rootView, id);
            if (timeoutWarning == null) {
                break missingId;
            }

            return new FragmentStepWaitingStreamerBinding((LinearLayout) rootView, closeButton, stepIndicator, timeoutWarning);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static FragmentStepWaitingStreamerBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentStepWaitingStreamerBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_step_waiting_streamer, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
