/*
 * Image view that shows a background drawable shrunk to a centered square box and an image
 * stretched into a square around the view center, shifted by an offset. Both depend on the view
 * size, so onSizeChanged recomputes them; setDrawables recomputes both and setOffset only the
 * image.
 */
package com.galsario.remote.xpad.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

/** Image view that applies an inset to the background. */
public class InsetImageView extends AppCompatImageView {
    /**
     * Shift of the image center from the view center, in pixels.
     */
    private float offsetX;
    private float offsetY;

    private float inset;
    private float imageSize;
    private Drawable backgroundDrawable;
    private Drawable imageDrawable;

    private final RectF sourceRect = new RectF();
    private final RectF destRect = new RectF();

    private final Matrix worldTransform = new Matrix();

    public InsetImageView(Context context) {
        super(context);
        setScaleType(ImageView.ScaleType.MATRIX);
    }

    /**
     * Maps the image's intrinsic bounds onto a square of side 2 * imageSize around the view center
     * plus the offset; FILL stretches without keeping the aspect ratio.
     */
    private void fitImageToBounds() {
        setImageDrawable(imageDrawable);
        if (imageDrawable != null) {
            float x = (getWidth() / 2) + offsetX;
            float y = (getHeight() / 2) + offsetY;

            sourceRect.set(0, 0, imageDrawable.getIntrinsicWidth(), imageDrawable.getIntrinsicHeight());
            destRect.set(x - imageSize, y - imageSize, x + imageSize, y + imageSize);

            worldTransform.setRectToRect(sourceRect, destRect, Matrix.ScaleToFit.FILL);
            setImageMatrix(worldTransform);
        }
    }

    private void updateBackground() {
        if (backgroundDrawable == null) {
            setBackgroundDrawable(null);
        } else {
            // The insets leave a centered box 2 * inset wide and high: width 200 and inset 30 give
            // iw = 70, so the background spans 60 pixels.
            int iw = (int)((getWidth() - inset * 2) / 2);
            int ih = (int)((getHeight() - inset * 2) / 2);
            setBackgroundDrawable(new InsetDrawable(backgroundDrawable, iw, ih, iw, ih));
            // The InsetDrawable's insets become the view's padding when set as background; zeroing
            // it keeps the image matrix measured from the view's own edges.
            setPadding(0, 0, 0, 0);
        }
    }

    public void setOffset(float offsetX, float offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        fitImageToBounds();
    }

    /**
     * Before the first layout the size is zero, so the values computed here are replaced when
     * onSizeChanged runs.
     */
    public void setDrawables(
            Drawable backgroundDrawable, float inset,
            Drawable imageDrawable, float imageSize) {
        this.backgroundDrawable = backgroundDrawable;
        this.inset = inset;
        updateBackground();

        this.imageDrawable = imageDrawable;
        this.imageSize = imageSize;
        fitImageToBounds();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateBackground();
        fitImageToBounds();
    }
}
