/*
 * Filters modes reported by the remote side against the locally requested mode and passes the
 * accepted ones to a listener. setLocalMode records what this side asked for, and applyRemoteMode
 * feeds each remote value through applyMode. For local mode 0, only -1 passes through, and any
 * other value is reported as 0. For local modes 1 and 2, the values -1, 1, 2 and 0 pass, and other
 * values are dropped. For any other local mode, nothing is reported.
 */
package session.annotation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AnnotationModeController implements AnnotationModeSource {
    private final Logger log = LoggerFactory.getLogger("ST-Annotation");

    private int mode = 0;
    private Integer requestedMode = null;
    /**
     * This is only written to a trace log and is never used in a decision.
     */
    private int lastMode = 0;
    private ModeListener listener;

    public AnnotationModeController() {
    }

    public AnnotationModeController(ModeListener listener) {
        this.listener = listener;
    }

    private void applyMode(int value) {
        switch (mode) {
            case 0: {
                // Example: with local mode 0, a remote 2 is reported as 0, while a remote -1 is
                // reported as -1.
                if (-1 == value) {
                    changeMode(-1);
                } else {
                    changeMode(0);
                }
            }
            break;
            case 1:
            case 2: {
                if (-1 == value) {
                    changeMode(-1);
                } else if (1 == value) {
                    changeMode(1);
                } else if (2 == value) {
                    changeMode(2);
                } else if (value == 0) {
                    // The remote side put the mode back to 0 while a local annotation mode was
                    // active. It is still reported, but logged as a warning.
                    log.warn("RuntimeException, srs overwrite annotation mode to normal");
                    changeMode(0);
                }
            }
            break;
        }
    }

    private void changeMode(int newMode) {
        log.trace("mode:{}, last:{}", newMode, lastMode);
        lastMode = newMode;

        if (listener != null) {
            listener.onMode(newMode);
        }
    }

    @Override
    public void setSink(ModeListener listener) {
        // This replaces any listener given to the constructor. With no listener, accepted modes
        // are dropped silently.
        this.listener = listener;
    }

    @Override
    public void applyRemoteMode(int mode) {
        requestedMode = mode;

        applyMode(mode);
    }

    @Override
    public void setLocalMode(int mode) {
        if (this.mode != mode) {
            this.mode = mode;
        }
    }
}
