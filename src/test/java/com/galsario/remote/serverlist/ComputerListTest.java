package com.galsario.remote.serverlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Looper;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.SignedIn;
import com.galsario.braravik.json.BraravikServerJson;
import com.galsario.braravik.task.ServersTask;
import com.galsario.remote.Resource;
import com.galsario.remote.bean.OptionEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.web.WebServicesStandIn;

import static org.robolectric.Shadows.shadowOf;

// My computers: the list of the account, its groups and favourites, against the stand-in web API.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ComputerListTest {
    private WebServicesStandIn web;
    private BraravikClient client;

    @Before
    public void setUp() throws Exception {
        web = new WebServicesStandIn().start();
        web.addAccount("ann@example.org", "secret");
        web.addAccount("bob@example.org", "secret");
        client = SignedIn.as(web, "ann@example.org", "secret");
    }

    @After
    public void tearDown() {
        web.close();
    }

    private List<String> listNames(String group) throws Exception {
        ServersTask task = new ServersTask.ServersTaskBuilder(client).setLevel(ServersTask.Level.ZERO)
                .setMode(ServersTask.Mode.VERBOSE).setTag(group).build();
        assertEquals(2, SignedIn.run(task));
        List<String> names = new ArrayList<>();
        for (BraravikServerJson server : task.getServers().getServers()) {
            names.add(server.getName());
        }
        Collections.sort(names);
        return names;
    }

    @Test
    public void listsTheComputersOfTheAccountOnly() throws Exception {
        web.addComputer("ann@example.org", "office");
        web.addComputer("ann@example.org", "home");
        web.addComputer("bob@example.org", "bob's");

        assertEquals(List.of("home", "office"), listNames(null));
    }

    @Test
    public void createsAGroupAndMovesAComputerIntoIt() throws Exception {
        WebServicesStandIn.Computer office = web.addComputer("ann@example.org", "office");
        web.addComputer("ann@example.org", "home");
        ServerOperationViewModel model = new ServerOperationViewModel();

        Resource<OptionEntry> group = SignedIn.settle(model.fetchServerInfo(client, "work"));
        assertEquals(Resource.Status.SUCCESS, group.status);
        int groupId = group.data.value;
        assertEquals(Resource.Status.SUCCESS,
                SignedIn.settle(model.addServerTags(client, groupId, List.of(office.uuid))).status);

        assertEquals("work", web.groupName(groupId));
        assertEquals(List.of("office"), listNames(String.valueOf(groupId)));
    }

    @Test
    public void renamesAndDeletesAGroup() throws Exception {
        WebServicesStandIn.Computer office = web.addComputer("ann@example.org", "office");
        int groupId = web.addGroup("ann@example.org", "work");
        office.tagId = groupId;
        ServerOperationViewModel model = new ServerOperationViewModel();

        assertEquals(Resource.Status.SUCCESS, SignedIn.settle(model.renameServer(client, groupId, "desk")).status);
        assertEquals("desk", web.groupName(groupId));

        assertEquals(Resource.Status.SUCCESS, SignedIn.settle(model.deleteServer(client, groupId)).status);
        assertNull(web.groupName(groupId));
        // its computers stay, in no group
        assertEquals(List.of("office"), listNames(null));
    }

    @Test
    public void addsAFavouriteAndLoadsItBack() throws Exception {
        WebServicesStandIn.Computer office = web.addComputer("ann@example.org", "office");
        FavoriteViewModel model = new FavoriteViewModel();

        Resource<FavoriteSyncResult> added = SignedIn.settle(model.actionFavorites(client, List.of(office.uuid), true));
        assertEquals(Resource.Status.SUCCESS, added.status);

        model.loadFavorites(client, 1);
        long end = System.currentTimeMillis() + 10000;
        while (model.getFavorites().getValue() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(model.getFavorites().getValue().getFavorComputers().contains(office.uuid));
    }
}
