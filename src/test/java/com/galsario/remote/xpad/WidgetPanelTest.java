package com.galsario.remote.xpad;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.app.Activity;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.galsario.remote.pad.v2.R;
import com.galsario.remote.session.input.RecordingInput;
import com.galsario.remote.session.input.mouse.MouseData;
import com.galsario.remote.xpad.profile.dao.ActionInfo;
import com.galsario.remote.xpad.profile.dao.ButtonInfo;
import com.galsario.remote.xpad.profile.dao.EventCode;
import com.galsario.remote.xpad.profile.dao.ProfileInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WidgetPanelTest {
    private final RecordingInput input = new RecordingInput();
    private final List<String> sent = input.sent;
    private WidgetPanel panel;

    private static void tap(View view, int action) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, 10, 10, 0);
        view.dispatchTouchEvent(e);
        e.recycle();
    }

    private View loadButton(EventCode code, boolean toggle) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RelativeLayout container = new RelativeLayout(activity);
        container.setId(R.id.xp_widget_container);
        container.addView(new View(activity));
        activity.setContentView(container);

        ButtonInfo button = new ButtonInfo();
        button.setSize(60, 60);
        button.setToggle(toggle);
        button.setActionList(Collections.singletonList(
                new ActionInfo(0, new ActionInfo.Event[]{new ActionInfo.Event(code)})));
        ProfileInfo profile = new ProfileInfo(0, 0);
        profile.addWidget(button);

        panel = new WidgetPanel(container, input);
        panel.load(profile, 1f, input);
        View view = container.getChildAt(1);
        view.layout(0, 0, 100, 100);
        return view;
    }

    @Test
    public void pressingAKeyButtonSendsItsKeyDownAndUp() {
        View button = loadButton(EventCode.KEYCODE_A, false);

        tap(button, MotionEvent.ACTION_DOWN);
        tap(button, MotionEvent.ACTION_UP);

        assertEquals(List.of("key " + KeyEvent.KEYCODE_A + " down", "key " + KeyEvent.KEYCODE_A + " up"), sent);
    }

    @Test
    public void toggleButtonHoldsTheKeyUntilTheSecondPress() {
        View button = loadButton(EventCode.KEYCODE_A, true);

        tap(button, MotionEvent.ACTION_DOWN);
        tap(button, MotionEvent.ACTION_UP);
        assertEquals(List.of("key " + KeyEvent.KEYCODE_A + " down"), sent);

        tap(button, MotionEvent.ACTION_DOWN);
        tap(button, MotionEvent.ACTION_UP);
        assertEquals(List.of("key " + KeyEvent.KEYCODE_A + " down", "key " + KeyEvent.KEYCODE_A + " up"), sent);
    }

    @Test
    public void aKeyHeldByAToggleButtonIsReleasedAndNotPressedAgainWhenTheBarSwitchesProfile() {
        View button = loadButton(EventCode.KEYCODE_A, true);
        tap(button, MotionEvent.ACTION_DOWN);
        tap(button, MotionEvent.ACTION_UP);

        // switching profile, the bar first loads no profile (ToolbarController.switchProfile)
        panel.load(null, 1f, input);

        assertEquals(List.of("key " + KeyEvent.KEYCODE_A + " down", "key " + KeyEvent.KEYCODE_A + " up"), sent);
    }

    @Test
    public void mouseButtonSendsLeftPressAndRelease() {
        View button = loadButton(EventCode.LEFT_BUTTON_CLICK, false);

        tap(button, MotionEvent.ACTION_DOWN);
        tap(button, MotionEvent.ACTION_UP);

        assertEquals(List.of("mouse " + MouseData.LBUTTON_DOWN, "mouse " + MouseData.LBUTTON_UP), sent);
    }
}
