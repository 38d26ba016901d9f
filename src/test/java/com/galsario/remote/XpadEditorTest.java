package com.galsario.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.core.graphics.ColorUtils;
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
import com.galsario.remote.xpad.view.InsetImageView;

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
import java.util.ArrayList;
import java.util.List;

/**
 * The gamepad's profile editor on the session screen, as the gamepad bar's key panel opens it on the current profile
 * (the builtin Office profile): it can only be saved under a new name, and what the editor saves, and the key panel
 * shows again, is the edited profile with its widgets.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RemoteApp.class, qualifiers = "w1280dp-h720dp-land")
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
            StartRunner.click(screen, "OK");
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
        tap(frame.findViewById(R.id.editor_frame_icon));
        return shownWizard();
    }

    /**
     * The wizard's content as a device shows it: Robolectric's ViewAnimator shadow keeps the displayed child at 1 when
     * the first page is added to the empty flipper (the platform wraps it to 0, the page shown).
     */
    private View shownWizard() {
        DialogFragment dialog = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("XpadWizardDialog");
        ((ViewFlipper) dialog.requireView().findViewById(R.id.content_flipper)).setDisplayedChild(0);
        return asOnADevice(dialog);
    }

    /** Robolectric's dialog windows take no minimum width from the dialog theme: a device's gives 65% of a landscape screen. */
    private View asOnADevice(DialogFragment dialog) {
        dialog.requireDialog().getWindow().setLayout((int) (screen.getResources().getDisplayMetrics().widthPixels * 0.65f),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        shadowOf(Looper.getMainLooper()).idle();
        return dialog.requireView();
    }

    /** A tap on a list's item: the list clicks it once its pressed state has shown. */
    private static void tapItem(View item) {
        tap(item);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getPressedStateDuration() + 10));
    }

    /** Add -> Mouse: picks the mouse picker's choice; returns the wizard. */
    private View pickMouseWidget(ViewGroup frame, int choice) {
        View wizard = openAddWizard(frame);
        tap(wizard.findViewById(R.id.wizard_grid_slot_6));
        GridView choices = wizard.findViewById(R.id.mouse_widget_grid);
        tapItem(choices.getChildAt(choice));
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
        tap(wizard.findViewById(R.id.wizard_grid_slot_2));
        tap(wizard.findViewById(R.id.q0));
        assertEquals("Add Numeric keypad", ((TextView) wizard.findViewById(R.id.z9)).getText().toString());
        showsItsWord(wizard, R.id.L0, "Gray");
        showsItsWord(wizard, R.id.F0, "Blue");
        ((EditText) wizard.findViewById(R.id.I0)).setText("Pad");
        tap(wizard.findViewById(R.id.wizard_confirm));
        shadowOf(Looper.getMainLooper()).idle();
        ProfileInfo saved = saveAs(frame, "Mine");

        assertEquals(3, saved.getWidgetList().size());
        NumericKeypadInfo keypad = (NumericKeypadInfo) saved.getWidgetList().get(2);
        assertEquals("Pad", keypad.getName());

        // the saved profile's pad shows the keypad: 7 reaches the computer; Num Lock swaps the digits for Home and the like
        View window = screen.getWindow().getDecorView();
        // its words read on its gray skin
        TextView seven = (TextView) shownText(window, "7");
        int skin = drawn(window.findViewById(R.id.keypad_layout)).getPixel(1, 1);
        assertTrue(ColorUtils.calculateContrast(seven.getCurrentTextColor(), skin) >= 4.5);
        tap(seven);
        assertEquals(List.of("key 1 151 -1 0", "key 2 151 -1 0"), List.of(computer.next("key"), computer.next("key")));
        // the bottom row's Tab sits above the session toolbar's strip at the window's foot (wherever along it the strip
        // lies), and reaches the computer
        Rect tab = new Rect(), strip = new Rect();
        tap(shownText(window, "Tab")).getGlobalVisibleRect(tab);
        shown(window, R.id.toolbar).getGlobalVisibleRect(strip);
        assertTrue(tab + " over " + strip, tab.bottom <= strip.top);
        assertEquals(List.of("key 1 61 -1 0", "key 2 61 -1 0"), List.of(computer.next("key"), computer.next("key")));
        tap(shownText(window, "Num Lock"));
        assertNull(shownText(window, "7"));
        tap(shownText(window, "Home"));
        assertEquals("key 1 122 -1 0", computer.next("key"));
    }

    @Test
    public void theKeyPagesTabsShowTheirTitles() throws Exception {
        View wizard = openAddWizard(openEditorOnOffice());
        // Add -> key, its binding page: "C" moves on to the key page, its icons in tabs
        tap(wizard.findViewById(R.id.wizard_grid_slot_2));
        tap(wizard.findViewById(R.id.o0));
        shadowOf(Looper.getMainLooper()).idle();
        tap(firstGrid(wizard.findViewById(R.id.viewPage)).getChildAt(2));
        for (String title : List.of("Keys", "Letters", "Digits/Function keys")) {
            View tab = shownText(wizard, title);
            assertTrue(title + " shows", tab != null && tab.getWidth() > 0 && tab.getHeight() > 0);
        }
    }

    @Test
    public void theAddWizardPutsAMouseButtonOnTheProfile() throws Exception {
        ViewGroup frame = openEditorOnOffice();

        View wizard = pickMouseWidget(frame, 2);
        ((EditText) wizard.findViewById(R.id.mouse_button_name)).setText("Menu");
        tap(wizard.findViewById(R.id.wizard_confirm));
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
        tap(wizard.findViewById(R.id.wizard_grid_slot_9));
        // the page starts in 8-way: that mode's base shows before a mode is tapped
        assertNotNull(((ImageView) wizard.findViewById(R.id.joystick_background)).getDrawable());
        tap(wizard.findViewById(R.id.joystick_mode_4way));
        // a direction's key map: its tabs show their titles, its close button closes it
        tap(wizard.findViewById(R.id.joystick_key_up));
        DialogFragment keyMap = (DialogFragment) ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(
                "XpadWizardDialog")).getChildFragmentManager().findFragmentByTag("XpadJoystickKeyMapDialog");
        View tab = shownText(asOnADevice(keyMap), screen.getString(R.string.tab_first_icons));
        assertTrue("the key map's tab shows its title", tab != null && tab.getWidth() > 0);
        tap(keyMap.requireView().findViewById(R.id.close_button));
        assertNull(keyMap.getDialog());
        tap(wizard.findViewById(R.id.wizard_confirm));
        // Next: the look page's preview shows the gray 4-way base
        assertNotNull(((ImageView) shown(wizard, R.id.skin_image)).getDrawable());
        tap(wizard.findViewById(R.id.wizard_confirm));
        shadowOf(Looper.getMainLooper()).idle();
        // the editor's frame around the new joystick: its green outline at the edge, the orange nub through it
        View framed = shownInset(frame);
        while (!framed.getClass().getSimpleName().equals("TouchInterceptLayout")) framed = (View) framed.getParent();
        Bitmap inEditor = drawn(framed);
        assertEquals(0xFF6CD22C, inEditor.getPixel(0, framed.getHeight() / 2));
        assertEquals(0xFFFFA500, inEditor.getPixel(framed.getWidth() / 2, framed.getHeight() / 2));
        ProfileInfo saved = saveAs(frame, "Mine");

        // (the profile file keeps the joystick's mode and radii, not its key map)
        JoystickInfo joystick = (JoystickInfo) saved.getWidgetList().get(2);
        assertEquals(JoystickInfo.JoystickMode.P4, joystick.getJoystickMode());
        // the pad draws the joystick: its gray base at the edge, its orange nub in the middle
        View stick = shownInset(screen.getWindow().getDecorView());
        Bitmap drawn = drawn(stick);
        assertEquals(0xFF808080, drawn.getPixel(2, stick.getHeight() / 2));
        assertEquals(0xFFFFA500, drawn.getPixel(stick.getWidth() / 2, stick.getHeight() / 2));
    }

    /** The opaque colours down the middle of the view's drawing, top to bottom, each run once. */
    private static List<Integer> coloursDownTheMiddle(View view) {
        Bitmap drawn = drawn(view);
        List<Integer> colours = new ArrayList<>();
        for (int y = 0; y < drawn.getHeight(); y++) {
            int colour = drawn.getPixel(drawn.getWidth() / 2, y);
            if (Color.alpha(colour) == 255 && (colours.isEmpty() || colours.get(colours.size() - 1) != colour)) colours.add(colour);
        }
        return colours;
    }

    private static Bitmap drawn(View view) {
        Bitmap drawn = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(drawn));
        return drawn;
    }

    /** The shown joystick or pointing stick (an InsetImageView) under v, or null. */
    private static View shownInset(View v) {
        if (v instanceof InsetImageView && v.isShown()) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = shownInset(((ViewGroup) v).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void theMousePickersScrollbarAndTrackPointGetTheirOwnPages() throws Exception {
        ViewGroup frame = openEditorOnOffice();
        for (int choice : new int[] {4, 5}) {
            View wizard = pickMouseWidget(frame, choice);
            // the skin buttons show their words: scroll bar's gray, the pointing stick's red; blue
            showsItsWord(wizard, R.id.skin_default_button, choice == 4 ? "Gray" : "Red");
            showsItsWord(wizard, R.id.skin_blue_button, "Blue");
            StartRunner.tap(wizard.findViewById(R.id.skin_default_button));
            List<Integer> preview = coloursDownTheMiddle(wizard.findViewById(R.id.skin_preview));
            ((EditText) wizard.findViewById(R.id.widget_name)).setText("Mouse " + choice);
            tap(wizard.findViewById(R.id.wizard_confirm));
            shadowOf(Looper.getMainLooper()).idle();
            ProfileInfo saved = saveAs(frame, "Mine " + choice);

            // each saved as a new profile, the second on the first: the widget added last
            WidgetInfo widget = saved.getWidgetList().get(choice - 2);
            assertEquals(choice == 4 ? DeviceInfo.DeviceType.SCROLLBAR : DeviceInfo.DeviceType.TRACKPOINT, widget.getDeviceType());
            assertEquals("Mouse " + choice, widget.getName());
            if (choice == 5) {
                // the pad draws the pointing stick in the preview's colours: its base, its red nub, its base
                assertEquals(preview, coloursDownTheMiddle(shownInset(screen.getWindow().getDecorView())));
            }
            // the key panel's edit: the editor on the profile just saved
            tapShown(R.id.key_icon10);
        }
    }

    @Test
    public void theMouseChoicesShowTheirWordsAndTheJoystickPageItsTitle() throws Exception {
        ViewGroup frame = openEditorOnOffice();

        // Add -> Joystick: the page says what it adds; Cancel
        View wizard = openAddWizard(frame);
        tap(wizard.findViewById(R.id.wizard_grid_slot_9));
        assertEquals("Add a joystick", ((TextView) shown(wizard, R.id.wizard_title)).getText().toString());
        tap(wizard.findViewById(R.id.wizard_cancel));
        shadowOf(Looper.getMainLooper()).idle();
        // Add -> Mouse: each choice shows its word with its square; a tap on Scroll wheel's adds a scroll wheel
        wizard = openAddWizard(frame);
        tap(wizard.findViewById(R.id.wizard_grid_slot_6));
        GridView choices = wizard.findViewById(R.id.mouse_widget_grid);
        List<String> words = List.of("Left", "Middle", "Right", "Scroll wheel", "Scroll bar", "Pointing stick");
        for (int i = 0; i < words.size(); i++) {
            View word = shownText(choices.getChildAt(i), words.get(i));
            assertTrue(words.get(i), word != null && word.getWidth() > 0 && word.getParent() == choices.getChildAt(i));
        }
        tapItem(choices.getChildAt(words.indexOf("Scroll wheel")));
        tap(wizard.findViewById(R.id.wizard_confirm));
        shadowOf(Looper.getMainLooper()).idle();
        ProfileInfo saved = saveAs(frame, "Mine");

        assertEquals(DeviceInfo.DeviceType.SCROLLWHEEL, saved.getWidgetList().get(2).getDeviceType());
    }

    @Test
    public void aLongPressOnAKeyEditsItsKeyLookAndName() throws Exception {
        ViewGroup frame = openEditorOnOffice();

        // the Enter key's widget in the editor: its touch frame around the button
        View enter = shownText(frame, "Enter");
        while (!enter.getClass().getSimpleName().equals("TouchInterceptLayout")) enter = (View) enter.getParent();
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0);
        enter.dispatchTouchEvent(down);
        down.recycle();
        // held: the long press opens the edit wizard on the key's binding page; its Digits tab's "4" binds the key
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        View wizard = shownWizard();
        View tab = shownText(wizard, "Digits");
        while (!tab.isClickable()) tab = (View) tab.getParent();
        tap(tab);
        ViewPager2 pager = wizard.findViewById(R.id.viewPage);
        tap(firstGrid(((RecyclerView) pager.getChildAt(0)).findViewHolderForAdapterPosition(pager.getCurrentItem()).itemView).getChildAt(4));
        shadowOf(Looper.getMainLooper()).idle();
        // and moves on to the icon page; Next keeps the key's look, the look page gives it a name
        assertEquals("Edit the key's icon", ((TextView) wizard.findViewById(R.id.x0)).getText().toString());
        tap(wizard.findViewById(R.id.wizard_confirm));
        ((EditText) wizard.findViewById(R.id.skin_name)).setText("Return");
        tap(wizard.findViewById(R.id.wizard_confirm));
        shadowOf(Looper.getMainLooper()).idle();
        ProfileInfo saved = saveAs(frame, "Mine");
        WidgetInfo key = saved.getWidgetList().get(1);
        assertEquals("Return", key.getName());
        assertEquals(EventCode.KEYCODE_4, key.getActionList().get(0).getEvents()[0].eCode);

        // the saved profile's pad: the key reads 4 and sends 4 (Android's key code 11) to the computer
        View four = shownText(screen.getWindow().getDecorView(), "4");
        now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action, 5, 5, 0);
            four.dispatchTouchEvent(event);
            event.recycle();
        }
        StartRunner.idle();
        assertEquals(List.of("key 1 11 -1 0", "key 2 11 -1 0"), List.of(computer.next("key"), computer.next("key")));
    }

    @Test
    public void theAddWizardPutsASingleKeyWithItsModifierOnThePad() throws Exception {
        ViewGroup frame = openEditorOnOffice();

        View wizard = openAddWizard(frame);
        showsItsWord(wizard, R.id.wizard_grid_slot_2, "Keys");
        showsItsWord(wizard, R.id.wizard_grid_slot_6, "Mouse");
        showsItsWord(wizard, R.id.wizard_grid_slot_9, "Joystick");
        tap(wizard.findViewById(R.id.wizard_grid_slot_2));
        showsItsWord(wizard, R.id.o0, "Keys");
        showsItsWord(wizard, R.id.q0, "Numeric keypad");
        tap(wizard.findViewById(R.id.o0));
        // the key binding page: Ctrl asks for its side, left as offered
        tap(wizard.findViewById(R.id.key_ctrl));
        tap(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(wizard.findViewById(R.id.key_ctrl).isActivated());
        shadowOf(Looper.getMainLooper()).idle();
        // the first tab, the letters: "C" binds the key and moves on to the icon page
        tap(firstGrid(wizard.findViewById(R.id.viewPage)).getChildAt(2));
        assertEquals("Choose the key's icon", ((TextView) wizard.findViewById(R.id.x0)).getText().toString());
        // Next: the look page; Add
        tap(wizard.findViewById(R.id.wizard_confirm));
        tap(wizard.findViewById(R.id.wizard_confirm));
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

    /** The shown view with this text under v, or null. */
    /** A choice of the wizard's pages: a square that shows, with its word on it. */
    private static void showsItsWord(View wizard, int choice, String word) {
        ImageView square = wizard.findViewById(choice);
        assertTrue(word, square.isShown() && square.getWidth() > 0 && square.getDrawable() != null);
        assertSame(word, square.getParent(), shownText(wizard, word).getParent());
    }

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
