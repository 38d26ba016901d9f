/*
 * Slides a panel up from the bottom of the screen with two buttons that each choose a session
 * variant for a server. The arguments carry the server item, the recent-server entry and a session
 * config, serialized under the Args class name and read back in onViewCreated. Each button
 * dismisses the dialog and, if a listener is set, reports both items with a SessionConfig built
 * from the stored one. The cmd button sets max size 0, and the powershell button sets max size 2.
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

import com.galsario.remote.bean.RecentServerItem;
import com.galsario.remote.bean.SessionConfig;
import com.galsario.remote.serverlist.ServerItem2;

import resources.DesignResourceIds;
import app.ui.binding.ScriptButtonsBinding;

import java.io.Serializable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WindowsCmdTypeDialog extends DialogFragment {
    public static final String TAG = WindowsCmdTypeDialog.class.getSimpleName();

    private final Logger logger = LoggerFactory.getLogger("ST-CMD");

    /**
     * Filled in onViewCreated, and read later by the button handlers.
     */
    private  WindowsCmdTypeArgs args;

    /**
     * Args must not be null here, because toBundle is called on it directly.
     */
    public static WindowsCmdTypeDialog newInstance(WindowsCmdTypeArgs args) {
        WindowsCmdTypeDialog dialog = new WindowsCmdTypeDialog();

        Bundle bundle = new Bundle();
        args.toBundle(bundle);
        dialog.setArguments(bundle);
        return dialog;
    }

    private ScriptButtonsBinding binding;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The container is passed only for layout parameters. The third argument false leaves
        // attaching the view to the fragment.
        binding = ScriptButtonsBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    /**
     * Optional. Without it, either button only dismisses the dialog.
     */
    private WindowsCmdTypeListener listener;

    public void setListener(WindowsCmdTypeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onStart() {
        super.onStart();
        logger.trace("");

        // Window settings go here because the dialog window exists by onStart. The panel is full
        // width, wraps its height and sits at the bottom. The transparent background lets the
        // layout's own shape show.
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.BOTTOM;
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(wlp);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setWindowAnimations(DesignResourceIds.StyleRes.conductor_dialog_slide_animation);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        logger.trace("");

        WindowsCmdTypeDialog fragment = this;
        Bundle argsBundle = getArguments();
        // Without arguments the dialog closes at once, and the buttons are never wired.
        if (argsBundle == null) {
            logger.warn("no arguments!");
            dismiss();
            return;
        } else {
            args = WindowsCmdTypeArgs.fromBundle(argsBundle);
        }

        binding.cmdButton.setOnClickListener(v -> {
            // Dismissing first still lets the listener run, because the fragment's fields stay set
            // after dismiss.
            fragment.dismiss();
            if (null != fragment.listener) {
                // The stored config is the base, and only max size changes. The two buttons differ
                // only in the value passed here.
                SessionConfig newSessionConfig = SessionConfig.SessionConfigBuilder
                        .from(fragment.args.sessionConfig)
                        .setMaxSize(0)
                        .build();
                fragment.listener.onSelected(fragment.args.serverItem,fragment.args.recentServer, newSessionConfig);
            }
        });
        binding.powershellButton.setOnClickListener(v -> {
            fragment.dismiss();
            if (null != fragment.listener) {
                SessionConfig newSessionConfig = SessionConfig.SessionConfigBuilder
                        .from(fragment.args.sessionConfig)
                        .setMaxSize(2)
                        .build();
                fragment.listener.onSelected(fragment.args.serverItem,fragment.args.recentServer, newSessionConfig);
            }
        });
    }

    public interface WindowsCmdTypeListener {
        void onSelected(ServerItem2 item, RecentServerItem recentServer, SessionConfig newSessionConfig);
    }

    /**
     * Immutable and Serializable so it can ride in the arguments Bundle. Builder setters not
     * called leave the fields null.
     */
    public static class WindowsCmdTypeArgs implements Serializable {
        private final ServerItem2 serverItem;
        private final SessionConfig sessionConfig;
        private final RecentServerItem recentServer;

        /**
         * Returns null if the bundle lacks the class-name key.
         */
        public static WindowsCmdTypeArgs fromBundle(@NonNull Bundle args) {
            return (WindowsCmdTypeArgs) args.getSerializable(WindowsCmdTypeArgs.class.getCanonicalName());
        }

        public void toBundle(@NonNull Bundle args) {
            args.putSerializable(WindowsCmdTypeArgs.class.getCanonicalName(), this);
        }


        private WindowsCmdTypeArgs(Builder builder) {
            serverItem = builder.serverItem;
            sessionConfig = builder.sessionConfig;
            recentServer = builder.recentServer;
        }

        public static class Builder {
            private ServerItem2 serverItem;
            private SessionConfig sessionConfig;
            private RecentServerItem recentServer;

            public Builder() {
            }

            public WindowsCmdTypeArgs build() {
                return new WindowsCmdTypeArgs(this);
            }

            public Builder setSessionConfig(SessionConfig sessionConfig) {
                this.sessionConfig = sessionConfig;
                return this;
            }

            public Builder setRecentServer(RecentServerItem recentServer) {
                this.recentServer = recentServer;
                return this;
            }


            public Builder setServerItem(ServerItem2 serverItem) {
                this.serverItem = serverItem;
                return this;
            }
        }
    }
}
