package com.galsario.terminal.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.galsario.remote.session.ssh.TerminalInputClient;
import com.galsario.terminal.emulator.TerminalEmulator;

/**
 * Shows the screen of the attached {@link TerminalEmulator} in a monospace font, and gives what the
 * user types (soft keyboard or keys) to the {@link TerminalInputClient}. Its size in characters is
 * given to the emulator; a vertical drag scrolls through the rows that went off the top.
 */
public class TerminalView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector gestureDetector;
    private TerminalInputClient client;
    private TerminalEmulator emulator;
    private int scrollRows;
    private float scrollRemainder;

    public TerminalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTypeface(Typeface.MONOSPACE);
        paint.setColor(Color.WHITE);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                getResources().getDisplayMetrics()));
        setBackgroundColor(Color.BLACK);
        setFocusable(true);
        setFocusableInTouchMode(true);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (client != null) {
                    client.onSingleTapUp();
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                scrollRemainder += distanceY;
                int rows = (int) (scrollRemainder / lineHeight());
                scrollRemainder -= rows * lineHeight();
                scrollTranscript(-rows);
                return true;
            }
        });
    }

    public void setTerminalViewClient(TerminalInputClient client) {
        this.client = client;
    }

    public TerminalEmulator getCurrentSession() {
        return emulator;
    }

    /**
     * Shows this emulator from now on, sized to this view. Safe on any thread: text appended
     * right after this call lands in the emulator, and the view catches up on its own thread.
     */
    public void attachSession(TerminalEmulator emulator) {
        this.emulator = emulator;
        post(this::updateSize);
        onScreenUpdated();
    }

    /**
     * Redraws after the emulator's text changed; safe on any thread.
     */
    public void onScreenUpdated() {
        scrollRows = 0;
        postInvalidate();
    }

    private float lineHeight() {
        return Math.max(paint.getFontSpacing(), paint.getTextSize());
    }

    private void scrollTranscript(int rows) {
        if (emulator == null) {
            return;
        }
        int max = emulator.getLineCount() - emulator.getRows();
        scrollRows = Math.max(0, Math.min(max, scrollRows + rows));
        invalidate();
    }

    private void updateSize() {
        float charWidth = paint.measureText("M");
        if (emulator == null || getWidth() == 0 || getHeight() == 0 || charWidth <= 0) {
            return;
        }
        emulator.resize((int) ((getWidth() - getPaddingLeft() - getPaddingRight()) / charWidth),
                (int) ((getHeight() - getPaddingTop() - getPaddingBottom()) / lineHeight()));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateSize();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (emulator == null) {
            return;
        }
        synchronized (emulator) {
            int rows = emulator.getRows();
            int first = Math.max(0, emulator.getLineCount() - rows - scrollRows);
            float y = getPaddingTop() - paint.ascent();
            for (int row = 0; row < rows; row++, y += lineHeight()) {
                canvas.drawText(emulator.getLine(first + row), getPaddingLeft(), y, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    public boolean onCheckIsTextEditor() {
        return true;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        outAttrs.inputType = InputType.TYPE_NULL;
        outAttrs.imeOptions = EditorInfo.IME_FLAG_NO_FULLSCREEN;
        return new BaseInputConnection(this, false) {
            @Override
            public boolean commitText(CharSequence text, int newCursorPosition) {
                if (client != null) {
                    client.onText(text.toString());
                }
                return true;
            }

            @Override
            public boolean deleteSurroundingText(int beforeLength, int afterLength) {
                for (int i = 0; i < beforeLength; i++) {
                    sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                }
                return true;
            }
        };
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (client != null && client.onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
