/*
 * Holds the current launch state and replaces it only when the launch mode changes. launch with a
 * new mode builds a state through LaunchStateBuilder and applies it at once through setState.
 * launch with the same mode, and refresh, reapply the existing state. refresh therefore needs
 * launch to have been called first.
 */
package com.galsario.remote.launch;

import com.galsario.remote.AccountItem;
import com.galsario.remote.applink.AppLinkInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LaunchController {
    protected final static Logger LOG = LoggerFactory.getLogger("ST-Remote");

    private final LaunchState.LaunchView viewContext;
    private LaunchState state;
    private LaunchMode mode;

    private void setState(LaunchState state) {
        // Assigning the state before calling apply means getState already returns the new state
        // while apply runs.
        this.state = state;
        this.state.apply();
    }

    public LaunchState getState() {
        return state;
    }

    public LaunchController(LaunchState.LaunchView viewContext) {
        this.viewContext = viewContext;
    }

    public void refresh(AccountItem lastAccount) {
        // Reapplies the current state.
        state.apply();
    }

    public void launch(LaunchMode mode, AppLinkInfo uri, boolean clearEmailText) {
        // The first call always builds a state, because mode starts null. A later call with the
        // same mode keeps the old state, including the uri and clearEmailText it was built with,
        // and ignores the new ones.
        if (this.mode != mode) {
            this.mode = mode;
            setState(
                    (new LaunchController.LaunchStateBuilder())
                            .view(viewContext)
                            .mode(mode)
                            .uri(uri)
                            .clearEmail(clearEmailText)
                            .build()
            );
        } else {
            state.apply();
        }
    }

    public enum LaunchMode {
        Standard,
        URILaunch,
    }

    public static class LaunchStateBuilder {
        private LaunchMode mode;
        private AppLinkInfo uri;
        /**
         * Unless overridden, built states store the last account and keep the email text.
         */
        private boolean saveLastAccount = true;
        private LaunchState.LaunchView view;
        private boolean clearEmailText = false;

        public LaunchState build() {
            // mode must be set before build, because switching on a null enum throws
            // NullPointerException.
            switch (this.mode) {
                case Standard:
                    return new StandardLaunchState(view, saveLastAccount, clearEmailText);
                case URILaunch:
                    return new UriLaunchState(view, uri, saveLastAccount, clearEmailText);
            }
            return null;
        }

        public LaunchController.LaunchStateBuilder clearEmail(boolean clearEmail) {
            this.clearEmailText = clearEmail;
            return this;
        }

        public LaunchController.LaunchStateBuilder view(LaunchState.LaunchView view) {
            this.view = view;
            return this;
        }

        public LaunchController.LaunchStateBuilder uri(AppLinkInfo uri) {
            this.uri = uri;
            return this;
        }

        public LaunchController.LaunchStateBuilder mode(LaunchMode mode) {
            this.mode = mode;
            return this;
        }

        public LaunchController.LaunchStateBuilder saveLastAccount(boolean save) {
            this.saveLastAccount = save;
            return this;
        }
    }
}
