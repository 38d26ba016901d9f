/*
 * A Drawable that tiles a rotated text watermark across the window. Each draw inflates a
 * StrokeTextBinding layout and fills its value, title and subtitle texts, colors and sizes from
 * the WatermarkConfig. It then measures and lays the layout out off-screen, renders it into a
 * temporary bitmap, and stamps that bitmap in a grid whose spacing comes from the bitmap size and
 * config.density. The context must be an Activity because the window size is read through it.
 * Alpha and color filters are ignored.
 */
package com.galsario.remote.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import resources.AppResourceIds;
import app.ui.binding2.StrokeTextBinding;
import com.galsario.remote.session.builder.WatermarkConfig;

public class TiledTextDrawable extends Drawable
{
    private final Logger logger = LoggerFactory.getLogger("ST-SessionFragment");
    private final Paint  paint  = new Paint();

    private final Context         context;
    /**
     * Degrees passed to Matrix.setRotate, which turns each tile about its own top-left corner.
     */
    private final int             rotation;
    private final WatermarkConfig config;

    public TiledTextDrawable(final Context context, final int rotation, final WatermarkConfig config)
    {
        this.context = context;
        this.rotation = rotation;
        this.config = config;
    }

    @Override
    public void draw(@NonNull Canvas canvas)
    {
        paint.setColor(Color.parseColor("#ffffff"));
        paint.setAntiAlias(true);

        canvas.save();

        // The cast throws ClassCastException when the context is not an Activity.
        final int windowWidth = ResourceUtils.getWindowWidth((Activity) context);
        final int windowHeight = ResourceUtils.getWindowHeight((Activity) context);

        // A fresh view hierarchy is inflated on every draw, so no layout state carries over
        // between frames.
        final StrokeTextBinding UI = StrokeTextBinding.inflate(LayoutInflater.from(context));
        // Colors and sizes are applied only when config.text is non-empty, and a zero value keeps
        // the layout default. The main texts take the font color and their textOverlay views take
        // the border color.
        if (!StringUtils.isEmpty(config.text)) {
            UI.valueText.setText(config.text);
            if (config.fontColor != 0) {
                UI.valueText.setTextColor(config.fontColor);
                UI.titleText.setTextColor(config.fontColor);
                UI.subtitleText.setTextColor(config.fontColor);
            }
            if (config.primarySize != 0) {
                UI.valueText.setTextSize(config.primarySize);
                UI.valueText.textOverlay.setTextSize(config.primarySize);
            }

            if (config.borderColor != 0) {
                UI.valueText.textOverlay.setTextColor(config.borderColor);
                UI.titleText.textOverlay.setTextColor(config.borderColor);
                UI.subtitleText.textOverlay.setTextColor(config.borderColor);
            }
            if (config.secondarySize != 0) {
                UI.titleText.setTextSize(config.secondarySize);
                UI.titleText.textOverlay.setTextSize(config.secondarySize);
                UI.subtitleText.setTextSize(config.secondarySize);
                UI.subtitleText.textOverlay.setTextSize(config.secondarySize);
            }
        }

        if (!StringUtils.isEmpty(config.serverName)) {
            // The ip_suffix string, formatted with serverIp, is appended only when an IP is set.
            // With no server name the title keeps its layout text; the subtitle below follows the
            // same rule.
            UI.titleText.setText(config.serverName + (StringUtils.isEmpty(config.serverIp) ? "" : context.getResources().getString(AppResourceIds.Style.ip_suffix, config.serverIp)));
        }

        if (!StringUtils.isEmpty(config.sourceUser)) {
            UI.subtitleText.setText(config.sourceUser + (StringUtils.isEmpty(config.sourceIp) ? "" : context.getResources().getString(AppResourceIds.Style.ip_suffix, config.sourceIp)));
        }

        final int mwidth, mheight;

        //measure
        int measuredSize = 0 != config.layoutWidth ? ResourceUtils.dpToPxRounded(UI.getRoot().getContext(), config.layoutWidth) : (int) (Math.min(windowWidth, windowHeight) * 0.866);
        mwidth = View.MeasureSpec.makeMeasureSpec(measuredSize, View.MeasureSpec.AT_MOST);
        // The height is left unconstrained so the view takes whatever height its text needs.
        mheight = View.MeasureSpec.makeMeasureSpec(windowHeight, View.MeasureSpec.UNSPECIFIED);

        //layout
        View baseView = UI.getRoot();
        baseView.measure(mwidth, mheight);
        baseView.layout(0, 0, baseView.getMeasuredWidth(), baseView.getMeasuredHeight());
        baseView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_AUTO);
        baseView.setDrawingCacheEnabled(true);
        final int drawCacheMeasuredWidth = 0 == baseView.getWidth() ? baseView.getMeasuredWidth() : baseView.getWidth();
        final int drawCacheMeasuredHeight = 0 == baseView.getHeight() ? baseView.getMeasuredHeight() : baseView.getHeight();

        int wWidth, wHeight;
        wWidth = 0 != drawCacheMeasuredWidth ? drawCacheMeasuredWidth : baseView.getWidth();
        wHeight = 0 != drawCacheMeasuredHeight ? drawCacheMeasuredHeight : baseView.getHeight();

        // Only when layout produced a zero size is one estimated from the text. The width becomes
        // the widest of the three texts, capped at layoutWidth when it is set, and the height
        // becomes the sum of line count times line height.
        if (0 == wWidth) {
            wWidth = (int) getMeasuredText(UI.valueText);
            wWidth = (int) Math.max(wWidth, getMeasuredText(UI.titleText));
            wWidth = (int) Math.max(wWidth, getMeasuredText(UI.subtitleText));

            if (0 != config.layoutWidth) {
                wWidth = Math.min(wWidth, ResourceUtils.dpToPxRounded(UI.getRoot().getContext(), config.layoutWidth));
            }
        }
        if (0 == wHeight) {
            wHeight += UI.valueText.getLineCount() * UI.valueText.getLineHeight();
            wHeight += UI.titleText.getLineCount() * UI.titleText.getLineHeight();
            wHeight += UI.subtitleText.getLineCount() * UI.subtitleText.getLineHeight();
        }

        // createBitmap throws IllegalArgumentException if either size is still 0.
        Bitmap bitmap = Bitmap.createBitmap(wWidth, wHeight, Bitmap.Config.ARGB_8888);
        Canvas bitmapCanvas = new Canvas(bitmap);
        // The view is laid out again at the final size so it draws exactly into the bitmap.
        baseView.layout(0, 0, wWidth, wHeight);
        baseView.draw(bitmapCanvas);

        Matrix rotateMatrix = new Matrix();
        rotateMatrix.setRotate(rotation);

        //draw the text diagonally onto the window
        //horizontal step
        final double horizontalWidth = wWidth * 0.866;
        final double horizontalHeight = wHeight * 0.5;
        final int horizontalInterval = (int) (config.density * (horizontalWidth + horizontalHeight));

        //vertical step
        final double verticalWidth = wWidth * 0.5;
        final double verticalHeight = wHeight * 0.866;
        // With the same 400x100 tile the vertical extent is 200+86.6 = 286.6 and the gap is 143,
        // so the rows run at 200, 629, and so on.
        final int verticalInterval = (int) (config.density * (verticalWidth + verticalHeight));

        for (int i = 0; i < windowWidth; i = (int) (i + horizontalInterval + horizontalWidth + horizontalHeight)) {
            // Rows start verticalWidth px down and continue past the window height by the tile's
            // projected height.
            for (int j = (int) (0.0 + verticalWidth); j < windowHeight + verticalWidth + verticalHeight; j = (int) (j + verticalInterval + verticalWidth + verticalHeight)) {
                // Translating, drawing and then translating back places each tile at (i, j)
                // without a save per tile. The surrounding save/restore returns the canvas to its
                // original state.
                canvas.translate(i, j);
                canvas.drawBitmap(bitmap, rotateMatrix, paint);
                canvas.translate(-i, -j);
            }
        }
        canvas.restore();
        // Recycling is safe at this point because a new bitmap is built on each draw.
        bitmap.recycle();
    }

    private float getMeasuredText(TextView textView)
    {
        // The width of the current text measured as a single line with the view's paint.
        return textView.getPaint().measureText(textView.getText().toString());
    }

    /**
     * Alpha is ignored; the tiles are always drawn with the fixed white, anti-aliased paint.
     */
    @Override
    public void setAlpha(@IntRange(from = 0, to = 255) int alpha)
    {
        //DO NOTHING
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter)
    {
    }

    @Override
    public int getOpacity()
    {
        // UNKNOWN is reported because the drawable makes no claim about its transparency.
        return PixelFormat.UNKNOWN;
    }
}
