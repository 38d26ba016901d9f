/*
 * Watches an activity's decor view through a global layout listener and forwards changes in decor
 * size, orientation, visible display frame and IME or navigation-bar insets to weakly held
 * listeners. attach() stores the activity weakly, registers the layout listener and runs one
 * layout pass at once to seed the cached state. Each pass reads the root insets, the visible
 * frame, the decor size and the orientation, compares them with cached fields, and notifies only
 * what changed. Listeners live in a list synchronized on itself, and addListener replays the
 * cached size and content rect to each one it is given.
 */
package com.galsario.remote;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.annotation.IntDef;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*
 * Observes the decor view of an activity and notifies listeners
 * about size, visible frame and insets changes.
 * */
public class ActivitySizeChangeObserver {

    private static final Logger log = LoggerFactory.getLogger("ST-ActivitySizeChangeObserver");

    private final boolean enabled = false;

    /**
     * Weak references, so a registration does not keep a listener reachable; entries whose
     * referent is cleared are removed in forEachListener, and every access locks on this list.
     */
    private final List<WeakReference<ActivitySizeListener>> listeners = new ArrayList<>();

    /* Describes the content rectangle of a window.*/
    @Deprecated
    private final Rect contentRect = new Rect();

    /**
     * Last decor width (x) and height (y) seen in a layout pass; it starts at 0,0, so the first
     * pass with a laid-out decor view reports a size change.
     */
    private final Point displaySize = new Point();
    /**
     * Starts as UNDEFINED, so the first layout pass with a real configuration counts as an
     * orientation change.
     */
    private int orientation = Configuration.ORIENTATION_UNDEFINED;
    /**
     * Null until the first layout pass; equals(null) is false, so that first pass always sends
     * onFrameChanged.
     */
    private Rect visibleFrame;
    /**
     * Set by attach; before that it is null, which updateInsets, getImeInsets and getContentBounds
     * check for.
     */
    private View decorView;
    /**
     * Last reported insets, null at first so the first read differs under Objects.equals and is
     * sent.
     */
    private Insets imeInsets;
    private Insets navBarInsets;
    private WeakReference<Activity> activityRef;

    public interface ActivitySizeListener {
        /* Called when the size of the activity changes */
        void onSizeChanged(int width, int height, int orientation);

        /* Called when the content rectangle of activity changes */
        @Deprecated
        void onContentRectChanged(Rect contentRect, int width, int height, int orientation);

        void onFrameChanged(@NonNull Rect contentRect);

        /**
         * In this class type is only EVENT_TYPE_IME or EVENT_TYPE_NAVIGATION_BARS, and insets is
         * never null in its calls.
         */
        void onInsetsChanged(@Nullable Insets insets, @ChangeType.ChangeTypeDef int type);
    }

    /**
     * One-method callback so forEachListener can run a lambda for each live listener.
     */
    interface ListenerAction<T> {
        void accept(T v);
    }

    /**
     * No-op bodies, so a subclass overrides only the callbacks it needs.
     */
    public static class ActivitySizeListenerAdapter implements ActivitySizeListener {

        @Override
        public void onSizeChanged(int width, int height, int orientation) {

        }

        @Override
        public void onContentRectChanged(Rect contentRect, int width, int height, int orientation) {

        }

        @Override
        public void onFrameChanged(@NonNull Rect contentRect) {

        }

        @Override
        public void onInsetsChanged(@Nullable Insets insets, int type) {

        }
    }

    /**
     * Routes insets into updateInsets and returns them unchanged, so dispatch continues with the
     * same insets.
     */
    private final OnApplyWindowInsetsListener insetsListener = new OnApplyWindowInsetsListener() {
        @NonNull
        @Override
        public WindowInsetsCompat onApplyWindowInsets(@NonNull View v, @NonNull WindowInsetsCompat insets) {
            updateInsets(insets);
            return insets;
        }
    };

    /**
     * Values for the type argument of onInsetsChanged; this class sends only EVENT_TYPE_IME (2)
     * and EVENT_TYPE_NAVIGATION_BARS (4).
     */
    public interface ChangeType {
        int EVENT_TYPE_A = 1;
        int EVENT_TYPE_IME = 2;
        int EVENT_TYPE_C = 3;
        int EVENT_TYPE_NAVIGATION_BARS = 4;
        int EVENT_TYPE_E = 5;
        int EVENT_TYPE_F = 6;
        int EVENT_TYPE_G = 7;
        int EVENT_TYPE_H = 8;

        /**
         * SOURCE retention lets lint check arguments at compile time; the annotation has no
         * runtime effect.
         */
        @IntDef(value = {
                EVENT_TYPE_A,
                EVENT_TYPE_IME,
                EVENT_TYPE_C,
                EVENT_TYPE_NAVIGATION_BARS,
                EVENT_TYPE_E,
                EVENT_TYPE_F,
                EVENT_TYPE_G,
                EVENT_TYPE_H,
        })
        @Retention(RetentionPolicy.SOURCE)
        @interface ChangeTypeDef {
        }
    }


    private final ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener =
            new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // A new Rect each pass is needed: it may be kept as visibleFrame, and reusing
                    // one instance would make the equals check below compare the object with
                    // itself and never see a change.
                    Rect contentRect = new Rect();
                    // Null while the view is not attached; updateInsets then retries the lookup
                    // and returns without notifying.
                    WindowInsetsCompat insets = ViewCompat.getRootWindowInsets(decorView);

                    updateInsets(insets);
                    // Fills contentRect with the window area not covered by system decorations, in
                    // screen coordinates.
                    decorView.getWindowVisibleDisplayFrame(contentRect);
                    if (!contentRect.equals(visibleFrame)) {
                        visibleFrame = contentRect;
                        notifyFrameChanged();
                    }


                    // activityRef.get() is dereferenced directly, so the activity must still be
                    // reachable when a layout pass runs.
                    final int displayWidth = ((Activity) activityRef.get()).getWindow().getDecorView().getWidth();
                    final int displayHeight = ((Activity) activityRef.get()).getWindow().getDecorView().getHeight();
                    final int orientation = ((Activity) activityRef.get()).getResources().getConfiguration().orientation;
                    // For a frame of (0, 0, 1080, 2200) this gives 1080, compared with the decor
                    // width in the readiness check.
                    final int frameWidth = contentRect.right - contentRect.left;
                    // Both update calls run as separate statements, so size and orientation are
                    // cached even when only one of them changed.
                    final boolean sizeChanged = updateDisplaySize(displayWidth, displayHeight);
                    final boolean orientationChanged = updateOrientation(orientation);
                    final boolean considerFrame = sizeChanged || orientationChanged;

                    if (considerFrame) {
                        notifySizeChanged();
                    }

                    // Copies the frame into the cached rect before the readiness check, so the
                    // cache holds the latest frame even when the callback below is skipped.
                    final boolean contentRectChanged = updateContentRect(contentRect);
                    final boolean needCallback = contentRectChanged || considerFrame;

                    // Skip the callback while the view size does not match the orientation yet
                    final boolean isReady =
                            !(((Configuration.ORIENTATION_PORTRAIT == orientation) &&
                                    ((displayWidth > displayHeight) || (displayWidth != frameWidth)))
                                    ||
                                    ((Configuration.ORIENTATION_LANDSCAPE == orientation) && (displayHeight > displayWidth)));

                    // Portrait is ready only if decor width is at most its height and equals the
                    // frame width, and landscape only if decor height is at most its width; for
                    // example portrait with a 2200x1080 decor is not ready.
                    if (!isReady) {
                        log.trace("onGlobalLayout orientation does not match view size, then skip callback and wait continuous updates");
                    }

                    // The rect, size and orientation caches were already updated above, so a pass
                    // skipped here is reported only when a later pass changes one of them again.
                    if (needCallback && isReady) {
                        notifyContentRectChanged();
                    }
                }
            };

    /**
     * Sends the cached size and orientation, so it must run after updateDisplaySize and
     * updateOrientation.
     */
    private void notifySizeChanged() {
        forEachListener(listener -> {
            if (listener != null) {
                listener.onSizeChanged(displaySize.x, displaySize.y, orientation);
            }
        });
    }

    private boolean updateOrientation(int orientation) {
        if (this.orientation != orientation) {
            this.orientation = orientation;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Copies the fields instead of replacing the object; listeners already hold this same Rect
     * from onContentRectChanged, so they see the new values in place.
     */
    private boolean updateContentRect(@NonNull Rect contentRect) {
        if (!this.contentRect.equals(contentRect)) {
            this.contentRect.bottom = contentRect.bottom;
            this.contentRect.left = contentRect.left;
            this.contentRect.right = contentRect.right;
            this.contentRect.top = contentRect.top;
            return true;
        } else {
            return false;
        }
    }

    private boolean updateDisplaySize(int width, int height) {
        if (displaySize.x != width || displaySize.y != height) {
            displaySize.x = width;
            displaySize.y = height;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Runs each action while holding the list's lock; only referents that are still set are passed
     * on, and cleared ones are removed through the iterator.
     */
    private void forEachListener(@NonNull ListenerAction<ActivitySizeListener> action) {
        synchronized (listeners) {
            for (Iterator<WeakReference<ActivitySizeListener>> it = listeners.iterator(); it.hasNext(); ) {
                WeakReference<ActivitySizeListener> ref = it.next();
                if (ref.get() != null) {
                    action.accept(ref.get());
                } else {
                    it.remove();
                }
            }
        }
    }

    private void notifyContentRectChanged() {
        forEachListener(listener -> {
            if (listener != null) {
                listener.onContentRectChanged(contentRect, displaySize.x, displaySize.y, orientation);
            }
        });
    }

    private void notifyInsetsChanged(@Nullable Insets insets, @ChangeType.ChangeTypeDef int type) {
        forEachListener(listener -> {
            if (listener != null) {
                listener.onInsetsChanged(insets, type);
            } else {
                return;
            }
        });
    }

    /**
     * A null argument means fetch the insets from the decor view; it returns silently without a
     * decor view or without insets. IME insets are handled before navigation-bar insets because
     * the nav-bar value sent depends on the IME bottom.
     */
    private void updateInsets(@Nullable WindowInsetsCompat insets) {
        if (decorView == null) {
            return;
        }
        if (insets == null) {
            insets = ViewCompat.getRootWindowInsets(decorView);
        }

        if (insets == null) {
            return;
        }

        final Insets imeInsets = insets.getInsets(WindowInsetsCompat.Type.ime());
        boolean imeInsetsChanged = false;
        // Compares against the last sent value and notifies before storing it, so each distinct
        // value is sent once.
        if (!Objects.equals(this.imeInsets, imeInsets)) {
            notifyInsetsChanged(imeInsets, ChangeType.EVENT_TYPE_IME);
            this.imeInsets = imeInsets;
            imeInsetsChanged = true;
        }

        final Insets navBarInsets = insets.getInsets(WindowInsetsCompat.Type.navigationBars());
        final boolean navBarVisible = insets.isVisible(WindowInsetsCompat.Type.navigationBars());
        // Navigation-bar insets are resent when the IME changed and the bar is visible, even if
        // the raw nav-bar insets are the same, since the adjusted bottom below changes with the
        // IME.
        if (!Objects.equals(this.navBarInsets, navBarInsets) ||
                (imeInsetsChanged && navBarVisible)) {

            // Exclude the IME height from the navigation bar bottom inset when it is included
            if (imeInsets.bottom > 0 && navBarInsets.bottom > imeInsets.bottom) {
                // Example: nav-bar bottom 900 and IME bottom 800 are sent as bottom 100; with
                // nav-bar bottom 48 and IME bottom 800 the else branch sends 48 as is.
                notifyInsetsChanged(
                        Insets.of(
                                navBarInsets.left,
                                navBarInsets.top,
                                navBarInsets.right,
                                (navBarInsets.bottom - imeInsets.bottom)
                        ),
                        ChangeType.EVENT_TYPE_NAVIGATION_BARS
                );
            } else {
                notifyInsetsChanged(navBarInsets, ChangeType.EVENT_TYPE_NAVIGATION_BARS);
            }
            // Stores the raw value, not the adjusted one, so the next comparison is against raw
            // insets.
            this.navBarInsets = navBarInsets;
        }
    }

    private void notifyFrameChanged() {
        forEachListener(listener -> {
            if (listener != null) {
                listener.onFrameChanged(visibleFrame);
            }
        });
    }

    /**
     * Matches by identity and stops at the first hit; addListener keeps out duplicates, so there
     * is at most one entry to remove.
     */
    public void removeListener(@NonNull ActivitySizeListener listener) {
        synchronized (listeners) {
            for (Iterator<WeakReference<ActivitySizeListener>> it = listeners.iterator(); it.hasNext(); ) {
                WeakReference<ActivitySizeListener> ref = it.next();
                if (ref.get() == listener) {
                    it.remove();
                    break;
                }
            }
        }
    }

    /**
     * Duplicates are detected by identity; an existing listener still gets the replay below, which
     * runs outside the lock.
     */
    public void addListener(@NonNull ActivitySizeListener listener) {
        if (listener == null) {
            return;
        }
        boolean exists = false;
        synchronized (listeners) {
            for (Iterator<WeakReference<ActivitySizeListener>> it = listeners.iterator(); it.hasNext(); ) {
                WeakReference<ActivitySizeListener> ref = it.next();
                if (ref.get() == listener) {
                    exists = true;
                    break;
                }
            }
            if (!exists) {
                listeners.add(new WeakReference<>(listener));
            }
        }
        // directly send current size and content rect to listener
        listener.onSizeChanged(displaySize.x, displaySize.y, orientation);
        listener.onContentRectChanged(contentRect, displaySize.x, displaySize.y, orientation);

        // Sends insets only if they differ from the cached values, and then to every listener; a
        // listener added after insets were sent gets none until they change.
        updateInsets(null);
    }

    /*
     * Gets the IME insets.
     * Returns null if there is no decorView, or no insets. e.g. not attach.
     * */
    @MainThread
    public Insets getImeInsets() {
        log.trace("");
        // Reads the live root insets each time rather than the cached imeInsets field.
        if (decorView == null) {
            return null;
        }
        WindowInsetsCompat insets = ViewCompat.getRootWindowInsets(decorView);
        if (insets == null) {
            return null;
        }
        return insets.getInsets(WindowInsetsCompat.Type.ime());
    }

    /*
     * Gets the main content insets.
     * Generally the insets of screen of IME, System and navigationBars
     * Return default screen bounds assumes (0,0,displayWidth, displayHeight) if there is no decorView, or no insets. e.g. not attach.
     * */
    @NonNull
    public Rect getContentBounds() {
        // Starts from the cached decor size and shrinks it by IME, status/caption and
        // navigation-bar insets, each applied in full; e.g. 1080x2400 with top 80, nav bottom 130
        // and IME bottom 0 gives (0, 80, 1080, 2270).
        Rect bounds = new Rect(0, 0, displaySize.x, displaySize.y);
        if (decorView == null) {
            return bounds;
        }

        WindowInsetsCompat insets = ViewCompat.getRootWindowInsets(decorView);

        if (insets == null) {
            return bounds;
        }

        Insets[] supportTypes = new Insets[]{
                insets.getInsets(WindowInsetsCompat.Type.ime()),
                insets.getInsets(WindowInsetsCompat.Type.statusBars() | WindowInsetsCompat.Type.captionBar()),
                insets.getInsets(WindowInsetsCompat.Type.navigationBars()),
        };

        for (Insets type : supportTypes) {
            if (type == null) {
                continue;
            }
            bounds.left += type.left;
            bounds.top += type.top;
            bounds.right -= type.right;
            bounds.bottom -= type.bottom;
        }

        return bounds;
    }

    /**
     * detach removes the layout listener from the decorView currently stored, so it must run
     * before attach is called with another activity.
     */
    @MainThread
    public final void attach(@NonNull Activity activity) {
        this.activityRef = new WeakReference<>(activity);
        decorView = activity.getWindow().getDecorView();
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
        // Runs a layout pass right away so caches and listeners are filled without waiting for the
        // next layout.
        decorView.getViewTreeObserver().dispatchOnGlobalLayout();
    }

    @SuppressWarnings("MissingSuperCall")
    @SuppressLint("MissingSuperCall")
    @MainThread
    public final void detach(Activity activity) {
        // Works on the stored decorView and ignores the activity argument; if attach never ran,
        // the null decorView throws and the catch logs it.
        try {
            decorView.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
            ViewCompat.setWindowInsetsAnimationCallback(decorView, null);
        } catch (Exception e) {
            log.error("onDetachedFromWindow exception:\n", e);
        }
    }

}
