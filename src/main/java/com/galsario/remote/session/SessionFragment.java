package com.galsario.remote.session;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.bean.SessionConfig;
import com.galsario.remote.session.builder.SessionState;

import java.io.Serializable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Shows a connected session: SessionConnectFragment hands it the session's id, server, server
 * info, config and state once the builder is done; it shows the session's computer.
 */
public class SessionFragment extends Fragment {
    private static final Logger logger = LoggerFactory.getLogger("ST-SessionView");
    private static final String KEY_CONFIG = SessionFragmentConfig.class.getCanonicalName();

    /**
     * What the fragment shows: the session, the window it is shown in and the display it starts
     * on. Built only through SessionFragmentBuilder.
     */
    public static class SessionFragmentConfig implements Serializable {
        public final long sessionId;
        public final ServerBean server;
        public final ServerInfoBean serverInfo;
        public final SessionConfig sessionConfig;
        public final SessionState sessionState;
        public final boolean multiSession;
        public final boolean mainWindow;
        @Nullable
        public final Integer displayId;

        private SessionFragmentConfig(SessionFragmentBuilder builder) {
            sessionId = builder.sessionId;
            server = builder.server;
            serverInfo = builder.serverInfo;
            sessionConfig = builder.sessionConfig;
            sessionState = builder.sessionState;
            multiSession = builder.multiSession;
            mainWindow = builder.mainWindow;
            displayId = builder.displayId;
        }

        public static class SessionFragmentBuilder {
            private long sessionId;
            private ServerBean server;
            private ServerInfoBean serverInfo;
            private SessionConfig sessionConfig;
            private SessionState sessionState;
            private boolean multiSession;
            private boolean mainWindow;
            private Integer displayId;

            public SessionFragmentBuilder setSessionId(long sessionId) {
                this.sessionId = sessionId;
                return this;
            }

            public SessionFragmentBuilder setServer(ServerBean server) {
                this.server = server;
                return this;
            }

            public SessionFragmentBuilder setServerInfo(ServerInfoBean serverInfo) {
                this.serverInfo = serverInfo;
                return this;
            }

            public SessionFragmentBuilder setSessionConfig(SessionConfig sessionConfig) {
                this.sessionConfig = sessionConfig;
                return this;
            }

            public SessionFragmentBuilder setSessionState(SessionState sessionState) {
                this.sessionState = sessionState;
                return this;
            }

            public SessionFragmentBuilder setMultiSession(boolean multiSession) {
                this.multiSession = multiSession;
                return this;
            }

            public SessionFragmentBuilder setMainWindow(boolean mainWindow) {
                this.mainWindow = mainWindow;
                return this;
            }

            public SessionFragmentBuilder setDisplayId(@Nullable Integer displayId) {
                this.displayId = displayId;
                return this;
            }

            public SessionFragmentConfig build() {
                return new SessionFragmentConfig(this);
            }
        }
    }

    public static SessionFragment newInstance(@NonNull SessionFragmentConfig config) {
        final Bundle args = new Bundle();
        args.putSerializable(KEY_CONFIG, config);
        final SessionFragment fragment = new SessionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private SessionFragmentConfig config;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        config = (SessionFragmentConfig) requireArguments().getSerializable(KEY_CONFIG);
        logger.trace("sessionId:{}", config.sessionId);
    }

    /**
     * The session's computer by its display name, in the fragment's container.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final FrameLayout root = new FrameLayout(inflater.getContext());
        final TextView status = new TextView(inflater.getContext());
        status.setText(config.server != null ? config.server.getDisplayName() : "");
        root.addView(status);
        return root;
    }

    /**
     * Every touch of the window passes here first; a null event is a user interaction without one.
     */
    public void onUserTouch(@Nullable MotionEvent event) {
        logger.trace("event:{}", event);
    }

    /**
     * Only logged.
     */
    public void onTopResumedChanged(boolean isTopResumedActivity) {
        logger.trace("top:{}", isTopResumedActivity);
    }

    /**
     * The user leaves the window (home key): the session goes on in picture-in-picture.
     */
    public void onLeaveHint() {
        logger.trace("");
        if (getActivity() != null && !getActivity().isInMultiWindowMode()) {
            getActivity().enterPictureInPictureMode(PipParamsFactory.newBuilder().build());
        }
    }
}
