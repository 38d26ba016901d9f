/*
 * Root layout that routes input and size events outward. Touches go through two wrapper listeners,
 * size changes that keep the width are posted to a Handler, pre-IME keys go to the hosting
 * DesktopActivity, and input connections come from a Softkeyboard. The Handler and Softkeyboard
 * setters must be called before the matching events arrive.
 */
package com.galsario.remote.player;

import android.content.Context;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.RelativeLayout;

import com.galsario.remote.hotkey.Softkeyboard;
import com.galsario.remote.session.support.HistoryTouchPointWrapper;
import com.galsario.remote.session.support.MouseTouchSupport;

public class TopRelativeLayout extends RelativeLayout {
	private static final String TAG = "IRISView";
	private static final boolean DEBUG = false;
	private Handler mHandler;

    private HistoryTouchPointWrapper mHistoryTouchSupportWrapper;
    private MouseTouchSupport mMouseTouchSupportWrapper;
    private Softkeyboard mSoftkeyboard;

    public void setSoftkeyboard(Softkeyboard soft) {
		mSoftkeyboard = soft;
	}
	public void setHandler(Handler handler) {
		mHandler = handler;
	}

    /*
     * The given listener is wrapped with history touch point and mouse touch support
     */
    @Override
    public void  setOnTouchListener(View.OnTouchListener  touchListener) {
        // Touches pass through MouseTouchSupport first, then HistoryTouchPointWrapper, then the
        // given listener; each call replaces both wrappers.
        mHistoryTouchSupportWrapper = new HistoryTouchPointWrapper(touchListener);
        mMouseTouchSupportWrapper = new MouseTouchSupport(mHistoryTouchSupportWrapper);
        super.setOnTouchListener(mMouseTouchSupportWrapper);
    }

    /**
     * Null until a touch listener has been set.
     */
    public PointF getHistoryTouchPoint() {
        return (mHistoryTouchSupportWrapper != null) ? mHistoryTouchSupportWrapper.getHistoryTouchPoint() : null;
    }

	public TopRelativeLayout(Context context) {
		super(context);
	}
	
	@Override
    protected void onSizeChanged (int w, int h, int oldw, int oldh) {
    	super.onSizeChanged(w, h, oldw, oldh);

		// Only a change with the same width is reported, as message 103 carrying the old and new
		// sizes in a Bundle.
		if (w == oldw) {
			Bundle bundle = new Bundle();
			bundle.putInt("w", w);
			bundle.putInt("oldw", oldw);
			bundle.putInt("h", h);
			bundle.putInt("oldh", oldh);

			Message msg = mHandler.obtainMessage(103);
			msg.setData(bundle);
			mHandler.sendMessage(msg);
		}
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		// Requires that the layout was created with a DesktopActivity as its context; any other
		// context throws ClassCastException.
		return ((DesktopActivity)getContext()).onKeyPreIme(this, keyCode, event);
	}

	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
	    return mSoftkeyboard.createInputConnection(this, outAttrs);
	}
	
}
