/*
 * Saves an alpha-blended canvas layer and returns the save count to pass later to
 * Canvas.restoreToCount. The overload with save flags is used only on API 21 and older. Newer
 * versions use the flagless overload. The class has only static members plus a drawing callback
 * interface.
 */
package graphics.layer;

import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class CanvasLayers {
    private CanvasLayers() {

    }

    public static int saveLayerAlphaRect(@NonNull Canvas canvas, float left, float top, float right, float bottom,
                                         int alpha) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP)
            return canvas.saveLayerAlpha(left, top, right, bottom, alpha);
        else
            return canvas.saveLayerAlpha(left, top, right, bottom, alpha, Canvas.ALL_SAVE_FLAG);
    }

    /**
     * A null bounds value is passed through, and Canvas then sizes the layer to the whole canvas.
     */
    public static int saveLayerAlphaBounds(@NonNull Canvas canvas, @Nullable RectF bounds, int alpha) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP)
            return canvas.saveLayerAlpha(bounds, alpha);
        else
            return canvas.saveLayerAlpha(bounds, alpha, Canvas.ALL_SAVE_FLAG);
    }

    /**
     * A callback that draws onto a supplied canvas. Nothing in this class calls it.
     */
    public interface CanvasDrawer {
        void draw(@NonNull Canvas canvas);
    }
}
