/*
 * Chooses an output resolution for an input size that keeps the input's aspect ratio. The size is
 * bounded by an optional maximum and by a configured list of candidate sizes, and each side is
 * then aligned. Only the candidates whose aspect-fitted area is largest are used, and the result
 * shrinks to each of their fits that is smaller. configure replaces the candidate list and
 * alignment; fit applies the alignment and fitIgnoringAlignment does not.
 */
package com.galsario.media.video;

import android.graphics.Point;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public final class ResolutionFitter {
    /**
     * Desired / Supported resolution list
     */
    private final List<Point> sizes = new ArrayList<>();

    /**
     * Alignment requirement of size. [ 2, 2 ] is default.
     */
    private final Point alignment = new Point(2, 2);

    private Point fitWithAlignment(Point inSize, Point maxSize, List<Point> sizes, Point alignment) {
        Point outSize = fitToCandidates(inSize, maxSize, sizes);

        return alignment != null ? alignTo(outSize, alignment) : outSize;
    }

    private Point alignTo(Point outSize, Point alignment) {
        // Each side is aligned on its own with its own alignment value.
        return new Point(
                VideoSizes.Alignment.align(outSize.x, alignment.x),
                VideoSizes.Alignment.align(outSize.y, alignment.y)
        );
    }

    public Point fit(Point inSize, Point maxSize) {
        return fitWithAlignment(inSize, maxSize, sizes, alignment);
    }

    public Point fitIgnoringAlignment(Point inSize, Point maxSize) {
        return fitToCandidates(inSize, maxSize, sizes);
    }

    public Point fitToCandidates(Point in, Point max, List<Point> cands) {
        int width = in.x;
        int height = in.y;

        if (max != null) {
            Point maxFit = fitAspect(width, height, max.x, max.y);
            // The maximum applies only when both sides exceed the fitted bound; with an empty
            // candidate list it is the only limit.
            if (width > maxFit.x && height > maxFit.y) {
                width = maxFit.x;
                height = maxFit.y;
            }
        }

        List<Point> fitList = new ArrayList<>();
        int size = 0;
        for (Point cand : cands) {
            // Candidates are ranked by the area of the original input fitted into them, not by the
            // maximum-limited size, and equal areas are all kept.
            Point fit = fitAspect(in.x, in.y, cand.x, cand.y);
            int s = fit.x * fit.y;
            if (size < s) {
                fitList.clear();
                fitList.add(cand);
                size = s;
            } else if (size == s) {
                fitList.add(cand);
            }
        }

        for (Point cand : fitList) {
            Point fit = fitAspect(in.x, in.y, cand.x, cand.y);
            // Example: for input 1920x1080 and candidate 1280x720 the fit is 1280x720, and since
            // 1920 > 1280 the result becomes 1280x720.
            if ((width > fit.x) || (height > fit.y)) {
                width = fit.x;
                height = fit.y;
            }
        }

        return new Point(width, height);
    }

    /**
     * @param sizes acceptable outSize size list to downscale
     * @param align align requirement
     */
    public ResolutionFitter configure(@Nullable List<Point> sizes, @Nullable Point align) {
        // A null or empty list leaves no candidates, so later fits apply only the maximum.
        this.sizes.clear();
        if (sizes != null) {
            this.sizes.addAll(sizes);
        }

        if (align != null) {
            // The alignment point is updated in place; a null align keeps the previous values.
            this.alignment.x = align.x;
            this.alignment.y = align.y;
        }

        return this;
    }

    public Point fitAspect(int iw, int ih, int ow, int oh) {
        // When the box is strictly larger than the input on both sides, the input is returned
        // unchanged, so there is no upscaling.
        if ((ow <= iw) || (oh <= ih)) {
            float ratio = (float) iw / (float) ih;

            // A box wider than the input's ratio is limited by height, otherwise by width.
            // Example: 1920x1080 into 1280x1280 has box ratio 1.0, below 1.778, so the width
            // becomes 1280 and the height becomes 720.
            if (((float) ow / (float) oh) > ratio) {
                oh = Math.min(ih, oh);
                ow = Math.round((float) oh * ratio);
            } else {
                ow = Math.min(iw, ow);
                oh = Math.round((float) ow / ratio);
            }
        } else {
            ow = iw;
            oh = ih;
        }

        return new Point(ow, oh);
    }
}
