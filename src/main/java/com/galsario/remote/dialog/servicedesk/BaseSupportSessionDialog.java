/*
 * Base for bottom-anchored support-session dialogs built on ChooseListBinding, whose action layout
 * and choose layout are swapped by showChooseMode. onStart pins the window to the bottom edge at
 * full width and a fixed height. onViewCreated fetches the fragment-scoped view model, the
 * provider and the signed-in account id from the application context; subclasses must call
 * super.onViewCreated before using them. Subclasses report results through the ActionCallback
 * given to setCallback.
 */
package com.galsario.remote.dialog.servicedesk;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import app.ui.binding.ChooseListBinding;
import app.ui.binding.KeyValueProgressBinding;

import app.resources4.Res;
import styles.StyleResources;

import com.galsario.braravik.json.BraravikActionSSJson;
import com.galsario.braravik.json.BraravikSupportSessionJson;
import com.galsario.remote.AppComponent;
import com.galsario.remote.BraravikProvider;
import com.galsario.remote.ServiceDeskActivity;
import com.galsario.remote.servicedesk.ServiceDeskViewModel;
import com.galsario.remote.servicedesk.ServiceDeskViewModelFactory;
import com.galsario.remote.utils.ViewUtil;

import androidx.lifecycle.ViewModelProvider;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseSupportSessionDialog extends DialogFragment {
    protected final Logger logger = LoggerFactory.getLogger("ST-ServiceDesk");

    /**
     * Assigned in onCreateView, so every helper below that touches binding relies on that having
     * run.
     */
    protected ChooseListBinding binding;
    /**
     * viewModel, appComponent and accountName are filled in onViewCreated and stay null if no
     * context was available then.
     */
    protected ServiceDeskViewModel viewModel;

    protected BraravikProvider appComponent;

    /**
     * May be null; subclasses check it before each call.
     */
    protected ActionCallback callback;

    protected String accountName;

    /**
     * Height in dp, converted to pixels in onStart.
     */
    private final int dialogHeight = 409;
    
    @Override
    public @Nullable View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        logger.trace("");
        binding = ChooseListBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onDestroy() {
        logger.trace("");
        super.onDestroy();
    }

    /**
     * The tag is set before the text so that any TextWatcher reacting to the text change already
     * reads the new id from the tag.
     */
    protected void setValueText(TextView textView, String value, int id) {
        textView.setTag(id);
        textView.setText(value);
    }

    /**
     * While loading, the spinner replaces the value and the row is disabled so it cannot be
     * tapped; passing false restores both.
     */
    protected void setActionLoading(KeyValueProgressBinding binding, boolean loading) {
        if (loading) {
            binding.progress.setVisibility(View.VISIBLE);
            binding.value.setVisibility(View.GONE);
            binding.getRoot().setEnabled(false);
        } else {
            binding.progress.setVisibility(View.GONE);
            binding.value.setVisibility(View.VISIBLE);
            binding.getRoot().setEnabled(true);
        }
    }

    public void setCallback(ActionCallback callback) {
        this.callback = callback;
    }

    protected void showProgress(boolean show) {
        // Does nothing unless getActivity() is a ServiceDeskActivity.
        if (getActivity() != null && getActivity() instanceof ServiceDeskActivity) {
            if (show) {
                ((ServiceDeskActivity) getActivity()).showProgressDialog(getString(Res.Style.progressMessage));
            } else {
                ((ServiceDeskActivity) getActivity()).dismissProgressDialog();
            }
        }
    }

    /**
     * true shows the chooser and hides the action layout, false does the reverse, so exactly one
     * of the two is visible.
     */
    protected void showChooseMode(boolean show) {
        binding.actionLayout.setVisibility(show ? View.GONE : View.VISIBLE);
        binding.chooseLayout.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onStart() {
        logger.trace("");
        super.onStart();
        final Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        // dialogHeight is in dp, so the pixel height grows with screen density; for example, 409
        // dp becomes 818 px at density 2.
        params.height = ViewUtil.dpToPxRounded(getContext(), dialogHeight);
        window.setAttributes(params);
        // Replaces the default window background with a transparent one, so only the inflated
        // layout is drawn.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setWindowAnimations(StyleResources.StyleRes.dialogAnimation);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        logger.trace("");
        super.onViewCreated(view, savedInstanceState);

        // Without a context none of the lookups below can run, so the fields they set stay null.
        if (getContext() == null) {
            return;
        }

        viewModel = new ViewModelProvider(this, new ServiceDeskViewModelFactory(getResources(), getContext())).get(ServiceDeskViewModel.class);
        // The application object is cast to AppComponent for the provider and the login session.
        appComponent = ((AppComponent) getContext().getApplicationContext()).getLookupInfo();
        accountName = ((AppComponent) getContext().getApplicationContext()).getLoginSession().getAccount().accountId;

        // With no action result held yet, any progress dialog still showing on the activity is
        // dismissed.
        if (viewModel.ssAction.getValue() == null) {
            showProgress(false);
        }

        binding.closeButton.setOnClickListener((v) -> dismiss());
    }

    /**
     * The FLAG_ values are single bits, so they combine with | and are tested with
     * ActionFlags.hasFlag; for example, FLAG_FIRST | FLAG_SECOND is 3.
     */
    public interface ActionCallback {
        int FLAG_NONE = 0;
        int FLAG_FIRST = 1;
        int FLAG_SECOND = 1 << 1;
        int FLAG_THIRD = 1 << 2;

        /**
         * Source-retention marker with no members; it leaves nothing in the compiled class.
         */
        @Retention(RetentionPolicy.SOURCE)
        @interface ResultFlag {
        }

        /**
         * errorFlag is a bitmask of the FLAG_ values, and tag carries the sending dialog's
         * TAG_NAME.
         */
        void onError(String errorMessage, int errorFlag, String tag);

        void onSessionLoaded(BraravikSupportSessionJson bean);

        void onActionSuccess(BraravikActionSSJson bean);
    }
}
