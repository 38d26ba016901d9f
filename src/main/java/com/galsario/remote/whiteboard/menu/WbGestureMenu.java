/*
 * Popup with two checkboxes and a confirm button, built in initPreview from its own layout without
 * the base preview. Each checkbox writes its value to the app preferences and passes it on to the
 * whiteboard: the gesture box through setGestureEnabled, and the auto-clear box as command 2 with
 * 1 or 0. The confirm button posts message 603 to the handler given by the constructor or by
 * setHandler, then hides the popup.
 */
package com.galsario.remote.whiteboard.menu;

import android.content.SharedPreferences;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.galsario.remote.utils.PreferenceUtils;
import com.galsario.remote.whiteboard.WhiteboardController;

import res.R;

public class WbGestureMenu extends WbBaseMenu {

    /**
     * Public keys; both are read below with a default of true.
     */
    public static final String GESTURE_ON_PREF_KEY = "ISGESTUREON";
    public static final String AUTO_CLEAR_PREF_KEY = "auto_clear_switch";
    private SharedPreferences sp = null;
    private CheckBox gestureCheckBox, autoClearCheckBox;
    private Button confirmButton;
    private Handler handler;

    public WbGestureMenu(WhiteboardController whiteboard) {
        super(whiteboard);
    }

    public WbGestureMenu(WhiteboardController whiteboard, Handler handler) {
        this(whiteboard);
        this.handler = handler;
    }

    @Override
    public void initPreview() {
        container = (ViewGroup) whiteboard.inflateView(R.layout.whiteboard_gesture_menu);
        sp = PreferenceUtils.getPreferences(container.getContext().getApplicationContext());
        boolean gestureOn = sp.getBoolean(GESTURE_ON_PREF_KEY, true);
        boolean autoClear = sp.getBoolean(AUTO_CLEAR_PREF_KEY, true);

        gestureCheckBox = (CheckBox) container.findViewById(R.id.gesture_checkbox);
        autoClearCheckBox = (CheckBox) container.findViewById(R.id.auto_clear_checkbox);
        // The listeners are attached before the setChecked calls below, so restoring a saved value
        // that differs from the layout's initial state also reaches the whiteboard, not only the
        // preference.
        gestureCheckBox
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        whiteboard.setGestureEnabled(isChecked);

                        // save
                        sp.edit().putBoolean(GESTURE_ON_PREF_KEY, isChecked).apply();
                    }
                });

        autoClearCheckBox
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        // Example: checking the box calls sendCommand(2, null, 1), and unchecking
                        // it passes 0.
                        whiteboard.sendCommand(2, null, isChecked ? 1 : 0);
                        // save
                        sp.edit().putBoolean(AUTO_CLEAR_PREF_KEY, isChecked).apply();
                    }
                });

        confirmButton = (Button) container.findViewById(R.id.gesture_confirm_button);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a handler the click does nothing and the popup stays open. The handler
                // field is read at click time, so a setHandler call made after the popup is built
                // still takes effect.
                if (handler != null) {
                    handler.sendEmptyMessage(603);
                    hideIfShowing();
                }
            }
        });

        gestureCheckBox.setChecked(gestureOn);
        autoClearCheckBox.setChecked(autoClear);
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

}
