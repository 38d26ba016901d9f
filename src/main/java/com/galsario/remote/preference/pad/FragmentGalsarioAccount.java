/*
 * Shows the signed-in account on a settings page: the stored email, the decrypted password and, in
 * the Ste edition, the server URL, all read-only. It also offers controls to reconnect, sign out,
 * open the feature shop or account info, and clear a server list after confirmation. onCreateView
 * inflates the layout; onActivityCreated then fetches the shared login agent and binds and wires
 * the views, which are looked up through the activity. Between onStart and onStop one listener
 * object is registered with the login agent, and it hands each login state change to the UI
 * thread. Small static nested classes hold each click handler, and the view handlers keep a
 * reference to this fragment.
 */
package com.galsario.remote.preference.pad;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TableRow;
import android.widget.TextView;

import com.galsario.braravik.json.BraravikNotificationJson;
import com.galsario.remote.NotificationCache;
import com.galsario.remote.cloud.portal.PortalManager;
import com.galsario.remote.config.AppMode;
import com.galsario.remote.iap.IAPShopViewPagerActivity;
import com.galsario.remote.progress.STProgressState;
import com.galsario.remote.security.CryptoHelper;
import com.galsario.remote.pad.v2.R;
import com.galsario.remote.progress.ProgressListener;
import com.galsario.remote.progress.STLoginAgent;
import com.galsario.remote.serverlist.ServerListFilter;
import com.galsario.remote.utils.Common;
import com.galsario.remote.utils.NetworkHelper;
import com.galsario.remote.utils.ViewUtil;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FragmentGalsarioAccount extends Fragment {
    /**
     * Tag under which the confirmation dialog is added to the fragment manager, so the manager can
     * find it again.
     */
    private static final String CLEAR_ALL_DIALOG_TAG = "DIALOG_TAG_CLEARALL";
    final static Logger logger = LoggerFactory.getLogger("ST-Main");

    /**
     * Static, so ReconnectClickListener reaches it without going through a fragment. It is set in
     * onActivityCreated and used from onStart and onStop, which the lifecycle runs later.
     */
    static STLoginAgent loginAgent;

    private EditText emailText;
    private EditText passwordText;
    TextView logStatus;
    Button reconnectButton;
    ProgressBar reconnectProgressBar;

    Button signOutButton;
    LinearLayout featureShopLink;
    LinearLayout accountInfoLink;
    private TextView clearAllOscLink;

    /**
     * Loaded in setupViews and read by the sign-out handler, so it is null until the views have
     * been set up.
     */
    SharedPreferences preferences = null;

    /**
     * Looked up only in the Ste edition and null otherwise, like scUrlText.
     */
    private TableRow scUrlSteRow = null;
    private EditText scUrlText = null;


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Must be assigned before onStart registers the observer; the fragment lifecycle runs this
        // callback first.
        loginAgent = STLoginAgent.getInstance(getActivity().getApplicationContext());

        // The title is set only in single-pane mode, and the Ste edition uses its own title
        // string.
        if (!ViewUtil.isMultiPane()) {
            ActionBar actionBar = getActivity().getActionBar();
            if (AppMode.isSte())
                actionBar.setTitle(R.string.settings_header_galsario_account_ste);
            else
                actionBar.setTitle(R.string.settings_header_galsario_account);
        }
        // Binding must come before setup, because setupViews writes to every bound field.
        bindViews();
        setupViews();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View fragmentView = inflater.inflate(R.layout.settings_galsario_account, container, false);

        ViewUtil.applyViewStyle(fragmentView, getActivity());

        return fragmentView;
    }

    /**
     * Resolves every control from the activity's view tree. Each cast assumes the layout gives
     * that id the matching widget type.
     */
    private void bindViews() {
        emailText = (EditText) getActivity().findViewById(R.id.email_text);
        passwordText = (EditText) getActivity().findViewById(R.id.password_text);

        logStatus = (TextView) getActivity().findViewById(R.id.log_stat);
        reconnectButton = (Button) getActivity().findViewById(R.id.reconnect_button);
        reconnectProgressBar = (ProgressBar) getActivity().findViewById(R.id.reconnect_progressBar);
        signOutButton = (Button) getActivity().findViewById(R.id.sign_out_btn);
        featureShopLink = (LinearLayout) getActivity().findViewById(R.id.featureshop_link);
        accountInfoLink = (LinearLayout) getActivity().findViewById(R.id.accountifo_link);
        clearAllOscLink = (TextView) getActivity().findViewById(R.id.clearall_osc_link);

        if (AppMode.isSte()) {
            scUrlSteRow = (TableRow) getActivity().findViewById(R.id.sc_url_ste);
            scUrlText = (EditText) getActivity().findViewById(R.id.sc_url_text);
        }
    }

    private void setupViews() {
        // Email and encrypted password come from the shared preferences. A missing or empty
        // password skips decryption below.
        preferences = Common.getPreferences(getActivity());
        String email = Common.getEmail(preferences);
        String passwordEncrypted = Common.getPassword(preferences);

        // With no stored password, the Ste edition uses Common.DEFAULT_STE_PASSWORD as the value to
        // decrypt.
        if (AppMode.isSte() && TextUtils.isEmpty(passwordEncrypted))
            passwordEncrypted = Common.DEFAULT_STE_PASSWORD;

        String password = null;
        // A decryption failure is logged and not rethrown, which leaves password null, so the
        // field is then shown empty.
        if (!TextUtils.isEmpty(passwordEncrypted)) {
            try {
                password = CryptoHelper.getInstance(getActivity().getApplicationContext()).decrypt(passwordEncrypted);
            } catch (Exception e) {
                logger.error(e.toString());
            }
        }

        emailText.setText(email);
        passwordText.setText(password);
        // Both fields are disabled and not focusable, so the account details are shown here but
        // cannot be edited.
        emailText.setEnabled(false);
        passwordText.setEnabled(false);
        emailText.setFocusable(false);
        passwordText.setFocusable(false);

        // The Ste edition shows the stored server URL read-only. In other editions the row is
        // hidden only if it was looked up, and bindViews looks it up only for Ste.
        if (AppMode.isSte()) {
            String url = Common.getServerUrl(preferences);
            scUrlSteRow.setVisibility(View.VISIBLE);
            scUrlText.setText(url);
            scUrlText.setEnabled(false);
            scUrlText.setFocusable(false);
        } else if (scUrlSteRow != null)
            scUrlSteRow.setVisibility(View.GONE);

        reconnectButton.setOnClickListener(new ReconnectClickListener(this));

        signOutButton.setOnClickListener(new SignOutClickListener(this));
        // Initial focus goes to the sign-out button rather than to the read-only fields.
        signOutButton.requestFocus();

        // The shop link is shown and wired only when AppMode enables the feature shop.
        if (AppMode.getInstance().isFeatureShopEnabled()) {
            featureShopLink.setVisibility(View.VISIBLE);
            featureShopLink.setOnClickListener(new FeatureShopClickListener(this));
        } else {
            featureShopLink.setVisibility(View.GONE);
        }

        // The account info link appears only when PortalManager reports account info as available;
        // otherwise it gets no click handler.
        if (PortalManager.getInstance().isAccountInfoAvailable()) {
            accountInfoLink.setVisibility(View.VISIBLE);

            accountInfoLink.setOnClickListener(new AccountInfoClickListener(this));
        } else
            accountInfoLink.setVisibility(View.GONE);

        clearAllOscLink.setOnClickListener(new ClearAllClickListener(this));
    }


    /**
     * Creates a new dialog on each call and passes this fragment in. A dialog that the system
     * recreates gets null instead, through the public constructor.
     */
    final void showClearAllDialog() {
        DialogFragment newFragment = new ClearAllDialogFragment(this);

        newFragment.show(getFragmentManager(), CLEAR_ALL_DIALOG_TAG);
    }


    /**
     * Picks one of three states for the notification hint. With notifications cached, it shows the
     * normal icon and the first entry's text, leaving the text unchanged if the list is null or
     * empty. With none cached but login required, it shows the default message with the fatal
     * icon. Otherwise the hint is hidden. It must run while the fragment is attached, because it
     * uses getActivity and getResources.
     */
    final void updateNotificationHint() {
        if (NotificationCache.hasNotifications()) {
            getActivity().findViewById(R.id.notification_hint).setVisibility(View.VISIBLE);
            ((ImageView) getActivity().findViewById(R.id.notification_icon))
                    .setImageResource(R.drawable.user_notification_hint);
            List<BraravikNotificationJson> list = NotificationCache.getNotifications();
            if (list != null && list.size() > 0) {
                String message = list.get(0).getText();

                ((TextView) getActivity().findViewById(R.id.notification_msg)).setText(message);
            }
        } else if (STLoginAgent.isLoginRequired()) {
            String message = getResources().getString(R.string.settings_notification_default);
            getActivity().findViewById(R.id.notification_hint).setVisibility(View.VISIBLE);
            ((TextView) getActivity().findViewById(R.id.notification_msg)).setText(message);
            ((ImageView) getActivity().findViewById(R.id.notification_icon))
                    .setImageResource(R.drawable.user_notification_hint_fatal);
        } else {
            getActivity().findViewById(R.id.notification_hint).setVisibility(View.GONE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // progressListener is created once with the fragment, so the same object is added here and
        // removed in onStop.
        loginAgent.addLoginObserver(progressListener);
    }

    @Override
    public void onStop() {
        super.onStop();

        loginAgent.removeLoginObserver(progressListener);
    }

    //implement the listener
    private ProgressListener progressListener = new LoginProgressListener(this);

    static class ReconnectClickListener implements View.OnClickListener {
        final FragmentGalsarioAccount accountFragment;

        ReconnectClickListener(FragmentGalsarioAccount fragment) {
            super();
            accountFragment = fragment;
        }

        @Override
        public void onClick(View view) {
            // Starts a new login through the shared agent with the argument true. Progress then
            // reaches this fragment through its registered listener while the fragment is started.
            FragmentGalsarioAccount.loginAgent.login(true);
        }
    }

    static class SignOutClickListener implements View.OnClickListener {
        final FragmentGalsarioAccount accountFragment;

        SignOutClickListener(FragmentGalsarioAccount fragment) {
            super();
            accountFragment = fragment;
        }

        @Override
        public void onClick(View view) {
            // Clears the temporary password, restarts to the login screen, then removes this
            // fragment. getActivity is read before the removal is committed, while the fragment is
            // still attached.
            Common.setTempPassword(accountFragment.preferences, null);
            Common.restartToLogin(accountFragment.getActivity(), true, false);
            accountFragment.getActivity().getFragmentManager().beginTransaction().remove(accountFragment).commit();
        }
    }

    static class FeatureShopClickListener implements View.OnClickListener {
        final FragmentGalsarioAccount accountFragment;

        FeatureShopClickListener(FragmentGalsarioAccount fragment) {
            super();
            accountFragment = fragment;
        }

        @Override
        public void onClick(View view) {
            // The shop opens only with a network connection and no pending login. Otherwise the
            // activity shows its managed dialog 27, just as the account info link does.
            if (NetworkHelper.isNetworkConnected(accountFragment.featureShopLink.getContext()) && !STLoginAgent.isLoginRequired())
                accountFragment.startActivity(new Intent(accountFragment.getActivity(), IAPShopViewPagerActivity.class));
            else {
                accountFragment.getActivity().showDialog(27);
            }
        }
    }

    static class AccountInfoClickListener implements View.OnClickListener {
        final FragmentGalsarioAccount accountFragment;

        AccountInfoClickListener(FragmentGalsarioAccount fragment) {
            super();
            accountFragment = fragment;
        }

        @Override
        public void onClick(View view) {
            if (NetworkHelper.isNetworkConnected(accountFragment.accountInfoLink.getContext()) && !STLoginAgent.isLoginRequired()) {
                // The cast requires the host activity to be a PreferenceActivity. The panel is
                // named by a class in this package, so PreferenceMore.isValidFragment accepts it
                // by the package prefix.
                PreferenceActivity preferenceactivity =
                        (PreferenceActivity) accountFragment.getActivity();
                preferenceactivity.startPreferencePanel("com.galsario.remote.preference.pad.FragmentAccountInfo", null, R.string.settings_header_account_info, null, null, 0);
            } else {
                accountFragment.getActivity().showDialog(27);
            }
        }
    }

    static class ClearAllClickListener implements View.OnClickListener {
        final FragmentGalsarioAccount accountFragment;

        ClearAllClickListener(FragmentGalsarioAccount fragment) {
            super();
            accountFragment = fragment;
        }

        @Override
        public void onClick(View view) {
            accountFragment.showClearAllDialog();
        }
    }

    /**
     * Confirmation dialog for clearing the list. Public, with a public no-argument constructor, so the
     * fragment manager can show it and recreate it after a rotation; the OK handler uses the dialog's
     * own activity, which a recreated dialog has too.
     */
    public static class ClearAllDialogFragment extends DialogFragment {
        /**
         * Null when the system recreates the dialog through the no-argument constructor; neither
         * onCreateDialog nor the OK handler reads it.
         */
        final FragmentGalsarioAccount accountFragment;

        public ClearAllDialogFragment() {
            this(null);
        }

        ClearAllDialogFragment(FragmentGalsarioAccount fragment) {
            super();
            accountFragment = fragment;
        }

        @Override
        public Dialog onCreateDialog(Bundle bundle) {
            // The builder uses the dialog's own activity, so it works after recreation too. Back,
            // an outside touch or the negative button all just close the dialog.
            return (new AlertDialog.Builder(getActivity()))
                    .setTitle(R.string.clear_osc_dialog_title)
                    .setMessage(R.string.clear_osc_dialog_msg)
                    .setCancelable(true)
                    .setPositiveButton(R.string.ok_button, new OkClickListener(this))
                    .setNegativeButton(R.string.cancel_button, new CancelClickListener(this))
                    .create();
        }

        static class CancelClickListener implements android.content.DialogInterface.OnClickListener {
            final ClearAllDialogFragment dialogFragment;

            CancelClickListener(ClearAllDialogFragment fragment) {
                super();
                dialogFragment = fragment;
            }

            // cancel only closes the dialog
            @Override
            public void onClick(DialogInterface dialog, int chosenOption) {    }
        }

        static class OkClickListener implements android.content.DialogInterface.OnClickListener {
            final ClearAllDialogFragment dialogFragment;

            OkClickListener(ClearAllDialogFragment fragment) {
                super();
                dialogFragment = fragment;
            }

            /**
             * Runs only on OK. clearAll is given the dialog's activity.
             */
            @Override
            public void onClick(DialogInterface dialog, int chosenOption) {
                //clear the osc list
                ServerListFilter.getInstance(dialogFragment.getActivity()).clearAll();
            }
        }
    }

    //implement the listener
    static class LoginProgressListener extends ProgressListener {
        final FragmentGalsarioAccount accountFragment;

        LoginProgressListener(FragmentGalsarioAccount fragment) {
            super();
            accountFragment = fragment;
        }

        @Override
        protected void onStateChanged(STProgressState.State state, int i, String s, String s1, String s2) {
            FragmentGalsarioAccount.logger.trace("state:{}", state);
            accountFragment.getActivity().runOnUiThread(new LoginStateRunnable(accountFragment, state));
        }
    }
}
