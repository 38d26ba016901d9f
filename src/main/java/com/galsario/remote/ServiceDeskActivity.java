/*
 * Shows the support sessions of one service desk channel and keeps them current; the channel is
 * chosen by the extras that start() puts on the intent. ServiceDeskViewModel publishes load
 * results as Resource values in ssList, and that observer drives the session list, the refresh
 * spinner and the page state. Push events from ServiceDeskManager arrive only between onStart and
 * onStop, and they patch the same in-memory registry and adapter without a full reload. Rebuilds
 * of the list run a filter-and-sort over a copy of sessionList.sessions before handing it to the
 * adapter. Tapping a row opens an action dialog, and SessionActionListener routes each choice back
 * here to a dialog, a view model request or a session launch.
 */
package com.galsario.remote;

import android.app.ActivityManager;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galsario.braravik.auth.AuthProvider;
import com.galsario.braravik.json.BraravikActionSSJson;
import com.galsario.braravik.json.BraravikChannelJson;
import com.galsario.braravik.json.BraravikPermissionResultJson;
import com.galsario.braravik.json.BraravikSupportSessionJson;
import com.galsario.braravik.json.BraravikVerifyJson;
import com.galsario.remote.adapters.RecyclerViewAdapters.ServiceDeskAdapter;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.ServerBeanConverter;
import com.galsario.remote.bean.ServerInfo;
import com.galsario.remote.bean.SessionConfig;
import com.galsario.remote.bean.feature.FeatureManager;
import com.galsario.remote.dialog.CommonDialog;
import com.galsario.remote.dialog.ProgressDialogFragment;
import com.galsario.remote.dialog.servicedesk.ActionFlags;
import com.galsario.remote.dialog.servicedesk.BaseSupportSessionDialog;
import com.galsario.remote.dialog.servicedesk.CallingCardListDialog;
import com.galsario.remote.dialog.servicedesk.CreateSupportSessionDialog;
import com.galsario.remote.dialog.servicedesk.SupportSessionTransferDialog;
import com.galsario.remote.dialog.servicedesk.SupportSessionActionDialog;
import com.galsario.remote.dialog.servicedesk.SupportSessionAssignDialog;
import com.galsario.remote.dialog.servicedesk.SupportSessionDetailDialog;
import com.galsario.remote.dialog.servicedesk.ServiceDeskFilterPopup;
import com.galsario.remote.dialog.servicedesk.SortPopup;
import com.galsario.remote.dialog.servicedesk.SupportSessionAssignDialog2;
import com.galsario.remote.feature.FeatureViewModel;
import com.galsario.remote.braravik.NoOpTokenListener;
import com.galsario.remote.login.LoginView;
import com.galsario.remote.preference.AppPreferences;
import com.galsario.remote.preference.UserPrefs;
import com.galsario.remote.serverlist.ServerItem2;
import com.galsario.remote.service.PolicyManager;
import com.galsario.remote.servicedesk.ChannelDataViewModel;
import com.galsario.remote.servicedesk.ChannelDataViewModelFactory;
import com.galsario.remote.servicedesk.PermissionSet2;
import com.galsario.remote.servicedesk.ChannelRegistry;
import com.galsario.remote.servicedesk.PermissionDialogFragment;
import com.galsario.remote.servicedesk.PermissionSet;
import com.galsario.remote.servicedesk.Resource;
import com.galsario.remote.servicedesk.ServiceDeskChannel;
import com.galsario.remote.servicedesk.ServiceDeskManager;
import com.galsario.remote.servicedesk.ServiceDeskUtils;
import com.galsario.remote.servicedesk.ServiceDeskViewModel;
import com.galsario.remote.servicedesk.ServiceDeskViewModelFactory;
import com.galsario.remote.servicedesk.SessionFilter;
import com.galsario.remote.servicedesk.SessionSortOptions;
import com.galsario.remote.servicedesk.SupportSession;
import com.galsario.remote.servicedesk.work.ConnectionState;
import com.galsario.remote.session.SessionBase;
import com.galsario.remote.session.SessionSingleActivity;
import com.galsario.remote.session.builder.ConditionalText;
import com.galsario.remote.utils.DateTimeUtils;
import com.galsario.remote.utils.NetworkUtils;
import com.galsario.remote.utils.StringUtils;
import com.galsario.remote.utils.ViewUtil;

import common.CommonResources;
import app.ui.binding.SessionListBinding;
import design.DesignResources;
import refresh.RefreshGate;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements three callback interfaces. The overridden methods near the end of the class receive
 * channel and session push events, connection changes and dialog results, and all of them act on
 * the shared sessionList and sessionAdapter.
 */
public class ServiceDeskActivity extends BaseActivity implements
        ServiceDeskManager.ServiceDeskListener, ActivityHost, BaseSupportSessionDialog.ActionCallback {

    private final Logger log = LoggerFactory.getLogger("ST-ServiceDesk");

    /**
     * isHomeChannel compares against this value ignoring case.
     */
    public final static String HOME_CHANNEL_ID = "home";
    public final static String DEFAULT_CHANNEL_ID = "0";

    /**
     * These tags are looked up before a dialog is shown, so a second tip or error dialog is never
     * stacked on the first. showErrorDialog uses the same literal as ERROR_TIP_DIALOG_TAG, so both
     * error paths share one slot.
     */
    private final static String TIP_DIALOG_TAG = "tip_dialog";
    private final static String ERROR_TIP_DIALOG_TAG = "error_tip_dialog";
    private SessionListBinding binding;
    /**
     * Package-private, like tokenProvider, sessionCategory, sessionMode and selectedSession,
     * because SessionActionListener issues view model calls through these fields directly.
     */
    ServiceDeskViewModel viewModel;
    private ChannelDataViewModel channelViewModel;
    /**
     * get() is called again for every request instead of caching a token, so each call uses
     * whatever the provider returns at that moment.
     */
    BraravikProvider tokenProvider;

    private LoginView loginSession;
    private AppPreferences preference = null;
    private UserPrefs userPreference = null;
    private FeatureManager feature;

    private ServiceDeskAdapter sessionAdapter;
    /**
     * Observable sort options. The observer added in initData re-sorts the adapter's current items
     * in place whenever these options change.
     */
    private SessionSortOptions sessionObservable;
    private SessionFilter sessionFilter;
    /**
     * moreMenuPopup holds the SortPopup bound to sessionObservable, and sortPopup holds the
     * ServiceDeskFilterPopup bound to sessionFilter. toggleMorePopup and toggleSortPopup each
     * create theirs on the first toggle.
     */
    private SortPopup moreMenuPopup;
    private ServiceDeskFilterPopup sortPopup;

    /**
     * Both values are set in initData from ServiceDeskUtils.getTeamMemberLimit and
     * getTeamSessionLimit. sessionCategory is passed as the category argument to every view model
     * request, and sessionMode is passed to the dialogs.
     */
    int sessionCategory;
    int sessionMode;
    /**
     * Taken from the intent as a string. It is parsed with Integer.parseInt wherever a numeric id
     * is needed, and compared with String.valueOf of event ids.
     */
    private String channelId;
    private String channelName;
    /**
     * Snapshot taken from the intent. It decides the private and card checks and supplies the
     * count shown in the title, and it is never refreshed from later loads.
     */
    private ServiceDeskChannel channelBean;
    /**
     * Starts from the "card" extra. refreshSessionList and onChannelUpdated update it and then
     * call invalidateOptionsMenu, so the calling card item follows it.
     */
    private boolean cardChannel;
    /**
     * The registry from the last successful load, or null before one arrives. Push handlers edit
     * its sessions list in place rather than waiting for a reload.
     */
    private ChannelRegistry sessionList;

    private SearchView searchView;
    private MenuItem filterMenuItem;

    private PageStateController stateView;

    /**
     * Handed to the view model through withPeriodicConditions. onStart and onStop feed it the
     * foreground or background flag, and onOnline and onOffline feed it the connection state.
     */
    private final ConnectionState wssManager = new ConnectionState();
    /**
     * Checked before the automatic reloads in onStart and in the connectivity receiver.
     * markRefreshed is called after every successful list load.
     */
    private final RefreshGate refreshGate = new RefreshGate();

    /**
     * Registered in onCreate with Lifecycle.State.RESUMED, so these menu items exist only while
     * the activity is resumed.
     */
    private final MenuProvider menuProvider = new MenuProvider() {
        @Override
        public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
            menuInflater.inflate(com.galsario.remote.AppResources.LayoutIds.supportSessionList, menu);
            MenuItem searchMenuItem = menu.findItem(com.galsario.remote.AppResources.Id.search);
            if (null != searchMenuItem) {
                searchMenuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
                    @Override
                    public boolean onMenuItemActionCollapse(MenuItem item) {
                        log.trace("");
                        return true;
                    }

                    @Override
                    public boolean onMenuItemActionExpand(MenuItem item) {
                        log.trace("");
                        return true;
                    }
                });
                searchView = (SearchView) searchMenuItem.getActionView();

                // Any failure while attaching searchable info is only logged, so the query
                // listener and the menu visibility rules below still get set up.
                try {
                    SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
                    searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
                } catch (Exception ex) {
                    log.error("mSearchView setSearchableInfo error:\n", ex);
                }
                searchView.setIconifiedByDefault(true);
                searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextChange(String query) {
                        log.trace("{}", query);
                        // Before the first successful load there is nothing to filter. Returning
                        // true still marks the change as handled.
                        if (null == sessionList)
                            return true;
                        // The query is stored in sessionFilter, so later rebuilds in
                        // refreshSessionList and the push handlers keep applying it. Filtering
                        // works on a copy, which leaves the registry's own list complete.
                        sessionFilter.setQuery(query);
                        List<SupportSession> mSessionList = new LinkedList<>(sessionList.sessions);
                        ServiceDeskUtils.filterAndSortSessions(mSessionList, sessionFilter, loginSession.getUserId(), sessionObservable);
                        sessionAdapter.setSearchString(query);
                        sessionAdapter.setItems(mSessionList);
                        return true;
                    }

                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        // Submitting only clears focus, which hides the keyboard. Filtering has
                        // already happened on each text change.
                        searchView.clearFocus();
                        return true;
                    }
                });
                // While the search view is expanded, the add session and calling card items are
                // hidden. On collapse they are shown again, and invalidateOptionsMenu rebuilds the
                // menu so onCreateMenu reapplies the real rules (the card flag and the channel
                // permission).
                searchMenuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
                    @Override
                    public boolean onMenuItemActionCollapse(MenuItem item) {
                        log.trace("");
                        menu.findItem(com.galsario.remote.AppResources.Id.addSession).setVisible(true);
                        menu.findItem(com.galsario.remote.AppResources.Id.callingCard).setVisible(true);
                        invalidateOptionsMenu();
                        return true;
                    }

                    @Override
                    public boolean onMenuItemActionExpand(MenuItem item) {
                        menu.findItem(com.galsario.remote.AppResources.Id.addSession).setVisible(false);
                        menu.findItem(com.galsario.remote.AppResources.Id.callingCard).setVisible(false);
                        return true;
                    }
                });
            }
            MenuItem cardMenuItem = menu.findItem(com.galsario.remote.AppResources.Id.callingCard);
            cardMenuItem.setVisible(cardChannel);

            // filterMenuItem is the add session item; refreshSessionList later toggles it by
            // permission.
            filterMenuItem = menu.findItem(com.galsario.remote.AppResources.Id.addSession);
            // Private and card channels always show the add session action. Other channels show it
            // only when bit 1 of the channel permission is set, and only once a registry has
            // loaded.
            boolean isShowFilter = isPrivateChannel() || isCardChannel();
            if (!isShowFilter && sessionList != null) {
                try {
                    // A channelId that is not a number, for example "home", makes parseInt throw.
                    // The exception is logged and the item stays hidden.
                    PermissionSet2 channelPermission = sessionList.getChannelPermission(Integer.parseInt(channelId));
                    isShowFilter = channelPermission.isSet(1);
                } catch (Exception ex) {
                    log.error("SupportSessionListActivity, onCreateMenu exception:\n", ex);
                }
            }
            filterMenuItem.setVisible(isShowFilter);
            // Hidden here with GONE, whereas refreshSessionList uses INVISIBLE for the same
            // button.
            binding.empty.createButton.setVisibility(isShowFilter ? View.VISIBLE : View.GONE);
        }

        @Override
        public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
            log.trace("");
            int id = menuItem.getItemId();
            // Up is handled in layers. An open detail dialog is closed first, after its last
            // action is applied to the list, and then the calling card list. Next an expanded
            // search view is cleared and iconified. Only with none of these open does it fall
            // through to getOnBackPressedDispatcher().onBackPressed().
            if (id == com.galsario.remote.AppResources.Id.addSession) {
                showCreateSessionDialog(null, 0);
                return true;
            } else if (id == com.galsario.remote.AppResources.Id.callingCard) {
                showCallingCardList();
                return true;
            } else if (id == com.galsario.remote.AppResources.Id.search) {
                return true;
            } else if (id == android.R.id.home) {
                DialogFragment fragment = (DialogFragment)
                        getSupportFragmentManager().findFragmentByTag("SupportSessionDetailDialog");
                if (null != fragment) {
                    SupportSessionDetailDialog sessionDetailDialog = (SupportSessionDetailDialog)fragment;
                    if (null != sessionDetailDialog.getActionSession())
                        handleSessionAction(sessionDetailDialog.getActionSession());
                    fragment.dismiss();
                    return false;
                }
                fragment = (DialogFragment)getSupportFragmentManager().findFragmentByTag("CallingCardListDialog");
                if (null != fragment) {
                    fragment.dismiss();
                    return false;
                } else if (searchView == null || searchView.isIconified()) {
                    getOnBackPressedDispatcher().onBackPressed();
                    return true;
                } else {
                    searchView.setQuery("", false);
                    searchView.setIconified(true);
                    invalidateOptionsMenu();
                    return true;
                }
            }
            return false;
        }

        @Override
        public void onPrepareMenu(Menu menu) {
            MenuProvider.super.onPrepareMenu(menu);
        }

        @Override
        public void onMenuClosed(Menu menu) {
            MenuProvider.super.onMenuClosed(menu);
        }
    };

    /**
     * A single listener instance is shared by every SupportSessionActionDialog opened from a row
     * tap.
     */
    private final SupportSessionActionDialog.ActionListener sessionActionListener = new SessionActionListener(this);
    private final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            log.trace("intent.action:{}", action);
            // This is the same string as ConnectivityManager.CONNECTIVITY_ACTION, which
            // registerConnectivityReceiver subscribes to.
            if (action != null && action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    binding.swipeRefreshLayout.setRefreshing(false);
                    // When the network drops, the spinner stops and the page is switched to state
                    // 3, the state this class uses whenever no network is available.
                    stateView.setState(3);
                } else {
                    // When the network returns, the spinner and page state are re-derived from the
                    // last ssList value. For example, a LOADING value with an empty session list
                    // gives state 0 with the spinner on, and a SUCCESS value with an empty list
                    // gives state 2.
                    Resource<ChannelRegistry> st = viewModel.ssList.getValue();
                    if (st != null) {
                        switch (st.status) {
                            case LOADING:
                                binding.swipeRefreshLayout.setRefreshing(true);
                                if (st.data != null && st.data.sessions.isEmpty())
                                    stateView.setState(0);
                                else
                                    stateView.setState(1);
                                break;
                            case SUCCESS:
                            case ERROR:
                            default:
                                binding.swipeRefreshLayout.setRefreshing(false);
                                if (st.data != null && st.data.sessions.isEmpty()) {
                                    stateView.setState(2);
                                } else {
                                    stateView.setState(1);
                                }
                        }
                    }
                    // The reload runs only when refreshGate allows it, so a connectivity change
                    // does not always trigger a new request.
                    if (refreshGate.shouldRefresh())
                        viewModel.scheduleSsList(tokenProvider.get(), sessionCategory, channelId, 30, TimeUnit.MILLISECONDS);
                }
            }
        }
    };
    /**
     * Installed on loginSession in onResume and passed to setAuthMode in onPause. Each onStart it
     * receives schedules a list load using a 30 minute time argument, rather than the 30 ms used
     * elsewhere.
     */
    private final AuthProvider.StateListener authListener = new NoOpTokenListener() {
        @Override
        public void onStart() {
            super.onStart();
            viewModel.scheduleSsList(tokenProvider.get(), sessionCategory, channelId, 30, TimeUnit.MINUTES);
        }
    };

    /**
     * The extra keys "channel", "name", "card" and "channelBean" must match the ones initData
     * reads back. The channel travels as a Serializable extra.
     */
    public static void start(@NonNull Context context, @NonNull String channelId, String channelName, boolean card, ServiceDeskChannel channel) {
        Intent intent = new Intent(context, ServiceDeskActivity.class);
        intent.putExtra("channel", channelId);
        intent.putExtra("name", channelName);
        intent.putExtra("card", card);
        intent.putExtra("channelBean", channel);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Phones are locked to portrait while tablets keep their orientation. The method is called
        // only when the requested orientation differs from portrait.
        if (!ViewUtil.isTabletDevice(this) && getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        binding = SessionListBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // Without app settings, the activity restarts login and finishes before the menu, views or
        // view models exist. This is why onDestroy checks viewModel for null.
        if (((AppComponent)getApplication()).getSettings() == null) {
            ((RemoteApp) getApplicationContext()).startLoginActivity(LogoutMode.LOGOUT_AND_AUTO_LOGIN);
            finish();
            return;
        }
        addMenuProvider(menuProvider, this, Lifecycle.State.RESUMED);
        // initViews runs first because the observers registered in initData use stateView and the
        // binding widgets it prepares.
        initViews();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (viewModel != null) {
            // Stops the view model's scheduled list work so it does not keep running for a
            // destroyed screen.
            viewModel.stopSsListWork();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        log.trace("");
        // setIntent makes later getIntent calls return this intent; an ACTION_SEARCH intent then
        // feeds its query into the search view.
        setIntent(intent);
        handleSearchIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // On pause the auth listener is handed to setAuthMode, and onResume installs it with
        // setAuthListener.
        if (null != loginSession)
            loginSession.setAuthMode(authListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setSupportActionBar(binding.toolbar);

        if (null != loginSession) {
            loginSession.setAuthListener(authListener);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Push events are received only while the activity is started, and wssManager is told the
        // screen is in the foreground. A reload is requested only when both refreshGate and
        // network availability allow it.
        ServiceDeskManager.getInstance().addListener(this);
        wssManager.setBackground(false);
        if (refreshGate.shouldRefresh() && NetworkUtils.isNetworkAvailable(ServiceDeskActivity.this)) {
            viewModel.scheduleSsList(tokenProvider.get(), sessionCategory, channelId, 30, TimeUnit.MILLISECONDS);
        }
        registerConnectivityReceiver();
    }

    @Override
    protected void onStop() {
        // Mirrors onStart: push events stop, wssManager is marked as background, and the
        // connectivity receiver is removed.
        super.onStop();
        ServiceDeskManager.getInstance().removeListener(this);
        wssManager.setBackground(true);
        unregisterConnectivityReceiver();
    }

    private void initData() {
        // The order matters here. The login session, feature set and sort/filter objects must
        // exist before the intent extras are read, and the adapter must be attached before the
        // view model observers can deliver data into it.
        loginSession = ((AppComponent)getApplication()).getLoginSession();
        preference = ((RemoteApp) getApplicationContext()).getAppPrefs();
        userPreference = new UserPrefs(getApplicationContext(), loginSession.getAccount());
        tokenProvider = ((AppComponent)getApplication()).getLookupInfo();
        feature = FeatureViewModel.getInstance().getFeatureSet();
        sessionObservable = new SessionSortOptions();
        // Re-sorts the adapter's items in place and redraws them whenever the sort options change,
        // without refiltering from the registry.
        sessionObservable.addObserver((o, arg) -> {
            // deal with sessionList sort method
            if (null != sessionAdapter && sessionAdapter.getItemCount() > 2) {
                ServiceDeskUtils.sortSessions(sessionAdapter.getItems(), sessionObservable);
                sessionAdapter.notifyDataSetChanged();
            }
        });
        sessionFilter = new SessionFilter();
        Intent intent = getIntent();
        // Both limits come from the feature set and stay fixed for the life of the activity.
        sessionCategory = ServiceDeskUtils.getTeamMemberLimit(feature);
        sessionMode = ServiceDeskUtils.getTeamSessionLimit(feature);
        channelId = intent.getStringExtra("channel");
        channelName = intent.getStringExtra("name");
        cardChannel = intent.getBooleanExtra("card", false);
        channelBean = (ServiceDeskChannel) intent.getSerializableExtra("channelBean");

        ActionBar supportActionBar = getSupportActionBar();
        if (null != supportActionBar) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            supportActionBar.setDisplayShowHomeEnabled(false);
        }

        // Called before any load, so the title shows only the channel's count from the intent, for
        // example "Helpdesk (12)".
        updateTitle();

        // The adapter receives the private flag and the user id when it is constructed; later
        // channel changes do not update them.
        sessionAdapter = new ServiceDeskAdapter(ServiceDeskActivity.this, isPrivateChannel(), loginSession.getUserId());
        sessionAdapter.setItemClickListener((view, itemData) -> showSessionActionDialog(view, itemData));
        // onChanged fires only for whole-data change notifications. It swaps between the list and
        // the no-session hint based on the current item count.
        sessionAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                if (sessionAdapter.getItemCount() > 0) {
                    binding.ssList.setVisibility(View.VISIBLE);
                    binding.noSessionHint.setVisibility(View.GONE);
                } else {
                    binding.ssList.setVisibility(View.GONE);
                    binding.noSessionHint.setVisibility(View.VISIBLE);
                }
            }
        });
        binding.ssList.setAdapter(sessionAdapter);

        // startup viewModel
        channelViewModel = new ViewModelProvider(this, new ChannelDataViewModelFactory()).get(ChannelDataViewModel.class);
        channelViewModel.setSelection(sessionCategory, channelId, sessionMode);

        viewModel = new ViewModelProvider(this, new ServiceDeskViewModelFactory(getResources(), getApplicationContext()))
                .get(ServiceDeskViewModel.class);
        // wssManager is passed in so the view model's periodic work can consult foreground and
        // connection state.
        viewModel.withPeriodicConditions(wssManager);

        viewModel.ssList.observe(ServiceDeskActivity.this, st -> {
            if (st == null)
                return;
            switch (st.status) {
                case LOADING:
                    // The loading spinner is shown only when the network is up, so an offline load
                    // does not spin forever.
                    if (NetworkUtils.isNetworkAvailable(ServiceDeskActivity.this)) {
                        binding.swipeRefreshLayout.setRefreshing(true);
                    } else {
                        binding.swipeRefreshLayout.setRefreshing(false);
                    }
                    break;
                case SUCCESS:
                    binding.swipeRefreshLayout.setRefreshing(false);
                    // A successful load replaces the whole registry. For public channels the
                    // display name is taken from the registry, so renames on the server show up in
                    // the title.
                    sessionList = st.data;
                    if (sessionList != null && !isPrivateChannel()) {
                        channelName = sessionList.getChannelName(Integer.parseInt(channelId));
                    }
                    refreshSessionList();
                    // Marking the gate after refreshSessionList records that this load was
                    // applied.
                    refreshGate.markRefreshed();
                    break;
                case ERROR:
                    // Error state 1 is used when the network is available and state 3 when it is
                    // not, matching the connectivity receiver.
                    if (NetworkUtils.isNetworkAvailable(ServiceDeskActivity.this)) {
                        stateView.setState(1);
                    } else {
                        stateView.setState(3);
                    }
                    binding.swipeRefreshLayout.setRefreshing(false);
                    DialogInterface.OnClickListener finishListener = null;
                    // Error code 41406 shows only a toast. Codes 41416 and 43404 get a dialog
                    // whose OK button asks ServiceDeskFragment to refresh its channels and then
                    // closes this screen. Any other code shows a plain error dialog.
                    if (st.errorCode == 41406) {
                        Toast.makeText(ServiceDeskActivity.this, st.message, Toast.LENGTH_LONG).show();
                    } else {
                        switch (st.errorCode) {
                            case 41416:
                            case 43404:
                                finishListener = (dialog, which) -> {
                                    ServiceDeskFragment.requestChannelRefresh(ServiceDeskActivity.this);
                                    finish();
                                };
                                break;
                            default:
                                break;
                        }
                        showErrorTipDialog(st.message, finishListener);
                    }
                    break;
                default:
                    binding.swipeRefreshLayout.setRefreshing(false);
            }
        });

        // Session actions show a blocking progress dialog while loading. On success the returned
        // action is applied to the local list through handleSessionAction.
        viewModel.ssAction.observe(ServiceDeskActivity.this, st -> {
            if (st == null)
                return;
            switch (st.status) {
                case LOADING:
                    showProgressDialog(getString(CommonResources.CommonStrings.loading));
                    break;
                case SUCCESS:
                    dismissProgressDialog();
                    handleSessionAction(st.data);
                    break;
                case ERROR:
                    dismissProgressDialog();
                    DialogInterface.OnClickListener listener = null;
                    switch (st.errorCode) {
                        case 41416:
                        case 43404:
                            // For 41416 and 43404, pressing OK reloads the list when the network
                            // is available; other errors only show the message.
                            listener = (dialog, which) -> {
                                if (NetworkUtils.isNetworkAvailable(ServiceDeskActivity.this)) {
                                    viewModel.scheduleSsList(tokenProvider.get(), sessionCategory, channelId, 30, TimeUnit.MILLISECONDS);
                                }
                            };
                            break;
                        default:
                            break;
                    }
                    showErrorTipDialog(st.message, listener);
                    break;
                default:
                    break;
            }
        });
        // A progress dialog restored by the fragment manager is removed when any of the three
        // action LiveData has no value yet. It is kept only when all three hold values, which the
        // observers below then redeliver.
        if (viewModel.ssAction.getValue() == null
                || viewModel.permissionResult.getValue() == null
                || viewModel.requestPermission.getValue() == null) {
            dismissProgressDialog();
        }

        viewModel.requestPermission.observe(this, st -> {
            if (st == null)
                return;
            switch (st.status) {
                case LOADING:
                    showProgressDialog(getString(CommonResources.CommonStrings.loading));
                    break;
                case SUCCESS:
                    dismissProgressDialog();
                    if (st.data != null) {
                        // The permission request id from the response is stored on
                        // selectedSession, the session chosen in
                        // SessionActionListener.onDisconnect.
                        selectedSession.setRequestId(st.data.getRequestPermissionId());
                    }
                    break;
                case ERROR:
                    dismissProgressDialog();
                    DialogInterface.OnClickListener listener = null;
                    switch (st.errorCode) {
                        case 41416:
                        case 43404:
                            listener = (dialog, which) -> {
                                if (NetworkUtils.isNetworkAvailable(ServiceDeskActivity.this)) {
                                    viewModel.scheduleSsList(tokenProvider.get(), sessionCategory, channelId, 30, TimeUnit.MILLISECONDS);
                                }
                            };
                            break;
                        default:
                            break;
                    }
                    showErrorTipDialog(st.message, listener);
                    break;
                default:
                    break;
            }
        });

        // A permission result is turned by handlePermissionResult into either a join or another
        // permission dialog.
        viewModel.permissionResult.observe(this, st -> {
            if (st == null)
                return;
            switch (st.status) {
                case LOADING:
                    showProgressDialog(getString(CommonResources.CommonStrings.loading));
                    break;
                case SUCCESS:
                    dismissProgressDialog();
                    handlePermissionResult(st.data);
                    break;
                case ERROR:
                    dismissProgressDialog();
                    DialogInterface.OnClickListener listener = null;
                    switch (st.errorCode) {
                        case 41416:
                        case 43404:
                            listener = (dialog, which) -> {
                                if (NetworkUtils.isNetworkAvailable(ServiceDeskActivity.this)) {
                                    viewModel.scheduleSsList(tokenProvider.get(), sessionCategory, channelId, 30, TimeUnit.MILLISECONDS);
                                }
                            };
                            break;
                        default:
                            break;
                    }
                    showErrorTipDialog(st.message, listener);
                    break;
                default:
                    break;
            }
        });
    }


    private void initViews() {
        setSupportActionBar(binding.toolbar);
        // Maps page states to views; the states are set by number (0 to 3) throughout this class.
        stateView = new PageStateController(new PageStateController.EmptyStateViewProvider() {
            @Override
            public View getErrorView() {
                return binding.empty.getRoot();
            }

            @Override
            public View getEmptyView() {
                return binding.llList;
            }

            @Override
            public View getContentView() {
                return binding.refreshingHint;
            }

            @Override
            public View getLoadingView() {
                return binding.noNetwork.getRoot();
            }
        });

        binding.ssList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        // The sessionFilter button toggles the filter popup and the sessionSort button toggles the
        // sort popup.
        binding.sessionFilter.setOnClickListener(v -> toggleSortPopup());
        binding.sessionSort.setOnClickListener(v -> toggleMorePopup());
        // The refresh button and the swipe gesture both reload only when the network is available.
        // Offline, the swipe just turns its spinner back off.
        binding.serversRefresh.setOnClickListener(v -> {
            if (NetworkUtils.isNetworkAvailable(this)) {
                viewModel.scheduleSsList(tokenProvider.get(), sessionCategory, channelId, 30, TimeUnit.MILLISECONDS);
            }
        });
        binding.empty.createButton.setOnClickListener(v -> showCreateSessionDialog(null, 0));
        binding.swipeRefreshLayout.setColorSchemeResources(
                com.galsario.remote.AppResources.ColorIds.refreshScheme,
                com.galsario.remote.AppResources.ColorIds.refreshScheme);
        binding.swipeRefreshLayout.setOnRefreshListener(() -> {
            if (NetworkUtils.isNetworkAvailable(this)) {
                viewModel.scheduleSsList(tokenProvider.get(), sessionCategory, channelId, 30, TimeUnit.MILLISECONDS);
            } else {
                binding.swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * The result comes from channelBean.isPublic(). With no channel bean in the intent, it is
     * false.
     */
    private boolean isPrivateChannel() {
        boolean isPrivateChannel = false;
        if (channelBean != null) {
            isPrivateChannel = channelBean.isPublic();
        }
        return isPrivateChannel;
    }

    /**
     * Null-safe: equalsIgnoreCase returns false for a null id.
     */
    public static boolean isHomeChannel(@Nullable String channelId) {
        return HOME_CHANNEL_ID.equalsIgnoreCase(channelId);
    }

    private boolean isCardChannel() {
        boolean isCard = false;
        if (channelBean != null) {
            isCard = channelBean.isCard();
        }
        return isCard;
    }

    /**
     * Applies sessionList to the screen. It validates the channel, syncs the card flag and
     * permissions, updates the title, then shows either the filtered and sorted sessions or the
     * empty state.
     */
    private void refreshSessionList() {
        if (sessionList == null) {
            log.warn("support session list is null");
            stateView.setState(2);
            return;
        }
        if (!isPrivateChannel() && !isCardChannel()) {
            // An assignee id of 0 from the registry means the channel cannot be shown. The error
            // dialog's OK button refreshes the channel list and finishes, and the list is not
            // drawn.
            int assigneeId = sessionList.getChannelAssigneeId(Integer.parseInt(channelId));
            if (assigneeId == 0) {
                DialogInterface.OnClickListener finishListener;
                finishListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ServiceDeskFragment.requestChannelRefresh(ServiceDeskActivity.this);
                        finish();
                    }
                };
                showErrorTipDialog(getString(com.galsario.remote.AppResources.StringIds.channelUnavailableMessage, channelName), finishListener);
                return;
            }

            PermissionSet2 channelPermission = sessionList.getChannelPermission(Integer.parseInt(channelId));

            // check apply the latest channel was the calling card
            ServiceDeskChannel latestChannel = sessionList.findChannel(Integer.parseInt(channelId));
            if (latestChannel != null && cardChannel != latestChannel.isCard()) {
                cardChannel = latestChannel.isCard();
                log.trace("apply latest channel changed");
                invalidateOptionsMenu();
            }
            channelViewModel.channelLiveData.setValue(latestChannel);
            boolean isShowFilter = channelPermission.isSet(1);
            // The add session item is not touched while search is expanded, because the expand
            // listener hides it then and collapse rebuilds the menu.
            if (null != filterMenuItem && (null == searchView || searchView.isIconified())) {
                filterMenuItem.setVisible(isShowFilter);
            }
            binding.empty.createButton.setVisibility(isShowFilter ? View.VISIBLE : View.INVISIBLE);
        } else if (isCardChannel()) {
            // a card channel's calling cards read its permissions from the published channel too
            channelViewModel.channelLiveData.setValue(sessionList.findChannel(Integer.parseInt(channelId)));
        }
        updateTitle();

        // An empty registry switches to state 2 but leaves the adapter's current items as they
        // are.
        if (!sessionList.sessions.isEmpty()) {
            stateView.setState(1);

            List<SupportSession> mSessionList = new LinkedList<>(sessionList.sessions);
            ServiceDeskUtils.filterAndSortSessions(mSessionList, sessionFilter, loginSession.getUserId(), sessionObservable);
            sessionAdapter.setItems(mSessionList);
            // A filter popup that is already created gets the new channel list; one created later
            // reads sessionList.channels itself.
            if (null != sortPopup)
                sortPopup.refreshChannels(isPrivateChannel(), sessionList.channels);
        } else {
            stateView.setState(2);
        }
    }

    private void toggleSortPopup() {
        if (null == sortPopup) {
            // The offset is the list container height minus the toolbar height, for example 1800 −
            // 168 = 1632 px. It is passed to the popup's constructor, so it is measured only once,
            // on first open.
            int offset = binding.llList.getHeight() - binding.toolbarLayout.getHeight();
            sortPopup = new ServiceDeskFilterPopup(this, sessionFilter, isPrivateChannel(), sessionList == null ? null : sessionList.channels, offset);
            sortPopup.setBackgroundDrawable(ContextCompat.getDrawable(this, com.galsario.remote.AppResources.DrawableIds.filterPopupBackground));
            sortPopup.setElevation(0);
            // When the popup reports the filter enabled, the list is refiltered from the registry.
            // The icon is updated either way: filterOn when any filter is set, filterOff
            // otherwise.
            sortPopup.setFilterListener(enable -> {
                if (enable) {
                    List<SupportSession> mSessionList = new LinkedList<>(sessionList.sessions);
                    ServiceDeskUtils.filterAndSortSessions(mSessionList, sessionFilter, loginSession.getUserId(), sessionObservable);
                    sessionAdapter.setItems(mSessionList);
                }
                binding.sessionFilter.setImageResource(!sessionFilter.isEmpty() ? com.galsario.remote.AppResources.DrawableIds.filterOn : com.galsario.remote.AppResources.DrawableIds.filterOff);
            });
        }
        if (sortPopup.isShowing()) {
            sortPopup.dismiss();
        } else {
            sortPopup.showAt(binding.sessionFilter);
        }
    }

    private void toggleMorePopup() {
        if (null == moreMenuPopup) {
            moreMenuPopup = new SortPopup(this, sessionObservable);
            moreMenuPopup.setBackgroundDrawable(ContextCompat.getDrawable(this, DesignResources.DrawableIds.sortPopupBackground));
            moreMenuPopup.setElevation(40);
        }
        if (moreMenuPopup.isShowing()) {
            moreMenuPopup.dismiss();
        } else {
            // The popup is anchored from the top right of the window. For example, a 1080 px
            // window and a 96 px button at x 960, y 200 give a right offset of 1080 − 96 − 960 =
            // 24 and a top of 96 + 200 = 296.
            int[] locations = new int[]{0, 0};
            binding.sessionSort.getLocationInWindow(locations);
            moreMenuPopup.showAtLocation(binding.sessionSort, Gravity.TOP | Gravity.RIGHT, getWindow().getDecorView().getWidth() - binding.sessionSort.getWidth() - locations[0], binding.sessionSort.getHeight() + locations[1]);
            moreMenuPopup.showAsDropDown(binding.sessionSort);
        }
    }

    /**
     * The first number is the channel bean's session count and the second is the loaded list size.
     * For example, 12 with 5 loaded gives "Helpdesk (12/5)", while an empty or missing list gives
     * "Helpdesk (12)".
     */
    private void updateTitle() {
        int supportSessionNumber = 0;
        int sessionSize = sessionList != null ? sessionList.sessions.size() : 0;
        if (channelBean != null) {
            supportSessionNumber = channelBean.getSupportSessionNumber();
        }
        // set title
        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar) {
            if (0 == sessionSize) {
                actionBar.setTitle(String.format(Locale.getDefault(), "%s (%d)", channelName, supportSessionNumber));
            } else {
                actionBar.setTitle(String.format(Locale.getDefault(), "%s (%d/%d)", channelName, supportSessionNumber, sessionSize));
            }
        }
    }

    /**
     * Opens the detail dialog with the permissions of the session's own channel, at the given tab
     * (0 or 2 from SessionActionListener).
     */
    final void showSessionDetailDialog(SupportSession session, int sessionMode, int tab) {
        // clear current unread notification
        for (SupportSession ss : sessionList.sessions) {
            if (ss.getId() == session.getId()) {
                ss.setUnsolvedEvents(0);
                break;
            }
        }
        if (getSupportFragmentManager().findFragmentByTag("SupportSessionDetailDialog") != null) {
            log.warn("dialog has shown");
            return;
        }
        PermissionSet2 channelPermission = sessionList.getChannelPermission(session.getChannelId());
        SupportSessionDetailDialog dialog = SupportSessionDetailDialog.newInstance(sessionCategory, channelPermission, session, sessionMode, tab);
        dialog.setCallback(this);
        dialog.show(getSupportFragmentManager(), "SupportSessionDetailDialog");
    }

    /**
     * At most one reassign dialog at a time; it shares its tag with showAssignDialog.
     */
    final void showReassignDialog(SupportSession session) {
        FragmentManager fm = getSupportFragmentManager();
        SupportSessionAssignDialog dialog = (SupportSessionAssignDialog) fm.findFragmentByTag("SupportSessionAssignDialog");
        if (dialog != null) {
            return;
        }
        dialog = SupportSessionAssignDialog.newInstance(sessionCategory, session);
        dialog.setCallback(this);
        dialog.show(fm, "SupportSessionAssignDialog");
    }

    /**
     * Passes both the category and the mode to the transfer dialog; a second call while one is
     * open does nothing.
     */
    final void showTransferDialog(SupportSession supportSession) {
        FragmentManager fm = getSupportFragmentManager();
        SupportSessionTransferDialog dialog = (SupportSessionTransferDialog) fm.findFragmentByTag("SupportSessionTransferDialog");
        if (dialog != null) {
            return;
        }
        dialog = SupportSessionTransferDialog.newInstance(sessionCategory, sessionMode, supportSession);
        dialog.setCallback(this);
        dialog.show(fm, "SupportSessionTransferDialog");
    }

    /**
     * Joins with session type 0, using the session's category as the server type and its server OS
     * as the system type.
     */
    final void joinSession(SupportSession session) {
        int serverType = session.getCategory();
        requestSupportSession(session.getCode(), serverType, 0, session.getServerOs());
    }

    /**
     * Wraps the session code in a ServerInfo and a list item so the generic connect path can be
     * reused.
     */
    private void requestSupportSession(String sessionCode, int category, int sessionType, int systemType) {
        ServerInfo serverInfo = new ServerInfo();
        serverInfo.setCategory(sessionCode, category);
        serverInfo.setServerType(systemType);
        ServerItem2 serverItem = new ServerItem2(serverInfo);
        SessionConfig option = buildConnectOption(sessionType);
        connectToServer(serverItem, option);
    }

    public void connectToServer(final ServerItem2 serverListItem, @NonNull final SessionConfig option) {
        // do { } while (false) lets each null check break out to the end without nested ifs; a
        // null item or server info is only logged.
        do {
            if (serverListItem == null) {
                log.warn("doConnectToServer with an empty ServerListItem");
                break;
            }
            ServerInfo serverInfo = serverListItem.getServerInfo();
            if (serverInfo == null) {
                log.warn("doConnectToServer with an empty serverBean");
                break;
            }
            connectToServer(serverInfo, option);
        } while (false);
    }

    private void connectToServer(@NonNull ServerInfo serverInfo, @NonNull SessionConfig option) {
        log.trace("");
        Integer taskId = null;
        ServerInfo targetServer = serverInfo;

        // These checks guard against nulls reaching the method despite the @NonNull annotations.
        if (targetServer == null) {
            log.error("No target ServerBean to start connecting");
            return;
        }

        if (option == null) {
            log.error("No BuilderOption to start connecting");
            return;
        }

        ServerBean server = ServerBeanConverter.toServerBean(targetServer);

        // With reconnect enabled, the app's task notifier is asked for a task already open for the
        // same group, server text and quality. A match is brought to the front instead of starting
        // a second session.
        if (option.reconnectEnabled) {
            RemoteApp remoteApp = (RemoteApp) getApplicationContext();
            taskId = remoteApp.getTaskNotifier().findTaskId(targetServer.getGroupName(),
                    ConditionalText.fromServerBean(server).get(), option.quality, null);
        }
        if (taskId != null) {
            ActivityManager am = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
            log.trace("moveTaskToFront, id:{}", taskId);
            am.moveTaskToFront(taskId, 0);
        } else {
            // option.quality selects the screen: 2 opens SessionActivity, 3 opens
            // FileTransfer2Activity, 4 opens ChatActivity, and any other value opens
            // SessionSingleActivity.
            switch (option.quality) {
                case 2:
                    SessionActivity.startSession(this, server, option);
                    break;
                case 3:
                    FileTransfer2Activity.launch(this, server, option);
                    break;
                case 4:
                    ChatActivity.start(this, server, option);
                    break;
                default:
                    SessionSingleActivity.launchSession(this, server, option);
                    break;
            }
        }
    }

    /**
     * Only ACTION_SEARCH is handled. Its query is set with submit true, which also runs the text
     * change filter.
     */
    private void handleSearchIntent(Intent intent) {
        log.trace("intent:{}", intent != null ? intent.getAction() : null);
        if (null != intent && null != intent.getAction()) {
            switch (intent.getAction()) {
                case Intent.ACTION_SEARCH:
                    String query = intent.getStringExtra(SearchManager.QUERY);
                    log.trace("voice query:{}", query);
                    if (null != searchView)
                        searchView.setQuery(query, true);
                    break;
            }
        }
    }

    /**
     * The parameter shadows the sessionMode field; joinSession passes 0.
     */
    SessionConfig buildConnectOption(int sessionMode) {
        String name;
        BraravikVerifyJson.BraravikUserJson json = loginSession.getVerifyJson();
        FeatureManager feature = FeatureViewModel.getInstance().getFeatureSet();
        // The display name is the SOS alias when the "support_team" entitlement is present and the
        // STB alias otherwise. An empty result, or no verify data at all, falls back to the user
        // id.
        if (json != null) {
            if (feature.isTeamEntitled("support_team")) {
                name = json.getSosAlias();
            } else {
                name = json.getStbAlias();
            }
        } else {
            name = null;
        }
        if (TextUtils.isEmpty(name)) {
            name = loginSession.getUserId();
        }

        // Strategy 1 is chosen when the feature set reports no access at all, otherwise 0.
        int strategy = 0;
        if (!feature.hasAnyAccess()) {
            strategy = 1;
        }
        // The policy is passed only when PolicyManager has one, otherwise null. The built options
        // are always marked online and SOS.
        return new SessionBase.Builder(sessionMode)
                .setFeature(feature)
                .setPrefs(preference)
                .setUserPrefs(userPreference)
                .setPolicy(PolicyManager.getInstance().getPolicy() != null ?
                        PolicyManager.getInstance().getPolicy().policy : null)
                .setDisplayName(name)
                .setOffline(false)
                .setSos(true)
                .setStrategy(strategy)
                .build().provideInfo(getApplicationContext());
    }

    /**
     * The action dialog gets the permissions of the session's own channel, looked up in the
     * registry, and the private flag of the viewed channel.
     */
    private void showSessionActionDialog(View view, SupportSession session) {
        if (getSupportFragmentManager().findFragmentByTag("SupportSessionActionDialog") != null) {
            log.warn("dialog has shown");
            return;
        }
        final PermissionSet2 channelPermission = sessionList.getChannelPermission(session.getChannelId());
        boolean isPrivateChannel = isPrivateChannel();
        SupportSessionActionDialog dialog = SupportSessionActionDialog.newInstance(session, channelPermission, sessionMode, isPrivateChannel);
        dialog.setCallback(sessionActionListener);
        dialog.show(getSupportFragmentManager(), "SupportSessionActionDialog");
    }

    private void showCallingCardList() {
        FragmentManager fm = getSupportFragmentManager();
        DialogFragment existing = (DialogFragment) fm.findFragmentByTag("CallingCardListDialog");
        if (existing != null) {
            return;
        }
        CallingCardListDialog dialog = new CallingCardListDialog();
        dialog.setListener(this);
        dialog.show(getSupportFragmentManager(), "CallingCardListDialog");
    }

    /**
     * createMode is stored as the "tab" argument (0 or 1 from SessionActionListener), and session
     * may be null for a new session.
     */
    final void showCreateSessionDialog(SupportSession session, int createMode) {
        FragmentManager fm = getSupportFragmentManager();
        CreateSupportSessionDialog dialog = (CreateSupportSessionDialog) fm.findFragmentByTag("CreateSupportSessionDialog");
        if (dialog != null) {
            return;
        }
        dialog = new CreateSupportSessionDialog();
        Bundle args = new Bundle();
        args.putSerializable("session", session);
        args.putInt("tab", createMode);
        dialog.setArguments(args);
        dialog.setCallback(this);
        dialog.show(fm, "CreateSupportSessionDialog");
    }

    final void showAssignDialog(SupportSession session) {
        FragmentManager fm = getSupportFragmentManager();
        SupportSessionAssignDialog2 dialog = (SupportSessionAssignDialog2) fm.findFragmentByTag(
                "SupportSessionAssignDialog");
        if (dialog != null) {
            return;
        }
        dialog = SupportSessionAssignDialog2.newInstance(sessionCategory, session);
        dialog.setCallback(this);
        dialog.show(fm, "SupportSessionAssignDialog");
    }


    /**
     * If an error dialog is already showing, this message and its listener are dropped. show()
     * failures, such as those after state is saved, are swallowed.
     */
    private void showErrorTipDialog(String tip, DialogInterface.OnClickListener okListener) {
        DialogFragment frag = (DialogFragment)getSupportFragmentManager().findFragmentByTag(ERROR_TIP_DIALOG_TAG);
        if (null == frag) {
            frag = new CommonDialog.Builder()
                    .setTitle(getString(com.galsario.remote.AppResources.StringIds.errorTitle))
                    .setMessage(tip)
                    .setPositiveButton(getString(CommonResources.CommonStrings.ok), okListener)
                    .create();
            try {
                frag.show(getSupportFragmentManager(), ERROR_TIP_DIALOG_TAG);
            } catch (Exception ignored) { }
        }
    }

    /**
     * When a tip dialog is already open, only its title and message are replaced and the original
     * button listener stays. A cancel button is added only when there is an OK action to cancel.
     */
    public void showTipDialog(String title, CharSequence tip, String ok, DialogInterface.OnClickListener okListener) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(TIP_DIALOG_TAG);
        if (fragment != null) {
            log.warn("dialog has show");
            CommonDialog dialog = (CommonDialog) fragment;
            dialog.setTitle(title);
            dialog.setMessage(tip);
            return;
        }
        CommonDialog.Builder builder = new CommonDialog.Builder()
                .setCancelable(true)
                .setTitle(title)
                .setMessage(tip).setPositiveButton(ok, okListener);
        if (null != okListener) {
            builder.setNegativeButton(getString(CommonResources.CommonStrings.cancel), null);
        }
        builder.create().show(getSupportFragmentManager(), TIP_DIALOG_TAG);
    }

    /**
     * The adapter row is removed even when no registry has loaded yet.
     */
    private void removeSession(int sessionId) {
        log.trace("");
        sessionAdapter.removeItem(sessionId);
        if (sessionList == null) return;
        // The loop stops right after the removal, so the iterator is never advanced over the
        // changed list.
        for (SupportSession session : sessionList.sessions) {
            if (session.getId() == sessionId) {
                sessionList.sessions.remove(session);
                break;
            }
        }
        // When the last session is removed, the empty page state is shown through
        // refreshSessionList.
        if (sessionList.sessions.isEmpty()) {
            refreshSessionList();
        }
        updateTitle();
    }

    /**
     * Adds a new session or updates an existing one, comparing the stored timestamp with the
     * incoming one so a stale event cannot overwrite newer local data.
     */
    private void addOrUpdateSession(BraravikSupportSessionJson ssJson) {
        log.trace("");
        if (sessionList == null) return;
        for (SupportSession session : sessionList.sessions) {
            if (session.getId() == ssJson.getId()) {
                // When the local copy is already newer than ssJson's updatedAt, the update is
                // skipped and the list is not redrawn.
                if (session.isUpdatedSince(ssJson.getUpdatedAt())) {
                    log.trace("local data is latest, skip the addOrUpdate");
                } else {
                    log.trace("local data is outdated, perform update");
                    session.updateFromJson(ssJson);
                    List<SupportSession> mSessionList = new ArrayList<>(sessionList.sessions);
                    ServiceDeskUtils.filterAndSortSessions(mSessionList, sessionFilter, loginSession.getUserId(), sessionObservable);
                    sessionAdapter.setItems(mSessionList);
                }
                return;
            }
        }
        // An unknown id is converted to a session, given its channel name from the registry and
        // appended. The list is then rebuilt through refreshSessionList.
        SupportSession ss = ServiceDeskUtils.toSession(ssJson);
        String channelName = sessionList.getChannelName(ss.getChannelId());
        ss.setChannelName(channelName);
        sessionList.addSession(ss);
        refreshSessionList();
        updateTitle();
    }

    /**
     * Unlike addOrUpdateSession, this overwrites the matching session without comparing
     * timestamps. It returns whether the id was found, so callers can fall back to adding the
     * session.
     */
    private boolean updateSessionInList(@NonNull BraravikSupportSessionJson ssJson, @Nullable String channelName) {
        if (sessionList == null) return false;
        boolean ssFound = false;
        for (SupportSession session : sessionList.sessions) {
            if (session.getId() == ssJson.getId()) {
                session.updateFromJson(ssJson);
                // A null or empty channel name keeps the session's current name; transfers pass
                // the new channel's name.
                if (!StringUtils.isEmpty(channelName)) {
                    session.setChannelName(channelName);
                }
                ssFound = true;
                break;
            }
        }
        if (ssFound) {
            List<SupportSession> mSessionList = new ArrayList<>(sessionList.sessions);
            ServiceDeskUtils.filterAndSortSessions(mSessionList, sessionFilter, loginSession.getUserId(), sessionObservable);
            sessionAdapter.setItems(mSessionList);
        }
        return ssFound;
    }

    @Override
    public void onSessionLoaded(BraravikSupportSessionJson bean) {
        addOrUpdateSession(bean);
    }

    @Override
    public void onActionSuccess(BraravikActionSSJson result) {
        handleSessionAction(result);
    }

    public void showProgressDialog(String message) {
        FragmentManager fm = getSupportFragmentManager();
        DialogFragment frag = (DialogFragment) fm.findFragmentByTag("ProgressDialogFragment");
        if (frag == null) {
            frag = ProgressDialogFragment.newInstanceWithTitle(message, null);
            try {
                frag.show(fm, "ProgressDialogFragment");
                // executePendingTransactions makes the tag findable at once, so a second show or
                // an immediate dismiss sees this dialog.
                fm.executePendingTransactions();
            } catch (Exception e) {
                log.warn("Exception:\n", e);
            }
        }
    }

    public void dismissProgressDialog() {
        FragmentManager fm = getSupportFragmentManager();
        DialogFragment frag = (DialogFragment) fm.findFragmentByTag("ProgressDialogFragment");
        if (frag != null) {
            frag.dismissAllowingStateLoss();
            // After dismissing, the fragment is also removed in its own transaction, both allowing
            // state loss so the call works after onSaveInstanceState.
            fm.beginTransaction().remove(frag).commitAllowingStateLoss();
        }
    }

    /**
     * Its OK button optionally dismisses the dialog with the given tag and optionally finishes the
     * activity, in that order.
     */
    public void showErrorDialog(String message, final boolean finishAfterDismiss, final boolean dismiss, final String tag) {
        FragmentManager fm = getSupportFragmentManager();
        DialogFragment frag = (DialogFragment) fm.findFragmentByTag("error_tip_dialog");
        if (frag == null) {
            CommonDialog.Builder builder = new CommonDialog.Builder()
                    .setTitle(getString(com.galsario.remote.AppResources.StringIds.errorTitle))
                    .setMessage(message)
                    .setPositiveButton(getString(CommonResources.CommonStrings.ok),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (dismiss) {
                                        dismissDialog(tag);
                                    }

                                    if (finishAfterDismiss) {
                                        finish();
                                    }
                                }
                            });
            frag = builder.create();
            try {
                frag.show(fm, "error_tip_dialog");
            } catch (Exception ignored) { }
        }
    }

    /**
     * Same reuse rule as showTipDialog, but the dialog is built as a PermissionDialogFragment
     * under its own tag.
     */
    public void showPermissionDialog(String title, CharSequence caption, String positiveButtonText, DialogInterface.OnClickListener listener) {
        Fragment frag = getSupportFragmentManager().findFragmentByTag("SSPermissionDialogFragment");
        if (frag != null) {
            log.warn("dialog has show");
            PermissionDialogFragment d = (PermissionDialogFragment) frag;
            d.setTitle(title);
            d.setMessage(caption);
            return;
        }

        CommonDialog.Builder builder = new CommonDialog.Builder()
                .setCancelable(true)
                .setTitle(title)
                .setMessage(caption).setPositiveButton(positiveButtonText, listener);
        if (null != listener) {
            builder.setNegativeButton(getString(CommonResources.CommonStrings.cancel), null);
        }
        builder.build(PermissionDialogFragment.class).show(getSupportFragmentManager(), "SSPermissionDialogFragment");
    }

    /**
     * "remove" on the viewed channel shows an error whose OK button refreshes channels and closes
     * the screen. "update" and "permission" take the card flag from extra, and a null card counts
     * as false. The card flag is applied without comparing channel ids; only the reload is limited
     * to the viewed channel.
     */
    @Override
    public void onChannelUpdated(int channel_id, String action, @Nullable BraravikChannelJson extra) {
        switch (action) {
            case "remove":
                if (channelId.equals(String.valueOf(channel_id))) {
                    showErrorTipDialog(getString(com.galsario.remote.AppResources.StringIds.channelUnavailableMessage, channelName), (dialog, which) -> {
                        ServiceDeskFragment.requestChannelRefresh(this);
                        finish();
                    });
                }
                break;
            case "update":
            case "permission":
                if (extra != null) {
                    boolean shouldApply = (extra.getCard() == null ? false : extra.getCard());
                    if (shouldApply != cardChannel) {
                        cardChannel = shouldApply;
                        log.trace("channel updated, apply calling card change");
                        invalidateOptionsMenu();
                    }
                }
                // only perform the refresh if the channel is being viewing
                if (channelId.equals(String.valueOf(channel_id))) {
                    viewModel.scheduleSsList(tokenProvider.get(), sessionCategory, channelId,30, TimeUnit.MILLISECONDS);
                }
                break;
            default:
                break;
        }
    }

    /**
     * action carries follow-ups run when OK is pressed: hasFlag 1 dismisses the dialog tagged tag,
     * 2 reloads the list if online, and 4 refreshes channels and finishes. An empty message is
     * replaced by the default error text.
     */
    @Override
    public void onError(String message, int action, final String tag) {
        String tip = StringUtils.isEmpty(message) ? getString(com.galsario.remote.AppResources.StringIds.defaultErrorMessage) : message;
        boolean dismissNeeded = ActionFlags.hasFlag(action, 1);
        boolean refreshNeeded = ActionFlags.hasFlag(action, 2);
        boolean finishNeeded = ActionFlags.hasFlag(action, 4);

        showErrorTipDialog(tip, (dialog, which) -> {
            if (dismissNeeded) {
                dismissDialog(tag);
            }
            if (refreshNeeded && NetworkUtils.isNetworkAvailable(ServiceDeskActivity.this)) {
                viewModel.scheduleSsList(tokenProvider.get(), sessionCategory, channelId, 30, TimeUnit.MILLISECONDS);
            }
            if (finishNeeded) {
                ServiceDeskFragment.requestChannelRefresh(ServiceDeskActivity.this);
                finish();
            }
        });
    }

    /**
     * Dismisses and removes the tagged dialog, allowing state loss; failures are only logged.
     */
    private void dismissDialog(String tag) {
        FragmentManager manager = getSupportFragmentManager();
        DialogFragment fragment = (DialogFragment) manager.findFragmentByTag(tag);
        if (null != fragment) {
            try {
                fragment.dismissAllowingStateLoss();
                manager.beginTransaction().remove(fragment).commitAllowingStateLoss();
            } catch (Exception ex) {
                log.warn("dismissDialog exception:\n", ex);
            }
        }
    }

    /**
     * Applies a completed action to the local list. "create" adds the session, "delete" removes
     * it, the other known actions overwrite it, and unknown actions are ignored.
     */
    private void handleSessionAction(BraravikActionSSJson actionSS) {
        if (actionSS == null) return;
        final String action = actionSS.getAction();
        if (action == null || actionSS.getSupportSession() == null) {
            log.error("action is null or support session is null");
            return;
        }
        final int sessionId = actionSS.getSupportSession().getId();
        // This local channelId is the session's numeric channel and shadows the field, so the
        // field is read through this.channelId below.
        final int channelId = actionSS.getSupportSession().getChannelId();
        switch (action) {
            case "create":
                addOrUpdateSession(actionSS.getSupportSession());
                break;
            case "update":
            case "take":
            case "close":
            case "assist":
            case "release":
                updateSessionInList(actionSS.getSupportSession(), null);
                break;
            case "delete":
                removeSession(sessionId);
                break;
            case "transfer":
                // On a non-private channel, a session transferred elsewhere leaves this list. For
                // example, viewing "7" with the session moved to 9 removes it; otherwise it is
                // updated with the new channel's name.
                if (!this.isPrivateChannel() && !this.channelId.equals(String.valueOf(channelId))) {
                    removeSession(sessionId);
                } else {
                    String channelName = sessionList.getChannelName(channelId);
                    updateSessionInList(actionSS.getSupportSession(), channelName);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onOnline() {
        log.debug("serviceDesk wss connected");
        wssManager.setConnected(true);
    }

    @Override
    public void onOffline() {
        log.warn("serviceDesk wss disconnected");
        // setConnected(false) reports whether a resync is needed. If so, a list load is scheduled
        // using a 3 minute time argument.
        boolean needSync = wssManager.setConnected(false);
        if (needSync) {
            viewModel.scheduleSsList(tokenProvider.get(), sessionCategory, channelId, 3, TimeUnit.MINUTES);
        }
    }

    /**
     * Events are applied only when the viewed channel is private or the event's to_id matches it.
     * 0 adds the session, 1 removes it, and 2 updates it or adds it if it is missing.
     */
    @Override
    public void onSessionUpdated(int session_id, int event_type, int to_id, int from_id, @Nullable BraravikSupportSessionJson payload) {
        switch (event_type) {
            case 0:
                if (this.isPrivateChannel() || this.channelId.equals(String.valueOf(to_id))) {
                    addOrUpdateSession(payload);
                } else {
                    log.trace("Skip the EVENT_TYPE_SESSION_CREATE, due to mismatch channelId");
                }
                break;
            case 1:
                if (this.isPrivateChannel() || this.channelId.equals(String.valueOf(to_id))) {
                    removeSession(session_id);
                } else {
                    log.trace("Skip the EVENT_TYPE_SESSION_CREATE, due to mismatch channelId");
                }
                break;
            case 2:
                if (this.isPrivateChannel() || this.channelId.equals(String.valueOf(to_id))) {
                    if (payload != null && sessionList != null) {
                        if (!updateSessionInList(payload, sessionList.getChannelName(payload.getChannelId()))) {
                            addOrUpdateSession(payload);
                        }
                    } else {
                        log.warn("Skip the EVENT_TYPE_SESSION_UPDATE, null ssList");
                    }
                } else if (channelId.equals(String.valueOf(from_id))) {
                    removeSession(session_id);
                } else {
                    log.warn("Skip the EVENT_TYPE_SESSION_UPDATE, mChannelId:{} vs newCId:{}", channelId, to_id);
                }
                break;
            default:
                log.warn("Skip the unknown type:{}", event_type);
                break;
        }
    }

    @Override
    public void onSessionLogUpdated(int session_id, String content) {

    }

    /**
     * Any touch outside the focused EditText hides the soft keyboard, and the event is still
     * dispatched normally afterwards.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null && isTouchOutsideEditText(view, event)) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * The bounds are strict on all sides. For an EditText at (40, 300) sized 600×120, a touch
     * counts as inside only when 40 < x < 640 and 300 < y < 420, so (700, 350) is outside. A view
     * that is not an EditText always gives false.
     */
    public boolean isTouchOutsideEditText(View view, MotionEvent event) {
        if (view != null && (view instanceof EditText)) {
            int[] leftTop = {0, 0};
            view.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + view.getHeight();
            int right = left + view.getWidth();
            return !(event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom);
        }
        return false;
    }

    private void registerConnectivityReceiver() {
        log.trace("");
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(connectivityReceiver, filter);
    }

    /**
     * unregisterReceiver throws when the receiver is not registered; that case is ignored.
     */
    private void unregisterConnectivityReceiver() {
        log.trace("");
        try {
            unregisterReceiver(connectivityReceiver);
        } catch (Exception ignored) {
        }
    }

    /**
     * Acts on the status of selectedSession's permission request. -1 reports the request as
     * expired, with the request time converted to local time; 0 says the request is still pending;
     * 1 joins the session; any other value does nothing.
     */
    private void handlePermissionResult(BraravikPermissionResultJson response) {
        if (response == null) {
            log.error("result is null");
            return;
        }

        String message;
        String owner;
        switch (response.getResult()) {
            case -1:
                owner = selectedSession.getName();
                message = getString(com.galsario.remote.AppResources.StringIds.permissionExpiredMessage,
                        owner,
                        DateTimeUtils.utcToLocalString(response.getRequestedAt()));
                break;
            case 0:
                owner = selectedSession.getName();
                message = getString(com.galsario.remote.AppResources.StringIds.permissionRequestMessage, owner);
                break;
            case 1:
                joinSession(selectedSession);
                return;
            default:
                return;
        }

        SpannableStringBuilder style = new SpannableStringBuilder(message);
        // The first occurrence of the owner's name in the formatted message is made bold.
        int start = message.indexOf(owner);
        int end = start + owner.length();
        style.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        showPermissionDialog(getString(com.galsario.remote.AppResources.StringIds.permissionRequestTitle),
                style,
                getString(com.galsario.remote.AppResources.StringIds.permissionRequestButton),
                (dialog, which) -> {
                    // The re-request asks for a permission set with only bit 2 granted, built from
                    // an empty set.
                    PermissionSet permissionSet = new PermissionSet(0)
                            .grantPermission(2);
                    viewModel.requestPermission(tokenProvider.get(), sessionCategory, selectedSession.getId(), permissionSet.getBitmap());
                });
    }

    /**
     * Set by SessionActionListener.onDisconnect before any permission request starts. It is read
     * by the requestPermission observer and by handlePermissionResult, and it is null until the
     * first such tap.
     */
    SupportSession selectedSession;
}
