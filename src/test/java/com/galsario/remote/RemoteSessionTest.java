package com.galsario.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.IBinder;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.SessionConfig;
import com.galsario.remote.service.ClientService;
import com.galsario.remote.session.SessionData;
import com.galsario.remote.session.builder.SessionBuilder;
import com.galsario.remote.session.builder.task.ServiceTokenTask;
import com.galsario.remote.utils.json.GsonHolder;
import com.galsario.braravik.json.BraravikClientSessionsJson;

import org.junit.After;
import org.junit.Before;
import com.galsario.braravik.SignedIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.web.WebServicesStandIn;

/**
 * The remote-desktop session: a tap on the main screen's row (connectItem, quality 0) starts the
 * session screen, and ClientService builds the session with its builder task chain, which
 * connects through JNILib2 and the engine (the stand-in iris-jni) to a computer listening on
 * loopback, and reports how it went.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RemoteApp.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class RemoteSessionTest {
    @Rule
    public final SignedIn.StandIn ann = new SignedIn.StandIn();
    private ServerSocket computer;
    private ServiceController<ClientService> service;
    private final List<String> statuses = new CopyOnWriteArrayList<>();

    private final SessionBuilder.SessionCallback callback = new SessionBuilder.SessionCallback() {
        @Override
        public void onSessionCreated(long builderId, int resultCode, long subId, ServerBean server, SessionConfig option) {
            statuses.add("created " + resultCode);
        }

        @Override
        public void onSessionStatus(long builderId, SessionBuilder.SessionInfo info, @NonNull SessionBuilder.SessionError error) {
            statuses.add(info + " " + error.error + " " + error.authAck);
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    };

    /** A computer that answers on loopback (its log ids, pings, screen), for the tests that need its answers. */
    private LoopbackComputer pc;

    @Before
    public void setUp() throws Exception {
        StartRunner.launcherIntent();
        computer = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
    }

    @After
    public void tearDown() throws Exception {
        // a service left running keeps taking the process-wide server commands (BraravikCommandCenter)
        if (service != null) StartRunner.destroy(service);
        System.clearProperty("standin.streamer.password");
        System.clearProperty("standin.streamer.securityCode");
        System.clearProperty("standin.streamer.adPassword");
        System.clearProperty("standin.streamer.osUser");
        System.clearProperty("standin.streamer.osPassword");
        System.clearProperty("standin.streamer.proxyAuth");
        computer.close();
        if (pc != null) pc.close();
    }

    /** Signed in (StartRunner.signedIn); the main screen, as the launcher's portal opens it after the sign-in. */
    private MainActivity signIn() throws Exception {
        StartRunner.signedIn(ann.web, "ann@example.org", "secret");
        Activity portal = StartRunner.launch(StartRunner.launcherIntent());
        return (MainActivity) StartRunner.launch(shadowOf(portal).getNextStartedActivity());
    }

    private static Fragment shown(Activity activity, String tag) {
        return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** The app's ClientService (StartRunner.clientService), its builders' statuses recorded. */
    private ServiceController<ClientService> clientService() {
        service = StartRunner.clientService();
        service.get().registerBuilderListener(callback);
        return service;
    }

    /** The computer in the account's list; its network interface (the service token's) is on loopback. */
    private WebServicesStandIn.Computer office() {
        WebServicesStandIn.Computer registered = ann.web.addComputer("ann@example.org", "office");
        registered.wolPort = computer.getLocalPort();
        return registered;
    }

    /** A tap on the row of the computer on loopback on the main screen; returns the session screen it starts. */
    private Activity connectFromTheMainScreen() throws Exception {
        office();
        return SessionScreenCase.tapTheRow(signIn(), "office");
    }

    /** The computer in the account's list on a loopback computer that answers, registered with the service. */
    private WebServicesStandIn.Computer answeringOffice() throws Exception {
        pc = new LoopbackComputer();
        WebServicesStandIn.Computer registered = ann.web.addComputer("ann@example.org", "office");
        registered.wolPort = pc.socket.getLocalPort();
        pc.registration = registered;
        return registered;
    }

    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            StartRunner.idle();
            Thread.sleep(50);
        }
    }

    @Test
    public void connectsAndShowsTheComputer() throws Exception {
        clientService();
        Activity session = connectFromTheMainScreen();
        waitFor(() -> shown(session, "SessionFragment") != null);
        assertNotNull(statuses.toString(), shown(session, "SessionFragment"));
        assertTrue(StartRunner.describe(session.getWindow().getDecorView()).contains("text: office"));
    }

    @Test
    public void theSessionsLogIdFromItsComputerIsKeptForItsNote() throws Exception {
        clientService();
        WebServicesStandIn.Computer office = answeringOffice();
        FragmentActivity session = SessionScreenCase.tapTheRow(signIn(), "office");
        waitFor(() -> shown(session, "SessionFragment") != null);
        long sessionId = SessionScreenTest.session(session).sessionId;
        // once the session runs, its computer reports the log id of the service's record of the session
        waitFor(() -> SessionData.INSTANCE.getSession(sessionId) != null);
        assertEquals(1, office.sessionLogs.size());
        assertEquals(String.valueOf(office.sessionLogs.keySet().iterator().next()), SessionData.INSTANCE.getSession(sessionId).joinIds());
    }

    @Test
    public void aSessionWhoseComputerStaysAwayIsConnectedAgainAndAsksForItsNoteWhenTheUserGivesUp() throws Exception {
        // ann's business team keeps notes on its sessions
        ann.web.account("ann@example.org").featureTeams.add("business_team", JsonParser.parseString(
                "{\"team_id\":3,\"team_type\":1,\"kind\":\"subscription\",\"role\":\"member\",\"enabled_seat\":true,\"feature_set\":{\"session_note\":true}}"));
        clientService();
        WebServicesStandIn.Computer office = answeringOffice();
        FragmentActivity session = SessionScreenCase.tapTheRow(signIn(), "office");
        waitFor(() -> pc.commands != null && SessionScreenTest.session(session) != null
                && SessionData.INSTANCE.getSession(SessionScreenTest.session(session).sessionId) != null);
        JsonObject record = office.sessionLogs.values().iterator().next();
        // the computer drops the session and stays away: the screen connects again
        pc.close();
        pc.commands.close();
        waitFor(() -> shown(session, "DIALOG_CONNECTION_PROGRESS_TAG") != null);
        DialogFragment progress = (DialogFragment) shown(session, "DIALOG_CONNECTION_PROGRESS_TAG");
        assertNotNull(statuses.toString(), progress);
        assertNull(shown(session, "SessionFragment"));
        // the user gives up: the session's note, whose Save waits for something written
        StartRunner.tap(progress.getDialog().findViewById(com.galsario.remote.pad.v2.R.id.cancel_button));
        waitFor(() -> shown(session, "SessionNoteDialog") != null);
        DialogFragment note = (DialogFragment) shown(session, "SessionNoteDialog");
        assertNotNull(statuses.toString(), note);
        View form = note.getDialog().getWindow().getDecorView();
        View save = form.findViewById(com.galsario.remote.pad.v2.R.id.send);
        assertFalse(save.isEnabled());
        EditText subject = form.findViewById(com.galsario.remote.pad.v2.R.id.et_subject);
        StartRunner.tap(subject);
        subject.setText("Printer fixed");
        EditText notes = form.findViewById(com.galsario.remote.pad.v2.R.id.et_session_notes);
        StartRunner.tap(notes);
        notes.setText("Driver updated.\nTest page printed.");
        StartRunner.tap(save);
        waitFor(() -> record.has("note") && !save.isEnabled());
        assertEquals("Printer fixed", record.get("subject").getAsString());
        assertEquals("Driver updated.\nTest page printed.", record.get("note").getAsString());
        // saved, Save waits again; the back arrow closes the note and the screen
        assertFalse(save.isEnabled());
        StartRunner.tap(form.findViewById(com.galsario.remote.pad.v2.R.id.back));
        waitFor(session::isFinishing);
        assertTrue(session.isFinishing());
    }

    @Test
    public void aNoteThatTheBackArrowFailsToSaveSaysSoBeforeTheScreenCloses() throws Exception {
        ann.web.account("ann@example.org").featureTeams.add("business_team", JsonParser.parseString(
                "{\"team_id\":3,\"team_type\":1,\"kind\":\"subscription\",\"role\":\"member\",\"enabled_seat\":true,\"feature_set\":{\"session_note\":true}}"));
        clientService();
        WebServicesStandIn.Computer office = answeringOffice();
        FragmentActivity session = SessionScreenCase.tapTheRow(signIn(), "office");
        waitFor(() -> pc.commands != null && SessionScreenTest.session(session) != null
                && SessionData.INSTANCE.getSession(SessionScreenTest.session(session).sessionId) != null);
        pc.close();
        pc.commands.close();
        waitFor(() -> shown(session, "DIALOG_CONNECTION_PROGRESS_TAG") != null);
        StartRunner.tap(((DialogFragment) shown(session, "DIALOG_CONNECTION_PROGRESS_TAG")).getDialog().findViewById(com.galsario.remote.pad.v2.R.id.cancel_button));
        waitFor(() -> shown(session, "SessionNoteDialog") != null);
        View form = ((DialogFragment) shown(session, "SessionNoteDialog")).getDialog().getWindow().getDecorView();
        ((EditText) form.findViewById(com.galsario.remote.pad.v2.R.id.et_subject)).setText("Printer fixed");
        // the service no longer knows the session: the back arrow's save fails, and the note says so
        office.sessionLogs.clear();
        StartRunner.tap(form.findViewById(com.galsario.remote.pad.v2.R.id.back));
        waitFor(() -> shown(session, "session_note_failed_tip") != null);
        DialogFragment tip = (DialogFragment) shown(session, "session_note_failed_tip");
        assertNotNull(tip);
        assertFalse(session.isFinishing());
        // the tip's button closes the note and the screen
        StartRunner.tap(((AlertDialog) tip.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        waitFor(session::isFinishing);
        assertTrue(session.isFinishing());
    }

    @Test
    public void aComputerWithATimeLimitShowsItsMessageThenWarnsBeforeItsEnd() throws Exception {
        clientService();
        // the service limits sessions with the computer to 60 s, warned 50 s before their end, and marks them
        WebServicesStandIn.Computer office = office();
        office.sessionControl = JsonParser.parseString("{\"initial_message\":\"Sessions with this computer last a minute\","
                + "\"max_duration\":60,\"warning_message\":\"This session ends in 50 seconds\",\"warn_time_left\":50}").getAsJsonObject();
        office.watermark = JsonParser.parseString("{\"text\":\"Galsario Ltd\",\"font_size\":\"medium\"}").getAsJsonObject();
        FragmentActivity session = SessionScreenCase.tapTheRow(signIn(), "office");
        waitFor(() -> StartRunner.describe(session.getWindow().getDecorView()).contains("text: Sessions with this computer last a minute"));
        assertTrue(statuses.toString(), StartRunner.describe(session.getWindow().getDecorView()).contains("text: Sessions with this computer last a minute"));
        // the session holds the watermark (the screen draws it only with option 18, a first-commit constant false)
        assertEquals("Galsario Ltd", SessionScreenTest.session(session).getSessionInfo().text);
        // the warning comes 10 s into the session
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertNotEquals("This session ends in 50 seconds", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("This session ends in 50 seconds", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aComputerThatAnswersSlowlyShowsTheNetworkTip() throws Exception {
        clientService();
        answeringOffice();
        // its network takes 3 s to echo the engine's pings
        pc.echoDelay = 3000;
        FragmentActivity session = SessionScreenCase.tapTheRow(signIn(), "office");
        waitFor(() -> pc.commands != null);
        // the computer sends its screen until the session shows it (the session's benchmark is read from then on)
        for (int i = 0; i < 100 && SessionScreenTest.ofType(session.getWindow().getDecorView(), TextureView.class) == null; i++) {
            LoopbackComputer.keyFrame(pc.commands, SessionScreenCase.KEY_FRAME, 40L * i);
            Thread.sleep(20);
            StartRunner.idle();
        }
        // the average of ten pings passes 2 s: the tip shows
        View tip = session.getWindow().getDecorView().findViewById(com.galsario.remote.pad.v2.R.id.preview_icon);
        for (int i = 0; i < 400 && !tip.isShown(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(tip.isShown());
    }

    @Test
    public void aComputerThatAnswersQuicklyShowsNoNetworkTip() throws Exception {
        clientService();
        answeringOffice();
        FragmentActivity session = SessionScreenCase.tapTheRow(signIn(), "office");
        waitFor(() -> pc.commands != null);
        for (int i = 0; i < 100 && SessionScreenTest.ofType(session.getWindow().getDecorView(), TextureView.class) == null; i++) {
            LoopbackComputer.keyFrame(pc.commands, SessionScreenCase.KEY_FRAME, 40L * i);
            Thread.sleep(20);
            StartRunner.idle();
        }
        // more than ten pings echoed at once: their average stays far below 2 s, and no tip shows
        View tip = session.getWindow().getDecorView().findViewById(com.galsario.remote.pad.v2.R.id.preview_icon);
        for (int i = 0; i < 400 && pc.echoes < 15; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(pc.echoes >= 15);
        for (int i = 0; i < 20 && !tip.isShown(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertFalse(tip.isShown());
    }

    @Test
    public void aComputerThatRefusesTheCredentialsSaysWhyAndTheScreenCloses() throws Exception {
        System.setProperty("standin.streamer.password", "letmein");
        clientService();
        Activity session = connectFromTheMainScreen();
        waitFor(session::isFinishing);
        assertTrue(statuses.toString(), session.isFinishing());
        assertEquals("authentication required", ShadowToast.getTextOfLatestToast());
        assertNull(shown(session, "SessionFragment"));
    }

    @Test
    public void aComputerWithASecurityCodeAsksAgainForAWrongOneAndConnectsWithTheRightOne() throws Exception {
        System.setProperty("standin.streamer.securityCode", "2468");
        clientService();
        Activity session = connectFromTheMainScreen();
        waitFor(() -> shown(session, "InputPscDialog") != null);
        DialogFragment prompt = (DialogFragment) shown(session, "InputPscDialog");
        assertNotNull(statuses.toString(), prompt);
        assertFalse(session.isFinishing());

        AlertDialog dialog = (AlertDialog) prompt.getDialog();
        EditText code = firstField(dialog.getWindow().getDecorView());
        // the prompt says what it asks for, and its field takes the prompt's width; no code was sent before
        assertTrue(StartRunner.describe(dialog.getWindow().getDecorView()).contains("text: " + session.getString(com.galsario.remote.pad.v2.R.string.input_psc_title)));
        assertEquals(session.getString(com.galsario.remote.pad.v2.R.string.input_psc_hint), String.valueOf(code.getHint()));
        assertTrue(code.getWidth() > ((View) code.getParent()).getWidth() / 2);
        View sentBefore = dialog.findViewById(com.galsario.remote.pad.v2.R.id.fingerprint_option);
        assertFalse(sentBefore.isShown());
        // a wrong code: the computer refuses it and the prompt asks again, its fingerprint row saying a code was sent
        code.setText("1357");
        StartRunner.tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        waitFor(() -> shown(session, "InputPscDialog") != null && shown(session, "InputPscDialog") != prompt);
        DialogFragment again = (DialogFragment) shown(session, "InputPscDialog");
        assertTrue(statuses.toString(), again != null && again != prompt);
        assertNull(shown(session, "SessionFragment"));
        dialog = (AlertDialog) again.getDialog();
        sentBefore = dialog.findViewById(com.galsario.remote.pad.v2.R.id.fingerprint_option);
        assertTrue(sentBefore.isShown());
        assertEquals(session.getString(com.galsario.remote.pad.v2.R.string.psc_sent_before), ((TextView) sentBefore).getText().toString());
        code = firstField(dialog.getWindow().getDecorView());
        assertEquals("", code.getText().toString());
        // the right one connects
        code.setText("2468");
        StartRunner.tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        waitFor(() -> shown(session, "SessionFragment") != null);
        assertNotNull(statuses.toString(), shown(session, "SessionFragment"));
    }

    @Test
    public void aComputerInADomainAsksForTheDomainPasswordAndConnectsWithIt() throws Exception {
        System.setProperty("standin.streamer.adPassword", "d0main");
        clientService();
        Activity session = connectFromTheMainScreen();
        waitFor(() -> shown(session, "InputADPasswordDialog") != null);
        DialogFragment prompt = (DialogFragment) shown(session, "InputADPasswordDialog");
        assertNotNull(statuses.toString(), prompt);
        assertFalse(session.isFinishing());

        View form = prompt.getDialog().getWindow().getDecorView();
        ((EditText) form.findViewById(com.galsario.remote.pad.v2.R.id.input_text)).setText("d0main");
        ((EditText) form.findViewById(com.galsario.remote.pad.v2.R.id.password_text)).setText("d0main");
        StartRunner.tap(form.findViewById(com.galsario.remote.pad.v2.R.id.action_button));
        waitFor(() -> shown(session, "SessionFragment") != null);
        assertNotNull(statuses.toString(), shown(session, "SessionFragment"));
    }

    @Test
    public void aComputerThatWantsAnOsLoginAsksForItAndConnectsWithIt() throws Exception {
        System.setProperty("standin.streamer.osUser", "ann");
        System.setProperty("standin.streamer.osPassword", "pw");
        clientService();
        Activity session = connectFromTheMainScreen();
        waitFor(() -> shown(session, "InputOscDialog") != null);
        DialogFragment prompt = (DialogFragment) shown(session, "InputOscDialog");
        assertNotNull(statuses.toString(), prompt);
        assertTrue(statuses.toString(), statuses.contains("PAUSE ERROR_AUTH_BY_REASON 12"));
        assertFalse(session.isFinishing());
        assertNull(shown(session, "SessionFragment"));

        View form = prompt.getDialog().getWindow().getDecorView();
        ((EditText) form.findViewById(com.galsario.remote.pad.v2.R.id.first_name)).setText("ann");
        ((EditText) form.findViewById(com.galsario.remote.pad.v2.R.id.last_name)).setText("pw");
        StartRunner.tap(form.findViewById(com.galsario.remote.pad.v2.R.id.submit_action_action));
        waitFor(() -> shown(session, "SessionFragment") != null);
        assertNotNull(statuses.toString(), shown(session, "SessionFragment"));
    }

    @Test
    public void aComputerWhoseAccessWantsItsPasswordAsksForItWhenNoneIsSaved() throws Exception {
        clientService();
        office().accessPermission = 1;
        Activity session = SessionScreenCase.tapTheRow(signIn(), "office");
        waitFor(() -> shown(session, "InputPasswordDialog") != null);
        assertNotNull(statuses.toString(), shown(session, "InputPasswordDialog"));
        assertTrue(statuses.toString(), statuses.contains("PAUSE ERROR_AUTH_EMPTY_PWD null"));
        assertNull(shown(session, "SessionFragment"));

        AlertDialog dialog = (AlertDialog) ((DialogFragment) shown(session, "InputPasswordDialog")).getDialog();
        firstField(dialog.getWindow().getDecorView()).setText("0ffice");
        StartRunner.tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        waitFor(() -> shown(session, "SessionFragment") != null);
        assertNotNull(statuses.toString(), shown(session, "SessionFragment"));
    }

    @Test
    public void aComputerInAnotherSessionAsksToEndItAndEndsIt() throws Exception {
        clientService();
        WebServicesStandIn.Computer office = office();
        office.sessionFrom = "other-device";
        Activity session = SessionScreenCase.tapTheRow(signIn(), "office");
        waitFor(() -> shown(session, "ALL_SESSION_TAG") != null);
        DialogFragment prompt = (DialogFragment) shown(session, "ALL_SESSION_TAG");
        assertNotNull(statuses.toString(), prompt);
        assertNull(shown(session, "SessionFragment"));

        StartRunner.tap(((AlertDialog) prompt.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE));
        waitFor(() -> office.sessionFrom == null);
        assertNull(ann.web.requests().toString(), office.sessionFrom);
    }

    @Test
    public void ofSeveralDevicesInSessionsWithTheComputerTheOneThatBeganLastIsTheOneToEnd() {
        // the busy reply's clients_with_sessions, as the service token lookup gets it
        List<BraravikClientSessionsJson> clients = GsonHolder.getGson().fromJson(
                "[{\"src_dev_uuid\":\"idle\",\"sessions\":[]},"
                        + "{\"src_dev_uuid\":\"earlier\",\"sessions\":[{\"start_time\":\"2024-05-01 08:00:00\"}]},"
                        + "{\"src_dev_uuid\":\"later\",\"sessions\":[{\"start_time\":\"2024-05-01 09:30:00\"}]}]",
                new TypeToken<List<BraravikClientSessionsJson>>() { }.getType());
        assertEquals("later", new ServiceTokenTask.LatestSessionPicker().pickSrcUuid(clients));
    }

    @Test
    public void aProxyThatWantsAuthorizationAsksTheUser() throws Exception {
        System.setProperty("standin.streamer.proxyAuth", "required");
        clientService();
        Activity session = connectFromTheMainScreen();
        waitFor(() -> shown(session, "SessionProxyAuthorizationDialogFragment") != null);
        assertNotNull(statuses.toString(), shown(session, "SessionProxyAuthorizationDialogFragment"));
        assertTrue(statuses.toString(), statuses.contains("PAUSE ERROR_AUTH_PROXY 0"));
        assertNull(shown(session, "SessionFragment"));
    }

    private static EditText firstField(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = firstField(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void aComputerThatDoesNotAnswerIsReportedAndTheScreenCloses() throws Exception {
        clientService();
        computer.close();
        Activity session = connectFromTheMainScreen();
        waitFor(session::isFinishing);
        assertTrue(statuses.toString(), session.isFinishing());
        assertTrue(statuses.contains("PAUSE ERROR_HANDSHAKE_FAILED null"));
        assertNotNull(ShadowToast.getTextOfLatestToast());
        assertNull(shown(session, "SessionFragment"));
    }

    @Test
    public void aSessionBeyondTheMostThatMayBeOpenIsRefused() throws Exception {
        ClientService service = clientService().get();
        // five computers in the account's list, each on loopback
        List<LoopbackComputer> computers = new ArrayList<>();
        try {
            for (int i = 1; i <= 5; i++) {
                computers.add(new LoopbackComputer());
                ann.web.addComputer("ann@example.org", "pc" + i).wolPort = computers.get(i - 1).socket.getLocalPort();
            }
            MainActivity main = signIn();
            // four sessions open from the main screen's rows, each until its computer is shown
            for (int i = 1; i <= 4; i++) {
                // the last rows lie below the screen's edge: the user scrolls the list down to them
                if (i == 4) ((RecyclerView) main.findViewById(AppResources.Id.l9)).scrollToPosition(computers.size() - 1);
                FragmentActivity session = SessionScreenCase.tapTheRow(main, "pc" + i);
                waitFor(() -> shown(session, "SessionFragment") != null);
                assertNotNull(i + " " + statuses, shown(session, "SessionFragment"));
                // its touch hint, closed
                SessionScreenTest.bound(SessionScreenTest.session(session));
            }
            // a tap on the row of a fifth: refused, the screen says so and closes
            statuses.clear();
            Activity session = SessionScreenCase.tapTheRow(main, "pc5");
            waitFor(session::isFinishing);
            assertTrue(statuses.toString(), statuses.contains("PAUSE ERROR_FEAT_MAX_CONCURRENT null"));
            assertEquals(session.getString(com.galsario.remote.pad.v2.R.string.error_code_201), ShadowToast.getTextOfLatestToast());
            assertEquals(4, service.getSessionCnt());
        } finally {
            for (LoopbackComputer pc : computers) pc.close();
        }
    }
}
