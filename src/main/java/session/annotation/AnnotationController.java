/*
 * Controls annotation mode for a session by combining a local view-only state with requests to the
 * remote side. setEnabled and setViewOnly produce a view-only mode, which goes to the session
 * context and the listener. Disabled gives 2, view-only gives 1, and otherwise it is 0.
 * requestMode first makes sure a view-only mode is set for modes 1 and 2, then sends a command and
 * tells the mode source its local mode. The mode source reports results back through the sink
 * installed in the constructor, which leads to onClientResponse.
 */
package session.annotation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.galsario.remote.session.tracking.SessionContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 用于处理绘图模式的控制器
 */
public class AnnotationController implements AnnotationSession {

    private final @NonNull
    AnnotationCommands client;
    private final @NonNull
    AnnotationModeSource rule;
    private final @NonNull
    SessionContext context;

    private final Logger log = LoggerFactory.getLogger("ST-Annotation");

    private int requestedMode = 0;
    private int responseMode = 0;
    private boolean enabled = true;
    /**
     * Null means no one is told of responses or view-only changes.
     */
    @Nullable
    private AnnotationListener listener;
    /**
     * Null until setViewOnly is first called. setEnabled(true) treats null as not view-only.
     */
    private Boolean viewOnlyRequested;
    private int viewOnlyMode = 0;

    public AnnotationController(
            @NonNull final AnnotationCommands client,
            @NonNull final AnnotationModeSource rule,
            @NonNull final SessionContext context
    ) {
        this.client = client;
        this.rule = rule;
        this.context = context;

        if (client == null || rule == null || context == null) {
            throw new IllegalArgumentException("Client/Rule/Context should not null");
        }

        // The sink makes every mode the source emits, including those caused by setMode, arrive at
        // onClientResponse.
        rule.setSink(mode -> onClientResponse(mode));
    }

    /**
     * Nothing happens unless the mode changes. On a change to 0, requestMode(0) runs first while
     * viewOnlyMode still holds the old value, so a leave-annotation command is sent before the new
     * mode is stored.
     */
    private void updateViewOnly(int mode) {
        log.trace("");
        if (viewOnlyMode != mode) {
            if (0 == mode) {
                requestMode(0);
            }
            viewOnlyMode = mode;
            log.debug("Change session viewOnly mode to:{}", viewOnlyMode);

            context.setErrorCode(viewOnlyMode);

            if (listener != null) {
                listener.onModeChanged(mode);
            }
        }
    }

    @Override
    public void setMode(int mode) {
        // The mode source decides, against the last local mode, whether to emit a mode, and any
        // emitted mode comes back through onClientResponse.
        rule.applyRemoteMode(mode);
    }

    @Override
    public void setListener(@Nullable AnnotationListener listener) {
        this.listener = listener;
    }

    @Override
    public void setViewOnly(boolean viewOnly) {
        // Example: while enabled, setViewOnly(true) gives mode 1. While disabled it gives 2, and
        // the request is kept for when setEnabled(true) is called.
        viewOnlyRequested = viewOnly;

        updateViewOnly(
                !enabled
                        ? 2
                        : viewOnly
                        ? 1
                        : 0
        );
    }

    @Override
    public void requestModeOne() {
        // This path skips the view-only check, does not record requestedMode, and does not update
        // the mode source's local mode.
        client.sendModeOne();
    }

    @Override
    public void requestMode(int mode) {
        log.debug("Session request SRS switch annotation mode to: {}", mode);

        // There is no loop here. setViewOnly(true) yields mode 1 or 2, never 0, so it does not
        // call back into requestMode.
        if (viewOnlyMode == 0
                && (1 == mode
                || 2 == mode)) {
            //Must be in viewOnly mode before request annotation permission
            log.debug("RuntimeException: please make sure that SRC in viewOnly mode before request annotation");
            setViewOnly(true);
        }

        requestedMode = mode;
        context.setRetryDelay(mode);

        // Mode 1 is sent with sendModeZero, 2 with sendModeTwo, and any other value, including 0,
        // with sendModeThree.
        switch (mode) {
            case 1:
                client.sendModeZero();
                break;
            case 2:
                client.sendModeTwo();
                break;
            default:
                client.sendModeThree();
                break;
        }

        // This runs after the command is sent. Remote modes given to setMode later are judged
        // against this local mode.
        rule.setLocalMode(mode);
    }

    @Override
    public void setEnabled(boolean enabled) {
        log.trace("enable:{}", enabled);

        // Repeating the current value is ignored, so the listener and context see no duplicate
        // changes.
        if (this.enabled == enabled) {
            return;
        }

        this.enabled = enabled;

        updateViewOnly(
                !enabled
                        ? 2
                        : Boolean.TRUE.equals(viewOnlyRequested)
                        ? 1
                        : 0
        );
    }

    @VisibleForTesting
    public void onClientResponse(int mode) {
        log.trace("response:{}", mode);
        responseMode = mode;

        if (listener != null) {
            listener.onResponse(mode);
        }
    }
}
