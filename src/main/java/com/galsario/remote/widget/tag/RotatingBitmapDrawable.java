package com.galsario.remote.widget.tag;

import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.galsario.remote.xpad.GamepadUtils;

public class RotatingBitmapDrawable extends Drawable implements Animatable {
    private Bitmap bitmap;
    private Paint paint;
    private ValueAnimator animator;
    private float rotation;
    private RectF bounds = new RectF();
    private int offsetX, offsetY;

    public RotatingBitmapDrawable(Bitmap bitmap) {
        this.bitmap = bitmap;
        this.paint = new Paint();
        paint.setAntiAlias(true);
    }

    /**
     * Returns the largest square centred in rect. Example: 200x100 centred at (100,50) gives
     * (50,0,150,100). An odd side loses a pixel: 101 becomes 100.
     */
    private Rect toSquare(Rect rect) {
        // get the shorter side
        int size = Math.min(rect.width(), rect.height());
        // prepare
        int cx = rect.centerX();
        int cy = rect.centerY();
        int half = size / 2;
        // calculate
        return new Rect(cx - half, cy - half, cx + half, cy + half);
    }

    @Override
    public void draw(Canvas canvas) {
        int saveCount = canvas.save();
        // move to the top-left corner of the square bounds
        canvas.translate(offsetX, offsetY);
        // rotate around the center of the square bounds
        canvas.rotate(rotation, bounds.width() / 2.f, bounds.height() / 2.f);
        // fill with the bitmap shader, offset and rotated
        canvas.drawPaint(paint);
        canvas.restoreToCount(saveCount);
    }

    @Override
    public boolean isRunning() {
        // The animator exists only after the first bounds change. start and stop depend on it.
        return animator != null && animator.isRunning();
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // get square bounds
        this.bounds.set(toSquare(bounds));
        // get x, y offset of bounds
        this.offsetX = (int) this.bounds.left;
        this.offsetY = (int) this.bounds.top;
        // scale the bitmap to the bounds and use it as the paint's shader
        Bitmap scaled = GamepadUtils.scaleBitmap(bitmap, (int) this.bounds.width(), (int) this.bounds.height());
        BitmapShader shader = new BitmapShader(scaled, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint.setShader(shader);

        // Each bounds change replaces the animator, so the running one is ended first.
        if (isRunning()) {
            stop();
        }

        // Six full turns, then the rest of the 2160 + 720 degrees is held at 2160. That angle
        // matches the start, so each 2000 ms restart shows no jump.
        animator = ValueAnimator
                .ofFloat(0f, 2160f + 720f)
                .setDuration(2000);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // hold at 2160 degrees once the first value past it arrives
                rotation = (float) animation.getAnimatedValue();
                if (rotation > 2160f) {
                    rotation = 2160f;
                }
                invalidateSelf();
            }
        });
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        // The animation starts by itself whenever bounds are set.
        start();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void start() {
        if (animator == null) {
            return;
        }
        animator.start();
    }

    @Override
    public void stop() {
        animator.end();
    }
}
