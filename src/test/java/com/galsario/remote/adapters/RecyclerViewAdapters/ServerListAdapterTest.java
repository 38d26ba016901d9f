package com.galsario.remote.adapters.RecyclerViewAdapters;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import com.galsario.remote.bean.ServerInfo;
import com.galsario.remote.SearchFilter;
import com.galsario.remote.serverlist.ServerItem2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The computer list of the main screen as ServerListFragment drives it: the filter state hides
 * offline computers and searches, the sort setting orders the list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ServerListAdapterTest {
    private ServerFilterState condition;
    private ServerListAdapter adapter;

    @Before
    public void setUp() {
        condition = new ServerFilterState("user@example.com");
        SearchFilter search = new SearchFilter();
        search.setComputerName(true);
        adapter = new ServerListAdapter(RuntimeEnvironment.getApplication(), false, condition, search);
        adapter.setSecondLabel("SORT_BY_COMPUTER_NAME", "SORT_IN_Ascending_ORDER");
        adapter.setItems(Arrays.asList(
                computer("Delta", true), computer("Bravo", true),
                computer("Charlie", false), computer("Alpha", true)));
    }

    private static ServerItem2 computer(String name, boolean online) {
        return new ServerItem2(new ServerInfo().setName(name).setOnline(online).setGroupName("id-" + name));
    }

    /** The names of the shown computers, in list order. */
    private List<String> shown() {
        adapter.setSelectedIds(Collections.emptySet());
        adapter.reset();
        return adapter.getSelectedNames();
    }

    @Test
    public void showsOnlineComputersSortedByName() {
        assertEquals(Arrays.asList("id-Alpha", "id-Bravo", "id-Delta"), shown());
    }

    @Test
    public void searchAndOfflineFilters() {
        condition.setSearching(true, "LT");
        assertEquals(Arrays.asList("id-Delta"), shown());

        condition.setSearching(false, null);
        condition.setShowOffLineDevice(true);
        assertEquals(4, adapter.getItemCount());

        condition.setSearching(true, "nothing");
        assertEquals(0, adapter.getItemCount());
    }

    @Test
    public void aSearchFilterClearedOfItsDomainFieldSearchesEveryFieldAgain() {
        SearchFilter domainOnly = new SearchFilter();
        domainOnly.setDomain(true);
        adapter.setFilter(domainOnly);
        condition.setSearching(true, "Alpha");
        // the filter's one field left goes: no field chosen searches them all, the name among them
        adapter.setFilter(new SearchFilter());
        assertEquals(Arrays.asList("id-Alpha"), shown());
    }

    @Test
    public void sortsOnlineFirstThenFavoritesOnly() {
        condition.setShowOffLineDevice(true);
        adapter.setSecondLabel("SORT_BY_COMPUTER_STATUS", "SORT_IN_Ascending_ORDER");
        adapter.setItems(Arrays.asList(
                computer("Charlie", false), computer("Bravo", true), computer("Alpha", true)));
        assertEquals(Arrays.asList("id-Alpha", "id-Bravo", "id-Charlie"), shown());

        adapter.setFavoriteIds(Collections.singleton("id-Charlie"));
        condition.setShowFavoritesOnly(true);
        assertEquals(Arrays.asList("id-Charlie"), shown());
    }
}
