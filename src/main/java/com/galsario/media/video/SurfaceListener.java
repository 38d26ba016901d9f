/*
 * Declares a listener that is started, stopped and given surfaces to manage, with a no-op and a
 * forwarding implementation, and a drawing extension adding per-surface format, dirty rect, draw
 * callbacks and drawing. BaseDrawListener registers a callback at construction that draws every
 * surface it holds, and ForwardingDrawListener passes each call of both interfaces to one
 * delegate.
 */
package com.galsario.media.video;

import android.graphics.Rect;
import android.view.Surface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public interface SurfaceListener {
    void start();

    void stop();

    void addSurface(@NonNull Surface surface);

    void removeSurface(@NonNull Surface surface);

    /**
     * Every method is empty, so calls have no effect.
     */
    class NoOpSurfaceListener implements SurfaceListener {

        @Override
        public void start() {

        }

        @Override
        public void stop() {

        }

        @Override
        public void addSurface(@NonNull Surface surface) {

        }

        @Override
        public void removeSurface(@NonNull Surface surface) {

        }
    }

    /**
     * Passes each call to the delegate when it is non-null and does nothing otherwise.
     */
    class ForwardingSurfaceListener implements SurfaceListener {
        final SurfaceListener delegate;

        public ForwardingSurfaceListener(SurfaceListener delegate) {
            this.delegate = delegate;
        }

        @Override
        public void start() {
            if (delegate != null) {
                delegate.start();
            }
        }

        @Override
        public void stop() {
            if (delegate != null) {
                delegate.stop();
            }
        }

        @Override
        public void addSurface(@NonNull Surface surface) {
            if (delegate != null) {
                delegate.addSurface(surface);
            }
        }

        @Override
        public void removeSurface(@NonNull Surface surface) {
            if (delegate != null) {
                delegate.removeSurface(surface);
            }
        }
    }

    /**
     * Keeps the surfaces added to it and draws all of them whenever its registered draw callback
     * fires; subclasses supply the drawing and callback methods.
     */
    abstract class BaseDrawListener implements DrawListener {
        private final List<Surface> surfaces = new ArrayList<>();

        public BaseDrawListener() {
            // This runs the subclass's addDrawCallback before the subclass constructor has run, so
            // that implementation must not rely on subclass fields being initialized.
            final BaseDrawListener listener = this;
            addDrawCallback(() -> {
                // The callback holds this listener's monitor while iterating and calls drawSurface
                // once per list entry, so a surface added twice is drawn twice.
                synchronized (listener) {
                    for (Surface surface : listener.surfaces) {
                        listener.drawSurface(surface);
                    }
                }
            });
        }

        @Override
        @androidx.annotation.CallSuper
        public void addSurface(@NonNull Surface surface) {
            // Overrides must call super, or the surface never joins the list the draw callback
            // walks.
            surfaces.add(surface);
        }

        @Override
        @androidx.annotation.CallSuper
        public void removeSurface(@NonNull Surface surface) {
            // Removes only the first matching entry, as ArrayList.remove does.
            surfaces.remove(surface);
        }

        @Override
        protected void finalize() throws Throwable {
            super.finalize();
            surfaces.clear();
        }
    }

    class ForwardingDrawListener extends ForwardingSurfaceListener implements DrawListener {
        /**
         * Same object as the parent's delegate, held with the DrawListener type so the drawing
         * methods can be forwarded without casts.
         */
        final DrawListener delegate;

        public ForwardingDrawListener(DrawListener delegate) {
            super(delegate);
            this.delegate = delegate;
        }


        @Override
        public void setSurfaceFormat(@NonNull Surface surface, int format) {
            if (delegate != null) {
                delegate.setSurfaceFormat(surface, format);
            }
        }

        @Override
        public void setDirtyRect(@NonNull Surface surface, Rect rect) {
            if (delegate != null) {
                delegate.setDirtyRect(surface, rect);
            }
        }

        @Override
        public void addDrawCallback(@NonNull DrawListener.OnDrawCallback callback) {
            if (delegate != null) {
                delegate.addDrawCallback(callback);
            }
        }

        @Override
        public void removeDrawCallback(@NonNull DrawListener.OnDrawCallback callback) {
            if (delegate != null) {
                delegate.removeDrawCallback(callback);
            }
        }

        @Override
        public void drawSurface(@NonNull Surface surface) {
            if (delegate != null) {
                delegate.drawSurface(surface);
            }
        }

        @Override
        public void drawSurfaceWith(@NonNull Surface surface, @Nullable OnDrawCallback callback) {
            if (delegate != null) {
                delegate.drawSurfaceWith(surface, callback);
            }
        }
    }


    /**
     * Extends a surface listener with per-surface format and dirty rectangle settings, draw
     * callback registration, and drawing a surface, optionally with a given callback.
     */
    interface DrawListener extends SurfaceListener {
        void setSurfaceFormat(@NonNull Surface surface, int format);

        void setDirtyRect(@NonNull Surface surface, Rect rect);

        void addDrawCallback(@NonNull DrawListener.OnDrawCallback callback);

        void removeDrawCallback(@NonNull DrawListener.OnDrawCallback callback);

        void drawSurface(@NonNull Surface surface);

        void drawSurfaceWith(@NonNull Surface surface, @Nullable DrawListener.OnDrawCallback callback);


        interface OnDrawCallback {
            void onDraw();
        }
    }
}
