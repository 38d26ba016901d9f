package com.galsario.remote;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.galsario.remote.bean.ServerInfo;
import com.galsario.remote.pad.v2.R;
import com.galsario.remote.serverlist.ServerItem2;
import com.galsario.terminal.emulator.TerminalEmulator;
import com.galsario.terminal.view.TerminalView;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import standin.web.WebServicesStandIn;

/**
 * The jobs a signed-in user starts on a computer from the main screen (MainActivity.connectItem,
 * by the option's quality), against the stand-in engine and a computer listening on loopback.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RemoteApp.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ComputerJobsTest {
    @Rule
    public final StartRunner.SignedInApp ann = new StartRunner.SignedInApp();
    private WebServicesStandIn.Computer office;
    private ServerSocket computer;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        StartRunner.launcherIntent();
        computer = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        office = ann.web.addComputer("ann@example.org", "Office PC");
        // the service token's network interface of the computer: the loopback listener
        office.wolPort = computer.getLocalPort();
        ann.signIn();
        main = (MainActivity) StartRunner.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    @After
    public void tearDown() throws Exception {
        computer.close();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            StartRunner.idle();
            Thread.sleep(50);
        }
        StartRunner.idle();
    }

    private static String screen(Activity activity) {
        return String.join("\n", StartRunner.describe(activity.getWindow().getDecorView()));
    }

    /** Connects to the computer with a session of the given type, as the main screen does. */
    private Activity open(int sessionType) throws Exception {
        ServerInfo info = new ServerInfo().setName(office.name).setUuid(office.uuid);
        main.connectItem(new ServerItem2(info), main.buildBuilderOption(sessionType, false));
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
        chat.findViewById(R.id.chat_send).performClick();
        // the stand-in's computer answers a chat line with the same text
        waitFor(() -> screen(chat).split("hello there", -1).length > 2);
        assertEquals("", input.getText().toString());
        assertEquals(screen(chat), 3, screen(chat).split("hello there", -1).length);
    }

    @Test
    public void filesBrowsesTheComputersDiskAndManagesItsFiles() throws Exception {
        File disk = Files.createTempDirectory("remote-disk").toFile();
        assertTrue(new File(disk, "report.txt").createNewFile());
        assertTrue(new File(disk, "old").mkdir());
        System.setProperty("standin.streamer.files", disk.getPath());
        try {
            Activity files = open(3);
            assertTrue(files instanceof FileTransfer2Activity);
            osLogin("ann", "pw");
            // the computer's disk is listed as its root link; opening it lists the files
            waitFor(() -> screen(files).contains(disk.getName()));
            row(files, disk.getName()).performClick();
            waitFor(() -> screen(files).contains("report.txt"));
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
            again.findViewById(android.R.id.button2).performClick();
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
            Activity files = open(3);
            osLogin("ann", "pw");
            waitFor(() -> screen(files).contains(disk.getName()));
            row(files, disk.getName()).performClick();
            waitFor(() -> screen(files).contains("report.txt"));

            // download: the row's menu, then the folder picked on the phone
            rowAction(files, "report.txt", R.id.its_name_text);
            pickerAnswers(files, new Intent().setData(phoneTree));
            File downloaded = new File(phone, "report.txt");
            waitFor(() -> downloaded.length() == report.length);
            assertArrayEquals(report, Files.readAllBytes(downloaded.toPath()));

            // upload: the add button, then the file picked on the phone
            files.findViewById(R.id.fbPathSave).performClick();
            pickerAnswers(files, new Intent().setData(LocalDocuments.document("photo.jpg")));
            File uploaded = new File(disk, "photo.jpg");
            waitFor(() -> uploaded.length() == photo.length);
            assertArrayEquals(photo, Files.readAllBytes(uploaded.toPath()));

            // both are in the transfers tab
            click(files, "Tab transfers");
            waitFor(() -> screen(files).contains("photo.jpg"));
            assertTrue(screen(files), screen(files).contains("report.txt") && screen(files).contains("photo.jpg"));
        } finally {
            System.clearProperty("standin.streamer.files");
        }
    }

    @Test
    public void commandPromptSendsALineAndShowsTheComputersAnswer() throws Exception {
        Activity prompt = open(4);
        assertTrue(prompt instanceof SessionActivity);
        osLogin("ann", "pw");
        waitFor(() -> screen(prompt).contains("Cmd connected"));
        EditText input = prompt.findViewById(R.id.editText);
        input.setText("dir");
        prompt.findViewById(R.id.button).performClick();
        waitFor(() -> screen(prompt).contains("text: dir"));
        assertTrue(screen(prompt), screen(prompt).contains("text: dir"));
    }

    @Test
    public void sshTerminalShowsWhatTheComputerSendsAndSendsWhatIsTyped() throws Exception {
        Activity ssh = open(8);
        assertTrue(ssh instanceof SSHActivity);
        terminalTyping(ssh);
    }

    @Test
    public void windowsShellShowsWhatTheComputerSendsAndSendsWhatIsTyped() throws Exception {
        Activity shell = open(10);
        assertTrue(shell instanceof CmptV2Activity);
        osLogin("ann", "pw");
        terminalTyping(shell);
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
        View view = StartRunner.withText(activity.getWindow().getDecorView(), text);
        assertNotNull(screen(activity), view);
        while (!view.isClickable()) view = (View) view.getParent();
        view.performClick();
        StartRunner.idle();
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
        row(activity, name).findViewById(R.id.file_more).performClick();
        StartRunner.idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(action).performClick();
        StartRunner.idle();
    }

    /** Types a name in the shown file-name dialog and confirms it. */
    private static void fileNameDialog(String name) {
        StartRunner.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText field = dialog.findViewById(R.id.input_field);
        field.setText(name);
        dialog.findViewById(android.R.id.button1).performClick();
        StartRunner.idle();
    }

    private static void confirmDialog() {
        StartRunner.idle();
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        StartRunner.idle();
    }

    /** The terminal shows the computer's prompt; "ls" typed and Enter come back from it with a new prompt. */
    private static void terminalTyping(Activity screen) throws Exception {
        TerminalView view = screen.findViewById(R.id.terminal_view);
        waitFor(() -> terminal(view).contains("$"));
        assertTrue(terminal(view), terminal(view).startsWith("$"));
        view.onCreateInputConnection(new EditorInfo()).commitText("ls", 1);
        view.onKeyDown(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        waitFor(() -> terminal(view).contains("$ ls\n$"));
        assertTrue(terminal(view), terminal(view).contains("$ ls\n$"));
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
        dialog.findViewById(R.id.submit_action_action).performClick();
    }

    private static Dialog osLoginDialog() {
        return ShadowDialog.getShownDialogs().stream()
                .filter(d -> d.isShowing() && d.findViewById(R.id.first_name) != null).findFirst().orElse(null);
    }
}
