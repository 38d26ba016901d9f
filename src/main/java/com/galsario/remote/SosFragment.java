/*
 * Shows either the SOS code form or a subscription notice, choosing by whether the shared feature
 * set reports an active team, and rebuilds the layout inside a wrapper FrameLayout whenever that
 * state flips. On the form, a digit watcher validates the typed code. The join button or Enter key
 * then builds a SosConnectOption, and connectSos turns it into a SessionConfig and ServerInfo
 * handed to the host's ServerListCallback. Options and setup links can also arrive from the
 * activity-scoped SessionOptionViewModel. While resumed and visible it observes FeatureViewModel
 * and arms a handler timer that refetches features after five minutes; pausing, stopping and
 * hiding undo both.
 */
package com.galsario.remote;

import app.util.UrlUtils;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.galsario.remote.bean.ServerInfo;
import com.galsario.remote.bean.SessionConfig;
import com.galsario.remote.bean.SosConnectOption;
import com.galsario.remote.bean.feature.FeatureManager;
import com.galsario.remote.bean.feature.SubscriptionText;
import com.galsario.remote.feature.FeatureViewModel;
import com.galsario.remote.login.LoginView;
import com.galsario.remote.lookup.FqdnBean;
import com.galsario.remote.preference.AppPreferences;
import com.galsario.remote.preference.UserPrefs;
import com.galsario.remote.serverlist.ServerItem2;
import com.galsario.remote.service.PolicyManager;
import com.galsario.remote.utils.SessionCodes;
import com.galsario.remote.form.DividedDigitsWatcher;
import com.galsario.braravik.BitFlags;

import app.ui.binding.SosFormBinding;
import app.ui.binding.SosSubscriptionBinding;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SosFragment extends Fragment {
    public static final String SOS_FRAGMENT_TAG = "MAIN_FRAGMENT_SOS";
    private final Logger log = LoggerFactory.getLogger("ST-SOS");

    private static final int INDEX_FIRST = 0;
    private static final int INDEX_SECOND = 1;
    private static final int INDEX_THIRD = 3;

    /**
     * Set in onAttach only when the host implements ServerListCallback; otherwise it stays null.
     */
    private ServerListFragment.ServerListCallback callback;

    /**
     * Decides which layout onCreateView and refreshBinding inflate; seeded in onCreate and flipped
     * by featureObserver.
     */
    private boolean subscribed;
    /**
     * Returned as the fragment's view so refreshBinding can swap the inner layout without the
     * fragment recreating its view.
     */
    private FrameLayout container;

    /**
     * Only the binding matching the current subscribed state was inflated last; the other may be
     * null or still hold an older, detached layout.
     */
    @Nullable
    private SosFormBinding sosBinding;
    @Nullable
    private SosSubscriptionBinding noSubscriptionBinding;

    /**
     * Updated by the digit watcher; gates both the join button and the Enter key shortcut.
     */
    private boolean inputValid = false;

    private SessionOptionViewModel viewModel;

    private SosPreferenceStore store;
    private UserPrefs preferences;

    /**
     * 5 * 60 * 1000 = 300000 ms, the delay used when schedule receives -1.
     */
    private final int timeoutMs = 5 * 60 * 1000; // 5 min
    private final SosTimeoutTimer timer = new SosTimeoutTimer();
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment, so
     * refreshTask runs on that thread.
     */
    private Handler handler = new Handler();

    /**
     * Ignores updates while detached or when the value is null. It rebuilds the layout only when
     * the team state differs from the shown one, so repeated equal updates cost nothing. Being
     * entitled to either team re-arms the five-minute refresh.
     */
    private final Observer<FeatureManager> featureObserver = new Observer<FeatureManager>() {
        @Override
        public void onChanged(FeatureManager featureManager) {

            if (getActivity() == null) {
                return;
            }

            if (featureManager == null) {
                return;
            }

            boolean teamEnable = featureManager.isTeamActive();
            if (isSubscribed() != teamEnable) {
                // Because the two values differ here, negating the current flag sets it to
                // teamEnable.
                setSubscribed(!isSubscribed());
                refreshBinding();
            }

            if (featureManager.isTeamEntitled("business_team") || featureManager.isTeamEntitled("support_team")) {
                timer.schedule(-1);
            }
        }
    };

    private AppPreferences appInfo;

    /**
     * Persists the last meeting code and admin choices so the form restores them on every bind.
     */
    private interface SosPreferenceStore {
        boolean isConnectAsAdmin();

        void setConnectAsAdmin(boolean connectAsAdmin);

        String getMeetingCode();

        void setMeetingCode(String meetingCode);

        void setCredentialType(int credentialType);

        int getCredentialType();
    }

    /**
     * Reads fall back to false, "" and 0 when a key is absent. Writes use apply, so they are
     * committed asynchronously but are visible to later reads from the same SharedPreferences at
     * once.
     */
    private static class SharedPrefsSosStore implements SosPreferenceStore {
        private static final String KEY_MEETING_CODE = "SP_KEY_MEETING_CODE";
        private static final String KEY_CONNECT_AS_ADMIN = "SP_KEY_CONNECT_AS_ADMIN";
        private static final String KEY_CREDENTIAL_TYPE = "SP_KEY_INPUT_CREDENTIAL_TYPE";

        private final SharedPreferences preferences;

        public SharedPrefsSosStore(SharedPreferences preferences) {
            this.preferences = preferences;
        }

        @Override
        public boolean isConnectAsAdmin() {
            return preferences.getBoolean(KEY_CONNECT_AS_ADMIN, false);
        }

        @Override
        public String getMeetingCode() {
            return preferences.getString(KEY_MEETING_CODE, "");
        }

        @Override
        public void setConnectAsAdmin(boolean connectAsAdmin) {
            preferences.edit().putBoolean(KEY_CONNECT_AS_ADMIN, connectAsAdmin).apply();
        }

        @Override
        public void setCredentialType(int credentialType) {
            preferences.edit().putInt(KEY_CREDENTIAL_TYPE, credentialType).apply();
        }

        @Override
        public void setMeetingCode(String meetingCode) {
            preferences.edit().putString(KEY_MEETING_CODE, meetingCode).apply();
        }

        @Override
        public int getCredentialType() {
            // The default 0 selects the technician radio button in bindSubscriptionView.
            return preferences.getInt(KEY_CREDENTIAL_TYPE, 0);
        }

    }

    /**
     * Required empty public constructor
     */
    public SosFragment() {
        // Required empty public constructor
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-inflates and rebinds so the layout picks up resources for the new configuration.
        refreshBinding();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        log.trace("");
        if (context instanceof ServerListFragment.ServerListCallback) {
            this.callback = (ServerListFragment.ServerListCallback) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        log.trace("getArguments:{}", getArguments());

        // When this reports true, onCreate returns early and preferences, appInfo and store stay
        // unset.
        if (BaseActivity.ensureAccountContext(getActivity())) {
            return;
        }
        LoginView loginSession = ((RemoteApp) getActivity().getApplication()).getLoginSession();

        // Preferences are scoped to the logged-in account, so the saved meeting code and admin
        // choices are kept per account.
        preferences = new UserPrefs(getContext(), loginSession.getAccount());

        appInfo = ((RemoteApp) getContext().getApplicationContext()).getAppPrefs();

        store = new SharedPrefsSosStore(preferences.getSharedPreferences());

        // Reads the current feature set synchronously so the first inflation matches it; later
        // changes come through featureObserver.
        boolean teamActive = FeatureViewModel.getInstance().getFeatureSet().isTeamActive();
        setSubscribed(teamActive);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        log.trace("");
        // The layout is inflated with the framework's container only for layout parameters
        // (attachToRoot false) and then added to this wrapper.
        this.container = new FrameLayout(getContext());
        ViewGroup inflateView;

        if (isSubscribed()) {
            sosBinding = SosFormBinding.inflate(inflater, container, false);
            inflateView = sosBinding.getRoot();
        } else {
            noSubscriptionBinding = SosSubscriptionBinding.inflate(inflater, container, false);
            inflateView = noSubscriptionBinding.getRoot();
        }

        this.container.addView(inflateView);
        return this.container;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        log.trace("");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        log.trace("");
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        log.trace("");
        // Hide and show transactions do not pause the fragment, so this is what stops and restarts
        // the watch while it stays resumed.
        if (hidden) {
            stopFeatureWatch();
        } else {
            startFeatureWatch();
        }
    }

    /**
     * A priority of 0 disables input and join and shows the limit banner, then returns before
     * anything else. Otherwise input is enabled, join follows inputValid, and the usage notice
     * appears only when access is allowed.
     */
    private void updateViews() {

        if (sosBinding == null) {
            // Callers only reach here after the subscription form was inflated, so a null binding
            // means the wrong layout is current.
            throw new IllegalStateException("mBinding should not be null");
        }

        FeatureManager featureManager = FeatureViewModel.getInstance().getFeatureSet();
        featureManager.getTeam("support_team");

        int priority = SubscriptionText.getPriority(featureManager);
        boolean access = SubscriptionText.isAllowed(featureManager);

        if (priority == 0) {
            sosBinding.sosCodeText.setEnabled(false);
            sosBinding.sosBottomBanner.setText(AppResources.StringIds.sos_limit_reached);
            sosBinding.sosBottomBanner.setVisibility(View.VISIBLE);
            sosBinding.sosButtonJoin.setEnabled(false);
            return;
        }

        sosBinding.sosCodeText.setEnabled(true);

        sosBinding.sosButtonJoin.setEnabled(inputValid);

        if (access) {
            sosBinding.sosBottomBanner.setText(AppResources.StringIds.sos_usage_notice);
            sosBinding.sosBottomBanner.setVisibility(View.VISIBLE);
        } else {
            sosBinding.sosBottomBanner.setVisibility(View.GONE);
        }

        featureManager.hasSupportPermission(38);

        BitFlags secondaryInfo = PolicyManager.getInstance().getSecondaryInfo();
        if (secondaryInfo != null) {
            secondaryInfo.getBit(38);
        }
        // The AR beta banner is hidden on every update that passes the limit check.
        sosBinding.arBetaContainer.setVisibility(View.GONE);

    }

    /**
     * Only wires the learn-more link: it opens the URL with no history entry and logs when no
     * activity can handle it.
     */
    public void bindNoSubscriptionView(@NonNull View view) {
        if (noSubscriptionBinding == null) {
            throw new IllegalStateException("mNoSubscriptionBinding should not be null");
        }

        noSubscriptionBinding.sosSubscriptionLearnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String webUrl = getString(AppResources.StringIds.sos_learn_more_url);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl));
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    log.warn("Exception:\n", e);
                }
            }
        });
    }

    /**
     * Restores saved admin and credential choices, wires every form listener, then restores the
     * saved meeting code. The watcher is created before setText so restoring a code runs
     * validation and sets inputValid.
     */
    public void bindSubscriptionView(@NonNull View view) {
        if (sosBinding == null) {
            throw new IllegalStateException("mBinding should not be null");
        }

        boolean connectAsAdmin = store.isConnectAsAdmin();
        int credentialType = store.getCredentialType();
        sosBinding.sosCheckboxAdmin.setChecked(connectAsAdmin);
        // Credential options are only selectable while connecting as admin.
        sosBinding.sosRbCredentialByUser.setEnabled(connectAsAdmin);
        sosBinding.sosRbCredentialByTechnician.setEnabled(connectAsAdmin);

        sosBinding.sosCheckboxAdmin.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            sosBinding.sosCheckboxAdmin.setChecked(isChecked);
            store.setConnectAsAdmin(isChecked);
            sosBinding.sosRbCredentialByUser.setEnabled(isChecked);
            sosBinding.sosRbCredentialByTechnician.setEnabled(isChecked);
        });

        // 0 selects technician and any other value selects user, matching the listener below,
        // which stores 0 for technician and 1 for user.
        if (credentialType == 0) {
            sosBinding.sosRbCredentialByTechnician.setChecked(true);
        } else {
            sosBinding.sosRbCredentialByUser.setChecked(true);
        }


        sosBinding.sosConnectOption.setOnCheckedChangeListener((radioGroup, id) -> {
            if (id == AppResources.Id.sos_rb_credential_by_technician) {
                store.setCredentialType(0);
            } else if (id == AppResources.Id.sos_rb_credential_by_user) {
                store.setCredentialType(1);
            }
        });

        sosBinding.sosSetupInstruction.setMovementMethod(LinkMovementMethod.getInstance());

        sosBinding.sosCodeText.setSelectAllOnFocus(true);

        sosBinding.sosEditWrapper.setEndIconOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sosBinding.sosCodeText.setText("");
            }
        });

        // Each validity change stores the flag and refreshes the views, which enables or disables
        // the join button.
        new DividedDigitsWatcher(sosBinding.sosCodeText, 12, 9, 4, 3, '-') {
            @Override
            protected void onValidityChanged(boolean isValid) {
                inputValid = isValid;
                updateViews();
            }
        };

        sosBinding.sosCodeText.setText(store.getMeetingCode());
        sosBinding.sosCodeText.setOnKeyListener((v, keyCode, event) -> {
            // Only the Enter release is consumed, and it is consumed even when the code is
            // invalid; the press and other keys return false and pass on.
            if (keyCode == KeyEvent.KEYCODE_ENTER
                    && KeyEvent.ACTION_UP == event.getAction()) {

                if (inputValid) {
                    sosBinding.sosButtonJoin.performClick();
                }
                return true;
            }
            return false;
        });

        // For example, "123-456-789" becomes "123456789". admin is 1 for technician and 2 for user
        // credentials, and stays null when not admin or when neither option is checked. remember
        // is true, so connectSos saves the code.
        sosBinding.sosButtonJoin.setOnClickListener(v -> {
            // Strip the dashes before processing code
            String sosCode = sosBinding.sosCodeText.getText().toString();
            try {
                sosCode = sosCode.replace("-", "").trim();
            } catch (Exception e) {
                ;
            }

            boolean isAdmin = sosBinding.sosCheckboxAdmin.isChecked();
            Integer admin = null;
            if (isAdmin) {
                if (sosBinding.sosRbCredentialByTechnician.isChecked()) {
                    admin = 1;
                } else if (sosBinding.sosRbCredentialByUser.isChecked()) {
                    admin = 2;
                }
            }

            connectSos(new SosConnectOption.Builder()
                    .withCode(sosCode)
                    .withRemember(true)
                    .withAdmin(admin)
                    .build());
        });

        // Sets the initial enabled states even when restoring the saved code produced no validity
        // change.
        updateViews();

        //share the SOS URL
        sosBinding.sosImageContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() == null) {
                    return;
                }
                PolicyManager.getInstance().getSecondaryInfo();
                shareSosLink();
            }
        });

        PolicyManager.getInstance().getPolicy();

        //copy the URL text
        sosBinding.copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    ClipboardManager clipboardManager = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    String sosUrl = getString(AppResources.StringIds.sos_web_url);

                    try {
                        LoginView loginSession = ((RemoteApp) getActivity().getApplication()).getLoginSession();
                        FqdnBean provider = loginSession.getFqdn();
                        sosUrl = UrlUtils.toUrl(provider.getWebSos()).toString();
                    } catch (Exception e) {
                        log.warn("Exception:{}\n", e.toString());
                    }

                    clipboardManager.setPrimaryClip(ClipData.newPlainText("SOS", sosUrl));
                    Toast.makeText(getContext(), AppResources.StringIds.copied_to_clipboard, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    log.error("copy log id error!", e);
                }
            }
        });

        //close the ar beta banner
        sosBinding.arBetaClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the banner now and records that it should not be shown.
                sosBinding.arBetaContainer.setVisibility(View.GONE);
                preferences.setArBetaBannerShown(false);
            }
        });

        //open the ar beta page
        sosBinding.arBetaContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse(getString(AppResources.StringIds.ar_beta_url));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    log.warn("Exception:\n", e);
                }
            }
        });

    }

    /**
     * The default text formats the resource URL through UrlUtils.toUrl. The FQDN override inserts
     * getWebSos() as returned, without that conversion. Any failure while reading the session
     * keeps the default text.
     */
    public void shareSosLink() {
        String title = getString(AppResources.StringIds.sos_share_name);
        String webUrl = String.format(getString(AppResources.StringIds.sos_share_text),
                UrlUtils.toUrl(getString(AppResources.StringIds.sos_web_url)).toString());
        try {
            LoginView loginSession = ((RemoteApp) getActivity().getApplication()).getLoginSession();
            FqdnBean provider = loginSession.getFqdn();
            webUrl = String.format(getString(AppResources.StringIds.sos_share_text),
                    provider.getWebSos());
        } catch (Exception e) {
            log.warn("Exception:{}\n", e.toString());
        }

        String shareDialogTitle = String.format(getString(AppResources.StringIds.sos_share_chooser_title), title);

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, String.format(getString(AppResources.StringIds.sos_share_subject),
                title));
        intent.putExtra(Intent.EXTRA_TEXT, webUrl);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        try {
            // Wrapping in a chooser lets the user pick the target app for the text.
            startActivity(Intent.createChooser(intent, shareDialogTitle));
        } catch (ActivityNotFoundException e) {
            log.warn("Exception:\n", e);
        }
    }

    /**
     * Aborts with a warning for a null option or one without a code. If remember is set, the code
     * is written back to the field and the store. Any exception while building or handing off the
     * session is logged and no connection is made.
     */
    @UiThread
    private void connectSos(@Nullable SosConnectOption sosConnectOption) {
        log.trace("SosConnectOption:{}", sosConnectOption);

        if (sosConnectOption == null || !sosConnectOption.hasCode()) {
            log.warn("Illegal SOS connect option, abort");
            return;
        }

        try {
            if (sosConnectOption.remember) {
                //record sos code
                if (sosBinding != null) {
                    // Setting the text re-runs the digit watcher, so inputValid and the button
                    // follow the code just used.
                    sosBinding.sosCodeText.setText(sosConnectOption.code);
                }
                store.setMeetingCode(sosConnectOption.code);
            }

            // The stored checkbox choice alone can enable input. For example, with the checkbox
            // saved as checked and admin null, input is enabled but printing is not.
            boolean isAdmin = store.isConnectAsAdmin() || sosConnectOption.isAdmin();
            SessionConfig sessionConfig = SessionConfig.SessionConfigBuilder
                    .from(((MainActivity) getActivity()).buildBuilderOption(0, true))
                    .setInputEnabledFlag(isAdmin)
                    .setPrintEnabled(sosConnectOption.admin != null && sosConnectOption.admin == 1)
                    .build();
            // The same admin value, possibly null, is passed to setBitrate.
            sessionConfig.setBitrate(sosConnectOption.admin);
            ServerInfo serverInfo = new ServerInfo();
            serverInfo.setTransportType(2);
            // An option without a category uses 8.
            int category = sosConnectOption.category != null ? sosConnectOption.category : 8;

            serverInfo.setCategory(sosConnectOption.code, category);

            ServerItem2 serverItemSos = new ServerItem2(serverInfo);
            // Throws if the host did not supply a callback; the catch below logs it.
            this.callback.connectItem(serverItemSos, sessionConfig);
        } catch (Exception e) {
            log.error("doConnectSos exception:\n", e);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        log.trace("");
        // Pausing always stops the watch; onResume restarts it only under the visibility check
        // below.
        stopFeatureWatch();
    }

    @Override
    public void onResume() {
        super.onResume();
        log.trace("");
        // Watching starts only when isVisible() holds or the wrapper is visible; otherwise the
        // hidden-state handler starts it.
        if (isVisible() || (this.container != null && this.container.getVisibility() == View.VISIBLE)) {
            startFeatureWatch();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        log.trace("");
    }

    @Override
    public void onStop() {
        super.onStop();
        log.trace("");
        // A second stop is harmless: removing an absent observer and removing callbacks with none
        // pending both do nothing.
        stopFeatureWatch();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Binds whichever layout onCreateView inflated, so this must use the same subscribed
        // value.
        if (isSubscribed()) {
            bindSubscriptionView(view);
        } else {
            bindNoSubscriptionView(view);
        }

        final SosFragment fragment = this;
        // The ViewModel is obtained from requireActivity(), so options and links set on that same owner arrive
        // here.
        viewModel = new ViewModelProvider(requireActivity()).get(SessionOptionViewModel.class);
        viewModel.getOptionData().observe(getViewLifecycleOwner(), (data) -> {
            if (data != null) {
                // Options whose category matches isCode37Or38Or40Or43 are skipped here and left in
                // the view model for another observer.
                if (data.category != null && SessionCodes.isCode37Or38Or40Or43(data.category)) {
                    return;
                }
                fragment.connectSos(data);
                // clear the data after connect.
                fragment.viewModel.setOption(null);
            }
        });
        viewModel.getLinkData().observe(getViewLifecycleOwner(), linkUrl -> {
            // Null means no link was posted; an empty string hides the instructions, and anything
            // else is formatted in Locale.US and rendered as clickable HTML.
            if (linkUrl == null) {
                return;
            }

            // Links are only shown on the subscription form, so they are ignored while the notice
            // layout is current.
            if (fragment.sosBinding == null) {
                return;
            }

            if (TextUtils.isEmpty(linkUrl)) {
                fragment.sosBinding.sosSetupInstruction.setVisibility(View.GONE);
            } else {
                fragment.sosBinding.sosSetupInstruction.setVisibility(View.VISIBLE);
                String str = String.format(Locale.US, getString(AppResources.StringIds.sos_setup_instruction), linkUrl);
                fragment.sosBinding.sosSetupInstruction.setText(Html.fromHtml(str));
                fragment.sosBinding.sosSetupInstruction.setMovementMethod(LinkMovementMethod.getInstance());
            }
        });

        // clear() leaves only menu_sos items. The provider is active only while getViewLifecycleOwner() is at least
        // RESUMED, and returning false passes item selections on to other handlers.
        requireActivity().addMenuProvider(new MenuProvider() {
            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
                log.trace("");
                menu.clear();
                menuInflater.inflate(AppResources.LayoutIds.menu_sos, menu);
            }


            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
                // Returning false leaves every item selection to other menu handlers.
                return false;
            }
        }, getViewLifecycleOwner(), Lifecycle.State.RESUMED);

    }

    private void setSubscribed(boolean subscribed) {
        this.subscribed = subscribed;
    }

    private boolean isSubscribed() {
        return this.subscribed;
    }

    /**
     * Undoes both parts of startFeatureWatch: the observer and any pending refresh.
     */
    private void stopFeatureWatch() {
        log.trace("");
        FeatureViewModel.getInstance().get().removeObserver(featureObserver);
        timer.cancel();
    }

    /**
     * observeForever is not tied to a lifecycle, so each start must be matched by stopFeatureWatch
     * from onPause, onStop or hiding. Adding the same observer again while it is registered is
     * accepted by LiveData, so repeated starts keep a single registration.
     */
    private void startFeatureWatch() {
        log.trace("");
        FeatureViewModel.getInstance().get().observeForever(featureObserver);
        timer.schedule(-1);
    }

    /**
     * Does nothing before onCreateView has created the wrapper. The new layout is inflated without
     * a parent because the wrapper becomes its parent, and binding runs again so the new views get
     * listeners.
     */
    private void refreshBinding() {

        View view;
        if (container == null) return;

        container.removeAllViews();
        if (isSubscribed()) {
            sosBinding = SosFormBinding.inflate(getLayoutInflater(), null, false);
            view = sosBinding.getRoot();
            container.addView(view);
            bindSubscriptionView(container);
        } else {
            noSubscriptionBinding = SosSubscriptionBinding.inflate(getLayoutInflater(), null, false);
            view = noSubscriptionBinding.getRoot();
            container.addView(view);
            bindNoSubscriptionView(container);
        }
    }

    /**
     * Skips showing when a fragment with the same tag already exists. Executing pending
     * transactions makes the new dialog findable right away, so a quick second call sees it and
     * returns.
     */
    private void showDialog(DialogFragment dlg, final String tag) {
        log.trace("tag:{}", tag);
        FragmentManager fragMgr = getChildFragmentManager();
        DialogFragment found = (DialogFragment) fragMgr.findFragmentByTag(tag);
        if (found != null) {
            log.trace("tag:{} already in stack", tag);
            return;
        }
        try {
            dlg.show(fragMgr, tag);
            fragMgr.executePendingTransactions();
        } catch (Exception e) {
            log.error("showDialog exception:\n", e);
        }
    }

    /**
     * A single pending refresh posted on the fragment's handler.
     */
    private class SosTimeoutTimer {
        /**
         * Casts the application context to AppComponent and passes its getLookupInfo().get() value
         * to fetchFeatures.
         */
        private Runnable refreshTask = () -> FeatureViewModel.getInstance()
                .fetchFeatures(((AppComponent) getContext().getApplicationContext()).getLookupInfo().get());

        // -1 selects the default timeout
        void schedule(long timeout) {
            // For example, schedule(-1) waits 300000 ms, while any other value is used as given.
            timeout = timeout == -1 ? timeoutMs : timeout;
            // Removing first makes each call restart the countdown instead of queueing a second
            // refresh.
            handler.removeCallbacks(refreshTask);
            handler.postDelayed(refreshTask, timeout);
        }

        void cancel() {
            handler.removeCallbacks(refreshTask);
        }
    }
}
