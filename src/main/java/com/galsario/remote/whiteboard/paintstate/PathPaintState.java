/*
 * Records freehand strokes from touch events. DOWN starts a path, MOVE adds smoothed quadratic
 * curves, and UP finishes the path and stores it with a copy of the paint. The open path and the
 * last accepted point (lastX, lastY) are shared across these calls, so events must come in DOWN,
 * MOVE, UP order. Each touch step returns the region it changed, drawStrokes replays the stored
 * strokes, and drawPreview draws the current path.
 */
package com.galsario.remote.whiteboard.paintstate;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

public class PathPaintState extends BasePaintState {

    private static final long VERSION = 1L;

    /**
     * A point is taken only when it moves at least this far from the last accepted point on either
     * axis.
     */
    protected static final float SMOOTH_THRESHOLD = 4f;

    protected List<PathStroke> strokes;

    /**
     * The stroke being drawn; after UP the same object is also held by the stored stroke, and the
     * next DOWN replaces it.
     */
    protected Path path;

    protected float lastX;
    protected float lastY;

    public PathPaintState() {
        super();
        this.strokes = new ArrayList<>();
    }

    private RectF boundsWith(PointF pt) {
        // Box spanning the last accepted point and pt, built with copies so neither is changed.
        PointF min = new PointF(lastX, lastY);
        PointF max = new PointF(lastX, lastY);
        max = BasePaintState.maxPoint(max, pt);
        min = BasePaintState.minPoint(min, pt);
        return new RectF(min.x, min.y, max.x, max.y);
    }

    // replace line with Bezier curve
    protected RectF extendPath(MotionEvent e) {
        // With no DOWN yet there is no path, so MOVE events paint nothing and return null.
        if (path == null) {
            return null;
        }

        // Batched historical samples come first, then the current position, so the curve follows
        // every sample in time order.
        List<PointF> pts = new ArrayList<>();
        for (int i = 0; i < e.getHistorySize(); ++i) {
            pts.add(new PointF(e.getHistoricalX(i), e.getHistoricalY(i)));
        }
        pts.add(new PointF(e.getX(), e.getY()));

        PointF max = new PointF(lastX, lastY);
        PointF min = new PointF(lastX, lastY);

        for (PointF pt: pts) {
            float x = pt.x;
            float y = pt.y;

            float dx = Math.abs(x - lastX);
            float dy = Math.abs(y - lastY);
            // Each accepted point adds a curve with the previous point as control and the midpoint
            // as end; e.g. last (0,0) and new (10,2) gives quadTo(0,0,5,1), and the last point
            // becomes (10,2).
            if (dx >= SMOOTH_THRESHOLD || dy >= SMOOTH_THRESHOLD) {
                PointF pos = new PointF((lastX + x) / 2, (lastY + y) / 2);
                path.quadTo(lastX, lastY, pos.x, pos.y);
                lastX = x;
                lastY = y;
                max = BasePaintState.maxPoint(max, pos);
                min = BasePaintState.minPoint(min, pos);
            }
        }
        // The box covers the starting last point and the midpoints only, not the raw new points or
        // the stroke width.
        return new RectF(min.x, min.y, max.x, max.y);
    }

    protected RectF startPath(float x, float y) {
        path = new Path();
        path.reset();
        // Starting 0.1 before the touch point and drawing a line gives even a plain tap a visible
        // segment.
        path.moveTo(x - 0.1f, y - 0.1f);
        path.lineTo(x, y);
        lastX = x;
        lastY = y;
        return new RectF(x - 0.1f, y - 0.1f, x, y);
    }

    @Override
    public void clear() {
        if (strokes != null) {
            strokes.clear();
        }
    }

    @Override
    public int tintColor(int color) {
        return color | 0xff000000;
    }

    @Override
    public int scaleWidth(int width) {
        // For example, width 2 gives 8.
        return width * 3 + 2;
    }

    @Override
    public void drawStrokes(Canvas canvas) {
        if (strokes == null) {
            return;
        }
        for (PathStroke pathStroke: strokes) {
            // Entries without a path or paint are skipped instead of failing the draw.
            if (pathStroke.path == null || pathStroke.paint == null) {
                continue;
            }
            Path path = pathStroke.path;
            Paint paint = pathStroke.paint;
            canvas.drawPath(path, paint);
        }
    }

    @Override
    public RectF handleTouch(Canvas canvas, Paint paint, MotionEvent event) {
        RectF painted = null;
        float x = event.getX();
        float y = event.getY();
        // Any action not listed, such as secondary-pointer events, leaves painted null.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                painted = startPath(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                painted = extendPath(event);
                break;
            case MotionEvent.ACTION_UP:
                // The paint is copied, so later changes to the shared Paint do not alter strokes
                // already stored.
                painted = continuePath(x, y);
                {
                    if (path != null) {
                        strokes.add(new PathStroke(path, new Paint(paint)));
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // On cancel nothing is stored, but the open path stays for drawPreview until the
                // next DOWN.
                break;
            case MotionEvent.ACTION_OUTSIDE:
                break;
        }
        return painted;
    }

    @Override
    public void drawPreview(Canvas canvas, Paint paint) {
        if (canvas != null && paint != null && path != null) {
            canvas.drawPath(path, paint);
        }
    }

    @Override
    public void drawShape(Canvas canvas, Paint paint, int viewWidth, int viewHeight) {

        int w = scaleWidth(strokeWidth);
        paint.setColor(tintColor(color));
        // Same sample as the other round brushes: a circle whose radius is capped by half the
        // smaller view side.
        float radiusInside = Math.min(Math.min((viewWidth / 2), (viewHeight / 2)), w / 2f);
        canvas.drawCircle(viewWidth / 2, viewHeight / 2, radiusInside, paint);
    }

    protected RectF continuePath(float x, float y) {
        // Before any DOWN this returns null, so handleTouch adds no stroke.
        if (path == null) {
            return null;
        }
        path.lineTo(x, y);
        return boundsWith(new PointF(x, y));
    }

    /**
     * Pairs a finished path with the paint copy taken when it ended.
     */
    public class PathStroke {
        public Path path;
        public Paint paint;

        public PathStroke(Path path, Paint paint) {
            this.path = path;
            this.paint = paint;
        }
    }
}
