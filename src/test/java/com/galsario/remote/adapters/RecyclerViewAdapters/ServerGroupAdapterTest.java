package com.galsario.remote.adapters.RecyclerViewAdapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.galsario.remote.SearchFilter;
import com.galsario.remote.bean.ServerInfo;
import com.galsario.remote.serverlist.ServerItem;
import com.galsario.remote.serverlist.ServerItem2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The computer list in group view as ServerListFragment drives it: groups with their online
 * computers, collapse all / expand all / one group, and select all in edit mode.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ServerGroupAdapterTest {
    private final Set<String> collapsed = new HashSet<>();
    private ServerFilterState condition;
    private ServerGroupAdapter adapter;
    private ServerItem office;

    private static ServerItem group(int id, String label, ServerItem2... computers) {
        ServerItem group = new ServerItem.Builder().setKind(ServerItem.ServerItemKind.GROUP)
                .setId(id).setLabel(label).setEnabled(true).build();
        for (ServerItem2 computer : computers) {
            group.items.put(computer.getServerInfo().getGroupName(), computer);
        }
        return group;
    }

    private static ServerItem2 computer(String name, boolean online) {
        return new ServerItem2(new ServerInfo().setName(name).setOnline(online).setGroupName("id-" + name));
    }

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        condition = new ServerFilterState("user@example.com");
        adapter = new ServerGroupAdapter(activity, false, new ServerGroupAdapter.GroupStateStore() {
            @Override
            public Set<String> loadCollapsedTags() {
                return collapsed;
            }

            @Override
            public void saveCollapsedTags(Set<String> tags) {
            }
        }, condition, new SearchFilter());
        office = group(1, "Office", computer("Alpha", true), computer("Bravo", false));
        adapter.setItems(Arrays.asList(office, group(2, "Home", computer("Charlie", true)), group(3, "Lab")));
    }

    @Test
    public void groupsShowTheirOnlineComputers() {
        // Office (Alpha) and Home (Charlie); Bravo is offline and Lab is empty.
        assertEquals(4, adapter.getItemCount());
        condition.setShowOffLineDevice(true).setShowEmptyGroup(true);
        assertEquals(6, adapter.getItemCount());
    }

    @Test
    public void collapseAndExpand() {
        adapter.setEnabled(true);
        assertEquals("collapse all leaves the headers", 2, adapter.getItemCount());
        adapter.setShowAll(true);
        assertEquals(4, adapter.getItemCount());
        adapter.setSortOrder(0, office.getGroupTag());
        assertEquals("one group collapsed", 3, adapter.getItemCount());
        assertTrue(collapsed.contains(office.getGroupTag()));
    }

    @Test
    public void selectAllInEditMode() {
        adapter.setEditMode(true);
        adapter.reset();
        assertEquals(new HashSet<>(Arrays.asList("id-Alpha", "id-Charlie")), new HashSet<>(adapter.getSelectedIdList()));
        adapter.clearFilters();
        assertTrue(adapter.getSelectedIdList().isEmpty());
    }
}
