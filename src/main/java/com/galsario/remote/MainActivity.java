/*
 * Runs the signed-in account's main screen: a drawer, a toolbar with banners and a bottom bar that
 * switches among four tab fragments, of which switchMainFragment keeps one visible at a time.
 * onCreate wires the view models for the server list, hand-added hosts, recent servers, chat
 * history and message centre. onStart binds the client and cloud services, whose callbacks keep
 * the session registry and banners current. Connection requests from tabs, app links, the shortcut
 * chooser and chat notifications all pass through connectItem or onOptionSelected into
 * startSessionActivity, which either brings an existing task to front or launches an activity
 * picked by the option's quality. Each dialog is looked up by its tag before it is shown, and
 * every dialog result comes back through dialogResultListener, keyed by that same tag.
 */
package com.galsario.remote;

import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.annotation.UiThread;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.GravityCompat;
import androidx.core.view.MenuProvider;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentResultListener;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.galsario.chat.database.ChatMessage;
import com.galsario.braravik.json.BraravikNotificationJson;
import com.galsario.braravik.json.BraravikVerifyJson;
import com.galsario.braravik.Platform;
import com.galsario.braravik.service.DownloadService;
import com.galsario.remote.applink.AppLinkInfo;
import com.galsario.remote.bean.PriceAlertBean;
import com.galsario.remote.bean.RecentServerItem;
import com.galsario.remote.bean.ResolutionConfig;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.ServerBeanConverter;
import com.galsario.remote.bean.ServerInfo;
import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.bean.SessionConfig;
import com.galsario.remote.bean.SosConnectOption;
import com.galsario.remote.bean.SrsSettingsBean;
import com.galsario.remote.bean.feature.FeatureManager;
import com.galsario.remote.bean.feature.TeamInfo;
import com.galsario.remote.database.AddressQuery;
import com.galsario.remote.database.HostRecord;
import com.galsario.remote.database.RecentServer;
import com.galsario.remote.database.room.ServerRoomDatabase;
import com.galsario.remote.database.viewmodel.DatabaseViewModelFactory;
import com.galsario.remote.database.viewmodel.DeviceViewModel;
import com.galsario.remote.database.viewmodel.TeamListViewModel;
import com.galsario.remote.database.viewmodel.UserViewModel;
import com.galsario.remote.database.viewmodel.UserViewModelFactory;
import com.galsario.remote.database.viewmodel.repository.ChatRepository;
import com.galsario.remote.dialog.CommonDialog;
import com.galsario.remote.dialog.PriceAlertDialog;
import com.galsario.remote.dialog.ProgressDialogFragment2;
import com.galsario.remote.dialog.QuitDialog;
import com.galsario.remote.dialog.SessionChooseDialog;
import com.galsario.remote.dialog.SocialDialogFragment;
import com.galsario.remote.dialog.SwitchAccountDialog;
import com.galsario.remote.dialog.SwitchDisplayModeDialog;
import com.galsario.remote.dialog.WindowsCmdTypeDialog;
import com.galsario.remote.feature.FeatureViewModel;
import com.galsario.remote.iap.common.FeatureShop;
import com.galsario.remote.iap.common.Receipt;
import com.galsario.remote.iap.common.ReceiptUploader;
import com.galsario.remote.login.LoginView;
import com.galsario.remote.messagecenter.MessageCenterViewModel;
import com.galsario.remote.messagecenter.MessageCenterViewModelFactory;
import com.galsario.remote.permission.PermissionResource;
import com.galsario.remote.permission.PermissionViewModel;
import com.galsario.remote.permission.PermissionViewModelFactory;
import com.galsario.remote.permission.RuntimePermissionRequester;
import com.galsario.remote.policy.AppLinkPolicy;
import com.galsario.remote.policy.AppLinkUtils;
import com.galsario.remote.policy.DefaultAppLinkPolicy;
import com.galsario.remote.policy.FlavorPolicyBuilder;
import com.galsario.remote.policy.StbFlavorPolicy;
import com.galsario.remote.preference.AppPreferences;
import com.galsario.remote.preference.PreferenceViewActivity;
import com.galsario.remote.preference.TeamItem;
import com.galsario.remote.preference.UserPrefs;
import com.galsario.remote.serverlist.RefreshArguments;
import com.galsario.remote.serverlist.ServerItem2;
import com.galsario.remote.serverlist.ServerListViewModel;
import com.galsario.remote.serverlist.ServerListViewModelFactory;
import com.galsario.remote.serverlist.ServerRefresher;
import com.galsario.remote.service.ClientService;
import com.galsario.remote.service.ClientServiceApi;
import com.galsario.remote.service.ClientServiceProxy;
import com.galsario.remote.service.CloudServiceApi;
import com.galsario.remote.service.CloudServiceConnection;
import com.galsario.remote.service.EmptyClientCallback;
import com.galsario.remote.service.EmptyClientServiceStub;
import com.galsario.remote.service.MessageStore;
import com.galsario.remote.service.PolicyController;
import com.galsario.remote.service.PolicyManager;
import com.galsario.remote.service.policy.PolicyControl;
import com.galsario.remote.session.SessionBase;
import com.galsario.remote.session.SessionData;
import com.galsario.remote.session.SessionInfoBuilder;
import com.galsario.remote.session.SessionSingleActivity;
import com.galsario.remote.session.TrackingEntryFactory;
import com.galsario.remote.session.TrackingHelper;
import com.galsario.remote.session.builder.ConditionalText;
import com.galsario.remote.session.builder.Session;
import com.galsario.remote.session.builder.SessionCredentials;
import com.galsario.remote.session.builder.SessionDesktop;
import com.galsario.remote.session.builder.SessionState;
import com.galsario.remote.session.channel.CapabilityChecker;
import com.galsario.remote.session.channel.IdValidator;
import com.galsario.remote.tracking.PerformanceEntry;
import com.galsario.remote.update.InstallHelper;
import com.galsario.remote.update.UpdateManager;
import com.galsario.remote.usb.UsbService;
import com.galsario.remote.utils.HostHashUtils;
import com.galsario.remote.utils.ObjectsExt;
import com.galsario.remote.utils.PreferenceUtils;
import com.galsario.remote.utils.SessionRegistry;
import com.galsario.remote.utils.StatusCodes;
import com.galsario.remote.utils.TokenCrypto;
import com.galsario.remote.utils.ViewUtil;
import com.galsario.video.HevcSupport;

import app.ui.binding.MainDrawerBinding;
import chat.HistoryManager;
import chat.HistoryManagerFactory;
import app.capability.CapabilityResolver;
import app.capability.VideoCodecCapability;
import app.capability.VideoEncodeCapability;
import common.CommonResources;
import constants.Comparator2;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MainActivity extends BaseActivity implements ServerListFragment.ServerListCallback, ServiceMarker,
        View.OnClickListener, ServerListFragment.ServerListHost,
        RecentServerFragment.OnServerOptionListener,
        DownloadService.DownloadListener {

    /**
     * One logger under a fixed name serves the activity and all its inner classes and anonymous
     * listeners, so their trace, warn and error lines share one tag.
     */
    final Logger            logger                  = LoggerFactory.getLogger("ST-Remote");

    /**
     * Request code shared by requestPostNotificationPermission, onRequestPermissionsResult and
     * permissionObserver. Only results carrying this code are forwarded to permissionHelper, and
     * only they can raise the denial snackbar.
     */
    public final static int PERMISSION_REQUEST_CODE = 1;

    /**
     * App-wide preferences taken from the application in onCreate after the account check. They
     * stay null when onCreate returns early.
     */
    AppPreferences          appPreference           = null;
    /**
     * Per-account preferences built in onCreate for the signed-in account. They hold the last
     * visited tab and the freemium banner state and session count, and the cloud service gets them
     * as its session listener.
     */
    UserPrefs               tabPreference           = null;

    /**
     * Set by handleUriLaunch when a parsed link is valid, or taken back from the application after
     * recreation. handleAppLink, connectByToken for type 33 and the session-choose result all read
     * fields from it, so it must be set before any of them runs.
     */
    AppLinkInfo pendingAppLink = null;// called launch mobile with appLinkInfo
    /**
     * Becomes true once handleAppLink runs, so the same launch is not processed twice.
     * handleUriLaunch clears it when the application reports a different launch timestamp, and
     * onSaveInstanceState carries it across recreation.
     */
    private boolean mHadHandleUri = false;// called intent with action.URI

    /**
     * Handler tied to the thread that constructs the activity. It runs the deferred logout in
     * performSwitchAction, and onDestroy drops every message still pending on it.
     */
    private final Handler handler = new Handler();
    /**
     * Hash of the account's enterprise value, account id and server address. It keys the
     * hand-added hosts, the unread chat messages and the recent-server lookups, so each of them is
     * scoped to one account on one server.
     */
    private String accountId;
    /**
     * Launch timestamp last copied from the application. When it changes between two calls of
     * handleUriLaunch, a new launch request has arrived.
     */
    private long launchUriTimestamp;

    /**
     * Static, so it outlives any one activity instance. onDestroy sets it to true, recreation from
     * saved state sets it to false, and a valid app link sets it to true again.
     */
    static boolean autoConnectPending = true;

    private final boolean initialized = false;

    /**
     * Captured from the search menu item in onCreateMenu. It is null until the menu exists, and a
     * voice search query that arrives before then is dropped by handleIntent.
     */
    private SearchView mSearchView;

    /**
     * Listener for ClientService control
     */
    public final ServiceStateListener sessionManager = new ServiceStateListener();

    /**
     * The cloud service, bound while the screen is visible: its notices fetch fills the account's
     * message centre, which the banners show.
     */
    private final CloudServiceConnection cloudConnection = new CloudServiceConnection() {
        // Runs once the cloud service is bound. The user id and the three listeners are set before
        // getNotification(0) starts the fetch, so its results reach the per-account preferences,
        // the message store and the service info.
        @Override
        public void onBound(CloudServiceApi service) {
            AppComponent app = (AppComponent) getApplication();
            if (app.getSettings() == null) return; // signed out while binding: no message centre to fill
            // The service receives the tracking id derived from the account, not the raw account
            // object.
            service.setUserId(PreferenceUtils.toTrackingId(account));
            service.setSessionListener(tabPreference);
            service.setNotificationListener(app.getServiceState());
            service.setMessageListener(app.getServiceInfo());
            service.getNotification(0);
        }

        // Stops the service's session task before the connection is torn down. A null service has
        // no task to stop.
        @Override
        public void onUnbinding(CloudServiceApi service) {
            if (service != null) {
                service.stopSessionTask();
            }
        }

        // Left empty because onUnbinding has already stopped the session task.
        @Override
        public void onUnbound(CloudServiceApi service) {
        }
    };

    /**
     * This listener receives client service state changes from the ClientService.
     */
    private final EmptyClientCallback serviceCallback = new MainActivityAutoConnectCallback(this);

    /**
     * Latest instruction from a successful server-list refresh. Its link, or null when the
     * instruction itself is null, is passed to mLaunchViewModel.
     */
    private OobeInfo mServerConfig;

    /**
     * Asks the flavor policy for the purchase screen intent and starts it. A missing activity or
     * any other exception is only logged, so a tap on the freemium banner message then shows
     * nothing.
     */
    private void startIapActivity() {
        // start IapActivity
        try {
            Intent intent = FlavorPolicyBuilder.createPolicy(StbFlavorPolicy.class).getIapIntent(this);
            this.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            logger.error("start IAPActivity error:\n", e);
        } catch (Exception e) {
            logger.error("start IAPActivity error:\n", e);
        }
    }

    /**
     * Read by onDestroy while the activity finishes. quitApp sets it to true, which also quits the
     * whole application; finishWithoutQuit sets it to false, which closes only this screen.
     */
    private boolean shouldQuitApp = false;
    /**
     * Tag of the confirm dialog that appears before an account switch while sessions are open.
     * showSwitchAccountConfirm checks it so that two copies are never stacked.
     */
    private static final String SWITCH_ACCOUNT_CONFIRM_DIALOG = "switch_account_confirm_dialog";
    /**
     * The purchase manager notifies this observer when a purchase flow ends. The manager is
     * released first. A non-null payload is a Receipt and is uploaded; only the yearly and
     * alternate monthly subscriptions also record their purchase date and sku with
     * PurchaseViewModel.
     */
    private final Observer iapObserver = new Observer() {
        @Override
        public void update(Observable observable, Object data) {
            mIapManager.release();
            if (data != null) {
                Receipt receipt = (Receipt) data;
                receiptUploader.upload(receipt, mIapManager, true);
                String skuCode = receipt.getSku();
                // getPurchaseDate must hold the decimal text of a long. Any other text makes
                // Long.parseLong throw NumberFormatException inside this observer.
                if (FeatureShop.Skus.AnywhereSkus.YEARLY.sku.equals(skuCode) ||
                        FeatureShop.Skus.AnywhereSkus.MONTHLY_ALT.sku.equals(skuCode)) {
                    PurchaseViewModel.getInstance()
                                     .updatePurchase(Long.parseLong(receipt.getPurchaseDate()), receipt.getSku());
                }
            }
        }
    };
    /**
     * Tag of the login-failure dialog. The same text appears as a literal case in
     * dialogResultListener, so the two values must stay equal or the logout never runs.
     */
    private final String failedDialogTag = "FailedDialogWithLogoutTag";
    /**
     * Tag of the system message dialog. If a copy is already open, showSysMsgDialog updates its
     * texts instead of adding another.
     */
    private final String sysMsgTag = "SysMsg";
    /**
     * Tag of the dialog that asks for install permission after a package download finishes.
     */
    private final String installPermissionTag = "InstallPackagePermissionDialog";

    /**
     * Discovery arguments kept next to serverList. In onStart both get the same list of local
     * hosts, and updateForeground always receives them together.
     */
    private RefreshArguments mServerListCopy;

    private static final int RATING_STEP = 5;

    /**
     * Source of the hosts the user added by hand; onStart queries it by accountId.
     */
    private UserViewModel localServerViewModel;
    /**
     * Source of recent-server records; connectByUuid queries it by accountId and uuid.
     */
    private DeviceViewModel mServerViewModel;
    /**
     * Chat history view model. Its unread list for accountId drives the badge on the recent tab.
     */
    private HistoryManager mChatViewModel;
    private TeamListViewModel teamListViewModel;

    /**
     * Once it is true, the rating check is skipped for the rest of this activity's life.
     * checkRatingDialog sets it on its first run, and the flag survives recreation through the
     * saved state.
     */
    private boolean ratingDialogShown = false;

    /**
     * Toolbar menu handler. onCreate registers it so the menu is added and handled only while the
     * activity is at least RESUMED.
     */
    private final MenuProvider menuProvider = new MenuProvider() {
        @Override
        public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
            logger.trace("");
            int itemId = menuItem.getItemId();
            // The home button opens the drawer instead of navigating up.
            if (itemId == android.R.id.home) {
                binding.drawerLayout.openDrawer(GravityCompat.START);
                return true;
            }
            // The sort item is consumed here, so no other handler reacts to it.
            if (itemId == AppResources.Id.menu_sort) {
                return true;
            }
            if (itemId == AppResources.Id.menu_settings) {
                try {
                    startActivity(new Intent(MainActivity.this, PreferenceViewActivity.class));
                } catch (ActivityNotFoundException e) {
                    logger.error("start PreferenceViewActivity exception:\n", e);
                } catch (Exception e) {
                    logger.error("start PreferenceViewActivity exception:\n", e);
                }
                return true;
            }
            if (itemId == AppResources.Id.menu_feedback) {
                sendDiagnosticReport();
                return true;
            }
            // Only the first displayed system notification is shown in the dialog. Nothing happens
            // when the list is null or empty.
            if (itemId == AppResources.Id.menu_notification) {
                List<BraravikNotificationJson> list = NotificationCache.getDisplayNotifications(true);
                if (list != null && list.size() > 0) {
                    showSysMsgDialog(getString(AppResources.StringIds.sys_msg_title), list.get(0).getText());
                }
                return true;
            }
            // After it prepares the flavor policy, the policy item falls through to return false,
            // so it is reported as not consumed.
            if (itemId == AppResources.Id.menu_policy) {
                FlavorPolicyBuilder.createPolicy(StbFlavorPolicy.class).prepareActivity(MainActivity.this);
            }
            return false;
        }

        @Override
        public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
            logger.trace("");
            // The search widget lives inside the action view of the search item, so it is looked
            // up there and not in the menu.
            MenuItem searchItem = menu.findItem(AppResources.Id.menu_search);
            if (searchItem != null) {
                mSearchView = (SearchView) searchItem.getActionView().findViewById(AppResources.Id.search_view);
            }
            // The policy item is made visible only when the flavor policy enables freemium;
            // otherwise it keeps the visibility set in the menu resource.
            if (FlavorPolicyBuilder.createPolicy(StbFlavorPolicy.class).isFreemiumEnabled(getApplicationContext())) {
                MenuItem policyItem = menu.findItem(AppResources.Id.menu_policy);
                if (policyItem != null) {
                    policyItem.setVisible(true);
                }
            }
            MenuItem settingsItem = menu.findItem(AppResources.Id.menu_settings);
            if (settingsItem != null) {
                settingsItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            }
            // If the first system notification's id equals the one stored in preferences, the item
            // shows the alert icon. A different notification goes to the banner manager and the
            // item keeps the state from the menu resource. With no system notification the item is
            // hidden. Both early returns end the method, so any code added after this block would
            // be skipped.
            MenuItem notificationItem = menu.findItem(AppResources.Id.menu_notification);
            if (notificationItem != null) {
                if (NotificationCache.hasKind(true)) {
                    BraravikNotificationJson json = NotificationCache.getDisplayNotifications(true).get(0);
                    // A null notification id never matches the stored id.
                    if (json.getId() != null && json.getId().intValue() == appPreference.getSysMsgId()) {
                        notificationItem.setIcon(AppResources.DrawableIds.ic_notification_alert);
                        notificationItem.setVisible(true);
                        return;
                    }
                    notificationManager.showNotification(json, appPreference);
                    return;
                }
                notificationItem.setVisible(false);
            }
        }
    };

    /**
     * Back is handled in priority order: first edit mode (toolbar hidden), then an open drawer,
     * then the case with no sessions, and otherwise a confirmation dialog.
     */
    private final OnBackPressedCallback backPressedCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            logger.trace("");
            // A hidden toolbar means onFilterChanged has put the screen in edit mode, so back
            // presses the cancel-edit button. Any exception is swallowed, including the one thrown
            // when that button is not in the layout.
            if (binding.toolbar.getVisibility() == View.GONE) {
                try {
                    findViewById(AppResources.Id.btn_cancel_edit).performClick();
                } catch (Exception e) {
                }
                return;
            }
            if (binding.drawerLayout.isDrawerOpen(GravityCompat.START)) {
                binding.drawerLayout.closeDrawer(GravityCompat.START);
                return;
            }
            // With no open sessions and none being built, every session service is quit and the
            // app quits at once. Otherwise the user is asked first; the null session id selects
            // the quit-all dialog.
            if (sessionManager.getSessionCnt() <= 0 && sessionManager.getSessionBuilderCnt() <= 0) {
                ClientService.quitAll(MainActivity.this);
                quitApp();
                return;
            }
            showQuitDialog(null, null);
        }
    };

    /**
     * Builds the screen in a fixed order: the account check, preferences, layout and toolbar, then
     * the view models, the banner manager, navigation, purchases, restored state, the launch
     * intent, the chat badge and the permission request. setupNavigation already switches tabs,
     * which uses tabPreference and notificationManager, so both must be set before it is called.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        logger.trace("");

        RemoteApp app = (RemoteApp) getApplicationContext();

        // phones stay in portrait
        if (!ViewUtil.isTablet(this) && getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // When ensureAccountContext returns true, onCreate stops here and none of the fields below
        // are set.
        if (BaseActivity.ensureAccountContext(this)) {
            return;
        }

        LoginView loginView = app.getLoginView();
        account = loginView.getAccount();

        appPreference = app.getAppPreferences();
        tabPreference = new UserPrefs(getApplicationContext(), account);

        // The same hash that SessionUpdateListener computes as accountKey for each session event;
        // here it is computed once.
        accountId = HostHashUtils.hashHostPort(account.enterprise, account.accountId, account.serverAddress);

        binding = MainDrawerBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setSupportActionBar(binding.toolbar);
        // Registered for the RESUMED state, so menu items are added and handled only while the
        // activity is resumed.
        addMenuProvider(menuProvider, this, Lifecycle.State.RESUMED);
        getOnBackPressedDispatcher().addCallback(this, backPressedCallback);

        serverListViewModel = new ViewModelProvider(
                this,
                new ServerListViewModelFactory(getApplicationContext())
        ).get(ServerListViewModel.class);

        // Cloud refresh arguments with a forced probe, cloud enabled and no server list yet.
        // onStart fills in the hand-added hosts later.
        serverList = RefreshArguments.createCloudArgs(((RemoteApp) getApplicationContext()).getListSettings()
                .get(), loginView.getAccount().accountId)
                .setForceProbe(true)
                .setCloudEnabled(true)
                .setServerList(null);
        // Discovery arguments for the same account, which also start with no server list.
        mServerListCopy = RefreshArguments.createDiscoveryArgs(null, loginView.getAccount().accountId).setServerList(null);

        // The first refresh runs with both argument sets before any local host is known.
        serverListViewModel.updateForeground(serverList, mServerListCopy);
        serverListViewModel.getSearchResultLiveData().observe(this,
                new androidx.lifecycle.Observer<Resource<ServerRefresher.RefreshResult>>() {
            @Override
            public void onChanged(Resource<ServerRefresher.RefreshResult> resource) {
                // Update the UI with the refresh result
                if (resource != null) {
                    // Only a successful refresh that carries data replaces the instruction. Any
                    // other status leaves the previous one in place.
                    switch (resource.status) {
                        case SUCCESS:
                            if (resource.data != null) {
                                mServerConfig = resource.data.instruction;
                                // mLaunchViewModel is assigned later in onCreate. This is safe
                                // because LiveData delivers to an observer only once its owner is
                                // at least STARTED, which is after onCreate has returned.
                                mLaunchViewModel.setLink(mServerConfig != null
                                        ? mServerConfig.getLink() : null);
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        });

        localServerViewModel = new ViewModelProvider(
                this,
                new UserViewModelFactory(getApplicationContext())
        ).get(UserViewModel.class);
        mServerViewModel = new ViewModelProvider(
                this,
                new DatabaseViewModelFactory(this)
        ).get(DeviceViewModel.class);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            // Set home icon to drawer menu
            actionBar.setHomeAsUpIndicator(AppResources.DrawableIds.ic_menu);
        }

        // The message centre is optional. If getting the store throws, msgCenterViewModel stays
        // null and the banner manager is built with null.
        msgCenterViewModel = null;
        try {
            MessageStore messageStore = ((AppComponent) getApplication()).getServiceState();

            msgCenterViewModel = new ViewModelProvider(
                    this,
                    new MessageCenterViewModelFactory(messageStore, 3)
            ).get(MessageCenterViewModel.class);
        } catch (RuntimeException e) {
            logger.error("getApplication getMsgPersist error:\n", e);
        }

        // initialize message sys manager
        notificationManager = new BannerManager(this, msgCenterViewModel, binding.bannerMessage, binding.bannerNotification);
        // Banner events reach the drawer badge and the system message dialog through
        // notificationListener.
        notificationManager.setListener(notificationListener);

        setupNavigation();
        notificationManager.observeViewModel();
        // Purchases are wired only when an account is present. The manager gets a pending key from
        // the account hash with the enterprise value forced to false, the uploader is bound to the
        // account id, and iapObserver is attached; onDestroy detaches it when the activity
        // finishes.
        if (account != null) {
            mIapManager = ((AppComponent) getApplicationContext()).getIapClient();
            mIapManager.setPendingKey(HostHashUtils.hashHostPort(false, account.accountId, account.serverAddress),
                    getApplicationContext());
            receiptUploader = new ReceiptUploader(account.accountId, mIapManager, null, getApplicationContext());
            mIapManager.addObserver(iapObserver);
        }

        // After recreation, the URI flag and timestamp, the pending app link kept by the
        // application and the dialog result listeners are restored, and autoConnectPending is set
        // to false.
        if (savedInstanceState != null) {

            if (savedInstanceState.containsKey("mHadHandleUri")) {
                setHadHandleUri(savedInstanceState.getBoolean("mHadHandleUri"));
            }

            if (savedInstanceState.containsKey("mLaunchUriTimestamp")) {
                setLaunchUriTimestamp(savedInstanceState.getLong("mLaunchUriTimestamp"));
            }

            pendingAppLink = app.getPendingAppLink();
            restoreDialogListeners(savedInstanceState);

            autoConnectPending = false;

        }

        // The launch intent is handled on every creation, including recreation. handleUriLaunch
        // compares the restored flag and timestamp to skip a launch that was already handled.
        handleIntent(getIntent());

        // unread chat message badge on the recent tab
        BadgeDrawable badge = binding.bottomNavView.getOrCreateBadge(AppResources.Id.nav_recent);
        // With at most three characters, the badge shows any count above 99 as 99+.
        badge.setMaxCharacterCount(3);
        badge.setBackgroundColor(getResources().getColor(AppResources.ColorIds.badge_background));
        badge.setHorizontalOffset(ViewUtil.dpToPx(getBaseContext(), 5));
        badge.setVerticalOffset(ViewUtil.dpToPx(getBaseContext(), 3));

        ServerRoomDatabase roomDatabase = ServerRoomDatabase.getInstance(getBaseContext());
        ChatRepository chatRepository = new ChatRepository(
                roomDatabase.getChatMessageDao());

        mChatViewModel = new ViewModelProvider(
                this,
                new HistoryManagerFactory(chatRepository)
        ).get(HistoryManager.class);

        // Observed for the activity's lifetime. Any unread message for this account shows the
        // badge with their count; a null or empty list hides it.
        mChatViewModel.getUnreadMessages(accountId).observe(this, new androidx.lifecycle.Observer<List<ChatMessage>>() {
            @Override
            public void onChanged(List<ChatMessage> chatMsgs) {
                if (chatMsgs != null && chatMsgs.size() > 0) {
                    badge.setVisible(true);
                    badge.setNumber(chatMsgs.size());
                } else {
                    badge.setVisible(false);
                }
            }
        });

        // Activity-scoped holder that receives the server-config link and the SOS option prefilled
        // from app links.
        mLaunchViewModel = new ViewModelProvider(this).get(SessionOptionViewModel.class);

        // check push message notification permission
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requestPostNotificationPermission(true);
        }

        PolicyController policyManager = PolicyManager.getInstance();
        policyManager.isFeatureAllowed(88);
    }

    /**
     * Every destroy resets the static auto-connect flag, releases the banner manager and clears
     * pending handler work. Quitting the app and tearing down purchases happen only when the
     * activity is finishing, not when it is recreated for a configuration change.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        logger.trace("");

        autoConnectPending = true;

        if (notificationManager != null) {
            notificationManager.release();
        }

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        logger.trace("isFinishing:{}", isFinishing());
        if (isFinishing()) {

            // quitApp sets this flag before finish. Back pressed with no sessions and a confirmed
            // quit-all both go through quitApp.
            if (shouldQuitApp) {
                ((RemoteApp) getApplication()).quit();
            }

            // mIapManager is null when onCreate found no account.
            if (mIapManager != null) {
                mIapManager.deleteObserver(iapObserver);
                mIapManager.release();
            }

        }

    }

    /**
     * setIntent comes first so that getIntent returns the new intent afterwards. Then app links
     * and voice search are handled, and separately a tap on a chat notification opens a chat with
     * its server.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        logger.trace("");
        setIntent(intent);
        handleIntent(intent);
        handleChatNotification(intent);
    }

    /**
     * Each resume runs the rating check and attaches the feature and purchase observers with
     * observeForever. onPause removes both; without that pairing the observers would stay attached
     * and keep this activity reachable after it is gone.
     */
    @Override
    protected void onResume() {
        logger.trace("");

        super.onResume();

        checkRatingDialog();
        notificationManager.onPause();

        FeatureViewModel viewModel = FeatureViewModel.getInstance();
        viewModel.get().observeForever(freemiumObserver);

        PurchaseViewModel.getInstance().get().observeForever(priceAlertObserver);
    }

    @Override
    protected void onPause() {
        logger.trace("");

        super.onPause();

        FeatureViewModel viewModel = FeatureViewModel.getInstance();
        viewModel.get().removeObserver(freemiumObserver);

        PurchaseViewModel.getInstance().get().removeObserver(priceAlertObserver);

    }

    /**
     * Forwards a result only when it carries PERMISSION_REQUEST_CODE, and only after
     * requestPostNotificationPermission has created permissionHelper.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST_CODE) {
            if (permissionHelper != null) {
                permissionHelper.dispatchRequestPermissionsResult(this, requestCode, permissions, grantResults);
            }
        }
    }

    /**
     * Only the rating flag is restored here. onCreate reads the URI flag and timestamp back from
     * the same bundle.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        logger.trace("");

        if (savedInstanceState != null && savedInstanceState.containsKey("mHadCheckRatingDialog")) {
            ratingDialogShown = savedInstanceState.getBoolean("mHadCheckRatingDialog");
        }
    }

    /**
     * Saves the three flags under keys that onCreate and onRestoreInstanceState read back, so the
     * key strings must match on both sides.
     */
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        logger.trace("");

        savedInstanceState.putBoolean("mHadHandleUri", mHadHandleUri);
        savedInstanceState.putLong("mLaunchUriTimestamp", launchUriTimestamp);
        savedInstanceState.putBoolean("mHadCheckRatingDialog", ratingDialogShown);

    }

    /**
     * Binds the client service and starts its cloud part, then binds the cloud service; onStop
     * unbinds both in the reverse order.
     */
    @Override
    protected void onStart() {
        super.onStart();

        logger.trace("");

        sessionManager.bind(this);
        sessionManager.doCloudStart();
        cloudConnection.bind(this);

        //Load local manually added server
        localServerViewModel.getLiveListByQuery(accountId).observe(this, localServers -> {
            logger.trace("Load local manually added server, list:{}, size:{}", localServers, localServers.size());

            // Each hand-added host becomes a ServerInfo whose name is its host. The same list goes
            // into both argument sets before a foreground refresh. An empty list clears the local
            // entries.
            List<ServerInfo> list = new ArrayList<>();
            if (localServers.size() > 0) {
                for (HostRecord record : localServers) {
                    ServerInfo info = new ServerInfo().setAddress(record.host).setPort(record.port).setName(record.host);

                    list.add(info);
                }
            }

            serverList.setServerList(list);
            mServerListCopy.setServerList(list);
            serverListViewModel.updateForeground(serverList, mServerListCopy);
        });

        // Banner work starts here and is cancelled in onStop.
        notificationManager.onResume();
    }

    /**
     * Teardown runs in this order: banner timers first, then both services, then the server-list
     * refresh.
     */
    @Override
    protected void onStop() {
        super.onStop();

        logger.trace("");

        notificationManager.cancelTimers();

        try {
            cloudConnection.unbind(this);
            sessionManager.unbind(this);
        } catch (final IllegalArgumentException e) {
            // unbinding a service that is not bound throws here
            logger.warn("Exception:\n", e);
        }

        serverListViewModel.stop();
    }

    /**
     * Any touch or key event on this screen tells the application's activity callback, if one is
     * set, that it was dismissed.
     */
    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        ActivityCallback ca = ((RemoteApp) getApplication()).getActivityCallback();
        if (ca != null) {
            ca.onDismissed();
        }
    }

    /**
     * When the user leaves by choice, for example by pressing Home, this activity is handed to the
     * application's activity callback.
     */
    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        logger.trace("");
        ActivityCallback ca = ((RemoteApp) getApplication()).getActivityCallback();
        if (ca != null) {
            ca.attachActivity(this);
        }
    }

    /**
     * Maps a main tab tag to its title. An unknown tag leaves the title unchanged.
     */
    private void updateActionBarTitle(String tag) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            switch (tag) {
                case "MAIN_FRAGMENT_SERVICE":
                    actionBar.setTitle(AppResources.StringIds.tab_service);
                    break;
                case "MAIN_FRAGMENT_RECENT":
                    actionBar.setTitle(AppResources.StringIds.tab_recent);
                    break;
                case "MAIN_FRAGMENT_REMOTE":
                    actionBar.setTitle(AppResources.StringIds.tab_remote);
                    break;
                case "MAIN_FRAGMENT_SOS":
                    actionBar.setTitle(AppResources.StringIds.tab_sos);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Receives session status changes from the client service and keeps SessionRegistry in step
     * with them: a stopped session is unregistered, and any other status registers the session
     * under the account hash.
     */
    private class SessionUpdateListener extends EmptyClientServiceStub {
        @Override
        public void onSessionEventChanged(final long id, Session.SessionStatus status, final Session session) {
            logger.trace("session:{}", session);
            // A null session means it was already removed, so nothing is registered or
            // unregistered.
            if (session == null) {
                logger.warn("onSessionUpdate session had removed, sessionId:{}", id);
                return;
            }
            final String accountKey = HostHashUtils.hashHostPort(account.enterprise, account.accountId, account.serverAddress);

            ServerListFragment serverListFragment = (ServerListFragment) getSupportFragmentManager()
                    .findFragmentByTag("MAIN_FRAGMENT_REMOTE");
            switch(status) {
                case STATUS_SESSION_STOP:

                    final int reasonCode = session.getDisconnectReason().reason;

                    // A paused session is kept in the service for its activity to reconnect. An
                    // active one is removed from the service.
                    if (session.isPaused()) {
                        logger.warn("reconnect last session, the stopped session won't auto removed, " +
                                    "each session Activity should take handle to reconnect session");
                    } else {
                        if (session instanceof SessionDesktop) {
                            // Remove the session ONLY after handle performance package tracking job
                            trackPerformancePack((SessionDesktop) session);
                        }

                        sessionManager.doSessionRemove(id);
                    }

                    // Paused and active stops are both unregistered.
                    SessionRegistry sessionRegistry = SessionRegistry.getInstance(getApplicationContext());
                    sessionRegistry.unregisterSession(accountKey, session);

                    // refresh server list
                    serverListViewModel.scheduleRefresh(10L, TimeUnit.SECONDS);

                    // USB devices held under this session id are released. The USB service may be
                    // null, in which case this step is skipped.
                    UsbService usbDevices = AppComponent.AppComponentLocator.find(getApplicationContext()).getUsbDevices();
                    if (usbDevices != null) {
                        usbDevices.release(id);
                    }

                    // This return keeps a stopped session from being registered again below.
                    return;
                // A paused session schedules a refresh only while the remote tab fragment does not
                // exist. It is then registered below like any other status.
                case STATUS_SESSION_PAUSED:
                    // refresh server list
                    if (serverListFragment == null) {
                        serverListViewModel.scheduleRefresh(10L, TimeUnit.SECONDS);
                    }
                    break;
                default:
                    break;
            }

            // Every status except a stop reaches this point and registers the session under the
            // account hash.
            SessionRegistry registry = SessionRegistry.getInstance(getApplicationContext());

            registry.registerSession(accountKey, session);

        }
    }

    /**
     * Client service connection. The session listener and client callback are registered on bind
     * and removed in both onUnbinding and onUnbound, so either path leaves neither registered.
     */
    public class ServiceStateListener extends ClientServiceProxy {

        @Override
        public void onBound(ClientServiceApi service) {
            logger.trace("");

            service.registerSessionListener(sessionListener);
            service.registerClient(serviceCallback);
        }

        @Override
        public void onUnbinding(ClientServiceApi service) {
            logger.trace("");

            // A null service has nothing registered, so nothing is removed.
            if (service == null) {
                return;
            }

            service.unregisterClient(serviceCallback);
            service.unregisterSessionListener(sessionListener);
        }

        @Override
        public void onUnbound(ClientServiceApi service) {
            logger.trace("");

            if (service == null) {
                return;
            }

            service.unregisterClient(serviceCallback);
            service.unregisterSessionListener(sessionListener);
        }

    } // end inner class ServiceStateListener

    /**
     * This listener receives client service session list changes.
     */
    private final SessionUpdateListener sessionListener = new SessionUpdateListener();

    /**
     * Shows the price alert at most once per PurchaseViewModel lifetime. A positive timeout from
     * preferences first overrides the alert's increase time. The dialog then appears only when
     * preferences do not mark it shown, the view model has not shown it, and the alert is valid.
     * The flag is set before the dialog is shown, so a second emission cannot stack another
     * dialog.
     */
    private final androidx.lifecycle.Observer<PriceAlertBean> priceAlertObserver = priceAlert -> {
        long versionCheckInterval = appPreference.getTimeoutValue();
        // A timeout of zero or less keeps the alert's own increase time.
        if (versionCheckInterval > 0L) {
            priceAlert.setPriceIncreaseTime(versionCheckInterval);
        }

        boolean disableAppUpdate = appPreference.getHasShownPriceAlert();
        boolean priceAlertShown = PurchaseViewModel.getInstance().isPriceAlertShown();

        if (!disableAppUpdate && !priceAlertShown && priceAlert.isPriceAlertValid()) {
            PurchaseViewModel.getInstance().setPriceAlertShown(true);
            showDialogFragment(new PriceAlertDialog(), "PriceAlertDialog");
        }
    };

    /**
     * Reacts to each new feature set while the activity is resumed. It raises the logout dialog
     * when the flavor policy rejects the features, toggles the freemium banner, removes the
     * service tab, and passes the anywhere-access state and quota to PurchaseViewModel.
     */
    private final androidx.lifecycle.Observer<FeatureManager> freemiumObserver = features -> {
        if (features == null) {
            return;
        }

        // The result listener of the failure dialog logs out and closes this screen.
        if (!FlavorPolicyBuilder.createPolicy(StbFlavorPolicy.class).isAllowed(features)) {
            showFailedDialogWithLogout(getString(AppResources.StringIds.login_failed_title),
                                       getString(AppResources.StringIds.login_failed_message));
        }

        // freemium banner
        if ((tabPreference.isAapFreemiumBannerShown() || tabPreference.getAapFreemiumSessionCount() >= 15) &&
                features.isFeatureEnabled("galsario_freemium") && !features.isFeatureEnabled("anywhere_access")) {
            // The banner shows when it was already shown or at least 15 sessions were counted, and
            // the account has freemium without anywhere access. For example, 14 sessions with the
            // banner never shown keep it hidden, while 15 show it.
            this.binding.bannerFreemium.banner.setVisibility(View.VISIBLE);
        } else {
            this.binding.bannerFreemium.banner.setVisibility(View.GONE);
        }

        // The service item is hidden just before the visibility check, so the check always passes.
        // Any existing service tab fragment is removed, and if the user last stayed on that tab,
        // the remote tab takes its place.
        MenuItem stbMenuItem = this.binding.bottomNavView.getMenu().findItem(AppResources.Id.nav_service);
        if (stbMenuItem != null) {
            PolicyController policyManager = PolicyManager.getInstance();
            policyManager.isFeatureAllowed(39);
            stbMenuItem.setVisible(false);

            if (!stbMenuItem.isVisible()) {
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();

                Fragment fragment = fragmentManager.findFragmentByTag("MAIN_FRAGMENT_SERVICE");
                if (fragment != null) {
                    // commitNowAllowingStateLoss applies the removal at once, even after state is
                    // saved, so switchMainFragment below no longer finds the fragment.
                    transaction.remove(fragment).commitNowAllowingStateLoss();
                    if ("LAST_STAY_TAB_SERVICE".equals(tabPreference.getLastStayTab())) {
                        switchMainFragment("MAIN_FRAGMENT_REMOTE");
                    }
                }
            }
        }

        // Reports whether anywhere access is enabled, with its quota, to the shared purchase view
        // model.
        PurchaseViewModel.getInstance()
                .updateAapStatus(features.isFeatureEnabled("anywhere_access"),
                        features.getFeatureQuota("anywhere_access"));
    };

    /**
     * Handles the notification permission result. On a denial for PERMISSION_REQUEST_CODE, a
     * snackbar offers Settings: after never-ask-again it opens the app's settings page, otherwise
     * it asks again without force. The helper is reset after every result, whatever its code.
     */
    @RequiresApi(api = Build.VERSION_CODES.TIRAMISU)
    private final androidx.lifecycle.Observer<PermissionResource<Integer>> permissionObserver = resource -> {
        if (resource == null) {
            return;
        }

        logger.trace("resource:{}", resource);

        int req = resource.data;
        PermissionResource.PermissionStatus deniedType = resource.status;
        if (req == PERMISSION_REQUEST_CODE) {
            switch (deniedType) {
                case DENY_NEVER_ASK:
                case DENY:
                    final PermissionResource.PermissionStatus finalDeniedType = deniedType;
                    Snackbar.make(findViewById(AppResources.Id.main_root),
                                    getText(AppResources.StringIds.notification_permission_denied),
                                    Snackbar.LENGTH_LONG)
                            .setAction(AppResources.StringIds.settings, view -> {
                                if (finalDeniedType == PermissionResource.PermissionStatus.DENY_NEVER_ASK) {
                                    PermissionViewModel.openAppSettings(this, Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    return;
                                }
                                requestPostNotificationPermission(false);
                            })
                            .show();
                    break;
                default:
                    break;
            }
        }
        if (this.permissionHelper != null) {
            this.permissionHelper.reset();
        }
    };

    /**
     * Passes banner events on to the drawer badge and to the system message dialog.
     */
    private final BannerManager.BannerListener notificationListener = new BannerManager.BannerListener() {
        @Override
        public void onSysMessagesChanged(boolean hasSystemMessage, int unReadCount) {
            updateUnreadBadge(hasSystemMessage, unReadCount);
        }

        @Override
        public void onNotificationClicked(BraravikNotificationJson notification) {
            showSysMsgDialog(getString(AppResources.StringIds.sys_msg_title), notification.getText());
        }
    };

    /**
     * Builds the SessionConfig for a new session of the given type. The display name is the SOS
     * alias for SOS sessions when the account is entitled to the support team, otherwise the
     * regular alias. The login user id is used instead when that alias is empty or the verify data
     * is missing.
     */
    SessionConfig buildBuilderOption(int sessionType, boolean isSos) {

        LoginView loginView = ((RemoteApp) getApplication()).getLoginView();
        BraravikVerifyJson.BraravikUserJson accountInfo = loginView.getVerifyJson();

        FeatureViewModel featureViewModel = FeatureViewModel.getInstance();
        FeatureManager featureManager = featureViewModel.getFeatureSet();

        String alias = null;
        if (accountInfo != null) {
            // For example, isSos true with the support-team entitlement uses getSosAlias, while
            // isSos true without it falls to getStbAlias.
            alias = (isSos && featureManager.isTeamEntitled("support_team")) ?
                    accountInfo.getSosAlias(): accountInfo.getStbAlias();
        }

        final String displayName = TextUtils.isEmpty(alias)?
                loginView.getUserId(): alias;

        // The strategy is 1 without advanced quality and 0 with it. The policy comes from
        // PolicyManager when it holds one and is null otherwise.
        int quality = !featureManager.isAdvancedQuality() ? 1 : 0;

        PolicyControl policyControl = null;
        return new SessionBase.Builder(sessionType)
                .setFeature(featureManager)
                .setPrefs(appPreference)
                .setUserPrefs(tabPreference)
                .setPolicy(PolicyManager.getInstance().getPolicy() != null
                        ? PolicyManager.getInstance().getPolicy().policy
                        : policyControl
                )
                .setDisplayName(displayName)
                .setOffline(false)
                .setSos(isSos)
                .setStrategy(quality)
                .build()
                .provideInfo(this);
    }

    // ====================================================================
    /// ServerListFragment.ServerListCallback interface
    // ====================================================================
    @Override
    public void onRefreshTriggered() {
        // Leaves edit mode: the toolbar, the banners and every bottom tab are enabled again.
        // onFilterChanged does the inverse.
        binding.toolbar.setVisibility(View.VISIBLE);
        binding.mainBannerLayout.setVisibility(View.VISIBLE);
        for (int i = 0; i < binding.bottomNavView.getMenu().size(); i++) {
            binding.bottomNavView.getMenu().getItem(i).setEnabled(true);
        }
    }

    @Override
    public void onFilterChanged() {
        // hide user interactive behaviour
        binding.toolbar.setVisibility(View.GONE);
        // With every bottom tab disabled, no tab switch can start through the navigation bar while
        // the list is being edited.
        binding.mainBannerLayout.setVisibility(View.GONE);
        for (int i = 0; i < binding.bottomNavView.getMenu().size(); i++) {
            binding.bottomNavView.getMenu().getItem(i).setEnabled(false);
        }
    }

    public BannerManager getNotificationManager() {
        return notificationManager;
    }

    /**
     * Asks before stopping one session. The session id selects the single-session quit dialog,
     * whose positive result stops the session through dialogResultListener.
     */
    public void showQuitSessionDialog(long sessionId, String macName) {
        showQuitDialog(sessionId, macName);
    }

    // ====================================================================
    /// implements DownloadService.DownloadListener
    // ====================================================================

    @Override
    public void onProgress(long total, final long downloaded) {
        //show progress dialog on UI
        final ProgressDialogFragment2 progress = (ProgressDialogFragment2) getSupportFragmentManager()
                .findFragmentByTag("ProgressDialogFragment_STB_DOWNLOAD");
        // The dialog is updated on the UI thread, and only when the download progress dialog is
        // attached.
        if (progress != null && progress.isAdded()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Computed in long arithmetic before the cast: 512 of 2048 bytes gives
                    // 512*100/2048 = 25. A total of 0 throws ArithmeticException.
                    final int progressPercent = (int) (downloaded * 100 / total);
                    progress.setProgress(progressPercent);
                    if (progressPercent >= 100) {
                        progress.dismiss();
                    }
                }
            });
        }
    }

    /**
     * Failed downloads are never retried.
     */
    @Override
    public boolean shouldRetry(DownloadService.TaskInfo info, String error, Throwable certThrowable) {
        return false;
    }

    /**
     * Three outcomes: the package is installed at once when installs are allowed; the permission
     * dialog appears when hasInstallPermission returns true; otherwise the user exports the
     * package through a document picker.
     */
    @Override
    public void onSuccess(DownloadService.TaskInfo info) {

        if (InstallHelper.canInstallPackages(getApplicationContext())) {
            try {
                InstallHelper.openApkFile(getApplicationContext(), info.getDstFile().getPath());
            } catch (final ActivityNotFoundException e) {
                // If no installer activity exists, only a short toast is shown.
                Toast.makeText(
                        this.getApplicationContext(),
                        getString(AppResources.StringIds.install_failed),
                        Toast.LENGTH_SHORT).show();
            }

        } else if (InstallHelper.hasInstallPermission(getApplicationContext())) {
            showInstallPermissionDialog();
        } else {
            logger.warn("Not support to install the downloaded APK in App, so export to sdcard!");

            // CREATE_DOCUMENT lets the user pick a destination. The copy happens in
            // exportApkLauncher once a URI comes back.
            Intent intent = new Intent("android.intent.action.CREATE_DOCUMENT");
            intent.addCategory("android.intent.category.OPENABLE");
            // The package MIME type and the suggested file name preset the picker.
            intent.setType("application/vnd.android.package-archive");
            intent.putExtra("android.intent.extra.TITLE", "GalsarioBusiness.apk");

            exportApkLauncher.launch(intent);
        }
    }


    // ====================================================================
    /// implements RecentServerFragment.OnServerOptionListener interface
    // ====================================================================
    @Override
    public void onOptionSelected(RecentServerItem item, SessionConfig builderOption) {
        // Starts a session for the server of a recent-list item, using the option chosen in that
        // list.
        logger.trace("");

        if (item == null) {
            logger.warn("doConnectToRecent with an empty RecentServerItem");
            return;
        }

        // When the token is valid, the uuid stored for it replaces the item's uuid, which then
        // serves as the credentials key.
        if (item.hasValidToken()) {
            item.setUuid(SessionData.INSTANCE.getString(item.getToken()));
        }

        String host = item.getUuid();
        int quality = builderOption.quality;
        // Stored credentials are fetched only for qualities 0, 3, 4 and 10; every other quality
        // starts without them. Here the key is the item's uuid, while connectItem keys by MAC
        // address.
        SessionCredentials credentials = (quality == 0 || quality == 10 || quality == 3 || quality == 4) ?
                sessionManager.getSessionAuth(host) : null;
        logger.debug("object:{}, item:{}", Integer.valueOf(item.hashCode()), item);
        logger.debug("option:{}", builderOption);
        startSessionActivity(RecentServerItem.toServerBean(item), builderOption, credentials);
    }

    // ====================================================================
    /// implements View.OnClickListener interface
    // ====================================================================
    @Override
    public void onClick(View v) {

        // Drawer rows: local and about open preferences with codes 1 and 3, account goes through
        // the switch-account check, settings and inbox start their screens, and display opens the
        // display-mode dialog. Only local, about and settings close the drawer first.
        int id = v.getId();

        if (id == AppResources.Id.drawer_local) {
            binding.drawerLayout.closeDrawers();
            openPreferences(1);
        } else if (id == AppResources.Id.drawer_account) {
            // Action 0 means switch account. requestAction asks for confirmation first when
            // sessions are open.
            requestAction(0);
        } else if (id == AppResources.Id.drawer_settings) {
            binding.drawerLayout.closeDrawers();
            try {
                startActivity(new Intent(this, PreferenceViewActivity.class));
            } catch (ActivityNotFoundException e) {
                logger.error("start PreferenceViewActivity exception:\n", e);
            } catch (Exception e) {
                logger.error("start PreferenceViewActivity exception:\n", e);
            }
        } else if (id == AppResources.Id.drawer_display) {
            SwitchDisplayModeDialog switchDisplayModeDialog = new SwitchDisplayModeDialog();
            showDialogFragment(switchDisplayModeDialog, "SwitchDisplayModeDialog");
        } else if (id == AppResources.Id.drawer_about) {
            binding.drawerLayout.closeDrawers();
            openPreferences(3);
        } else if (id == AppResources.Id.drawer_inbox) {
            try {
                startActivity(new Intent(this, MessageCenterActivity.class));
            } catch (ActivityNotFoundException e) {
                logger.error("start MessageCenterActivity exception:\n", e);
            } catch (Exception e) {
                logger.error("start MessageCenterActivity exception:\n", e);
            }
        }
    }

    /**
     * Only logs. Results this screen acts on arrive through its ActivityResultLaunchers.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        logger.trace("requestCode:{}, resultCode:{}, data:{}", requestCode, resultCode, data);
    }

    /**
     * Any open session or session being built requires the user to confirm before
     * performSwitchAction runs.
     */
    private void requestAction(final int action) {
        logger.trace("");
        if ((sessionManager.getSessionCnt() > 0) || (sessionManager.getSessionBuilderCnt() > 0)) {
            showSwitchAccountConfirm(action);
        } else {
            performSwitchAction(action);
        }
    }

    /**
     * Action 0 opens the account switcher, 1 stops every session and logs out to switch accounts,
     * and any other value only closes the drawer.
     */
    private void performSwitchAction(int action) {

        switch (action) {
            case 0:
                showSwitchAccountDialog();
                break;
            case 1:
                ClientService.stopAll(this);
                // The logout and finish are posted with zero delay, so they run after the current
                // main-thread task, including stopAll, returns.
                handler.postDelayed(() -> {
                    ((RemoteApp) getApplicationContext()).logout(LogoutMode.LOGOUT_AND_SWITCH_ACCOUNT);
                    binding.drawerLayout.closeDrawers();
                    finish();
                }, 0L);
                break;
            default:
                binding.drawerLayout.closeDrawers();
                break;
        }
    }

    /**
     * Only one confirm dialog can exist at a time. While one is showing, a new call is ignored
     * along with its action.
     */
    private void showSwitchAccountConfirm(final int action) {
        logger.trace("");

        FragmentManager fm = getSupportFragmentManager();
        CommonDialog dialog = (CommonDialog) fm.findFragmentByTag(SWITCH_ACCOUNT_CONFIRM_DIALOG);
        if (dialog == null) {
            new CommonDialog.Builder()
                    .setTitle(getString(AppResources.StringIds.switch_account_title))
                    .setMessage(getString(AppResources.StringIds.switch_account_message))
                    .setPositiveButton(getString(CommonResources.CommonStrings.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            performSwitchAction(action);
                        }
                    }).setNegativeButton(getString(CommonResources.CommonStrings.cancel), null)
                    .create()
                    .show(getSupportFragmentManager(), SWITCH_ACCOUNT_CONFIRM_DIALOG);
        }

    }

    /**
     * Showing can throw, for example after state is saved; such failures are only logged.
     */
    private void showSwitchAccountDialog() {
        logger.trace("");
        FragmentManager fm = getSupportFragmentManager();

        DialogFragment dialog = (DialogFragment) fm
                .findFragmentByTag("SwitchAccountDialog");

        if (dialog == null) {
            dialog = new SwitchAccountDialog();
            try {
                dialog.show(fm, "SwitchAccountDialog");
            } catch (Exception e) {
                logger.warn("Exception:\n", e);
            }
        }
    }

    // showQuitDialog for recent server operation
    private void showQuitDialog(Long sessionId, String host) {
        logger.trace("");

        String title, button;
        final String fragmentTag;
        // A session id selects the single-session texts and tag, while null selects quit-all. The
        // id is stored in the dialog so the result handler can read it back.
        if (sessionId != null) {
            title = getString(CommonResources.CommonStrings.quit_session_title);
            button = getString(CommonResources.CommonStrings.quit_session_message);
            fragmentTag = SessionRecentQuitFragmentTag;
        } else {
            title = getString(CommonResources.CommonStrings.quit_all_title);
            button = getString(CommonResources.CommonStrings.quit_all_message);
            fragmentTag = SessionAllQuitFragmentTag;
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        DialogFragment dialog = (DialogFragment)
                fragmentManager.findFragmentByTag(fragmentTag);

        // An existing dialog under the same tag wins, and the new request is dropped together with
        // its session id.
        if (dialog != null) {
            return;
        }

        // The listener is registered before the dialog is shown and bound to this activity's
        // lifecycle; restoreDialogListeners registers it again after recreation.
        fragmentManager.setFragmentResultListener(fragmentTag, this, dialogResultListener);
        dialog = new QuitDialog.QuitBuilder()
                        .setQuitId(sessionId)
                        .setTitle(title)
                        .setMessage(button)
                        .setCancelable(false)
                        .setPositiveButton(getString(CommonResources.CommonStrings.ok), null)
                        .setNegativeButton(getString(CommonResources.CommonStrings.cancel), null)
                        .setTag(fragmentTag)
                        .build(QuitDialog.class);

        showDialogFragment(dialog, fragmentTag);
    }

    /**
     * Offers only the session kinds allowed by both the link's flags and the business team's
     * permissions. Bit 1 with feature 22 enables remote access, bit 2 with feature 39 enables
     * files, and bit 8 with feature 39 enables connect; mirror is never offered. For example,
     * flags 3 with both features offer remote access and files. The link's retry count is passed
     * as the server type.
     */
    private void showShortcutDialog(AppLinkInfo appLinkInfo) {
        logger.trace("");
        String targetName = appLinkInfo.getDisplayName();
        int role = appLinkInfo.getRetryCount();
        int appLinkFlag = appLinkInfo.getFlags();
        FeatureViewModel viewModel = FeatureViewModel.getInstance();

        boolean isRaSupported = viewModel.getFeatureSet().checkTeamPermission("business_team", 22, false);
        boolean canRemoteAccess = (appLinkFlag & 1) != 0 && isRaSupported;

        boolean isFmSupported = FeatureViewModel.getInstance().getFeatureSet().checkTeamPermission("business_team", 39, false);

        boolean canFileManager = (appLinkFlag & 2) != 0 && isFmSupported;
        boolean canShell = (appLinkFlag & 8) != 0 && isFmSupported;

        final SessionChooseDialog.SessionChooseArgs args = new SessionChooseDialog.SessionChooseArgs.SessionChooseArgsBuilder()
                .setServerType(role)
                .setServerName(targetName)
                .setShowRemote(canRemoteAccess)
                .setShowMirror(false)
                .setShowFile(canFileManager)
                .setShowConnect(canShell)
                .build();

        FragmentManager fm = getSupportFragmentManager();

        // An open dialog receives the new arguments instead of a second copy being created.
        SessionChooseDialog dialog = (SessionChooseDialog) fm.findFragmentByTag("SessionChooseDialog");
        if (dialog != null) {
            dialog.bindSessionArgs(args);
        } else {
            dialog = (SessionChooseDialog) SessionChooseDialog.newInstance(args);
        }
        dialog.setCancelable(false);

        // The user's choice returns as an int under this same key to dialogResultListener.
        fm.setFragmentResultListener("SessionChooseDialog", this, dialogResultListener);
        try {
            dialog.show(fm, "SessionChooseDialog");
            fm.executePendingTransactions();
        } catch (Exception e) {
            logger.warn("Exception:\n", e);
        }
    }

    /**
     * Supported app-link actions go to handleUriLaunch. ACTION_SEARCH puts the voice query into
     * the search view and submits it. Every other action is ignored.
     */
    private void handleIntent(Intent intent) {
        logger.trace("intent:{}", intent != null ? intent.getAction() : null);

        if (intent == null || intent.getAction() == null) {
            return;
        }

        if (AppLinkPolicy.isSupportedAction(intent.getAction())) {
            handleUriLaunch(intent);
        } else {
            switch (intent.getAction()) {
                case Intent.ACTION_SEARCH: // voice
                    final String query = intent.getStringExtra("query");
                    logger.trace("voice query:{}", query);
                    if (mSearchView != null) {
                        mSearchView.setQuery(query, true);
                    }
                    break;
            }
        }

    }

    /**
     * Only records a valid link in pendingAppLink and sets autoConnectPending; it does not
     * connect.
     */
    private void handleUriLaunch(Intent intent) {
        logger.trace("");
        if (intent == null || intent.getAction() == null || intent.getData() == null) {
            return;
        }

        // Example: the saved timestamp is 100 and the application now reports 200, so
        // mHadHandleUri resets to false and the link is processed even though an earlier one was
        // handled.
        long lastTimestamp = launchUriTimestamp;
        setLaunchUriTimestamp(((RemoteApp) getApplication()).getLaunchUriTimestamp());
        // a new launch request has to be handled again
        if (lastTimestamp != launchUriTimestamp) {
            mHadHandleUri = false;
        }
        if (mHadHandleUri) {
            return;
        }

        Uri data = intent.getData();
        logger.trace("uri:{}", data);
        try {
            AppLinkInfo appLinkInfo = new DefaultAppLinkPolicy().parseLink(data);
            // An invalid link is logged and dropped. Parse errors are caught and logged, so a bad
            // URI never escapes this method.
            if (AppLinkUtils.isValidLink(appLinkInfo)) {
                autoConnectPending = true;
                pendingAppLink = appLinkInfo;
                return;
            }
            logger.warn("Reject the URI launch autoConnect command due to lack of target Streamer MacAddress/UUID or SOS code");
        } catch (Exception e) {
            logger.error("handleUriLaunch exception:\n", e);
        }
    }

    /**
     * Drives the drawer-button dot and the home icon. A system message shows "!" in the system
     * colours. Otherwise the unread count is shown and capped: 7 shows "7", 150 shows "99+". With
     * neither, the dot becomes invisible and keeps its old text.
     */
    private void updateUnreadBadge(boolean hasSystemMessage, int unReadCount) {
        boolean showUnreadBadge = hasSystemMessage || (unReadCount > 0);
        //Dot
        binding.msgCount.setVisibility(showUnreadBadge ? View.VISIBLE : View.INVISIBLE);

        //Toolbar Icon
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            int whiteDrawable = showUnreadBadge ? AppResources.DrawableIds.ic_menu_badge: AppResources.DrawableIds.ic_menu;
            actionBar.setHomeAsUpIndicator(whiteDrawable);
        }

        if (showUnreadBadge) {
            // msg count text
            binding.msgCount.setText(hasSystemMessage ? "!" :
                    unReadCount < 100 ? (unReadCount + "") : "99+");

            // background color
            int iconBackgroundResId = hasSystemMessage ? AppResources.DrawableIds.bg_badge_system :
                    AppResources.DrawableIds.bg_badge_unread;
            binding.msgCount.setBackgroundResource(iconBackgroundResId);
            // text color
            int textColor = hasSystemMessage ? AppResources.ColorIds.badge_text_system
                    : CommonResources.CommonColors.text_light;
            binding.msgCount.setTextColor(getResources().getColor(textColor));
        }
    }

    /**
     * Shows the rating dialog at most once per activity life, when rating is enabled and launches
     * have reached the next multiple of five. Example: 12 launches after 1 earlier prompt give a
     * threshold of (1+1)*5 = 10, so the dialog shows and 12/5 = 2 is stored, which raises the next
     * threshold to 15. Returns whether the dialog was requested.
     */
    private boolean checkRatingDialog() {
        boolean bRet = false;
        if (!ratingDialogShown) {
            if (appPreference.getAskRating()) {
                int totalCount = appPreference.getTimes();
                int hadShownCount = appPreference.getAskRatingLater();

                logger.trace("session launch times:{}, rating cnt:{}",
                        totalCount, hadShownCount);

                int cntThreshold = (hadShownCount + 1) * 5;
                if (totalCount >= cntThreshold) {
                    appPreference.setAskRatingLater(totalCount / 5);
                    showSocialDialog(SocialDialogFragment.SocialDialogType.DIALOG_RATING);
                    bRet = true;
                }
            }
        }
        // Set even when no dialog appears, so later resumes skip the check.
        ratingDialogShown = true;
        return bRet;
    }

    /**
     * The type travels as its ordinal, so the enum's order is part of the contract with the
     * dialog. A social dialog that is already showing blocks a new one.
     */
    private void showSocialDialog(SocialDialogFragment.SocialDialogType type) {
        logger.trace("");
        FragmentManager fragmentManager = getSupportFragmentManager();
        DialogFragment existing = (DialogFragment) fragmentManager.findFragmentByTag("SOCIAL_DIALOG_FRAGMENT");
        if (existing != null) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putInt("type", type.ordinal());
        SocialDialogFragment dialog = new SocialDialogFragment();
        dialog.setArguments(bundle);
        dialog.setCancelable(true);
        showDialogFragment(dialog, "SOCIAL_DIALOG_FRAGMENT");
    }

    private void setLaunchUriTimestamp(long timestamp) {
        if (launchUriTimestamp != timestamp) {
            launchUriTimestamp = timestamp;
            logger.trace("set mLaunchUriTimestamp --> {}", timestamp);
        }
    }

    /**
     * Collects codec and encoder capabilities from the feature set, the server's pp config and
     * preferences, builds a performance entry from the session callback and reports it.
     */
    private void trackPerformancePack(@NonNull SessionDesktop session) {
        logger.trace("");

        //================================================
        //   performance pack item in Session
        //================================================
        boolean supportMode = session.sessionOptions.isPrimary();
        boolean rmmMode = session.sessionOptions.isAllowed();

        FeatureViewModel featureViewModel = FeatureViewModel.getInstance();
        FeatureManager featureMgr = featureViewModel.getFeatureSet();

        CapabilityResolver hevcCapability =
                new CapabilityResolver(featureMgr)
                        .setSupportMode(supportMode)
                        .setRmmMode(rmmMode);

        boolean canH265Used = featureMgr.checkTeamPermission("business_team", 26, false);
        VideoCodecCapability capabilityHevc = hevcCapability.resolveVideoCodecCapability();
        // A null capability counts as unsupported.
        boolean canH265HwDecode = capabilityHevc != null && capabilityHevc.isSet(0);
        VideoEncodeCapability capabilitySrs = hevcCapability.resolveVideoCapability();
        boolean canH265Transcode = capabilitySrs != null && capabilitySrs.isSet(2);

        int ppCode = session.serverInfo.ppConfig;
        // Bits 0 and 1 of the server's ppConfig give H.264 and H.265 hardware encode.
        boolean canH264HwEncode = CapabilityChecker.isFlagSet(ppCode, 0);
        boolean canH265HwEncode = CapabilityChecker.isFlagSet(ppCode, 1);

        // This preference goes into option four together with the H.265 team permission.
        boolean canUseLoss = tabPreference.isCheckUpdatesEnabled();

        //=======================================
        //     Transcoder Entry
        //=======================================
        SessionInfoBuilder sessionCallback = session.sessionCallback;

        PerformanceEntry entry;
        try {
            // If the entry cannot be created, tracking ends without a report; the caller still
            // removes the session afterwards.
            entry = TrackingEntryFactory.createPerformanceEntry(sessionCallback);
        } catch (Exception e) {
            logger.warn("doPerformancePackTracking exception:\n", e);
            return;
        }

        Point point = session.getActiveVideoResolution();
        if (point != null) {
            entry.setResolution(point.x, point.y);
        }

        // The performance pack goes into the option fields o0 to o4: o0 the pack version, then
        // H.264 encode, H.265 encode, H.265 decode and enhanced H.265, each from two capabilities.
        entry.setCodecH265(HevcSupport.isHevcDecoderAvailable())
             .setAccelerationMode(1)
             .setOptionOne(Comparator2.combine(true, canH264HwEncode))
             .setOptionTwo(Comparator2.combine(canH265Transcode, canH265HwEncode))
             .setOptionThree(Comparator2.combine(canH265HwDecode, true))
             .setOptionFour(Comparator2.combine(canH265Used, canUseLoss));

        //=======================================
        //     SRS Parameters (with fallback mechanism)
        //=======================================
        SrsSettingsBean srsSettings = session.sessionInfoHolder.getSettings();
        ServerInfoBean info = session.serverInfo;

        // SRS settings take precedence. Without them only a valid video profile from the server
        // info is recorded, and otherwise these fields stay unset.
        if (srsSettings != null) {
            entry.setFpsSettings(srsSettings.getFps())
                 .setPerformanceProfileType(srsSettings.getEncoderProfile())
                 .setVideoOverlap(srsSettings.getOverlapCount())
                 .setStreamerVideoCaptor(srsSettings.getCaptor())
                 .setStreamerVideoEncoder(srsSettings.getVideoEncodingFormat());
        } else if (info != null && IdValidator.isValidId(info.videoProfile)) {
            // video profile
            entry.setPerformanceProfileType(info.videoProfile);
        }

        TrackingHelper.report(entry);
    }

    /**
     * Finds the team that matches the current account and shows its name in the drawer. A default
     * team matches an inactive account; any team matches when the profile id, port and secure port
     * equal its three ids, compared null-safely. The first match wins, and an empty name hides the
     * label.
     */
    private void showPreferenceName(Resource<?> resource) {
        if (resource.status == Resource.Status.SUCCESS &&
                resource.data != null &&
                !((List<?>) resource.data).isEmpty()) {

            AccountItem currentAccount = ((RemoteApp) getApplication()).getCurrentAccount();
            if (currentAccount == null) {
                return;
            }
            for (TeamItem item : (List<TeamItem>) resource.data) {
                if ((item.isDefault() && !currentAccount.isActive()) ||
                        (ObjectsExt.nullSafeEquals(currentAccount.getProfileId(), item.getStbId()) &&
                        ObjectsExt.nullSafeEquals(currentAccount.getPort(), item.getSosId()) &&
                        ObjectsExt.nullSafeEquals(currentAccount.getSecurePort(), item.getStaId()))) {
                    account.teamName = item.getName();

                    if (TextUtils.isEmpty(account.teamName)) {
                        binding.team.setVisibility(View.GONE);
                        return;
                    }
                    binding.team.setText(account.teamName);
                    binding.team.setVisibility(View.VISIBLE);
                    return;
                }
            }
        }
    }

    /**
     * Dispatches the link by kind, in this order: S links open a tab, type-one F links use a
     * custom token, type-one L links connect by link id, shortcuts ask which session to start, J
     * links are rejected, and anything else connects to the UUID on the remote tab.
     */
    @UiThread
    final void handleAppLink(AppLinkInfo appLinkInfo) {
        // set true to avoid processing this intent launch again and again
        setHadHandleUri(true);

        if (AppLinkUtils.hasS(appLinkInfo)) {
            openLinkedTab(appLinkInfo);
        } else if (AppLinkUtils.isTypeOneWithF(appLinkInfo)) {
            handleCustomTokenLink(appLinkInfo);
        } else if (AppLinkUtils.isTypeOneWithL(appLinkInfo)) {
            connectByAppLinkId(appLinkInfo);
        } else if (appLinkInfo.isShortcut()) {// Shortcut
            showShortcutDialog(appLinkInfo);
        } else if (AppLinkUtils.hasJ(appLinkInfo)) {
            logger.warn("URL launch by macAddress is not support");
        } else {// for UUID
            // Switch to Computers page
            switchMainFragment("MAIN_FRAGMENT_REMOTE");

            // This branch reads pendingAppLink rather than the parameter, so the two must be the
            // same link.
            ServerInfo serverInfo = new ServerInfo();
            serverInfo.setName(pendingAppLink.getDisplayName());
            serverInfo.setUuid(pendingAppLink.getTicket());
            serverInfo.setMacAddress(pendingAppLink.getSignature());

            // SSH links request session type 8; all others request 0.
            SessionConfig builderOption = buildBuilderOption(AppLinkUtils.isSshLink(appLinkInfo) ? 8 : 0, false);

            // When a client id is present, it is converted from its legacy code into the transport
            // setting.
            if (pendingAppLink.getClientId() != null) {
                builderOption.setTransport(ResolutionConfig.Resolution.fromLegacyCode(pendingAppLink.getClientId()));
            }

            connectItem(new ServerItem2(serverInfo), builderOption);
        }
    }

    /**
     * Wraps a token of the given type in a ServerInfo and connects with a fresh option for
     * sessionType. Types 34, 35 and 42 take their uuid from SessionData. Type 33 takes its name,
     * uuid and server type from pendingAppLink, which must be set.
     */
    private void connectByToken(String appLinkId, int type, int sessionType) {
        ServerInfo serverInfo = new ServerInfo();
        serverInfo.setToken(appLinkId, type);
        if (type == 34 || type == 35 || type == 42) {
            serverInfo.setUuid(SessionData.INSTANCE.getString(appLinkId));
        }

        if (type == 33) {
            serverInfo.setName(pendingAppLink.getDisplayName());
            serverInfo.setUuid(pendingAppLink.getTicket());
            serverInfo.setServerType(pendingAppLink.getRetryCount());
        }

        // serverInfo.isSos() decides which alias buildBuilderOption uses.
        connectItem(new ServerItem2(serverInfo), buildBuilderOption(sessionType, serverInfo.isSos()));
    }

    /**
     * Looks up the recent record for this account and uuid and connects on each emission. With no
     * record, a bare ServerInfo that holds only the uuid is used.
     */
    @UiThread
    final void connectByUuid(String uuid) {
        // When the view model returns no LiveData, nothing connects.
        LiveData<RecentServer> liveData = mServerViewModel.getLiveByQuery(new AddressQuery(accountId, uuid, 0));
        if (liveData == null) {
            return;
        }

        liveData.observeForever(new androidx.lifecycle.Observer<RecentServer>() {
            @Override
            public void onChanged(RecentServer recentServer) {
                ServerInfo serverInfo;
                if (recentServer == null) {
                    serverInfo = new ServerInfo();
                } else {
                    serverInfo = recentServer.toServerBean();
                }
                serverInfo.setUuid(uuid);

                connectItem(new ServerItem2(serverInfo), buildBuilderOption(0, serverInfo.isSos()));
            }
        });
    }

    /**
     * Switches to the remote tab, then decrypts the link's server id, using the business team id
     * as the key when the team exists. It connects with the result as a type 32 token only when
     * the team has feature 19 and decryption did not return null.
     */
    private void handleCustomTokenLink(@NonNull AppLinkInfo appLinkInfo) {
        switchMainFragment("MAIN_FRAGMENT_REMOTE");
        FeatureViewModel featureViewModel = FeatureViewModel.getInstance();
        TeamInfo teamInfo = featureViewModel.getFeatureSet().getTeam("business_team");

        String encryptToken = TokenCrypto.decrypt(teamInfo!=null ? String.valueOf(teamInfo.getTeamId()): "",
                appLinkInfo.getServerId());

        if (teamInfo != null && teamInfo.hasFeature(19)) {
            if (encryptToken == null) {
                logger.error("Invalid custom token for remote access");
                return;
            }
        } else {
            logger.error("Custom-token-access is not allowed for current account");
            return;
        }

        connectByToken(encryptToken, 32, 0);
    }

    /**
     * Connects with the link's nonce as a type 42 token, whose uuid connectByToken resolves
     * through SessionData.
     */
    private void connectByAppLinkId(@NonNull AppLinkInfo appLinkInfo) {
        connectByToken(appLinkInfo.getNonce(), 42, 0);
    }

    /**
     * Prefills the SOS option from the link's fields, then opens the service tab when the link's
     * host is valid and the SOS tab otherwise.
     */
    private void openLinkedTab(AppLinkInfo appLinkInfo) {

        // The SOS option is only prefilled; it is not remembered.
        SosConnectOption sosOption = new SosConnectOption.Builder()
                .withCode(appLinkInfo.getAuthUrl())
                .withAdmin(appLinkInfo.getLocalPort())
                .withCategory(appLinkInfo.getRemotePort())
                .withRemember(false)
                .withRetry(appLinkInfo.getRequestCode())
                .build();

        mLaunchViewModel.setOption(sosOption);

        if (AppLinkUtils.isHostValid(appLinkInfo)) {
            switchMainFragment("MAIN_FRAGMENT_SERVICE");
        } else {
            switchMainFragment("MAIN_FRAGMENT_SOS");
        }
    }

    /**
     * check install permissions and install app
     */
    private void showInstallPermissionDialog() {
        // Explains why install permission is needed. Its positive button opens the unknown-sources
        // settings through manageSourcesLauncher, which installs the package on return if the
        // permission was granted.
        final FragmentManager fragmentManager = getSupportFragmentManager();
        DialogFragment dialog = (DialogFragment) fragmentManager.findFragmentByTag(installPermissionTag);
        if (dialog != null) {
            return;
        }

        dialog = new CommonDialog.Builder()
                            .setTitle(String.format(getString(AppResources.StringIds.install_permission_title),
                                    getString(AppResources.StringIds.app_name)))
                            .setMessage(getString(AppResources.StringIds.install_permission_message))
                            .setCancelable(false)
                            .setNegativeButton(getString(CommonResources.CommonStrings.cancel),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                })
                            .setPositiveButton(getString(AppResources.StringIds.go_to_settings), (dialogInterface, i) -> {
                                try {
                                    Intent intent = InstallHelper.getUnknownSourcesIntent(MainActivity.this);

                                    manageSourcesLauncher.launch(intent);
                                } catch (final ActivityNotFoundException e) {
                                    logger.error("start MANAGE_UNKNOWN_APP_SOURCES error :\n", e);
                                } catch (Exception e) {
                                    logger.error("start MANAGE_UNKNOWN_APP_SOURCES error :\n", e);
                                }
                            }).create();

        try {
            dialog.show(fragmentManager, installPermissionTag);
            fragmentManager.executePendingTransactions();
        } catch (Exception e) {
            logger.error("showFailedDialogWithLogout exception:\n", e);
        }

    }

    /**
     * Composes a feedback email whose body lists the product, the app version, the device's make,
     * model, OS release, product, device and hardware, and the locale. The attachment name carries
     * the current time in a fixed US-locale format.
     */
    private void sendDiagnosticReport() {

        // Make email content info
        final Locale locale = Locale.getDefault();
        // Hyphens stand in for the usual colons between hours, minutes and seconds, so the time
        // can sit in a file name.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss", Locale.US);
        String attachmentName = getString(AppResources.StringIds.diagnostic_attachment_name, format.format(new Date()));
        String contentText = getString(AppResources.StringIds.diagnostic_content,
                getString(AppResources.StringIds.product_name),
                "3.8.0.25",
                30800250,
                Build.MANUFACTURER,
                Build.MODEL,
                Build.VERSION.RELEASE,
                Build.PRODUCT,
                Build.DEVICE,
                Build.HARDWARE,
                locale.getLanguage(),
                locale.getCountry());

        EmailHelper.sendEmail(this, contentText, false, attachmentName, null);
    }

    private void setHadHandleUri(boolean value) {
        if (mHadHandleUri != value) {
            mHadHandleUri = value;
            logger.trace("set mHadHandleUri --> {}", value);
        }
    }

    private void showFailedDialog() {
        showFailedDialogWithLogout(getString(AppResources.StringIds.login_failed_title),
                getString(AppResources.StringIds.login_failed_message));
    }

    /**
     * Shows the non-cancelable failure dialog, whose only button leads to logout. An open copy
     * just takes the new texts. The result listener is registered before the dialog is shown.
     */
    private void showFailedDialogWithLogout(final String title, final String message) {
        final FragmentManager fragmentManager = getSupportFragmentManager();

        DialogFragment existing = (DialogFragment) fragmentManager.findFragmentByTag(failedDialogTag);
        if (existing != null) {
            CommonDialog dialog = (CommonDialog) existing;
            dialog.setTitle(title);
            dialog.setMessage(message);
            return;
        }

        fragmentManager.setFragmentResultListener(failedDialogTag, this, dialogResultListener);
        DialogFragment dialog = new CommonDialog.Builder()
                        .setTitle(title)
                        .setMessage(message)
                        .setCancelable(false)
                        .setPositiveButton(getString(CommonResources.CommonStrings.ok), null)
                        .setTag(failedDialogTag)
                        .create();

        try {
            dialog.show(fragmentManager, failedDialogTag);
            fragmentManager.executePendingTransactions();
        } catch (Exception e) {
            logger.error("showFailedDialogWithLogout exception:\n", e);
        }
    }

    /**
     * Follows the same reuse rule as the failure dialog but registers no result listener, so OK
     * only closes it.
     */
    private void showSysMsgDialog(final String title, final String message) {

        final FragmentManager fragmentManager = getSupportFragmentManager();

        DialogFragment existing = (DialogFragment) fragmentManager.findFragmentByTag(sysMsgTag);
        if (existing != null) {
            CommonDialog dialog = (CommonDialog) existing;
            dialog.setTitle(title);
            dialog.setMessage(message);
            return;
        }

        DialogFragment dialog = new CommonDialog.Builder()
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(getString(CommonResources.CommonStrings.ok), null)
                .create();

        try {
            dialog.show(fragmentManager, sysMsgTag);
            fragmentManager.executePendingTransactions();
        } catch (Exception e) {
            logger.error("showFailedDialogWithLogout exception:\n", e);
        }
    }

    /**
     * new dialog
     * @param dialog dialog to be show
     */
    private void showDialogFragment(final DialogFragment dialog, final String tag) {
        // A dialog already under this tag suppresses the new one. executePendingTransactions adds
        // the dialog at once, so a quick second call already finds it.
        logger.trace("tag:{}", tag);

        FragmentManager fm = getSupportFragmentManager();
        DialogFragment dm = (DialogFragment) fm.findFragmentByTag(tag);
        if (dm != null) {
            logger.trace("tag:{} already in stack", tag);
            return;
        }

        try {
            dialog.show(fm, tag);
            fm.executePendingTransactions();
        } catch (Exception e) {
            logger.error("showDialog exception:\n", e);
        }
    }

    /**
     * Starts the single-session screen for an existing session id, passing its server info, server
     * and options as serializable extras. An unknown id sends empty defaults instead.
     */
    @Deprecated
    private void startSessionSingleActivity(final long sessionId) {
        logger.trace("");

        Bundle bundle = new Bundle();
        Intent intent = new Intent(this, SessionSingleActivity.class);

        intent.putExtra("INTENT_KEY_SESSION_ID", sessionId);

        ServerInfoBean target;
        ServerBean host;
        SessionState state;
        Session session = sessionManager.getSession(sessionId);
        if (session != null) {
            target = session.serverInfo;
            host = session.server;
            state = session.sessionOptions;
        } else {
            host = new ServerBean();
            target = new ServerInfoBean();
            state = new SessionState.SessionStateBuilder().build();
        }

        bundle.putSerializable(ServerInfoBean.class.getCanonicalName(), target);
        bundle.putSerializable(ServerBean.class.getCanonicalName(), host);
        bundle.putSerializable(SessionState.class.getCanonicalName(), state);

        // These flags start the screen in a new task and reuse an instance already at its top.
        // FLAG_ACTIVITY_NO_USER_ACTION keeps onUserLeaveHint from being called on this activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        intent.putExtras(bundle);
        try {
            this.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            logger.error("start SessionSingleActivity error:\n", e);
        } catch (Exception e) {
            logger.error("start SessionSingleActivity error:\n", e);
        }

    }

    /**
     * Central launch point. Given credentials are applied to the server first. Unless reconnect is
     * enabled, an existing task for the same server id, conditional text, quality and session name
     * is brought to front instead. Otherwise quality picks the activity: 2 chat, 3 file transfer,
     * 4 SessionActivity, 8 SSH, 10 CmptV2, and any other value the single-session screen.
     */
    private void startSessionActivity(
            @NonNull final ServerBean item,
            @NonNull SessionConfig option,
            @Nullable SessionCredentials stbCredential
    ) {
        logger.trace("");
        if (option == null) {
            logger.error("No BuilderOption to start connecting");
            return;
        }

        if (stbCredential != null) {
            ServerBeanConverter.applyTo(item, stbCredential);
        }

        // Check whether a task for this session has already been launched
        Integer taskId = null;

        // With reconnect enabled the task lookup is skipped, so a fresh launch always happens.
        if (!option.reconnectEnabled) {
            taskId = ((RemoteApp) getApplicationContext())
                    .getTaskTracker()
                    .findTaskId(
                            item.getServerId(),
                            ConditionalText.fromServerBean(item).get(),
                            option.quality,
                            option.sessionName
                    );
        }

        if (taskId != null) {
            ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            logger.trace("moveTaskToFront, id:{}", taskId);
            am.moveTaskToFront(taskId, 0);
            return;
        }

        switch (option.quality) {
            case 2:
                ChatActivity.start(this, item, option);
                break;
            case 3:
                FileTransfer2Activity.launch(this, item, option);
                break;
            case 4:
                SessionActivity.startSession(this, item, option);
                break;
            case 8:
                SSHActivity.start(this, item, option);
                break;
            case 10:
                CmptV2Activity.launch(this, item, option);
                break;
            default:
                SessionSingleActivity.launchSession(this, item, option);
                break;
        }
    }

    /**
     * Shows one main tab. Every existing tab is hidden and capped at STARTED; the target is shown,
     * or created and added. Then the title, the saved last tab, the banner placement and the
     * checked menu item are updated. Returns the target fragment, or null for an unknown tag.
     */
    @Nullable
    @UiThread
    private Fragment switchMainFragment(final String tag) {
        logger.trace("tag:{}", tag);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // hide every main tab and cap it at STARTED
        String[] tags = {"MAIN_FRAGMENT_REMOTE", "MAIN_FRAGMENT_SOS", "MAIN_FRAGMENT_SERVICE", "MAIN_FRAGMENT_RECENT"};
        for (String mainTag : tags) {
            Fragment fragment = fragmentManager.findFragmentByTag(mainTag);
            if (fragment != null) {
                transaction.hide(fragment);
                transaction.setMaxLifecycle(fragment, Lifecycle.State.STARTED);
            }
        }

        // A tab is created only the first time it is needed; later switches show the same instance
        // again.
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment == null) {
            switch (tag) {
                case "MAIN_FRAGMENT_SERVICE":
                    fragment = new ServiceDeskFragment();
                    break;
                case "MAIN_FRAGMENT_RECENT":
                    fragment = new RecentServerFragment();
                    break;
                case "MAIN_FRAGMENT_REMOTE":
                    fragment = new ServerListFragment();
                    break;
                case "MAIN_FRAGMENT_SOS":
                    fragment = new SosFragment();
                    break;
                default:
                    logger.warn("Unknown target fragment tag:{}", tag);
                    break;
            }
            if (fragment != null) {
                transaction.add(AppResources.Id.fragment_container, fragment, tag);
            }
        } else {
            logger.trace("fragment:{} already in stack", tag);
            transaction.show(fragment);
        }

        updateActionBarTitle(tag);

        // The remote item is the default, so an unknown tag checks it.
        int selectedMenuId = AppResources.Id.nav_remote;
        switch (tag) {
            case "MAIN_FRAGMENT_SERVICE":
                tabPreference.setLastStayTab("LAST_STAY_TAB_SERVICE");
                selectedMenuId = AppResources.Id.nav_service;
                // The service tab uses banner placement 2; every other tab uses 1.
                notificationManager.onPlacementChanged(2);
                break;
            case "MAIN_FRAGMENT_RECENT":
                tabPreference.setLastStayTab("LAST_STAY_TAB_RECENT");
                selectedMenuId = AppResources.Id.nav_recent;
                notificationManager.onPlacementChanged(1);
                break;
            case "MAIN_FRAGMENT_REMOTE":
                tabPreference.setLastStayTab("LAST_STAY_TAB_REMOTE");
                selectedMenuId = AppResources.Id.nav_remote;
                notificationManager.onPlacementChanged(1);
                break;
            case "MAIN_FRAGMENT_SOS":
                tabPreference.setLastStayTab("LAST_STAY_TAB_SOS");
                selectedMenuId = AppResources.Id.nav_sos;
                notificationManager.onPlacementChanged(1);
                break;
            default:
                break;
        }
        binding.bottomNavView.getMenu().findItem(selectedMenuId).setChecked(true);
        // commitAllowingStateLoss lets a switch go ahead after state has been saved, but such a
        // switch is lost if the activity is then recreated.
        transaction.commitAllowingStateLoss();
        transaction.setMaxLifecycle(fragment, Lifecycle.State.RESUMED);
        return fragment;
    }

    // ============================================
    //  ServerListFragment.ServerListHost interface
    // ============================================
    @Override
    public void setGroupSchedule(Integer id, boolean isScheduleGroup) {
        // Group ids go through connectByToken as type 35 for schedule groups and type 34
        // otherwise.
        if (isScheduleGroup) {
            connectByToken(id.toString(), 35, 0);
        } else {
            connectByToken(id.toString(), 34, 0);
        }
    }

    @Override
    public void connectItem(final ServerItem2 item, @NonNull final SessionConfig builderOption) {
        if (item == null) {
            logger.warn("doConnectToServer with an empty ServerListItem");
            return;
        }

        // This mutates the item's ServerInfo: a token of type 34, 35 or 42 (those SessionData keeps)
        // replaces its uuid; a shortcut's (33) keeps the link's. Its group name, the uuid the list
        // keys it by, stays: the item's group name is the label of the group it is listed in.
        ServerInfo serverInfo = item.getServerInfo();
        int tokenType = serverInfo.getTokenCategory();
        if (serverInfo.hasToken() && (tokenType == 34 || tokenType == 35 || tokenType == 42))
            serverInfo.setUuid(SessionData.INSTANCE.getString(item.getServerInfo().getToken()));

        // Credentials are keyed by the MAC address string. Qualities 0, 3, 4 and 10 fetch them;
        // every other quality starts without them.
        String host = serverInfo.getMacAddressString();
        int quality = builderOption.quality;
        SessionCredentials credentials = (quality == 0 || quality == 10 || quality == 3 || quality == 4) ?
                sessionManager.getSessionAuth(host) : null;

        logger.trace("object:{}, item:{}", item.hashCode(), item);
        logger.trace("option:{}", builderOption);
        // The updated ServerInfo is converted into the ServerBean that the session screens take.
        startSessionActivity(ServerBeanConverter.toServerBean(serverInfo), builderOption, credentials);
    }

    /**
     * The tags of the two quit dialogs also serve as their fragment-result keys in
     * dialogResultListener.
     */
    private static final String SessionAllQuitFragmentTag = "SessionAllQuitFragmentTag";
    private static final String SessionRecentQuitFragmentTag = "SessionRecentQuitFragmentTag";

    /**
     * Cloud refresh arguments kept in step with mServerListCopy.
     */
    private RefreshArguments serverList;

    /**
     * Purchase manager; null when onCreate found no account.
     */
    private FeatureShop mIapManager;
    private ReceiptUploader receiptUploader;

    /**
     * View binding for the drawer layout, set in onCreate and used by most UI methods here.
     */
    private MainDrawerBinding binding;
    /**
     * Banner manager, also exposed through getNotificationManager.
     */
    private BannerManager notificationManager;
    private MessageCenterViewModel msgCenterViewModel;

    /** The message center of the signed-in account, or null when its store cannot be had. */
    @Nullable
    MessageCenterViewModel getMessageCenter() {
        return msgCenterViewModel;
    }

    /**
     * Signed-in account captured from the login view in onCreate; showPreferenceName writes its
     * team name.
     */
    private AccountItem account;

    /**
     * Created only by requestPostNotificationPermission, so it stays null below Android 13.
     */
    private PermissionViewModel permissionHelper;

    /**
     * Activity-scoped holder for the server-config link and the prefilled SOS option.
     */
    private SessionOptionViewModel mLaunchViewModel;

    private ServerListViewModel serverListViewModel;

    /**
     * Fragment result listeners are not carried over when the activity is recreated. Each dialog
     * the fragment manager restored therefore gets its listener again under the same key, and
     * dialogs that are absent get none.
     */
    private void restoreDialogListeners(Bundle savedInstanceState) {
        logger.trace("");
        if (savedInstanceState != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            if (fragmentManager.findFragmentByTag(failedDialogTag) != null) {
                fragmentManager.setFragmentResultListener(failedDialogTag, this, dialogResultListener);
            }

            // discard all
            if (fragmentManager.findFragmentByTag(SessionAllQuitFragmentTag) != null) {
                fragmentManager.setFragmentResultListener(SessionAllQuitFragmentTag, this, dialogResultListener);
            }

            // recent operation
            if (fragmentManager.findFragmentByTag(SessionRecentQuitFragmentTag) != null) {
                fragmentManager.setFragmentResultListener(SessionRecentQuitFragmentTag, this, dialogResultListener);
            }

            if (fragmentManager.findFragmentByTag("SessionChooseDialog") != null) {
                fragmentManager.setFragmentResultListener("SessionChooseDialog", this, dialogResultListener);
            }
        }
    }

    /**
     * Single handler for every dialog result, switched on the request key, which equals the
     * dialog's tag.
     */
    private final FragmentResultListener dialogResultListener = (requestKey, result) -> {
        boolean userAction;
        Long sessionId;
        switch (requestKey) {
            // Login failure: logs out with auto-login disabled, then closes this screen without
            // quitting the app.
            case "FailedDialogWithLogoutTag":
                ((RemoteApp) getApplicationContext()).logout(LogoutMode.LOGOUT_AND_NO_AUTO_LOGIN);
                finishWithoutQuit();
                break;
            case SessionAllQuitFragmentTag:
                CommonDialog.DialogResult quitAllResult = CommonDialog.DialogResult.fromBundle(result);
                // Only the positive button acts; a missing result counts as cancel.
                userAction = (quitAllResult != null) && (quitAllResult.resultCode == DialogInterface.BUTTON_POSITIVE);
                if (userAction) {
                    ClientService.quitAll(MainActivity.this);
                    quitApp();
                }
                break;
            case SessionRecentQuitFragmentTag:
                CommonDialog.DialogResult quitSessionResult = CommonDialog.DialogResult.fromBundle(result);
                userAction = (quitSessionResult != null) && (quitSessionResult.resultCode == DialogInterface.BUTTON_POSITIVE);
                if (userAction) {
                    DialogFragment tagFragment = (DialogFragment) getSupportFragmentManager()
                            .findFragmentByTag(SessionRecentQuitFragmentTag);
                    // The session id is read back from the still-attached quit dialog, not from
                    // the result bundle.
                    sessionId = (tagFragment != null)?
                            ((QuitDialog)tagFragment).getQuitId(): null;
                    if (sessionId != null) {
                        sessionManager.doSessionStop(sessionId);
                    }
                }
                break;
            case "SessionChooseDialog":
                // The choice is an int under the dialog's own key. Choices 1 to 4 start a shortcut
                // session with session types 0, 3, 4 and 2. Choice 5 opens a type 10 session,
                // going through the command-type dialog for a Windows host.
                int selectType = result.getInt("SessionChooseDialog");
                switch (selectType) {
                    case 1:
                        String appLinkId = pendingAppLink.getShortcut();
                        if (appLinkId != null) {
                            connectByToken(appLinkId, 33, 0);
                        }
                        break;
                    case 2:
                        String appLinkId1 = pendingAppLink.getShortcut();
                        if (appLinkId1 != null) {
                            connectByToken(appLinkId1, 33, 3);
                        }
                        break;
                    case 3:
                        String appLinkId2 = pendingAppLink.getShortcut();
                        if (appLinkId2 != null) {
                            connectByToken(appLinkId2, 33, 4);
                        }
                        break;
                    case 4:
                        String appLinkId3 = pendingAppLink.getShortcut();
                        if (appLinkId3 != null) {
                            connectByToken(appLinkId3, 33, 2);
                        }
                        break;
                    case 5:
                        int role = pendingAppLink.getRetryCount();
                        ServerInfo serverInfo = new ServerInfo();
                        serverInfo.setToken(pendingAppLink.getShortcut(), 33);
                        serverInfo.setName(pendingAppLink.getDisplayName());
                        serverInfo.setUuid(pendingAppLink.getTicket());
                        serverInfo.setServerType(pendingAppLink.getRetryCount());

                        ServerItem2 item = new ServerItem2(serverInfo);
                        SessionConfig builderOption = buildBuilderOption(10, false);
                        if (Platform.DEVICE_WINDOWS == role) {
                            showWindowsCmdTypeDialog(item, builderOption);
                        } else {
                            // Other hosts connect directly, with max size set to 0.
                            builderOption = SessionConfig
                                    .SessionConfigBuilder
                                    .from(builderOption).setMaxSize(0).build();
                            connectItem(item, builderOption);
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    };

    /**
     * Asks which command type to use on a Windows host, then connects through connectItem with the
     * option the dialog hands back. A dialog that is already showing blocks a second one. The
     * listener lives on this instance only.
     */
    private void showWindowsCmdTypeDialog(ServerItem2 item, SessionConfig option) {
        final FragmentManager fragmentManager = getSupportFragmentManager();
        WindowsCmdTypeDialog dialog = (WindowsCmdTypeDialog) fragmentManager.findFragmentByTag("WindowsCmdTypeDialog");
        if (dialog != null) {
            logger.warn("dialog is showing");
            return;
        }

        dialog = WindowsCmdTypeDialog.newInstance(
                new WindowsCmdTypeDialog.WindowsCmdTypeArgs
                        .Builder()
                        .setServerItem(item)
                        .setSessionConfig(option)
                        .build());
        dialog.setListener(new WindowsCmdTypeDialog.WindowsCmdTypeListener() {
            @Override
            public void onSelected(ServerItem2 item, RecentServerItem recentServerItem, SessionConfig option) {
                connectItem(item, option);
            }
        });

        dialog.show(fragmentManager, "WindowsCmdTypeDialog");

    }

    /**
     * Requests POST_NOTIFICATIONS through the activity-scoped PermissionViewModel. force is true
     * on creation and false for a retry from the snackbar. The returned LiveData feeds
     * permissionObserver for this activity's lifetime.
     */
    @RequiresApi(api = Build.VERSION_CODES.TIRAMISU)
    private void requestPostNotificationPermission(boolean force) {
        logger.trace("");
        permissionHelper = new ViewModelProvider(this, new PermissionViewModelFactory())
                .get(PermissionViewModel.class);
        permissionHelper.requestPermission(this,
                PERMISSION_REQUEST_CODE,
                new RuntimePermissionRequester(
                        new String[]{"android.permission.POST_NOTIFICATIONS"},
                        PERMISSION_REQUEST_CODE
                ),
                force
        ).observe(this, permissionObserver);
    }

    /**
     * Sets up the drawer header, hides the SOS and service tabs, installs the tab selection
     * listener, reopens the last visited tab, wires the freemium banner and drawer rows, and sizes
     * the drawer on tablets.
     */
    private void setupNavigation() {

        updateUserHeader();

        MenuItem sosMenuItem = binding.bottomNavView.getMenu().findItem(AppResources.Id.nav_sos);
        if (sosMenuItem != null) {
            // Only the SOS menu item is hidden; openLinkedTab can still switch to that tab.
            sosMenuItem.setVisible(false);
        } else {
            logger.warn("SosMenuItem NullException");
        }

        MenuItem stbMenuItem = binding.bottomNavView.getMenu().findItem(AppResources.Id.nav_service);
        if (stbMenuItem != null) {
            FeatureViewModel featureViewModel = FeatureViewModel.getInstance();
            featureViewModel.getFeatureSet();
            PolicyController policyManager = PolicyManager.getInstance();
            policyManager.isFeatureAllowed(39);
            stbMenuItem.setVisible(false);
        }

        // 1 is the Material LABELED mode, so every tab always shows its label.
        binding.bottomNavView.setLabelVisibilityMode(1);
        binding.bottomNavView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // Choosing any tab other than recent ends the recent tab's edit mode.
                RecentServerFragment recentFragment = (RecentServerFragment) getSupportFragmentManager()
                        .findFragmentByTag("MAIN_FRAGMENT_RECENT");
                int itemId = item.getItemId();
                if (itemId == AppResources.Id.nav_remote) {
                    switchMainFragment("MAIN_FRAGMENT_REMOTE");
                    if (recentFragment != null) {
                        recentFragment.exitEditMode();
                    }
                } else if (itemId == AppResources.Id.nav_sos) {
                    switchMainFragment("MAIN_FRAGMENT_SOS");
                    if (recentFragment != null) {
                        recentFragment.exitEditMode();
                    }
                } else if (itemId == AppResources.Id.nav_service) {
                    switchMainFragment("MAIN_FRAGMENT_SERVICE");
                    if (recentFragment != null) {
                        recentFragment.exitEditMode();
                    }
                } else if (itemId == AppResources.Id.nav_recent) {
                    switchMainFragment("MAIN_FRAGMENT_RECENT");
                }

                return true;
            }
        });

        // The saved tab decides where the screen starts; any other value opens the remote tab.
        String lastStayTab = tabPreference.getLastStayTab();
        int selectedMenuId;
        switch (lastStayTab) {
            case "LAST_STAY_TAB_SERVICE":
                switchMainFragment("MAIN_FRAGMENT_SERVICE");
                selectedMenuId = AppResources.Id.nav_service;
                break;
            case "LAST_STAY_TAB_SOS":
                switchMainFragment("MAIN_FRAGMENT_SOS");
                selectedMenuId = AppResources.Id.nav_sos;
                break;
            case "LAST_STAY_TAB_RECENT":
                switchMainFragment("MAIN_FRAGMENT_RECENT");
                selectedMenuId = AppResources.Id.nav_recent;
                break;
            case "LAST_STAY_TAB_REMOTE":
                switchMainFragment("MAIN_FRAGMENT_REMOTE");
                selectedMenuId = AppResources.Id.nav_remote;
                break;
            default:
                FeatureViewModel.getInstance().getFeatureSet().isTeamEntitled("business_team");
                switchMainFragment("MAIN_FRAGMENT_REMOTE");
                selectedMenuId = AppResources.Id.nav_remote;
                break;
        }
        binding.bottomNavView.getMenu().findItem(selectedMenuId).setChecked(true);

        // Closing the banner collapses it over 300 ms, marks it hidden and resets the session
        // count that freemiumObserver checks.
        binding.bannerFreemium.buttonIcon.setOnClickListener(view -> {
            BannerManager.collapseView(binding.bannerFreemium.banner, 300L);
            tabPreference.setAapFreemiumBannerHidden(true);
            tabPreference.resetAapFreemiumSessionCount();
        });
        binding.bannerFreemium.message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startIapActivity();
            }
        });

        binding.bannerNonCommercial.bannerLayout.setVisibility(View.VISIBLE);

        // Drawer rows send their clicks to onClick, which dispatches on the view id.
        binding.helpLayout.setOnClickListener(this);
        binding.account.setOnClickListener(this);
        binding.settingLayout.setOnClickListener(this);
        binding.displayLayout.setOnClickListener(this);
        binding.inboxLayout.setVisibility(View.VISIBLE);
        binding.inboxLayout.setOnClickListener(this);
        binding.iconLayout.setOnClickListener(this);

        // The stored display mode is parsed as an index into the display modes array. A
        // non-numeric value throws NumberFormatException, and an index out of range throws
        // ArrayIndexOutOfBoundsException.
        binding.displayValue.setText(getResources().getStringArray(
                AppResources.ArrayIds.display_modes)[Integer.valueOf(appPreference.getCustomValueName()).intValue()]);

        // tablets get a fixed drawer width
        if (ViewUtil.isTablet(getApplicationContext())) {
            ViewGroup.LayoutParams params = binding.drawerView.getLayoutParams();
            params.width = ViewUtil.dpToPx(getApplicationContext(), 360);
            binding.drawerView.setLayoutParams(params);
        }

        binding.drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerClosed(@NonNull View drawerView) {
                // Re-read each time the drawer closes, so the row reflects the mode stored at that
                // moment.
                binding.displayValue.setText(getResources().getStringArray(AppResources.ArrayIds.display_modes)
                        [Integer.valueOf(appPreference.getCustomValueName()).intValue()]);
            }

            @Override
            public void onDrawerOpened(@NonNull View drawerView) {
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        });
        // consume touches so they don't reach the content behind the drawer
        binding.drawerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    /**
     * Fills the drawer header. With a display name it shows the name, the account id as email, and
     * initials from the first letter of the name and of its second word: "Blue Sky" gives "BS" and
     * "Blue" gives "B". Without a name it shows the account id and its first character.
     */
    private void updateUserHeader() {
        LoginView loginView = ((RemoteApp) getApplication()).getLoginView();
        BraravikVerifyJson.BraravikUserJson accountInfo = loginView.getVerifyJson();

        boolean hasName = (accountInfo != null) && !TextUtils.isEmpty(accountInfo.getName());
        if (hasName) {
            binding.name.setText(accountInfo.getName());
            binding.email.setText(account.accountId);
            binding.email.setVisibility(View.VISIBLE);
            String[] nameSlice = accountInfo.getName().split(" ");
            if (nameSlice != null && nameSlice.length > 1 && !TextUtils.isEmpty(nameSlice[1])) {
                // Initials use the whole name's first character and the second word's first
                // character; any later words are ignored.
                char first = accountInfo.getName().charAt(0);
                char last = nameSlice[1].charAt(0);
                binding.icon.setText("" + first + last);
            } else {
                binding.icon.setText(String.valueOf(accountInfo.getName().charAt(0)));
            }
        } else {
            binding.name.setText(account.accountId);
            binding.icon.setText(String.valueOf(account.accountId.charAt(0)));
            binding.email.setVisibility(View.GONE);
        }

        // The SSO marker shows only for login mode 1.
        binding.sso.setVisibility(appPreference.getLoginMode() == 1 ? View.VISIBLE : View.GONE);
    }

    /**
     * Opens the products detail URL in a viewer. Any failure, such as a missing feature set or
     * URL, is only logged.
     */
    private void openIapSettingUrl(View view) {
        try {
            FeatureViewModel viewModel = FeatureViewModel.getInstance();
            String url = viewModel.getFeatureSet().getProducts().getDetails().url;
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivity(intent);
        } catch (Exception e) {
            logger.error("open url error!", e);
        }
    }

    /**
     * The code goes into the extras under ARG_KEY_PREFS_CODE for the preferences screen to read.
     */
    private void openPreferences(int code) {
        logger.trace("");
        Intent prefs = new Intent(this, PreferenceViewActivity.class);
        final Bundle bundle = new Bundle();
        bundle.putInt("ARG_KEY_PREFS_CODE", code);
        prefs.putExtras(bundle);

        try {
            this.startActivity(prefs);
        } catch (ActivityNotFoundException e) {
            logger.error("start PreferenceViewActivity error:\n", e);
        } catch (Exception e) {
            logger.error("start PreferenceViewActivity error:\n", e);
        }
    }

    /**
     * Marks that onDestroy should also quit the application, then finishes.
     */
    private void quitApp() {
        shouldQuitApp = true;
        finish();
    }

    /**
     * Finishes without quitting the application; dialogResultListener calls it after a logout.
     */
    public void finishWithoutQuit() {
        shouldQuitApp = false;
        finish();
    }

    /**
     * Registered as a field so it exists before the activity starts. On return from the
     * unknown-sources settings, if installs are now allowed, the APK path comes from the update
     * manager's state, which is cast to DownloadedState and so must be in that state. Otherwise
     * only a debug line is logged.
     */
    private final ActivityResultLauncher<Intent> manageSourcesLauncher =
            registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    final UpdateManager updateManager = ((RemoteApp) getApplicationContext()).getUpdateManager();
                    if (InstallHelper.canInstallPackages(getApplicationContext())) {
                        logger.debug("Permission granted. Installing APK...");

                        UpdateManager.UpdateState.DownloadedState updateState =
                                (UpdateManager.UpdateState.DownloadedState) updateManager.getState().getValue();
                        InstallHelper.openApkFile(getApplicationContext(), updateState.getApkPath());
                    } else {
                        logger.debug("Permission NOT granted. Skip to install APK...");
                    }
                }
    );

    /**
     * A chat notification intent carries its type as the value of that same key, plus a
     * serializable server. The server's notifications are cleared, and a chat session (type 2) is
     * opened through connectItem. Intents without this type are ignored.
     */
    private void handleChatNotification(Intent intent) {
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                String type = bundle.getString("INTENT_TYPE_CHAT_MSG_NOTIFIER");
                if (type != null) {
                    if (type.equals("INTENT_TYPE_CHAT_MSG_NOTIFIER")) {
                        ServerBean item = (ServerBean)
                                bundle.getSerializable("server");
                        if (item != null) {
                            ((AppComponent) getApplication()).getServiceConfig().clearNotifications(false, item.getServerId());

                            SessionConfig builderOption = buildBuilderOption(2, item.isSos());
                            ServerInfo serverInfo = ServerBeanConverter.toServerInfo(item);

                            connectItem(new ServerItem2(serverInfo), builderOption);
                        }
                    }
                }
            }
        }
    }

    /**
     * Registered as a field so it exists before the activity starts. It receives the destination
     * that the CREATE_DOCUMENT picker in onSuccess returns.
     */
    private final ActivityResultLauncher<Intent> exportApkLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                Intent resultData = result.getData();
                // nothing to export to when the picker was cancelled
                if (resultData == null || resultData.getData() == null) {
                    return;
                }
                Uri outputUri = resultData.getData();
                // The copy reads the fixed file apk/galsario_business_arm.apk under the app's
                // external files directory, not the downloaded task file.
                String outputRoot = new File(getApplicationContext().getExternalFilesDir(null), "apk").getAbsolutePath();
                File apkFile = new File(outputRoot, "galsario_business_arm.apk");
                copyFileToUri(this, outputUri, apkFile);
            }
    );

    /**
     * Copies in chunks until read returns -1 at end of file. Both streams close through
     * try-with-resources, and an IOException shows the failure toast instead of the success one.
     */
    private void copyFileToUri(Context context, Uri destinationUri, File sourceFile) {
        logger.debug("");

        try (InputStream inputStream = new FileInputStream(sourceFile);
             OutputStream outputStream = context.getContentResolver().openOutputStream(destinationUri)) {

            byte[] buffer = new byte[8192]; // 8KB buffer
            int bytesRead;
            while ((bytesRead = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, bytesRead);
            }

            Toast.makeText(context, AppResources.StringIds.export_success, Toast.LENGTH_SHORT).show();

        } catch (IOException e) {
            logger.error("error:{}", e.getMessage(), e);
            Toast.makeText(context, AppResources.StringIds.export_failed, Toast.LENGTH_SHORT).show();
        }
    }
}
