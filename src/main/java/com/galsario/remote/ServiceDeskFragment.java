/*
 * Shows the service desk channel list and opens a chosen channel in ServiceDeskActivity. The list
 * is reloaded through an activity-scoped ServiceDeskViewModel, whose channelList LiveData drives
 * the spinner, page state, rows and error display. Reloads are requested by swipe, connectivity
 * changes, the channelRefreshAction local broadcast, login start, ServiceDeskManager channel and
 * session events, and resuming. suspendUpdates and resumeUpdates pair up around visibility: they
 * detach and attach the manager listener, connectivity receiver and login listener and set
 * wssState's background flag. SOS connect options from a shared SessionOptionViewModel are turned
 * into connections through the host activity.
 */
package com.galsario.remote;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.galsario.braravik.auth.AuthProvider;
import com.galsario.braravik.json.BraravikChannelJson;
import com.galsario.braravik.json.BraravikSupportSessionJson;
import com.galsario.remote.adapters.RecyclerViewAdapters.DeskListAdapter;
import com.galsario.remote.bean.SessionConfig;
import com.galsario.remote.bean.ServerInfo;
import com.galsario.remote.bean.SosConnectOption;
import com.galsario.remote.bean.feature.FeatureManager;
import com.galsario.remote.dialog.CommonDialog;
import com.galsario.remote.braravik.NoOpTokenListener;
import com.galsario.remote.feature.FeatureViewModel;
import com.galsario.remote.login.LoginView;
import com.galsario.remote.serverlist.ServerItem2;
import com.galsario.remote.service.PolicyManager;
import com.galsario.remote.servicedesk.Resource;
import com.galsario.remote.servicedesk.ServiceDeskChannel;
import com.galsario.remote.servicedesk.ServiceDeskManager;
import com.galsario.remote.servicedesk.ServiceDeskUtils;
import com.galsario.remote.servicedesk.ServiceDeskViewModel;
import com.galsario.remote.servicedesk.ServiceDeskViewModelFactory;
import com.galsario.remote.servicedesk.work.ConnectionState;
import com.galsario.remote.utils.NetworkUtils;
import com.galsario.remote.utils.SessionCodes;
import com.galsario.remote.utils.StringUtils;

import app.ui.binding.ChannelListBinding;
import refresh.RefreshGate;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServiceDeskFragment extends Fragment implements ServiceDeskManager.ServiceDeskListener {
    private final static Logger LOG = LoggerFactory.getLogger("ST-ServiceDesk");

    public static final String mainFragmentTag = "MAIN_FRAGMENT_SERVICE";
    private static final String errorDialogTag = "ERROR_DIALOG";

    private ChannelListBinding binding;
    private DeskListAdapter adapter;
    /**
     * First channel of the last non-empty list, shown in the home header and opened when the
     * header is tapped; null until such a list arrives.
     */
    private ServiceDeskChannel selectedItem;

    /**
     * Set in onAttach only when the host implements ServerListCallback; otherwise it stays null.
     */
    private ServerListFragment.ServerListCallback connectListener;
    private ServiceDeskViewModel viewModel;
    private SessionOptionViewModel sosViewModel;
    /**
     * Created in onCreateView; the channelList observer and networkReceiver drive it with states
     * 1, 2 and 3.
     */
    private PageStateController stateController;
    private BraravikProvider accountSupplier;
    private FeatureManager feature;

    public static final String channelRefreshAction = "com.galsario.remote.action.SS_CHANNEL_REFRESH";

    /**
     * Handed to the view model in onViewCreated. Its suspended flag follows suspendUpdates and resumeUpdates,
     * and its connected flag follows onOnline and onOffline.
     */
    private final ConnectionState wssState = new ConnectionState();
    /**
     * Marked on each successful load in the channelList observer; its shouldRefresh answer decides
     * whether a connectivity change or resume triggers a reload.
     */
    private final RefreshGate refreshGate = new RefreshGate();

    /**
     * Registered only between resumeUpdates and suspendUpdates, and acts only on
     * CONNECTIVITY_ACTION.
     */
    private final BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LOG.trace("intent.action:{}", action);

            if (action != null && action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                // Without a network the spinner stops, state 3 is shown and no reload is
                // scheduled.
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    binding.swipeRefreshLayout.setRefreshing(false);
                    stateController.setState(3);
                    return;
                }

                // Reads the current list resource: a load in progress keeps the spinner on, any
                // other status stops it, and both show state 1; with no resource yet, state 2 is
                // shown.
                Resource<List<ServiceDeskChannel>> resource = viewModel.channelList.getValue();
                if (resource != null) {
                    switch (resource.status) {
                        case LOADING:
                            binding.swipeRefreshLayout.setRefreshing(true);
                            stateController.setState(1);
                            break;
                        default:
                            binding.swipeRefreshLayout.setRefreshing(false);
                            stateController.setState(1);
                            break;
                    }
                } else {
                    stateController.setState(2);
                }
                // A reload 30 ms later is scheduled only when refreshGate allows it.
                if (refreshGate.shouldRefresh()) {
                    viewModel.scheduleChannelList(accountSupplier.get(), ServiceDeskUtils.getTeamMemberLimit(feature), 30, TimeUnit.MILLISECONDS);
                }
            }
        }
    };

    // local broadcast receiver for channel refresh requests
    private final BroadcastReceiver localReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                LOG.trace("Local receiver, action:{}", intent.getAction());

                String action = intent.getAction();
                if (action != null) {
                    switch (action) {
                        case channelRefreshAction:
                            // Unlike the swipe handler, this path leaves the spinner alone; the
                            // LOADING branch of the channelList observer turns it on.
                            if (NetworkUtils.isNetworkAvailable(getContext())) {
                                viewModel.scheduleChannelList(accountSupplier.get(), ServiceDeskUtils.getTeamMemberLimit(feature), 30, TimeUnit.MILLISECONDS);
                            }
                            break;
                        default:
                            LOG.warn("Unhandled Local Broadcast action:{}", action);
                    }
                }
            }
        }
    };

    /**
     * Reloads the list whenever login starts. resumeUpdates hands it to the login view through
     * setAuthListener, and suspendUpdates passes it to setAuthMode instead.
     */
    private final AuthProvider.StateListener loginListener = new NoOpTokenListener() {
        @Override
        public void onStart() {
            super.onStart();
            viewModel.scheduleChannelList(accountSupplier.get(), ServiceDeskUtils.getTeamMemberLimit(feature), 30, TimeUnit.MILLISECONDS);
        }
    };


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        LOG.trace("");
        if (context instanceof ServerListFragment.ServerListCallback) {
            connectListener = (ServerListFragment.ServerListCallback) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        LOG.trace("");
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                           @Nullable ViewGroup container,
                           @Nullable Bundle savedInstanceState) {
        LOG.trace("");

        binding = ChannelListBinding.inflate(inflater, container, false);
        // The controller's empty, content and loading slots map to pageSuccess, refreshingHint and
        // the noNetwork layout respectively.
        stateController = new PageStateController(new PageStateController.EmptyStateViewProvider() {
            @Override
            public View getEmptyView() {
                return binding.pageSuccess;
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

        binding.channelList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        adapter = new DeskListAdapter(getContext());
        binding.channelList.setAdapter(adapter);

        adapter.setOnDeskClickListener((view, channel) -> {
            connectDevice(channel);

        });

        // Tapping the home header opens selectedItem; before any list has loaded it is null and
        // connectDevice returns without acting.
        binding.homeLayout.getRoot().setOnClickListener(v ->
                connectDevice(selectedItem));

        binding.swipeRefreshLayout.setColorSchemeResources(AppResources.ColorIds.refresh_scheme, AppResources.ColorIds.refresh_scheme);
        // Without a network the pull gesture's spinner is stopped at once, since no load is
        // scheduled to end it.
        binding.swipeRefreshLayout.setOnRefreshListener(() -> {
            if (NetworkUtils.isNetworkAvailable(getContext())) {
                viewModel.scheduleChannelList(accountSupplier.get(), ServiceDeskUtils.getTeamMemberLimit(feature), 30, TimeUnit.MILLISECONDS);
            } else {
                binding.swipeRefreshLayout.setRefreshing(false);
            }
        });

        // Scoped to the activity, so options set elsewhere in the activity reach this observer.
        sosViewModel = new ViewModelProvider(requireActivity()).get(SessionOptionViewModel.class);
        sosViewModel.getOptionData().observe(getViewLifecycleOwner(), sosOption -> {
            if (sosOption == null) return;
            // Options with no category, or a category SessionCodes accepts, are connected and then
            // reset to null, which the first check skips, so a handled option is not connected
            // again. Options with any other category are left in place.
            if (sosOption.category == null || SessionCodes.isCode37Or38Or40Or43(sosOption.category)) {
                doConnectSos(sosOption);
                sosViewModel.setOption(null);
            }
        });

        return binding.getRoot();
    }

    private void connectDevice(ServiceDeskChannel bean) {
        if (bean == null)
            return;

        // The home channel opens with the id "home"; any other channel opens with its numeric
        // channel id as text.
        String aid = bean.isHome() ? "home" : String.valueOf(bean.getChannelId());
        ServiceDeskActivity.start(getActivity(),
                aid,
                bean.getName(),
                bean.isCard(),
                bean);
    }

    /**
     * A null list is ignored.
     */
    private void showDevices(List<ServiceDeskChannel> deviceList) {
        if (deviceList == null) return;
        // An empty list clears the rows but leaves selectedItem and the home header showing their
        // previous values.
        if (deviceList.isEmpty()) {
            adapter.setItems(deviceList);
            return;
        }

        // The header takes element 0 of the list as received, before sorting.
        selectedItem = deviceList.get(0);

        binding.homeLayout.nameText.setText(selectedItem.getName());
        binding.homeLayout.countText.setVisibility(View.VISIBLE);
        binding.homeLayout.countText.setText(String.valueOf(selectedItem.getSupportSessionNumber()));
        binding.homeLayout.indicator.setVisibility(selectedItem.hasInQueue() ? View.VISIBLE : View.INVISIBLE);

        // Sorts the received list in place so home entries come first, then hands it to the
        // adapter.
        Collections.sort(deviceList, ServiceDeskChannel.HOME_FIRST_COMPARATOR);
        adapter.setItems(deviceList);

    }

    @UiThread
    private void doConnectSos(@Nullable SosConnectOption sosConnectOption) {
        LOG.trace("SosConnectOption:{}", sosConnectOption);
        if (sosConnectOption == null || !sosConnectOption.hasCode()) {
            LOG.warn("Illegal SOS connect option, abort");
            return;
        }

        // Any exception in building or connecting is only logged, so the observer in onCreateView still
        // clears the option.
        try {
            // Input is enabled from isAdmin and printing only when admin equals 1; a non-null
            // admin value is also passed as the bitrate.
            boolean canInput = sosConnectOption.isAdmin();
            // Casts the host to MainActivity; any other host throws here and ends in the catch
            // below.
            SessionConfig sessionConfig = SessionConfig.SessionConfigBuilder.from(((MainActivity) getActivity()).buildBuilderOption(0, true))
                    .setInputEnabledFlag(canInput)
                    .setPrintEnabled(sosConnectOption.admin != null && sosConnectOption.admin == 1)
                    .build();
            if (sosConnectOption.admin != null) {
                sessionConfig.setBitrate(sosConnectOption.admin);
            }
            ServerInfo serverInfo = new ServerInfo();
            serverInfo.setTransportType(2);

            // A missing category falls back to connect mode 8; transport type is 2 on this path.
            int connectMode = sosConnectOption.category != null ? sosConnectOption.category : 8;
            serverInfo.setCategory(sosConnectOption.code, connectMode);
            ServerItem2 serverItem = new ServerItem2(serverInfo);

            // A null connectListener throws here, and the catch logs it.
            connectListener.connectItem(serverItem, sessionConfig);
        } catch (Exception e) {
            LOG.error("doConnectSos exception:\n", e);
        }
    }

    @Override
    public void onDestroy() {
        LOG.trace("");
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LOG.trace("");

        // Undoes onViewCreated: the service desk manager is stopped under the same policy check that started
        // it, and the local receiver is released.
        viewModel.stopChannelListWork(false);
        if (ServiceDeskUtils.isServiceDeskEnabled(PolicyManager.getInstance().getPolicy())) {
            ServiceDeskManager.getInstance().stop(getContext());
        }

        unregisterLocalReceiver();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding and showing the fragment suspends and resumes updates the same way onPause and
        // onResume do.
        if (hidden) {
            suspendUpdates();
        } else {
            resumeUpdates();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        LOG.trace("");
        // Updates stop on every pause, whether or not the fragment is visible.
        suspendUpdates();
    }

    @Override
    public void onResume() {
        super.onResume();
        LOG.trace("");
        // Updates resume only when isVisible() is true or the bound root view is visible. Otherwise they
        // stay suspended.
        if (!(isVisible() || (binding != null && binding.getRoot().getVisibility() == View.VISIBLE))) {
            return;
        }

        resumeUpdates();
    }

    @Override
    public void onStart() {
        super.onStart();
        LOG.trace("");
    }

    @Override
    public void onStop() {
        super.onStop();
        LOG.trace("");
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LOG.trace("");
        // Without an activity nothing below runs, so viewModel, accountSupplier and feature stay
        // unassigned.
        if (getActivity() == null) return;

        accountSupplier = ((AppComponent) getActivity().getApplication()).getLookupInfo();
        feature = FeatureViewModel.getInstance().getFeatureSet();
        // Scoped to the activity with a factory, so this view model and its channelList outlive
        // this view and are shared with any fragment that asks the same activity for it.
        viewModel = new ViewModelProvider(getActivity(),
                                                new ServiceDeskViewModelFactory(getResources(), getContext()))
                .get(ServiceDeskViewModel.class);

        viewModel.withPeriodicConditions(wssState);
        viewModel.channelList.observe(getViewLifecycleOwner(), resourceList -> {
            if (resourceList == null) return;

            switch (resourceList.status) {
                // The spinner shows for a load only while a network is available.
                case LOADING:
                    if (NetworkUtils.isNetworkAvailable(getContext())) {
                        binding.swipeRefreshLayout.setRefreshing(true);
                    } else {
                        binding.swipeRefreshLayout.setRefreshing(false);
                    }
                    break;
                // A successful load shows state 1, fills the rows and marks refreshGate.
                case SUCCESS:
                    binding.swipeRefreshLayout.setRefreshing(false);
                    stateController.setState(1);
                    showDevices(resourceList.data);
                    refreshGate.markRefreshed();
                    break;

                // An error with a network keeps state 1 and reports the message; without a
                // network, state 3 is shown instead.
                case ERROR:
                    binding.swipeRefreshLayout.setRefreshing(false);
                    if (NetworkUtils.isNetworkAvailable(getContext())) {
                        stateController.setState(1);
                        switch (resourceList.errorCode) {
                            // Error code 41406 shows its message as a long toast; any other code
                            // opens the error dialog, but only for a non-empty message. Example:
                            // code 41406 with message "m" gives a toast, while another code with
                            // an empty message shows nothing.
                            case 41406:
                                Toast.makeText(getContext(), resourceList.message,  Toast.LENGTH_LONG).show();
                                break;
                            default:
                                if (!StringUtils.isEmpty(resourceList.message)) {
                                    showErrorDialog(resourceList.message);
                                }
                        }
                    } else {
                        stateController.setState(3);
                    }
                    break;
                default:
                    binding.swipeRefreshLayout.setRefreshing(false);
                    break;
            }
        });

        // Started under the same policy check that onDestroyView uses to stop it.
        if (ServiceDeskUtils.isServiceDeskEnabled(PolicyManager.getInstance().getPolicy())) {
            ServiceDeskManager.getInstance().start(getContext());
        }

        // Paired with unregisterLocalReceiver in onDestroyView, so refresh broadcasts are heard
        // for the whole life of the view, even while paused.
        registerLocalReceiver();

        // Bound to getViewLifecycleOwner() at RESUMED, so the menu entries exist only while resumed.
        requireActivity().addMenuProvider( new MenuProvider() {
            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
                LOG.trace("");
                // The open-link item starts an ACTION_VIEW intent for the open_link_url string. A
                // failure such as no app to handle it is logged, and the item is still reported as
                // handled.
                if (menuItem.getItemId() == AppResources.Id.menu_open_link) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(getString(AppResources.StringIds.open_link_url)));
                    try {
                        startActivity(intent);
                    } catch (Exception e) {
                        LOG.error("startActivity error :\n", e);
                    }
                    return true;
                }
                return false;
            }

            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
                // Clears the menu before inflating, so entries placed in it before this provider
                // runs are dropped.
                menu.clear();
                menuInflater.inflate(AppResources.LayoutIds.service_desk_menu, menu);
            }
        }, getViewLifecycleOwner(), Lifecycle.State.RESUMED);
    }

    //
    //  ServiceDeskListener interface
    //
    @Override
    public void onChannelUpdated(int id, String kind, @Nullable BraravikChannelJson data) {
        // Any channel event reloads the whole list after 30 ms; the event's arguments are not
        // used.
        viewModel.scheduleChannelList(accountSupplier.get(), ServiceDeskUtils.getTeamMemberLimit(feature), 30, TimeUnit.MILLISECONDS);
    }

    @Override
    public void onSessionUpdated(int id, int type, int newCId, int oldCId, @Nullable BraravikSupportSessionJson data) {
        // Session events reload the list the same way, ignoring their arguments.
        viewModel.scheduleChannelList(accountSupplier.get(), ServiceDeskUtils.getTeamMemberLimit(feature), 30, TimeUnit.MILLISECONDS);
    }

    /**
     * Session log events cause no list change.
     */
    @Override
    public void onSessionLogUpdated(int id, String time) {
    }

    @Override
    public void onOnline() {
        LOG.debug("serviceDesk wss connected");
        wssState.setConnected(true);
    }

    @Override
    public void onOffline() {
        LOG.warn("serviceDesk wss disconnected");
        // A reload 3 minutes later is scheduled only when setConnected(false) returns true.
        if (wssState.setConnected(false)) {
            viewModel.scheduleChannelList(accountSupplier.get(), ServiceDeskUtils.getTeamMemberLimit(feature), 3, TimeUnit.MINUTES);
        }
    }

    /**
     * Called from onPause and onHiddenChanged(true). It stops ServiceDeskManager events reaching
     * this fragment, marks wssState as background and drops the connectivity receiver.
     */
    private void suspendUpdates() {
        LOG.trace("");
        ServiceDeskManager.getInstance().removeListener(this);
        wssState.setBackground(true);
        unregisterNetworkReceiver();

        if (getActivity() != null) {
            // The login listener goes to setAuthMode here, while resumeUpdates registers it with
            // setAuthListener.
            LoginView loginView = ((RemoteApp) getActivity().getApplication()).getLoginView();
            if (loginView != null) {
                loginView.setAuthMode(loginListener);
            }
        }
    }

    /**
     * Called from onResume when visible and from onHiddenChanged(false). It clears the background
     * flag and reloads first if refreshGate allows and a network exists. It then reattaches the
     * manager listener, the connectivity receiver and the login listener.
     */
    private void resumeUpdates() {
        LOG.trace("");
        wssState.setBackground(false);

        if (refreshGate.shouldRefresh() && NetworkUtils.isNetworkAvailable(getContext())) {
            viewModel.scheduleChannelList(accountSupplier.get(), ServiceDeskUtils.getTeamMemberLimit(feature), 30, TimeUnit.MILLISECONDS);
        }

        ServiceDeskManager.getInstance().addListener(this);
        registerNetworkReceiver();

        if (getActivity() != null) {
            LoginView loginView = ((RemoteApp) getActivity().getApplication()).getLoginView();
            if (loginView != null) {
                loginView.setAuthListener(loginListener);
            }
        }
    }

    private void registerNetworkReceiver() {
        LOG.trace("");

        if (getActivity() != null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            // Registered on getActivity() and released through unregisterNetworkReceiver, which tolerates
            // repeated calls.
            getActivity().registerReceiver(networkReceiver, intentFilter);
        }
    }

    private void registerLocalReceiver() {
        LOG.trace("");

        if (getActivity() != null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(channelRefreshAction);

            // LocalBroadcastManager.getInstance gives one instance per process, so this
            // registration, unregisterLocalReceiver and requestChannelRefresh all work on the same
            // manager.
            LocalBroadcastManager.getInstance(getActivity().getApplicationContext())
                    .registerReceiver(localReceiver, intentFilter);
        }
    }

    /**
     * Any component holding a context can request a reload. The request is delivered only while
     * localReceiver is registered, between onViewCreated and onDestroyView.
     */
    public static void requestChannelRefresh(Context context) {
        LOG.trace("");

        Intent requestRefreshIntent = new Intent(channelRefreshAction);
        LocalBroadcastManager.getInstance(context).sendBroadcast(requestRefreshIntent);
    }

    private void showErrorDialog(String msg) {
        FragmentManager fm = getChildFragmentManager();
        // At most one error dialog is shown at a time: while a dialog tagged errorDialogTag is in
        // the child fragment manager, new messages are dropped.
        DialogFragment pre = (DialogFragment) fm.findFragmentByTag(ServiceDeskFragment.errorDialogTag);
        if (pre != null) {
            return;
        }

        // The positive button is given no listener of its own.
        new CommonDialog.Builder()
                .setMessage(msg)
                .setPositiveButton(getString(commonres.R.string.positive_button), null)
                .create()
                .show(fm, ServiceDeskFragment.errorDialogTag);
    }

    // === clean up code here ===
    private void unregisterNetworkReceiver() {
        LOG.trace("");

        // in-case unregisterNetworkReceiver is/(in multiple branch) invoked multiple times, should use try-catch to prevent crash
        try {
            if (getActivity() != null) {
                getActivity().unregisterReceiver(networkReceiver);
            }
        } catch (Exception e) {
            // skip
        }
    }

    private void unregisterLocalReceiver() {
        LOG.trace("");

        // in-case unregisterLocalReceiver is/(in multiple branch) invoked multiple times, should use try-catch to prevent crash
        try {
            if (getActivity() != null) {
                LocalBroadcastManager.getInstance(getActivity().getApplicationContext())
                        .unregisterReceiver(localReceiver);
            }
        } catch (Exception e) {
            // skip
        }
    }
}
