package com.galsario.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckedTextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import app.capability.StreamQuality;

import arrowkey.ArrowKeyView;

import com.google.gson.JsonObject;

import com.galsario.remote.audio.RedirectMic;
import com.galsario.remote.feature.FeatureViewModel;
import com.galsario.remote.pad.v2.R;
import com.galsario.remote.player.RemoteInputView;
import com.galsario.remote.session.ResourceConstants;
import com.galsario.remote.session.SessionBuilderViewModel;
import com.galsario.remote.session.builder.SessionDesktop;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;


/**
 * The session screen once the computer is connected (the main screen's connect, the engine
 * stand-in, a computer on loopback): the connect screen hands the session to the screen's
 * session model, and the session toolbar's actions reach the computer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RemoteApp.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SessionScreenTest extends SessionScreenCase {
    /** The session the session screen's session model holds. */
    static SessionDesktop session(FragmentActivity screen) {
        return new ViewModelProvider(screen).get(SessionBuilderViewModel.class).getSessionBuilderLiveData().getValue();
    }

    @Test
    public void theConnectedSessionReachesTheScreensSessionModel() throws Exception {
        SessionDesktop session = connect();
        assertNotNull(session);
        assertSame(ann.service.get().getSession(session.sessionId), session);
    }

    @Test
    public void theComputersPasswordTypedAtItsPromptIsWhatTheComputerChecksAndIsKeptForTheNextConnect() throws Exception {
        // a computer whose access wants its password (access permission 1), which it checks itself;
        // the device's key store keeps the key of the kept passwords
        System.setProperty("standin.streamer.password", "letmein");
        standin.device.AndroidKeyStoreStandIn.install();
        try {
            office().accessPermission = 1;
            android.app.Activity main = mainScreen();
            tapTheRow(main);
            WebScreens.await(() -> screen.getSupportFragmentManager().findFragmentByTag("InputPasswordDialog") != null);
            androidx.appcompat.app.AlertDialog prompt = (androidx.appcompat.app.AlertDialog)
                    ((androidx.fragment.app.DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("InputPasswordDialog")).getDialog();
            ((android.widget.EditText) ofType(prompt.getWindow().getDecorView(), android.widget.EditText.class)).setText("letmein");
            // remembered
            tap(ofType(prompt.getWindow().getDecorView(), android.widget.CheckBox.class));
            tap(prompt.getButton(android.content.DialogInterface.BUTTON_POSITIVE));
            SessionDesktop session = connected();

            // disconnected from the toolbar's menu (its Disconnect shows once the computer lists its users' sessions),
            // the row again: the kept password connects without the prompt
            computer.next("cmd 0 2 ");
            LoopbackComputer.push(computer.commands, 8, "{\"sessions\":[{\"name\":\"ann\",\"id\":1,\"checked\":true}]}");
            tap(R.id.action_nine);
            WebScreens.await(() -> StartRunner.click(screen, screen.getString(R.string.session_menu_disconnect)));
            WebScreens.await(() -> ann.service.get().getSession(session.sessionId) == null);
            tapTheRow(main);
            connected();
            assertNull(screen.getSupportFragmentManager().findFragmentByTag("InputPasswordDialog"));
        } finally {
            System.clearProperty("standin.streamer.password");
            standin.device.AndroidKeyStoreStandIn.uninstall();
        }
    }

    @Test
    public void aWrongComputerPasswordIsAskedForAgainOnTheSameScreen() throws Exception {
        System.setProperty("standin.streamer.password", "letmein");
        try {
            office().accessPermission = 1;
            tapTheRow(mainScreen());
            Object first = typeTheComputersPassword(null, "guess");
            // the computer refuses it: its prompt shows again on the same screen, and the right one connects
            typeTheComputersPassword(first, "letmein");
            assertNotNull(connected());
        } finally {
            System.clearProperty("standin.streamer.password");
        }
    }

    /** Types the password at the computer's prompt, once one other than before shows on the session screen; returns that prompt. */
    Object typeTheComputersPassword(Object before, String password) {
        WebScreens.await(() -> {
            Object shown = screen.getSupportFragmentManager().findFragmentByTag("InputPasswordDialog");
            return shown != null && shown != before && ((androidx.fragment.app.DialogFragment) shown).getDialog() != null;
        });
        androidx.fragment.app.DialogFragment shown = (androidx.fragment.app.DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("InputPasswordDialog");
        androidx.appcompat.app.AlertDialog prompt = (androidx.appcompat.app.AlertDialog) shown.getDialog();
        ((android.widget.EditText) ofType(prompt.getWindow().getDecorView(), android.widget.EditText.class)).setText(password);
        tap(prompt.getButton(android.content.DialogInterface.BUTTON_POSITIVE));
        return shown;
    }

    @Test
    public void theSessionMenuNamesTheAccountTheComputersAdminWhereItsTokenSaysSo() throws Exception {
        office().superuser = true;
        tapTheRow(mainScreen());
        connected();
        // the toolbar's session menu: its user name row
        tap(R.id.action_nine);
        StartRunner.idle();
        assertNotNull(StartRunner.withText(screen.getWindow().getDecorView(), "office (admin)"));
    }

    @Test
    public void leavingTheDevicesDesktopModeClosesTheSessionScreen() throws Exception {
        connect();
        Intent exit = new Intent("android.app.action.EXIT_KNOX_DESKTOP_MODE");
        // a device hands a receiver the context that registered it (here the screen); Robolectric hands its base
        for (var registered : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (registered.getIntentFilter().hasAction(exit.getAction())) registered.getBroadcastReceiver().onReceive(screen, exit);
        }
        assertTrue(screen.isFinishing());
    }

    /**
     * Waits until the presenter has bound the session (it follows the session's view-only state from then on), then
     * closes the touch mode's hint that the session shows as it starts (closeTheHint).
     */
    static void bound(SessionDesktop session) throws InterruptedException {
        for (int i = 0; i < 250 && !session.getSessionRequests().viewOnlyState.hasObservers(); i++) {
            Thread.sleep(20);
            StartRunner.idle();
        }
        closeTheHint();
    }

    /** The shown hints dialog (SessionHintsDialog's pager, its pages' dots), closed as a user does: a tap on its Confirm. */
    static void closeTheHint() {
        StartRunner.idle();
        for (View window : android.view.WindowManagerGlobal.getInstance().getWindowViews()) {
            if (window.isShown() && window.findViewById(R.id.indicator) instanceof com.galsario.remote.viewpager.BaseViewPagerIndicator) {
                tap(window.findViewById(R.id.text_button));
            }
        }
    }

    @Test
    public void aFrameRateFromTheToolbarsDisplayPanelReachesTheComputer() throws Exception {
        SessionDesktop session = connect();
        // the session asks for its frame rate at start; the rows stay disabled until the computer answers with its settings
        assertEquals("cmd 0 2 30 30", computer.next("cmd 0 2 "));
        for (int i = 0; i < 250 && session.getSessionRequests().fpsState.getValue().state == ResourceConstants.LoadState.LOADING; i++) {
            Thread.sleep(20);
            StartRunner.idle();
        }
        // the display panel -> its frame-rate row -> medium
        tap(R.id.action_ten);
        tap(R.id.option_third_panel);
        StartRunner.idle();
        assertTrue(StartRunner.click(screen, screen.getString(R.string.fps_medium)));
        StartRunner.idle();
        assertEquals("cmd 0 2 15 15", computer.next("cmd 0 2 "));
    }

    @Test
    public void aVideoQualityThePlanLacksIsRefusedOnTheSessionScreen() throws Exception {
        connect();
        // the display panel -> its quality row -> high speed
        tap(R.id.action_ten);
        tap(R.id.option_second_panel);
        StartRunner.idle();
        assertTrue(StartRunner.click(screen, screen.getString(StreamQuality.HighSpeed.titleResId)));
        // the signed-in account is a personal one, whose plan has no video quality: the screen says so
        View refusal = null;
        for (int i = 0; i < 250 && refusal == null; i++) {
            Thread.sleep(20);
            StartRunner.idle();
            for (View root : StartRunner.roots(screen)) {
                if (refusal == null) refusal = StartRunner.withText(root, screen.getString(R.string.msg_option_unsupported));
            }
        }
        assertNotNull(refusal);
    }

    @Test
    public void theDisplayPanelsUpgradeRowOffersATeamMemberTheUpgradeAndOpensItsPage() throws Exception {
        // a member of a business team whose plan lacks the session options (no owner, no trial: status 4)
        ann.web.account("ann@example.org").featureTeams.add("business_team", com.google.gson.JsonParser.parseString(
                "{\"team_id\":3,\"team_type\":1,\"kind\":\"subscription\",\"role\":\"member\",\"enabled_seat\":true,\"feature_set\":{}}"));
        try {
            connect();
            // the display panel -> its upgrade row (message 238): the offer; Upgrade opens the plans' page
            tap(upgradeOfferFromTheDisplayPanel().getButton(android.content.DialogInterface.BUTTON_POSITIVE));
            Intent page = shadowOf(screen).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, page.getAction());
            assertEquals(screen.getString(R.string.upgrade_url), page.getDataString());
        } finally {
            FeatureViewModel.getInstance().reset();
        }
    }

    @Test
    public void startTrialInTheOwnersUpgradeOfferStartsTheTeamsTrialAndTheUpgradeRowGoes() throws Exception {
        ownedTeam();
        try {
            connect();
            startTrialFromTheUpgradeRow();
            // the service starts the team's trial: its time left shows, and the session reads the features again
            // (status 2): the display panel, still open, no longer offers the upgrade
            WebScreens.awaitShown(screen, screen.getString(R.string.subscription_days_left, 14));
            WebScreens.await(() -> !screen.getWindow().getDecorView().findViewById(R.id.scroll_list_empty_text).isShown());
            assertTrue(screen.getWindow().getDecorView().findViewById(R.id.scroll_list_item).isShown());
        } finally {
            FeatureViewModel.getInstance().reset();
        }
    }

    @Test
    public void startTrialOnceTheTeamsTrialBeganOnAnotherDeviceShowsTheServicesRefusal() throws Exception {
        JsonObject team = ownedTeam();
        try {
            connect();
            // the trial began on another device after this one read the features: the service refuses another
            team.addProperty("sba_pro_trial_time_left", 3600);
            startTrialFromTheUpgradeRow();
            WebScreens.awaitShown(screen, "The team's upgrade trial is not available");
        } finally {
            FeatureViewModel.getInstance().reset();
        }
    }

    /** Ann owns a business team whose plan lacks the session options, its trial not begun (status 1): its features entry. */
    private JsonObject ownedTeam() {
        JsonObject team = com.google.gson.JsonParser.parseString("{\"team_id\":3,\"team_type\":1,\"kind\":\"subscription\","
                + "\"role\":\"owner\",\"enabled_seat\":true,\"feature_set\":{}}").getAsJsonObject();
        ann.web.account("ann@example.org").featureTeams.add("business_team", team);
        return team;
    }

    /** The display panel's upgrade row opens the offer with its trial; the user taps Start trial. */
    private void startTrialFromTheUpgradeRow() throws Exception {
        tap(upgradeOfferFromTheDisplayPanel().getButton(android.content.DialogInterface.BUTTON_NEGATIVE));
    }

    /** The toolbar's display panel, then its upgrade row: the offer it opens. */
    private androidx.appcompat.app.AlertDialog upgradeOfferFromTheDisplayPanel() throws Exception {
        computer.next("cmd 0 2 ");
        tap(R.id.action_ten);
        tap(R.id.scroll_list_empty_text);
        WebScreens.await(() -> screen.getSupportFragmentManager().findFragmentByTag("UpgradeFrameRateDialog") != null);
        return (androidx.appcompat.app.AlertDialog) ((androidx.fragment.app.DialogFragment)
                screen.getSupportFragmentManager().findFragmentByTag("UpgradeFrameRateDialog")).getDialog();
    }

    @Test
    public void aMonitorPickedInTheToolbarsDisplayPanelIsAskedOfTheComputer() throws Exception {
        connect();
        computer.next("cmd 0 2 ");
        // the computer pushes its monitors (push type 5), the main one shown
        LoopbackComputer.push(computer.commands, 5, "{\"displays\":[{\"name\":\"Main screen\",\"id\":1,\"active\":1,\"main\":1},"
                + "{\"name\":\"Second screen\",\"id\":2,\"active\":0,\"main\":0}]}");
        tap(R.id.action_ten);
        View second = null;
        for (int i = 0; i < 250 && second == null; i++) {
            Thread.sleep(20);
            StartRunner.idle();
            second = StartRunner.withText(screen.getWindow().getDecorView(), "Second screen");
        }
        tap(second);
        StartRunner.idle();
        assertEquals("cmd 0 23 5 2", computer.next("cmd 0 23 "));
    }

    @Test
    public void ctrlAltDelFromTheToolbarReachesTheComputer() throws Exception {
        bound(connect());
        // the remote-actions panel of the toolbar the session screen shows -> Ctrl+Alt+Del
        tap(R.id.badge_frame);
        tap(R.id.detail_label1);
        // the special key 1 (Ctrl+Alt+Del), as the keyboard's Ctrl+Alt+Del key sends it
        assertEquals("key 66 0 -1 1", computer.next("key"));
    }

    /** The device's media store: each entry is a file in the cache directory. */
    public static class DeviceMediaStore extends ContentProvider {
        static File saved;

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            saved = new File(getContext().getCacheDir(), values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
            return ContentUris.withAppendedId(uri, 1);
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(saved, ParcelFileDescriptor.parseMode(mode) | ParcelFileDescriptor.MODE_CREATE);
        }
    }

    @Test
    public void theRecordingRowOfTheToolbarsRemoteActionsRecordsTheComputersScreen() throws Exception {
        computersPicture();
        Robolectric.setupContentProvider(DeviceMediaStore.class, MediaStore.AUTHORITY);
        DeviceMediaStore.saved = null;
        // the remote-actions panel -> its recording row (message 116): the computer is told its screen is recorded (23, 13)
        tap(R.id.badge_frame);
        CheckedTextView row = screen.getWindow().getDecorView().findViewById(R.id.option_three);
        assertTrue(!row.isChecked());
        tap(row);
        StartRunner.idle();
        assertEquals("cmd 0 23 13 0", computer.next("cmd 0 23 13 "));
        // the computer's screen goes on (its stream restarts on a key frame for the recording)
        byte[] idr = {0, 0, 0, 1, 0x67, 0x42, 0, 0x1f, 0, 0, 0, 1, 0x68, (byte) 0xce, 0x3c, (byte) 0x80, 0, 0, 0, 1, 0x65, (byte) 0x88, (byte) 0x84, 0x21};
        for (int i = 0; i < 200 && (DeviceMediaStore.saved == null || DeviceMediaStore.saved.length() == 0); i++) {
            LoopbackComputer.keyFrame(computer.commands, idr, 8000L + 40L * i);
            Thread.sleep(20);
            StartRunner.idle();
        }
        // the row, checked while recording, stops it: the computer is told, the recording is saved to the videos
        tap(R.id.badge_frame);
        row = screen.getWindow().getDecorView().findViewById(R.id.option_three);
        assertTrue(row.isChecked());
        tap(row);
        StartRunner.idle();
        assertEquals("cmd 0 23 13 1", computer.next("cmd 0 23 13 "));
        String saved = DeviceMediaStore.saved.getName();
        assertTrue(saved, saved.contains("_Galsario_Recording_") && saved.endsWith(".mp4") && DeviceMediaStore.saved.length() > 0);
    }

    @Test
    public void disconnectFromTheToolbarsMenuEndsTheSessionAndClosesTheScreen() throws Exception {
        SessionDesktop session = connect();
        computer.next("cmd 0 2 ");
        // the computer pushes its users' sessions (push type 8), which the menu's header lists
        LoopbackComputer.push(computer.commands, 8, "{\"sessions\":[{\"name\":\"ann\",\"sessionname\":\"Console\",\"id\":1,\"checked\":true}]}");
        settle(50);
        // the session menu -> Disconnect (message 202), shown with its label
        tap(R.id.action_nine);
        StartRunner.idle();
        assertTrue(StartRunner.click(screen, screen.getString(R.string.session_menu_disconnect)));
        for (int i = 0; i < 200 && !screen.isFinishing(); i++) {
            StartRunner.idle();
            Thread.sleep(25);
        }
        assertTrue(screen.isFinishing());
        assertNull(ann.service.get().getSession(session.sessionId));
        // the engine ended the session: the computer's connection is closed
        WebScreens.await(() -> computer.closed.contains(computer.commands));
    }

    @Test
    public void backEndsTheSessionAndClosesTheScreen() throws Exception {
        SessionDesktop session = connect();
        computer.next("cmd 0 2 ");
        // the phone's Back (the presenter's quit, message 200)
        screen.getOnBackPressedDispatcher().onBackPressed();
        for (int i = 0; i < 200 && !screen.isFinishing(); i++) {
            settle(1);
        }
        assertTrue(screen.isFinishing());
        assertNull(ann.service.get().getSession(session.sessionId));
        // the engine ended the session: the computer's connection is closed
        WebScreens.await(() -> computer.closed.contains(computer.commands));
    }

    /** Waits until one of the screen's windows shows the string; fails if none does. */
    private View shownText(int string) throws InterruptedException {
        View shown = null;
        for (int i = 0; i < 250 && shown == null; i++) {
            settle(1);
            for (View root : StartRunner.roots(screen)) {
                if (shown == null) shown = StartRunner.withText(root, screen.getString(string));
            }
        }
        assertNotNull(shown);
        return shown;
    }

    @Test
    public void theComputersSecureDesktopAsksForCtrlAltDelUntilItIsLeft() throws Exception {
        connect();
        computer.next("cmd 0 2 ");
        // the computer's UAC prompt waits on its secure desktop (session status 4, command type 25)
        LoopbackComputer.command(computer.commands, 25, 4, 0);
        View asked = shownText(R.string.native_on_secure_desktop);
        // the secure desktop is left (status 5): the dialog goes
        LoopbackComputer.command(computer.commands, 25, 5, 0);
        for (int i = 0; i < 250 && asked.isShown(); i++) {
            Thread.sleep(20);
            StartRunner.idle();
        }
        assertTrue(!asked.isShown());
    }

    @Test
    public void theComputersAutoLoginOfferSignsInWhenTapped() throws Exception {
        connect();
        computer.next("cmd 0 2 ");
        // the computer offers its auto-login (command type 17, 7, lparam 1): the screen shows its Sign in
        LoopbackComputer.command(computer.commands, 17, 7, 1);
        View signIn = shownText(R.string.osc_sign_in);
        tap(signIn);
        // the session's channel is enabled at the computer (type 23, wparam 8, lparam 1) and the offer goes
        assertEquals("cmd 0 23 8 1", computer.next("cmd 0 23 "));
        assertFalse(signIn.isShown());
    }

    @Test
    public void theDesktopModeExitBroadcastClosesTheSessionScreen() throws Exception {
        connect();
        // the device leaves its desktop mode: Android hands the receiver that the screen registered the screen
        // itself as its context (Robolectric's own delivery hands the base context)
        Intent exit = new Intent("android.app.action.EXIT_KNOX_DESKTOP_MODE");
        for (android.content.BroadcastReceiver receiver : shadowOf(screen.getApplication()).getReceiversForIntent(exit)) {
            receiver.onReceive(screen, exit);
        }
        assertTrue(screen.isFinishing());
    }

    @Test
    public void viewOnlyFromTheToolbarsInputPanelTurnsOnAndOff() throws Exception {
        View picture = computersPicture();
        SessionDesktop session = session(screen);
        resumedAgain();
        // the input panel -> its view-only check (message 618), tapped twice
        for (int state : new int[]{1, 0}) {
            tap(R.id.action_seven);
            tap(R.id.annotation_toggle);
            for (int i = 0; i < 250 && !Integer.valueOf(state).equals(session.getSessionRequests().viewOnlyState.getValue()); i++) {
                Thread.sleep(20);
                StartRunner.idle();
            }
            // the session's view-only state, which the presenter's gesture pad and keyboard follow; back in the touch
            // mode, its hint shows
            assertEquals(Integer.valueOf(state), session.getSessionRequests().viewOnlyState.getValue());
            closeTheHint();
            // a finger's tap on the picture: dropped while view-only, the computer's click (left down, 5) once it is off
            settle(10);
            computer.received.clear();
            long now = SystemClock.uptimeMillis();
            for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
                MotionEvent event = MotionEvent.obtain(now, now, action, 100, 200, 0);
                picture.getRootView().dispatchTouchEvent(event);
                event.recycle();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 100));
            if (state == 0) {
                assertNotNull(computer.next("mouse 5 "));
            } else {
                settle(25);
                assertTrue(computer.received.stream().noneMatch(line -> line.startsWith("mouse ")));
            }
        }
        // the row shows it off again
        tap(R.id.action_seven);
        assertFalse(((CheckedTextView) screen.getWindow().getDecorView().findViewById(R.id.annotation_toggle)).isChecked());
    }

    @Test
    public void theInputPanelsTouchHintsRowShowsTheGesturesPageThenTheTrackpadPage() throws Exception {
        bound(connect());
        // the input panel -> its touch modes' hints row (message 100): the hints' two pages, Gestures first
        tap(R.id.action_seven);
        tap(resources.AppResourceIds.id.g5);
        View window = null;
        for (View shown : android.view.WindowManagerGlobal.getInstance().getWindowViews()) {
            if (shown.isShown() && shown.findViewById(R.id.view_pager) != null) window = shown;
        }
        assertNotNull("the hints show", window);
        androidx.viewpager.widget.ViewPager pager = window.findViewById(R.id.view_pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(List.of("text: " + screen.getString(R.string.hint_high_title), "text: " + screen.getString(R.string.hint_high_message)), pageWords(pager));
        // a finger swipes the page to the left: the Trackpad page
        int[] at = new int[2];
        pager.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        for (int step = 0; step <= 6; step++) {
            int action = step == 0 ? MotionEvent.ACTION_DOWN : step == 6 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(now, now + 10L * step, action, at[0] + 250 - 40 * step, at[1] + 100, 0);
            window.dispatchTouchEvent(event);
            event.recycle();
        }
        StartRunner.idle();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(List.of("text: " + screen.getString(R.string.hint_quality_title), "text: " + screen.getString(R.string.hint_quality_message)), pageWords(pager));
    }

    /** What the hints pager's current page shows (StartRunner.describe). */
    static List<String> pageWords(androidx.viewpager.widget.ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.getLeft() == pager.getCurrentItem() * pager.getWidth()) return StartRunner.describe(page);
        }
        return List.of();
    }

    @Test
    public void aWidgetDraggedInTheInputPanelsWidgetEditorKeepsItsPlace() throws Exception {
        bound(connect());
        // the input panel -> the arrow keys' editor icon (message 611): the editor shows the widgets over the session
        tap(R.id.action_seven);
        tap(resources.AppResourceIds.id.l5);
        View close = screen.getWindow().getDecorView().findViewById(R.id.close_button);
        View arrows = ofType((View) close.getParent(), ArrowKeyView.class);
        int[] from = new int[2];
        arrows.getLocationInWindow(from);
        // a finger held on the arrow keys picks them up; the system's drag follows it 60 px right and 100 px up, where
        // it lifts
        View window = arrows.getRootView();
        float x = from[0] + arrows.getWidth() / 2f, y = from[1] + arrows.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        window.dispatchTouchEvent(down);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        int[][] drag = {{DragEvent.ACTION_DRAG_STARTED, 0, 0}, {DragEvent.ACTION_DRAG_LOCATION, 30, -50},
                {DragEvent.ACTION_DRAG_LOCATION, 60, -100}, {DragEvent.ACTION_DROP, 60, -100}, {DragEvent.ACTION_DRAG_ENDED, 60, -100}};
        for (int[] step : drag) {
            window.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(step[0]).setX(x + step[1]).setY(y + step[2])
                    .setLocalState(arrows).setResult(true).build());
        }
        MotionEvent up = MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x + 60, y - 100, 0);
        window.dispatchTouchEvent(up);
        StartRunner.idle();
        // close (message 612), then the input panel's arrow keys: the session's arrow keys show where they were dropped
        tap(close);
        tap(R.id.action_seven);
        tap(resources.AppResourceIds.id.j5);
        int[] at = new int[2];
        ofType(screen.getWindow().getDecorView(), ArrowKeyView.class).getLocationInWindow(at);
        assertEquals(from[0] + 60, at[0]);
        assertEquals(from[1] - 100, at[1]);
    }

    @Test
    public void theInputPanelsTrackpadModeMovesTheComputersPointer() throws Exception {
        SessionDesktop session = connect();
        bound(session);
        // the input panel -> its touch modes -> Trackpad (message 101)
        tap(R.id.action_seven);
        StartRunner.idle();
        assertTrue(StartRunner.click(screen, screen.getString(R.string.touch_mode_trackpad)));
        closeTheHint();
        View pad = null;
        for (int i = 0; i < 250 && (pad == null || !pad.isShown()); i++) {
            Thread.sleep(20);
            StartRunner.idle();
            pad = screen.getWindow().getDecorView().findViewById(R.id.trackpad_touch_area);
        }
        assertTrue(pad.isShown());
        // a finger drawn across the trackpad moves the computer's pointer (mouse move, 10)
        long now = SystemClock.uptimeMillis();
        int[][] drag = {{MotionEvent.ACTION_DOWN, 50}, {MotionEvent.ACTION_MOVE, 80},
                {MotionEvent.ACTION_MOVE, 110}, {MotionEvent.ACTION_UP, 110}};
        for (int[] step : drag) {
            MotionEvent event = MotionEvent.obtain(now, now, step[0], step[1], 100, 0);
            pad.dispatchTouchEvent(event);
            event.recycle();
        }
        StartRunner.idle();
        assertNotNull(computer.next("mouse 10 "));
    }

    @Test
    public void inPortraitTheTrackpadsLeftMouseKeyClicksTheComputer() throws Exception {
        bound(connect());
        // the input panel -> Trackpad: its on-screen mouse keys show above the toolbar's strip along the bottom
        tap(R.id.action_seven);
        StartRunner.idle();
        assertTrue(StartRunner.click(screen, screen.getString(R.string.touch_mode_trackpad)));
        closeTheHint();
        settle(20);
        // a finger's tap on the left key clicks the computer's left button where its pointer is (down 5, up 6)
        tap(R.id.pair_image_view);
        assertNotNull(computer.next("mouse 5 "));
        assertNotNull(computer.next("mouse 6 "));
        // remote actions -> Toolbar settings -> Compact button; a finger outside closes the panel, one more the
        // toolbar: the compact Toolbar button's row takes the strip's place, and the left key keeps above it
        tap(R.id.badge_frame);
        tap(R.id.value_three);
        tap(R.id.option_two);
        View pan = ofType(screen.getWindow().getDecorView(), com.galsario.remote.session.mvp.view.PanIconImageView.class);
        tap(pan);
        tap(pan);
        settle(5);
        tap(R.id.pair_image_view);
        assertNotNull(computer.next("mouse 5 "));
        assertNotNull(computer.next("mouse 6 "));
    }

    /**
     * As connect(os), for a computer that offers privacy mode (its ppConfig bit 0: it can blank its screen and lock its
     * input) and an account whose business-team plan has it (the plan's feature 29): the remote actions' privacy rows
     * show usable.
     */
    private SessionDesktop connectWithPrivacyMode(int os) throws Exception {
        System.setProperty("standin.streamer.ppConfig", "1");
        ann.web.account("ann@example.org").featureTeams.add("business_team", com.google.gson.JsonParser.parseString(
                "{\"team_id\":3,\"enabled_seat\":true,\"feature_set\":{\"remote_mic\":true}}"));
        try {
            SessionDesktop session = connect(os);
            bound(session);
            return session;
        } finally {
            System.clearProperty("standin.streamer.ppConfig");
        }
    }

    @Test
    public void blankScreenFromTheToolbarsRemoteActionsBlanksTheWindowsComputersScreen() throws Exception {
        try {
            connectWithPrivacyMode(3);
            // the remote-actions panel -> blank screen (message 231): the computer's screen goes blank (command 23, 6)
            tap(R.id.badge_frame);
            // lock input acts on Android computers only: the panel offers none for this one
            assertFalse(screen.getWindow().getDecorView().findViewById(R.id.option_two).isShown());
            tap(R.id.option_one);
            assertEquals("cmd 0 23 6 1", computer.next("cmd 0 23 "));
        } finally {
            FeatureViewModel.getInstance().reset();
        }
    }

    @Test
    public void lockRemoteInputFromTheToolbarsRemoteActionsLocksTheAndroidComputersInput() throws Exception {
        try {
            connectWithPrivacyMode(2);
            // the computer reports its input unlocked (its settings, push type 7)
            computer.next("cmd 0 2 ");
            LoopbackComputer.push(computer.commands, 7, "{\"LockInput\":false}");
            settle(25);
            // the remote-actions panel -> lock remote input (message 232): the computer locks its input (command 23, 7)
            tap(R.id.badge_frame);
            tap(R.id.option_two);
            assertEquals("cmd 0 23 7 1", computer.next("cmd 0 23 "));
        } finally {
            FeatureViewModel.getInstance().reset();
        }
    }

    @Test
    public void theWhiteboardFromTheToolbarsOptionsAsksTheComputerToStartIt() throws Exception {
        SessionDesktop session = connect();
        bound(session);
        // the options panel -> whiteboard (message 110): the whiteboard plugin's start request (command 21)
        tap(R.id.action_six);
        tap(resources.AppResourceIds.id.s5);
        StartRunner.idle();
        assertEquals("cmd 0 21 0 1", computer.next("cmd 0 21 "));
    }

    @Test
    public void theTrackpadSettingsMouseKeysOffLetATapOnTheTrackpadClick() throws Exception {
        SessionDesktop session = connect();
        bound(session);
        // the input panel -> Trackpad, then the input panel -> the trackpad row's settings -> its on-screen mouse keys off
        tap(R.id.action_seven);
        StartRunner.idle();
        assertTrue(StartRunner.click(screen, screen.getString(R.string.touch_mode_trackpad)));
        closeTheHint();
        tap(R.id.action_seven);
        StartRunner.idle();
        List<View> settingsIcons = new ArrayList<>();
        withId(screen.getWindow().getDecorView(), R.id.icon, settingsIcons);
        tap(settingsIcons.get(1));
        StartRunner.idle();
        CheckedTextView mouseKeys = screen.getWindow().getDecorView().findViewById(R.id.seek_panel_check);
        assertTrue(mouseKeys.isChecked());
        tap(mouseKeys);
        StartRunner.idle();
        // a tap on the trackpad now clicks the computer's left button where its pointer is (down 5, up 6)
        View pad = screen.getWindow().getDecorView().findViewById(R.id.trackpad_touch_area);
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action, 60, 60, 0);
            pad.dispatchTouchEvent(event);
            event.recycle();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 100));
        assertNotNull(computer.next("mouse 5 "));
        assertNotNull(computer.next("mouse 6 "));
    }

    static View ofType(View view, Class<?> type) {
        if (type.isInstance(view)) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = ofType(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    private static void withId(View view, int id, List<View> found) {
        if (view.getId() == id) found.add(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            withId(((ViewGroup) view).getChildAt(i), id, found);
        }
    }

    @Test
    public void theToolbarsKeyboardKeepsThePictureAndWhatIsTypedReachesTheComputer() throws Exception {
        SessionDesktop session = connect();
        bound(session);
        View picture = ofType(screen.getWindow().getDecorView(), RemoteInputView.class);
        // the toolbar's keyboard button (message 102), whole inside the window at the session's start (the toolbar
        // starts folded): the system keyboard shows over the session's picture
        View keyboard = screen.findViewById(R.id.action_eight);
        android.graphics.Rect seen = new android.graphics.Rect();
        assertTrue("the keyboard button shows whole", keyboard.getGlobalVisibleRect(seen) && seen.width() == keyboard.getWidth());
        tap(keyboard);
        StartRunner.idle();
        InputMethodManager keyboards = (InputMethodManager) screen.getSystemService(Context.INPUT_METHOD_SERVICE);
        assertTrue(shadowOf(keyboards).isSoftInputVisible());
        assertTrue(picture.isAttachedToWindow());
        // a letter the keyboard commits reaches the computer as its key
        picture.onCreateInputConnection(new EditorInfo()).commitText("a", 1);
        StartRunner.idle();
        assertEquals("key 1 29 -1 0", computer.next("key"));
    }

    /** The alert the session screen shows with this text, or null after a few seconds. */
    private View alerted(int text) throws InterruptedException {
        for (int i = 0; i < 250; i++) {
            Thread.sleep(20);
            StartRunner.idle();
            for (View root : StartRunner.roots(screen)) {
                View shown = StartRunner.withText(root, screen.getString(text));
                if (shown != null) return shown;
            }
        }
        return null;
    }

    @Test
    public void aVoiceCallTheAccountMayNotMakeIsRefusedOnTheSessionScreen() throws Exception {
        bound(connect());
        // the options panel -> voice call (message 230): the personal account has no team with the voice call (feature 40)
        tap(R.id.action_six);
        tap(resources.AppResourceIds.id.J5);
        assertNotNull(alerted(R.string.failed_record_on_disabled_by_admin));
    }

    @Test
    public void remoteViewFromTheToolbarsOptionsIsRefusedWhereTheServiceTokenForbidsRemoteControl() throws Exception {
        // a service token without remote control (its bit 0)
        office().aggregatePermission = "fe";
        tapTheRow(mainScreen());
        bound(connected());
        // the options panel -> remote view (message 203): the team's policy refuses it
        tap(R.id.action_six);
        tap(resources.AppResourceIds.id.X4);
        assertNotNull(alerted(R.string.feature_disabled_message));
    }

    @Test
    public void connectionInfoFromTheToolbarsOptionsShowsTheComputerAndTheAccount() throws Exception {
        SessionDesktop session = connect();
        bound(session);
        // the options panel -> connection info (message 226): the fragment's alert names the computer and the account
        tap(R.id.action_six);
        tap(resources.AppResourceIds.id.p5);
        WebScreens.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        String info = ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
        assertTrue(info, info.contains("office") && info.contains(screen.getString(R.string.os_credentials_account) + ": " + session.accountName));
    }

    @Test
    public void aVoiceCallFromTheToolbarsOptionsAsksForTheMicrophoneAndTheComputerAnswersIt() throws Exception {
        // a computer that takes a voice call (as it reports at connect, and its feature bit 3), an account whose business
        // team has the voice call (feature 40) and a service token that allows it (bit 6)
        System.setProperty("standin.streamer.voiceCall", "1");
        System.setProperty("standin.streamer.featOp", "8");
        ann.web.account("ann@example.org").featureTeams.add("business_team", com.google.gson.JsonParser.parseString(
                "{\"team_id\":3,\"enabled_seat\":true,\"feature_set\":{\"voice_call\":true}}"));
        try {
            office().aggregatePermission = "ff";
            tapTheRow(mainScreen());
            SessionDesktop session = connected();
            // the options panel -> voice call (message 230): Android is asked for the microphone
            tap(R.id.action_six);
            tap(resources.AppResourceIds.id.J5);
            ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
            assertEquals(android.Manifest.permission.RECORD_AUDIO, asked.requestedPermissions[0]);
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
            screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
            StartRunner.idle();
            // the computer is called (command 32, 0); its answer (32, 2) opens the phone's microphone for the call (32, 5, 1)
            assertEquals("cmd 0 32 0 0", computer.next("cmd 0 32 "));
            LoopbackComputer.command(computer.commands, 32, 2, 0);
            for (int i = 0; i < 250 && session.sessionController.getVoiceInfo().getCallState() != app.voice.VoiceCallState.CALL_STATE_IN_CALL; i++) {
                Thread.sleep(20);
                StartRunner.idle();
            }
            assertEquals("cmd 0 32 5 1", computer.next("cmd 0 32 "));
            // the call's bar: its first icon, which ends the call, says so
            View hangUp = screen.findViewById(R.id.toolbar_icon);
            assertTrue(hangUp.isShown() && hangUp.getWidth() > 0);
            assertEquals(screen.getString(R.string.voice_end_call_description), hangUp.getContentDescription());
            // its fold leaves the short call time at the side, a tap there unfolds it
            tap(R.id.image_four);
            View side = tap(R.id.toolbar_right_side);
            assertFalse(side.isShown());
            assertTrue(screen.findViewById(R.id.image_four).isShown());
        } finally {
            System.clearProperty("standin.streamer.voiceCall");
            System.clearProperty("standin.streamer.featOp");
            FeatureViewModel.getInstance().reset();
        }
    }

    @Test
    public void theMicrophoneButtonAsksForTheMicrophoneAndOpensItForTheComputer() throws Exception {
        SessionDesktop session = connect();
        bound(session);
        computer.next("cmd 0 2 ");
        // an app on the computer opens the redirected microphone ('M' packet, state 1)
        List<Integer> states = new CopyOnWriteArrayList<>();
        ((RedirectMic.Client) session.sessionController.getAudioDevice(2)).setStatusListener(states::add);
        DataOutputStream out = new DataOutputStream(computer.commands.getOutputStream());
        out.writeByte('M');
        out.writeByte(1);
        out.writeInt(0);
        out.writeLong(0);
        out.flush();
        // the phone's microphone opens only once the computer's is open (a toggle before that is dropped)
        for (int i = 0; i < 250 && !states.contains(2); i++) Thread.sleep(20);
        assertTrue(states.contains(2));
        // the toolbar's microphone toggle (message 704) outside a voice call: Android is asked for the microphone
        tap(R.id.action_three);
        StartRunner.idle();
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        assertEquals(android.Manifest.permission.RECORD_AUDIO, asked.requestedPermissions[0]);
        // granted: the microphone is opened for the computer
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        StartRunner.idle();
        assertEquals("cmd 0 27 2 0", computer.next("cmd 0 27 "));
    }

    @Test
    public void theGamepadFromTheToolbarsOptionsShowsItsProfileAndItsKeysReachTheComputer() throws Exception {
        // an account with the gamepad licence, and a computer that takes gamepad input (feature bit 0)
        JsonObject xpad = new JsonObject();
        xpad.addProperty("code", "xpad");
        ann.web.account("ann@example.org").features.add(xpad);
        System.setProperty("standin.streamer.featOp", "1");
        try {
            bound(connect());
            System.clearProperty("standin.streamer.featOp");
            // the options panel -> gamepad (message 109): its guide the first time, the gamepad bar the next
            for (int i = 0; i < 2; i++) {
                tap(R.id.action_six);
                View gamepad = screen.getWindow().getDecorView().findViewById(resources.AppResourceIds.id.u5);
                assertTrue(gamepad.isShown());
                tap(gamepad);
                StartRunner.idle();
                if (i == 0) assertTrue("the gamepad's guide", StartRunner.click(screen, "OK"));
            }
            View enter = null;
            for (int i = 0; i < 100 && enter == null; i++) {
                Thread.sleep(50);
                StartRunner.idle();
                enter = StartRunner.withText(screen.getWindow().getDecorView(), "Enter");
            }
            assertNotNull("the built-in profile's Enter key shows", enter);
            long now = SystemClock.uptimeMillis();
            for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
                MotionEvent event = MotionEvent.obtain(now, now, action, 5, 5, 0);
                enter.dispatchTouchEvent(event);
                event.recycle();
            }
            StartRunner.idle();
            assertEquals("key 1 66 -1 0", computer.next("key"));
            assertEquals("key 2 66 -1 0", computer.next("key"));
        } finally {
            System.clearProperty("standin.streamer.featOp");
            // the licences are one process-wide view model
            FeatureViewModel.getInstance().reset();
        }
    }

    @Test
    public void theComputersScreenShowsOnTheSessionScreen() throws Exception {
        // the platform's video decoder (SessionVideoTest takes the app's own software decoder)
        StartRunner.launcherIntent();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(RuntimeEnvironment.getApplication().getString(R.string.option_j8), false).commit();
        bound(connect());
        computer.next("cmd 0 2 ");
        assertNull(ofType(screen.getWindow().getDecorView(), TextureView.class));
        // the computer sends its screen (H.264 key frames): the session's player shows it on the screen
        byte[] keyFrame = {0, 0, 0, 1, 0x67, 0x42, 0, 0x1f, 0, 0, 0, 1, 0x68, (byte) 0xce, 0x3c,
                (byte) 0x80, 0, 0, 0, 1, 0x65, (byte) 0x88, (byte) 0x84, 0x21};
        for (int i = 0; i < 100 && ofType(screen.getWindow().getDecorView(), TextureView.class) == null; i++) {
            LoopbackComputer.keyFrame(computer.commands, keyFrame, 40L * i);
            Thread.sleep(20);
            StartRunner.idle();
        }
        assertNotNull(ofType(screen.getWindow().getDecorView(), TextureView.class));
    }
}
