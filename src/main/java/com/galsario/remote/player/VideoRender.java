/*
 * Runs a thread that repeatedly fills an RGB_565 bitmap from native code and draws it to a
 * SurfaceHolder canvas, cropped and placed by source and destination rectangles. update computes
 * the rectangles from a ZoomModel's pan and ratio and from the size given to setSurface, so
 * setSurface must come first for the destination to be non-empty. drawBitmap and update are
 * synchronized, so a frame is never drawn with half-updated rectangles, and each zoom change
 * redraws at once on the caller's thread.
 */
package com.galsario.remote.player;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.SurfaceHolder;

import app.zoom.ZoomModel;

import com.galsario.remote.JNILib;
import com.galsario.remote.utils.ThreadHelper;

import java.util.Observable;
import java.util.Observer;

public class VideoRender extends ThreadHelper implements Observer {
    private static final String TAG = "IRISVideo";
    private static final boolean DEBUG = false;

    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Rect mRectSrc = new Rect();
    private final Rect mRectDst = new Rect();

    private Bitmap mBitmap;
    private SurfaceHolder mHolder;
    private int mVideoWidth;
    private int mVideoHeight;
    private int mSurfaceWidth;
    private int mSurfaceHeight;
    private int mScaleMode = 0;

    public VideoRender(SurfaceHolder holder, int width, int height) {
        // Buffer needs to be 16-byte aligned. Let the buffer width be multiple of 16.
        int buf_width = (width+15) & 0xfff0;
        mHolder = holder;
        mVideoWidth = width;
        mVideoHeight = height;
        mSurfaceWidth = 0;
        mSurfaceHeight = 0;
        mBitmap = Bitmap.createBitmap(buf_width, mVideoHeight, Bitmap.Config.RGB_565);
        setLogTag(TAG);
    }

    @Override
    public void run() {
		// Ends when interrupted or when native code returns -1 as the scale mode.
		while (!isInterrupted() && mScaleMode != -1) {
			// The native return value also serves as the scale mode that drawBitmap uses for this
			// frame.
			mScaleMode = JNILib.nativeVideoGetBitmap(mBitmap);
	    	drawBitmap();
		}
    }

    public synchronized void drawBitmap() {
        Canvas canvas = mHolder.lockCanvas();
        // lockCanvas gives null when the surface is not ready, and the frame is then skipped.
        if(canvas != null) {
            canvas.drawColor(Color.BLACK);
            // Modes 0 and 1 draw the source rectangle as is, mode 2 shrinks its coordinates with
            // scale, and any other value leaves the canvas black.
            switch(mScaleMode) {
                case 0:
                case 1:
                	canvas.drawBitmap(mBitmap, mRectSrc, mRectDst, mPaint);
                    break;
                case 2:
		            final Rect zoomRect = new Rect(scale(mRectSrc.left), scale(mRectSrc.top), scale(mRectSrc.right), scale(mRectSrc.bottom));
		            canvas.drawBitmap(mBitmap, zoomRect, mRectDst, mPaint);
                    break;
                default:
                    break;
            }
	        mHolder.unlockCanvasAndPost(canvas);
        }
    }
    
    /**
     * Divides by 1.5 and rounds down to an even number, truncating toward zero: 301 gives
     * 301/1.5/2 = 100.3, cut to 100, times 2 = 200.
     */
    private int scale(int l){
    	float factor = 1.5f;
        return (int) (l/factor/2.0f)*2;
    }

    public void setSurface(int width, int height) {
        mSurfaceWidth = width;
        mSurfaceHeight = height;
    }

    @Override
    public synchronized void update(Observable observable, Object data) {
        // The observable must be a ZoomModel.
        ZoomModel state = (ZoomModel) observable;
        float zoom = state.getRatio();

        mRectSrc.left = mRectSrc.top = 0;
        mRectSrc.right = mVideoWidth;
        mRectSrc.bottom = mVideoHeight;
        mRectDst.left = mRectDst.top = 0;
        mRectDst.right = mSurfaceWidth;
        mRectDst.bottom = mSurfaceHeight;
        // Dividing the pan by zoom gives video pixels. With 1280x720 video and surface, zoom 2 and
        // pan (-640,-360), the source runs from (320,180) to (960,540) and fills the whole
        // surface.
        mRectSrc.left = (int)(-state.getPanX() / zoom);
        mRectSrc.top = (int)(-state.getPanY() / zoom);

        if (mVideoWidth*zoom >= mSurfaceWidth) {
            mRectSrc.right = (int)(mSurfaceWidth / zoom) + mRectSrc.left;
        }
        if (mVideoHeight*zoom >= mSurfaceHeight) {
            mRectSrc.bottom = (int)(mSurfaceHeight / zoom) + mRectSrc.top;
        }

        // When the scaled source is narrower or shorter than the surface, the destination shrinks
        // to match, so the image keeps its zoom instead of stretching.
        if (mRectSrc.width()*zoom < mSurfaceWidth) {
            mRectDst.right = (int)(mRectSrc.width()*zoom);
        }
        if (mRectSrc.height()*zoom < mSurfaceHeight) {
            mRectDst.bottom = (int)(mRectSrc.height()*zoom);
        }

        // A source edge before the image start moves the destination inward by the same amount in
        // surface pixels, keeping the picture aligned with the pan.
        if (mRectSrc.left < 0) {
            mRectDst.left += -mRectSrc.left*zoom;
            mRectSrc.left = 0;
        }
        else if (mRectSrc.left > mVideoWidth) {
            mRectSrc.left = mVideoWidth;
        }
        if (mRectSrc.top < 0) {
            mRectDst.top += -mRectSrc.top*zoom;
            mRectSrc.top = 0;
        }
        else if (mRectSrc.top > mVideoHeight) {
            mRectSrc.top = mVideoHeight;
        }

        // Trims source overrun past the video edge and shrinks the destination by the scaled
        // overrun.
        if (mRectSrc.right > mVideoWidth) {
            mRectDst.right -= (mRectSrc.right-mVideoWidth) * zoom;
            mRectSrc.right = mVideoWidth;
        }
        if (mRectSrc.bottom > mVideoHeight) {
            mRectDst.bottom -= (mRectSrc.bottom-mVideoHeight) * zoom;
            mRectSrc.bottom = mVideoHeight;
        }

        if (mRectDst.left < 0) {
            mRectDst.left = 0;
        }
        if (mRectDst.top < 0) {
            mRectDst.top = 0;
        }
        if (mRectDst.right > mSurfaceWidth) {
            mRectDst.right = mSurfaceWidth;
        }
        if (mRectDst.bottom > mSurfaceHeight) {
            mRectDst.bottom = mSurfaceHeight;
        }

        // Native code gets the raw pan and ratio, not the clamped rectangles.
        JNILib.nativeOnZoom(state.getPanX(), state.getPanY(), state.getRatio());
        drawBitmap();
    }
}
