package com.galsario.remote.progress;

import android.os.Handler;
import android.os.Looper;

/**
 * A handler of the screens' messages on the main thread.
 */
public class BaseHandler extends Handler {
	public BaseHandler() {
		super(Looper.getMainLooper());
	}
}
