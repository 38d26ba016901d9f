/*
 * Shows a full-screen dialog with the details of one support session, split into info, comment
 * and, when policy feature 55 is allowed, log tabs on a pager. Session, server and log data arrive
 * as LiveData resources from ServiceDeskViewModel. Fetches are scheduled with short or long delays
 * depending on the selected tab, and successful results are also posted into
 * SessionParamsViewModel. A shared ConnectionState is updated by ServiceDeskManager online and
 * offline callbacks and by onStart and onStop, and the view model uses it as its periodic
 * conditions. Rename, comment, log insert and log send actions go to further view models, and
 * errors go to the caller's ActionCallback or are shown as a tip.
 */
package com.galsario.remote.dialog.servicedesk;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.MenuProvider;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.galsario.braravik.json.BraravikActionSSJson;
import com.galsario.braravik.json.BraravikChannelJson;
import com.galsario.braravik.json.BraravikSSServerInfoJson;
import com.galsario.braravik.json.BraravikSupportSessionJson;
import com.galsario.braravik.json.BraravikVerifyJson;
import com.galsario.remote.AppResources;
import com.galsario.remote.BraravikProvider;
import com.galsario.remote.RemoteApp;
import com.galsario.remote.ServiceDeskActivity;
import com.galsario.remote.AppComponent;
import com.galsario.remote.adapters.RecyclerViewAdapters.FragmentListAdapter;
import com.galsario.remote.bean.feature.FeatureManager;
import com.galsario.remote.dialog.RenameDialogFragment;
import com.galsario.remote.feature.FeatureViewModel;
import com.galsario.remote.login.LoginDataManager;
import com.galsario.remote.service.PolicyManager;
import com.galsario.remote.servicedesk.ServiceDeskViewModel;
import com.galsario.remote.servicedesk.ServiceDeskViewModelFactory;
import com.galsario.remote.servicedesk.ServiceDeskManager;
import com.galsario.remote.servicedesk.SupportSessionCreateViewModel;
import com.galsario.remote.servicedesk.SessionCommandViewModel;
import com.galsario.remote.servicedesk.SupportSession;
import com.galsario.remote.servicedesk.SupportSessionLog;
import com.galsario.remote.servicedesk.SupportSessionLogList2;
import com.galsario.remote.servicedesk.PermissionSet2;
import com.galsario.remote.servicedesk.work.ConnectionState;
import com.galsario.remote.utils.RemoteSessionConfig;
import com.galsario.remote.utils.ViewUtil;
import com.galsario.remote.widget.SimpleTextWatcher;

import app.ui.binding.ComputerPagerBinding;
import app.ui.binding.SendBinding;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import app.resources4.Res;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements ServiceDeskManager.ServiceDeskListener to react to connection changes; it is
 * registered in onStart and removed in onStop. Build instances with newInstance, because
 * onViewCreated returns early when neither the arguments nor the saved state hold a session.
 */
public class SupportSessionDetailDialog extends DialogFragment implements ServiceDeskManager.ServiceDeskListener {
    /**
     * Logs under the shared "ST-ServiceDesk" tag rather than the class name.
     */
    private final Logger log = LoggerFactory.getLogger("ST-ServiceDesk");

    /**
     * Passed as the source in every ActionCallback.onError call made here.
     */
    public static final String TAG = "SupportSessionDetailDialog";


    /**
     * Set in onCreateView and used by the observers and listeners below; of these, only
     * refreshCurrentTab checks it for null.
     */
    private ComputerPagerBinding binding;

    /**
     * Taken from the application, which must implement AppComponent; its get() result is the first
     * argument of every fetch and command request.
     */
    private BraravikProvider braravikProvider;

    /**
     * Both ids come from the arguments or the saved state; selfId is matched against the session's
     * participants for permission checks and for the onDismiss command.
     */
    private int teamId;
    private int selfId;
    /**
     * Session being shown; updated in place from successful ssAction results and written to the
     * saved state.
     */
    private SupportSession supportSession;

    /**
     * Passed to SessionInfoFragment as its "channel" argument and to dataModel as the channel id.
     */
    private String channelName;

    /**
     * Tab positions compared with detailTabs; they match the fragment order built in setupTabs,
     * where the TAB_LOG position exists only when the log feature is allowed.
     */
    public final static int TAB_INFO = 0;
    public final static int TAB_COMMENT = 1;
    public final static int TAB_LOG = 2;

    /**
     * All three view models come from ViewModelProvider scoped to this fragment in onViewCreated,
     * so they outlive configuration changes of this dialog.
     */
    private com.galsario.remote.servicedesk.ServiceDeskViewModel serviceDeskViewModel;
    private com.galsario.remote.servicedesk.SessionParamsViewModel dataModel;
    private SessionCommandViewModel sessionCommandViewModel;

    /**
     * Receives errors with an action code. It is held only in this field and not saved, so after
     * recreation it is null until setCallback runs again, and the error branches then report
     * nothing.
     */
    private BaseSupportSessionDialog.ActionCallback callback;

    /**
     * Last successful ssAction payload, exposed through getActionSession; null until one arrives.
     */
    private BraravikActionSSJson actionSession;

    private com.galsario.remote.servicedesk.SupportSessionCreateViewModel createViewModel;

    /**
     * Set when the log tab is selected; onDismiss then sends a command clearing the chat-waiting
     * flags if selfId is a participant.
     */
    private boolean chatWaitingDirty;

    /**
     * Packs every value into the fragment arguments, which onViewCreated reads back with the same
     * keys. tabId is read only in setupTabs and only from the arguments, so it is not part of the
     * saved state.
     */
    public static SupportSessionDetailDialog newInstance(int teamId, @Nullable PermissionSet2 permission, SupportSession session,int selfId, int tabId) {
        SupportSessionDetailDialog fragment = new SupportSessionDetailDialog();
        Bundle args = new Bundle();
        args.putSerializable("session", session);
        args.putInt("teamId", teamId);
        args.putSerializable("permission",permission);
        args.putInt("selfId", selfId);
        args.putInt("tabId", tabId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Never null: starts as an empty PermissionSet2 and is replaced only by a non-null permission
     * from the arguments or saved state, so hasBaseAccess and isSet are called without checks.
     */
    @NonNull
    private PermissionSet2 permission = new PermissionSet2();

    /**
     * The same instance goes to serviceDeskViewModel through withPeriodicConditions; onOnline and
     * onOffline set its connected flag, and onStart and onStop set its background flag.
     */
    private final ConnectionState connState = new ConnectionState();

    /**
     * Only records that the websocket is up; no refresh is scheduled here.
     */
    @Override
    public void onOnline() {
        log.debug("serviceDesk wss connected");
        connState.setConnected(true);
    }

    /**
     * Refreshes the current tab only when setConnected(false) returns true; when it returns false
     * nothing is scheduled.
     */
    @Override
    public void onOffline() {
        log.warn("serviceDesk wss disconnected");
        if (connState.setConnected(false)) {
            refreshCurrentTab();
        }
    }

    @Override
    public void onSessionLogUpdated(int sessionId, String log) {

    }

    @Override
    public void onChannelUpdated(int sessionId, String channel, @Nullable BraravikChannelJson json) {

    }

    @Override
    public void onSessionUpdated(int sessionId, int sessionStatus, int onlineServerId, int oldOnlineServerId, @Nullable BraravikSupportSessionJson session) {

    }

    public void setCallback(BaseSupportSessionDialog.ActionCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    /**
     * Applies the full-screen style in onCreate because setStyle takes effect only when called
     * before the dialog is created.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, AppResources.StyleIds.full_screen_dialog);
    }

    /**
     * Writes the same keys as newInstance except tabId; onViewCreated reads this bundle only when
     * getArguments() is null.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("session", supportSession);
        outState.putInt("teamId",teamId);
        outState.putSerializable("permission", permission);
        outState.putInt("selfId",selfId);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The host activity must be an AppCompatActivity, because the toolbar from this layout
        // becomes its support action bar with an up arrow and an empty title.
        binding = ComputerPagerBinding.inflate(inflater, container, false);
        ((AppCompatActivity) getActivity()).setSupportActionBar(binding.toolbar);

        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("");
        }

        binding.swipeContainer.setColorSchemeResources(AppResources.ColorIds.refresh_color, AppResources.ColorIds.refresh_color);
        // Shows the session name as the collapsing title only when the app bar is fully collapsed,
        // meaning the total scroll range plus the negative offset is zero; for example, range 240
        // and offset -240. Any other offset sets a single space, and the showing flag limits that
        // to once per expansion rather than every offset change.
        binding.appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            boolean showing = true;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (appBarLayout.getTotalScrollRange() + verticalOffset == 0) {
                    binding.collapsingToolbar.setTitle(binding.sessionName.getText());
                    if (!showing)
                        showing = true;
                } else {
                    if (showing) {
                        binding.collapsingToolbar.setTitle(" ");
                        showing = false;
                    }
                }
            }
        });

        // detail_bar serves as both the app bar background and the collapsed content scrim, so the
        // expanded and collapsed states use the same drawable; status_bar_color applies only to
        // the status bar scrim.
        int textColor = AppResources.ColorIds.status_bar_color;
        int detailBar = AppResources.DrawableIds.detail_bar;
        binding.appBar.setBackgroundResource(detailBar);
        binding.collapsingToolbar.setContentScrim(ContextCompat.getDrawable(getActivity(), detailBar));
        binding.collapsingToolbar.setStatusBarScrimColor(getResources().getColor(textColor));

        // Pull-to-refresh on the log tab reloads the log from the start (type 1 with empty times).
        // On the other tabs it reloads session and server info. Each request is scheduled 30 ms
        // ahead.
        binding.swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (TAB_LOG == binding.detailTabs.getSelectedTabPosition()) {
                    serviceDeskViewModel.scheduleLogInfo(1, braravikProvider.get(), teamId, supportSession.getId(), 30, TimeUnit.MILLISECONDS, "", "");

                } else {
                    serviceDeskViewModel.scheduleSessionInfo(braravikProvider.get(), teamId, supportSession.getId(), 30, TimeUnit.MILLISECONDS);
                    serviceDeskViewModel.scheduleServerInfo(braravikProvider.get(), teamId, supportSession.getId(), 30, TimeUnit.MILLISECONDS);
                }
            }
        });

        // Pads for system bars, display cutout and keyboard together: the app bar takes the top
        // inset and the root takes left, right and bottom. Returning CONSUMED stops the insets
        // from reaching child views, so they are applied only here.
        ViewCompat.setOnApplyWindowInsetsListener(binding.getRoot(), new OnApplyWindowInsetsListener() {
            @NonNull
            @Override
            public WindowInsetsCompat onApplyWindowInsets(@NonNull View view, @NonNull WindowInsetsCompat insets) {
                Insets sb = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout() | WindowInsetsCompat.Type.ime());
                binding.appBar.setPadding(sb.left, sb.top, sb.right, 0);
                view.setPadding(sb.left, 0, sb.right, sb.bottom);
                return WindowInsetsCompat.CONSUMED;
            }
        });

        return binding.getRoot();
    }

    /**
     * Stops the session, server and log work started by the schedule calls; the view model is
     * still null here if onViewCreated returned early.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (serviceDeskViewModel != null) {
            serviceDeskViewModel.stopSessionInfoWork(true);
            serviceDeskViewModel.stopServerInfoWork(true);
            serviceDeskViewModel.stopLogInfoWork(true);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The getArguments() bundle takes precedence. savedInstanceState is read only when it is null. The
        // keys must match those written in newInstance and onSaveInstanceState.
        PermissionSet2 permission = null;
        if (null != getArguments()) {
            supportSession = (SupportSession) getArguments().getSerializable("session");
            teamId = getArguments().getInt("teamId");
            permission = (PermissionSet2) getArguments().getSerializable("permission");
            selfId = getArguments().getInt("selfId");
        }else if(savedInstanceState != null){
            supportSession = (SupportSession) savedInstanceState.getSerializable("session");
            teamId = savedInstanceState.getInt("teamId");
            permission = (PermissionSet2) savedInstanceState.getSerializable("permission");
            selfId = savedInstanceState.getInt("selfId");
        }

        // A missing permission keeps the empty default already in the field.
        if (null != permission) {
            this.permission = permission;
        }

        // Without a session or getContext() the method returns before any view model, observer or tab is set
        // up.
        if (null == supportSession)
            return;

        if (getContext() == null) {
            return;
        }

        channelName = supportSession.getChannelName();
        braravikProvider = ((AppComponent) getContext().getApplicationContext()).getLookupInfo();

        dataModel = new ViewModelProvider(this, new com.galsario.remote.servicedesk.ServiceDeskViewModelFactory2())
                .get(com.galsario.remote.servicedesk.SessionParamsViewModel.class);

        log.debug("dataModel:{}", dataModel);

        // Team id, channel name and session id are set on the params model on each view creation;
        // the setters chain.
        dataModel.setTeamId(teamId).setChannelId(channelName).setSessionId(supportSession.getId());

        // Checked here and again in setupTabs; it decides whether the log tab exists and whether
        // its badge is updated below.
        boolean isServiceDeskLogEnable = PolicyManager.getInstance().isFeatureAllowed(55);

        serviceDeskViewModel = new ViewModelProvider(this, new ServiceDeskViewModelFactory(getResources(), getContext())).get(ServiceDeskViewModel.class);
        // Gives the view model the shared connState before anything is scheduled.
        serviceDeskViewModel.withPeriodicConditions(connState);
        // Session info: LOADING shows the swipe spinner, SUCCESS rebinds the header and
        // republishes the data and comment, and ERROR goes to the callback. Error codes 41416 and
        // 43404 become action 3, and every other code becomes action 1.
        serviceDeskViewModel.sessionInfo.observe(this, sessionJsonResource -> {
            if (null == sessionJsonResource)
                return;
            switch (sessionJsonResource.status) {
                case LOADING:
                    binding.swipeContainer.setRefreshing(true);
                    break;
                case SUCCESS:
                    binding.swipeContainer.setRefreshing(false);
                    bindSession(sessionJsonResource.data);

                    dataModel.sessionData.postValue(sessionJsonResource.data);

                    if (null != sessionJsonResource.data) {
                        // The comment is posted into channelIdLiveData. postValue delivers on a
                        // later main-loop pass, so the getValue check below can still see the
                        // previous comment; the channelIdLiveData observer sets the label again
                        // once the new value lands.
                        dataModel.channelIdLiveData.postValue(sessionJsonResource.data.getComment());
                        if (TAB_COMMENT == binding.detailTabs.getSelectedTabPosition()) {
                            if (TextUtils.isEmpty(dataModel.channelIdLiveData.getValue())) {
                                binding.actionButton.setText(AppResources.StringIds.add_comment);
                            }else{
                                binding.actionButton.setText(AppResources.StringIds.edit_comment);
                            }

                        }
                        // The badge sits in the tab_item custom view set by the tab mediator; it
                        // is visible while the session has more than zero unsolved events and
                        // hidden otherwise.
                        if(isServiceDeskLogEnable){
                            TabLayout.Tab tab = binding.detailTabs.getTabAt(TAB_LOG);
                            tab.getCustomView().findViewById(AppResources.Id.tab_badge)
                                    .setVisibility(sessionJsonResource.data.getUnsolvedEvents() > 0 ? View.VISIBLE : View.GONE);
                        }

                    }
                    break;
                case ERROR:
                    binding.swipeContainer.setRefreshing(false);
                    if (null != callback) {
                        int code = sessionJsonResource.errorCode;
                        int action;
                        if(code==41416 || code==43404){
                            action = 3;
                        }else{
                            action = 1;
                        }
                        callback.onError(sessionJsonResource.message, action, TAG);
                    }
                    break;
                default:
                    binding.swipeContainer.setRefreshing(false);
                    break;
            }
        });

        // Log info: lastLogTime is taken from the time of the last entry in a non-empty result
        // list, so later type 2 requests continue from there.
        serviceDeskViewModel.logInfo.observe(this, logJsonResource -> {
            if (null == logJsonResource)
                return;

            switch (logJsonResource.status) {
                case LOADING:
                    // Type 2 fetches, which continue from lastLogTime, load without the swipe
                    // spinner; other types show it.
                    if (serviceDeskViewModel.getLogInfoConditions().type != 2)
                        binding.swipeContainer.setRefreshing(true);
                    break;
                case SUCCESS:
                    // Collapses the app bar when a log result arrives while the log tab, position
                    // 2, is selected.
                    if (2 == binding.detailTabs.getSelectedTabPosition()) {
                        binding.appBar.setExpanded(false);
                    }
                    binding.swipeContainer.setRefreshing(false);
                    if(null != logJsonResource.data && null!= logJsonResource.data.lists && null!=logJsonResource.data.lists.getSupportSessionLog() && !logJsonResource.data.lists.getSupportSessionLog().isEmpty()){

                        lastLogTime = logJsonResource.data.lists.getSupportSessionLog().get(logJsonResource.data.lists.getSupportSessionLog().size()-1).time;
                    }
                    break;
                case ERROR:
                    binding.swipeContainer.setRefreshing(false);
                    break;
                default:
                    binding.swipeContainer.setRefreshing(false);
                    break;
            }
        });


        // Server info only forwards successful data into dataModel, and LOADING shows no spinner.
        // Errors map codes as in the session observer: 41416 or 43404 to action 3, others to 1. A
        // non-null value here also switches later schedule delays from 30 ms to 3 minutes.
        serviceDeskViewModel.serverInfo.observe(this, serverInfoJsonResource -> {
            if (null == serverInfoJsonResource)
                return;
            switch (serverInfoJsonResource.status) {
                case SUCCESS:
                    dataModel.serverInfo.postValue(serverInfoJsonResource.data);
                    break;
                case ERROR:
                    if (null != callback) {
                        int code = serverInfoJsonResource.errorCode;
                        int action;
                        if(code==41416 || code==43404){
                            action = 3;
                        }else{
                            action = 1;
                        }
                        callback.onError(serverInfoJsonResource.message, action, TAG);
                    }
                    break;

                default:
                    break;
            }
        });

        // Session action results are ignored while no activity is attached. LOADING shows the
        // activity's progress dialog, and SUCCESS or ERROR dismisses it.
        serviceDeskViewModel.ssAction.observe(this, resource -> {
            if (null == resource) {
                return;
            }
            if (null != getActivity()) {
                switch (resource.status) {
                    case LOADING:
                        showProgress();
                        break;
                    case SUCCESS:
                        dismissProgress();
                        actionSession = resource.data;
                        // On success the returned session is merged into supportSession, the
                        // header is rebound and dataModel is republished.
                        if (null != actionSession && null != resource.data.getSupportSession()) {
                            supportSession.updateFromJson(resource.data.getSupportSession());
                            bindSession(supportSession);
                            // setValue(null) notifies observers at once, and postValue then
                            // delivers the updated object on a later pass, so observers are
                            // notified even when supportSession is the instance they already hold.
                            dataModel.sessionData.setValue(null);
                            dataModel.sessionData.postValue(supportSession);
                        }
                        break;
                    case ERROR:
                        dismissProgress();
                        if (null != callback) {
                            int code = resource.errorCode;
                            int action;
                            // Here codes other than 41416 and 43404 map to action 0, not 1 as in
                            // the info observers.
                            if(code==41416 || code==43404){
                                action = 3;
                            }else{
                                action = 0;
                            }
                            callback.onError(resource.message, action, TAG);
                        }
                        break;
                    default:
                        break;
                }
            }
        });


        // Keeps the action button label in step with the comment while the comment tab is
        // selected: an empty or null comment shows add_comment, and anything else shows
        // edit_comment.
        dataModel.channelIdLiveData.observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                if (TAB_COMMENT == binding.detailTabs.getSelectedTabPosition()) {
                    if (TextUtils.isEmpty(s)) {
                        binding.actionButton.setText(AppResources.StringIds.add_comment);
                    }else{
                        binding.actionButton.setText(AppResources.StringIds.edit_comment);
                    }
                }
            }
        });

        // The create model sends log input; its results are observed below to clear the input
        // field and manage the progress dialog.
        createViewModel = new ViewModelProvider(this, new com.galsario.remote.servicedesk.SupportSessionViewModelFactory())
                .get(com.galsario.remote.servicedesk.SupportSessionCreateViewModel.class);
        createViewModel.sessionLiveData.observe(this, new Observer<com.galsario.remote.servicedesk.Resource<SupportSessionLogList2>>() {
            @Override
            public void onChanged(com.galsario.remote.servicedesk.Resource<SupportSessionLogList2> supportSessionResource) {
            if (null != supportSessionResource) {

                switch (supportSessionResource.status) {
                    case LOADING:
                        showProgress();
                        break;
                    case SUCCESS:
                        List<SupportSessionLog> data = supportSessionResource.data.getSupportSessionLog();
                        // The input is cleared only when the first returned log entry has eventId
                        // 90001; any other result leaves the typed text in place.
                        if (data != null && !data.isEmpty() && data.get(0).eventId == 90001) {
                            binding.logEditText.setText("");
                        }

                        dismissProgress();
                        break;
                    case ERROR:
                        dismissProgress();
                        // Shows the server message, or send_failed when that message is empty.
                        String text = !TextUtils.isEmpty(supportSessionResource.message) ? supportSessionResource.message : getString(AppResources.StringIds.send_failed);
                        showTip(text);
                        break;
                    default:
                        break;
                }
            }

            }
        });

        // Unless both ssAction and sessionLiveData already hold a value, any progress dialog shown
        // by the activity is dismissed here.
        if (null == serviceDeskViewModel.ssAction.getValue() || null == createViewModel.sessionLiveData.getValue()) {
            dismissProgress();
        }

        sessionCommandViewModel = new ViewModelProvider(this, new com.galsario.remote.servicedesk.SessionCommandViewModelFactory()).get(SessionCommandViewModel.class);

        // setupTabs runs before the first bind, so the tab listeners exist when the initial tab is
        // selected; bindSession then fills the header from the passed session before any fetch
        // returns.
        setupTabs();
        bindSession(supportSession);

        // Add menu items without using the Fragment Menu APIs
        // Note how we can tie the MenuProvider to the viewLifecycleOwner
        // and an optional Lifecycle.State (here, RESUMED) to indicate when
        // the menu should be visible
        requireActivity().addMenuProvider(new MenuProvider() {
            // Clearing the menu on create leaves the activity's toolbar with no menu items while
            // this view is resumed; returning false leaves item clicks unhandled by this provider.
            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
                // Clean up any existing items first
                menu.clear();
            }

            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
                return false;
            }
        }, getViewLifecycleOwner(), Lifecycle.State.RESUMED);

    }

    /**
     * Used after going offline. On the log tab it requests only entries after lastLogTime (type
     * 2); on other tabs it requests session and server info. Does nothing while binding is unset.
     */
    private void refreshCurrentTab() {
        if (null != binding) {
            if (TAB_LOG == binding.detailTabs.getSelectedTabPosition()) {
                serviceDeskViewModel.scheduleLogInfo(2, braravikProvider.get(), teamId, supportSession.getId(), 30, TimeUnit.MILLISECONDS, lastLogTime,"");
            } else {
                serviceDeskViewModel.scheduleSessionInfo(braravikProvider.get(), teamId, supportSession.getId(), 30, TimeUnit.MILLISECONDS);
                serviceDeskViewModel.scheduleServerInfo(braravikProvider.get(), teamId, supportSession.getId(), 30, TimeUnit.MILLISECONDS);
            }
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        // Listener registration and the background flag are paired with onStop, so ServiceDeskManager
        // callbacks reach this dialog only between onStart and onStop.
        ServiceDeskManager.getInstance().addListener(this);
        connState.setBackground(false);
    }


    @Override
    public void onStop() {
        super.onStop();
        ServiceDeskManager.getInstance().removeListener(this);
        connState.setBackground(true);
    }

    /**
     * Null sessions are ignored. Fills the name and icon and sets the rename click listener on
     * every call; setOnClickListener replaces the previous listener instead of adding another.
     */
    private void bindSession(SupportSession supportSession) {
        if (null == supportSession)
            return;

        binding.sessionName.setText(supportSession.getName());
        // The icon depends on six flags; the first is whether the server id is non-zero.
        binding.sessionIcon.setImageResource(RemoteSessionConfig.resolveIconRes(supportSession.getServerId() != 0,
                                                                 supportSession.isOnline(),
                                                                 supportSession.getServerOs(),
                                                                 supportSession.hasConnectedSince(),
                                                                 supportSession.isClosed(),
                                                                 supportSession.isExpired()));

        binding.renameButton.setOnClickListener(v -> {
            // The rename dialog is seeded with the name currently shown in the header.
            showRenameDialog(binding.sessionName.getText().toString());
        });

        updateRenameVisibility(supportSession);
    }

    /**
     * Hides the rename button for states 2 and 3; other states leave its visibility as it was, so
     * this method never shows it again once hidden.
     */
    private void updateRenameVisibility(SupportSession supportSession) {
        switch (supportSession.getState()) {
            case 2:
            case 3:
                binding.renameButton.setVisibility(View.INVISIBLE);
            default:
                break;
        }
    }

    /**
     * Builds two or three pager fragments with matching titles. Their order must agree with
     * TAB_INFO, TAB_COMMENT and TAB_LOG, because the listeners compare selected positions with
     * those constants.
     */
    private void setupTabs() {
        // Prepare the list of fragments
        List<Fragment> items = new ArrayList<>(3);

        // Put tabs in the list
        Fragment sessionInfoFragment = new SessionInfoFragment();
        // SessionInfoFragment gets the channel name as its only argument; CommentFragment gets
        // none.
        Bundle arguments = new Bundle();
        arguments.putString("channel", channelName);
        sessionInfoFragment.setArguments(arguments);
        items.add(sessionInfoFragment);

        items.add(new CommentFragment());

        // The log fragment, its tab and its title are added only when feature 55 is allowed; the
        // fragment receives team and session ids under SessionLogFragment's keys.
        boolean isServiceDeskLogEnable = PolicyManager.getInstance().isFeatureAllowed(55);
        if (isServiceDeskLogEnable) {
            Fragment logFragment = new SessionLogFragment();
            arguments = new Bundle();
            arguments.putInt(SessionLogFragment.TEAM_ID_KEY, teamId);
            arguments.putInt(SessionLogFragment.SESSION_ID_KEY, supportSession.getId());
            logFragment.setArguments(arguments);
            items.add(logFragment);
        }

        // Initialize the adapter
        FragmentListAdapter listAdapter = new FragmentListAdapter(this, items);
        binding.detailPager.setAdapter(listAdapter);

        // Create tabs and associate them with the Tab Buttons
        TabLayout.Tab infoTab = binding.detailTabs.newTab();
        TabLayout.Tab commentTab = binding.detailTabs.newTab();
        binding.detailTabs.addTab(infoTab);
        binding.detailTabs.addTab(commentTab);

        // tabTitles needs one entry per adapter item, because the mediator looks titles up by
        // position.
        List<CharSequence> tabTitles = new ArrayList<>(3);
        tabTitles.add(getString(AppResources.StringIds.tab_info));
        tabTitles.add(getString(AppResources.StringIds.tab_comment));
        if (isServiceDeskLogEnable) {
            TabLayout.Tab logTab = binding.detailTabs.newTab();
            binding.detailTabs.addTab(logTab);
            tabTitles.add(getString(AppResources.StringIds.tab_log));
        }

        // Bind the tabs to the ViewPager
        TabLayoutMediator tabLayoutMediator = new TabLayoutMediator(binding.detailTabs, binding.detailPager, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
                // Each tab gets the tab_item custom view, which is where the log badge is looked
                // up later.
                tab.setText(tabTitles.get(position));
                tab.setCustomView(AppResources.Layout2.tab_item);
            }
        });
        tabLayoutMediator.attach();

        // Hidden until a tab is selected; onTabSelected shows it only on the comment tab and only
        // for users with permission.
        binding.actionLayout.setVisibility(View.GONE);
        // The one action button opens the comment dialog on the comment tab and the insert dialog
        // on the log tab; on the info tab it does nothing.
        binding.actionButton.setOnClickListener(v -> {
            int index = binding.detailTabs.getSelectedTabPosition();
            if (TAB_COMMENT == index) {
                showCommentDialog();
            } else if (TAB_LOG == index) {
                showInsertDialog();
            }

        });

        // Each selection first resets the send bar, input and more button. It then re-enables the
        // input for users with base access, or for users with permission flag 8 who are
        // participants of the session.
        binding.detailTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int pos = tab.getPosition();
                binding.sendLayout.setVisibility(TAB_LOG == pos ? View.VISIBLE : View.GONE);
                binding.logEditText.setEnabled(false);
                binding.moreButton.setVisibility(View.GONE);

                if (permission.hasBaseAccess() || (permission.isSet(8) && supportSession.isParticipant(selfId))) {
                    binding.actionLayout.setVisibility(TAB_COMMENT == pos ? View.VISIBLE : View.GONE);
                    binding.logEditText.setEnabled(true);
                    if (TAB_COMMENT == pos) {
                        binding.actionButton.setEnabled(true);
                        binding.actionButton.setClickable(true);
                        // The label follows the current comment value: empty or null gives
                        // add_comment.
                        if(TextUtils.isEmpty(dataModel.channelIdLiveData.getValue())) {
                            binding.actionButton.setText(AppResources.StringIds.add_comment);
                        }else{
                            binding.actionButton.setText(AppResources.StringIds.edit_comment);
                        }
                    }
                    if (TAB_LOG == pos && supportSession != null) {
                        if (supportSession.isExpired() || supportSession.isClosed()) {
                            binding.logEditText.setEnabled(false);
                            binding.logEditText.setClickable(false);
                            binding.logEditText.setHint(AppResources.StringIds.log_hint_disabled);
                        } else {
                            binding.logEditText.setEnabled(true);
                            binding.logEditText.setClickable(true);
                            binding.logEditText.setHint(AppResources.StringIds.log_hint);
                        }
                    }
                }

                // Expired or closed sessions disable the log input regardless of permission. This
                // block re-enables it for open sessions only with the permission above.
                if (TAB_LOG == pos) {
                    if (supportSession != null) {
                        if (supportSession.isExpired() || supportSession.isClosed()) {
                            binding.logEditText.setEnabled(false);
                            binding.logEditText.setClickable(false);
                        } else if (permission.hasBaseAccess() || (permission.isSet(8) && supportSession.isParticipant(selfId))) {
                            binding.logEditText.setEnabled(true);
                            binding.logEditText.setClickable(true);
                        }
                    }
                    // Selecting the log tab collapses the app bar, sets chatWaitingDirty for
                    // onDismiss and hides the unread badge.
                    binding.appBar.setExpanded(false);
                    chatWaitingDirty = true;

                    TabLayout.Tab tab_item = binding.detailTabs.getTabAt(TAB_LOG);
                    tab_item.getCustomView().findViewById(AppResources.Id.tab_badge).setVisibility(View.GONE);

                    // With no lastLogTime the whole log is requested (type 1, 30 ms); otherwise
                    // only newer entries (type 2, 3 ms). Both branches use milliseconds.
                    serviceDeskViewModel.scheduleLogInfo(
                            TextUtils.isEmpty(lastLogTime) ? 1 : 2,
                            braravikProvider.get(), teamId, supportSession.getId(), TextUtils.isEmpty(lastLogTime) ? 30 : 3, TextUtils.isEmpty(lastLogTime) ?
                                    TimeUnit.MILLISECONDS : TimeUnit.MILLISECONDS, lastLogTime,"");
                } else {
                    // Until serviceDeskViewModel.serverInfo holds a value both requests are
                    // scheduled with 30 milliseconds; after that with 3 minutes.
                    serviceDeskViewModel.scheduleSessionInfo(braravikProvider.get(), teamId, supportSession.getId(), serviceDeskViewModel.serverInfo.getValue() == null ? 30 : 3, serviceDeskViewModel.serverInfo.getValue() == null ? TimeUnit.MILLISECONDS : TimeUnit.MINUTES);
                    serviceDeskViewModel.scheduleServerInfo(braravikProvider.get(), teamId, supportSession.getId(), serviceDeskViewModel.serverInfo.getValue() == null ? 30 : 3, serviceDeskViewModel.serverInfo.getValue() == null ? TimeUnit.MILLISECONDS : TimeUnit.MINUTES);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });


        // The initial tab comes only from the arguments; a missing key selects TAB_INFO.
        int tabId = TAB_INFO;
        if (getArguments() != null) {
            tabId = getArguments().getInt("tabId",TAB_INFO);
        }

        // A tab id with no tab, such as TAB_LOG while the log feature is off, makes getTabAt
        // return null; requireNonNull then throws, and the catch keeps the current selection.
        try {
            TabLayout.Tab mTabs = binding.detailTabs.getTabAt(tabId);
            Objects.requireNonNull(mTabs).select();
        } catch (NullPointerException ignored) {
        }

        // The send button appears only for input with non-whitespace content, so "  " keeps it
        // hidden; typing such input also hides the more button.
        binding.logEditText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                if (TextUtils.isEmpty(s.toString().trim())) {
                    //no text
                    binding.sendButton.setVisibility(View.GONE);
                } else {
                    binding.sendButton.setVisibility(View.VISIBLE);
                    binding.moreButton.setVisibility(View.GONE);
                }
            }
        });

        binding.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the keyboard and drops the send bar's bottom margin before the popup is
                // shown.
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) binding.sendLayout.getLayoutParams();
                layoutParams.bottomMargin = 0;
                binding.sendLayout.setLayoutParams(layoutParams);

                // The popup and its binding are built on the first click and reused afterwards.
                if (null == popupWindow) {

                    SendBinding mBinding = SendBinding.inflateWithParent(LayoutInflater.from(getContext()), null, false);
                    mBinding.popupAction.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            popupWindow.dismiss();
                            BraravikVerifyJson.BraravikUserJson braravikUserJson =((LoginDataManager)((RemoteApp)getContext().getApplicationContext()).getLoginManager()).getVerifyJson();
                            FeatureManager featureManager = FeatureViewModel.getInstance().getFeatureSet();
                            // The alias is getSosAlias when the team is entitled to support_team
                            // and getStbAlias otherwise, falling back to the user name when empty;
                            // with no verify data it stays empty.
                            String alias="";
                            if(braravikUserJson != null){
                                if(featureManager.isTeamEntitled("support_team")){
                                    alias = braravikUserJson.getSosAlias();
                                }else{
                                    alias = braravikUserJson.getStbAlias();
                                }

                                if(TextUtils.isEmpty(alias)){
                                    alias = braravikUserJson.getName();
                                }
                            }
                            // Fetches a fresh provider from the application and passes the
                            // session's card name and the alias to createSessionWithDetails.
                            createViewModel.createSessionWithDetails(((AppComponent) getContext().getApplicationContext()).getLookupInfo().get(), teamId, supportSession.getId(),supportSession.getCardName(),alias);
                        }
                    });
                    popupWindow = new PopupWindow(
                            mBinding.getRoot(),
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            true
                    );
                    popupWindow.setElevation(8.0f);
                }
                // measure(0, 0) uses an unspecified measure spec, so the measured height is the
                // content's natural size; this is needed because the popup has not been laid out
                // yet.
                popupWindow.getContentView().measure(0, 0);
                int[] location = new int[]{0, 0};
                binding.moreButton.getLocationInWindow(location);
                // Anchors the popup by its top-right corner. x is the gap between the button's
                // right edge and the window's right edge; for example, width 1080, button left 960
                // and width 96 give 24. y is the window height minus the navigation and status
                // bars, minus 30 dp and the popup height.
                popupWindow.showAtLocation(binding.moreButton, Gravity.TOP | Gravity.RIGHT,
                        getActivity().getWindow().getDecorView().getWidth() - location[0] - binding.moreButton.getMeasuredWidth(),
                        (getActivity().getWindow().getDecorView().getHeight() - ViewUtil.getNavigationBarHeight(getContext()) - ViewUtil.getStatusBarHeight(getContext())
                                - (ViewUtil.dpToPx(getContext(), 30) + popupWindow.getContentView().getMeasuredHeight())));
            }
        });

        binding.sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the trimmed input; the field is cleared by the sessionLiveData observer,
                // not here.
                createViewModel.createSession(((AppComponent) getContext().getApplicationContext()).getLookupInfo().get(), teamId, supportSession.getId(), binding.logEditText.getText().toString().trim());

            }
        });

        // The log tab fetches its data when it gets selected
        if (tabId != TAB_LOG) {
            // The delays follow the same rule as in onTabSelected: 30 ms before any server info, 3
            // minutes after.
            serviceDeskViewModel.scheduleSessionInfo(braravikProvider.get(), teamId, supportSession.getId(), serviceDeskViewModel.serverInfo.getValue() == null ? 30 : 3, serviceDeskViewModel.serverInfo.getValue() == null ? TimeUnit.MILLISECONDS : TimeUnit.MINUTES);
            serviceDeskViewModel.scheduleServerInfo(braravikProvider.get(), teamId, supportSession.getId(), serviceDeskViewModel.serverInfo.getValue() == null ? 30 : 3, serviceDeskViewModel.serverInfo.getValue() == null ? TimeUnit.MILLISECONDS : TimeUnit.MINUTES);
        }
    }

    /**
     * Runs on every dismissal. Only if the log tab was opened and selfId is a participant does it
     * send a JSON command setting chat_waiting_tech and chat_waiting_any to false.
     */
    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (chatWaitingDirty && supportSession.isParticipant(selfId)) {
            String cmd = "{\n" +
                    "\"chat_waiting_tech\": false,\n" +
                    "\"chat_waiting_any\": false " +
                    "}";

            sessionCommandViewModel.sendCommand(braravikProvider.get(), teamId, supportSession.getId(), cmd);
        }
    }

    /**
     * The tag lookup prevents a second comment dialog while one is shown; the dialog gets the
     * current comment, empty when null, and the caller's callback.
     */
    private void showCommentDialog() {
        if (null != (DialogFragment) getChildFragmentManager().findFragmentByTag("SSCommentDialog"))
            return;
        SsCommentDialog dialog = new SsCommentDialog();
        Bundle arguments = new Bundle();
        arguments.putString("comment",
                dataModel.channelIdLiveData.getValue() == null ? "" : dataModel.channelIdLiveData.getValue());
        dialog.setArguments(arguments);
        dialog.setCallback(callback);
        dialog.show(getChildFragmentManager(), "SSCommentDialog");
    }

    /**
     * Uses the same duplicate guard under its own tag; the insert dialog gets team and session ids
     * but no callback.
     */
    private void showInsertDialog() {
        if (null != (DialogFragment) getChildFragmentManager().findFragmentByTag("SSInsertDialog"))
            return;
        SsInsertDialog dialog = new SsInsertDialog();
        Bundle arguments = new Bundle();
        arguments.putInt(SessionLogFragment.TEAM_ID_KEY,teamId);
        arguments.putInt(SessionLogFragment.SESSION_ID_KEY,supportSession.getId());
        dialog.setArguments(arguments);
        dialog.show(getChildFragmentManager(), "SSInsertDialog");
    }

    /**
     * Created lazily by the more button and kept for reuse.
     */
    private PopupWindow popupWindow;


    /**
     * The host must be a ServiceDeskActivity; both progress helpers do nothing when no activity is
     * attached.
     */
    private void showProgress() {
        if (getActivity() != null) {
            ((ServiceDeskActivity) getActivity()).showProgressDialog(getString(Res.Style.loading));
        }

    }

    private void dismissProgress() {
        if (getActivity() != null) {
            ((ServiceDeskActivity) getActivity()).dismissProgressDialog();
        }
    }

    /**
     * Uses the parent fragment manager. An existing rename dialog only gets its name updated.
     * Otherwise a new one is shown, and executePendingTransactions commits it at once so that an
     * immediate second click finds it by tag. Exceptions from showing are logged, not rethrown.
     */
    private void showRenameDialog(String className) {
        FragmentManager fragmentManager = getParentFragmentManager();
        DialogFragment frag = (DialogFragment) fragmentManager.findFragmentByTag("RenameDialogFragment");
        if (frag != null) {
            ((RenameDialogFragment) frag).setName(className);
        } else {
            frag = RenameDialogFragment.newInstanceWithOptions(className, getString(AppResources.StringIds.rename_title), getString(AppResources.StringIds.rename_hint), "", renameListener, false);
            try {
                frag.show(fragmentManager, "RenameDialogFragment");
                fragmentManager.executePendingTransactions();
            } catch (Exception e) {
                log.warn("Exception:\n", e);
            }
        }

    }

    /**
     * Forwards the chosen name to renameSession with the team and session ids.
     */
    private final RenameDialogFragment.OnRenameListener renameListener = new RenameDialogFragment.OnRenameListener() {

        @Override
        public void onNameSelected(String newName) {
            serviceDeskViewModel.renameSession(braravikProvider.get(), teamId, supportSession.getId(), newName);
        }
    };


    /**
     * Returns the latest successful session action payload, or null before one arrives.
     */
    public BraravikActionSSJson getActionSession() {
        return actionSession;
    }

    /**
     * Empty until a log result arrives; while it is empty, log requests on tab selection use type
     * 1 and fetch from the start.
     */
    private String lastLogTime="";

    /**
     * Shows a tip on the host ServiceDeskActivity with no title and an ok button; skipped when no
     * activity is attached.
     */
    private void showTip(String action){
        if(null != getActivity()) {
            ((ServiceDeskActivity)getActivity()).showTipDialog(null,action, getString(Res.Style.ok),null);
        }
    }
}
