package com.galsario.braravik.task.src;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.SignedIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// The service desk's channel list and a channel's support sessions, as its workers fetch them.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ServiceDeskTasksTest {
    @Rule
    public final SignedIn.StandIn ann = new SignedIn.StandIn();

    @Test
    public void listsTheChannelsAndTheSessionsOfAChannel() throws Exception {
        int helpdesk = ann.web.addChannel("7", "Helpdesk");
        int sales = ann.web.addChannel("7", "Sales");
        ann.web.addSupportSession("7", helpdesk, "Printer");
        ann.web.addSupportSession("7", sales, "Quote");
        BraravikClient client = ann.client();

        ChannelListTask channels = new ChannelListTask(client, 7);
        assertEquals(2, SignedIn.run(channels));
        assertEquals(2, channels.getChannelList().getChannels().size());
        assertEquals("Helpdesk", channels.getChannelList().getChannels().get(0).getName());
        assertEquals(Integer.valueOf(1), channels.getChannelList().getChannels().get(0).getSupportSessionNumber());

        SessionListTask sessions = new SessionListTask(client, 7, String.valueOf(helpdesk));
        assertEquals(2, SignedIn.run(sessions));
        assertEquals(1, sessions.getList().getSupportSessions().size());
        assertEquals("Printer", sessions.getList().getSupportSessions().get(0).getName());
    }

    @Test
    public void createsASupportSessionWithItsJoinCode() throws Exception {
        int helpdesk = ann.web.addChannel("7", "Helpdesk");
        BraravikClient client = ann.client();

        SendActionSsTask create = new SendActionSsTask(client, 7, String.valueOf(helpdesk), "Printer");
        assertEquals(2, SignedIn.run(create));
        assertEquals("Printer", create.getActionSs().getSupportSession().getName());
        assertEquals(9, create.getActionSs().getSupportSession().getCode().length());

        SessionListTask sessions = new SessionListTask(client, 7, String.valueOf(helpdesk));
        assertEquals(2, SignedIn.run(sessions));
        assertEquals(create.getActionSs().getSupportSession().getId(), sessions.getList().getSupportSessions().get(0).getId());
    }
}
