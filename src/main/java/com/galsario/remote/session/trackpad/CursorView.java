/*
 * Draws the local trackpad cursor as an ImageView in a RelativeLayout and moves it by rewriting
 * its layout margins. New cursor shapes arrive through the session event callback. That callback
 * decodes the image bytes on the calling thread, stores a hotspot, and posts the bitmap swap to a
 * Handler tied to the constructing thread's looper. show() falls back to the bundled cursor
 * drawable with a 1,1 hotspot, and each replaced bitmap is recycled before the next is set.
 */
package com.galsario.remote.session.trackpad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.UiThread;

import com.galsario.remote.bean.SessionMessage;
import com.galsario.remote.session.mvp.presenter.SessionEvent;

import com.galsario.remote.pad.v2.R;
import app.zoom.ZoomController;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Cursor的顯示
 */

public class CursorView {
    private final static Logger log = LoggerFactory.getLogger("ST-Trackpad");
    final private View parent;
    public static final int DEFAULT_DPI = 72;
    final private Handler handler = new Handler();
    final private Context context;

    // Position
    private int hotspotX = 1;
    private int hotspotY = 1;

    // Screen size
    private int screenWidth;
    /**
     * setScreenSize fills these, but setPosition overwrites them from the parent's measured size
     * on every move; reset() centers on whatever they hold.
     */
    private int screenHeight;

    final private ImageView cursorImage;

    private final ZoomController outsets;

    public static final int DELAY_MS = 5000;

    public CursorView(Context context,
                      View view,
                      ZoomController outsets) {
        this.context = context;
        this.parent = view;

        this.outsets = outsets;

        screenWidth = parent.getWidth();
        screenHeight = parent.getHeight();

        cursorImage = (ImageView) view.findViewById(R.id.trackpad_cursor);
    }

    public void setScreenSize(final int width, final int height) {
        screenWidth = width;
        screenHeight = height;
    }

    /**
     * Places the image so the hotspot sits on x,y, using left/top margins of x minus hotspotX and
     * y minus hotspotY. Near the right or bottom of the bounding area the right/bottom margin goes
     * negative by the overrun. For example, boundingWidth 1000, cursor width 20 and x 990 give
     * offRight 980 - 990 = -10. While a bounding size is 0 or less, as before layout, that edge
     * margin stays 0.
     */
    public void setPosition(int x, int y) {
        // parent is relative layout
        final RelativeLayout.LayoutParams relParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );

        screenWidth = parent.getWidth();
        screenHeight = parent.getHeight();
        int boundingWidth = screenWidth - outsets.getContentHeight() - outsets.getContentY();
        int boundingHeight = screenHeight - outsets.getContentWidth() - outsets.getContentX();

        // Zero until the image has been measured, in which case the edge test starts at the
        // bounding size itself.
        int cursorWidth = cursorImage.getWidth();
        int cursorHeight = cursorImage.getHeight();

        //Cursor的偏移
        int cursorOffsetX = hotspotX;
        int cursorOffsetY = hotspotY;

        int offRight = 0;
        int offBottom = 0;

        if (boundingWidth > 0) {
            if (x >= boundingWidth - cursorWidth)
                offRight = (boundingWidth - cursorWidth) - x;
        }

        if (boundingHeight > 0) {
            if (y >= boundingHeight - cursorHeight) {
                offBottom = (boundingHeight - cursorHeight) - y;
            }
        }

        relParams.setMargins(x - cursorOffsetX, y - cursorOffsetY, offRight, offBottom);
        cursorImage.setLayoutParams(relParams);
    }

    /**
     * Scales by display density, e.g. 12 at density 2.0 gives 24.0; callers truncate to int.
     */
    private float dpToPx(int cursorSize) {
        return (cursorSize * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Clears the drawable's callback and recycles its bitmap before detaching it. A drawable that
     * is not a BitmapDrawable makes the cast throw; that exception is ignored and the image is
     * still cleared.
     */
    private static void recycleImage(ImageView v) {
        if (v == null)
            return;
        try {
            BitmapDrawable old = (BitmapDrawable) v.getDrawable();
            if (old != null) {
                old.setCallback(null);
                old.getBitmap().recycle();
            }
        } catch (Exception e) {
        }
        v.setImageBitmap(null);
    }

    /**
     * Decodes the bytes from imgOffset to the end: a positive offset reads a stream over the tail,
     * zero decodes the whole array, and a negative offset decodes nothing. Null data, a null
     * context or undecodable bytes return null, the last also being logged.
     */
    private Bitmap decodeCursor(Context context, byte[] imgData, int imgOffset) {
        if (imgData == null)
            return null;
        if (context == null)
            return null;
        BitmapFactory.Options options;
        Bitmap img;
        InputStream stream;

        int length = imgData.length;

        // Create bitmap
        options = new BitmapFactory.Options();
        // Treating the source as 160 dpi with scaling on makes the decoder resize to the screen,
        // e.g. a 32 px image on a 320 dpi screen comes out 64 px.
        options.inDensity = 160;
        options.inTargetDensity = context.getResources().getDisplayMetrics().densityDpi;
        options.inScaled = true;
        img = null;

        if (imgOffset > 0) {
            stream = new ByteArrayInputStream(imgData, imgOffset, (length - imgOffset));
            img = BitmapFactory.decodeStream(stream, null, options);
            try {
                stream.close();
            } catch (IOException e) {
                log.warn("Exception:\n", e);
            }
        } else if (imgOffset == 0) {
            img = BitmapFactory.decodeByteArray(imgData, 0, length, options);
        }

        if (img == null) {
            log.info("TrackpadCursor bad cursor image data");
            return null;
        }

        return img;
    }

    @UiThread
    private void setCursorBitmap(ImageView target, Bitmap bitmap){
        if (target == null || bitmap == null)
            return;

        recycleImage(target);

        target.setImageDrawable(new BitmapDrawable(target.getResources(), bitmap));
    }

    /**
     * Sets the hotspot from the event's width and height, converted from dp to pixels, before
     * decoding. A failed decode therefore changes the hotspot but keeps the old image. Only the
     * ImageView update is posted to the handler.
     */
    private final SessionEvent cursorPresenter = new SessionEvent.CursorEvent(){
        @Override
        public void onCursorEvent(final SessionMessage.CursorMessage event){
            if (event == null)
                return;

            hotspotX = (int) dpToPx(event.width);
            hotspotY = (int) dpToPx(event.height);

            final Bitmap bitmap = decodeCursor(context, event.imageData, 0);
            if (bitmap == null)
                return;

            handler.post(new Runnable() {
                @Override
                public void run() {
                    setCursorBitmap(cursorImage, bitmap);
                }
            });
        }
    };

    public SessionEvent getCursorPresenter(){
        return cursorPresenter;
    }

    /**
     * Hiding first makes show() run, since it acts only when the image is not shown, so the
     * default cursor is reloaded at the center.
     */
    public void reset() {
        hide();
        setPosition(screenWidth / 2, screenHeight / 2);
        show();
    }

    public void show() {
        // isShown() is also false when any ancestor is not visible, so this can rerun while the
        // trackpad layout is hidden.
        if (!cursorImage.isShown()) {
            recycleImage(cursorImage);
            hotspotX = 1;
            hotspotY = 1;

            Bitmap b = BitmapFactory.decodeResource(context.getResources(), R.drawable.trackpad_cursor);
            BitmapDrawable bp = new BitmapDrawable(context.getResources(), b);
            cursorImage.setImageDrawable(bp);

            // A failed animation is only logged; the view is still made visible.
            try {
                Animation inAnim = AnimationUtils.loadAnimation(context,
                        android.R.anim.fade_in);
                inAnim.setInterpolator(context,
                        android.R.anim.decelerate_interpolator);
                cursorImage.startAnimation(inAnim);
            } catch (Exception e) {
                log.error("startAnimation error: \n", e);
            }

            cursorImage.setVisibility(View.VISIBLE);
        }
    }

    public void hide() {
        if (cursorImage.isShown()) {
            Animation outAnim = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);

            cursorImage.startAnimation(outAnim);
            cursorImage.setVisibility(View.GONE);
            recycleImage(cursorImage);
        }
    }

    public void release() {

    }
}
