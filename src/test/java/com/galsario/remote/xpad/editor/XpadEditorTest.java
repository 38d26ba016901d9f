package com.galsario.remote.xpad.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.galsario.remote.pad.v2.R;
import com.galsario.remote.session.input.RecordingInput;
import com.galsario.remote.xpad.profile.dao.ActionInfo;
import com.galsario.remote.xpad.profile.dao.ButtonInfo;
import com.galsario.remote.xpad.profile.dao.DeviceInfo;
import com.galsario.remote.xpad.profile.dao.EventCode;
import com.galsario.remote.xpad.profile.dao.JoystickInfo;
import com.galsario.remote.xpad.profile.dao.NumericKeypadInfo;
import com.galsario.remote.xpad.profile.dao.ProfileInfo;
import com.galsario.remote.xpad.profile.dao.WidgetInfo;
import com.galsario.remote.xpad.profile.xmlparse.ProfileXmlCodec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The gamepad's profile editor, as the xpad bar opens it on the current profile (bindProfile, showEditor): the builtin
 * Office profile can only be saved under a new name, and what is saved is the edited profile with its buttons.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class XpadEditorTest {
    private final List<ProfileInfo> saved = new ArrayList<>();
    private final List<Boolean> addedAsNew = new ArrayList<>();

    private final XpadEditor.EditorCallback callback = new XpadEditor.EditorCallback() {
        @Override
        public void cancel() {
        }

        @Override
        public void delete() {
        }

        @Override
        public void save(ProfileInfo profileInfo, boolean addNew, Bitmap bitmap) {
            saved.add(profileInfo);
            addedAsNew.add(addNew);
        }

        @Override
        public void onShown() {
        }
    };

    /** The editor in a frame of the session's activity, on the builtin Office profile, as the xpad bar opens it. */
    private FrameLayout openEditorOnOffice(Activity activity) throws Exception {
        FrameLayout frame = new FrameLayout(activity);
        activity.setContentView(frame);
        XpadEditor editor = new XpadEditor(activity, frame, callback, new Handler(Looper.getMainLooper()), 0, new RecordingInput());
        ProfileInfo office;
        try (InputStream in = activity.getAssets().open("profiles/win/01_Office_(Win).xml")) {
            office = new ProfileXmlCodec().parse(in);
        }
        editor.bindProfile(office, true);
        editor.showEditor(false);
        frame.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY));
        frame.layout(0, 0, 1280, 720);
        return frame;
    }

    private void saveAs(FrameLayout frame, String name) {
        frame.findViewById(R.id.save_as_button).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.profile_name)).setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The editor's add icon opens the widget wizard; returns its content. */
    private View openAddWizard(FragmentActivity activity, FrameLayout frame) {
        frame.findViewById(R.id.editor_frame_icon).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View wizard = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("XpadWizardDialog")).getView();
        // Robolectric's ViewAnimator shadow keeps the displayed child at 1 when the first page is
        // added to the empty flipper; the platform wraps it to 0, the page shown.
        ((ViewFlipper) wizard.findViewById(R.id.content_flipper)).setDisplayedChild(0);
        return wizard;
    }

    /** Add -> Mouse: picks the mouse picker's choice (its grid laid out as on screen); returns the wizard. */
    private View pickMouseWidget(FragmentActivity activity, FrameLayout frame, int choice) {
        View wizard = openAddWizard(activity, frame);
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
        FrameLayout frame = openEditorOnOffice(Robolectric.buildActivity(Activity.class).setup().get());

        assertTrue("a builtin profile can't be saved over", frame.findViewById(R.id.save_button).getVisibility() != View.VISIBLE);
        saveAs(frame, "Mine");

        assertEquals(1, saved.size());
        assertTrue(addedAsNew.get(0));
        assertEquals("Mine", saved.get(0).getTitle());
        assertEquals(2, saved.get(0).getWidgetList().size());
        assertEquals("Enter", ((ButtonInfo) saved.get(0).getWidgetList().get(1)).getTitle());
    }

    @Test
    public void theAddWizardPutsANumericKeypadOnTheProfile() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout frame = openEditorOnOffice(activity);

        View wizard = openAddWizard(activity, frame);
        wizard.findViewById(R.id.wizard_grid_slot_2).performClick();
        wizard.findViewById(R.id.q0).performClick();
        ((EditText) wizard.findViewById(R.id.I0)).setText("Pad");
        wizard.findViewById(R.id.wizard_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        saveAs(frame, "Mine");

        assertEquals(1, saved.size());
        assertEquals(3, saved.get(0).getWidgetList().size());
        NumericKeypadInfo keypad = (NumericKeypadInfo) saved.get(0).getWidgetList().get(2);
        assertEquals("Pad", keypad.getName());
    }

    @Test
    public void theAddWizardPutsAMouseButtonOnTheProfile() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout frame = openEditorOnOffice(activity);

        View wizard = pickMouseWidget(activity, frame, 2);
        ((EditText) wizard.findViewById(R.id.mouse_button_name)).setText("Menu");
        wizard.findViewById(R.id.wizard_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        saveAs(frame, "Mine");

        ButtonInfo button = (ButtonInfo) saved.get(0).getWidgetList().get(2);
        assertEquals("Menu", button.getName());
        assertTrue(ButtonInfo.isKindMouse(button));
    }

    @Test
    public void theAddWizardPutsAFourWayJoystickOnTheProfile() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout frame = openEditorOnOffice(activity);

        View wizard = openAddWizard(activity, frame);
        wizard.findViewById(R.id.wizard_grid_slot_9).performClick();
        wizard.findViewById(R.id.joystick_mode_4way).performClick();
        wizard.findViewById(R.id.wizard_confirm).performClick();
        wizard.findViewById(R.id.wizard_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        saveAs(frame, "Mine");

        JoystickInfo joystick = (JoystickInfo) saved.get(0).getWidgetList().get(2);
        assertEquals(JoystickInfo.JoystickMode.P4, joystick.getJoystickMode());
        assertEquals(EventCode.KEYCODE_UP, joystick.getJoystickMapping()[0]);
        assertEquals(EventCode.KEYCODE_LEFT, joystick.getJoystickMapping()[3]);
    }

    @Test
    public void theJoystickKeyMapBindsADirectionToAnotherKey() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout frame = openEditorOnOffice(activity);

        View wizard = openAddWizard(activity, frame);
        wizard.findViewById(R.id.wizard_grid_slot_9).performClick();
        // the up key opens the key map; its first tab, the letters: "W"
        wizard.findViewById(R.id.joystick_key_up).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment wizardDialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("XpadWizardDialog");
        View keyMap = ((DialogFragment) wizardDialog.getChildFragmentManager().findFragmentByTag("XpadJoystickKeyMapDialog")).getView();
        layOut(keyMap);
        shadowOf(Looper.getMainLooper()).idle();
        layOut(keyMap);
        firstGrid(keyMap).getChildAt(22).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        wizard.findViewById(R.id.wizard_confirm).performClick();
        wizard.findViewById(R.id.wizard_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        saveAs(frame, "Mine");

        JoystickInfo joystick = (JoystickInfo) saved.get(0).getWidgetList().get(2);
        assertEquals(EventCode.KEYCODE_W, joystick.getJoystickMapping()[0]);
        assertEquals(EventCode.KEYCODE_LEFT, joystick.getJoystickMapping()[3]);
    }

    @Test
    public void theMousePickersScrollbarAndTrackPointGetTheirOwnPages() throws Exception {
        for (int choice : new int[] {4, 5}) {
            saved.clear();
            FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            FrameLayout frame = openEditorOnOffice(activity);
            View wizard = pickMouseWidget(activity, frame, choice);
            ((EditText) wizard.findViewById(R.id.widget_name)).setText("Mouse " + choice);
            wizard.findViewById(R.id.wizard_confirm).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            saveAs(frame, "Mine");

            WidgetInfo widget = saved.get(0).getWidgetList().get(2);
            assertEquals(choice == 4 ? DeviceInfo.DeviceType.SCROLLBAR : DeviceInfo.DeviceType.TRACKPOINT, widget.getDeviceType());
            assertEquals("Mouse " + choice, widget.getName());
        }
    }

    @Test
    public void aLongPressOnAKeyEditsItsLookAndName() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout frame = openEditorOnOffice(activity);

        // the Enter key's widget in the editor: its touch frame around the button
        View enter = withText(frame, "Enter");
        while (!enter.getClass().getSimpleName().equals("TouchInterceptLayout")) enter = (View) enter.getParent();
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0);
        enter.dispatchTouchEvent(down);
        down.recycle();
        // held: the long press opens the edit wizard on the key's binding page; Next keeps the key
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        View wizard = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("XpadWizardDialog")).getView();
        ((ViewFlipper) wizard.findViewById(R.id.content_flipper)).setDisplayedChild(0);
        wizard.findViewById(R.id.wizard_confirm).performClick();
        // laid out twice: the icon pages' fragments come with the first layout, their grids with the second
        layOut(wizard);
        shadowOf(Looper.getMainLooper()).idle();
        layOut(wizard);
        firstGrid(wizard.findViewById(R.id.E6)).getChildAt(1).performClick();
        // Next: the look page, where it gets a name
        wizard.findViewById(R.id.wizard_confirm).performClick();
        ((EditText) wizard.findViewById(R.id.skin_name)).setText("Return");
        wizard.findViewById(R.id.wizard_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        saveAs(frame, "Mine");
        EditableButtonInfo key = (EditableButtonInfo) saved.get(0).getWidgetList().get(1);
        assertEquals("Return", key.getName());
        assertEquals(EventCode.KEYCODE_ENTER, key.getPrimaryEvent().eCode);
    }

    @Test
    public void theAddWizardPutsASingleKeyWithItsModifierOnThePad() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout frame = openEditorOnOffice(activity);

        View wizard = openAddWizard(activity, frame);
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

        assertTrue("the new key shows on the pad", withText(frame, "C") != null);
        saveAs(frame, "Mine");
        EditableButtonInfo key = (EditableButtonInfo) saved.get(0).getWidgetList().get(2);
        assertEquals("C", key.getTitle());
        ActionInfo.Event[] events = key.getActionList().get(0).getEvents();
        assertEquals(2, events.length);
        assertEquals(EventCode.KEYCODE_LEFT_CTRL, events[0].eCode);
        assertEquals(EventCode.KEYCODE_C, events[1].eCode);
    }

    private static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, 1280, view.getMeasuredHeight());
    }

    private static View withText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = withText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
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
