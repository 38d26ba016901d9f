/*
 * Edit text for watching IME traffic: each input connection it creates is wrapped in
 * LoggingInputConnection. The EditorInfo is dumped to the debug log before and after the
 * superclass fills it, marked "+ " and "- ", so the superclass's changes show up.
 */
package com.galsario.remote.hotkey;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.util.LogPrinter;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatEditText;

public class DebugEditText extends AppCompatEditText {
    private static final String LOG_TAG = "ST-View";

    private static final LogPrinter LOG_PRINTER = new LogPrinter(Log.DEBUG, LOG_TAG);

    public DebugEditText(Context context) {
        super(context);
    }

    public DebugEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Full width and wrapped height, pinned to the parent's top left and 60 pixels down; the
     * margin is in raw pixels, not dp.
     */
    public static RelativeLayout.LayoutParams getDefaultLayoutParams() {
        final RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp.topMargin = 60;
        return lp;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        Log.v(LOG_TAG, "DebugEditText::onCreateInputConnection");
        final LogPrinter logPrinter = LOG_PRINTER;
        outAttrs.dump(logPrinter, "+ ");
        // The connection from the superclass must be a BaseInputConnection, because
        // LoggingInputConnection casts it; false creates the wrapper as not mutable.
        InputConnection ic = new LoggingInputConnection(
                super.onCreateInputConnection(outAttrs), false);
        outAttrs.dump(logPrinter, "- ");
        return ic;
    }
}
