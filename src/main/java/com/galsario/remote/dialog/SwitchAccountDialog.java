/*
 * Lists the stored accounts other than the one signed in and lets the user switch to one or add a
 * new one. onCreate builds the view model and reads the app preferences. onCreateDialog fills the
 * header from the current account, observes the user list and wires the add row. onStart binds the
 * client service connection and onStop unbinds it, and handleAccountAction uses that connection's
 * session counts to decide whether to act at once or ask first. performAccountAction stops the
 * client service and then, from a posted task, restarts login in a mode that matches the action.
 */
package com.galsario.remote.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import app.ui.binding.AccountListBinding;
import common.CommonResources;

import com.galsario.braravik.json.BraravikVerifyJson;
import com.galsario.remote.AccountItem;
import com.galsario.remote.AppResources;
import com.galsario.remote.LogoutMode;
import com.galsario.remote.RemoteApp;
import com.galsario.remote.adapters.RecyclerViewAdapters.AccountSwitchDialogAdapter;
import com.galsario.remote.bean.UserAccountItem;
import com.galsario.remote.database.SsoQuery;
import com.galsario.remote.database.User;
import com.galsario.remote.database.utils.UserAccountMapper;
import com.galsario.remote.database.viewmodel.ServerUserViewModel;
import com.galsario.remote.database.viewmodel.ServerUserViewModelFactory;
import com.galsario.remote.preference.AppPreferences;
import com.galsario.remote.service.ClientService;
import com.galsario.remote.service.ClientServiceApi;
import com.galsario.remote.service.ClientServiceProxy;
import com.galsario.remote.utils.ObjectsExt;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SwitchAccountDialog extends DialogFragment
        implements AccountSwitchDialogAdapter.AccountSwitchDialogItemClickListener {
    public static final String TAG = "SwitchAccountDialog";
    private static final String CONFIRM_DIALOG_TAG = "switch_account_confirm_dialog";
    private final Logger logger = LoggerFactory.getLogger("ST-SwitchAccountDialog");
    private AccountListBinding binding;
    private ServerUserViewModel viewModel;
    private AppPreferences preference = null;
    /**
     * The callbacks do nothing. The proxy is used here for binding, doCloudStart and its session
     * counters.
     */
    private final ClientServiceProxy serviceConnection = new ClientServiceProxy() {
        @Override
        public void onBound(@NonNull ClientServiceApi serviceApi) {

        }

        @Override
        public void onUnbinding(@NonNull ClientServiceApi serviceApi) {

        }

        @Override
        public void onUnbound(@NonNull ClientServiceApi serviceApi) {

        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No-frame style with the common dialog theme, which the AlertDialog built in
        // onCreateDialog uses as well.
        setStyle(DialogFragment.STYLE_NO_FRAME, CommonResources.StyleIds.dialog_theme);
        // Scoped to this fragment, so the view model lasts as long as the dialog fragment.
        viewModel = new ViewModelProvider(this, new ServerUserViewModelFactory(getContext())).get(ServerUserViewModel.class);
        this.preference = (((RemoteApp) getContext().getApplicationContext()).getAppPrefs());
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        binding = AccountListBinding.inflate(getLayoutInflater(), null, false);

        // Both values are read from the application's account info once, when the dialog is built.
        // The header is not refreshed afterwards.
        BraravikVerifyJson.BraravikUserJson braravikUserJson = ((RemoteApp) getActivity().getApplicationContext()).getAccountInfo().getVerifyJson();
        AccountItem accountItem = ((RemoteApp) getActivity().getApplicationContext()).getAccountInfo().getAccount();

        // With no user JSON the header is left as inflated. Outside this block accountItem is
        // checked for null before use.
        if (braravikUserJson != null) {
            // With no display name, the account id is shown as the name and its first character as
            // the avatar letter, and the email row is hidden.
            if (TextUtils.isEmpty(braravikUserJson.getName())) {
                binding.iconLayout.name.setText(accountItem.accountId);
                binding.iconLayout.icon.setText(String.valueOf(accountItem.accountId.charAt(0)));
                binding.iconLayout.email.setVisibility(View.GONE);
            } else {
                binding.iconLayout.name.setText(braravikUserJson.getName());
                binding.iconLayout.email.setText(accountItem.accountId);
                binding.iconLayout.email.setVisibility(View.VISIBLE);
                // Initials come from the first character of the name and of the second
                // space-separated word. For example, "Alpha Beta" gives "AB", while "Alpha" or
                // "Alpha  Beta", whose second word is empty, gives "A".
                String[] name = braravikUserJson.getName().split(" ");
                if (name == null || name.length <= 1 || TextUtils.isEmpty(name[1])) {
                    binding.iconLayout.icon.setText(String.valueOf(braravikUserJson.getName().charAt(0)));
                } else {
                    binding.iconLayout.icon.setText("" + braravikUserJson.getName().charAt(0) + name[1].charAt(0));
                }
            }

            // The gateway badge is shown only when accountItem.preferSecondary is true.
            binding.iconLayout.gateway.setVisibility(accountItem.preferSecondary ? View.VISIBLE : View.GONE);
            binding.iconLayout.choose.setActivated(true);
        }

        // The observer is bound to this fragment's lifecycle, so list updates stop once the
        // fragment is destroyed.
        viewModel.getLiveListByQuery(new SsoQuery(null, null)).observe(this, new Observer<List<User>>() {
            @Override
            public void onChanged(List<User> users) {
                // Each emission builds a new adapter and row list from scratch, so rows from an
                // earlier emission never carry over.
                AccountSwitchDialogAdapter adapter = new AccountSwitchDialogAdapter(getContext(), SwitchAccountDialog.this);
                ArrayList<UserAccountItem> accountItems = new ArrayList<>();
                for (User user : users) {
                    // Skip the account that is currently signed in
                    if (accountItem != null && ObjectsExt.nullSafeEquals(user.getName(), accountItem.accountId) && user.getSessionManager().isSet(preference.getLoginMode() == 0 ? 0 : 1)) {
                        continue;
                    }
                    accountItems.add(UserAccountMapper.toAccountItem(user));
                }
                binding.accountList.setAdapter(adapter);
                adapter.setAccounts(accountItems);
            }
        });

        binding.addLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Action 1 with no item means adding another account.
                handleAccountAction(1, null);
            }
        });

        return new AlertDialog.Builder(getActivity(), CommonResources.StyleIds.dialog_theme)
                .setView(binding.getRoot())
                .setCancelable(true)
                .setNegativeButton(CommonResources.StringIds.button_close, null)
                .create();
    }


    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unbind in onStop, so the connection is bound only between start and
        // stop.
        serviceConnection.bind(getContext());
        serviceConnection.doCloudStart();
    }

    @Override
    public void onItemClick(UserAccountItem account) {
        // Null items are ignored. A real item is handled as action 0, a switch to that account.
        if (account == null) return;
        handleAccountAction(0, account);
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            serviceConnection.unbind(getContext());
        } catch (IllegalArgumentException e) {
            logger.warn("doBindService :\n", e);
        }
    }

    private void showConfirmDialog(final int action, @Nullable final UserAccountItem item) {
        logger.trace("");

        // Returns early if a confirmation is already in the child fragment manager, so repeated
        // taps do not stack dialogs.
        if ((CommonDialog) getChildFragmentManager().findFragmentByTag(CONFIRM_DIALOG_TAG) != null) return;

        new CommonDialog.Builder()
                .setTitle(getString(AppResources.StringIds.switch_account_confirm_title))
                .setMessage(getString(AppResources.StringIds.switch_account_confirm_message))
                .setPositiveButton(getString(CommonResources.StringIds.button_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The action runs only on OK. Cancel has a null listener and just closes
                        // the confirmation.
                        performAccountAction(action, item);
                    }

                })
                .setNegativeButton(getString(CommonResources.StringIds.button_cancel), null)
                .create()
                .show(getChildFragmentManager(), CONFIRM_DIALOG_TAG);
    }

    // action 1 adds another account, action 0 switches to the given account
    private void performAccountAction(int action, @Nullable final UserAccountItem item) {
        logger.trace("");
        // Returns when detached, because both the application lookup and stopping the service need
        // a context.
        if (getContext() == null) return;
        RemoteApp app = (RemoteApp) getContext().getApplicationContext();
        if (action == 1) {
            ClientService.stop(getContext());
            // The login restart and dismiss are posted instead of run inline, so they happen after
            // this call returns and after the stop request.
            new Handler().postDelayed(() -> {
                app.startLoginActivity(LogoutMode.LOGOUT_AND_SWITCH_ACCOUNT);
                dismiss();
            }, 0);
        } else if (action == 0) {
            if (item != null) {
                // For a switch, the account is built from the item with enterprise turned off, the
                // item's login mode is saved, and the login callback receives the account before
                // the service stops. A null item skips straight to stopping and auto-login.
                AccountItem account = item.toConnectRequest().withEnterprise(false).build();
                preference.setLoginMode(item.srsType);
                app.getLoginCallback().onLogin(account, true);
            }
            ClientService.stop(getContext());
            new Handler().postDelayed(() -> {
                app.startLoginActivity(LogoutMode.LOGOUT_AND_AUTO_LOGIN);
                dismiss();
            }, 0);
        } else {
            // Any other action value only closes the dialog.
            dismiss();
        }
    }

    private void handleAccountAction(final int action, @Nullable final UserAccountItem item) {
        logger.trace("");
        // Acts at once only when both counts are zero or less. Any session or session builder
        // means asking first; for example, counts of 0 and 1 show the confirmation.
        if (serviceConnection.getSessionCnt() <= 0 && serviceConnection.getSessionBuilderCnt() <= 0) {
            performAccountAction(action, item);
        } else {
            showConfirmDialog(action, item);
        }
    }

}
