/*
 * Shows a non-cancelable, bottom-anchored tip that displays one text message until its close
 * button is tapped. newInstance stores SessionControlTipArgs in the arguments Bundle, and
 * onCreateView reads the text back into the inflated view. onStart then styles the dialog window.
 */
package com.galsario.remote.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import designres.R;
import app.ui.binding.TipBinding;

import com.galsario.remote.utils.StringUtils;

import java.io.Serializable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SessionControlTipDialog extends DialogFragment {

    public static final String TAG = "SessionControlTipDialog";
    private final  Logger logger = LoggerFactory.getLogger("ST-Remote");

    public static DialogFragment newInstance(@NonNull SessionControlTipArgs args) throws IllegalArgumentException {
        SessionControlTipDialog fragment = new SessionControlTipDialog();
        Bundle bundle = new Bundle();
        args.toBundle(bundle);
        fragment.setArguments(bundle);
        // The check runs after the arguments are set, but it throws before the fragment is
        // returned, so callers never receive a tip with empty content.
        if (StringUtils.isEmpty(args.content))
            throw new IllegalArgumentException("No need to show SessionControlTipDialog if \"initial_message\" is empty");
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        TipBinding binding = TipBinding.inflate(inflater, null, false);

        // With setCancelable(false), Back and outside taps are ignored, and this button is the
        // only way to dismiss the tip.
        binding.closeButton.setOnClickListener(v -> dismiss());

        Bundle bundle = getArguments();
        if (bundle != null) {
            SessionControlTipArgs args = SessionControlTipArgs.fromBundle(bundle);
            // A missing arguments Bundle or a missing args entry leaves the text view as inflated
            // instead of failing.
            if (args != null) binding.textView.setText(args.content);
        }

        setCancelable(false);
        return binding.getRoot();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Any failure while restyling the window is logged as a warning; the dialog then keeps its
        // default placement and background.
        try {
            Window window = getDialog().getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.BOTTOM;
            params.width  = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(params);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setWindowAnimations(R.style.BottomDialogAnimation);
        } catch (Exception e) {
            logger.warn("SessionControlTipDialog set window attributes exception:\n", e);
        }
    }

    /**
     * Serialized into the arguments Bundle under the class's canonical name; content is the text
     * the tip shows.
     */
    public static class SessionControlTipArgs implements Serializable {
        public final String content;

        public SessionControlTipArgs(String content) {
            this.content = content;
        }

        public static SessionControlTipArgs fromBundle(@NonNull Bundle bundle) throws IllegalArgumentException {
            //noinspection deprecation
            return (SessionControlTipArgs) bundle.getSerializable(SessionControlTipArgs.class.getCanonicalName());
        }

        public void toBundle(@NonNull Bundle bundle) {
            bundle.putSerializable(SessionControlTipArgs.class.getCanonicalName(), this);
        }
    }
}
