/*
 * Previews the current paint state's brush in a menu. Setting a state triggers a redraw, and
 * onDraw asks the state to draw a sample shape sized to the view using an anti-aliased paint.
 */
package com.galsario.remote.whiteboard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.galsario.remote.whiteboard.paintstate.BasePaintState;

public class WBMenuPreview extends View {
    private BasePaintState paintState;
    private Paint paint;

    public WBMenuPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    public void setPaintState(BasePaintState paintState){
        this.paintState = paintState;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if(paintState != null){
            paintState.drawShape(canvas, paint, getWidth(), getHeight());
        }
    }
}
