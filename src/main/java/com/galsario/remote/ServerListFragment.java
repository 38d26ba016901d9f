package com.galsario.remote;

import android.app.Activity;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.galsario.braravik.BitFlags;
import com.galsario.braravik.auth.AuthProvider;
import com.galsario.braravik.json.BraravikCommandJson;
import com.galsario.braravik.task.ServersTask;
import com.galsario.remote.adapters.RecyclerViewAdapters.ConditionBuilder;
import com.galsario.remote.adapters.RecyclerViewAdapters.ConditionSet;
import com.galsario.remote.adapters.RecyclerViewAdapters.ListDisplayOptions;
import com.galsario.remote.adapters.RecyclerViewAdapters.SelectionCallback;
import com.galsario.remote.adapters.RecyclerViewAdapters.ServerFilterState;
import com.galsario.remote.adapters.RecyclerViewAdapters.ServerGroupAdapter;
import com.galsario.remote.adapters.RecyclerViewAdapters.ServerGroupAdapter2;
import com.galsario.remote.adapters.RecyclerViewAdapters.ServerListAdapter;
import com.galsario.remote.adapters.RecyclerViewAdapters.ServerListListener;
import com.galsario.remote.adapters.RecyclerViewAdapters.ViewPatternAdapter;
import com.galsario.remote.bean.OptionEntry;
import com.galsario.remote.bean.RecentServerItem;
import com.galsario.remote.bean.ServerInfo;
import com.galsario.remote.bean.SessionConfig;
import com.galsario.remote.bean.feature.FeatureManager;
import com.galsario.remote.dialog.CommonDialog;
import com.galsario.remote.dialog.FilterPopupWindow;
import com.galsario.remote.dialog.GroupSelectDialog;
import com.galsario.remote.dialog.RenameDialogFragment;
import com.galsario.remote.dialog.ServerListActionProgressDialog;
import com.galsario.remote.dialog.SortPopupWindow;
import com.galsario.remote.dialog.SshSessionListDialog;
import com.galsario.remote.dialog.WindowsCmdTypeDialog;
import com.galsario.remote.feature.FeatureViewModel;
import com.galsario.remote.braravik.BraravikCommandCenter;
import com.galsario.remote.braravik.NoOpTokenListener;
import com.galsario.remote.login.LoginView;
import com.galsario.remote.policy.FlavorPolicyBuilder;
import com.galsario.remote.policy.StbFlavorPolicy;
import com.galsario.remote.preference.UserPrefs;
import com.galsario.remote.serverlist.FavoriteSyncResult;
import com.galsario.remote.serverlist.FavoriteViewModel;
import com.galsario.remote.serverlist.OobeResultListener;
import com.galsario.remote.serverlist.RefreshScheduler;
import com.galsario.remote.serverlist.ServerItem;
import com.galsario.remote.serverlist.ServerItem2;
import com.galsario.remote.serverlist.ServerListGroup;
import com.galsario.remote.serverlist.ServerListState;
import com.galsario.remote.serverlist.ServerListViewModel;
import com.galsario.remote.serverlist.ServerListViewModelFactory;
import com.galsario.remote.serverlist.ServerListViewState;
import com.galsario.remote.serverlist.ServerListViews;
import com.galsario.remote.serverlist.ServerOperationViewModel;
import com.galsario.remote.serverlist.ServerRefresher;
import com.galsario.remote.serverlist.StbDownloadView;
import com.galsario.remote.service.CommandHandler;
import com.galsario.remote.service.DefaultBraravikCommandHandler;
import com.galsario.remote.service.PolicyManager;
import com.galsario.remote.service.message.Message2;
import com.galsario.remote.service.policy.DevicePolicy;
import com.galsario.remote.service.policy.UiControl;
import com.galsario.remote.utils.ChannelInfoProvider;
import com.galsario.remote.messagecenter.MessageCenterViewModel;
import com.galsario.remote.utils.NetworkUtils;
import com.galsario.remote.utils.SessionRegistry;
import com.galsario.remote.utils.StringUtils;
import com.galsario.remote.utils.ViewUtil;
import com.galsario.remote.utils.ViewUtils;

import app.ui.binding.AccountStepsBinding;
import app.ui.binding.FilterGroupBinding;
import app.ui.binding.GroupPatternBinding;
import app.ui.binding.RecyclerBinding;
import app.ui.binding.RemoteListBinding;
import app.ui.binding.ScheduleFilterBinding;

import app.serverlist.ViewModeItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The adapters, popups and dialogs created here call back into this fragment through the
 * interfaces it implements. Several methods cast the activity to MainActivity and the application
 * to RemoteApp, so the fragment must be hosted by those types.
 */
public class ServerListFragment extends Fragment implements SortPopupWindow.SortSubmitListener,
        ServerListListener, View.OnClickListener,
        SelectionCallback,
        GroupSelectDialog.GroupSelectListener {
    /**
     * The logger is named by a fixed tag rather than by the class. The static nested
     * AdapterSwitcher logs through it as well.
     */
    private static final Logger log = LoggerFactory.getLogger("ST-Refresh");
    public static final String TAG = "MAIN_FRAGMENT_REMOTE";

    // UI
    private RemoteListBinding binding;
    /**
     * setScheduleChecked checks this binding for null before use; while it is null, the schedule
     * radio is simply left untouched.
     */
    private ScheduleFilterBinding scheduleBinding;
    /**
     * This popup is shown by the group selector button. dismissPopups and onConfigurationChanged
     * both check it for null before dismissing it.
     */
    private PopupWindow sortPopup;
    private PopupWindow viewOptionsPopup;
    /**
     * Sort popup created in initPopups. This fragment registers itself as its submit listener, so
     * closing it reaches onDismiss, which starts a refresh.
     */
    private SortPopupWindow groupPopup;
    /**
     * Filter popup created lazily on the first tap of the filter icon and reused after that, so
     * its state persists between openings.
     */
    private FilterPopupWindow serverFilterDialog;
    /**
     * Width used by the group selector popup. It only grows: each click takes the larger of this
     * value and the measured width of the longest label. For example, 0 then a 320px label gives
     * 320, and a later 250px label keeps 320. The view options button uses its own local variable
     * instead.
     */
    private int popupWidth = 0;

    /**
     * Built by conditionObserver on the first view-state change. Later changes copy the tag, type
     * and empty-group flag into this same instance rather than replacing it.
     */
    private ConditionSet filterAdapterHolder;
    private ViewPatternAdapter viewOptionsAdapter;
    private ServerGroupAdapter2 groupListAdapter;

    /**
     * Receives the refresh instruction when a refresh succeeds. It stays null until onCreateView
     * runs, so refreshObserver checks it first.
     */
    private OobeResultListener serverListPresenter;
    private ServerListViews serverListView;

    private UserPrefs preferences;
    /**
     * Observable view and filter state loaded from preferences. AdapterSwitcher and
     * conditionObserver observe it between onStart and onStop, and most UI choices in this class
     * are written into it.
     */
    private ServerListViewState serverListCondition;
    /**
     * Active search filter shared with the adapters and the filter popup. Its hasAnyFilter result
     * picks the on or off icon.
     */
    private SearchFilter serverFilter;
    /**
     * Owns whichever RecyclerView adapter is current. It is created in onCreateView, so code that
     * runs earlier cannot reach an adapter.
     */
    private AdapterSwitcher adapterSwitcher;

    // ViewModel
    private ServerListViewModel serverListViewModel;
    private FavoriteViewModel favoritesViewModel;
    private ServerOperationViewModel serverActionViewModel;

    private ServerListCallback listener;
    private ServerListHost host;

    /**
     * Passed to setEditMode on every new adapter and set back to false by exitEditMode. This flag
     * therefore carries the edit-mode state across adapter swaps.
     */
    private boolean showOffline;
    /**
     * Selected server ids held by the fragment itself so they can outlive an adapter swap.
     * onSelectionUpdated replaces its contents with a copy of the adapter's set.
     */
    private final Set<String> selectedIds = new HashSet<>();
    /**
     * Group item that was last long-pressed. The rename and delete listeners read its id, so those
     * dialogs act on the most recently pressed item.
     */
    private ServerItem selectedServerList;

    /**
     * Name last submitted to the rename or create-group dialog. It is kept so that an error can
     * reopen the dialog with the user's own text.
     */
    private String pendingGroupName;

    private MenuItem searchMenuItem;
    private SearchView searchView;
    private ImageView filterIcon;
    private Boolean hasSelection = Boolean.FALSE;

    /**
     * Registered as a field initializer because registerForActivityResult must be called before
     * the fragment is created. A refresh happens only when the detail screen returns RESULT_OK and
     * the boolean extra "refresh" is true; a missing extra counts as false.
     */
    private final androidx.activity.result.ActivityResultLauncher<Intent> activityResultLauncher = registerForActivityResult(
            new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Intent data = result.getData();
                    if (data != null && data.getBooleanExtra("refresh", false)) {
                        serverListViewModel.scheduleRefresh(0L, TimeUnit.SECONDS);
                    }
                }
            });

    /**
     * Swipe-to-refresh handler. The refresh button and onDismiss call it directly after turning
     * the spinner on themselves.
     */
    private final SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            serverListViewModel.scheduleRefresh(0L, TimeUnit.MILLISECONDS);
        }
    };

    /**
     * Reacts to connectivity broadcasts. When the device is online it decides whether and when to
     * refresh; when it is offline it stops the refresher, clears the data and dismisses any
     * popups.
     */
    private class NetworkChangeReceiver extends BroadcastReceiver {
        // a server list older than this is refreshed as soon as the network is back
        private static final long OUTDATED_MINUTES = 5L;
        /**
         * A three-state flag. It stays null until the first broadcast, so the first online event
         * takes the outdated or never-refreshed branch instead of the delayed branch meant for
         * coming back from offline. It only ever holds Boolean.TRUE, Boolean.FALSE or null.
         */
        private Boolean lastOnline = null; // track previous state

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            log.trace("intent.action:{}", action);
            // registerNetworkReceiver adds only CONNECTIVITY_ACTION to the filter, so every other
            // action falls through to the no-op default.
            switch (action) {
                case ConnectivityManager.CONNECTIVITY_ACTION:
                    boolean onLine = NetworkUtils.isNetworkAvailable(context);
                    if (onLine) {
                        // Clears the flag that the offline branch sets. stateObserver forwards
                        // this flag to ServerListViews.setFavorite.
                        serverListState.setFavorite(false);
                        long refreshElapsed = serverListViewModel.getElapsedTime();
                        // An elapsed time of 0 is treated as never refreshed, not as fresh. For
                        // example, 360000 ms is more than 300000 ms, so the list is outdated;
                        // 120000 ms is not, so the list is kept.
                        boolean isOutdated = refreshElapsed != 0L && refreshElapsed > TimeUnit.MINUTES.toMillis(OUTDATED_MINUTES);
                        // While a load is running, no further refresh is scheduled, but lastOnline
                        // is still updated below.
                        if (!serverListViewModel.isLoading()) {
                            // This is a reference comparison. It works because lastOnline is only
                            // ever assigned the Boolean.FALSE and Boolean.TRUE constants, so any
                            // new assignment must keep using those constants or null.
                            if (lastOnline == Boolean.FALSE) {
                                log.trace("switch from OFFLINE mode, resume foreground refresh after some delay to avoid Network status jitter");
                                // Coming back from offline waits 3 seconds before refreshing,
                                // because the network state can flip several times in quick
                                // succession.
                                serverListViewModel.scheduleRefresh(3L, TimeUnit.SECONDS);
                            } else if (isOutdated) {
                                log.trace("serverList outdated too long, try to refresh");
                                serverListViewModel.scheduleRefresh(0L, TimeUnit.MILLISECONDS);
                            } else if (refreshElapsed == 0L) {
                                // Nothing has been loaded yet (elapsed is 0), so the refresh
                                // starts at once.
                                serverListViewModel.scheduleRefresh(0L, TimeUnit.MILLISECONDS);
                            } else {
                                log.trace("refreshElapsed:{} ms too short", refreshElapsed);
                            }
                        }
                        lastOnline = Boolean.TRUE;
                    } else {
                        // Offline path: setting the favorite flag to true switches the view state,
                        // the adapter is marked visible, the refresher is stopped, the data is
                        // cleared, and any open popup is dismissed.
                        log.warn("network is not available, flush serverlist and abort refresh agent");
                        serverListState.setFavorite(true);
                        // getComputerAdapter casts the current adapter to ConditionBuilder, so
                        // this step relies on AdapterSwitcher having built an adapter already.
                        adapterSwitcher.getComputerAdapter().setVisible(true);
                        serverListViewModel.stop();
                        serverListViewModel.clearData();
                        dismissPopups();
                        lastOnline = Boolean.FALSE;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * A single instance, so that registerNetworkReceiver and unregisterNetworkReceiver pass the
     * same object to the activity.
     */
    private final NetworkChangeReceiver networkReceiver = new NetworkChangeReceiver();

    /**
     * Closes every popup that exists. Only the filter popup is checked with isShowing first; the
     * others are dismissed directly.
     */
    private void dismissPopups() {
        if (sortPopup != null) {
            sortPopup.dismiss();
        }
        if (groupPopup != null) {
            groupPopup.dismiss();
        }
        if (viewOptionsPopup != null) {
            viewOptionsPopup.dismiss();
        }
        if (serverFilterDialog != null && serverFilterDialog.isShowing()) {
            serverFilterDialog.dismiss();
        }
    }

    /**
     * Observable display flags: selection, hidden, loading, archived (search expanded), count,
     * total, expanded and so on. stateObserver mirrors them onto the views. Note that the loading
     * flag here is set only when the group type is 3, which is schedule mode.
     */
    private final ServerListState serverListState = new ServerListState();

    /**
     * Each notification pushes every flag, not just the one that changed. That keeps
     * ServerListViews fully in sync no matter which setter fired.
     */
    private final Observer stateObserver = new Observer() {
        @Override
        public void update(Observable o, Object arg) {
            serverListView.setSelected(serverListState.isSelected())
                    .setFavorite(serverListState.isFavorite())
                    .setHidden(serverListState.isHidden())
                    .setPinned(serverListState.isPinned())
                    .setLoading(serverListState.isLoading())
                    .setArchived(serverListState.isArchived(), serverListState.getKeyword())
                    .setCount(serverListState.getCount())
                    .setTotal(serverListState.getTotal())
                    .setVisible(serverListState.isVisible())
                    .setExpanded(serverListState.isExpanded());
        }
    };

    /**
     * Handles taps in the view options popup. Each row's view carries its ViewModeItem as a tag,
     * and that tag decides which setting is toggled.
     */
    private final RecyclerItemTouchListener.OnItemClickListener itemActionListener = new RecyclerItemTouchListener.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            // The adapter must set the ViewModeItem as the row's tag; otherwise this cast fails.
            final ViewModeItem model = (ViewModeItem) view.getTag();

            // A disabled option only shows a toast and changes nothing, including its checkbox.
            if (!model.isEnabled()) {
                Toast.makeText(getActivity(), R.string.view_option_disabled, Toast.LENGTH_SHORT).show();
                return;
            }
            ViewModeItem.ViewMode mode = model.getType();
            // Most cases flip one boolean on serverListCondition, which AdapterSwitcher observes.
            // For example, compact false becomes true, which changes ListDisplayOptions and
            // rebuilds the adapter.
            switch (mode) {
                case VP_COMPUTER: {
                    // Selecting the flat list or the group layout sets the view type itself, not a
                    // toggle; AdapterSwitcher turns this into the isGroup flag.
                    serverListCondition.setViewType(ViewModeItem.ViewMode.VP_COMPUTER);
                }
                break;
                case VP_GROUP: {
                    serverListCondition.setViewType(ViewModeItem.ViewMode.VP_GROUP);
                }
                break;
                case VP_COMPACT: {
                    boolean isChecked = !serverListCondition.isCompactMode();
                    serverListCondition.setCompactMode(isChecked);
                }
                break;
                case VP_SHOW_OFFLINE: {
                    boolean isChecked = !serverListCondition.isShowOffLineDevice();
                    serverListCondition.setShowOffLineDevice(isChecked);
                }
                break;
                case VP_SHOW_DEVICE_NAME: {
                    boolean isChecked = !serverListCondition.isShowDeviceName();
                    serverListCondition.setShowDeviceName(isChecked);
                }
                break;
                case VP_SHOW_LOGON_USER: {
                    boolean isChecked = !serverListCondition.isShowLogonUser();
                    serverListCondition.setShowLogonUser(isChecked);
                }
                break;
                case VP_SHOW_NOTES:
                    serverListCondition.setShowNotes(!serverListCondition.isShowNotes());
                    break;
                case VP_COLLAPSE_ALL:
                    // Collapse and expand apply only to the group adapter. The adapter is reached
                    // through its ConditionBuilder cast, and then fully rebound with
                    // notifyDataSetChanged.
                    if (adapterSwitcher.getAdapter() instanceof ServerGroupAdapter) {
                        adapterSwitcher.getComputerAdapter().setEnabled(true);
                        adapterSwitcher.getAdapter().notifyDataSetChanged();
                    }
                    break;
                case VP_EXPAND_ALL:
                    if (adapterSwitcher.getAdapter() instanceof ServerGroupAdapter) {
                        adapterSwitcher.getComputerAdapter().setShowAll(true);
                        adapterSwitcher.getAdapter().notifyDataSetChanged();
                    }
                    break;
                case VP_SHOW_FAVORITES_ONLY: {
                    serverListCondition.setShowFavoritesOnly(!serverListCondition.isShowFavoritesOnly());
                }
                break;
                case VP_SHOW_DOMAIN: {
                    serverListCondition.setShowDomain(!serverListCondition.isShowDomain());
                }
                break;
                default:
                    break;
            }

            // just update the check box of current item
            if (mode != ViewModeItem.ViewMode.VP_COLLAPSE_ALL && mode != ViewModeItem.ViewMode.VP_EXPAND_ALL) {
                viewOptionsAdapter.toggleViewPattern(mode, position);
            }
        }

        @Override
        public void onItemLongClick(View view, int position) {
        }
    };

    /**
     * Rebuilds a ConditionSet from the current view state whenever serverListCondition changes.
     * Holders that took the first instance see the updates because later values are copied into
     * that same object.
     */
    private final Observer conditionObserver = new Observer() {
        @Override
        public void update(Observable o, Object arg) {
            if (o instanceof ServerListViewState) {
                ConditionSet newFilter = buildConditionSet(serverListCondition);
                if (filterAdapterHolder == null) {
                    filterAdapterHolder = newFilter;
                } else {
                    filterAdapterHolder.setTag(newFilter.getTag(), newFilter.getType())
                            .setShowEmptyGroup(newFilter.isShowEmptyGroup());
                }
            }
        }
    };

    /**
     * PolicyManager reports an Integer here. A value above 0 turns notes on, while 0 or a negative
     * value turns them off. initViewOptions then rebuilds the options popup, which can force notes
     * off again if the device policy denies access to them.
     */
    private final Observer serviceObserver = new Observer() {
        @Override
        public void update(Observable o, Object arg) {
            if ((o instanceof PolicyManager) && (arg instanceof Integer)) {
                serverListCondition.setShowNotes(((Integer) arg).intValue() > 0);
                initViewOptions();
            }
        }
    };

    /**
     * Registered in onStart and removed in onStop; its body takes no action.
     */
    private final androidx.lifecycle.Observer<FeatureManager> userFeatureObserver = new androidx.lifecycle.Observer<FeatureManager>() {
        @Override
        public void onChanged(FeatureManager userFeature) {
        }
    };

    /**
     * Sorts the groups in place and hands them to the group list adapter. When not in schedule
     * mode, it checks that the saved group id and type still exist; a match returns early and
     * keeps the selection, and no match resets to group type 0 with a null id.
     */
    private final androidx.lifecycle.Observer<List<ServerListGroup.ServerListItem>> groupsObserver = new androidx.lifecycle.Observer<List<ServerListGroup.ServerListItem>>() {
        @Override
        public void onChanged(List<ServerListGroup.ServerListItem> groups) {
            Collections.sort(groups, new ServerListGroup.ItemComparator());
            groupListAdapter.setItems(groups);

            if (groups != null && !serverListState.isLoading()) {
                // in case selection is not valid, reset to default
                for (ServerListGroup.ServerListItem listItem : groups) {
                    if (listItem.matches(serverListCondition.getGroupId(), serverListCondition.getGroupType())) {
                        return;
                    }
                }
                // Type 0 maps to no ServerItemKind in toScheduleType, and a type other than 3
                // turns the loading flag off.
                applyGroupFilter(0, null);
            }
        }
    };

    /**
     * Maps refresh results to the spinner and to the empty-state flags. resource.data is read
     * before the switch, so every status, LOADING included, must arrive with non-null data.
     */
    private final androidx.lifecycle.Observer<Resource<ServerRefresher.RefreshResult>> refreshObserver = new androidx.lifecycle.Observer<Resource<ServerRefresher.RefreshResult>>() {
        @Override
        public void onChanged(Resource<ServerRefresher.RefreshResult> resource) {
            log.trace("refreshResourceObs, resource:{}", resource);
            // The selected flag follows whether the refresh arguments had cloud enabled. It is set
            // for every status, not only on success.
            serverListState.setSelected(resource.data.arguments.isCloudEnabled());
            switch (resource.status) {
                case SUCCESS:
                    serverListView.setRefreshing(false);
                    serverListState.setHidden(false);
                    if (serverListPresenter != null) {
                        // Forwards the server instruction to the download/empty-state presenter so
                        // it can choose what to show.
                        serverListPresenter.onResult(resource.data.instruction);
                    }
                    break;
                case ERROR:
                    serverListView.setRefreshing(false);
                    // Error code 1 sets the hidden flag, code 8 shows the refresh-failed toast,
                    // and any other code only stops the spinner.
                    switch (resource.data.error) {
                        case 1:
                            serverListState.setHidden(true);
                            break;
                        case 8:
                            Toast.makeText(getContext(), R.string.refresh_failed, Toast.LENGTH_LONG).show();
                            break;
                        default:
                            break;
                    }
                    break;
                case CANCEL:
                    serverListView.setRefreshing(false);
                    break;
                case LOADING:
                    serverListView.setRefreshing(true);
                    break;
                default:
                    break;
            }
        }
    };

    private final androidx.lifecycle.Observer<RefreshScheduler.RefreshSchedule> scheduleObserver = new androidx.lifecycle.Observer<RefreshScheduler.RefreshSchedule>() {
        @Override
        public void onChanged(RefreshScheduler.RefreshSchedule resource) {
            // Null and background schedules are ignored, so a schedule delivered again does
            // not restart the indicator. Any state other than PENDING turns the indicator off.
            if (resource == null || resource.background) return;
            log.trace("RefreshSchedule, resource:{}", resource.state);
            switch (resource.state) {
                case PENDING:
                    serverListView.setScheduleRefreshing(true);
                    break;
                default:
                    serverListView.setScheduleRefreshing(false);
                    break;
            }
        }
    };

    /**
     * Chooses and builds the RecyclerView adapter. A ServerListViewState change is translated into
     * the ListDisplayOptions and ServerFilterState held here. A ListDisplayOptions notification
     * then tears down the old adapter and builds the new one. It reaches the fragment's private
     * fields through the fragment reference. Notifications from ServerFilterState match neither
     * branch of update.
     */
    private static class AdapterSwitcher implements Observer {
        private final ListDisplayOptions condition;
        private final ServerFilterState filterCondition;
        private final ServerListFragment fragment;
        /**
         * Loads and saves collapsed group ids; it is backed by preferences in onCreateView.
         */
        private final ServerGroupAdapter.GroupStateStore persister;

        /**
         * Null until the first ListDisplayOptions notification. Both adapter classes are used
         * through the ConditionBuilder cast, so each must implement it.
         */
        private RecyclerView.Adapter currentAdapter;

        public AdapterSwitcher(ServerListFragment fragment, @androidx.annotation.NonNull ListDisplayOptions condition, @androidx.annotation.NonNull ServerFilterState filterCondition, @androidx.annotation.NonNull ServerGroupAdapter.GroupStateStore persister) {
            this.fragment = fragment;
            this.condition = condition;
            this.filterCondition = filterCondition;
            this.persister = persister;
        }

        /**
         * Called once in onCreateView. The fragment separately adds this object to
         * serverListCondition in onStart.
         */
        private void attachObservers() {
            condition.addObserver(this);
            filterCondition.addObserver(this);
        }

        /**
         * Builds both option objects from the same current view state, so layout and filter start
         * consistent.
         */
        public static AdapterSwitcher create(@androidx.annotation.NonNull ServerListFragment fragment, @androidx.annotation.NonNull ServerListViewState condition, @androidx.annotation.NonNull ServerGroupAdapter.GroupStateStore persister) {
            return new AdapterSwitcher(fragment, createCondition(condition), createFilterCondition(condition), persister);
        }

        /**
         * Schedule is chosen when the group type is 3, and group when the view type is VP_GROUP.
         * For example, type 3 with VP_COMPUTER gives schedule true and group false, and update
         * checks schedule first.
         */
        private static ListDisplayOptions createCondition(@androidx.annotation.Nullable ServerListViewState condition) {
            if (condition == null) return null;
            return new ListDisplayOptions().setCompact(condition.isCompactMode())
                    .setGroup(ViewModeItem.ViewMode.VP_GROUP == condition.getViewType())
                    .setSchedule(3 == condition.getGroupType());
        }

        /**
         * The domain is shown only when both domain and logon user are on. For example, domain
         * true with logon user false gives false.
         */
        private static ServerFilterState createFilterCondition(@androidx.annotation.Nullable ServerListViewState condition) {
            if (condition == null) return null;
            return new ServerFilterState(condition.getSavedSearchKey())
                    .setShowCompactDevice(condition.isShowDeviceName())
                    .setShowLogonUser(condition.isShowLogonUser())
                    .setShowOffLineDevice(condition.isShowOffLineDevice())
                    .setGroup(condition.getGroupId(), toScheduleType(condition.getGroupType()))
                    .setSearching(condition.isSearching(), condition.getSearchKey())
                    .setShowEmptyGroup(condition.isShowEmptyGroup())
                    .setShowNotes(condition.isShowNotes())
                    .setShowFavoritesOnly(condition.isShowFavoritesOnly())
                    .setShowDomain(condition.isShowDomain() && condition.isShowLogonUser());
        }

        /**
         * Maps group types 1, 2 and 3 to kinds. Any other value, including the 0 used by the reset
         * in groupsObserver, gives null.
         */
        private static ServerItem.ServerItemKind toScheduleType(int groupType) {
            switch (groupType) {
                case 1:
                    return ServerItem.ServerItemKind.DEFAULT_GROUP;
                case 2:
                    return ServerItem.ServerItemKind.GROUP;
                case 3:
                    return ServerItem.ServerItemKind.SCHEDULE;
            }
            return null;
        }

        /**
         * An unchecked cast of the current adapter. It returns null before any adapter is built.
         */
        public ConditionBuilder getComputerAdapter() {
            return (ConditionBuilder) currentAdapter;
        }

        public RecyclerView.Adapter getAdapter() {
            return currentAdapter;
        }

        /**
         * Only onChanged is overridden, so the count is updated on full notifyDataSetChanged
         * calls. Range notifications such as notifyItemInserted hit the empty defaults of
         * AdapterDataObserver and leave the count as it was.
         */
        private final RecyclerView.AdapterDataObserver scrollObserver = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                if (currentAdapter == null) return;
                fragment.serverListState.setCount(currentAdapter.getItemCount());
            }
        };

        @Override
        public void update(Observable o, Object arg) {
            // Layout changed: the old adapter is detached and a new one is built.
            if (o instanceof ListDisplayOptions) {
                // detach obsolete adapter
                if (currentAdapter != null) {
                    // Stops the old adapter from writing its count into serverListState.
                    currentAdapter.unregisterAdapterDataObserver(scrollObserver);
                    // Selection hand-off. The set is cleared, then refilled from the old adapter
                    // only when moving from the group adapter to the flat list, or from the flat
                    // list to the group layout.
                    fragment.selectedIds.clear();
                    if (currentAdapter instanceof ServerGroupAdapter) {
                        ((ServerGroupAdapter) currentAdapter).persistCollapsedTags();
                        if (fragment.serverListCondition.getViewType() == ViewModeItem.ViewMode.VP_COMPUTER) {
                            fragment.selectedIds.addAll(((ServerGroupAdapter) currentAdapter).getSelectedIds());
                            ((ServerGroupAdapter) currentAdapter).getSelectedIds().clear();
                        }
                    } else if (currentAdapter instanceof ServerListAdapter && condition.isGroup()) {
                        fragment.selectedIds.addAll(((ServerListAdapter) currentAdapter).getSelectedIds());
                        ((ServerListAdapter) currentAdapter).getSelectedIds().clear();
                    }
                    // Runs on every swap after the first. With a host attached, exitEditMode also
                    // clears selectedIds and sets showOffline to false, so the edit mode and
                    // selection passed to the new adapter below are already reset in that case.
                    fragment.exitEditMode();
                }

                // create a new adapter instance
                if (condition.isSchedule()) {
                    ServerGroupAdapter groupAdapter = new ServerGroupAdapter(fragment.getContext(), condition.isCompact(), true, persister, filterCondition, fragment.serverFilter);
                    // currentAdapter must be assigned before pushServerListParams, because that
                    // method reaches the adapter through getComputerAdapter.
                    currentAdapter = groupAdapter;
                    groupAdapter.setOptions(fragment);
                    fragment.pushServerListParams();
                    fragment.serverListState.setExpanded(false);
                    // Seeds the new adapter with the value the LiveData already holds, instead of
                    // waiting for the next emission. A null value gives a total of 0.
                    Collection<ServerItem> items = fragment.serverListViewModel.getScheduleGroupsLiveData().getValue();
                    groupAdapter.setItems(items);
                    // Favorites are applied only once they have loaded; favoritesObserver supplies
                    // them later otherwise.
                    if (fragment.favoritesViewModel.getFavorites().getValue() != null)
                        groupAdapter.setFavoriteIds(fragment.favoritesViewModel.getFavorites().getValue().getFavorComputers());
                    fragment.serverListState.setTotal(items == null ? 0 : items.size());

                    ((ServerGroupAdapter) currentAdapter).setSelectAllListener(fragment);
                } else if (condition.isGroup()) {
                    // The group adapter, unlike the schedule variant, gets edit mode and the
                    // preserved selection.
                    ServerGroupAdapter groupAdapter = new ServerGroupAdapter(fragment.getContext(), condition.isCompact(), persister, filterCondition, fragment.serverFilter);
                    currentAdapter = groupAdapter;

                    groupAdapter.setSelectAllListener(fragment);
                    ((ServerGroupAdapter) currentAdapter).setEditMode(fragment.showOffline);
                    ((ServerGroupAdapter) currentAdapter).setSelectedIds(fragment.selectedIds);
                    ServerGroupAdapter currentGroupAdapter = (ServerGroupAdapter) currentAdapter;
                    currentGroupAdapter.setOptions(fragment);
                    fragment.pushServerListParams();
                    // The expanded flag is true only in the group layout. The groups observer in
                    // onCreateView uses it to decide whether new group data reaches this adapter.
                    fragment.serverListState.setExpanded(true);

                    if (fragment.favoritesViewModel.getFavorites().getValue() != null)
                        currentGroupAdapter.setFavoriteIds(fragment.favoritesViewModel.getFavorites().getValue().getFavorComputers());
                    Collection<ServerItem> items = fragment.serverListViewModel.getGroupsLiveData().getValue();
                    currentGroupAdapter.setItems(items);
                    fragment.serverListState.setTotal(items == null ? 0 : items.size());
                } else {
                    // Leaving group layouts turns off searching by group name, both in preferences
                    // and in the live filter.
                    fragment.preferences.setSearchFilterGroup(false);
                    fragment.serverFilter.setGroupName(false);

                    ServerListAdapter listAdapter = new ServerListAdapter(fragment.getContext(), condition.isCompact(), filterCondition, fragment.serverFilter);
                    currentAdapter = listAdapter;
                    listAdapter.setEditMode(fragment.showOffline);

                    ((ServerListAdapter) currentAdapter).setSelectAllListener(fragment);
                    ((ServerListAdapter) currentAdapter).setSelectedIds(fragment.selectedIds);
                    ServerListAdapter currentListAdapter = (ServerListAdapter) currentAdapter;
                    currentListAdapter.setOptions(fragment);
                    fragment.pushServerListParams();
                    fragment.serverListState.setExpanded(false);

                    if (fragment.favoritesViewModel.getFavorites().getValue() != null)
                        currentListAdapter.setFavoriteIds(fragment.favoritesViewModel.getFavorites().getValue().getFavorComputers());
                    Collection<ServerItem2> items = fragment.serverListViewModel.getServersLiveData().getValue();
                    currentListAdapter.setItems(items);
                    fragment.serverListState.setTotal(items == null ? 0 : items.size());
                }

                log.trace("change server adapter to {}, isSchedule:{}, isCompact:{}, isGroup:{}",
                        currentAdapter,
                        condition.isSchedule(),
                        condition.isCompact(),
                        condition.isGroup()
                );

                // The order matters. The adapter is attached, the count observer is registered,
                // and then notifyDataSetChanged makes scrollObserver record the new adapter's item
                // count once.
                fragment.binding.remoteRecyclerView.setAdapter(currentAdapter);
                currentAdapter.registerAdapterDataObserver(scrollObserver);
                currentAdapter.notifyDataSetChanged();
            } else if (o instanceof ServerListViewState) {
                ServerListViewState state = (ServerListViewState) o;
                ListDisplayOptions newDisplayOption = createCondition(state);
                if (newDisplayOption != null) {
                    // If this changes a layout flag, the ListDisplayOptions branch above is what
                    // rebuilds the adapter.
                    this.condition.setCompact(newDisplayOption.isCompact()).setGroup(newDisplayOption.isGroup()).setSchedule(newDisplayOption.isSchedule());
                }
                ServerFilterState newFilter = createFilterCondition(state);
                if (newFilter != null) {
                    // Copies every filter field. The domain is again shown only when both domain
                    // and logon user are on.
                    filterCondition.setShowCompactDevice(newFilter.isShowCompactDevice())
                            .setShowLogonUser(newFilter.isShowLogonUser())
                            .setShowOffLineDevice(newFilter.isShowOffLineDevice())
                            .setGroup(newFilter.getGroupId(), newFilter.getGroupType())
                            .setSearching(newFilter.isSearching(), newFilter.getSearchKey())
                            .setShowNotes(newFilter.isShowNotes())
                            .setShowFavoritesOnly(newFilter.isShowFavoritesOnly())
                            .setShowDomain(newFilter.isShowDomain() && newFilter.isShowLogonUser())
                            .setShowEmptyGroup(newFilter.isShowEmptyGroup());

                    // When a column is hidden, the preference for searching that field is turned
                    // off too. Showing the column again does not turn the preference back on.
                    if (!newFilter.isShowCompactDevice()) {
                        fragment.preferences.setSearchFilterDevice(false);
                    }
                    if (!newFilter.isShowLogonUser()) {
                        fragment.preferences.setSearchFilterUser(false);
                    }
                    if (!newFilter.isShowNotes()) {
                        fragment.preferences.setSearchFilterNotes(false);
                    }

                    // The shared filter is refreshed from the new state and handed to whichever
                    // adapter is current, and then the icon is updated.
                    fragment.serverFilter.applyConditions(state);

                    if (currentAdapter instanceof ServerGroupAdapter) {
                        ((ServerGroupAdapter) currentAdapter).setFilter(fragment.serverFilter);
                    } else if (currentAdapter instanceof ServerListAdapter) {
                        ((ServerListAdapter) currentAdapter).setFilter(fragment.serverFilter);
                    }

                    // filterIcon exists only after the options menu has been created.
                    if (fragment.filterIcon != null) {
                        fragment.filterIcon.setImageResource(fragment.serverFilter.hasAnyFilter() ? R.drawable.ic_filter_on : R.drawable.ic_filter_off);
                    }
                }
            }
        }
    }

    /**
     * Registered in onViewCreated with RESUMED, so the menu is added only while the view is
     * resumed and goes away with the view lifecycle.
     */
    private final androidx.core.view.MenuProvider menuProvider = new androidx.core.view.MenuProvider() {
        @Override
        public void onCreateMenu(@androidx.annotation.NonNull Menu menu, @androidx.annotation.NonNull MenuInflater menuInflater) {
            log.trace("");
            // Clears first so that rebuilding the menu does not duplicate its items.
            menu.clear();
            menuInflater.inflate(R.menu.server_list, menu);

            MenuItem item = menu.findItem(R.id.menu_upgrade);
            if (item != null) {
                item.setVisible(true);
            }

            // The search item stays hidden. Its action view must contain the search_view and
            // filter_icon ids, because both are looked up and used below.
            MenuItem searchItem = menu.findItem(R.id.menu_search);
            if (searchItem != null) {
                searchMenuItem = searchItem;
                searchItem.setVisible(false);
                searchView = (SearchView) searchItem.getActionView().findViewById(R.id.search_view);
                if (searchView != null) {
                    // Expanding and then collapsing the action view settles the SearchView in its
                    // iconified state after it is set up.
                    searchView.onActionViewExpanded();

                    try {
                        // A failure to attach the searchable info is logged, and the setup of the
                        // rest of the menu continues.
                        SearchManager manager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
                        searchView.setSearchableInfo(
                                manager.getSearchableInfo(getActivity()
                                        .getComponentName()));
                    } catch (Exception e) {
                        log.error("mSearchView setSearchableInfo error:\n", e);
                    }
                    searchView.setIconifiedByDefault(true);
                    searchView.onActionViewCollapsed();
                    // Returning true consumes the close event, so SearchView skips its default
                    // clearing and iconifying.
                    searchView.setOnCloseListener(new SearchView.OnCloseListener() {
                        @Override
                        public boolean onClose() {
                            return true;
                        }
                    });

                    searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                        @Override
                        public boolean onQueryTextChange(String newText) {
                            // An empty text means not searching. For example, "" leads to
                            // setSearch(false, "") and clears the search filter.
                            serverListState.setKeyword(newText);
                            serverListCondition.setSearch(!TextUtils.isEmpty(newText), newText); // update filter
                            return true;
                        }


                        @Override
                        public boolean onQueryTextSubmit(String query) {
                            searchView.clearFocus();
                            return true;
                        }
                    });
                }

                // The archived flag records that search was expanded. When the menu is rebuilt,
                // search is re-expanded, four actions are hidden, and the stored keyword is
                // re-submitted.
                if (serverListState.isArchived()) {
                    if (searchMenuItem != null) {
                        searchMenuItem.expandActionView();
                    }
                    menu.findItem(R.id.menu_notification).setVisible(false);
                    menu.findItem(R.id.menu_more).setVisible(false);
                    menu.findItem(R.id.menu_add_server).setVisible(false);
                    menu.findItem(R.id.menu_manage).setVisible(false);
                    searchView.setQuery(serverListState.getKeyword(), true);
                }

                searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
                    @Override
                    public boolean onMenuItemActionCollapse(MenuItem item) {
                        serverListState.setArchived(false);
                        return true;
                    }

                    @Override
                    public boolean onMenuItemActionExpand(MenuItem item) {
                        serverListState.setArchived(true);
                        return true;
                    }
                });

                // The inline search field in the layout feeds the same keyword and search state as
                // the toolbar search view.
                binding.searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextChange(String newText) {
                        serverListState.setKeyword(newText);
                        serverListCondition.setSearch(!TextUtils.isEmpty(newText), newText); // update filter
                        return true;
                    }

                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        binding.searchView.clearFocus();
                        return true;
                    }
                });

                // On expand, it marks search active and hides four actions. On collapse, it
                // rebuilds the menu, clears the keyword and search state, and shows notifications
                // again only when NotificationCache reports a kind.
                MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
                    @Override
                    public boolean onMenuItemActionExpand(MenuItem menuItem) {
                        serverListState.setArchived(true);

                        menu.findItem(R.id.menu_notification).setVisible(false);
                        menu.findItem(R.id.menu_more).setVisible(false);
                        menu.findItem(R.id.menu_add_server).setVisible(false);
                        menu.findItem(R.id.menu_manage).setVisible(false);

                        return true;
                    }

                    @Override
                    public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                        getActivity().invalidateOptionsMenu();
                        serverListState.setArchived(false);
                        serverListState.setKeyword(null);
                        serverListCondition.setSearch(false, null);
                        if (NotificationCache.hasKind(true)) {
                            menu.findItem(R.id.menu_notification).setVisible(true);
                        }
                        menu.findItem(R.id.menu_more).setVisible(true);
                        return true;
                    }
                });

                // The filter icon starts hidden. Its click reuses one FilterPopupWindow and passes
                // it the current view state, an anchor and the active filter.
                filterIcon = (ImageView) searchItem.getActionView().findViewById(R.id.filter_icon);
                filterIcon.setVisibility(View.GONE);
                filterIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        if (serverFilterDialog == null) {
                            serverFilterDialog = new FilterPopupWindow(getContext(), filterListener, preferences);
                        }

                        serverFilterDialog.show(serverListCondition, binding.searchLayout, serverFilter);
                    }
                });
                // The icon reflects whether any filter is currently active.
                filterIcon.setImageResource(serverFilter.hasAnyFilter() ? R.drawable.ic_filter_on : R.drawable.ic_filter_off);
            }
        }

        @Override
        public boolean onMenuItemSelected(@androidx.annotation.NonNull MenuItem menuItem) {
            log.trace("");

            // Only the upgrade item is handled here; returning false leaves other items to other
            // handlers.
            if (menuItem.getItemId() == R.id.menu_upgrade) {
                startIapActivity();
                return true;
            }

            return false;
        }
    };

    /**
     * Launches the upgrade screen using the intent from the flavor policy. Any failure is logged
     * only.
     */
    private void startIapActivity() {
        try {
            Intent intent = FlavorPolicyBuilder.createPolicy(StbFlavorPolicy.class).getIapIntent(getActivity());
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            log.error("start IAPActivity error:\n", e);
        } catch (Exception ex) {
            log.error("start IAPActivity error:\n", ex);
        }
    }

    /**
     * When the user confirms the filter popup, its values are copied into serverFilter, the icon
     * is updated, and the current adapter receives the popup's own filter object.
     */
    private final FilterPopupWindow.FilterListener filterListener = new FilterPopupWindow.FilterListener() {
        @Override
        public void onFilterConfirmed(SearchFilter filter) {
            serverFilter.copyFrom(filter);

            filterIcon.setImageResource(filter.hasAnyFilter() ? R.drawable.ic_filter_on : R.drawable.ic_filter_off);

            if (adapterSwitcher.getAdapter() instanceof ServerGroupAdapter) {
                ((ServerGroupAdapter) adapterSwitcher.getAdapter()).setFilter(filter);
            }
            if (adapterSwitcher.getAdapter() instanceof ServerListAdapter) {
                ((ServerListAdapter) adapterSwitcher.getAdapter()).setFilter(filter);
            }
        }
    };

    /**
     * Command handler. showPopUp and isCommandEnabled report whether the fragment is attached to
     * an activity. isCommandEnabled also reloads favorites with the current token and the given
     * version when attached.
     */
    private final CommandHandler commandListener = new DefaultBraravikCommandHandler() {
        private void showMessage(Message2 message) {
            Activity activity = getActivity();
            if (activity == null || activity.isFinishing()) return;
            MessageCenterViewModel messageCenter = ((MainActivity) activity).getMessageCenter();
            if (messageCenter != null) messageCenter.addMessage(message);
        }


        @Override
        public boolean showPopUp(BraravikCommandJson.BraravikCommandPopUp command) {
            log.trace("");
            return getActivity() != null;
        }

        @Override
        public boolean isCommandEnabled(int version) {
            log.trace("version:{}", version);
            if (getActivity() != null)
                favoritesViewModel.loadFavorites(((RemoteApp) getActivity().getApplicationContext()).getTokenRef().get(), version);
            return getActivity() != null;
        }
    };

    /**
     * When the command list changes, commandListener is removed from the command center. This
     * listener is added in startRefreshing and removed in stopRefreshing.
     */
    private final BraravikCommandCenter.CommandListListener braravikListener = new BraravikCommandCenter.CommandListListener() {
        @Override
        public void onCommandListChanged() {
            BraravikCommandCenter.getInstance().removeCommands(commandListener);
        }
    };

    /**
     * When token renewal starts, an immediate list refresh is scheduled.
     */
    private final AuthProvider.StateListener authListener = new NoOpTokenListener() {
        @Override
        public void onStart() {
            super.onStart();
            log.trace("try to auto refresh the server list after access token renew");
            serverListViewModel.scheduleRefresh(0L, TimeUnit.MILLISECONDS);
        }
    };

    /**
     * Finds the progress dialog by tag and dismisses it. If it is still attached, it is removed
     * synchronously so that the next showProgressDialog lookup finds nothing and can show a fresh
     * one. Errors are logged.
     */
    private void dismissProgressDialog() {
        try {
            androidx.fragment.app.DialogFragment progressDialog = (androidx.fragment.app.DialogFragment) getChildFragmentManager().findFragmentByTag("ServerListActionProgressDialog");
            if (progressDialog != null) {
                progressDialog.dismiss();

                if (progressDialog.isAdded()) {
                    getChildFragmentManager()
                            .beginTransaction()
                            .remove(progressDialog)
                            .commitNowAllowingStateLoss();
                }
            }

        } catch (Exception e) {
            log.error("dismissProgressDialog exception:\n", e);
        }
    }


    /**
     * Stores the group selection. Schedule mode (type 3) is mirrored into the loading flag that
     * other observers read. For example, (3, null) sets loading true, and (2, 17) sets it false.
     */
    private void applyGroupFilter(int groupType, @androidx.annotation.Nullable Integer groupId) {
        serverListCondition.setGroup(groupId, groupType);
        serverListState.setLoading(3 == serverListCondition.getGroupType());
    }

    /**
     * Picks a connection path. A cloud-mode server opens the session list. A server without access
     * to the primary feature connects with option 4. Otherwise option 10 is used, either directly
     * with max size 0 when a session exists or the server is unmanaged, or through the
     * command-type dialog.
     */
    private void startConnection(ServerItem2 item) {
        final ServerInfo server = item.getServerInfo();
        if (server.isCloudMode()) {
            showSshSessionListDialog(item);
            return;
        }

        if (!server.canAccessFeature(PolicyManager.getInstance().getPrimaryInfo())) {
            SessionConfig config = ((MainActivity) getActivity()).buildBuilderOption(4, false);
            listener.connectItem(item, config);
            return;
        }

        // check if a session to this server already exists
        boolean viewing = SessionRegistry.getInstance(getContext()).hasSession(server.getGroupName(), 10);

        SessionConfig config = ((MainActivity) getActivity()).buildBuilderOption(10, false);

        if (viewing || !server.isManagedServer()) {
            config = SessionConfig.SessionConfigBuilder.from(config)
                    .setMaxSize(0)
                    .build();
            listener.connectItem(item, config);
        } else {
            showWindowsCmdTypeDialog(item, config);
        }

    }

    /**
     * Builds the options popup, hides the group selector, sets up the popups and the list layout
     * manager, and registers this fragment as the current adapter's options listener.
     */
    private void initViews() {
        initViewOptions();
        initGroupSelector();
        initPopups();

        binding.remoteRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        ConditionBuilder builder = adapterSwitcher.getComputerAdapter();
        builder.setOptions(this);

        ServerListFragment fragment = this;
        // The button refreshes only when no refresh is showing; it turns the spinner on and then
        // runs the swipe handler.
        binding.refreshButton.setOnClickListener(view -> {
            if (!fragment.binding.remoteSwipeRefreshLayout.isRefreshing()) {
                fragment.binding.remoteSwipeRefreshLayout.setRefreshing(true);
                fragment.refreshListener.onRefresh();
            }
        });
    }

    private void initGroupSelector() {
        // The selector button is hidden, but initPopups still gives it a click handler.
        binding.groupSelectorButton.setVisibility(View.GONE);
    }

    /**
     * Creates the sort popup and wires the three toolbar buttons that open popups anchored under
     * themselves.
     */
    private void initPopups() {
        groupPopup = new SortPopupWindow(getActivity(), preferences);
        //adjust popup window elevation (above Android Pie, otherwise no effect)
        groupPopup.setElevation(40f);
        groupPopup.setOnSortSubmitListener(this);

        binding.sortByButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With TOP|RIGHT gravity, x is measured from the right edge. For example,
                        // a 1080px window, a 96px button at x 960 gives 1080-96-960 = 24. The
                        // popup's top is the button's bottom: y 200 plus height 96 gives 296.
                        int[] location = {0, 0};
                        binding.sortByButton.getLocationInWindow(location);
                        groupPopup.showAtLocation(
                                binding.sortByButton,
                                Gravity.TOP | Gravity.RIGHT,
                                getActivity().getWindow().getDecorView().getWidth() - binding.sortByButton.getWidth() - location[0],
                                binding.sortByButton.getHeight() + location[1]
                        );
                    }
                }
        );

        binding.displayPatternButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int[] location = {0, 0};

                // The popup width starts at half the window and widens to fit the longest label,
                // measured with an unspecified size. It is then capped to the window width. For a
                // 1080px window, the base is 540, a 620px label gives 620, and a 1200px label is
                // capped to 1080.
                String longest = viewOptionsAdapter.getLongestLabel();
                int popupWidth = ViewUtil.getWindowWidth(getActivity()) / 2;
                if (!TextUtils.isEmpty(longest)) {
                    GroupPatternBinding patternBinding = GroupPatternBinding.inflate(getLayoutInflater(), null, false);
                    patternBinding.patternName.setText(longest);
                    patternBinding.patternRadio.setVisibility(View.VISIBLE);
                    patternBinding.getRoot().measure(0, 0);
                    popupWidth = Math.max(patternBinding.getRoot().getMeasuredWidth(), popupWidth);
                }
                popupWidth = Math.min(popupWidth, ViewUtil.getWindowWidth(getActivity()));

                binding.displayPatternButton.getLocationInWindow(location);
                viewOptionsPopup.setWidth(popupWidth);
                viewOptionsPopup.showAtLocation(
                        binding.displayPatternButton,
                        Gravity.TOP | Gravity.RIGHT,
                        getActivity().getWindow().getDecorView().getWidth() - binding.displayPatternButton.getWidth() - location[0],
                        binding.displayPatternButton.getHeight() + location[1]
                );
            }
        });

        binding.groupSelectorButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int[] location = {0, 0};
                        binding.groupSelectorButton.getLocationInWindow(location);
                        // Same measuring as above, but the result is kept in the popupWidth field,
                        // so this popup never shrinks between clicks.
                        String longest = groupListAdapter.getLongestItemLabel();
                        if (!TextUtils.isEmpty(longest)) {
                            FilterGroupBinding groupBinding = FilterGroupBinding.inflate(getLayoutInflater(), null, false);
                            groupBinding.filterGroupName.setText(longest);
                            groupBinding.getRoot().measure(0, 0);
                            popupWidth = Math.max(popupWidth, groupBinding.getRoot().getMeasuredWidth());
                        }
                        sortPopup.setWidth(popupWidth);
                        sortPopup.showAtLocation(
                                binding.groupSelectorButton,
                                Gravity.TOP | Gravity.RIGHT,
                                getActivity().getWindow().getDecorView().getWidth() - binding.groupSelectorButton.getWidth() - location[0],
                                binding.groupSelectorButton.getHeight() + location[1]
                        );
                    }
                }
        );
    }

    /**
     * Passes the saved sort type and order to the current adapter as its second label. The adapter
     * must already be assigned.
     */
    private void pushServerListParams() {
        String sortType = preferences.getServersSortType();
        String sortOrder = preferences.getServersSortOrder();
        adapterSwitcher.getComputerAdapter().setSecondLabel(sortType, sortOrder);
    }

    /**
     * Rebuilds the view options list and popup on every call and replaces the previous ones. The
     * options, in order, are offline devices, device name, notes when allowed, and compact.
     */
    private void initViewOptions() {
        ServersTask.Mode mode = ChannelInfoProvider.findTaskModeByValue(2);
        BitFlags policy = PolicyManager.getInstance().getSecondaryInfo();
        boolean ipAllowed = policy != null && policy.getBit(14);

        // compact mode is only viewable if IP is allowed
        if (ServersTask.Mode.COMPACT == mode && !ipAllowed) {
            ServersTask.Mode fallbackMode = ServersTask.Mode.SIMPLE;
        }
        List<ViewModeItem> list = new ArrayList<>();

        // Every call forces the flat list view type. serviceObserver calls this too, so a policy
        // change also returns the list to that view.
        serverListCondition.setViewType(ViewModeItem.ViewMode.VP_COMPUTER);

        list.add(new ViewModeItem(ViewModeItem.ViewMode.VP_SHOW_OFFLINE, R.string.view_show_offline).setChecked(serverListCondition.isShowOffLineDevice()));
        list.add(new ViewModeItem(ViewModeItem.ViewMode.VP_SHOW_DEVICE_NAME, R.string.view_show_device_name).setChecked(serverListCondition.isShowDeviceName()));

        DevicePolicy devicePolicy = PolicyManager.getInstance().getPolicy();
        UiControl uiControl = null;
        if (devicePolicy != null) {
            uiControl = devicePolicy.getUiControl();
        }
        // Notes are offered when there is no policy or UI control, or when accessComputerNotes is
        // above 0. Otherwise the notes option is left out and notes are switched off.
        if (uiControl == null || uiControl.accessComputerNotes > 0) {
            list.add(new ViewModeItem(ViewModeItem.ViewMode.VP_SHOW_NOTES, R.string.view_show_notes).setChecked(serverListCondition.isShowNotes()));
        } else {
            serverListCondition.setShowNotes(false);
        }

        list.add(new ViewModeItem(ViewModeItem.ViewMode.VP_COMPACT, R.string.view_compact).setChecked(serverListCondition.isCompactMode()));

        // The adapter starts with the current show-domain state. The popup is created focusable
        // with content-sized dimensions; its width is set again before each show.
        viewOptionsAdapter = new ViewPatternAdapter(getContext(), list, itemActionListener, serverListCondition.isShowDomain());
        View contentView = RecyclerBinding.inflate(getLayoutInflater(), null, false).getRoot();
        viewOptionsPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        //adjust popup window elevation (above Android Pie, otherwise no effect)
        viewOptionsPopup.setElevation(40f);

        RecyclerView recyclerView = (RecyclerView) contentView.findViewById(R.id.recycler_view);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(viewOptionsAdapter);
    }

    /**
     * Marks schedule mode in the options adapter, the selector icon and the radio, then applies
     * group type 3 with no id.
     */
    private void selectSchedule(View view) {
        setScheduleChecked(true);
        applyGroupFilter(3, null);
    }

    /**
     * Leaves schedule mode and applies the chosen item's type and tag id.
     */
    private void selectGroup(ServerListGroup.ServerListItem item) {
        setScheduleChecked(false);
        applyGroupFilter(item.type, item.tagId);
    }

    /**
     * Called from onPause and when the fragment is hidden. It removes the command list listener,
     * unregisters the receiver, stops the refresher and passes authListener to
     * LoginView.setAuthMode.
     */
    private void stopRefreshing() {
        log.trace("");
        BraravikCommandCenter.getInstance().removeCommandListListener(braravikListener);

        unregisterNetworkReceiver();
        serverListViewModel.stop();

        if (getActivity() != null) {
            LoginView loginView = ((RemoteApp) getActivity().getApplication()).getLoginView();
            if (loginView != null) {
                loginView.setAuthMode(authListener);
            }
        }
    }

    /**
     * Registers the network receiver, the command list listener and the auth listener.
     * CONNECTIVITY_ACTION is a sticky broadcast, so registering usually delivers the current state
     * at once, and onReceive then decides whether to refresh.
     */
    private void startRefreshing() {
        log.trace("");
        registerNetworkReceiver();

        BraravikCommandCenter.getInstance().addCommandListListener(braravikListener);

        if (getActivity() != null) {
            LoginView loginView = ((RemoteApp) getActivity().getApplication()).getLoginView();
            if (loginView != null) {
                loginView.setAuthListener(authListener);
            }
        }
    }

    /**
     * Keeps the options adapter, the selector icon and the schedule radio showing the same mode.
     */
    private void setScheduleChecked(boolean isScheduleChecked) {
        viewOptionsAdapter.setScheduleMode(isScheduleChecked);
        binding.groupSelectorButton.setImageResource(isScheduleChecked ? R.drawable.ic_schedule : R.drawable.ic_group);
        if (scheduleBinding != null)
            scheduleBinding.scheduleFilterRadio.setChecked(isScheduleChecked);
    }

    /**
     * Registers only while attached; unregisterNetworkReceiver tolerates a receiver that was never
     * registered.
     */
    private void registerNetworkReceiver() {
        log.trace("");

        if (getActivity() != null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            getActivity().registerReceiver(networkReceiver, filter);
        }
    }

    private void showWindowsCmdTypeDialog(ServerItem2 item, SessionConfig config) {
        androidx.fragment.app.FragmentManager fm = getChildFragmentManager();
        // The tag lookup stops a second command-type dialog from opening while one exists.
        if ((WindowsCmdTypeDialog) fm.findFragmentByTag("WindowsCmdTypeDialog") != null) {
            log.warn("dialog is showing");
            return;
        }
        WindowsCmdTypeDialog cmdTypeDialog = WindowsCmdTypeDialog.newInstance(
                new WindowsCmdTypeDialog.WindowsCmdTypeArgs.Builder()
                        .setServerItem(item)
                        .setSessionConfig(config)
                        .build()
        );

        // The chosen config is used to connect, and the recent-session argument is not used.
        cmdTypeDialog.setListener(new WindowsCmdTypeDialog.WindowsCmdTypeListener() {
            @Override
            public void onSelected(ServerItem2 item, RecentServerItem recentSession, SessionConfig config) {
                listener.connectItem(item, config);
            }
        });

        cmdTypeDialog.show(fm, "WindowsCmdTypeDialog");
    }

    /**
     * Implemented by the hosting activity, which onAttach picks up. Several call sites use the
     * listener without a null check, so the activity must implement it.
     */
    public interface ServerListCallback {
        void connectItem(ServerItem2 item, SessionConfig config);

        void setGroupSchedule(Integer id, boolean request);
    }

    /**
     * Also taken from the activity. exitEditMode does nothing when no host is attached.
     */
    public interface ServerListHost {
        void onRefreshTriggered();

        void onFilterChanged();
    }

    @Override
    public void onAttach(Context cxt) {
        super.onAttach(cxt);

        // Each interface is optional at attach time and checked with instanceof, so a context that
        // implements neither leaves both null.
        if (cxt instanceof ServerListCallback) {
            listener = (ServerListCallback) cxt;
        }

        if (cxt instanceof ServerListHost) {
            host = (ServerListHost) cxt;
        }
    }

    @Override
    public void onIndexSelected(int position) {
        // Scrolls the list so that the chosen index is visible.
        ViewUtils.scrollItemIntoView(binding.remoteRecyclerView, position);
    }

    @Override
    public void onCreate(@androidx.annotation.Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        log.trace("");

        // When the account context check returns true, the activity is finished and setup stops
        // here, leaving the fields null. onCreateView returns no view while the activity is
        // finishing.
        if (BaseActivity.ensureAccountContext(getActivity())) {
            ((MainActivity) getActivity()).finishWithoutQuit();
            return;
        }

        RemoteApp app = (RemoteApp) getActivity().getApplication();
        LoginView loginView = app.getLoginView();
        // Preferences are scoped to the logged-in account, so each account restores its own view
        // state and filter.
        preferences = new UserPrefs(getActivity().getApplicationContext(), loginView.getAccount());
        serverListCondition = new ServerListViewState(preferences);
        serverFilter = new SearchFilter(preferences);

        // A saved schedule mode (group type 3) is restored into the loading flag before any view
        // exists.
        boolean showSchedule = 3 == serverListCondition.getGroupType();
        serverListState.setLoading(showSchedule);
        // The view models are scoped to the activity and observed with the activity as owner, so
        // these observers live as long as the activity, not as long as this fragment's view.
        serverListViewModel = new ViewModelProvider(getActivity(), new ServerListViewModelFactory(getActivity().getApplicationContext())).get(ServerListViewModel.class);

        favoritesViewModel = new ViewModelProvider(getActivity()).get(FavoriteViewModel.class);
        favoritesViewModel.getFavorites().observe(getActivity(), favoritesObserver);
        favoritesViewModel.getActionResult().observe(getActivity(), favoritesBeanObserver);

        serverActionViewModel = new ViewModelProvider(getActivity()).get(ServerOperationViewModel.class);
        serverActionViewModel.getServerInfo().observe(getActivity(), createResultObserver);
        serverActionViewModel.getRenameState().observe(getActivity(), tagResultObserver);
        serverActionViewModel.getDeleteState().observe(getActivity(), deleteResultObserver);
        serverActionViewModel.getAddTagsState().observe(getActivity(), booleanResultObserver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        log.trace("");

        if (getActivity().isFinishing()) {
            return null;
        }

        binding = RemoteListBinding.inflate(inflater, container, false);

        // Opens the learn-more page without keeping it in history; a device with no handler only
        // logs the error.
        binding.noSubscriptionView.learnMore.setOnClickListener(v -> {
            Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.learn_more_url)));
            webIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            try {
                startActivity(webIntent);
            } catch (ActivityNotFoundException e) {
                log.warn("Exception:\n", e);
            }
        });

        binding.remoteSwipeRefreshLayout.setColorSchemeResources(R.color.refresh_scheme, R.color.refresh_scheme);
        binding.remoteSwipeRefreshLayout.setOnRefreshListener(refreshListener);
        binding.createGroupButton.setOnClickListener(this);
        binding.selectAllCheckbox.setOnClickListener(this);
        binding.closeText.setOnClickListener(this);
        binding.moveButton.setOnClickListener(this);

        // Every state view starts hidden; ServerListViews switches between them as the state flags
        // change.
        binding.searchView.setIconifiedByDefault(false);
        binding.refreshingHint.setVisibility(View.GONE);
        binding.searchEmptyView.setVisibility(View.GONE);
        binding.remoteEmpty.getRoot().setVisibility(View.GONE);
        binding.braravikTimeoutErrorView.layout.setVisibility(View.GONE);
        binding.noSubscriptionView.getRoot().setVisibility(View.GONE);

        AccountStepsBinding stateBinding = AccountStepsBinding.bind(binding.remoteEmpty.getRoot());
        // The presenter drives the empty-state steps layout from refresh instructions.
        serverListPresenter = new StbDownloadView(stateBinding, getActivity());

        serverListView = new ServerListViews(
                binding.remoteEmpty.getRoot(),
                binding.refreshingHint,
                binding.remoteRecyclerView,
                binding.searchEmptyView,
                binding.noSubscriptionView.getRoot(),
                binding.braravikTimeoutErrorView.layout,
                binding.remoteSwipeRefreshLayout,
                binding.braravikTimeoutErrorView.icon,
                binding.filterToolbarLayout
        );

        // Collapsed group ids are loaded from and saved to account preferences, so they survive
        // adapter swaps and restarts.
        adapterSwitcher = AdapterSwitcher.create(this, serverListCondition, new ServerGroupAdapter.GroupStateStore() {
            @Override
            public Set<String> loadCollapsedTags() {
                return preferences.getCollapsedGroupIds();
            }

            @Override
            public void saveCollapsedTags(Set<String> ids) {
                preferences.setCollapsedGroupIds(ids);
            }
        });

        // Observers are attached before initViews, which immediately reaches the current adapter
        // through getComputerAdapter.
        adapterSwitcher.attachObservers();
        binding.remoteRecyclerView.setFocusable(false);

        initViews();

        // Requests an immediate refresh; results reach refreshObserver and scheduleObserver for as
        // long as the view exists.
        serverListViewModel.scheduleRefresh(0L, TimeUnit.MILLISECONDS);
        serverListViewModel.getSearchResultLiveData().observe(getViewLifecycleOwner(), refreshObserver);
        serverListViewModel.getStateLiveData().observe(getViewLifecycleOwner(), scheduleObserver);

        // Syncs the schedule controls with the mode restored in onCreate.
        setScheduleChecked(serverListState.isLoading());

        serverListViewModel.getScheduleGroupsLiveData().observe(getViewLifecycleOwner(), new androidx.lifecycle.Observer<List<ServerItem>>() {
            @Override
            public void onChanged(List<ServerItem> schedules) {
                // Schedule groups reach the adapter only in schedule mode and only when the
                // current adapter is a group adapter.
                if (serverListState.isLoading() && adapterSwitcher.getAdapter() instanceof ServerGroupAdapter) {
                    ((ServerGroupAdapter) adapterSwitcher.getAdapter()).setItems(schedules);
                    serverListState.setTotal(schedules.size());
                }
            }
        });

        serverListViewModel.getGroupsLiveData().observe(getViewLifecycleOwner(), new androidx.lifecycle.Observer<List<ServerItem>>() {
            @Override
            public void onChanged(List<ServerItem> groups) {
                if (serverListState.isExpanded() && adapterSwitcher.getAdapter() instanceof ServerGroupAdapter) {
                    ((ServerGroupAdapter) adapterSwitcher.getAdapter()).setItems(groups);
                    serverListState.setTotal(groups.size());
                }
            }
        });
        serverListViewModel.getServersLiveData().observe(getViewLifecycleOwner(), new androidx.lifecycle.Observer<Collection<ServerItem2>>() {
            @Override
            public void onChanged(Collection<ServerItem2> items) {
                // Servers reach only the flat list adapter; group layouts take their data from the
                // two observers above.
                if (adapterSwitcher.getAdapter() instanceof ServerListAdapter) {
                    ((ServerListAdapter) adapterSwitcher.getAdapter()).setItems(items);
                    serverListState.setTotal(items.size());
                }
            }
        });
        return binding.getRoot();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        log.trace("hidden:{}", hidden);

        // Hiding stops refreshing and showing starts it, mirroring onPause and onResume for
        // fragments switched with hide and show.
        if (hidden) {
            stopRefreshing();
        } else {
            startRefreshing();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        log.trace("isHidden:{}", isHidden());

        // Refreshing starts here only while isHidden() is false, so the call is not repeated for a
        // fragment that onHiddenChanged has already stopped.
        if (!isHidden()) {
            startRefreshing();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        log.trace("isHidden:{}", isHidden());

        // Each observer added here is removed in onStop. Adding a new one means removing it there as
        // well.
        FeatureViewModel.getInstance().get().observeForever(userFeatureObserver);
        serverListState.addObserver(stateObserver);
        // serverListCondition notifies AdapterSwitcher, so onCreateView must have created it
        // before onStart.
        serverListCondition.addObserver(adapterSwitcher);
        serverListCondition.addObserver(conditionObserver);
        ((PolicyManager) PolicyManager.getInstance()).addObserver(serviceObserver);
    }

    @Override
    public void onStop() {
        super.onStop();
        log.trace("");

        FeatureViewModel.getInstance().get().removeObserver(userFeatureObserver);
        serverListState.deleteObserver(stateObserver);
        serverListCondition.deleteObserver(adapterSwitcher);
        serverListCondition.deleteObserver(conditionObserver);

        // Saves the collapsed groups on stop as well, so they persist even without an adapter
        // swap.
        if (adapterSwitcher.currentAdapter != null && adapterSwitcher.currentAdapter instanceof ServerGroupAdapter) {
            ((ServerGroupAdapter) adapterSwitcher.currentAdapter).persistCollapsedTags();
        }
        ((PolicyManager) PolicyManager.getInstance()).deleteObserver(serviceObserver);
    }

    @Override
    public void onViewCreated(@androidx.annotation.NonNull View view, @androidx.annotation.Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        log.trace("");
        // Ties the menu to the view lifecycle, limited to the RESUMED state.
        requireActivity().addMenuProvider(menuProvider, getViewLifecycleOwner(), Lifecycle.State.RESUMED);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        log.trace("");

        // Unregisters again in case the receiver is still registered; a second unregister is
        // caught and ignored.
        unregisterNetworkReceiver();
    }

    @Override
    public void onPause() {
        super.onPause();
        log.trace("");

        // Each pause stops refreshing; onResume restarts it only if the fragment is not hidden.
        stopRefreshing();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        log.trace("");
    }

    @Override
    public void onDetach() {
        // Drops the activity references before detaching, so that exitEditMode becomes a no-op.
        listener = null;
        host = null;
        super.onDetach();
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onItemAction(View view, ServerItem2 item) {
        // Items without server info are ignored and only logged.
        if (item == null || item.getServerInfo() == null) {
            log.warn("onServerClick null exception!");
            return;
        }

        // The id of the tapped view picks the action; a tap on any other part of the row falls
        // through to the default connection.
        int itemId = view.getId();
        if (itemId == R.id.btn_connect_type3) {
            listener.connectItem(item, ((MainActivity) getActivity()).buildBuilderOption(3, false));
            return;
        }
        if (itemId == R.id.btn_connect_type2) {
            listener.connectItem(item, ((MainActivity) getActivity()).buildBuilderOption(2, false));
            return;
        }
        if (itemId == R.id.btn_connect) {
            startConnection(item);
            return;
        }
        if (itemId == R.id.btn_detail) {
            openServerDetail(item);
            return;
        }
        if (itemId == R.id.btn_favorite) {
            // Sends the opposite of the item's current favorite state for this one server.
            // favoritesBeanObserver merges the result.
            List<String> favorites = new ArrayList<>();
            favorites.add(item.getServerInfo().getGroupName());
            favoritesViewModel.actionFavorites(((RemoteApp) getActivity().getApplicationContext()).getTokenRef().get(), favorites, !item.isFavorite());
            return;
        }

        // Cloud-mode servers always open the session list on a plain tap.
        if (item.getServerInfo().isCloudMode()) {
            showSshSessionListDialog(item);
            return;
        }

        // default connection
        SessionConfig config = ((MainActivity) getActivity()).buildBuilderOption(0, item.getServerInfo().isSos());
        listener.connectItem(item, config);
    }

    /**
     * Copies the adapter's selection instead of keeping its set. For example, 3 ids gives "move 3"
     * with the button enabled, and 0 ids disables it.
     */
    @Override
    public void onSelectionUpdated(boolean selectAll, Set<String> selectedIds) {
        this.selectedIds.clear();
        this.selectedIds.addAll(selectedIds);
        binding.selectAllCheckbox.setChecked(selectAll);
        binding.moveButton.setText(getString(R.string.move_selected_count, this.selectedIds.size()));
        binding.moveButton.setEnabled(!this.selectedIds.isEmpty());
    }

    @Override
    public void onGroupSelected(int id) {
        List<String> ids;
        // The selected ids come from the current adapter. Any adapter that is not a group adapter
        // is treated as the flat list.
        if (adapterSwitcher.getAdapter() instanceof ServerGroupAdapter) {
            ids = ((ServerGroupAdapter) adapterSwitcher.getAdapter()).getSelectedIdList();
        } else {
            ids = ((ServerListAdapter) adapterSwitcher.getAdapter()).getSelectedNames();
        }

        // With nothing selected, no tag request is sent.
        if (ids.isEmpty()) return;

        serverActionViewModel.addServerTags(
                ((RemoteApp) getActivity().getApplicationContext()).getTokenRef().get(),
                id,
                ids);
    }

    @Override
    public void onValueChanged(int section, String groupTagString) {
        // Passes the sort popup's chosen section and tag string on to the current adapter.
        adapterSwitcher.getComputerAdapter().setSortOrder(section, groupTagString);
    }

    @Override
    public void onRefreshTriggered() {
        // Passes the saved sort type and order to the current adapter as its first label.
        // exitEditMode reaches this through the host.
        String sortType = preferences.getServersSortType();
        String sortOrder = preferences.getServersSortOrder();
        adapterSwitcher.getComputerAdapter().setFirstLabel(sortType, sortOrder);
    }

    private void showSshSessionListDialog(ServerItem2 serverItem) {
        androidx.fragment.app.FragmentManager fm = getChildFragmentManager();
        // The fragment tag prevents a second session list dialog. The tag must match the one used
        // with show() below.
        if ((SshSessionListDialog) fm.findFragmentByTag("SSHSessionListDialog") != null) {
            log.warn("dialog is showing");
            return;
        }

        // The dialog is built for the server behind the item.
        SshSessionListDialog sshDialog = SshSessionListDialog.newInstance(
                new SshSessionListDialog.SshSessionListArgs.Builder()
                        .setServer(serverItem.getServerInfo())
                        .build()
        );
        sshDialog.setSelectListener(new SshSessionListDialog.SshSessionSelectListener() {
            @Override
            public void onSessionSelected(ServerInfo server, String extraKey) {
                SessionConfig config = ((MainActivity) getActivity()).buildBuilderOption(8, false);
                // A non-empty extra key is set as the config locale; otherwise the option-8 config
                // is used unchanged.
                SessionConfig sessionConfig = !StringUtils.isEmpty(extraKey)
                        ? SessionConfig.SessionConfigBuilder.from(config).setLocale(extraKey).build() : config;
                listener.connectItem(serverItem, sessionConfig);
            }
        });
        sshDialog.show(fm, "SSHSessionListDialog");
    }

    /**
     * A null argument gives show-empty-group true. The tag always comes from the fragment's own
     * serverListCondition, not from the argument.
     */
    private ConditionSet buildConditionSet(ServerListViewState conditionSet) {
        ConditionSet result = new ConditionSet();
        result.setShowEmptyGroup(conditionSet == null ? true : conditionSet.isShowEmptyGroup())
                .setTag(serverListCondition.getGroupId(), serverListCondition.getGroupType());
        return result;
    }

    private void unregisterNetworkReceiver() {
        log.trace("");
        // Unregistering a receiver that is not registered throws; catching it lets onPause and
        // onDestroy both call this safely.
        try {
            if (getActivity() != null) {
                getActivity().unregisterReceiver(networkReceiver);
            }
        } catch (Exception exp) {
            // the receiver may not be registered
        }
    }

    @Override
    public void onClick(View v) {
        int itemId = v.getId();
        // Leaving edit mode while a search is active re-expands the toolbar search and copies the
        // inline query into it without submitting it.
        if (itemId == R.id.btn_cancel_edit) {
            if (serverListCondition.isSearching()) {
                if (searchMenuItem != null) {
                    searchMenuItem.expandActionView();
                }
                searchView.setQuery(binding.searchView.getQuery(), false);
            }
            exitEditMode();
        } else if (itemId == R.id.cb_select_all) {
            // A checked box calls reset and an unchecked box calls clearFilters on whichever
            // adapter is current.
            if (adapterSwitcher.getAdapter() instanceof ServerGroupAdapter) {
                if (binding.selectAllCheckbox.isChecked()) {
                    ((ServerGroupAdapter) adapterSwitcher.getAdapter()).reset();
                } else {
                    ((ServerGroupAdapter) adapterSwitcher.getAdapter()).clearFilters();
                }
            } else if (adapterSwitcher.getAdapter() instanceof ServerListAdapter) {
                if (binding.selectAllCheckbox.isChecked()) {
                    ((ServerListAdapter) adapterSwitcher.getAdapter()).reset();
                } else {
                    ((ServerListAdapter) adapterSwitcher.getAdapter()).clearFilters();
                }
            }
        } else if (itemId == R.id.btn_create_group) {
            showCreateGroupDialog();
        } else if (itemId == R.id.btn_move) {
            showGroupSelectDialog();
        }
    }

    /**
     * Opens the create-group dialog only if none is present. executePendingTransactions makes it
     * findable by tag at once, so a quick second tap does not open another one.
     */
    private void showCreateGroupDialog() {
        androidx.fragment.app.FragmentManager fm = getChildFragmentManager();
        androidx.fragment.app.DialogFragment renameDialog = (androidx.fragment.app.DialogFragment) fm.findFragmentByTag(CREATE_GROUP_TAG);
        if (renameDialog == null) {
            renameDialog = RenameDialogFragment.newInstanceWithOptions("", getString(R.string.create_group_title), getString(R.string.create_group_hint), "", createGroupListener, false);
            try {
                renameDialog.show(fm, CREATE_GROUP_TAG);
                fm.executePendingTransactions();
            } catch (Exception ex) {
                log.warn("Exception:\n", ex);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Popups are dismissed on a configuration change because their positions and widths were
        // computed from the old window size.
        if (sortPopup != null && sortPopup.isShowing()) {
            sortPopup.dismiss();
        }

        if (groupPopup != null && groupPopup.isShowing()) {
            groupPopup.dismiss();
        }

        if (viewOptionsPopup != null && viewOptionsPopup.isShowing()) {
            viewOptionsPopup.dismiss();
        }

        if (serverFilterDialog != null && serverFilterDialog.isShowing()) {
            serverFilterDialog.dismiss();
        }
    }

    @Override
    public void onDismiss() {
        // Called when the sort popup is dismissed. It refreshes like the refresh button, but only
        // when no refresh is already showing.
        if (!binding.remoteSwipeRefreshLayout.isRefreshing()) {
            binding.remoteSwipeRefreshLayout.setRefreshing(true);
            refreshListener.onRefresh();
        }
    }

    @Override
    public void onStateChanged(Integer groupId, boolean isScheduleMode) {
        // Forwards the group id and schedule flag to the activity.
        listener.setGroupSchedule(groupId, isScheduleMode);
    }

    /**
     * Fragment tags used to find the create-group and delete dialogs again, so each shows at most
     * once.
     */
    private final String CREATE_GROUP_TAG = "CREATE_GROUP";
    private final String DELETE_TAG_TAG = "DELETE_TAG";

    private final RenameDialogFragment.OnRenameListener renameListener = new RenameDialogFragment.OnRenameListener() {
        @Override
        public void onNameSelected(String name) {
            // The name is kept before the request so tagResultObserver can reopen the rename
            // dialog with it on error.
            pendingGroupName = name;
            serverActionViewModel.renameServer(
                    ((RemoteApp) getActivity().getApplicationContext()).getTokenRef().get(),
                    selectedServerList.id,
                    name);
        }
    };
    /**
     * Submits the new group name; the outcome arrives in createResultObserver.
     */
    private final RenameDialogFragment.OnRenameListener createGroupListener = new RenameDialogFragment.OnRenameListener() {
        @Override
        public void onNameSelected(String name) {
            pendingGroupName = name;
            serverActionViewModel.fetchServerInfo(
                    ((RemoteApp) getActivity().getApplicationContext()).getTokenRef().get(),
                    name
            );
        }
    };

    @Override
    public void onItemLongClick(View anchor, ServerItem serverItem) {
        // Remembers the pressed item for the rename and delete listeners, then offers those two
        // actions in a themed popup menu.
        selectedServerList = serverItem;
        Context wrapper = new androidx.appcompat.view.ContextThemeWrapper(getContext(), R.style.popup_menu);
        androidx.appcompat.widget.PopupMenu popup = new androidx.appcompat.widget.PopupMenu(wrapper, anchor);
        popup.inflate(R.menu.group_item);
        popup.setOnMenuItemClickListener(new androidx.appcompat.widget.PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.action_rename) {
                    showRenameDialog(serverItem.name);
                } else if (item.getItemId() == R.id.action_delete) {
                    showDeleteTagDialog(serverItem.name);
                }
                return true;
            }
        });
        popup.show();
    }

    /**
     * Deletes the item that was last long-pressed once the user confirms.
     */
    private final DialogInterface.OnClickListener deleteClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            serverActionViewModel.deleteServer(
                    ((RemoteApp) getActivity().getApplicationContext()).getTokenRef().get(),
                    selectedServerList.id);
        }
    };


    /**
     * For create-group results, success dismisses the progress dialog and refreshes. An error
     * reopens the dialog with the message, loading shows progress, and any other status dismisses
     * progress.
     */
    private final androidx.lifecycle.Observer<Resource<OptionEntry>> createResultObserver = new androidx.lifecycle.Observer<Resource<OptionEntry>>() {
        @Override
        public void onChanged(Resource<OptionEntry> serverItemResource) {
            if (serverItemResource != null) {
                switch (serverItemResource.status) {
                    case SUCCESS: {
                        dismissProgressDialog();
                        serverListViewModel.scheduleRefresh(0L, TimeUnit.MILLISECONDS);
                        break;
                    }
                    case ERROR: {
                        showCreateGroupErrorDialog(serverItemResource.message);
                        dismissProgressDialog();
                        break;
                    }
                    case LOADING: {
                        showProgressDialog();
                        break;
                    }
                    default: {
                        dismissProgressDialog();
                        break;
                    }
                }
            }
        }
    };

    /**
     * For rename results, an error reopens the rename dialog with the pending name and message;
     * the other statuses match the create-group observer.
     */
    private final androidx.lifecycle.Observer<Resource<Boolean>> tagResultObserver = new androidx.lifecycle.Observer<Resource<Boolean>>() {
        @Override
        public void onChanged(Resource<Boolean> tagBeanResource) {
            if (tagBeanResource != null) {
                switch (tagBeanResource.status) {
                    case SUCCESS: {
                        dismissProgressDialog();
                        serverListViewModel.scheduleRefresh(0L, TimeUnit.MILLISECONDS);
                        break;
                    }
                    case ERROR: {
                        showRenameErrorDialog(pendingGroupName, tagBeanResource.message);
                        dismissProgressDialog();
                        break;
                    }
                    case LOADING: {
                        showProgressDialog();
                        break;
                    }
                    default: {
                        dismissProgressDialog();
                        break;
                    }
                }
            }

        }
    };
    /**
     * For delete results, an error shows the message in a snackbar whose OK action only closes it,
     * because a snackbar dismisses itself when its action is tapped.
     */
    private final androidx.lifecycle.Observer<Resource<Boolean>> deleteResultObserver = new androidx.lifecycle.Observer<Resource<Boolean>>() {
        @Override
        public void onChanged(Resource<Boolean> deleteResource) {
            if (deleteResource != null) {
                switch (deleteResource.status) {
                    case SUCCESS: {
                        dismissProgressDialog();
                        serverListViewModel.scheduleRefresh(0L, TimeUnit.MILLISECONDS);
                        break;
                    }
                    case ERROR: {
                        Snackbar.make(binding.addView, deleteResource.message, Snackbar.LENGTH_LONG)
                                .setAction(app.resources4.R.string.ok, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                    }
                                })
                                .show();
                        dismissProgressDialog();
                        break;
                    }
                    case LOADING: {
                        showProgressDialog();
                        break;
                    }
                    default: {
                        dismissProgressDialog();
                        break;
                    }
                }

            }

        }
    };

    /**
     * Merges a favorite update into the current favorites value, creating an empty one if none is
     * set. Successful ids are added for "add_favor_computers" and removed for any other action.
     * Any failed id shows a toast, and the merged value is posted so favoritesObserver updates the
     * adapter.
     */
    private final androidx.lifecycle.Observer<Resource<FavoriteSyncResult>> favoritesBeanObserver = new androidx.lifecycle.Observer<Resource<FavoriteSyncResult>>() {
        @Override
        public void onChanged(Resource<FavoriteSyncResult> favoritesBeanResource) {
            if (favoritesBeanResource == null) {
                return;
            }

            switch (favoritesBeanResource.status) {
                case SUCCESS: {
                    if (favoritesBeanResource.data != null) {
                        FavoriteSyncResult favoriteSyncResult = favoritesViewModel.getFavorites().getValue();
                        if (favoriteSyncResult == null) {
                            favoriteSyncResult = new FavoriteSyncResult();
                        }

                        if (favoritesBeanResource.data.getAction().equals("add_favor_computers")) {
                            // For example, favorites {a, b} with a successful removal of [b]
                            // leaves {a}. The set is changed in place on the object that the
                            // LiveData already holds.
                            favoriteSyncResult.getFavorComputers().addAll(favoritesBeanResource.data.getSuccessComputers());
                        } else {
                            favoriteSyncResult.getFavorComputers().removeAll(favoritesBeanResource.data.getSuccessComputers());
                        }

                        if (!favoritesBeanResource.data.getFailedComputers().isEmpty()) {
                            Toast.makeText(getActivity(), getString(R.string.favorite_update_failed), Toast.LENGTH_LONG).show();
                        }

                        favoritesViewModel.getFavorites().postValue(favoriteSyncResult);
                    }
                    dismissProgressDialog();
                    break;
                }
                case LOADING: {
                    showProgressDialog();
                    break;
                }
                default: {
                    // Any status other than success or loading shows the server message, or a
                    // generic failure text when there is none.
                    if (!TextUtils.isEmpty(favoritesBeanResource.message)) {
                        Toast.makeText(getActivity(), favoritesBeanResource.message, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.favorite_update_failed), Toast.LENGTH_LONG).show();
                    }
                    dismissProgressDialog();
                    break;
                }
            }
        }
    };

    private final androidx.lifecycle.Observer<FavoriteSyncResult> favoritesObserver = new androidx.lifecycle.Observer<FavoriteSyncResult>() {
        @Override
        public void onChanged(FavoriteSyncResult favorites) {

            // Favorites can arrive before onCreateView has built the switcher, and such updates
            // are skipped. Any adapter that is not a group adapter is treated as the flat list.
            if (adapterSwitcher == null || favorites == null)
                return;

            if (adapterSwitcher.getAdapter() instanceof ServerGroupAdapter) {
                ((ServerGroupAdapter) adapterSwitcher.getAdapter()).setFavoriteIds(favorites.getFavorComputers());
            } else {
                ((ServerListAdapter) adapterSwitcher.getAdapter()).setFavoriteIds(favorites.getFavorComputers());
            }
        }
    };

    /**
     * Reopens the create-group dialog with the pending name and the error, but only if no
     * create-group dialog is present.
     */
    private void showCreateGroupErrorDialog(String msg) {
        androidx.fragment.app.FragmentManager fm = getChildFragmentManager();
        androidx.fragment.app.DialogFragment renameDialog = (androidx.fragment.app.DialogFragment) fm.findFragmentByTag(CREATE_GROUP_TAG);
        if (renameDialog == null) {
            renameDialog = RenameDialogFragment.newInstanceWithOptions(pendingGroupName, getString(R.string.create_group_title), getString(R.string.create_group_hint), msg, createGroupListener, false);
            try {
                renameDialog.show(fm, CREATE_GROUP_TAG);
                fm.executePendingTransactions();
            } catch (Exception ex) {
                log.warn("Exception:\n", ex);
            }
        }
    }

    private void showGroupSelectDialog() {
        androidx.fragment.app.FragmentManager fm = getChildFragmentManager();
        androidx.fragment.app.DialogFragment renameDialog = (androidx.fragment.app.DialogFragment) fm.findFragmentByTag("GroupSelectDialog");
        if (renameDialog == null) {
            // The dialog receives the number of selected servers under "num". This fragment
            // listens for the chosen group, which arrives in onGroupSelected.
            GroupSelectDialog dialog = new GroupSelectDialog();
            Bundle bundle = new Bundle();
            bundle.putInt("num", selectedIds.size());
            dialog.setArguments(bundle);
            dialog.setListener(this);
            try {
                dialog.show(fm, "GroupSelectDialog");
                fm.executePendingTransactions();
            } catch (Exception ex) {
                log.warn("Exception:\n", ex);
            }
        }
    }

    private void showDeleteTagDialog(String serverName) {
        androidx.fragment.app.FragmentManager fm = getChildFragmentManager();
        androidx.fragment.app.DialogFragment renameDialog = (androidx.fragment.app.DialogFragment) fm.findFragmentByTag(DELETE_TAG_TAG);
        if (renameDialog == null) {
            // the name is user input, keep it from being read as markup
            String safeName = serverName == null ? null : TextUtils.htmlEncode(serverName);
            // The message is an HTML string resource filled with the encoded name and a note, then
            // rendered with Html.fromHtml.
            renameDialog = new CommonDialog.Builder()
                    .setTitle(getString(R.string.delete_tag_title))
                    .setMessage(Html.fromHtml(getString(R.string.delete_tag_message, safeName, getString(R.string.delete_tag_note))))
                    .setNegativeButton(getString(app.resources4.R.string.cancel), null)
                    .setPositiveButton(getString(app.resources4.R.string.ok), deleteClickListener)
                    .create();
            try {
                renameDialog.show(fm, DELETE_TAG_TAG);
                fm.executePendingTransactions();
            } catch (Exception ex) {
                log.warn("Exception:\n", ex);
            }
        }
    }

    /**
     * Opens server details. The result comes back through activityResultLauncher, and any launch
     * failure is only logged.
     */
    private void openServerDetail(ServerItem2 serverListItem) {
        Intent i = null;

        try {
            i = SRSDetailActivity.createIntent(getActivity(), serverListItem);
            activityResultLauncher.launch(i);
        } catch (NullPointerException e) {
            log.error("startActivityForResult error:\n", e);
        } catch (Exception ex) {
            log.error("startActivityForResult error:\n", ex);
        }
    }

    /**
     * Shows at most one progress dialog, found by tag. It is added at once so the next lookup,
     * from either show or dismiss, finds it.
     */
    private void showProgressDialog() {
        androidx.fragment.app.DialogFragment progressDialog = (androidx.fragment.app.DialogFragment) getChildFragmentManager().findFragmentByTag("ServerListActionProgressDialog");

        if (progressDialog == null) {
            progressDialog = new ServerListActionProgressDialog();
            try {
                progressDialog.show(getChildFragmentManager(), "ServerListActionProgressDialog");
                getChildFragmentManager().executePendingTransactions();
            } catch (Exception e) {
                log.error("showProgressDialog exception:\n", e);
            }
        }
    }

    /**
     * Show rename dialog fragment
     *
     * @param name the default name
     */
    private void showRenameDialog(String name) {
        // If a rename dialog is already present, only its name is updated; no second dialog is
        // opened.
        androidx.fragment.app.FragmentManager fm = getChildFragmentManager();
        androidx.fragment.app.DialogFragment renameDialog = (androidx.fragment.app.DialogFragment) fm.findFragmentByTag("RenameDialogFragment");
        if (renameDialog != null) {
            ((RenameDialogFragment) renameDialog).setName(name);
        } else {
            renameDialog = RenameDialogFragment.newInstanceWithOptions(name, getString(R.string.rename_title), "", "", renameListener, false);
            try {
                renameDialog.show(fm, "RenameDialogFragment");
                fm.executePendingTransactions();
            } catch (Exception ex) {
                log.warn("Exception:\n", ex);
            }
        }
    }

    /**
     * If the rename dialog is still present, only the name is updated and msg is not shown;
     * otherwise a new dialog opens with the error.
     */
    private void showRenameErrorDialog(String name, String msg) {
        androidx.fragment.app.FragmentManager fm = getChildFragmentManager();
        androidx.fragment.app.DialogFragment renameDialog = (androidx.fragment.app.DialogFragment) fm.findFragmentByTag("RenameDialogFragment");
        if (renameDialog != null) {
            ((RenameDialogFragment) renameDialog).setName(name);
        } else {
            renameDialog = RenameDialogFragment.newInstanceWithOptions(name, getString(R.string.rename_title), "", msg, renameListener, false);
            try {
                renameDialog.show(fm, "RenameDialogFragment");
                fm.executePendingTransactions();
            } catch (Exception ex) {
                log.warn("Exception:\n", ex);
            }
        }
    }

    /**
     * For tag results after a move, success dismisses progress, calls clearFilters on the current
     * adapter and refreshes. An error shows a snackbar, and the other statuses follow the pattern
     * of the other observers.
     */
    private final androidx.lifecycle.Observer<Resource<Boolean>> booleanResultObserver = new androidx.lifecycle.Observer<Resource<Boolean>>() {
        @Override
        public void onChanged(Resource<Boolean> booleanResource) {
            if (booleanResource == null)
                return;

            switch (booleanResource.status) {
                case SUCCESS: {
                    dismissProgressDialog();

                    if (adapterSwitcher.currentAdapter instanceof ServerGroupAdapter) {
                        ((ServerGroupAdapter) adapterSwitcher.currentAdapter).clearFilters();
                    } else {
                        ((ServerListAdapter) adapterSwitcher.currentAdapter).clearFilters();
                    }

                    serverListViewModel.scheduleRefresh(0L, TimeUnit.MILLISECONDS);
                    break;
                }
                case ERROR: {
                    Snackbar.make(binding.addView, booleanResource.message, Snackbar.LENGTH_LONG)
                            .setAction(app.resources4.R.string.ok, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            })
                            .show();
                    dismissProgressDialog();
                    break;
                }
                case LOADING: {
                    showProgressDialog();
                    break;
                }
                default: {
                    dismissProgressDialog();
                    break;
                }
            }
        }
    };

    /**
     * Leaves edit mode only when a host is attached. It reloads the first sort label, hides the
     * search and bottom bars, clears the selection, resets the move counter to 0 and turns edit
     * mode off on the current adapter.
     */
    void exitEditMode() {
        if (host != null) {
            host.onRefreshTriggered();
            showOffline = false;
            binding.searchLayout.setVisibility(View.GONE);
            binding.editBottomLayout.setVisibility(View.GONE);
            selectedIds.clear();
            binding.moveButton.setText(getString(R.string.move_selected_count, 0));
            if (adapterSwitcher.getAdapter() instanceof ServerGroupAdapter) {
                ((ServerGroupAdapter) adapterSwitcher.getAdapter()).setEditMode(false);
            } else if (adapterSwitcher.getAdapter() instanceof ServerListAdapter) {
                ((ServerListAdapter) adapterSwitcher.getAdapter()).setEditMode(false);
            }
        }
    }
}
