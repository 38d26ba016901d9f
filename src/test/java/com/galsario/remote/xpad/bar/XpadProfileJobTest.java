package com.galsario.remote.xpad.bar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.galsario.remote.RemoteApp;
import com.galsario.remote.SessionScreenCase;
import com.galsario.remote.StartRunner;
import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.pad.v2.R;
import com.galsario.remote.player.RemoteInputView;
import com.galsario.remote.session.input.InputEventSender;
import com.galsario.remote.session.input.InputHandlerSelector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import app.zoom.ZoomController;

/**
 * The gamepad's profiles on the xpad bar of a signed-in account: the bar loads the builtin profile, its Edit button
 * opens the profile editor, the edited profile is saved under a new name into the account's profile folder, and the
 * next session's bar loads it from there.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RemoteApp.class, qualifiers = "w1280dp-h720dp-land")
@LazyApplication(LazyApplication.LazyLoad.ON)
public class XpadProfileJobTest {
    @Rule
    public final StartRunner.SignedInApp app = new StartRunner.SignedInApp();

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (text.contentEquals(String.valueOf(view.getContentDescription()))
                || view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The session's picture with the xpad bar over it, shown, once its current profile's buttons show. */
    private static RemoteInputView sessionWithBar(Activity activity, String button) throws Exception {
        InputEventSender sender = new InputEventSender(new InputHandlerSelector());
        RemoteInputView playerView = new RemoteInputView(activity, 0, new ZoomController(), sender);
        activity.setContentView(playerView);
        new ToolbarController(activity, playerView, new Handler(Looper.getMainLooper()), new ServerInfoBean(), null, sender).show();
        waitFor(playerView, button);
        return playerView;
    }

    /** A finger's tap, confirmed once no second tap follows. */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action, 5, 5, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        ShadowLooper.idleMainLooper(ViewConfiguration.getDoubleTapTimeout() + 10, TimeUnit.MILLISECONDS);
    }

    private static View waitFor(View root, String text) throws Exception {
        for (int i = 0; i < 100 && find(root, text) == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        View found = find(root, text);
        assertNotNull(text + " shows", found);
        return found;
    }

    @Test
    public void theBuiltinProfileEditedAndSavedAsANewProfileLoadsInTheNextSession() throws Exception {
        app.signIn();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RemoteInputView playerView = sessionWithBar(activity, "Enter");

        // the draggable bar opens the key panel; its Edit button opens the editor on the current (builtin) profile
        tap(waitFor(playerView, "Panel"));
        View save = playerView.findViewById(R.id.key_icon12);
        assertFalse("a builtin profile is not saved over", save.isEnabled());
        SessionScreenCase.tap(waitFor(playerView, "Edit"));
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, playerView.findViewById(R.id.save_as_button).getVisibility());

        SessionScreenCase.tap(playerView.findViewById(R.id.save_as_button));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.profile_name)).setText("Mine");
        SessionScreenCase.tap(dialog.getButton(AlertDialog.BUTTON_POSITIVE));

        // saved on the repository's thread, then the bar switches to it: its title shows, and it may be saved over
        waitFor(playerView, "Mine");
        assertTrue(save.isEnabled());

        // edited again from the key panel (open again after editing), it is saved over (Save, confirmed), not added again
        SessionScreenCase.tap(waitFor(playerView, "Edit"));
        ShadowLooper.idleMainLooper();
        SessionScreenCase.tap(playerView.findViewById(R.id.save_button));
        SessionScreenCase.tap(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        waitFor(playerView, "Mine");

        // the next session's bar lists it beside the builtin one, read back from the account's folder; picking it loads it
        Activity next = Robolectric.buildActivity(Activity.class).setup().get();
        RemoteInputView nextView = sessionWithBar(next, "Enter");
        tap(waitFor(nextView, "Profiles"));
        View listed = waitFor(nextView, "Mine");
        AdapterView<?> list = nextView.findViewById(R.id.list_view);
        assertEquals("the builtin profile and Mine", 2, list.getAdapter().getCount());
        // the bar's first opening since a profile was added shows a hint over the selected profile; it closes after 3 s
        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
        SessionScreenCase.tap(listed);
        // the list clicks its item once the item's pressed state has shown
        ShadowLooper.idleMainLooper(ViewConfiguration.getPressedStateDuration() + 10, TimeUnit.MILLISECONDS);
        assertEquals("Mine", ((TextView) nextView.findViewById(R.id.panel_title)).getText().toString());
    }
}
