/*
 * Switches a page between content, empty, error and loading by toggling the visibility of views
 * that a StateViewProvider supplies. Each state change first hides all four views, then makes only
 * the one for the new state visible. Views the provider returns as null are skipped. The
 * constructor requires a provider and immediately applies the content state. Repeated calls with
 * the current state do nothing.
 */
package com.galsario.remote;

import android.view.View;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PageStateController {
    private final Logger logger = LoggerFactory.getLogger("ST-PageState");

    public static final int STATE_CONTENT = 0;
    public static final int STATE_EMPTY = 1;
    public static final int STATE_ERROR = 2;
    public static final int STATE_LOADING = 3;

    /**
     * Source-only marker for int parameters expected to hold one of the STATE_ constants. Nothing
     * here enforces it.
     */
    @Retention(RetentionPolicy.SOURCE)
    @Target(ElementType.PARAMETER)
    public @interface StateParam {
    }


    public interface StateViewProvider {
        View getErrorView();

        View getEmptyView();

        View getContentView();

        View getLoadingView();
    }


    /**
     * Every getter returns null, so a controller using this provider changes no visibility. It
     * only records the state and logs unknown values.
     */
    public static class EmptyStateViewProvider implements StateViewProvider {

        @Override
        public View getErrorView() {
            return null;
        }

        @Override
        public View getEmptyView() {
            return null;
        }

        @Override
        public View getContentView() {
            return null;
        }


        @Override
        public View getLoadingView() {
            return null;
        }
    }

    /**
     * Starts at -1, outside every constant, so the constructor's setState(STATE_CONTENT) passes
     * the equality check and actually runs.
     */
    private int state = -1;
    private final StateViewProvider provider;

    public PageStateController(StateViewProvider viewProvider) {
        if (viewProvider == null) {
            throw new IllegalArgumentException("state view provider is null");
        }
        this.provider = viewProvider;
        setState(STATE_CONTENT);
    }

    private void showStateViews(@StateParam int state) {
        {
            // Hiding every view first means that switching, say, from LOADING to ERROR leaves no
            // earlier view visible. Each provider getter may be called twice per change.
            View contentView = provider.getContentView();
            if (contentView != null) {
                contentView.setVisibility(View.GONE);
            }
        }
        {
            View emptyView = provider.getEmptyView();
            if (emptyView != null) {
                emptyView.setVisibility(View.GONE);
            }
        }
        {
            View errorView = provider.getErrorView();
            if (errorView != null) {
                errorView.setVisibility(View.GONE);
            }
        }

        {
            View loadingView = provider.getLoadingView();
            if (loadingView != null) {
                loadingView.setVisibility(View.GONE);
            }
        }

        switch (state) {
            case STATE_CONTENT: {
                View contentView = provider.getContentView();
                if (contentView != null) {
                    contentView.setVisibility(View.VISIBLE);
                }
            }
            break;
            case STATE_EMPTY: {
                View emptyView = provider.getEmptyView();
                if (emptyView != null) {
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
            break;
            case STATE_ERROR: {
                View errorView = provider.getErrorView();
                if (errorView != null) {
                    errorView.setVisibility(View.VISIBLE);
                }
            }
            break;
            case STATE_LOADING: {
                View loadingView = provider.getLoadingView();
                if (loadingView != null) {
                    loadingView.setVisibility(View.VISIBLE);
                }
            }
            break;
            // An unknown state leaves all four views hidden. Because setState stores the value
            // first, calling it again with the same unknown value returns early without logging
            // again.
            default:
                logger.error("unsupported state:{}", state);
                break;
        }
    }

    public void setState(@StateParam int newState) {
        // Because of this early return, setting the same state again does not restore views whose
        // visibility was changed outside this controller.
        if (state == newState) {
            return;
        }
        state = newState;
        showStateViews(newState);
    }
}
