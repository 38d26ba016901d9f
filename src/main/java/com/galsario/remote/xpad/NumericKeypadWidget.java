/*
 * Provides an on-screen numeric keypad whose buttons send keystrokes into a session. createView
 * inflates the layout, applies the background, finds the two rows that can be shown or hidden, and
 * registers the widget as click listener on every text view in the tree. onClick maps the clicked
 * view id to an Android key code, and sendKeyPresses emits down and up events for it one or more
 * times. The toggle button only flips the extra rows.
 */
package com.galsario.remote.xpad;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galsario.remote.session.input.SessionInputListener;
import com.galsario.remote.session.input.key.KeyData;
import com.galsario.remote.xpad.profile.dao.NumericKeypadInfo;

import resources.AppResourceIds;

public class NumericKeypadWidget extends BaseWidget<View, NumericKeypadInfo> implements
        View.OnClickListener {

    private LinearLayout keypadLayout;
    private LinearLayout toggleRowA;
    private LinearLayout toggleRowB;
    /**
     * Receives every generated key event; set once in the constructor.
     */
    private final SessionInputListener inputSink;

    public NumericKeypadWidget(SessionInputListener inputSink) {
        this.inputSink = inputSink;
    }

    /**
     * Walks the view tree depth first. Text views, which include buttons, get this widget as their
     * listener, and nested view groups are searched in turn.
     */
    private void bindClickListeners(ViewGroup keypadLayout) {
        for (int i = 0; i < keypadLayout.getChildCount(); i++) {
            View view = keypadLayout.getChildAt(i);
            if (view instanceof TextView) {
                view.setOnClickListener(this);
            } else if (view instanceof ViewGroup) {
                bindClickListeners((ViewGroup) view);
            }
        }
    }

    /**
     * Both events are built once from the same ACTION_DOWN KeyEvent and differ only in the action
     * set on the builder, then reused on every round. Each round sends down before up, so a repeat
     * count of 3 yields six events in down-up pairs, and a count of 0 or less sends nothing.
     */
    private void sendKeyPresses(int keycode, int repeatCount) {
        KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, keycode);
        KeyData keyDataDown = new KeyData.Builder(keyEvent, false)
                .setAction(KeyEvent.ACTION_DOWN).build();
        KeyData keyDataUp = new KeyData.Builder(keyEvent, false).setAction(KeyEvent.ACTION_UP)
                .build();

        for (int i = 0; i < repeatCount; i++) {
            inputSink.onKeyEvent(keyDataDown);
            inputSink.onKeyEvent(keyDataUp);
        }
    }

    /**
     * Each row is flipped on its own: VISIBLE becomes GONE and any other state becomes VISIBLE, so
     * rows that start in different states stay out of step.
     */
    private void toggleExtraRows() {
        if (toggleRowA.getVisibility() == View.VISIBLE) {
            toggleRowA.setVisibility(View.GONE);
        } else {
            toggleRowA.setVisibility(View.VISIBLE);
        }
        if (toggleRowB.getVisibility() == View.VISIBLE) {
            toggleRowB.setVisibility(View.GONE);
        } else {
            toggleRowB.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View createView(NumericKeypadInfo keypadInfo) {
        Context context = getHost().getContext();
        LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View widgetView = vi.inflate(AppResourceIds.Menu2.numeric_keypad, null);
        this.keypadLayout = (LinearLayout) widgetView.findViewById(AppResourceIds.Mipmap.keypad_layout);

        // background
        Drawable drawable = getDrawableByName(keypadInfo.getBackgroundUp());
        keypadLayout.setBackgroundDrawable(drawable);

        toggleRowA = (LinearLayout) widgetView.findViewById(AppResourceIds.Mipmap.toggle_row_a);
        toggleRowB = (LinearLayout) widgetView.findViewById(AppResourceIds.Mipmap.toggle_row_b);
        // Only views under keypadLayout get the listener; views outside it never reach onClick.
        bindClickListeners(keypadLayout);
        return widgetView;
    }

    @Override
    protected void onAttached() {
    }

    @Override
    protected void onDetached() {
    }

    @Override
    protected void onRelease() {
    }

    @Override
    public void onClick(View view) {
        // Zero means no key here: the toggle button and unknown ids leave it at 0, and the check
        // at the end then sends nothing.
        int repeatCount = 1;
        int keycode = 0;

        if (view.getId() == AppResourceIds.Mipmap.toggle_button) {
            toggleExtraRows();
        } else if (view.getId() == AppResourceIds.Mipmap.key_divide) {
            keycode = KeyEvent.KEYCODE_NUMPAD_DIVIDE;
        } else if (view.getId() == AppResourceIds.Mipmap.key_multiply) {
            keycode = KeyEvent.KEYCODE_NUMPAD_MULTIPLY;
        } else if (view.getId() == AppResourceIds.Mipmap.key_subtract) {
            keycode = KeyEvent.KEYCODE_NUMPAD_SUBTRACT;
        } else if (view.getId() == AppResourceIds.Mipmap.key_add) {
            keycode = KeyEvent.KEYCODE_NUMPAD_ADD;
        } else if (view.getId() == AppResourceIds.Mipmap.key_dot) {
            keycode = KeyEvent.KEYCODE_NUMPAD_DOT;
        } else if (view.getId() == AppResourceIds.Mipmap.key_enter) {
            keycode = KeyEvent.KEYCODE_NUMPAD_ENTER;
        } else if (view.getId() == AppResourceIds.Mipmap.key_backspace) {
            // Backspace maps to KEYCODE_DEL, which deletes before the cursor, while the delete key
            // below maps to KEYCODE_FORWARD_DEL.
            keycode = KeyEvent.KEYCODE_DEL;
        } else if (view.getId() == AppResourceIds.Mipmap.key_000) {
            // The triple-zero key has no key code of its own and sends three NUMPAD_0 strokes
            // instead.
            keycode = KeyEvent.KEYCODE_NUMPAD_0;
            repeatCount = 3;
        } else if (view.getId() == AppResourceIds.Mipmap.key_0) {
            keycode = KeyEvent.KEYCODE_NUMPAD_0;
        } else if (view.getId() == AppResourceIds.Mipmap.key_1) {
            keycode = KeyEvent.KEYCODE_NUMPAD_1;
        } else if (view.getId() == AppResourceIds.Mipmap.key_2) {
            keycode = KeyEvent.KEYCODE_NUMPAD_2;
        } else if (view.getId() == AppResourceIds.Mipmap.key_3) {
            keycode = KeyEvent.KEYCODE_NUMPAD_3;
        } else if (view.getId() == AppResourceIds.Mipmap.key_4) {
            keycode = KeyEvent.KEYCODE_NUMPAD_4;
        } else if (view.getId() == AppResourceIds.Mipmap.key_5) {
            keycode = KeyEvent.KEYCODE_NUMPAD_5;
        } else if (view.getId() == AppResourceIds.Mipmap.key_6) {
            keycode = KeyEvent.KEYCODE_NUMPAD_6;
        } else if (view.getId() == AppResourceIds.Mipmap.key_7) {
            keycode = KeyEvent.KEYCODE_NUMPAD_7;
        } else if (view.getId() == AppResourceIds.Mipmap.key_8) {
            keycode = KeyEvent.KEYCODE_NUMPAD_8;
        } else if (view.getId() == AppResourceIds.Mipmap.key_9) {
            keycode = KeyEvent.KEYCODE_NUMPAD_9;
        } else if (view.getId() == AppResourceIds.Mipmap.key_home) {
            keycode = KeyEvent.KEYCODE_MOVE_HOME;
        } else if (view.getId() == AppResourceIds.Mipmap.key_end) {
            keycode = KeyEvent.KEYCODE_MOVE_END;
        } else if (view.getId() == AppResourceIds.Mipmap.key_page_up) {
            keycode = KeyEvent.KEYCODE_PAGE_UP;
        } else if (view.getId() == AppResourceIds.Mipmap.key_page_down) {
            keycode = KeyEvent.KEYCODE_PAGE_DOWN;
        } else if (view.getId() == AppResourceIds.Mipmap.key_insert) {
            keycode = KeyEvent.KEYCODE_INSERT;
        } else if (view.getId() == AppResourceIds.Mipmap.key_tab) {
            keycode = KeyEvent.KEYCODE_TAB;
        } else if (view.getId() == AppResourceIds.Mipmap.key_up) {
            keycode = KeyEvent.KEYCODE_DPAD_UP;
        } else if (view.getId() == AppResourceIds.Mipmap.key_down) {
            keycode = KeyEvent.KEYCODE_DPAD_DOWN;
        } else if (view.getId() == AppResourceIds.Mipmap.key_left) {
            keycode = KeyEvent.KEYCODE_DPAD_LEFT;
        } else if (view.getId() == AppResourceIds.Mipmap.key_right) {
            keycode = KeyEvent.KEYCODE_DPAD_RIGHT;
        } else if (view.getId() == AppResourceIds.Mipmap.key_delete) {
            keycode = KeyEvent.KEYCODE_FORWARD_DEL;
        }
        if (keycode != 0) {
            sendKeyPresses(keycode, repeatCount);
        }
    }
}
