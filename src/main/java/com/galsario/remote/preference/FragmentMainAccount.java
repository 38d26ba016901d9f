/*
 * Shows the signed-in account's settings: name and initials, email, region, a team entry, and
 * actions for signing out, clearing stored credentials, deleting the account and switching
 * account. onCreate gathers the view models, app preferences and current account, onCreateView
 * inflates the binding, and onActivityCreated fills the views, reattaches listeners to dialogs
 * restored after recreation, and checks the launch intent for a back-press rule. Confirm buttons
 * in the dialogs post messages to a Handler whose callback either starts the login activity or
 * deletes the stored crypto-server entry for this account. Dialogs are looked up by tag first, so
 * a second copy is not shown.
 */
package com.galsario.remote.preference;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import resources.AppResourceIds;
import app.ui.binding.AccountSettingsBinding;

import com.galsario.braravik.json.BraravikVerifyJson;
import com.galsario.remote.AccountItem;
import com.galsario.remote.AppResources;
import com.galsario.remote.BaseActivity;
import com.galsario.remote.LogoutMode;
import com.galsario.remote.RemoteApp;
import com.galsario.remote.database.BaseQuery;
import com.galsario.remote.database.viewmodel.CryptoServerViewModel;
import com.galsario.remote.database.viewmodel.CryptoServerViewModelFactory;
import com.galsario.remote.database.viewmodel.DatabaseViewModelFactory;
import com.galsario.remote.database.viewmodel.DeviceViewModel;
import com.galsario.remote.database.viewmodel.ServerUserViewModel;
import com.galsario.remote.database.viewmodel.ServerUserViewModelFactory;
import com.galsario.remote.dialog.CommonDialog;
import com.galsario.remote.dialog.LogoutDialogFragment;
import com.galsario.remote.dialog.SwitchAccountDialog;
import com.galsario.remote.feature.FeatureViewModel;
import com.galsario.remote.login.LoginView;
import com.galsario.remote.service.PolicyManager;
import com.galsario.remote.utils.HostHashUtils;
import com.galsario.remote.utils.NetworkUtils;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FragmentMainAccount extends Fragment {
    public final static String TAG = "FragmentMainAccount";

    private static final Logger logger = LoggerFactory.getLogger("ST-Main");

    /**
     * Message codes passed as msg.what and dispatched by messageCallback; they must stay distinct.
     */
    private static final int MSG_LOGOUT           = 1;
    private static final int MSG_CLEAR_CREDENTIALS = 2;


    /**
     * Tag used to find an already showing failure dialog so only one is shown at a time.
     */
    private static final String FAILED_DIALOG_TAG = "main_account_failed_dialog";

    /**
     * Obtained from a provider keyed on the activity, so the instance is shared with the host
     * activity.
     */
    private DeviceViewModel mainViewModel;

    /**
     * Scoped to this fragment and set only when onCreate does not return early; the
     * clear-credentials message deletes through it.
     */
    private CryptoServerViewModel accountInfoViewModel;

    private ServerUserViewModel sessionViewModel;

    /**
     * Account taken from the login view in onCreate; it stays null when onCreate returns early. It
     * supplies the team name and the parts of the credential key.
     */
    private AccountItem accountInfo;

    /**
     * App preferences that decide whether the region section and the SSO text are shown.
     */
    private AppPreferences appConfig;

    /**
     * Set in onCreateView; bindAccountInfo writes to it, so it must run after the view is created.
     */
    private AccountSettingsBinding binding;

    /**
     * Runs on the looper of the Handler below. Returning true marks each message as handled,
     * including codes with no case.
     */
    private Handler.Callback messageCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(@androidx.annotation.NonNull Message msg) {
            switch (msg.what) {
                case MSG_LOGOUT:
                    // The message may be handled after the fragment has detached, so a null
                    // context skips starting the login activity.
                    if (getContext() != null) {
                        ((RemoteApp) getContext().getApplicationContext()).startLoginActivity(LogoutMode.LOGOUT_AND_NO_AUTO_LOGIN);
                    }
                    break;
                case MSG_CLEAR_CREDENTIALS: {
                    // The deleted entry is keyed by hashing enterprise, account id and server
                    // address together, so all three must match what was used when the entry was
                    // stored. This relies on accountInfo and accountInfoViewModel having been set
                    // in onCreate.
                    String key = HostHashUtils.hashHostPort(accountInfo.enterprise, accountInfo.accountId, accountInfo.serverAddress);
                    BaseQuery baseQuery = new BaseQuery(key, null);
                    accountInfoViewModel.deleteByQuery(baseQuery);
                }
                break;
            }

            return true;
        }
    };

    /**
     * Handler(Callback) binds to the looper of the thread that constructs the fragment, so posted
     * work runs there after the dialog click returns.
     */
    private Handler handler = new Handler(messageCallback);


    /**
     * Posts MSG_LOGOUT instead of acting inside the dialog click, so the login activity starts on
     * a later loop turn.
     */
    private DialogInterface.OnClickListener logoutListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            handler.sendEmptyMessage(MSG_LOGOUT);
        }
    };

    /**
     * Reattached to a restored confirm dialog by restoreDialogListeners, since the dialog's old
     * listener belongs to the previous fragment instance.
     */
    private DialogInterface.OnClickListener clearCredentialsListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            handler.sendEmptyMessage(MSG_CLEAR_CREDENTIALS);
        }
    };

    private final String clearCredentialsTag = "ClearCredentialsDialogTag";

    /**
     * Both callbacks start the login activity, one with LOGOUT_AND_CLEAR_PWD and one with
     * LOGOUT_AND_CLEAR_DATA, then remove this fragment. Any exception from the removal, such as
     * committing after state is saved, is swallowed.
     */
    private final LogoutDialogFragment.LogoutListener logoutDialogListener = new LogoutDialogFragment.LogoutListener() {
        @Override
        public void onLogout() {
            logger.trace("");
            ((RemoteApp) getActivity().getApplicationContext()).startLoginActivity(LogoutMode.LOGOUT_AND_CLEAR_PWD);
            try {
                getParentFragmentManager().beginTransaction().remove(FragmentMainAccount.this).commit();
            } catch (Exception e) {
            }
        }

        @Override
        public void onLogoutAndSave() {
            logger.trace("");
            ((RemoteApp) getActivity().getApplicationContext()).startLoginActivity(LogoutMode.LOGOUT_AND_CLEAR_DATA);
            try {
                getParentFragmentManager().beginTransaction().remove(FragmentMainAccount.this).commit();
            } catch (Exception e) {
            }
        }
    };

    /**
     * Looks the dialog up by tag in the parent fragment manager and dismisses it if present;
     * lookup or cast failures are ignored.
     */
    private void dismissDialog(String tag) {
        try {
            DialogFragment dialog = (DialogFragment) getParentFragmentManager().findFragmentByTag(tag);
            if (dialog != null) {
                dialog.dismiss();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Acts only when both an activity and a target fragment exist: it hands the result code to the
     * target with no data, then pops the activity's back stack.
     */
    private void finishWithResult(int resultCode) {
        logger.trace("");
        if (getActivity() != null && getTargetFragment() != null) {
            getTargetFragment().onActivityResult(getTargetRequestCode(), resultCode, null);
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * Same rule as the help screen but keyed on the value 1: only that request code makes back
     * finish the host activity, through a callback tied to the view lifecycle.
     */
    private void finishIfRequested(Intent intent) {
        logger.trace("");
        if (intent != null) {
            Bundle arguments = intent.getExtras();
            if (arguments != null) {
                int requesterCode = arguments.getInt("ARG_KEY_PREFS_CODE", 0);
                switch (requesterCode) {
                    // Opened directly for this screen: back press finishes the host activity
                    case 1:
                        OnBackPressedCallback backPressedCallback = new OnBackPressedCallback(true) {
                            @Override
                            public void handleOnBackPressed() {
                                requireActivity().finish();
                            }
                        };
                        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), backPressedCallback);
                        break;
                }
            }
        }
    }

    private void bindAccountInfo() {
        LoginView loginView = ((RemoteApp) getActivity().getApplication()).getLoginView();

        BraravikVerifyJson.BraravikUserJson verifyJson = loginView.getVerifyJson();
        // A verified, non-empty display name fills the name, value and email lines; otherwise the
        // account id stands in for the name.
        if (verifyJson != null && !TextUtils.isEmpty(verifyJson.getName())) {
            binding.nameText.setText(verifyJson.getName());
            binding.nameValue.setText(verifyJson.getName());

            binding.emailText.setText(loginView.getAccount().accountId);
            binding.emailText.setVisibility(View.VISIBLE);

            String name = verifyJson.getName();

            // Initials come from the first character of the name and of the second space-separated
            // word. For example "Ada Lovelace" splits into ["Ada","Lovelace"] and gives "AL",
            // "Ada" gives "A", and "Ada  L" with two spaces splits into ["Ada","","L"], so its
            // empty second word falls back to "A".
            String[] splitedNames = verifyJson.getName().split(" ");
            if (splitedNames != null && splitedNames.length > 1 && !TextUtils.isEmpty(splitedNames[1])) {
                char firstLetter = name.charAt(0);
                char lastLetter = splitedNames[1].charAt(0);
                binding.iconText.setText("" + firstLetter + lastLetter);
            } else {
                binding.iconText.setText(String.valueOf(name.charAt(0)));
            }
        } else {
            // The icon shows the account id's first character, so this path needs a non-empty
            // account id; the email line is hidden because the id is already shown as the name.
            binding.nameText.setText(loginView.getAccount().accountId);
            binding.iconText.setText(String.valueOf(loginView.getAccount().accountId.charAt(0)));
            binding.emailText.setVisibility(View.GONE);
        }


        // When the preference is off, the region views keep their layout visibility.
        if (appConfig.isShowRegion()) {
            binding.regionSection.setVisibility(View.VISIBLE);
            binding.regionSectionLine.setVisibility(View.VISIBLE);

            @Nullable String region = loginView.getAccount().countryCode;
            binding.regionText.setText(RegionHelper.localizeRegion(region, getResources()));
        }

        binding.reconnectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        binding.signOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLogoutDialog();
            }
        });
        binding.signOutButton.requestFocus();

        // Policy check for feature id 88; together with the feature set below, it decides whether
        // the team entry appears.
        boolean session = PolicyManager.getInstance().isFeatureAllowed(88);

        // The team entry is hidden only when the "business_team" feature is absent and the policy
        // check is false; either one alone shows it.
        if (FeatureViewModel.getInstance().getFeatureSet().getFeature("business_team") == null && !session) {
            binding.teamLine.setVisibility(View.GONE);
            binding.teamLayout.setVisibility(View.GONE);
        } else {
            // A missing account or empty team name leaves the layout's existing text in place.
            if (accountInfo != null && !TextUtils.isEmpty(accountInfo.teamName)) {
                binding.teamNameText.setText(accountInfo.teamName);
            }

            binding.teamLayout.setVisibility(View.VISIBLE);
            binding.teamLine.setVisibility(View.VISIBLE);
            binding.teamLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Context context = v.getContext();
                    // Without a network connection, a failure dialog is shown instead of
                    // navigating to the account info screen.
                    if (!NetworkUtils.isNetworkAvailable(context)) {
                        logger.warn("network is not available, abort lookup account info");
                        String title = getString(AppResourceIds.StringIds.network_unavailable_title);
                        String message = getString(AppResources.StringIds.network_unavailable_message);
                        showFailedDialog(title, message);
                        return;
                    }

                    androidx.navigation.Navigation.findNavController(getView()).navigate(AppResources.Id.nav_account_info);
                }
            });
        }

        binding.clearallOscLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showClearCredentialsDialog();
            }
        });

        // The delete entry is hidden here, but it keeps a listener that opens the delete-account
        // URL in a browser.
        binding.deleteText.setVisibility(View.GONE);
        binding.deleteLine.setVisibility(View.GONE);
        binding.deleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(AppResources.StringIds.delete_account_url)));
                // NO_HISTORY keeps the browser activity out of the history stack once the user
                // leaves it.
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                // Both a missing browser and any other start failure are only logged, so the click
                // then does nothing.
                try {
                    getActivity().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    logger.error("Make sure there is at least one Browser app which handles the intent you are calling, exception:\n", e);
                } catch (Exception e) {
                    logger.error("Make sure there is at least one Browser app which handles the intent you are calling, exception:\n", e);
                }
            }
        });

        binding.switchAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialog(new SwitchAccountDialog(), "SwitchAccountDialog");
            }
        });
        // The switch-account button is hidden even though its listener is set above.
        binding.switchAccountButton.setVisibility(View.GONE);
        // The SSO text is visible only when the configured login mode equals 1.
        binding.ssoText.setVisibility(appConfig.getLoginMode() == 1 ? View.VISIBLE : View.GONE);
    }

    /**
     * Dialog fragments are restored by the fragment manager after recreation, but their listeners
     * still point at the old fragment instance, so fresh ones are attached here. The casts assume
     * the fragments under these tags are a CommonDialog and a LogoutDialogFragment.
     */
    private void restoreDialogListeners(Bundle savedInstanceState) {
        logger.trace("");
        if (savedInstanceState == null) {
            return;
        }

        FragmentManager fragmentManager = getParentFragmentManager();
        DialogFragment dialog = (DialogFragment) fragmentManager.findFragmentByTag(clearCredentialsTag);
        if (dialog != null) {
            CommonDialog commonDialog = (CommonDialog) dialog;
            commonDialog.setPositiveListener(clearCredentialsListener);
        }

        dialog = (DialogFragment) fragmentManager.findFragmentByTag("LogoutDialogFragment");
        if (dialog != null) {
            LogoutDialogFragment logoutDialog = (LogoutDialogFragment) dialog;
            logoutDialog.setListener(logoutDialogListener);
        }
    }

    /**
     * Returns without action if a dialog with this tag already exists. The dialog cannot be
     * cancelled, so the user must press confirm or cancel, and only confirm has a listener.
     */
    private void showClearCredentialsDialog() {

        DialogFragment dialog = (DialogFragment) getParentFragmentManager().findFragmentByTag(clearCredentialsTag);
        if (null != dialog) {
            return;
        }

        CommonDialog confirmDialog = new CommonDialog.Builder()
                .setTitle(getString(AppResources.StringIds.clear_credentials_title))
                .setMessage(getString(AppResources.StringIds.clear_credentials_message))
                .setPositiveButton(getString(AppResourceIds.StringIds.confirm), clearCredentialsListener)
                .setNegativeButton(getString(AppResourceIds.StringIds.cancel), null)
                .setCancelable(false)
                .create();


        showDialog(confirmDialog, clearCredentialsTag);
    }

    /**
     * Checks the activity's fragment manager for an existing logout dialog before creating one; a
     * detached fragment only logs a warning.
     */
    private void showLogoutDialog() {

        logger.trace("");
        if (getActivity() == null) {
            logger.warn("Fragment:{} not attached to a context.", this);
            return;
        }

        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        DialogFragment dialog = (DialogFragment) fragmentManager.findFragmentByTag("LogoutDialogFragment");
        if (null != dialog) {
            return;
        }

        LogoutDialogFragment alertDialog = LogoutDialogFragment.newInstance(logoutDialogListener);
        showDialog(alertDialog, "LogoutDialogFragment");
    }

    /**
     * Shows the dialog only when no fragment with the tag exists in the parent manager. Exceptions
     * from show, such as showing after state is saved, are logged and the dialog is dropped.
     */
    private void showDialog(DialogFragment dialog, final String tag) {
        FragmentManager fragmentManager = getParentFragmentManager();
        DialogFragment serviceDialog = (DialogFragment) fragmentManager.findFragmentByTag(tag);
        if (serviceDialog == null) {
            try {
                dialog.show(fragmentManager, tag);
            } catch (Exception e) {
                logger.warn("Exception:\n", e);
            }
        }
    }

    /**
     * Builds a non-cancellable dialog with linkified message text, so links in the message can be
     * tapped.
     */
    private void showFailedDialog(final String title, final String message) {
        DialogFragment failedDialog = (DialogFragment) getParentFragmentManager().findFragmentByTag(FAILED_DIALOG_TAG);
        if (failedDialog != null) {
            return;
        }

        failedDialog = new CommonDialog.Builder()
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setLinkify(true)
                .create();

        showDialog(failedDialog, FAILED_DIALOG_TAG);
    }

    /**
     * Order matters: the binding from onCreateView must exist before bindAccountInfo, and
     * finishIfRequested needs the view lifecycle owner, which exists by this point.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        logger.trace("");

        super.onActivityCreated(savedInstanceState);

        final AppCompatActivity activity = (AppCompatActivity) getActivity();
        final ActionBar appActionBar = activity.getSupportActionBar();
        appActionBar.setTitle(AppResources.StringIds.account_title);

        bindAccountInfo();

        if (savedInstanceState != null) {
            restoreDialogListeners(savedInstanceState);
        }

        finishIfRequested(getActivity().getIntent());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        logger.trace("");

        super.onCreate(savedInstanceState);

        // The instance is not retained, so a configuration change creates a new fragment and
        // restoreDialogListeners has to reconnect the dialogs.
        setRetainInstance(false);

        mainViewModel = new ViewModelProvider(getActivity(), new DatabaseViewModelFactory(getActivity()))
                .get(DeviceViewModel.class);

        appConfig = ((RemoteApp) getContext().getApplicationContext()).getAppPrefs();
        sessionViewModel = new ViewModelProvider(getActivity(), new ServerUserViewModelFactory(getContext())).get(ServerUserViewModel.class);

        // When this returns true, onCreate stops here and leaves accountInfo and
        // accountInfoViewModel null.
        if (BaseActivity.ensureAccountContext(getActivity())) {
            return;
        }

        accountInfo = ((RemoteApp) getActivity().getApplication()).getLoginView().getAccount();

        accountInfoViewModel = new ViewModelProvider(this, new CryptoServerViewModelFactory(getContext())).get(CryptoServerViewModel.class);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        logger.trace("");
        // Inflated without attaching to the container; the fragment manager attaches the returned
        // root.
        binding = AccountSettingsBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onDestroy() {
        logger.trace("");
        super.onDestroy();
    }

    @Override
    public void onStart() {
        logger.trace("");
        super.onStart();
    }

    @Override
    public void onStop() {
        logger.trace("");
        super.onStop();
    }


    /**
     * Returns null for a null or empty code and the raw code when no resources are given.
     * Otherwise the code is compared in lower case using Locale.US, which avoids locale-specific
     * case rules: "US" becomes "us" and maps to the localized region_us string, while "de" is
     * returned unchanged.
     */
    static class RegionHelper {
        public static String localizeRegion(@Nullable final String region, Resources resources) {
            if (TextUtils.isEmpty(region)) {
                return null;
            }

            if (resources == null) {
                return region;
            }

            switch (region.toLowerCase(Locale.US)) {
                case "us":
                    return resources.getString(AppResources.StringIds.region_us);
                default:
                    return region;
            }
        }
    }
}
