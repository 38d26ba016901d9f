/*
 * Shows a progress message either as a titled alert dialog or as a frameless transparent panel,
 * configured by a serializable ProgressInfo. The factory methods store the ProgressInfo in the
 * fragment arguments and copy its cancelable flag. onCreate reads it back and picks the style, and
 * onCreateView and onCreateDialog both branch on the transparent flag, so one of them supplies the
 * content. An optional cancel listener adds a button to the alert variant.
 */
package com.galsario.remote.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.ui.binding2.LoadingOverlayBinding;
import app.ui.binding2.ProgressPanelBinding;

import java.io.Serializable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProgressDialogFragment extends DialogFragment {
    public static final String TAG = "ProgressDialogFragment";

    public final Logger logger = LoggerFactory.getLogger("ST-View");

    @NonNull
    private ProgressInfo info = ProgressInfo.DEFAULT;
    private DialogInterface.OnClickListener cancelListener;

    /**
     * The info goes into the arguments so it survives recreation. setCancelable copies its flag to
     * the fragment so back presses and outside touches follow it in both variants.
     */
    public static ProgressDialogFragment newInstance(@NonNull ProgressInfo info) {
        ProgressDialogFragment progressDialogFragment = new ProgressDialogFragment();
        Bundle args = new Bundle();
        info.saveTo(args);
        progressDialogFragment.setArguments(args);
        progressDialogFragment.setCancelable(info.cancelable);
        return progressDialogFragment;
    }

    /**
     * Same as newInstance with a ProgressInfo holding only title and message, so the dialog is not
     * cancelable, not transparent and not dismissable.
     */
    public static ProgressDialogFragment newInstanceWithTitle(String title, String message) {
        ProgressInfo progressInfo = new ProgressInfo.ProgressInfoBuilder()
                .setTitle(title)
                .setMessage(message)
                .build();
        ProgressDialogFragment progressDialogFragment = new ProgressDialogFragment();
        Bundle args = new Bundle();
        progressInfo.saveTo(args);
        progressDialogFragment.setArguments(args);
        progressDialogFragment.setCancelable(progressInfo.cancelable);
        return progressDialogFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle args = getArguments();

        if (args != null) {
            info = ProgressInfo.fromBundle(args);
        }

        // When restored from saved state, a ProgressInfo whose dismissable flag is false makes the
        // fragment dismiss itself at once, so a restored progress dialog does not stay up. Because
        // the builder defaults dismissable to false, this is the usual case.
        if (savedInstanceState != null && info != null && !info.dismissable) {
            dismissAllowingStateLoss();
        }

        // The style has to be set in onCreate, before the dialog is created. The transparent
        // variant gets the transparent dialog theme for its panel.
        if (info.transparent) {
            setStyle(STYLE_NO_FRAME, common.R.style.transparent_dialog);
        } else {
            setStyle(STYLE_NO_FRAME, common.R.style.dialog);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The non-transparent variant defers to the base view, because its content is the view set
        // on the AlertDialog in onCreateDialog.
        if (!info.transparent) {
            return super.onCreateView(inflater, container, savedInstanceState);
        } else {
            // For the transparent variant this panel becomes the content of the plain dialog from
            // super.onCreateDialog, showing only the message and no title.
            ProgressPanelBinding binding = ProgressPanelBinding.inflate(inflater, null,false);
            binding.message.setText(info.message);
            binding.content.setBackgroundResource(common.R.drawable.progress_background);

            return binding.getRoot();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        if (info.transparent) {
            return super.onCreateDialog(savedInstanceState);
        }

        LoadingOverlayBinding binding = LoadingOverlayBinding.inflate(getLayoutInflater(), null, false);
        binding.message.setText(info.message);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(info.title)
                .setView(binding.getRoot());

        // The listener lives only in a field, not in the arguments, so it must be set before the
        // dialog is created. An instance recreated by the system starts without it and shows no
        // cancel button. The button uses the positive slot.
        if (cancelListener != null) {
            builder.setPositiveButton(common.R.string.cancel, cancelListener);
        }

        builder.setCancelable(info.cancelable);

        return builder.create();
    }

    public void setCancelListener(DialogInterface.OnClickListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Immutable settings built with ProgressInfoBuilder. title and message are the display text,
     * cancelable governs back and outside-touch dismissal, transparent selects the panel variant,
     * and dismissable decides whether the dialog survives recreation.
     */
    public static class ProgressInfo implements Serializable {
        private final String title;
        private final String message;
        private final boolean cancelable;
        private final boolean transparent;
        private final boolean dismissable;

        private static final ProgressInfo DEFAULT = new ProgressInfoBuilder()
                .setTitle("")
                .setMessage("")
                .build();

        public static ProgressInfo fromBundle(@NonNull Bundle bundle) {
            return (ProgressInfo) bundle.getSerializable(ProgressInfo.class.getCanonicalName());
        }

        public void saveTo(@NonNull Bundle bundle) {
            bundle.putSerializable(ProgressInfo.class.getCanonicalName(), this);
        }

        @Override
        public String toString() {
            return "Creator{" +
                    "title='" + title + '\'' +
                    ", message='" + message + '\'' +
                    ", cancelable=" + cancelable +
                    ", transparent=" + transparent +
                    '}';
        }

        private ProgressInfo(ProgressInfoBuilder builder) {
            this.title = builder.title;
            this.message = builder.message;
            this.cancelable = builder.cancelable;
            this.transparent = builder.transparent;
            this.dismissable = builder.dismissable;
        }

        public static class ProgressInfoBuilder {
            private String title;
            private String message;
            private boolean cancelable;
            private boolean transparent;
            private boolean dismissable;

            public ProgressInfoBuilder setDismissable(boolean dismissable) {
                this.dismissable = dismissable;
                return this;
            }

            public ProgressInfo build() {
                return new ProgressInfo(this);
            }

            public ProgressInfoBuilder setCancelable(boolean cancelable) {
                this.cancelable = cancelable;
                return this;
            }

            public ProgressInfoBuilder setMessage(String message) {
                this.message = message;
                return this;
            }

            public ProgressInfoBuilder setTitle(String title) {
                this.title = title;
                return this;
            }

            public ProgressInfoBuilder setTransparent(boolean transparent) {
                this.transparent = transparent;
                return this;
            }
        }
    }
}
