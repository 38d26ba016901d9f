package com.galsario.remote;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import androidx.fragment.app.DialogFragment;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.textfield.TextInputLayout;
import com.galsario.braravik.BitFlags;
import com.galsario.remote.braravik.BraravikCommandCenter;
import com.galsario.remote.feature.FeatureViewModel;
import com.galsario.remote.pad.v2.R;
import com.galsario.remote.serverlist.FavoriteViewModel;
import com.galsario.remote.session.SessionSingleActivity;

import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import com.google.gson.JsonParser;

import common.CommonResources;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import standin.web.WebServicesStandIn;

/**
 * The signed-in user's computers on the main screen and on a computer's detail screen, against the
 * web stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(application = RemoteApp.class)
public class ComputerScreensTest {
    @Rule
    public final StartRunner.SignedInApp ann = new StartRunner.SignedInApp();
    private WebServicesStandIn.Computer office;
    private WebServicesStandIn.Computer home;

    @Before
    public void setUp() throws Exception {
        office = ann.web.addComputer("ann@example.org", "Office PC");
        home = ann.web.addComputer("ann@example.org", "Home laptop");
    }

    private Activity mainScreen() throws Exception {
        Activity main = ann.mainScreen();
        WebScreens.awaitShown(main, "Office PC");
        return main;
    }

    /** The main screen after a sign-in through the form, which brings the device policy and hands on the service's commands. */
    private Activity mainScreenSignedInByForm() throws Exception {
        Activity portal = WebScreens.portal(ann.web, "ann@example.org");
        ann.service = StartRunner.clientService();
        WebScreens.signIn(portal, "ann@example.org", "secret");
        Activity main = StartRunner.launch(WebScreens.mainScreen(portal));
        WebScreens.awaitShown(main, "Office PC");
        return main;
    }

    /**
     * The detail screen of a listed computer, opened by its row's "more" button, once the
     * service's answer has come (its delete action, which the service allows, takes taps).
     */
    private Activity detail(Activity main, String name) {
        tap(row(main, name).findViewById(R.id.btn_detail));
        Activity detail = StartRunner.launch(shadowOf(main).getNextStartedActivity());
        WebScreens.awaitShown(detail, name);
        WebScreens.await(() -> detail.findViewById(R.id.deleteAction).isEnabled());
        return detail;
    }

    /** The main screen's list row of the computer. */
    private static View row(Activity main, String name) {
        View title = StartRunner.withText(main.findViewById(AppResources.Id.l9), name);
        assertNotNull("not listed: " + name, title);
        return (View) title.getParent();
    }

    @Test
    public void theRowsActionButtonOpensTheCommandPrompt() throws Exception {
        Activity main = mainScreen();
        tap(row(main, "Office PC").findViewById(R.id.btn_connect));
        // a computer that offers no Windows shell gets the line command prompt
        assertEquals(SessionActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** Taps a control once it shows and takes taps, as a user does. */
    private static void tap(View control) {
        WebScreens.await(() -> control.isShown() && control.isEnabled());
        StartRunner.tap(control);
    }

    @Test
    public void renamesAComputerOnItsDetailScreen() throws Exception {
        // a computer the account may manage: its capability (bit 28) and full access (permission bit 3)
        office.capabilityHex = new BitFlags().setBit(28).toEncodedString();
        office.accessPermission = 8;
        Activity detail = detail(mainScreen(), "Office PC");
        tap(detail.findViewById(R.id.renameComputer));
        DialogFragment dialog = (DialogFragment) ((FragmentActivity) detail).getSupportFragmentManager()
                .findFragmentByTag("RenameDialogFragment");
        ((TextInputLayout) dialog.getDialog().findViewById(R.id.rename_edittext)).getEditText().setText("Desk PC");
        StartRunner.idle();
        StartRunner.click(detail, "OK");
        WebScreens.awaitShown(detail, "Desk PC");
        assertEquals("Desk PC", ann.web.computer(office.uuid).name);
    }

    @Test
    public void writesANoteOnTheDetailScreen() throws Exception {
        // a computer in a category (shared with the account by its owner, with full access)
        WebServicesStandIn.Computer lab = ann.web.addComputer("bob@example.org", "Lab PC");
        lab.sharedWith = "ann@example.org";
        lab.accessPermission = 8;
        Activity detail = detail(mainScreen(), "Lab PC");
        tap(detail.findViewById(R.id.computerNote));
        List<View> roots = StartRunner.roots(detail);
        editText(roots.get(roots.size() - 1)).setText("backup on Fridays");
        StartRunner.click(detail, "OK");
        TextView note = detail.findViewById(R.id.computerNote);
        WebScreens.await(() -> "backup on Fridays".contentEquals(note.getText()));
        assertEquals("backup on Fridays", lab.note);
    }

    private static EditText editText(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = editText(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void deletesAComputerFromTheDetailScreen() throws Exception {
        Activity detail = detail(mainScreen(), "Office PC");
        tap(detail.findViewById(R.id.deleteAction));
        StartRunner.click(detail, detail.getString(R.string.ok_btn));
        WebScreens.await(() -> ann.web.computer(office.uuid) == null);
        WebScreens.await(detail::isFinishing);
    }

    @Test
    public void wakesAComputerFromTheDetailScreen() throws Exception {
        try (DatagramSocket lan = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            lan.setSoTimeout(10000);
            office.online = false;
            office.mac = "00:1a:2b:3c:4d:5e";
            office.wolPort = lan.getLocalPort();
            Activity detail = detail(mainScreen(), "Office PC");
            tap(detail.findViewById(R.id.wakeupComputer));
            StartRunner.click(detail, detail.getString(CommonResources.CommonStrings.ok));
            WebScreens.awaitShown(detail, detail.getString(R.string.detail_remote_wake_result_wait_message));
            DatagramPacket packet = new DatagramPacket(new byte[256], 256);
            lan.receive(packet);
            assertArrayEquals(new byte[]{0x00, 0x1a, 0x2b, 0x3c, 0x4d, 0x5e},
                    Arrays.copyOfRange(packet.getData(), 6, 12));
        }
    }

    @Test
    public void rebootsTheComputerInSafeModeFromTheDetailScreen() throws Exception {
        Activity detail = detail(mainScreen(), "Office PC");
        tap(detail.findViewById(R.id.safeRebootAction));
        assertTrue(StartRunner.click(detail, detail.getString(R.string.ok_btn)));
        // the service is asked to reboot the computer in safe mode (mode 3)
        WebScreens.await(() -> office.rebootModes.contains("3"));
    }

    @Test
    public void restartsRebootsAndDisconnectsAManagedComputerInASessionFromTheDetailScreen() throws Exception {
        office.capabilityHex = new BitFlags().setBit(28).toEncodedString();
        office.accessPermission = 8;
        office.sessions.add("remote", JsonParser.parseString("[{\"connected_by\":\"Ann's phone\",\"connected_at\":\"2026-01-05 09:30:00\"}]"));
        Activity detail = detail(mainScreen(), "Office PC");
        tap(detail.findViewById(R.id.restartSrsAction));
        assertTrue(StartRunner.click(detail, detail.getString(R.string.ok_btn)));
        // each time the user waits for the action's progress to close
        WebScreens.await(() -> office.rebootModes.contains("1") && StartRunner.roots(detail).size() == 1);
        tap(detail.findViewById(R.id.normalRebootAction));
        assertTrue(StartRunner.click(detail, detail.getString(R.string.ok_btn)));
        WebScreens.await(() -> office.rebootModes.contains("2") && StartRunner.roots(detail).size() == 1);
        // the confirmation names who is connected
        tap(detail.findViewById(R.id.disconnectBtn));
        WebScreens.awaitShown(detail, detail.getString(R.string.detail_disconnect_before_format, "Ann's phone"));
        assertTrue(StartRunner.click(detail, detail.getString(R.string.ok_btn)));
        WebScreens.await(() -> office.actions.contains("disconn_srs"));
    }

    @Test
    public void aComputerInASessionOffersNoSafeReboot() throws Exception {
        Activity main = mainScreen();
        // idle, the computer offers its safe reboot
        Activity idle = detail(main, "Office PC");
        View offered = idle.findViewById(R.id.safeRebootAction);
        assertTrue(offered.isShown() && offered.isEnabled());
        idle.onBackPressed();
        // someone connects to it; the list's refresh (a foreground refresh waits out 15 s since the last one) brings that
        office.sessions.add("remote", JsonParser.parseString("[{\"connected_by\":\"Ann's phone\"}]"));
        tap(main.findViewById(AppResources.Id.W9));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        StartRunner.settle();
        Activity detail = detail(main, "Office PC");
        View safeReboot = detail.findViewById(R.id.safeRebootAction);
        assertFalse(safeReboot.isShown() && safeReboot.isEnabled());
    }

    @Test
    public void theDetailsShowTheComputersSessionsAndAddress() throws Exception {
        office.sessions.add("remote", JsonParser.parseString("[{\"connected_by\":\"Ann's phone\",\"connected_at\":\"2026-01-05 09:30:00\"}]"));
        office.privateIp = "192.0.2.10";
        Activity detail = detail(mainScreen(), "Office PC");
        tap(detail.findViewById(AppResources.Id.showMore));
        WebScreens.awaitShown(detail, "Ann's phone");
        // the computer's address, under its title
        List<String> shown = StartRunner.describe(detail.getWindow().getDecorView());
        int title = shown.indexOf("text: " + detail.getString(R.string.detail_title_ip));
        assertTrue(shown.toString(), title >= 0 && shown.get(title + 1).equals("text: 192.0.2.10"));
        // a computer in no group: its group reads the default group
        int group = shown.indexOf("text: " + detail.getString(R.string.detail_title_group));
        assertTrue(shown.toString(), group >= 0 && shown.get(group + 1).equals("text: " + detail.getString(R.string.default_group)));
    }

    @Test
    public void theDetailsShowTheComputersOsStatusAndLastSession() throws Exception {
        try (LoopbackComputer computer = new LoopbackComputer()) {
            office.os = 3;
            office.wolPort = computer.socket.getLocalPort();
            Activity main = mainScreen();
            // a session with it from its row
            SessionScreenCase.tapTheRow(main, "Office PC");
            WebScreens.await(() -> computer.commands != null);
            Activity detail = detail(main, "Office PC");
            tap(detail.findViewById(AppResources.Id.showMore));
            List<String> shown = StartRunner.describe(detail.getWindow().getDecorView());
            int os = shown.indexOf("text: " + detail.getString(R.string.detail_title_os_version));
            assertEquals(shown.toString(), "text: Windows", shown.get(os + 1));
            int status = shown.indexOf("text: " + detail.getString(R.string.detail_title_status));
            assertTrue(shown.toString(), shown.get(status + 1).startsWith("text: " + detail.getString(R.string.online_since) + " "));
            int history = shown.indexOf("text: " + detail.getString(R.string.detail_title_history));
            assertTrue(shown.toString(), shown.get(history + 1).startsWith("text: " + detail.getString(R.string.session_remote) + " ("));
        }
    }

    @Test
    public void upgradesTheComputersStreamerFromTheDetailScreen() throws Exception {
        Activity detail = detail(mainScreen(), "Office PC");
        // the computer's Upgrade, under its version, offers the upgrade
        tap(detail.findViewById(AppResources.Id.upgradeAction));
        assertTrue(StartRunner.click(detail, detail.getString(R.string.detail_upgrade_now)));
        // the service is asked to upgrade the computer's streamer
        WebScreens.await(() -> office.actions.contains("upgrade_srs"));
    }

    @Test
    public void theVaultRowOpensTheVaultsPageForTheComputer() throws Exception {
        // the account's features name its credential vault and the vault's web pages
        ann.web.account("ann@example.org").integration.add("galsario_vault", JsonParser.parseString("{\"status\":1,"
                + "\"since\":\"2026-01-01\",\"web_urls\":{\"login\":\"https://vault.example/login\","
                + "\"add_credential\":\"https://vault.example/add\"}}"));
        try {
            Activity detail = detail(mainScreen(), "Office PC");
            tap(detail.findViewById(AppResources.Id.vaultAction));
            Uri page = shadowOf(detail).getNextStartedActivity().getData();
            assertEquals("https://vault.example/add", page.getScheme() + "://" + page.getHost() + page.getPath());
            assertEquals("Office PC", page.getQueryParameter("computer_name"));
        } finally {
            FeatureViewModel.getInstance().reset();
        }
    }

    @Test
    public void theResolutionChosenForAComputerIsKept() throws Exception {
        Activity main = mainScreen();
        Activity detail = detail(main, "Office PC");
        Spinner resolution = detail.findViewById(AppResources.Id.resolutionSpinner);
        int chosen = resolution.getSelectedItemPosition() == 0 ? 1 : 0;
        String label = String.valueOf(resolution.getAdapter().getItem(chosen));
        // the user's own pick: a touch, then the item
        resolution.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        resolution.setSelection(chosen);
        StartRunner.idle();
        StartRunner.settle();

        Activity again = detail(main, "Office PC");
        Spinner kept = again.findViewById(AppResources.Id.resolutionSpinner);
        WebScreens.await(() -> label.equals(String.valueOf(kept.getSelectedItem())));
    }

    /**
     * The desktop from the chooser of the computer's home-screen shortcut, for a computer the account reaches by its
     * desktop (capability bit 23, access permission bit 1: the shortcut's flag 1) with these further permissions, on a
     * business plan with off-session access (team feature 22): the session screen it starts.
     */
    private FragmentActivity desktopFromShortcut(LoopbackComputer computer, int permissions) throws Exception {
        office.capabilityHex = new BitFlags().setBit(23).toEncodedString();
        office.accessPermission = 2 | permissions;
        office.wolPort = computer.socket.getLocalPort();
        ann.web.account("ann@example.org").featureTeams.add("business_team", JsonParser.parseString(
                "{\"team_id\":3,\"enabled_seat\":true,\"feature_set\":{\"off_session_file\":true}}"));
        ShortcutInfo pinned = ann.pinShortcut("Office PC");
        assertEquals("Office PC", pinned.getShortLabel().toString());
        // started as the launcher starts it, the shortcut's chooser offers the desktop alone
        FragmentActivity main = StartRunner.startShortcut(pinned);
        View chooser = ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("SessionChooseDialog")).requireView();
        assertFalse(chooser.findViewById(R.id.bt_file).isShown() || chooser.findViewById(R.id.bt_command).isShown());
        tap(chooser.findViewById(R.id.bt_remote));
        Intent session = shadowOf(main).getNextStartedActivity();
        assertEquals(SessionSingleActivity.class.getName(), session.getComponent().getClassName());
        // the session reaches the computer by the shortcut's service token
        assertEquals(pinned.getIntent().getData().getQueryParameter("shortcut"),
                SessionSingleActivity.SessionLaunchArgs.fromBundle(session.getExtras()).serverBean.getToken());
        return (FragmentActivity) StartRunner.launch(session);
    }

    @Test
    public void aShortcutPinnedToTheHomeScreenOffersTheComputersDesktop() throws Exception {
        try (LoopbackComputer computer = new LoopbackComputer()) {
            desktopFromShortcut(computer, 0);
            // as from the row, with no form on the way
            WebScreens.await(() -> computer.commands != null);
        } finally {
            FeatureViewModel.getInstance().reset();
        }
    }

    @Test
    public void theDesktopOfAFullAccessComputerFromItsShortcutAsksForItsLoginAsFromTheRow() throws Exception {
        try (LoopbackComputer computer = new LoopbackComputer()) {
            // full access (permission bit 3): the computer's desktop wants its OS login
            FragmentActivity screen = desktopFromShortcut(computer, 8);
            WebScreens.await(() -> screen.getSupportFragmentManager().findFragmentByTag("InputOscDialog") != null);
            View form = ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("InputOscDialog")).requireView();
            // the form of a desktop computer, as the row's: its title and the fields' hints
            assertEquals(screen.getString(R.string.osc_title), ((TextView) form.findViewById(R.id.title_text)).getText().toString());
            assertEquals(screen.getString(R.string.user_name),
                    String.valueOf(((TextInputLayout) form.findViewById(R.id.first_name_layout)).getHint()));
            ((EditText) form.findViewById(R.id.first_name)).setText("ann");
            ((EditText) form.findViewById(R.id.last_name)).setText("pw");
            tap(form.findViewById(R.id.submit_action_action));
            WebScreens.await(() -> computer.commands != null);
        } finally {
            FeatureViewModel.getInstance().reset();
        }
    }

    private static final List<String> COMPUTERS = List.of("Office PC", "Home laptop", "Build server", "Reception PC");

    /** The names of the listed computers, top to bottom. */
    private static List<String> listed(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (String line : StartRunner.describe(list)) {
            if (line.startsWith("text: ") && COMPUTERS.contains(line.substring("text: ".length()))) {
                names.add(line.substring("text: ".length()));
            }
        }
        return names;
    }

    @Test
    public void sortsAndSearchesTheList() throws Exception {
        // nine computers: the list takes the room between its search and its buttons
        for (int i = 1; i <= 7; i++) ann.web.addComputer("ann@example.org", "Build " + i);
        Activity main = ann.mainScreen();
        RecyclerView list = main.findViewById(AppResources.Id.l9);
        WebScreens.await(() -> list.getAdapter().getItemCount() == 9);
        tap(main.findViewById(AppResources.Id.X9));
        View sort = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        tap(sort.findViewById(AppResources.Id.sortby_name));
        tap(sort.findViewById(AppResources.Id.sortby_descending));
        WebScreens.await(() -> listed(list).equals(List.of("Office PC", "Home laptop")));
        tap(sort.findViewById(AppResources.Id.sortby_ascending));
        // a tap beside the sort's popup closes it; a swipe to the list's end brings its ninth row, which connects
        long now = android.os.SystemClock.uptimeMillis();
        sort.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, -1, -1, 0));
        list.scrollToPosition(8);
        WebScreens.await(() -> listed(list).equals(List.of("Home laptop", "Office PC")));
        tap(row(main, "Office PC"));
        assertEquals(SessionSingleActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // and the buttons under the list
        tap(main.findViewById(R.id.cb_select_all));
        assertTrue(((android.widget.CheckBox) main.findViewById(R.id.cb_select_all)).isChecked());
        tap(main.findViewById(R.id.btn_create_group));
        WebScreens.awaitShown(main, main.getString(R.string.create_group_hint));
        assertTrue(StartRunner.click(main, main.getString(R.string.cancel)));
        tap(main.findViewById(R.id.btn_move));
        WebScreens.awaitShown(main, main.getString(R.string.search_dialog_hint));
        List<View> shown = StartRunner.roots(main);
        tap(shown.get(shown.size() - 1).findViewById(AppResources.Id.close));

        SearchView search = main.findViewById(AppResources.Id.E9);
        assertEquals(main.getString(R.string.server_list_search_hint), String.valueOf(search.getQueryHint()));
        search.setQuery("office", false);
        WebScreens.await(() -> listed(list).equals(List.of("Office PC")));
        // no computer matches: the list says so, and still after Cancel leaves the edit bar
        search.setQuery("zzz", false);
        WebScreens.awaitShown(main, main.getString(R.string.server_list_search_empty));
        tap(main.findViewById(R.id.btn_cancel_edit));
        WebScreens.await(() -> !main.findViewById(AppResources.Id.M2).isShown());
        WebScreens.awaitShown(main, main.getString(R.string.server_list_search_empty));
    }

    @Test
    public void sortsTheListByOperatingSystem() throws Exception {
        // the list entries' OS, as legacy platform ids: 3 Windows, 4 Mac, 6 Linux
        office.os = 3;
        home.os = 4;
        ann.web.addComputer("ann@example.org", "Build server").os = 6;
        ann.web.addComputer("ann@example.org", "Reception PC").os = 3;
        Activity main = mainScreen();
        RecyclerView list = main.findViewById(AppResources.Id.l9);
        WebScreens.await(() -> list.getAdapter().getItemCount() == 4);
        tap(main.findViewById(AppResources.Id.X9));
        View sort = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        tap(sort.findViewById(AppResources.Id.sortby_os));
        tap(sort.findViewById(AppResources.Id.sortby_ascending));
        // the chosen sort and order carry their check marks
        for (int chosen : new int[]{AppResources.Id.sortby_os, AppResources.Id.sortby_ascending}) {
            CheckedTextView choice = sort.findViewById(chosen);
            assertTrue(choice.isChecked() && choice.getCheckMarkDrawable() != null);
        }
        assertFalse(((CheckedTextView) sort.findViewById(AppResources.Id.sortby_name)).isChecked());
        WebScreens.await(() -> listed(list).equals(List.of("Office PC", "Reception PC", "Build server", "Home laptop")));
        tap(sort.findViewById(AppResources.Id.sortby_descending));
        WebScreens.await(() -> listed(list).equals(List.of("Home laptop", "Build server", "Reception PC", "Office PC")));
    }

    @Test
    public void createsAGroupAndOpensTheMoveChooser() throws Exception {
        Activity main = mainScreen();
        StartRunner.click(main, main.getString(R.string.server_list_create_group));
        StartRunner.idle();
        List<View> roots = StartRunner.roots(main);
        editText(roots.get(roots.size() - 1)).setText("Team Alpha");
        StartRunner.idle();
        StartRunner.click(main, "OK");
        // the account's first group
        WebScreens.await(() -> "Team Alpha".equals(ann.web.groupName(1)));
        // the progress over the list closes with the service's answer, and the refresh it asks for (a foreground
        // refresh waits out 15 s since the last one) brings the group
        WebScreens.await(() -> StartRunner.roots(main).size() == 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        assertTrue(StartRunner.click(main, main.getString(R.string.server_list_move)));
        WebScreens.awaitShown(main, main.getString(R.string.search_dialog_hint));
        List<View> shown = StartRunner.roots(main);
        View chooser = shown.get(shown.size() - 1);
        // from the top: the title, the search field, the list of groups, OK
        int[] order = {AppResources.Id.title, AppResources.Id.search, AppResources.Id.group, AppResources.Id.ok};
        for (int i = 1; i < order.length; i++) {
            View upper = chooser.findViewById(order[i - 1]), lower = chooser.findViewById(order[i]);
            int[] above = new int[2], below = new int[2];
            upper.getLocationOnScreen(above);
            lower.getLocationOnScreen(below);
            assertTrue(i + ": " + above[1] + "+" + upper.getHeight() + " above " + below[1], above[1] + upper.getHeight() <= below[1]);
        }
        // the tapped group's row shows its mark checked; the other rows show theirs unchecked
        WebScreens.awaitShown(main, "Team Alpha");
        tap(rowOf(chooser, "Team Alpha"));
        StartRunner.idle();
        RecyclerView groups = chooser.findViewById(AppResources.Id.group);
        for (int i = 0; i < groups.getChildCount(); i++) {
            CheckedTextView row = groups.getChildAt(i).findViewById(AppResources.Id.group_select_text);
            boolean picked = "Team Alpha".contentEquals(row.getText());
            assertTrue(row.getText() + ": no mark", row.getCheckMarkDrawable() != null && row.getCheckMarkDrawable().isStateful());
            assertEquals(row.getText().toString(), picked, row.isChecked());
            assertEquals(row.getText().toString(), picked, Arrays.stream(row.getCheckMarkDrawable().getState()).anyMatch(s -> s == android.R.attr.state_checked));
        }
        ImageButton close = chooser.findViewById(AppResources.Id.close);
        assertTrue(close.getDrawable() != null && main.getString(R.string.close).contentEquals(close.getContentDescription()));
        tap(close);
        WebScreens.await(() -> !StartRunner.roots(main).contains(chooser));
    }

    @Test
    public void theViewOptionsShowTheirChoices() throws Exception {
        Activity main = mainScreen();
        tap(main.findViewById(AppResources.Id.U9));
        StartRunner.idle();
        View options = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        List<String> shown = StartRunner.describe(options);
        assertTrue(shown.toString(), shown.contains("text: " + main.getString(R.string.view_show_offline)));
        assertTrue(shown.toString(), shown.contains("text: " + main.getString(R.string.view_compact)));
    }

    @Test
    public void aFavouriteMarkedOnAnotherDeviceReachesTheList() throws Exception {
        // the command centre is process-wide: the main screens earlier tests left open (never paused here) take its commands too
        Field listeners = BraravikCommandCenter.class.getDeclaredField("commandListListeners");
        listeners.setAccessible(true);
        ((Collection<?>) listeners.get(BraravikCommandCenter.getInstance())).clear();
        Activity main = mainScreenSignedInByForm();
        ann.web.addFavorite("ann@example.org", office.uuid);
        // the list's refresh (a foreground refresh waits out 15 s since the last one): its reply
        // tells the app that the account's preference changed, and the list fetches its favourites
        tap(main.findViewById(AppResources.Id.W9));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        FavoriteViewModel favorites = new ViewModelProvider((FragmentActivity) main).get(FavoriteViewModel.class);
        WebScreens.await(() -> favorites.getFavorites().getValue() != null
                && favorites.getFavorites().getValue().getFavorComputers().contains(office.uuid));
    }

    @Test
    public void movesASearchedComputerIntoAGroup() throws Exception {
        Activity main = mainScreen();
        int team = ann.web.addGroup("ann@example.org", "Team Alpha");
        // the list's refresh button; a foreground refresh waits out 15 s since the last one
        tap(main.findViewById(AppResources.Id.W9));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        RecyclerView list = main.findViewById(AppResources.Id.l9);
        ((SearchView) main.findViewById(AppResources.Id.E9)).setQuery("office", false);
        WebScreens.await(() -> listed(list).equals(List.of("Office PC")));
        tap(main.findViewById(R.id.cb_select_all));
        tap(main.findViewById(R.id.btn_move));
        WebScreens.awaitShown(main, "Team Alpha");
        List<View> roots = StartRunner.roots(main);
        View chooser = roots.get(roots.size() - 1);
        assertTrue(StartRunner.describe(chooser).toString(), StartRunner.describe(chooser).contains("link: Managed groups"));
        tap(rowOf(chooser, "Team Alpha"));
        tap(chooser.findViewById(AppResources.Id.ok));
        WebScreens.await(() -> Integer.valueOf(team).equals(office.tagId));
    }

    @Test
    public void theViewOptionsHideOfflineComputers() throws Exception {
        ann.web.addComputer("ann@example.org", "Old desktop").online = false;
        Activity main = mainScreen();
        // the list's rows (the third may lie below the screen's edge)
        RecyclerView list = main.findViewById(AppResources.Id.l9);
        WebScreens.await(() -> list.getAdapter().getItemCount() == 3);
        tap(main.findViewById(AppResources.Id.U9));
        StartRunner.idle();
        View options = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        tap(rowOf(options, main.getString(R.string.view_show_offline)));
        WebScreens.await(() -> list.getAdapter().getItemCount() == 2);
        assertTrue(WebScreens.shows(main, "Office PC"));
        assertTrue(WebScreens.shows(main, "Home laptop"));
    }

    /** The clickable row that shows the text. */
    private static View rowOf(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            View row = view;
            while (!row.isClickable()) row = (View) row.getParent();
            return row;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = rowOf(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
