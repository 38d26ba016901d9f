/*
 * Draws remote desktop frames with OpenGL: the constructor wraps the session in a VideoRenderGL2
 * and installs a custom EGL context factory, config chooser and DesktopRenderer. Surface creation
 * starts the VideoRenderGL2 and a new RenderThread, and surface destruction stops and interrupts
 * them. onPause and onResume stop and restart the VideoRenderGL2 along with the GL thread. Surface
 * sizes go to the registered IDesktopRenderer.Callback, so setCallback has to come before the
 * surface is laid out.
 */
package com.galsario.remote.player;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;
import android.view.ViewGroup;

import com.galsario.remote.SessionContext;
import com.galsario.remote.player.support.VideoRenderGL2;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DesktopGLView extends GLSurfaceView implements IDesktopRenderer
{
	private ViewGroup targetView;
	
    public static final int MODE_1 = 1;
    public static final int MODE_2 = 2;
    public static final int MODE_3 = 3;
    public static final int MODE_4 = 4;
    
    public static final int STATE_1 = 1;
    public static final int STATE_2 = 2;

	private RenderThread renderThread;
	private IDesktopRenderer.Callback callback;
	final Logger logger = LoggerFactory.getLogger("ST-View");

    /**
     * Pauses the render thread and then this view, and does nothing until a surface has created a
     * RenderThread.
     */
    final Runnable pendingTask = new Runnable()
    {
        public void run()
        {
            if (renderThread != null)
            {
                renderThread.onPause();
                onPause();
            }
        }
    };
    
	final VideoRenderGL2 renderer;

	public DesktopGLView(final Context context, final SessionContext sessionContext)
	{
		super(context);
		
		renderer = new VideoRenderGL2(sessionContext);
		setEGLContextFactory(new GLContextFactory());
		setEGLConfigChooser(new GLConfigChooser(5, 6, 5, 0, 0, 0));
		setRenderer(new DesktopRenderer(this));
		// With RENDERMODE_WHEN_DIRTY the GL thread draws only after requestRender or a surface
		// change, never in a continuous loop.
		setRenderMode(RENDERMODE_WHEN_DIRTY);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		logger.debug("DesktopGLView::surfaceDestroyed+");
		// The superclass tears down the GL thread first; only then is the frame source stopped and
		// the render thread interrupted.
		super.surfaceDestroyed(holder);
		renderer.stop();
		renderThread.interrupt();
		logger.debug("DesktopGLView::surfaceDestroyed-");
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		logger.debug("DesktopGLView::surfaceCreated+");

		// The frame source and its thread start before the superclass hands the surface to the GL
		// thread.
		renderer.start();
		renderThread = new RenderThread(this);
		renderThread.start();

		super.surfaceCreated(holder);

		logger.debug("DesktopGLView::surfaceCreated-");
	}


	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		super.surfaceChanged(holder, format, width, height);
        callback.onSurfaceChanged(width, height);
	}

    @Override
    public void onPause()
    {
        super.onPause();
        renderer.stop();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        renderer.start();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
    }
    
    @Override
    public boolean pauseRender() {
    	// Pause and resume map straight onto the GLSurfaceView lifecycle and always report
    	// success.
    	onPause();
    	return true;
    }
    
    @Override
    public boolean resumeRender() {
    	onResume();
    	return true;
    }

	public void setZoom(float zoom, float x, float y) {
		renderer.zoom(zoom, x, y);
	}

	@Override
	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	public void setTargetView(final ViewGroup view, final ViewGroup.LayoutParams params)
	{
		if (targetView != null)
		{
			targetView.removeView(this);
		}
		
		targetView = view;
		
		// Index 0 puts the view first among the new parent's children, so it draws beneath its
		// siblings; a null view only detaches it.
		if (targetView != null)
			targetView.addView(this, 0, params);
	}
}
