package com.galsario.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.gson.JsonObject;

import com.galsario.remote.feature.FeatureViewModel;
import com.galsario.remote.pad.v2.R;
import com.galsario.remote.xpad.profile.dao.ActionInfo;
import com.galsario.remote.xpad.profile.dao.ButtonInfo;
import com.galsario.remote.xpad.profile.dao.DeviceInfo;
import com.galsario.remote.xpad.profile.dao.EventCode;
import com.galsario.remote.xpad.profile.dao.JoystickInfo;
import com.galsario.remote.xpad.profile.dao.NumericKeypadInfo;
import com.galsario.remote.xpad.profile.dao.ProfileInfo;
import com.galsario.remote.xpad.profile.dao.WidgetInfo;
import com.galsario.remote.xpad.profile.xmlparse.ProfileXmlCodec;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.time.Duration;
import java.util.List;

/**
 * The gamepad's profile editor on the session screen, as the gamepad bar's key panel opens it on the current profile
 * (the builtin Office profile): it can only be saved under a new name, and what the editor saves, and the key panel
 * shows again, is the edited profile with its widgets.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RemoteApp.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class XpadEditorTest extends SessionScreenCase {
    @After
    public void forgetLicences() {
        System.clearProperty("standin.streamer.featOp");
        // the licences are one process-wide view model
        FeatureViewModel.getInstance().reset();
    }

    /**
     * An account with the gamepad licence connects to a computer that takes gamepad input (feature bit 0); the options
     * panel's gamepad (its guide the first time, the bar the next), the bar's profiles icon (the key panel) and the key
     * panel's edit: the editor on the builtin profile. Returns the frame the editor shows in.
     */
    private ViewGroup openEditorOnOffice() throws Exception {
        JsonObject xpad = new JsonObject();
        xpad.addProperty("code", "xpad");
        ann.web.account("ann@example.org").features.add(xpad);
        System.setProperty("standin.streamer.featOp", "1");
        SessionScreenTest.bound(connect());
        View window = screen.getWindow().getDecorView();
        for (int i = 0; i < 2; i++) {
            tap(R.id.action_six);
            tap(window.findViewById(resources.AppResourceIds.id.u5));
            StartRunner.click(screen, "Ok");
        }
        for (int i = 0; i < 100 && StartRunner.withText(window, "Enter") == null; i++) {
            Thread.sleep(50);
            StartRunner.idle();
        }
        // the bar's profiles icon takes a tap once no double tap can follow
        View profiles = shown(window, R.id.profile_manager_icon);
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action, 5, 5, 0);
            profiles.dispatchTouchEvent(event);
            event.recycle();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 100));
        tapShown(R.id.key_icon10);
        assertNotNull("the editor shows", shown(window, R.id.save_as_button));
        return (ViewGroup) shown(window, R.id.frame);
    }

    /** The shown view with this id under view, or null. */
    private static View shown(View view, int id) {
        if (view.getId() == id && view.isShown()) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = shown(((ViewGroup) view).getChildAt(i), id);
            if (found != null) return found;
        }
        return null;
    }

    private void tapShown(int id) {
        tap(shown(screen.getWindow().getDecorView(), id));
    }

    /** Save as: the name asked for, OK; returns the profile the editor wrote, once the key panel shows again. */
    private ProfileInfo saveAs(ViewGroup frame, String name) throws Exception {
        tap(frame.findViewById(R.id.save_as_button));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.profile_name)).setText(name);
        tap(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        for (int i = 0; i < 250 && shown(screen.getWindow().getDecorView(), R.id.key_icon10) == null; i++) {
            Thread.sleep(20);
            StartRunner.idle();
        }
        assertNotNull("the key panel shows again", shown(screen.getWindow().getDecorView(), R.id.key_icon10));
        File written = newestProfile(screen.getFilesDir().getParentFile(), null);
        assertNotNull(written);
        try (InputStream in = new FileInputStream(written)) {
            return new ProfileXmlCodec().parse(in);
        }
    }

    private static File newestProfile(File dir, File newest) {
        File[] files = dir.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            File file = files[i];
            if (file.isDirectory()) {
                newest = newestProfile(file, newest);
            } else if (file.getName().endsWith(".xml") && "profiles".equals(file.getParentFile().getName())
                    && (newest == null || file.lastModified() >= newest.lastModified())) {
                newest = file;
            }
        }
        return newest;
    }

    /** The editor's add icon opens the widget wizard; returns its content. */
    private View openAddWizard(ViewGroup frame) {
        frame.findViewById(R.id.editor_frame_icon).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View wizard = ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("XpadWizardDialog")).getView();
        // Robolectric's ViewAnimator shadow keeps the displayed child at 1 when the first page is
        // added to the empty flipper; the platform wraps it to 0, the page shown.
        ((ViewFlipper) wizard.findViewById(R.id.content_flipper)).setDisplayedChild(0);
        return wizard;
    }

    /** Add -> Mouse: picks the mouse picker's choice (its grid laid out as on screen); returns the wizard. */
    private View pickMouseWidget(ViewGroup frame, int choice) {
        View wizard = openAddWizard(frame);
        wizard.findViewById(R.id.wizard_grid_slot_6).performClick();
        wizard.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.AT_MOST));
        wizard.layout(0, 0, 1280, wizard.getMeasuredHeight());
        GridView choices = wizard.findViewById(R.id.mouse_widget_grid);
        choices.performItemClick(choices.getChildAt(choice), choice, choice);
        return wizard;
    }

    @Test
    public void theBuiltinProfileIsSavedAsANewProfileWithItsButtons() throws Exception {
        ViewGroup frame = openEditorOnOffice();

        assertTrue("a builtin profile can't be saved over", frame.findViewById(R.id.save_button).getVisibility() != View.VISIBLE);
        ProfileInfo saved = saveAs(frame, "Mine");

        assertEquals("Mine", saved.getTitle());
        assertEquals(2, saved.getWidgetList().size());
        assertEquals("Enter", ((ButtonInfo) saved.getWidgetList().get(1)).getTitle());
    }

    @Test
    public void theAddWizardPutsANumericKeypadOnTheProfile() throws Exception {
        ViewGroup frame = openEditorOnOffice();

        View wizard = openAddWizard(frame);
        wizard.findViewById(R.id.wizard_grid_slot_2).performClick();
        wizard.findViewById(R.id.q0).performClick();
        assertEquals("Add Numeric keypad", ((TextView) wizard.findViewById(R.id.z9)).getText().toString());
        ((EditText) wizard.findViewById(R.id.I0)).setText("Pad");
        wizard.findViewById(R.id.wizard_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ProfileInfo saved = saveAs(frame, "Mine");

        assertEquals(3, saved.getWidgetList().size());
        NumericKeypadInfo keypad = (NumericKeypadInfo) saved.getWidgetList().get(2);
        assertEquals("Pad", keypad.getName());
    }

    @Test
    public void theAddWizardPutsAMouseButtonOnTheProfile() throws Exception {
        ViewGroup frame = openEditorOnOffice();

        View wizard = pickMouseWidget(frame, 2);
        ((EditText) wizard.findViewById(R.id.mouse_button_name)).setText("Menu");
        wizard.findViewById(R.id.wizard_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ProfileInfo saved = saveAs(frame, "Mine");

        ButtonInfo button = (ButtonInfo) saved.getWidgetList().get(2);
        assertEquals("Menu", button.getName());
        assertTrue(ButtonInfo.isKindMouse(button));
    }

    @Test
    public void theAddWizardPutsAFourWayJoystickOnTheProfile() throws Exception {
        ViewGroup frame = openEditorOnOffice();

        View wizard = openAddWizard(frame);
        wizard.findViewById(R.id.wizard_grid_slot_9).performClick();
        wizard.findViewById(R.id.joystick_mode_4way).performClick();
        wizard.findViewById(R.id.wizard_confirm).performClick();
        wizard.findViewById(R.id.wizard_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ProfileInfo saved = saveAs(frame, "Mine");

        // (the profile file keeps the joystick's mode and radii, not its key map)
        JoystickInfo joystick = (JoystickInfo) saved.getWidgetList().get(2);
        assertEquals(JoystickInfo.JoystickMode.P4, joystick.getJoystickMode());
    }

    @Test
    public void theMousePickersScrollbarAndTrackPointGetTheirOwnPages() throws Exception {
        ViewGroup frame = openEditorOnOffice();
        for (int choice : new int[] {4, 5}) {
            View wizard = pickMouseWidget(frame, choice);
            ((EditText) wizard.findViewById(R.id.widget_name)).setText("Mouse " + choice);
            wizard.findViewById(R.id.wizard_confirm).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            ProfileInfo saved = saveAs(frame, "Mine " + choice);

            // each saved as a new profile, the second on the first: the widget added last
            WidgetInfo widget = saved.getWidgetList().get(choice - 2);
            assertEquals(choice == 4 ? DeviceInfo.DeviceType.SCROLLBAR : DeviceInfo.DeviceType.TRACKPOINT, widget.getDeviceType());
            assertEquals("Mouse " + choice, widget.getName());
            // the key panel's edit: the editor on the profile just saved
            tapShown(R.id.key_icon10);
        }
    }

    @Test
    public void aLongPressOnAKeyEditsItsLookAndName() throws Exception {
        ViewGroup frame = openEditorOnOffice();

        // the Enter key's widget in the editor: its touch frame around the button
        View enter = shownText(frame, "Enter");
        while (!enter.getClass().getSimpleName().equals("TouchInterceptLayout")) enter = (View) enter.getParent();
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0);
        enter.dispatchTouchEvent(down);
        down.recycle();
        // held: the long press opens the edit wizard on the key's binding page; Next keeps the key
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        View wizard = ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("XpadWizardDialog")).getView();
        ((ViewFlipper) wizard.findViewById(R.id.content_flipper)).setDisplayedChild(0);
        wizard.findViewById(R.id.wizard_confirm).performClick();
        // laid out twice: the icon pages' fragments come with the first layout, their grids with the second
        layOut(wizard);
        shadowOf(Looper.getMainLooper()).idle();
        layOut(wizard);
        assertEquals("Edit key", ((TextView) wizard.findViewById(R.id.x0)).getText().toString());
        firstGrid(wizard.findViewById(R.id.E6)).getChildAt(1).performClick();
        // Next: the look page, where it gets a name
        wizard.findViewById(R.id.wizard_confirm).performClick();
        ((EditText) wizard.findViewById(R.id.skin_name)).setText("Return");
        wizard.findViewById(R.id.wizard_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ProfileInfo saved = saveAs(frame, "Mine");
        WidgetInfo key = saved.getWidgetList().get(1);
        assertEquals("Return", key.getName());
        assertEquals(EventCode.KEYCODE_ENTER, key.getActionList().get(0).getEvents()[0].eCode);
    }

    @Test
    public void theAddWizardPutsASingleKeyWithItsModifierOnThePad() throws Exception {
        ViewGroup frame = openEditorOnOffice();

        View wizard = openAddWizard(frame);
        wizard.findViewById(R.id.wizard_grid_slot_2).performClick();
        wizard.findViewById(R.id.o0).performClick();
        // the key binding page: Ctrl asks for its side, left as offered
        wizard.findViewById(R.id.key_ctrl).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(wizard.findViewById(R.id.key_ctrl).isActivated());
        layOut(wizard);
        shadowOf(Looper.getMainLooper()).idle();
        layOut(wizard);
        // the first tab, the letters: "C" binds the key and moves on to the icon page
        firstGrid(wizard.findViewById(R.id.viewPage)).getChildAt(2).performClick();
        // Next: the look page; Add
        wizard.findViewById(R.id.wizard_confirm).performClick();
        wizard.findViewById(R.id.wizard_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue("the new key shows on the pad", StartRunner.withText(frame, "C") != null);
        ProfileInfo saved = saveAs(frame, "Mine");
        WidgetInfo key = saved.getWidgetList().get(2);
        assertEquals("C", key.getTitle());
        ActionInfo.Event[] events = key.getActionList().get(0).getEvents();
        assertEquals(2, events.length);
        assertEquals(EventCode.KEYCODE_LEFT_CTRL, events[0].eCode);
        assertEquals(EventCode.KEYCODE_C, events[1].eCode);

        // the saved profile's pad shows the key; a press sends Ctrl+C to the computer
        View c = shownText(screen.getWindow().getDecorView(), "C");
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action, 5, 5, 0);
            c.dispatchTouchEvent(event);
            event.recycle();
        }
        StartRunner.idle();
        assertEquals(List.of("key 1 113 -1 0", "key 1 31 -1 0", "key 2 31 -1 0", "key 2 113 -1 0"),
                List.of(computer.next("key"), computer.next("key"), computer.next("key"), computer.next("key")));
    }

    private static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, 1280, view.getMeasuredHeight());
    }

    /** The shown view with this text under v, or null. */
    private static View shownText(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = shownText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** The first icon grid inside the pager (the pager's own RecyclerView holds the pages). */
    private static RecyclerView firstGrid(View v) {
        if (v instanceof RecyclerView && ((RecyclerView) v).getChildCount() > 0 && !(v.getParent() instanceof ViewPager2)) {
            return (RecyclerView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                RecyclerView found = firstGrid(((ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
