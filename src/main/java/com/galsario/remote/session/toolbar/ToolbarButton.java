/*
 * Sets an annotation toolbar icon from each AnnotationResource it receives and, on tap, sends one
 * of two handler messages chosen from the last state received.
 */
package com.galsario.remote.session.toolbar;

import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.UiThread;

import app.resources4.Res;
import com.galsario.remote.session.IntegerChecks;
import drawables.DrawableHelper;

public final class ToolbarButton extends ToolbarItem implements ToolbarRequests.ValueObserver<ToolbarRequests.AnnotationResource> {

    /**
     * Last value from onValueChanged; it stays null until the first one arrives, and in that case
     * onClick sends 102.
     */
    private ToolbarRequests.AnnotationResource state;

    public ToolbarButton(View button, Handler sessionHandle, ToolbarItem.ButtonCallback buttonCallback) {
        super(button, sessionHandle, buttonCallback);
    }

    @Override
    public Object getData() {
        return null;
    }

    @Override
    @UiThread
    public void onValueChanged(@NonNull ToolbarRequests.AnnotationResource input) {
        this.state = input;
        // Pen or highlight mode takes precedence over view-only. Only this branch enables the
        // view; the else branch leaves the enabled flag as it was.
        if (input.isPenMode() || input.isHighlightMode()) {
            ((ImageView) view).setImageDrawable(DrawableHelper.getDrawable(getContext(), Res.Drawable2.annotationOn));
            view.setEnabled(true);
        } else {
            if (IntegerChecks.isNonZero(state.viewonlyMode)) {
                ((ImageView) view).setImageDrawable(DrawableHelper.getDrawable(getContext(), Res.Drawable2.annotationViewOnly));
            } else {
                ((ImageView) view).setImageDrawable(DrawableHelper.getDrawable(getContext(), Res.Drawable2.annotationOff));
            }
        }

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The same three conditions pick the non-off icons, so a tap sends 623 whenever the active
        // or view-only icon was last set, and 102 otherwise.
        if (state != null && (IntegerChecks.isNonZero(state.viewonlyMode) || state.isPenMode() || state.isHighlightMode())) {
            handler.sendEmptyMessage(623);
        } else {
            handler.sendEmptyMessage(102);
        }
    }
}
