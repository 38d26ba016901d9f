/*
 * Draws a circular progress ring: a full background circle and, over it, a foreground arc that
 * starts at twelve o'clock and sweeps clockwise by the fraction held in progress. setValue turns a
 * value into that fraction against maxValue, and the animator overwrites the fraction frame by
 * frame; both paths call invalidate so onDraw repaints. onSizeChanged fills center and arcBounds,
 * which drawProgress reads, so it must run before the first draw.
 */
package com.galsario.file.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.annotation.NonNull;

import com.galsario.remote.utils.ViewUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import fileresources.R;

public class CircleProgressView extends View
{
    private final Logger          logger               = LoggerFactory.getLogger("ST-CircleProgress");

    private Paint progressPaint, backgroundPaint;

    private Context context;

    private RectF arcBounds;
    private Point center;
    private int strokeWidth;

    /**
     * value is written only by the animator; lastValue keeps the number setValue last accepted, so
     * repeated calls with that same number are skipped.
     */
    private float value, maxValue, radius, lastValue;
    private float progress; // [0.0 ~ 1.0];

    private long animTime;
    private ValueAnimator animator;

    public CircleProgressView(Context context)
    {
        super(context);

        init(context);
    }

    private void drawProgress(Canvas canvas)
    {
        canvas.save();

        // Example: progress 0.25 gives a 90 degree sweep; Android counts arc angles clockwise from
        // three o'clock, so starting at -90 makes the arc run from twelve to three o'clock.
        float sweep = 360f * progress;
        canvas.rotate(0f, center.x, center.y);
        canvas.drawArc(arcBounds, 0f, 360f, false, backgroundPaint);
        canvas.drawArc(arcBounds, -90f, sweep, false, progressPaint);

        canvas.restore();
    }

    private void init(Context context)
    {
        this.context = context;

        arcBounds = new RectF();
        center = new Point();

        maxValue = 100.0f;
        animTime = 500;

        initPaints();
        // value and lastValue are both still 0 here, so this call is skipped and progress stays 0.
        setValue(value);
    }

    private void initPaints()
    {
        strokeWidth = ViewUtil.dpToPxRounded(getContext(), 2);

        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(getResources().getColor(R.color.circle_progress_foreground));

        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setColor(getResources().getColor(R.color.circle_progress_background));
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setStrokeWidth(strokeWidth);
        backgroundPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * The animated numbers become progress directly, so start and end are fractions from 0 to 1,
     * not values; each frame also sets value to maxValue times the fraction and redraws.
     */
    private void animateTo(float startValue, float endValue, long duration)
    {
        animator = ValueAnimator.ofFloat(startValue, endValue);
        animator.setDuration(duration);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(@NonNull ValueAnimator animation)
            {
                progress = (float) animation.getAnimatedValue();
                value = maxValue * progress;
                invalidate();
            }
        });
        animator.start();
    }

    public long getAnimTime()
    {
        return animTime;
    }

    public float getMaxValue()
    {
        return maxValue;
    }

    public float getValue()
    {
        return value;
    }

    public void animateToZero()
    {
        animateTo(progress, 0f, 1000);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        drawProgress(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);

        // Example: with strokeWidth 4 px, a 40 by 40 px view and no padding, strokeSpace is 8,
        // radius is min(32, 32) / 2 = 16, the center is (20, 20), and since halfStroke / 2 is 2
        // the bounds run from 2 to 38 on each axis.
        float halfStroke = strokeWidth;
        int paddingH = getPaddingLeft() + getPaddingRight();
        int paddingV = getPaddingTop() + getPaddingBottom();
        int strokeSpace = (int) halfStroke * 2;

        // Integer division, the radius is truncated to whole pixels
        radius = Math.min(w - paddingH - strokeSpace, h - paddingV - strokeSpace) / 2;
        center.x = w / 2;
        center.y = h / 2;
        arcBounds.left = center.x - (radius + halfStroke / 2);
        arcBounds.top = center.y - (radius + halfStroke / 2);
        arcBounds.right = center.x + (radius + halfStroke / 2);
        arcBounds.bottom = center.y + (radius + halfStroke / 2);
    }

    public void setAnimTime(long animTime)
    {
        this.animTime = animTime;
    }

    public void setMaxValue(float maxValue)
    {
        this.maxValue = maxValue;
    }

    public void setValue(float value)
    {
        if (value != lastValue) {
            lastValue = value;
            // Values above maxValue are clamped: with maxValue 100, a value of 150 gives 1.0 and
            // 40 gives 0.4. Changing maxValue alone does not recompute progress.
            progress = (value > maxValue ? maxValue : value) / maxValue;
            invalidate();
        }
    }

}
