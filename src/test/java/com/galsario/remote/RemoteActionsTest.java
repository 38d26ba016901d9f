package com.galsario.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.galsario.remote.applink.StandardAppLink;
import com.galsario.remote.pad.v2.R;
import com.galsario.remote.session.builder.SessionDesktop;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import java.io.DataOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import standin.web.WebServicesStandIn;


/**
 * A connected session's clipboard (the main screen's connect, the engine stand-in, a computer on
 * loopback): once the engine reports the session's options, the clipboard goes both ways. A support
 * session's menu elevates the computer's streamer (with the computer's account, asked again when refused) and
 * switches its user, as the computer answers; a refusal shows its message.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RemoteApp.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class RemoteActionsTest extends SessionScreenCase {
    @Test
    public void theClipboardGoesBothWaysOnceTheComputerReportsTheSessionsOptions() throws Exception {
        connect();
        assertNotNull(computer.next("cmd 0 2 "));
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);

        // copied on the phone: the computer receives the text item ("clipboard <format 1> <n>" and its bytes)
        String copied = null;
        for (int i = 0; i < 100 && copied == null; i++) {
            clipboard.setPrimaryClip(ClipData.newPlainText("note", "from phone " + i));
            StartRunner.idle();
            copied = computer.received.poll(100, TimeUnit.MILLISECONDS);
            while (copied != null && !copied.startsWith("clipboard 1 ")) copied = computer.received.poll(100, TimeUnit.MILLISECONDS);
        }
        assertNotNull(copied);
        assertTrue(computer.received.poll(5, TimeUnit.SECONDS).startsWith("from phone "));

        // copied on the computer: its clipboard ('B' packet, format 1: text) becomes the phone's
        byte[] text = "from computer".getBytes(StandardCharsets.UTF_8);
        DataOutputStream out = new DataOutputStream(computer.commands.getOutputStream());
        out.writeByte('B');
        out.writeByte(1);
        out.writeInt(text.length);
        out.writeLong(0);
        out.write(text);
        out.flush();
        for (int i = 0; i < 100 && !"from computer".contentEquals(clipboard.getPrimaryClip().getItemAt(0).getText()); i++) {
            Thread.sleep(50);
            StartRunner.idle();
        }
        assertEquals("from computer", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void anEndedSessionsCopyPasteRecordSendsTheComputersVersionsUnderTheirKeys() throws Exception {
        connect();
        assertNotNull(computer.next("cmd 0 2 "));
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        String copied = null;
        for (int i = 0; i < 100 && copied == null; i++) {
            clipboard.setPrimaryClip(ClipData.newPlainText("note", "from phone " + i));
            StartRunner.idle();
            copied = computer.received.poll(100, TimeUnit.MILLISECONDS);
            while (copied != null && !copied.startsWith("clipboard 1 ")) copied = computer.received.poll(100, TimeUnit.MILLISECONDS);
        }
        assertNotNull(copied);

        // the phone's Back ends the session: its copy-paste record (t=22) reaches the tracking endpoint, the
        // computer's version and OS version under sv= and so=
        screen.getOnBackPressedDispatcher().onBackPressed();
        String[] record = new String[1];
        WebScreens.await(() -> {
            for (String r : ann.web.trackingRecords()) if (r.contains("t=22,")) record[0] = r;
            return record[0] != null;
        });
        assertTrue(record[0], record[0].matches(".*t=22,sp=[^,]*,sid=[^,]*,sv=[^,']*,so=[^,']*,csr1=.*"));
    }

    @Test
    public void theSoundRowsCheckMutesTheComputersSound() throws Exception {
        // a computer that sends its sound (feature bit 6)
        System.setProperty("standin.streamer.featOp", String.valueOf(1 << 6));
        SessionDesktop session;
        try {
            session = connect();
            SessionScreenTest.bound(session);
        } finally {
            System.clearProperty("standin.streamer.featOp");
        }
        // the remote-actions panel -> Sound -> its check that mutes the computer's sound (message 239)
        tap(R.id.badge_frame);
        tap(R.id.detail_subtitle);
        tap(StartRunner.withText(screen.getWindow().getDecorView(), screen.getString(R.string.session_actions_sound_mute_computer)));
        WebScreens.await(() -> session.sessionController.getState().isAudioMuted());
    }

    /** A support session, joined by the SOS code the service gave the user of a Windows computer, connected on its screen. */
    private void supportSession() throws Exception {
        // the SOS code the service gave the user of a Windows computer (on loopback, another account's)
        computer = new LoopbackComputer();
        WebServicesStandIn.Computer customer = ann.web.addComputer("cy@example.org", "Customer PC");
        customer.wolPort = computer.socket.getLocalPort();
        customer.os = 3;
        String code = ann.web.addSosCode(customer);
        // its support link, opened on a kept sign-in as the system opens it: the session joins by the code
        ann.signIn();
        Intent link = new Intent(Intent.ACTION_VIEW, new StandardAppLink.StandardBuilder(StandardAppLink.StandardBuilder.TYPE_PERSONAL)
                .setSos(code).build().uri).addCategory(Intent.CATEGORY_BROWSABLE).setPackage(RuntimeEnvironment.getApplication().getPackageName());
        link.setClassName(link.getPackage(), RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(link, 0).get(0).activityInfo.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Activity main = StartRunner.launch(shadowOf(StartRunner.launch(link)).getNextStartedActivity());
        WebScreens.await(() -> shadowOf(main).peekNextStartedActivity() != null);
        screen = (FragmentActivity) StartRunner.launch(shadowOf(main).getNextStartedActivity());
        connected();
        computer.next("cmd 0 2 ");
    }

    @Test
    public void aSupportSessionsMenuElevatesTheComputerThenSwitchesItsUserAsTheComputerAnswers() throws Exception {
        supportSession();
        // the session menu -> Elevate -> without credentials: the computer is asked to elevate its streamer
        elevate("Cancel");
        assertTrue(computer.next("command ").contains("\"command\":\"elevatePrivilege\""));

        // elevated as the computer reports, it switches its user (the account is not its superuser: again without
        // credentials); the computer refuses (timed out), and the screen says so
        computer.commandCode = 4;
        settle(50);
        tap(R.id.action_nine);
        WebScreens.await(() -> StartRunner.click(screen, screen.getString(R.string.session_menu_switch_user)));
        StartRunner.idle();
        assertTrue(StartRunner.click(screen, "Cancel"));
        StartRunner.idle();
        assertTrue(computer.next("command ").contains("\"command\":\"switchUser\""));
        WebScreens.await(() -> WebScreens.shows(screen, screen.getString(R.string.failed_on_timeout_switch_user)));
    }

    /** The session menu -> Elevate -> the choice of credentials: "Confirm" the computer's account, "Cancel" none. */
    private void elevate(String choice) {
        tap(R.id.action_nine);
        WebScreens.await(() -> StartRunner.click(screen, screen.getString(R.string.session_menu_elevate)));
        StartRunner.idle();
        assertTrue(StartRunner.click(screen, choice));
        StartRunner.idle();
    }

    @Test
    public void aRefusedElevateShowsTheComputersAnswerAndTheSessionStays() throws Exception {
        supportSession();
        SessionDesktop session = SessionScreenTest.session(screen);
        // the computer refuses: its screen is on the secure desktop (3), it timed out (4), its session may be disabled (5)
        int[] messages = {R.string.native_on_secure_desktop, R.string.failed_on_timeout, R.string.native_session_maybe_disabled};
        for (int code = 3; code <= 5; code++) {
            computer.commandCode = code;
            elevate("Cancel");
            assertTrue(computer.next("command ").contains("\"command\":\"elevatePrivilege\""));
            String message = screen.getString(messages[code - 3]);
            WebScreens.await(() -> WebScreens.shows(screen, message));
            assertTrue(StartRunner.click(screen, screen.getString(R.string.ok)));
            StartRunner.idle();
            assertFalse(screen.isFinishing());
            assertSame(session, ann.service.get().getSession(session.sessionId));
        }
    }

    @Test
    public void elevateWithTheComputersAccountSendsWhatWasTypedAndAsksAgainWhenTheComputerRefusesIt() throws Exception {
        supportSession();
        // the computer refuses the account (code 1): the prompt asks again, saying so
        computer.commandCode = 1;
        elevate("Confirm");
        typeTheAccount("ann", "guess", "OFFICE");
        JsonObject sent = JsonParser.parseString(computer.next("command ").substring(8)).getAsJsonObject();
        assertEquals("elevatePrivilege", sent.get("command").getAsString());
        assertEquals(0, sent.get("type").getAsInt());
        assertEquals("ann", sent.get("osAcct").getAsString());
        assertEquals("guess", sent.get("osPwd").getAsString());
        assertEquals("OFFICE", sent.get("osDomain").getAsString());
        WebScreens.awaitShown(screen, screen.getString(R.string.os_credentials_refused));
        computer.commandCode = 0;
        typeTheAccount("ann", "letmein", "OFFICE");
        sent = JsonParser.parseString(computer.next("command ").substring(8)).getAsJsonObject();
        assertEquals(0, sent.get("type").getAsInt());
        assertEquals("letmein", sent.get("osPwd").getAsString());
    }

    /** Types the account, password and domain at the latest prompt for the computer's account, and taps its Ok. */
    private void typeTheAccount(String account, String password, String domain) {
        WebScreens.awaitShown(screen, screen.getString(R.string.os_credentials_title));
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        ViewGroup form = (ViewGroup) SessionScreenTest.ofType(prompt.getWindow().getDecorView(), EditText.class).getParent();
        ((EditText) form.getChildAt(0)).setText(account);
        ((EditText) form.getChildAt(1)).setText(password);
        ((EditText) form.getChildAt(2)).setText(domain);
        tap(prompt.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    @Test
    public void aSupportSessionsRebootPanelRebootsTheComputer() throws Exception {
        supportSession();
        // the streamer elevated first (the session menu -> Elevate -> without credentials)
        tap(R.id.action_nine);
        tap(R.id.manage_item);
        assertTrue(StartRunner.click(screen, "Cancel"));
        StartRunner.idle();
        assertTrue(computer.next("command ").contains("\"command\":\"elevatePrivilege\""));
        // the session menu -> Reboot -> its panel: logging in automatically after the reboot waits for the computer
        tap(R.id.action_nine);
        // Reboot is enabled once the computer reports its streamer elevated
        View rebootRow = screen.getWindow().getDecorView().findViewById(R.id.file_transfer_item);
        WebScreens.await(rebootRow::isEnabled);
        tap(rebootRow);
        View autoLogin = screen.getWindow().getDecorView().findViewById(R.id.check_box);
        assertFalse(autoLogin.isEnabled());
        // the computer reports that it can log in automatically (its auto-login state 1): the check is enabled
        LoopbackComputer.answer(computer.commands, 'R', "{\"command\":\"updateAutoLogin\",\"sosAutoLoginState\":1}");
        WebScreens.await(autoLogin::isEnabled);
        // checked, then a normal reboot without credentials: the computer reboots and logs in automatically
        tap(autoLogin);
        tap(R.id.status_text);
        StartRunner.idle();
        assertTrue(StartRunner.click(screen, "Cancel"));
        StartRunner.idle();
        String reboot = computer.next("command ");
        assertTrue(reboot, reboot.contains("\"command\":\"reboot\"") && reboot.contains("\"type\":1")
                && reboot.contains("\"autoLogin\":1"));
    }
}
