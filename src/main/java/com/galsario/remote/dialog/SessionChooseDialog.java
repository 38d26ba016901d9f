/*
 * Shows a bottom-anchored, full-width chooser of session kinds for one server. It reports the
 * tapped kind as an int fragment result under TAG on the activity's support fragment manager.
 * SessionChooseArgs is written into the arguments Bundle by newInstance. onCreateView inflates the
 * binding, onViewCreated reads the args back, and bindSessionArgs fills the header and shows or
 * hides the option rows before the buttons are wired. onStart restyles the dialog window each time
 * the dialog becomes visible.
 */
package com.galsario.remote.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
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
import app.ui.binding.FunctionsBinding;

import com.galsario.remote.utils.RemoteSessionConfig;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SessionChooseDialog extends DialogFragment {

    private final Logger     logger         = LoggerFactory.getLogger("ST-SessionChooseDialog");
    public static final String TAG = "SessionChooseDialog";

    /**
     * Values delivered in the result Bundle, stored with putInt under TAG.
     */
    public static final int SESSION_TYPE_REMOTE         = 1;
    public static final int SESSION_TYPE_FILE           = 2;
    public static final int SESSION_TYPE_COMMAND        = 3;
    public static final int SESSION_TYPE_CHAT           = 4;
    public static final int SESSION_TYPE_MIRROR         = 5;

    @Retention(RetentionPolicy.SOURCE)
    public @interface SessionType {}

    private FunctionsBinding viewBinding;

    /**
     * Internal callback: each button calls it with its SESSION_TYPE constant, and the
     * implementation in onViewCreated forwards the value as a fragment result.
     */
    interface SessionSelectListener{
        void onSessionSelected(@SessionType int sessionType);
    }

    public static DialogFragment newInstance(@NonNull SessionChooseArgs args) {
        SessionChooseDialog fragment = new SessionChooseDialog();
        Bundle bundle = new Bundle();
        args.toBundle(bundle);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The title must be removed before the returned view becomes the dialog's content, because
        // the window accepts feature requests only before content is set.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        viewBinding = FunctionsBinding.inflate(getLayoutInflater(), null, false);
        return viewBinding.getRoot();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Back presses go to the activity's back dispatcher instead of the dialog's default
        // handling, so the activity's callbacks decide what Back does while the chooser is open.
        return new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                requireActivity().getOnBackPressedDispatcher().onBackPressed();
            }
        };
    }

    @androidx.annotation.UiThread
    public void bindSessionArgs(@Nullable SessionChooseArgs args) {
        if (args == null) {
            return;
        }
        viewBinding.srsName.setText(args.serverName);
        viewBinding.srsIcon.setImageDrawable(
                androidx.core.content.ContextCompat.getDrawable(getContext(), RemoteSessionConfig.resolveTitleRes(args.serverType))
        );
        // The rows do not map one-to-one onto their flags: showConnect controls ftLayout, showFile
        // controls chatLayout, and cpLayout shows when either showRemote or showMirror is set.
        viewBinding.ftLayout.setVisibility(args.showConnect ? View.VISIBLE : View.GONE);
        viewBinding.chatLayout.setVisibility(args.showFile ? View.VISIBLE : View.GONE);
        viewBinding.cpLayout.setVisibility((args.showRemote || args.showMirror) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onStart() {
        super.onStart();

        // The window is restyled here, after the dialog exists: it is pinned to the bottom, spans
        // the full width, gets a transparent background so the layout's own shape shows, and
        // slides with BottomDialogAnimation.
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width  = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setWindowAnimations(R.style.BottomDialogAnimation);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        // With no arguments the header stays empty and no buttons are wired, so taps do nothing.
        if (bundle == null) {
            return;
        }

        SessionChooseArgs args = SessionChooseArgs.fromBundle(bundle);
        bindSessionArgs(args);

        SessionSelectListener listener = new SessionSelectListener() {
            @Override
            public void onSessionSelected(@SessionType int sessionType) {
                // The activity is null once the fragment is detached; the tap is then dropped
                // instead of throwing.
                if (getActivity() == null) {
                    return;
                }
                Bundle result = new Bundle();
                result.putInt(TAG, sessionType);
                // The result goes to the activity's fragment manager, so the listener must be
                // registered there and not on a parent fragment.
                getActivity().getSupportFragmentManager().setFragmentResult(TAG, result);
            }
        };

        viewBinding.btRemote.setOnClickListener(v -> listener.onSessionSelected(SESSION_TYPE_REMOTE));
        viewBinding.btFile.setOnClickListener(v -> listener.onSessionSelected(SESSION_TYPE_FILE));
        viewBinding.btCommand.setOnClickListener(v -> {
            // The command button does double duty: it reports SESSION_TYPE_MIRROR when showMirror
            // is set and SESSION_TYPE_COMMAND otherwise.
            if (args.showMirror) {
                listener.onSessionSelected(SESSION_TYPE_MIRROR);
                return;
            }
            listener.onSessionSelected(SESSION_TYPE_COMMAND);
        });
        viewBinding.btChat.setOnClickListener(v -> listener.onSessionSelected(SESSION_TYPE_CHAT));
    }

    public static class SessionChooseArgs implements Serializable {
        private final String serverName;
        private final int serverType;
        private final boolean showConnect;
        private final boolean showRemote;
        private final boolean showFile;
        private final boolean showMirror;

        public static SessionChooseArgs fromBundle(@NonNull Bundle bundle) {
            //noinspection deprecation
            return (SessionChooseArgs) bundle.getSerializable(SessionChooseArgs.class.getCanonicalName());
        }

        public void toBundle(@NonNull Bundle bundle) {
            bundle.putSerializable(SessionChooseArgs.class.getCanonicalName(), this);
        }

        private SessionChooseArgs(SessionChooseArgsBuilder builder) {
            this.serverType = builder.serverType;
            this.serverName = builder.serverName;
            this.showConnect = builder.showConnect;
            this.showRemote  = builder.showRemote;
            this.showFile    = builder.showFile;
            this.showMirror  = builder.showMirror;
            // The server name is checked after the fields are copied, so build() throws for a null
            // or empty name and no instance escapes.
            if (TextUtils.isEmpty(serverName)) throw new IllegalArgumentException("srs name is empty");
        }

        public static class SessionChooseArgsBuilder {
            private String serverName;
            private int serverType;
            private boolean showConnect;
            private boolean showRemote;
            private boolean showFile;
            private boolean showMirror;

            public SessionChooseArgs build() {
                return new SessionChooseArgs(this);
            }

            public SessionChooseArgsBuilder setShowFile(boolean showFile) {
                this.showFile = showFile;
                return this;
            }

            public SessionChooseArgsBuilder setShowRemote(boolean showRemote) {
                this.showRemote = showRemote;
                return this;
            }

            public SessionChooseArgsBuilder setShowMirror(boolean showMirror) {
                this.showMirror = showMirror;
                return this;
            }

            public SessionChooseArgsBuilder setShowConnect(boolean showConnect) {
                this.showConnect = showConnect;
                return this;
            }

            public SessionChooseArgsBuilder setServerName(String serverName) {
                this.serverName = serverName;
                return this;
            }

            public SessionChooseArgsBuilder setServerType(int serverType) {
                this.serverType = serverType;
                return this;
            }
        }
    }
}
