package com.galsario.remote.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.SignedIn;
import com.galsario.remote.Resource;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.web.WebServicesStandIn;

// The computer detail screen's actions, through its view model, against the stand-in web API.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DetailViewModelTest {
    private WebServicesStandIn web;
    private BraravikClient client;
    private WebServicesStandIn.Computer pc;
    private final DetailViewModel model = new DetailViewModel();

    @Before
    public void setUp() throws Exception {
        web = new WebServicesStandIn().start();
        web.addAccount("ann@example.org", "secret");
        pc = web.addComputer("ann@example.org", "office");
        client = SignedIn.as(web, "ann@example.org", "secret");
    }

    @After
    public void tearDown() {
        web.close();
    }

    @Test
    public void renamesAndNotesTheComputer() throws Exception {
        assertEquals(Resource.Status.SUCCESS, SignedIn.settle(model.renameServer(client, pc.uuid, "home")).status);
        assertEquals(Resource.Status.SUCCESS, SignedIn.settle(model.updateNote(client, pc.uuid, "upstairs")).status);

        assertEquals("home", pc.name);
        assertEquals("upstairs", pc.note);
    }

    @Test
    public void restartsTheStreamerAndDisconnectsItsSessions() throws Exception {
        pc.sessions.add("remote", JsonParser.parseString("[{\"connected_by\":\"Ann's phone\"}]"));
        Resource<DetailViewModel.ResultData> restart = SignedIn.settle(model.fetchDefaultMode(client, pc.uuid));
        assertEquals(Resource.Status.SUCCESS, SignedIn.settle(model.fetchCheck(client, pc.uuid)).status);

        assertEquals(Resource.Status.SUCCESS, restart.status);
        assertEquals(DetailViewModel.MODE_DEFAULT, restart.data.data);
        assertTrue(pc.actions.contains("reboot_srs"));
        assertTrue(pc.actions.contains("disconn_srs"));
    }

    @Test
    public void deletesTheComputer() throws Exception {
        assertEquals(Resource.Status.SUCCESS, SignedIn.settle(model.fetchAuthTask(client, pc.uuid)).status);

        assertNull(web.computer(pc.uuid));
    }

    @Test
    public void aFailedRenameKeepsTheRequestedNameAndTheServerMessage() throws Exception {
        Resource<DetailViewModel.ResultData> result = SignedIn.settle(model.renameServer(client, "no-such-uuid", "home"));

        assertEquals(Resource.Status.ERROR, result.status);
        assertEquals("home", result.data.data);
        assertTrue(result.message, result.message.contains("no such computer"));
    }
}
