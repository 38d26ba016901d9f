package com.galsario.remote;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.WindowManagerGlobal;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationCompat;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceFragmentCompat;

import com.galsario.braravik.BitFlags;
import com.galsario.remote.feature.FeatureViewModel;
import com.galsario.remote.pad.v2.R;
import com.galsario.remote.session.builder.Session;
import com.galsario.terminal.emulator.TerminalEmulator;
import com.galsario.terminal.view.TerminalView;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.Socket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import standin.web.WebServicesStandIn;

/**
 * The jobs a signed-in user starts on a computer from its row on the main screen (its action button opens the
 * command prompt or the Windows shell; a computer reached through the cloud lists its SSH sessions when its row is
 * tapped), from its message (chat) or from its home-screen shortcut (files), against the
 * stand-in engine and a computer listening on loopback.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RemoteApp.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ComputerJobsTest {
    @Rule
    public final StartRunner.SignedInApp ann = new StartRunner.SignedInApp();
    private WebServicesStandIn.Computer office;
    private LoopbackComputer computer;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        StartRunner.launcherIntent();
        computer = new LoopbackComputer();
        office = ann.web.addComputer("ann@example.org", "Office PC");
        // the service token's network interface of the computer: the loopback listener
        office.wolPort = computer.socket.getLocalPort();
    }

    @After
    public void tearDown() throws Exception {
        FeatureViewModel.getInstance().reset();
        computer.close();
    }

    /** Runs the app until the condition holds, a minute at most: on a loaded machine the stand-ins answer slowly. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1200 && !condition.getAsBoolean(); i++) {
            StartRunner.idle();
            Thread.sleep(50);
        }
        StartRunner.idle();
    }

    private static String screen(Activity activity) {
        return String.join("\n", StartRunner.describe(activity.getWindow().getDecorView()));
    }

    /** The next line of the kind (its first word) that the computer receives, the app running meanwhile. */
    private String received(String kind) throws InterruptedException {
        String[] line = new String[1];
        waitFor(() -> {
            for (String next; line[0] == null && (next = computer.received.poll()) != null; ) {
                if (next.startsWith(kind + " ")) line[0] = next;
            }
            return line[0] != null;
        });
        assertNotNull("the computer receives a \"" + kind + "\" line", line[0]);
        return line[0];
    }

    /** Opens the command prompt or the Windows shell with the action button of the computer's row on the main screen. */
    private Activity open() throws Exception {
        main = (MainActivity) ann.mainScreen();
        waitFor(() -> shown(main.getWindow().getDecorView(), office.name) != null);
        View button = ((View) shown(main.getWindow().getDecorView(), office.name).getParent()).findViewById(R.id.btn_connect);
        assertTrue("the row shows its action button", button.isShown() && button.isEnabled());
        StartRunner.tap(button);
        StartRunner.idle();
        return started();
    }

    /**
     * Opens the chat (quality 2) from the computer's message: a tap on the computer's row starts a desktop session, the
     * computer's user writes, and the notification the app posts is tapped. Opens the files (3) from the chooser of the
     * computer's home-screen shortcut.
     */
    private Activity open(int quality) throws Exception {
        if (quality == 3) {
            return filesFromShortcut();
        }
        main = (MainActivity) ann.mainScreen();
        waitFor(() -> shown(main.getWindow().getDecorView(), office.name) != null);
        click(main, office.name);
        FragmentActivity session = (FragmentActivity) StartRunner.launch(shadowOf(main).getNextStartedActivity());
        waitFor(() -> computer.commands != null);
        // the session screen's touch hint, closed
        waitFor(() -> session.getSupportFragmentManager().findFragmentByTag("SessionFragment") != null);
        SessionScreenTest.bound(SessionScreenTest.session(session));
        LoopbackComputer.answer(computer.commands, 'H', "can you call me?");
        waitFor(() -> chatNotification() != null);
        Notification notification = chatNotification();
        assertNotNull("the computer's message is notified", notification);
        NotificationCompat.MessagingStyle style = NotificationCompat.MessagingStyle.extractMessagingStyleFromNotification(notification);
        assertEquals(office.name, style.getConversationTitle().toString());
        assertEquals("can you call me?", style.getMessages().get(0).getText().toString());
        // the tap: the notification's intent reaches the main screen (singleTask) again
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main, shadowOf(notification.contentIntent).getSavedIntent());
        StartRunner.idle();
        return started();
    }

    private static Notification chatNotification() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications().stream().findFirst().orElse(null);
    }

    /**
     * Files from the chooser of the computer's home-screen shortcut: its files entry shows for a computer the account
     * can manage (capability bit 28 and access permission bit 3: the shortcut's flag 2) on a business plan with the
     * command prompt (team feature 39).
     */
    private Activity filesFromShortcut() throws Exception {
        office.capabilityHex = new BitFlags().setBit(28).toEncodedString();
        office.accessPermission = 8;
        ann.web.account("ann@example.org").featureTeams.add("business_team", JsonParser.parseString(
                "{\"team_id\":3,\"enabled_seat\":true,\"feature_set\":{\"command_prompt\":true}}"));
        main = (MainActivity) StartRunner.startShortcut(ann.pinShortcut(office.name));
        View chooser = ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("SessionChooseDialog")).requireView();
        View files = chooser.findViewById(R.id.bt_file);
        assertTrue("the chooser shows its files entry", files.isShown());
        // and nothing the link doesn't allow
        for (int other : new int[]{R.id.bt_remote, R.id.bt_command, R.id.bt_chat}) {
            assertFalse(chooser.findViewById(other).isShown());
        }
        StartRunner.tap(files);
        StartRunner.idle();
        return started();
    }

    private Activity started() {
        Intent started = shadowOf(main).getNextStartedActivity();
        assertNotNull("the main screen starts the job's screen", started);
        return StartRunner.launch(started);
    }

    @Test
    public void chatSendsALineAndShowsTheComputersAnswer() throws Exception {
        Activity chat = open(2);
        assertTrue(chat instanceof ChatActivity);
        waitFor(() -> screen(chat).contains("Chat connected"));
        EditText input = chat.findViewById(R.id.chat_input);
        input.setText("hello there");
        StartRunner.tap(chat.findViewById(R.id.chat_send));
        assertEquals("chat hello there", received("chat"));
        assertEquals("", input.getText().toString());
        // the computer's user answers
        LoopbackComputer.answer(computer.connections.get("chat"), 'H', "hi Ann, on my way");
        waitFor(() -> screen(chat).contains("hi Ann, on my way"));
        assertTrue(screen(chat), screen(chat).contains("hello there") && screen(chat).contains("hi Ann, on my way"));
    }

    @Test
    public void chatOfAComputerWithATimeLimitTellsItAndWarnsBeforeItsEnd() throws Exception {
        // the service limits sessions with the computer to 60 s, warned 50 s before their end
        office.sessionControl = JsonParser.parseString("{\"initial_message\":\"Sessions with this computer last a minute\","
                + "\"max_duration\":60,\"warning_message\":\"This session ends in 50 seconds\",\"warn_time_left\":50}").getAsJsonObject();
        Activity chat = open(2);
        waitFor(() -> controlTip(chat) != null);
        assertEquals("Sessions with this computer last a minute", controlTip(chat).getText().toString());
        StartRunner.tap(((View) controlTip(chat).getParent()).findViewById(R.id.bt_tip_close));
        assertNull(controlTip(chat));
        // the warning comes 10 s into the session
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertNull(controlTip(chat));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("This session ends in 50 seconds", controlTip(chat).getText().toString());
    }

    /** The text of the session's control tip (tip.xml) when it shows. */
    private static TextView controlTip(Activity activity) {
        DialogFragment tip = (DialogFragment) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag("SessionControlTipDialog");
        View text = tip == null || tip.getDialog() == null ? null : tip.getDialog().findViewById(R.id.tv_tip_txt);
        return text != null && text.isShown() ? (TextView) text : null;
    }

    @Test
    public void chatKeepsTheComputersNameAsItsTitleBackFromItsSettings() throws Exception {
        Activity chat = open(2);
        androidx.appcompat.widget.Toolbar bar = chat.findViewById(R.id.toolbar);
        assertEquals(office.name, String.valueOf(bar.getTitle()));
        // once connected (the connection's progress has closed)
        waitFor(() -> screen(chat).contains("Chat connected"));
        overflowRow(chat, "Settings");
        assertEquals(chat.getString(R.string.chat_settings_title), String.valueOf(bar.getTitle()));
        // the toolbar's Up returns to the chat
        ArrayList<View> up = new ArrayList<>();
        bar.findViewsWithText(up, chat.getString(androidx.appcompat.R.string.abc_action_bar_up_description), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        StartRunner.tap(up.get(0));
        assertTrue(chat.findViewById(R.id.chat_input).isShown());
        assertEquals(office.name, String.valueOf(bar.getTitle()));
    }

    @Test
    public void chatsRemoteSessionEndsTheChatsConnection() throws Exception {
        chatsRowEndsTheChatsConnection("Remote session");
    }

    @Test
    public void chatsDisconnectEndsTheChatsConnection() throws Exception {
        chatsRowEndsTheChatsConnection("Disconnect");
    }

    /** The chat's overflow row ends the chat and the computer's chat connection. */
    private void chatsRowEndsTheChatsConnection(String row) throws Exception {
        Activity chat = open(2);
        waitFor(() -> screen(chat).contains("Chat connected"));
        // a line sent: the computer knows the chat's own connection by it
        ((EditText) chat.findViewById(R.id.chat_input)).setText("hello there");
        StartRunner.tap(chat.findViewById(R.id.chat_send));
        received("chat");
        Socket own = computer.connections.get("chat");
        // the overflow's row (Remote session opens a desktop session too; Disconnect shows in the open overflow
        // once the computer has answered the chat's start) and the chat ends
        View list = overflowRow(chat, row).getRootView();
        if (row.equals("Disconnect")) {
            // the overflow, ready once it shows Disconnect, holds no Home row, which no handler serves
            assertTrue(StartRunner.describe(list).toString(), StartRunner.withText(list, "Home") == null);
        }
        assertTrue(chat.isFinishing());
        waitFor(() -> computer.closed.contains(own));
        assertTrue("the chat's connection is closed", computer.closed.contains(own));
    }

    @Test
    public void chatFromTheShortcutAsksForTheOsLoginTheComputerWants() throws Exception {
        // the computer takes its Windows account ann only
        System.setProperty("standin.streamer.osUser", "ann");
        System.setProperty("standin.streamer.osPassword", "pw");
        try {
            // the shortcut of a computer reached by its desktop (capability bit 23, access permission bit 1: the
            // shortcut's flag 1) on a business plan with off-session access (team feature 22) offers its chat
            office.capabilityHex = new BitFlags().setBit(23).toEncodedString();
            office.accessPermission = 2;
            ann.web.account("ann@example.org").featureTeams.add("business_team", JsonParser.parseString(
                    "{\"team_id\":3,\"enabled_seat\":true,\"feature_set\":{\"off_session_file\":true}}"));
            main = (MainActivity) StartRunner.startShortcut(ann.pinShortcut(office.name));
            StartRunner.tap(((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("SessionChooseDialog"))
                    .requireView().findViewById(R.id.bt_chat));
            Activity chat = started();
            assertTrue(chat instanceof ChatActivity);
            osLogin("bob", "pw");
            Dialog refused = osLoginDialog();
            // a user the computer refuses is asked again
            waitFor(() -> osLoginDialog() != null && osLoginDialog() != refused);
            assertTrue("the OS login is asked again", osLoginDialog() != null && osLoginDialog() != refused);
            assertFalse(screen(chat), screen(chat).contains("Chat connected"));
            osLogin("ann", "pw");
            waitFor(() -> screen(chat).contains("Chat connected"));
            ((EditText) chat.findViewById(R.id.chat_input)).setText("hello there");
            StartRunner.tap(chat.findViewById(R.id.chat_send));
            assertEquals("chat hello there", received("chat"));
        } finally {
            System.clearProperty("standin.streamer.osUser");
            System.clearProperty("standin.streamer.osPassword");
        }
    }

    /** Files on the computer whose disk is this folder, after its OS login: its disk's root link opened, listing this file. */
    private Activity openDisk(File disk, String listed) throws Exception {
        Activity files = open(3);
        osLogin("ann", "pw");
        waitFor(() -> screen(files).contains(disk.getName()));
        StartRunner.tap(row(files, disk.getName()));
        waitFor(() -> screen(files).contains(listed));
        return files;
    }

    @Test
    public void filesBrowsesTheComputersDiskAndManagesItsFiles() throws Exception {
        File disk = Files.createTempDirectory("remote-disk").toFile();
        assertTrue(new File(disk, "report.txt").createNewFile());
        assertTrue(new File(disk, "old").mkdir());
        System.setProperty("standin.streamer.files", disk.getPath());
        try {
            Activity files = openDisk(disk, "report.txt");
            assertTrue(files instanceof FileTransfer2Activity);
            assertTrue(screen(files), screen(files).contains("report.txt"));

            shadowOf(files).clickMenuItem(R.id.menu_add);
            fileNameDialog("plans");
            waitFor(() -> screen(files).contains("plans"));
            assertTrue(new File(disk, "plans").isDirectory());
            // a name the folder already holds is refused before it reaches the computer
            shadowOf(files).clickMenuItem(R.id.menu_add);
            StartRunner.idle();
            Dialog again = ShadowDialog.getLatestDialog();
            ((EditText) again.findViewById(R.id.input_field)).setText("plans");
            assertFalse(again.findViewById(android.R.id.button1).isEnabled());
            StartRunner.tap(again.findViewById(android.R.id.button2));
            StartRunner.idle();

            rowAction(files, "report.txt", R.id.dis_indicator_text);
            fileNameDialog("summary.txt");
            waitFor(() -> screen(files).contains("summary.txt"));
            assertTrue(new File(disk, "summary.txt").isFile());
            assertTrue(!new File(disk, "report.txt").exists());

            rowAction(files, "old", R.id.res_dis_size_text);
            confirmDialog();
            waitFor(() -> !screen(files).contains("text: old"));
            assertTrue(!new File(disk, "old").exists());
            assertTrue(screen(files), screen(files).contains("summary.txt"));
        } finally {
            System.clearProperty("standin.streamer.files");
        }
    }

    @Test
    public void filesSortPopupReordersTheComputersFiles() throws Exception {
        File disk = Files.createTempDirectory("remote-disk").toFile();
        // by name a, b, c; by size a, c, b; by time b, a, c
        String[] names = {"a.txt", "b.txt", "c.txt"};
        int[] sizes = {100, 300, 200};
        long[] times = {1_600_000_000_000L, 1_500_000_000_000L, 1_700_000_000_000L};
        for (int i = 0; i < names.length; i++) {
            File file = new File(disk, names[i]);
            Files.write(file.toPath(), new byte[sizes[i]]);
            assertTrue(file.setLastModified(times[i]));
        }
        System.setProperty("standin.streamer.files", disk.getPath());
        try {
            Activity files = openDisk(disk, "c.txt");
            click(files, "More");
            View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();

            sorted(files, popup, "Name", "a.txt", "b.txt", "c.txt");
            sorted(files, popup, "Descending", "c.txt", "b.txt", "a.txt");
            sorted(files, popup, "Size", "b.txt", "c.txt", "a.txt");
            sorted(files, popup, "Ascending", "a.txt", "c.txt", "b.txt");
            sorted(files, popup, "Date", "b.txt", "a.txt", "c.txt");
            sorted(files, popup, "Descending", "c.txt", "a.txt", "b.txt");
        } finally {
            System.clearProperty("standin.streamer.files");
        }
    }

    @Test
    public void filesBackInAFolderListsTheFolderAbove() throws Exception {
        File disk = Files.createTempDirectory("remote-disk").toFile();
        assertTrue(new File(disk, "report.txt").createNewFile());
        assertTrue(new File(disk, "Projects").mkdir());
        assertTrue(new File(disk, "Projects/plan.md").createNewFile());
        System.setProperty("standin.streamer.files", disk.getPath());
        try {
            Activity files = openDisk(disk, "Projects");
            StartRunner.tap(row(files, "Projects"));
            waitFor(() -> screen(files).contains("plan.md"));
            // the phone's Back
            ((androidx.activity.ComponentActivity) files).getOnBackPressedDispatcher().onBackPressed();
            waitFor(() -> screen(files).contains("report.txt"));
            assertTrue(screen(files), screen(files).contains("report.txt") && !screen(files).contains("plan.md"));
        } finally {
            System.clearProperty("standin.streamer.files");
        }
    }

    @Test
    public void filesRowTappedInSelectionModeIsTickedAndCounted() throws Exception {
        File disk = Files.createTempDirectory("remote-disk").toFile();
        for (String name : new String[]{"report.txt", "budget.csv", "notes.md"}) {
            assertTrue(new File(disk, name).createNewFile());
        }
        System.setProperty("standin.streamer.files", disk.getPath());
        try {
            Activity files = openDisk(disk, "notes.md");
            overflowRow(files, "Edit");
            StartRunner.tap(row(files, "notes.md"));
            List<String> rowShows = StartRunner.describe(row(files, "notes.md"));
            assertTrue("the row's box shows ticked: " + rowShows, rowShows.contains("check: [x] "));
            waitFor(() -> screen(files).contains(files.getString(R.string.title_selected, 1)));
            // the bar: one of three counted, its select-all box not ticked
            List<String> bar = StartRunner.describe(files.findViewById(R.id.Oc));
            assertTrue(bar.toString(), bar.contains("text: " + files.getString(R.string.title_selected, 1)) && bar.contains("check: [ ] "));
        } finally {
            System.clearProperty("standin.streamer.files");
        }
    }

    /** Taps the sort popup's choice by its words; the list then shows the files in this order. */
    private static void sorted(Activity files, View popup, String choice, String... order) {
        StartRunner.tap(StartRunner.withText(popup, choice));
        String screen = screen(files);
        for (int i = 1; i < order.length; i++) {
            assertTrue(choice + ": " + String.join(", ", order) + "\n" + screen,
                    screen.indexOf(order[i - 1]) < screen.indexOf(order[i]));
        }
    }

    @Test
    public void filesDownloadsAndUploadsAndListsThemInTheTransfers() throws Exception {
        File disk = Files.createTempDirectory("remote-disk").toFile();
        File phone = Files.createTempDirectory("phone").toFile();
        byte[] report = new byte[40000];
        byte[] photo = new byte[30000];
        for (int i = 0; i < report.length; i++) report[i] = (byte) (i * 7);
        for (int i = 0; i < photo.length; i++) photo[i] = (byte) (i * 13);
        Files.write(new File(disk, "report.txt").toPath(), report);
        Files.write(new File(phone, "photo.jpg").toPath(), photo);
        Uri phoneTree = LocalDocuments.serve(phone);
        // the phone has room for downloads
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        System.setProperty("standin.streamer.files", disk.getPath());
        try {
            Activity files = openDisk(disk, "report.txt");

            // download: the row's menu, then the folder picked on the phone
            rowAction(files, "report.txt", R.id.its_name_text);
            pickerAnswers(files, new Intent().setData(phoneTree));
            File downloaded = new File(phone, "report.txt");
            waitFor(() -> downloaded.length() == report.length);
            assertArrayEquals(report, Files.readAllBytes(downloaded.toPath()));

            // upload: the add button, then the file picked on the phone
            StartRunner.tap(files.findViewById(R.id.fbPathSave));
            pickerAnswers(files, new Intent().setData(LocalDocuments.document("photo.jpg")));
            File uploaded = new File(disk, "photo.jpg");
            waitFor(() -> uploaded.length() == photo.length);
            assertArrayEquals(photo, Files.readAllBytes(uploaded.toPath()));

            // both are in the transfers tab
            click(files, "Transfers");
            waitFor(() -> screen(files).contains("photo.jpg"));
            assertTrue(screen(files), screen(files).contains("report.txt") && screen(files).contains("photo.jpg"));
            // a finished download whose file is gone from the phone: its row says it can't be found
            assertTrue(downloaded.delete());
            StartRunner.tap(jobRow(files, "report.txt"));
            assertEquals(files.getString(R.string.indicate_file_not_found), ShadowToast.getTextOfLatestToast());
        } finally {
            System.clearProperty("standin.streamer.files");
        }
    }

    @Test
    public void filesTransfersTabOpenedDuringADownloadPausesResumesAndCancelsIt() throws Exception {
        File phone = Files.createTempDirectory("phone").toFile();
        try {
            Activity files = downloadAMegabyteSlowly(phone);
            waitFor(() -> written(phone) > 0 && !preparing());

            // the transfers tab, opened while the download runs
            click(files, "Transfers");
            waitFor(() -> screen(files).contains("backup.zip"));
            click(files, "Pause all");
            long paused = steady(phone);
            assertTrue(paused < 1 << 20);
            // paused for 3 s or more: a speed counted from the pause, not the resume, would read a quarter of the rate
            Thread.sleep(2000);
            // the row's status button resumes it; a second on, the row follows the running transfer
            long resumed = System.currentTimeMillis();
            StartRunner.tap(jobRow(files, "backup.zip").findViewById(R.id.status_view));
            waitFor(() -> written(phone) > paused + (1 << 16));
            assertTrue(written(phone) > paused);
            running(files, resumed, paused);
            // edit mode from the toolbar's Edit: the row checked, Delete cancels it and removes its hidden .backup.zip
            click(files, "Edit");
            StartRunner.tap(jobRow(files, "backup.zip").findViewById(R.id.select_box));
            click(files, "Delete");
            long cancelled = steady(phone);
            assertTrue(cancelled < 1 << 20);
            assertArrayEquals("no leftover file", new String[0], phone.list());
            assertFalse(screen(files), screen(files).contains("backup.zip"));
        } finally {
            System.clearProperty("standin.streamer.files");
            System.clearProperty("standin.streamer.rate");
        }
    }

    @Test
    public void filesTransfersTabShowsARunningDownloadsSpeedAndTimeLeft() throws Exception {
        File phone = Files.createTempDirectory("phone").toFile();
        try {
            long start = System.currentTimeMillis();
            Activity files = downloadAMegabyteSlowly(phone);
            // the Transfers tab once the Preparing dialog has closed
            waitFor(() -> written(phone) > 0 && !preparing());
            click(files, "Transfers");
            waitFor(() -> written(phone) > 1 << 17);
            running(files, start, 0);
        } finally {
            System.clearProperty("standin.streamer.files");
            System.clearProperty("standin.streamer.rate");
        }
    }

    /**
     * The running backup.zip row: its rate (counted in thousands) and the time left, what the row shows is left of the
     * 1 MB at that rate. However fast the machine, the rate is what the 64 KB/s link moved since the download started,
     * or went on, at from bytes after the test's clock read start: no more than the link carries (with a chunk), and no
     * less than those bytes over the time since start. The bytes shown are rounded, and may lag a chunk.
     */
    private static void running(Activity files, long start, long from) {
        View job = jobRow(files, "backup.zip");
        String status = ((TextView) job.findViewById(R.id.size_text)).getText() + " of " + ((TextView) job.findViewById(R.id.time_text)).getText();
        java.util.regex.Matcher row = java.util.regex.Pattern.compile("([0-9.]+)KB/s, ([0-9]+) (s|min) left of ([0-9.]+) (KB|MB)/1.00 MB").matcher(status);
        assertTrue(status, row.matches());
        float rate = Float.parseFloat(row.group(1)) * 1000, unit = row.group(3).equals("s") ? 1 : 60;
        float done = Float.parseFloat(row.group(4)) * (row.group(5).equals("KB") ? 1 << 10 : 1 << 20), left = (1 << 20) - done;
        assertTrue(status, rate < 130000 && rate + 50 >= (done - from - (1 << 14)) * 1000 / (System.currentTimeMillis() - start));
        int shown = Integer.parseInt(row.group(2));
        assertTrue(status, shown <= (left + (1 << 15)) / (rate - 50) / unit && shown + 1 > (left - (1 << 15)) / (rate + 50) / unit);
    }

    @Test
    public void filesPreparingDialogClosesOnceADownloadIsQueuedAndLeavingEndsTheDownload() throws Exception {
        File phone = Files.createTempDirectory("phone").toFile();
        try {
            Activity files = downloadAMegabyteSlowly(phone);
            Dialog preparing = ShadowDialog.getShownDialogs().stream()
                    .filter(d -> d.findViewById(R.id.progress_message) != null).findFirst().orElse(null);
            assertNotNull("the Preparing dialog shows", preparing);
            waitFor(() -> written(phone) > 0 && !preparing.isShowing());
            assertFalse("the Preparing dialog closes once the download is queued", preparing.isShowing());
            assertTrue(written(phone) < 1 << 20);
            // Leave ends the session: the computer stops sending its download, and its half-written file is removed
            overflowRow(files, files.getString(R.string.leave_session_title));
            assertTrue(steady(phone) < 1 << 20);
            assertArrayEquals("no leftover file", new String[0], phone.list());
        } finally {
            System.clearProperty("standin.streamer.files");
            System.clearProperty("standin.streamer.rate");
        }
    }

    /** Downloads the computer's 1 MB backup.zip from the files screen into phone, at 64 KB a second (16 s). */
    private Activity downloadAMegabyteSlowly(File phone) throws Exception {
        File disk = Files.createTempDirectory("remote-disk").toFile();
        byte[] backup = new byte[1 << 20];
        java.util.Arrays.fill(backup, (byte) 'x');
        Files.write(new File(disk, "backup.zip").toPath(), backup);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        System.setProperty("standin.streamer.files", disk.getPath());
        System.setProperty("standin.streamer.rate", "65536");
        Activity files = openDisk(disk, "backup.zip");
        rowAction(files, "backup.zip", R.id.its_name_text);
        pickerAnswers(files, new Intent().setData(LocalDocuments.serve(phone)));
        return files;
    }

    /** Whether the files screen's Preparing dialog shows. */
    private static boolean preparing() {
        return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing() && d.findViewById(R.id.progress_message) != null);
    }

    /** The bytes written to the phone's folder (the download's file has its full size from the start, zeros). */
    private static long written(File folder) {
        long bytes = 0;
        for (File file : folder.listFiles()) {
            try {
                for (byte b : Files.readAllBytes(file.toPath())) if (b != 0) bytes++;
            } catch (java.nio.file.NoSuchFileException e) {
                // removed meanwhile: none of its bytes are left
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return bytes;
    }

    /** The bytes the phone's folder holds once a second passes with none added. */
    private static long steady(File folder) throws Exception {
        long before;
        do {
            before = written(folder);
            for (int i = 0; i < 10; i++) {
                StartRunner.idle();
                Thread.sleep(100);
            }
        } while (written(folder) != before);
        return before;
    }

    @Test
    public void commandPromptSendsALineAndShowsTheComputersAnswer() throws Exception {
        Activity prompt = open();
        assertTrue(prompt instanceof SessionActivity);
        osLogin("ann", "pw");
        waitFor(() -> screen(prompt).contains("Connected at "));
        EditText input = prompt.findViewById(R.id.editText);
        input.setText("dir");
        StartRunner.tap(prompt.findViewById(R.id.button));
        String command = received("cmpt");
        assertTrue(command, command.contains("\"Data\":\"dir\""));
        LoopbackComputer.answer(computer.connections.get("cmpt"), 'D', " Directory of C:\\Users\\ann");
        waitFor(() -> screen(prompt).contains("Directory of C:\\Users\\ann"));
        assertTrue(screen(prompt), screen(prompt).contains("text:  Directory of C:\\Users\\ann"));
    }

    @Test
    public void commandPromptsSessionRunsAgainWhenItsScreenShowsAgain() throws Exception {
        Activity prompt = open();
        osLogin("ann", "pw");
        waitFor(() -> screen(prompt).contains("Connected at "));
        // the command prompt's session (quality 4) with the computer
        Session session = ann.service.get().getSession(null, office.uuid, 4).get(0);
        // another screen covers the prompt, then closes
        StartRunner.covered(prompt);
        StartRunner.uncovered(prompt);
        assertEquals(Session.SessionStatus.STATUS_SESSION_RESUME, session.status);
    }

    /** The screen's overflow button, then the row of the list it opens; returns the row tapped. */
    private static View overflowRow(Activity screen, String row) throws InterruptedException {
        ArrayList<View> overflow = new ArrayList<>();
        screen.getWindow().getDecorView().findViewsWithText(overflow, screen.getString(androidx.appcompat.R.string.abc_action_menu_overflow_description), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        StartRunner.tap(overflow.get(0));
        // the list's window: the last one that holds the row (a hint may open above it), the row awaited in the open list
        View[] found = new View[1];
        waitFor(() -> {
            List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
            for (int i = windows.size() - 1; found[0] == null && i >= 0; i--) found[0] = StartRunner.withText(windows.get(i), row);
            return found[0] != null;
        });
        SessionScreenCase.tap(found[0]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return found[0];
    }

    @Test
    public void commandPromptsDisconnectEndsTheSession() throws Exception {
        Activity prompt = open();
        osLogin("ann", "pw");
        waitFor(() -> screen(prompt).contains("Connected at "));
        // a line typed: the computer knows the prompt's own connection by it
        ((EditText) prompt.findViewById(R.id.editText)).setText("dir");
        StartRunner.tap(prompt.findViewById(R.id.button));
        received("cmpt");
        Socket own = computer.connections.get("cmpt");
        overflowRow(prompt, prompt.getString(R.string.session_menu_disconnect));
        assertTrue(prompt.isFinishing());
        // the prompt's connection is closed
        waitFor(() -> computer.closed.contains(own));
        assertTrue(computer.closed.contains(own));
    }

    @Test
    public void commandPromptAsksAgainForAnOsLoginTheComputerRefuses() throws Exception {
        // the computer takes its Windows account ann only, with its password
        System.setProperty("standin.streamer.osUser", "ann");
        System.setProperty("standin.streamer.osPassword", "pw");
        try {
            Activity prompt = open();
            osLogin("bob", "pw");
            StartRunner.idle();
            osLogin("ann", "wrong");
            StartRunner.idle();
            assertFalse(screen(prompt), screen(prompt).contains("Connected at "));
            osLogin("ann", "pw");
            waitFor(() -> screen(prompt).contains("Connected at "));
            assertTrue(screen(prompt), screen(prompt).contains("Connected at "));
        } finally {
            System.clearProperty("standin.streamer.osUser");
            System.clearProperty("standin.streamer.osPassword");
        }
    }

    @Test
    public void commandPromptSettingsShowTheirWholeTitle() throws Exception {
        Activity prompt = open();
        osLogin("ann", "pw");
        waitFor(() -> screen(prompt).contains("Connected at "));
        overflowRow(prompt, prompt.getString(R.string.settings));
        whole(prompt, prompt.getString(R.string.cmpt_title));
    }

    @Test
    public void filesSettingsShowTheSameNameRulesWholeTitle() throws Exception {
        Activity files = open(3);
        osLogin("ann", "pw");
        // the bar holds the files' menu once the computer's disks are asked for
        waitFor(() -> screen(files).contains("More"));
        overflowRow(files, "Settings");
        whole(files, files.getString(R.string.file_same_name_rule_title));
    }

    /** The screen shows the text, none of its words cut off at the window's width. */
    private static void whole(Activity activity, String text) throws InterruptedException {
        waitFor(() -> shown(activity.getWindow().getDecorView(), text) != null);
        TextView view = (TextView) shown(activity.getWindow().getDecorView(), text);
        assertNotNull(screen(activity), view);
        android.text.Layout layout = view.getLayout();
        for (int line = 0; line < layout.getLineCount(); line++) {
            assertEquals(text + " cut", 0, layout.getEllipsisCount(line));
        }
    }

    /** The computer, an SSH one: its row's sessions, then Create; what that starts. */
    private Intent sshFromTheRow() throws Exception {
        office.srsType = 7;
        main = (MainActivity) ann.mainScreen();
        click(main, "Office PC");
        assertTrue(StartRunner.click(main, "Create"));
        StartRunner.idle();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void sshFromTheComputersSessionListShowsItsShellAndIsListedOpen() throws Exception {
        Activity ssh = StartRunner.launch(sshFromTheRow());
        assertTrue(ssh instanceof SSHActivity);
        terminalTyping(ssh, "shell 8");
        // Back asks before it ends the shell
        ((androidx.activity.ComponentActivity) ssh).getOnBackPressedDispatcher().onBackPressed();
        StartRunner.idle();
        assertTrue(WebScreens.shows(ssh, "Do you want to end this session?"));
        // the user keeps the shell (Cancel) and switches to the main screen, where
        assertTrue(StartRunner.click(ssh, "Cancel"));
        // back on the main screen, the computer's row lists the shell still open
        click(main, "Office PC");
        // a row of the session, named by its terminal's title
        waitFor(() -> WebScreens.shows(main, "text: ann@office: ~"));
        assertTrue(WebScreens.shows(main, "text: ann@office: ~"));
    }

    @Test
    public void sshToAComputerThatWantsItsOsLoginAsksAgainForAWrongOneAndOpensTheShellWithTheRightOne() throws Exception {
        // the computer takes its account ann only, with its password
        System.setProperty("standin.streamer.osUser", "ann");
        System.setProperty("standin.streamer.osPassword", "pw");
        try {
            Activity ssh = StartRunner.launch(sshFromTheRow());
            // the form names what it shows (the computer, its SSH user name and password) and no blank host field
            waitFor(() -> osLoginDialog() != null);
            List<String> hints = new ArrayList<>();
            for (int field : new int[]{R.id.email_layout_preview, R.id.phone_layout, R.id.first_name_layout, R.id.last_name_layout}) {
                com.google.android.material.textfield.TextInputLayout layout = osLoginDialog().findViewById(field);
                if (layout.isShown()) hints.add(String.valueOf(layout.getHint()));
            }
            assertEquals(List.of("SSH server", "User name (SSH)", "Password (SSH)"), hints);
            osLogin("ann", "wrong");
            Dialog refused = osLoginDialog();
            waitFor(() -> osLoginDialog() != null && osLoginDialog() != refused);
            assertTrue("the OS login is asked again", osLoginDialog() != null && osLoginDialog() != refused);
            assertTrue("no shell opens", computer.received.stream().noneMatch(line -> line.startsWith("shell ")));
            osLogin("ann", "pw");
            terminalTyping(ssh, "shell 8");
        } finally {
            System.clearProperty("standin.streamer.osUser");
            System.clearProperty("standin.streamer.osPassword");
        }
    }

    @Test
    public void sshSettingsFromTheShellsMenuHideTheExtraKeysAndSetTheRowsKept() throws Exception {
        // the shell's controller plays the system's part: the shell pauses and stops while the settings show, and starts
        // and resumes again when they close
        ActivityController<SSHActivity> shell = Robolectric.buildActivity(SSHActivity.class, sshFromTheRow()).setup();
        SSHActivity ssh = shell.get();
        assertEquals("shell 8", received("shell"));
        // the computer's prompt shows
        TerminalView view = ssh.findViewById(R.id.terminal_view);
        LoopbackComputer.answer(computer.connections.get("shell"), 'S', "ann@office:~$ ");
        waitFor(() -> terminal(view).startsWith("ann@office:~$"));
        assertEquals("ann@office:~$", terminal(view));
        View keys = ssh.findViewById(R.id.terminal_toolbar_view_pager);
        assertTrue("the extra keys show", keys.isShown());

        // the toolbar's overflow button, then the Settings row of the list it opens
        ArrayList<View> overflow = new ArrayList<>();
        ssh.findViewById(R.id.toolbar).findViewsWithText(overflow, ssh.getString(androidx.appcompat.R.string.abc_action_menu_overflow_description), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        StartRunner.tap(overflow.get(0));
        // the list is the window last opened
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        View item = StartRunner.withText(windows.get(windows.size() - 1), "Settings");
        SessionScreenCase.tap(item);
        // the list's tap lands once the pressed state's moment passes
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        shell.pause();
        FragmentActivity settings = (FragmentActivity) StartRunner.launch(shadowOf(ssh).getNextStartedActivity());
        shell.stop();
        PreferenceFragmentCompat page = (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        StartRunner.tap(page, settings.getString(R.string.ssh_switch_pref_key));
        StartRunner.tap(page, settings.getString(R.string.ssh_list_pref_key));
        ListView rows = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals("500", ((TextView) rows.getChildAt(0)).getText().toString());
        // the list's first row: 500
        SessionScreenCase.tap(rows.getChildAt(0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // the toolbar's Up returns to the shell
        ArrayList<View> up = new ArrayList<>();
        settings.findViewById(R.id.toolbar).findViewsWithText(up, settings.getString(androidx.appcompat.R.string.abc_action_bar_up_description), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        StartRunner.tap(up.get(0));
        assertTrue(settings.isFinishing());
        shell.restart().resume();
        StartRunner.idle();

        assertFalse("the extra keys are hidden", keys.isShown());
        // the shell's terminal, attached again as the shell resumes, keeps 500 of the computer's 1,200 lines
        StringBuilder lines = new StringBuilder();
        for (int i = 1; i <= 1200; i++) lines.append("line ").append(i).append("\r\n");
        LoopbackComputer.answer(computer.connections.get("shell"), 'S', lines.toString());
        waitFor(() -> terminal(view).contains("line 1200") && view.getCurrentSession().getLineCount() <= 500);
        assertEquals(500, view.getCurrentSession().getLineCount());
    }

    @Test
    public void windowsShellShowsWhatTheComputerSendsAndSendsWhatIsTyped() throws Exception {
        // a computer that offers the Windows shell (capability 151) to a user with its access (permission bit 3)
        office.capabilityHex = new BitFlags().setBit(151).toEncodedString();
        office.accessPermission = 8;
        Activity shell = open();
        assertTrue(shell instanceof CmptV2Activity);
        osLogin("ann", "pw");
        // the row of a computer not shared with the account opens the command prompt's shell (command type 0)
        terminalTyping(shell, "shell 10 0");
    }

    @Test
    public void powerShellChosenForASharedComputersWindowsShellReachesTheComputer() throws Exception {
        // a computer shared with the account, offering the Windows shell (capability 151) with its access: the row's
        // action button asks for the command type
        office = ann.web.addComputer("bob@example.org", "Lab PC");
        office.sharedWith = "ann@example.org";
        office.capabilityHex = new BitFlags().setBit(151).toEncodedString();
        office.accessPermission = 8;
        office.wolPort = computer.socket.getLocalPort();
        main = (MainActivity) ann.mainScreen();
        waitFor(() -> shown(main.getWindow().getDecorView(), office.name) != null);
        StartRunner.tap(((View) shown(main.getWindow().getDecorView(), office.name).getParent()).findViewById(R.id.btn_connect));
        assertTrue(screen(main), StartRunner.click(main, "PowerShell"));
        StartRunner.idle();
        Activity shell = started();
        assertTrue(shell instanceof CmptV2Activity);
        osLogin("ann", "pw");
        assertEquals("shell 10 2", received("shell"));
    }

    @Test
    public void theShortcutOfAComputerWithTheWindowsShellOffersCommand() throws Exception {
        // the computer offers the Windows shell (capability 151) with its access, the service's policy allows it for
        // computers (backend_info's SRS capability), on a business plan with the command prompt (team feature 39)
        office.capabilityHex = new BitFlags().setBit(151).toEncodedString();
        office.accessPermission = 8;
        ann.web.srsCapabilityHex = new BitFlags().setBit(151).toEncodedString();
        ann.web.account("ann@example.org").featureTeams.add("business_team", JsonParser.parseString(
                "{\"team_id\":3,\"enabled_seat\":true,\"feature_set\":{\"command_prompt\":true}}"));
        main = (MainActivity) StartRunner.startShortcut(ann.pinShortcut(office.name));
        View chooser = ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("SessionChooseDialog")).requireView();
        StartRunner.tap(chooser.findViewById(R.id.bt_command));
        Activity prompt = started();
        assertTrue(prompt instanceof SessionActivity);
        osLogin("ann", "pw");
        waitFor(() -> screen(prompt).contains("Connected at "));
        assertTrue(screen(prompt), screen(prompt).contains("Connected at "));
    }

    /** The system picker the screen started answers with the given result. */
    private static void pickerAnswers(Activity activity, Intent result) {
        StartRunner.idle();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull("a picker is started", picker);
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, result);
        StartRunner.idle();
    }

    private static void click(Activity activity, String text) {
        View view = shown(activity.getWindow().getDecorView(), text);
        assertNotNull(screen(activity), view);
        while (!view.isClickable()) view = (View) view.getParent();
        StartRunner.tap(view);
        StartRunner.idle();
    }

    /** The visible view under view that shows exactly this text, or null. */
    private static View shown(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = shown(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** The transfers tab's row showing the given name. */
    private static View jobRow(Activity activity, String name) {
        View text = shown(activity.getWindow().getDecorView(), name);
        assertNotNull(screen(activity), text);
        while (text.findViewById(R.id.status_view) == null) text = (View) text.getParent();
        return text;
    }

    /** The list row showing the given name. */
    private static View row(Activity activity, String name) {
        View text = StartRunner.withText(activity.getWindow().getDecorView(), name);
        assertNotNull(screen(activity), text);
        while (text.getId() != R.id.row) text = (View) text.getParent();
        return text;
    }

    /** Picks an action from the row's own menu (its "more" button). */
    private static void rowAction(Activity activity, String name, int action) {
        StartRunner.tap(row(activity, name).findViewById(R.id.file_more));
        StartRunner.idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        StartRunner.tap(popup.getContentView().findViewById(action));
        StartRunner.idle();
    }

    /** Types a name in the shown file-name dialog and confirms it. */
    private static void fileNameDialog(String name) {
        StartRunner.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText field = dialog.findViewById(R.id.input_field);
        field.setText(name);
        StartRunner.tap(dialog.findViewById(android.R.id.button1));
        StartRunner.idle();
    }

    private static void confirmDialog() {
        StartRunner.idle();
        StartRunner.tap(ShadowDialog.getLatestDialog().findViewById(android.R.id.button1));
        StartRunner.idle();
    }

    /** The computer opens its shell with a prompt; "ls" and Enter typed reach it, and its answer shows. */
    private void terminalTyping(Activity screen, String opening) throws Exception {
        TerminalView view = screen.findViewById(R.id.terminal_view);
        assertEquals(opening, received("shell"));
        Socket shell = computer.connections.get("shell");
        // the prompt, with the terminal's title (OSC 0)
        LoopbackComputer.answer(shell, 'S', "\u001b]0;ann@office: ~\u0007ann@office:~$ ");
        waitFor(() -> terminal(view).startsWith("ann@office:~$"));
        // the user taps the terminal, shown with a size under the toolbar once the shell connects, and types
        SessionScreenCase.tap(view);
        view.onCreateInputConnection(new EditorInfo()).commitText("ls", 1);
        view.onKeyDown(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals("ssh l", received("ssh"));
        assertEquals("ssh s", received("ssh"));
        assertEquals("ssh \\x0d", received("ssh"));
        LoopbackComputer.answer(shell, 'S', "ls\r\nreport.txt\r\nann@office:~$ ");
        waitFor(() -> terminal(view).contains("report.txt"));
        assertTrue(terminal(view), terminal(view).contains("ann@office:~$ ls\nreport.txt\nann@office:~$"));
    }

    private static String terminal(TerminalView view) {
        TerminalEmulator emulator = view.getCurrentSession();
        StringBuilder text = new StringBuilder();
        for (int i = 0; emulator != null && i < emulator.getLineCount(); i++) {
            text.append(emulator.getLine(i).replaceAll("\\s+$", "")).append('\n');
        }
        return text.toString().trim();
    }

    /** Enters the computer's OS login in the dialog the file, command-prompt and shell sessions ask for. */
    private static void osLogin(String user, String password) throws Exception {
        waitFor(() -> osLoginDialog() != null);
        Dialog dialog = osLoginDialog();
        assertNotNull("the OS login is asked for", dialog);
        ((EditText) dialog.findViewById(R.id.first_name)).setText(user);
        ((EditText) dialog.findViewById(R.id.last_name)).setText(password);
        StartRunner.idle();
        StartRunner.tap(dialog.findViewById(R.id.submit_action_action));
    }

    private static Dialog osLoginDialog() {
        return ShadowDialog.getShownDialogs().stream()
                .filter(d -> d.isShowing() && d.findViewById(R.id.first_name) != null).findFirst().orElse(null);
    }
}
