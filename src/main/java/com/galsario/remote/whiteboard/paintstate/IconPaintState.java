/*
 * Paint state whose look depends on a ShapeType. Color and width are mapped differently for the
 * ICON type, and the sample drawing is passed to the type itself. BrushRadioMenu sets the type's
 * icon and size through getType.
 */
package com.galsario.remote.whiteboard.paintstate;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.galsario.remote.whiteboard.menu.ShapeType;

public class IconPaintState extends BasePaintState {
    private ShapeType type;

    public IconPaintState(ShapeType type) {
        super();
        this.type = type;
    }

    @Override
    public int tintColor(int color) {
        // ICON ignores the stored color and always uses one fixed opaque value; other types keep
        // their RGB with full alpha.
        switch (type) {
            case ICON:
                return 0xff010101;
            default:
                return color | 0xff000000;
        }
    }

    @Override
    public int scaleWidth(int width) {
        switch (type) {
            case ICON:
                // For ICON, width 3 gives 26; for other types, width 3 gives 4.
                return (int) (width * 2f + 20);
            default:
                return width + 1;
        }
    }

    @Override
    public void drawShape(Canvas canvas, Paint paint, int viewWidth, int viewHeight) {
        // The shape type draws the sample itself and receives this state so it can read color and
        // width.
        type.draw(canvas, paint, this, viewWidth, viewHeight);
    }

    public ShapeType getType() {
        return type;
    }

    public void setType(ShapeType type) {
        this.type = type;
    }
}
