/*
 * Handler subclass that adds only integer codes for progress start, cancel, stop and update
 * events, overriding no Handler behaviour.
 */
package com.galsario.remote.progress;

import android.os.Handler;

public class ProgressEventHandler extends Handler {
    // Definition of the progress state
    public static final int PROGRESS_EVENT_START = 1;
    public static final int PROGRESS_EVENT_CANCEL = 2;
    public static final int PROGRESS_EVENT_STOP = 3;
    public static final int PROGRESS_EVENT_UPDATE = 4;
}
