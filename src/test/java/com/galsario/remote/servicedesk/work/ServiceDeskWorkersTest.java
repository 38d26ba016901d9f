package com.galsario.remote.servicedesk.work;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.SignedIn;
import com.galsario.braravik.json.BraravikChannelListJson;
import com.galsario.braravik.json.BraravikSSListJson;
import com.galsario.braravik.json.BraravikSSServerInfoJson;
import com.galsario.braravik.json.BraravikSupportSessionJson;

import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.Executors;

import kotlin.coroutines.EmptyCoroutineContext;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

// The service desk's list work: each worker WorkManager creates, given its client the way ServiceDeskViewModel
// does, fetches the team's channels, a channel's support sessions or a session's computer and hands them on as the view
// model reads them.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ServiceDeskWorkersTest {
    @Rule
    public final SignedIn.StandIn ann = new SignedIn.StandIn();

    @After
    public void tearDown() {
        ChannelListWorker.instanceListener = null;
        SsListWorker.creationListener = null;
        SessionInfoWorker.creationListener = null;
        ServerInfoWorker.creationListener = null;
    }

    private static WorkerParameters params(Data input) {
        return new WorkerParameters(UUID.randomUUID(), input, Collections.<String>emptyList(),
                new WorkerParameters.RuntimeExtras(), 0, 0, Executors.newSingleThreadExecutor(),
                EmptyCoroutineContext.INSTANCE, null, null, null, null);
    }

    private static ListenableWorker.Result runWorker(Data input) {
        return new ChannelListWorker(RuntimeEnvironment.getApplication(), params(input)).doWork();
    }

    private static Data team(int teamId) {
        return ChannelListWorker.ChannelListArgs.toData(
                new ChannelListWorker.ChannelListArgs.ChannelListArgsBuilder().setTeamId(teamId).build());
    }

    @Test
    public void fetchesTheTeamsChannels() throws Exception {
        ann.web.addChannel("7", "Helpdesk");
        ann.web.addChannel("7", "Sales");
        BraravikClient client = ann.client();
        ChannelListWorker.instanceListener = worker -> worker.setContext(client);

        ListenableWorker.Result result = runWorker(team(7));

        assertTrue(result instanceof ListenableWorker.Result.Success);
        WorkPayload<BraravikChannelListJson> out =
                WorkPayload.fromData(result.getOutputData(), BraravikChannelListJson.class);
        assertEquals(2, out.resultCode);
        assertEquals(2, out.payload.getChannels().size());
        assertEquals("Sales", out.payload.getChannels().get(1).getName());
    }

    @Test
    public void fetchesAChannelsSupportSessions() throws Exception {
        int helpdesk = ann.web.addChannel("7", "Helpdesk");
        int sales = ann.web.addChannel("7", "Sales");
        ann.web.addSupportSession("7", helpdesk, "Printer");
        ann.web.addSupportSession("7", sales, "Quote");
        BraravikClient client = ann.client();
        SsListWorker.creationListener = worker -> worker.setBraravikContext(client);

        Data input = SsListWorker.SsListArgs.toInputData(new SsListWorker.SsListArgs.SsListArgsBuilder()
                .setTeamId(7).setChannelId(String.valueOf(helpdesk)).build());
        ListenableWorker.Result result = new SsListWorker(RuntimeEnvironment.getApplication(), params(input)).doWork();

        assertTrue(result instanceof ListenableWorker.Result.Success);
        BraravikSSListJson list = WorkPayload.fromData(result.getOutputData(), BraravikSSListJson.class).payload;
        assertEquals(1, list.getSupportSessions().size());
        assertEquals("Printer", list.getSupportSessions().get(0).getName());
    }

    @Test
    public void failsWithoutATeamOrAClient() throws Exception {
        BraravikClient client = ann.client();
        ChannelListWorker.instanceListener = worker -> worker.setContext(client);
        assertTrue(runWorker(Data.EMPTY) instanceof ListenableWorker.Result.Failure);

        ChannelListWorker.instanceListener = null;
        assertTrue(runWorker(team(7)) instanceof ListenableWorker.Result.Failure);
    }

    @Test
    public void fetchesOneSupportSessionAndReportsAnUnknownOne() throws Exception {
        int helpdesk = ann.web.addChannel("7", "Helpdesk");
        int printer = ann.web.addSupportSession("7", helpdesk, "Printer");
        BraravikClient client = ann.client();
        SessionInfoWorker.creationListener = worker -> worker.setBraravikContext(client);

        ListenableWorker.Result found = new SessionInfoWorker(RuntimeEnvironment.getApplication(), params(session(printer))).doWork();
        ListenableWorker.Result unknown = new SessionInfoWorker(RuntimeEnvironment.getApplication(), params(session(printer + 100))).doWork();

        assertTrue(found instanceof ListenableWorker.Result.Success);
        assertEquals("Printer", WorkPayload.fromData(found.getOutputData(), BraravikSupportSessionJson.class).payload.getName());
        assertTrue(unknown instanceof ListenableWorker.Result.Failure);
        assertEquals(40416, WorkResult.fromData(unknown.getOutputData()).errorJsonCode);
    }

    @Test
    public void fetchesTheComputerOfASessionItsCustomerConnected() throws Exception {
        int helpdesk = ann.web.addChannel("7", "Helpdesk");
        int printer = ann.web.addSupportSession("7", helpdesk, "Printer");
        ann.web.connectCustomer("7", printer, "Reception PC");
        BraravikClient client = ann.client();
        ServerInfoWorker.creationListener = worker -> worker.setBraravikContext(client);

        Data input = ServerInfoWorker.ServerInfoArgs.toInputData(new ServerInfoWorker.ServerInfoArgs.ServerInfoArgsBuilder()
                .setTeamId(7).setSessionId(printer).build());
        ListenableWorker.Result result = new ServerInfoWorker(RuntimeEnvironment.getApplication(), params(input)).doWork();

        assertTrue(result instanceof ListenableWorker.Result.Success);
        // the computer has been online since the customer connected it
        assertEquals(ann.web.supportSessionJson("7", printer).get("online_since").getAsString(),
                WorkPayload.fromData(result.getOutputData(), BraravikSSServerInfoJson.class).payload.getOnlineSince());
    }

    private static Data session(int sessionId) {
        return SessionInfoWorker.SessionInfoArgs.toInputData(new SessionInfoWorker.SessionInfoArgs.SessionInfoArgsBuilder()
                .setTeamId(7).setSessionId(sessionId).build());
    }
}
