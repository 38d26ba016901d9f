/*
 * Shows a credential form as a dialog and sends what the user entered to the parent fragment
 * manager as a fragment result under TAG. newInstance stores an Args in the arguments bundle.
 * onCreateView reads it back, wraps the inflated binding in a FormContext, and setupViews wires
 * the listeners, the vault lookup observer and, last, a FormMode that FormContext.createMode picks
 * from the server type and the mode. Each FormMode fills and styles the shared fields in
 * bindCommon and decides in updateSubmitEnabled when submit is enabled; a shared TextWatcher
 * re-runs that check after every edit. Submit posts a ResultArgs, removes the fragment and sets
 * the shared ProgressViewModel to PROGRESSING, while cancel posts an empty or server-only
 * ResultArgs.
 */
package com.galsario.remote.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.galsario.remote.AppComponent;
import com.galsario.remote.BraravikProvider;
import com.galsario.remote.RemotePreferences;
import com.galsario.remote.adapters.RecyclerViewAdapters.StringListAdapter;
import com.galsario.remote.adapters.RecyclerViewAdapters.StringListAdapter2;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.database.Credential;
import com.galsario.remote.ssh.SshEvent;
import com.galsario.remote.ssh.SshServer;
import com.galsario.remote.vault.VaultCipher;
import com.galsario.remote.vault.VaultEntry;
import com.galsario.remote.vault.VaultViewModel;
import com.galsario.remote.vault.VaultViewModelFactory;

import app.ui.binding2.FormScrollBinding;
import app.ui.binding2.RecyclerListBinding2;
import com.galsario.remote.pad.v2.R;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The form asking user's credential when connection
 */
public class InputOscDialogFragment extends DialogFragment {
    /**
     * Static, so the static nested mode classes log through this same logger without holding a
     * reference to the fragment.
     */
    private static final Logger LOG = LoggerFactory.getLogger("ST-View");
    /**
     * Serves both as the key under which onCancel and submit post their ResultArgs and as a public
     * name callers can use for the fragment.
     */
    public static final String TAG = "InputOscDialog";
    /**
     * These constants are compared with Args.mode. bindCommon switches on MODE_1 to MODE_6 and
     * MODE_8, while MODE_NONE, MODE_7 and MODE_9 fall to its default branch. MODE_9 alone selects
     * ServerListMode, and only when the server type is neither 11 nor 14.
     */
    public static final int MODE_NONE = -1;
    public static final int MODE_8 = 8;
    public static final int MODE_9 = 9;
    public static final int MODE_1 = 1;
    public static final int MODE_2 = 2;
    public static final int MODE_3 = 3;
    public static final int MODE_4 = 4;
    public static final int MODE_5 = 5;
    public static final int MODE_6 = 6;
    public static final int MODE_7 = 7;

    @Retention(RetentionPolicy.SOURCE)
    @interface StringResId {
    }

    /**
     * showTip looks up this tag before showing, so at most one tip dialog from this fragment is
     * shown at a time.
     */
    private static final String TIP_DIALOG_TAG = "tip_dialog";

    /**
     * Inflated in onCreateView and shared with formContext, so the fragment and every FormMode
     * read and write the same views.
     */
    private FormScrollBinding binding;
    /**
     * Stays null until setFormMode runs at the end of setupViews. Until then refreshSubmitState
     * does nothing, so edits made during setup do not touch the submit button.
     */
    private FormMode formMode;
    private FormContext formContext;

    private VaultViewModel vaultViewModel;
    private ProgressViewModel connectViewModel;

    /**
     * Taken from AppComponent.getLookupInfo in setupViews. Its get() value is passed to
     * loadComputers each time the vault icon is tapped.
     */
    private BraravikProvider vaultKeySource;
    private Args args;
    /**
     * Holds the persisted emailToggle choice. It is created at the start of setupViews because
     * both the emailToggle listener and the modes' hasSavedKey check read it.
     */
    private ShownFlag shownFlag;

    /**
     * Built on the first tap of the domain icon and then reused, so its rows come from savedHosts
     * as they were at that first tap.
     */
    private PopupWindow serverPopup;
    /**
     * Read once in onCreateView from args.server. It is null when Args has no server, and it is
     * also the list the vault picker checks a chosen entry's domain against.
     */
    private List<String> savedHosts;

    /**
     * Supplied from outside through setServerListData and read by ServerListMode through
     * FormContext.getServerListData.
     */
    private LiveData<List<Credential>> serverListData;

    /**
     * Args is stored as one Serializable under its canonical class name, which is the key
     * Args.fromBundle reads back in onCreateView.
     */
    public static DialogFragment newInstance(@NonNull Args args) {
        final DialogFragment fragment = new InputOscDialogFragment();
        Bundle bundle = new Bundle();
        args.toBundle(bundle);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set in onCreate, before the dialog is built, for the dialog theme to
        // take effect.
        setStyle(STYLE_NORMAL, R.style.InputOscDialogTheme);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Scoped to the activity, so the PROGRESSING state set on submit reaches anything else
        // that gets ProgressViewModel from the same activity.
        connectViewModel = new ViewModelProvider(requireActivity(), new DialogViewModelFactory()).get(ProgressViewModel.class);

        Bundle intent = getArguments();
        if (intent != null) {
            // Args must be present before setupViews runs, because setupViews and every FormMode
            // read its fields.
            args = Args.fromBundle(intent);
        }

        // Inflated without a parent. The root is returned from onCreateView and becomes the
        // dialog's content.
        binding = FormScrollBinding.inflate(getLayoutInflater(), null, false);
        formContext = new FormContext(binding);
        // This is read before setupViews, so the popup and the vault domain check see the server's
        // domain list from the start.
        savedHosts = formContext.getServerGroups();

        // DialogFragment has already created the dialog at this point. setupViews needs it for the
        // show listener and for the window background the modes set.
        setupViews(getDialog());
        return binding.getRoot();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * A result is posted on every cancel, including back, outside taps and actionNav. In MODE_9 it
     * carries an empty SshServer with sshEnabled false; otherwise every field is null or 0. save
     * is false in both cases, and every result posted by submit has save true, so listeners can
     * tell a cancel from a submit by that flag.
     */
    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        LOG.trace("DialogFragment's onCancel");

        ResultArgs resultArgs = formContext.isPassiveMode2() ? new ResultArgs(new SshServer(), false, false) : new ResultArgs();
        getParentFragmentManager().setFragmentResult(
                TAG,
                resultArgs.toBundle()
        );
        // The result is posted before the base class handles the cancel.
        super.onCancel(dialog);
    }

    /**
     * The order below matters: shownFlag comes first, then the listeners, then the vault observer,
     * and the mode comes last.
     */
    public void setupViews(final Dialog dialog) {
        LOG.trace("");
        shownFlag = new PrefsShownFlag(getContext());

        // These are starting values only. Modes such as DefaultMode and SavedMode then set
        // emailLayout and the footer again from the server's data and the mode.
        binding.emailLayout.setVisibility(View.GONE);
        binding.footerText.setVisibility(View.GONE);
        binding.phoneToggle.setChecked(false);

        // A click sets phoneToggle to the opposite of the state it reports at that moment. While
        // the toggle is visible, its checked value is sent as isSaveOSPassword on submit.
        binding.phoneToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final boolean checked = !binding.phoneToggle.isChecked();
                binding.phoneToggle.setChecked(checked);
            }
        });

        // Besides flipping the checked state, a click shows or hides the domain row and stores the
        // new state in preferences. A later dialog in DefaultMode or SavedMode then opens with the
        // row shown even when the server has no domain.
        binding.emailToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final boolean checked = binding.emailToggle.isChecked();
                binding.emailToggle.setChecked(!checked);
                binding.emailLayout.setVisibility(!checked ? View.VISIBLE : View.GONE);
                shownFlag.setShown(!checked);
            }
        });

        // One watcher serves all four fields, and only afterTextChanged acts: it asks the current
        // mode to recompute whether submit is enabled.
        final TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                refreshSubmitState();
            }
        };

        // Text set from code, such as mode prefills, vault picks and credential lookups, also
        // fires this watcher, so the submit state follows those changes too.
        binding.firstName.addTextChangedListener(textWatcher);
        binding.emailInput.addTextChangedListener(textWatcher);
        binding.phoneInput.addTextChangedListener(textWatcher);
        binding.lastName.addTextChangedListener(textWatcher);

        // The vault icon sits on firstNameLayout, so modes that hide firstNameLayout also hide this entry
        // point.
        if (args.vaultEnabled) {
            // The tap only starts the load. Entries arrive later through the
            // vaultViewModel.computers observer registered below, which opens the picker.
            // vaultViewModel is assigned further down in this method, before any tap can reach
            // this listener.
            binding.firstNameLayout.setEndIconVisible(true);
            binding.firstNameLayout.setEndIconOnClickListener(view -> {
                vaultViewModel.loadComputers(vaultKeySource.get());
            });
        } else {
            binding.firstNameLayout.setEndIconVisible(false);
        }

        // Enter on phoneInput only moves focus to firstName; it never submits.
        binding.phoneInput.setOnKeyListener((view, keyCode, keyEvent) -> {
            if (keyCode == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_UP) {
                binding.firstName.requestFocus();
                return true;
            }

            return false;
        });

        // Enter on emailInput submits once firstName has text, without checking the mode's
        // updateSubmitEnabled rule. It returns false after submitting, so the key event carries
        // on. With firstName empty, focus moves there and the event is consumed.
        binding.emailInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                if (keyCode == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_UP) {
                    // host holds the trimmed text of firstName, the same field that every mode
                    // except CustomMode requires before submit is enabled.
                    final String host = getHostInput();
                    if (!TextUtils.isEmpty(host)) {
                        binding.submitActionAction.performClick();
                    } else {
                        binding.firstName.requestFocus();
                        return true;
                    }
                }
                return false;
            }
        });

        // The same icon tap either opens or closes the saved-domain popup; see showServerPopup.
        binding.emailLayout.setEndIconOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showServerPopup(savedHosts);
            }
        });

        // Sets a sans-serif font and gray hint color on the password field lastName.
        binding.lastName.setTypeface(Typeface.SANS_SERIF);
        binding.lastName.setHintTextColor(Color.GRAY);

        binding.submitActionAction.setOnClickListener(view -> {
            // The soft keyboard is hidden before the dialog's window goes away with the fragment
            // removal below.
            final InputMethodManager imm = (InputMethodManager) getDialog().getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            final Window window = getDialog().getWindow();
            imm.hideSoftInputFromWindow(window.getDecorView().getWindowToken(), 0);

            // port is null, not "", when phoneInput is hidden; os_domain is "" when emailToggle is
            // unchecked, whatever emailInput holds.
            final String port = binding.phoneInput.isShown() ? binding.phoneInput.getText().toString().trim() : null;
            // firstName is sent as the user, trimmed. lastName is sent as the password through
            // getUsername and is not trimmed, so leading and trailing spaces stay part of it.
            final String user = getHostInput();
            final String password = getUsername();
            final String os_domain = binding.emailToggle.isChecked() ? binding.emailInput.getText().toString().trim() : "";
            // isSaveOSPassword is three-state: null means the save option was not offered because
            // phoneToggle is hidden, true or false is the user's choice.
            Boolean isSaveOSPassword = null;
            if (binding.phoneToggle.getVisibility() == View.VISIBLE) {
                isSaveOSPassword = binding.phoneToggle.isChecked();
            }

            // When args is null no result is posted, but the fragment is still removed and the
            // progress state is still set.
            if (args != null) {
                // In MODE_9 the result is built from the SshServer held by formContext (set by
                // ServerListMode), with the firstName and lastName values written over its user
                // and password.
                if (formContext.isPassiveMode2()) {
                    // sshPort and sshTimeout from Args are passed to setCol and setRow. The server
                    // is the one ServerListMode stored, either the first passive server or the
                    // last one selected from the popup.
                    SshServer.Builder builder = formContext.getServer().editor()
                            .setUser(user)
                            .setPwd(password)
                            .setCol(args.sshPort)
                            .setRow(args.sshTimeout);

                    // The server's host is replaced only when phoneInput is shown and holds text.
                    // Otherwise the selected server keeps its own host.
                    if (!TextUtils.isEmpty(port)) {
                        builder.setHost(port);
                    }
                    // In MODE_9, sshEnabled carries isSaveOSPassword, which is null when the
                    // selected server type hid phoneToggle.
                    final ResultArgs resultArgs = new ResultArgs(builder.build(), isSaveOSPassword, true);
                    getParentFragmentManager().setFragmentResult(
                            TAG,
                            resultArgs.toBundle()
                    );
                } else {
                    // Field mapping: host gets phoneInput's text (or null), user gets firstName,
                    // password gets lastName, key gets the domain or "", id gets args.serverId,
                    // and sshEnabled gets isSaveOSPassword. For example, firstName "ops", lastName
                    // "pw", domain toggle off and phoneInput hidden give host null, user "ops",
                    // password "pw", key "".
                    ResultArgs resultArgs = new ResultArgs(port, user, password, os_domain, args.serverId, isSaveOSPassword, true);
                    getParentFragmentManager().setFragmentResult(
                            TAG,
                            resultArgs.toBundle()
                    );
                }
            }

            // The removal goes through the activity's fragment manager, while results go to the
            // parent fragment manager. A failed commit is only logged, and the progress state
            // below is still set.
            try {
                requireActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .remove(InputOscDialogFragment.this)
                        .commit();
            } catch (Exception e) {
                LOG.error("dismiss dialog exception:\n", e);
            }

            // This is set after both the result and the removal request.
            connectViewModel.setState(ProgressViewModel.ProgressState.PROGRESSING);
        });

        // cancel() goes through onCancel, so this button also posts the cancel result.
        binding.actionNav.setOnClickListener(view -> dialog.cancel());

        // This runs once the dialog is on screen, so the submit state matches the values the mode
        // filled in.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                refreshSubmitState();
            }
        });

        // The application context must implement AppComponent. The cast here and in PrefsShownFlag
        // throws a ClassCastException otherwise.
        final AppComponent app = (AppComponent) getContext().getApplicationContext();
        vaultKeySource = app.getLookupInfo();

        // The cipher is given the crypto object from app security, or null when getSecurity
        // returns null.
        final VaultCipher vaultCipher = new VaultCipher(
                null == app.getSecurity() ? null : app.getSecurity().getCrypto(getContext())
        );

        // Scoped to the activity and built through a factory with the cipher and resources, so
        // repeated dialogs in one activity share the same VaultViewModel.
        vaultViewModel = new ViewModelProvider(getActivity(),
                new VaultViewModelFactory(vaultCipher,
                        getResources())).get(VaultViewModel.class);

        // Null resources are ignored. LOADING opens a single progress dialog, SUCCESS closes it
        // and opens the vault picker with the loaded entries, and ERROR closes it and shows a tip
        // with the resource's message.
        vaultViewModel.computers.observe(this, resource -> {
            if (resource == null) {
                return;
            }
            switch (resource.status) {
                case LOADING:
                    showProgress(getString(R.string.vault_loading));
                    break;
                case SUCCESS:
                    dismissProgress();
                    showVaultDialog(resource.data);
                    break;
                case ERROR:
                    dismissProgress();
                    showTip(getString(R.string.vault_error_title), resource.message);
                    break;
            }
        });

        // Back and outside taps cancel only when showPassword is set. actionNav calls
        // dialog.cancel() directly, which still cancels and posts the cancel result either way.
        setCancelable(args.showPassword);
        // The mode is bound last, after every listener and the vault observer exist. bindCommon
        // replaces the lastName key listener and fills fields, which fires the TextWatcher;
        // formMode is assigned before bindCommon runs, so those refreshes already reach the new
        // mode.
        setFormMode(formContext.createMode());
    }

    /**
     * ServerListMode reads this each time it looks up credentials, both during bindCommon and on
     * later popup selections. While it is null no lookup happens and the fields keep their values.
     */
    public void setServerListData(LiveData<List<Credential>> serverListData) {
        this.serverListData = serverListData;
    }

    /**
     * Both the progress dialog and this fragment are looked up in the parent fragment manager. If
     * no progress dialog is found this does nothing; otherwise it is dismissed and then removed in
     * a separate transaction.
     */
    private void dismissProgress() {
        final FragmentManager fm = getParentFragmentManager();
        final DialogFragment dialogFragment = (DialogFragment) fm.findFragmentByTag("ProgressDialogFragment");

        if (null != dialogFragment) {
            dialogFragment.dismiss();

            fm.beginTransaction()
                    .remove(dialogFragment)
                    .commit();
        }
    }

    /**
     * Despite the name, this returns the password field lastName, without trimming; submit sends
     * it as the password.
     */
    private String getUsername() {
        return binding.lastName.getText().toString();
    }

    /**
     * Same value as FormContext.getHostInput: the trimmed text of firstName.
     */
    private String getHostInput() {
        return binding.firstName.getText().toString().trim();
    }

    /**
     * The null check lets the TextWatcher and the show listener fire before a mode is set.
     */
    private void refreshSubmitState() {
        if (formMode != null) {
            formMode.updateSubmitEnabled();
        }
    }

    /**
     * formMode is assigned before bindCommon, so watcher refreshes set off by its setText calls
     * already reach the new mode. The explicit updateSubmitEnabled afterwards covers modes whose
     * prefill left the text unchanged and so fired no watcher.
     */
    private void setFormMode(FormMode mode) {
        LOG.trace("");
        formMode = mode;

        if (formMode != null) {
            formMode.bindCommon();
            formMode.updateSubmitEnabled();
        }
    }

    /**
     * On first use this builds a non-focusable popup: a list when groupsList has items, or the
     * placeholder textView when it is null or empty. Picking a row writes it into emailInput and
     * closes the popup. Each later call toggles the popup, and its width is matched to emailInput
     * at the moment it opens.
     */
    private void showServerPopup(List<String> groupsList) {
        if (serverPopup == null) {
            final RecyclerListBinding2 popView = RecyclerListBinding2.inflate(getLayoutInflater(), null, false);
            serverPopup = new PopupWindow(popView.getRoot(), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
            serverPopup.setOutsideTouchable(true);

            if (groupsList != null && groupsList.size() != 0) {
                popView.textView.setVisibility(View.GONE);
                popView.arrayList.setVisibility(View.VISIBLE);
                popView.arrayList.setLayoutManager(new LinearLayoutManager(getContext()));
                final StringListAdapter2 currAdapter = new StringListAdapter2(groupsList, getContext(), new StringListAdapter2.OnStringClickListener() {
                    @Override
                    public void onStringClick(String str) {
                        binding.emailInput.setText(str);
                        serverPopup.dismiss();
                    }
                });
                popView.arrayList.setAdapter(currAdapter);
            } else {
                popView.textView.setVisibility(View.VISIBLE);
                popView.arrayList.setVisibility(View.GONE);
            }
        }

        if (serverPopup.isShowing()) {
            serverPopup.dismiss();
        } else {
            serverPopup.setWidth(binding.emailInput.getWidth());
            serverPopup.showAsDropDown(binding.emailInput);
        }
    }

    /**
     * If a progress dialog with this tag already exists this does nothing, so repeated LOADING
     * states do not stack dialogs. executePendingTransactions makes the new dialog findable by tag
     * at once for dismissProgress; exceptions from showing are logged and swallowed.
     */
    private void showProgress(String message) {
        final FragmentManager fm = getParentFragmentManager();
        DialogFragment dialogFragment = (DialogFragment) fm.findFragmentByTag("ProgressDialogFragment");

        if (null != dialogFragment) {
            return;
        }
        dialogFragment = ProgressDialogFragment.newInstanceWithTitle(message, null);

        try {
            dialogFragment.show(fm, "ProgressDialogFragment");
            fm.executePendingTransactions();
        } catch (Exception e) {
            LOG.warn("Exception:\n", e);
        }
    }

    /**
     * A tip already showing under TIP_DIALOG_TAG makes this return without showing the new title
     * and message.
     */
    private void showTip(String title, String message) {
        final FragmentManager fm = getParentFragmentManager();

        final CommonDialog dlg = (CommonDialog) fm.findFragmentByTag(TIP_DIALOG_TAG);
        if (dlg != null) {
            LOG.warn("dialog has show");
            return;
        }

        new CommonDialog.Builder()
                .setCancelable(true)
                .setTitle(title)
                .setMessage(message)
                .create()
                .show(fm, TIP_DIALOG_TAG);
    }

    /**
     * At most one vault picker at a time. On a pick, firstName and lastName are filled, which
     * fires the watcher. The domain row is filled only when the entry's domain is in savedHosts:
     * for example "CORP" with savedHosts ["CORP", "LAB"] checks emailToggle, shows the row and
     * sets "CORP", while "OTHER" leaves the row as it was. Checking emailToggle here does not
     * store the state through shownFlag.
     */
    private void showVaultDialog(List<VaultEntry> data) {
        final FragmentManager fm = getParentFragmentManager();

        final VaultDialogFragment diffFragment = (VaultDialogFragment) fm.findFragmentByTag("GalsarioVaultDialog");
        if (null != diffFragment) {
            return;
        }

        final VaultDialogFragment fragment = VaultDialogFragment.newInstance(data);
        fragment.setOnItemSelectedListener(computer -> {
            // firstName receives the entry's username and lastName its password.
            binding.firstName.setText(computer.getUsername());
            binding.lastName.setText(computer.getPassword());

            if (savedHosts != null
                    && !TextUtils.isEmpty(computer.getOsDomain())
                    && savedHosts.contains(computer.getOsDomain())) {
                binding.emailToggle.setChecked(true);
                binding.emailLayout.setVisibility(View.VISIBLE);
                binding.emailInput.setText(computer.getOsDomain());
            }
        });

        fragment.show(fm, "GalsarioVaultDialog");
    }

    /**
     * An immutable launch description built only through Builder. Being Serializable, its server
     * and serverGroup objects must also be serializable for the arguments bundle to be written.
     * showPassword drives setCancelable, and mode, portType, hideHost, keyAuth, vaultEnabled and
     * serverGroup drive the choice and setup of the form mode.
     */
    public static class Args implements Serializable {
        @StringRes
        private final int titleResId;
        private final String title;
        @StringRes
        private final int messageResId;
        private final String message;
        @StringRes
        private final int hintResId;
        private final String hint;
        @StringRes
        private final int labelResId;
        private final String label;

        private final boolean showPassword;

        private final ServerBean server;
        private final long serverId;

        private final int mode;
        private final int portType;

        private final boolean hideHost;
        private final boolean keyAuth;

        private final boolean vaultEnabled;

        private final SshEvent.OscEvent serverGroup;

        private final int sshPort;
        private final int sshTimeout;

        /**
         * Reads the value stored by toBundle under the canonical class name. It returns null when
         * the bundle holds no such entry.
         */
        public static Args fromBundle(@NonNull Bundle bundle) {
            return (Args) bundle.getSerializable(Args.class.getCanonicalName());
        }

        public void toBundle(@NonNull Bundle bundle) {
            bundle.putSerializable(Args.class.getCanonicalName(), this);
        }

        /**
         * Copies every builder field, so changing the builder after build() does not affect the
         * Args already built.
         */
        private Args(Builder builder) {
            this.title = builder.title;
            this.titleResId = builder.titleResId;
            this.message = builder.message;
            this.messageResId = builder.messageResId;
            this.hint = builder.hint;
            this.hintResId = builder.hintResId;
            this.label = builder.label;
            this.labelResId = builder.labelResId;

            this.showPassword = builder.showPassword;
            this.server = builder.server;
            this.serverId = builder.serverId;

            this.mode = builder.mode;

            this.hideHost = builder.hideHost;
            this.keyAuth = builder.keyAuth;
            this.portType = builder.portType;
            this.vaultEnabled = builder.vaultEnabled;
            this.serverGroup = builder.serverGroup;

            this.sshPort = builder.sshPort;
            this.sshTimeout = builder.sshTimeout;
        }

        /**
         * Unset fields keep Java defaults: mode 0 matches no MODE constant and so takes
         * bindCommon's default branch, serverId is 0, the boolean flags are false, and server and
         * serverGroup are null, which gives DefaultMode with empty fields.
         */
        public static class Builder {
            private String title;
            @StringRes
            private int titleResId;
            private String message;
            @StringRes
            private int messageResId;
            private String hint;
            @StringRes
            private int hintResId;
            private String label;
            @StringRes
            private int labelResId;

            private boolean showPassword;

            private ServerBean server;
            private long serverId;

            private int mode;

            private boolean hideHost;
            private boolean keyAuth;
            /**
             * portType 0 is neither 4 nor 10, so by default no suffix is added to the title for
             * server types 3 and 5.
             */
            private int portType = 0;
            private boolean vaultEnabled;

            private SshEvent.OscEvent serverGroup;
            private int sshPort;
            private int sshTimeout;


            public Builder setLabelResId(@StringRes int labelResId) {
                this.labelResId = labelResId;
                return this;
            }

            public Builder setLabel(String label) {
                this.label = label;
                return this;
            }

            public Builder setKeyAuth(boolean val) {
                this.keyAuth = val;
                return this;
            }

            public Builder setHintResId(@StringRes int hintResId) {
                this.hintResId = hintResId;
                return this;
            }

            public Builder setHint(String hint) {
                this.hint = hint;
                return this;
            }

            public Builder setVaultEnabled(boolean val) {
                this.vaultEnabled = val;
                return this;
            }

            public Builder setServer(ServerBean server) {
                this.server = server;
                return this;
            }

            public Builder setPortType(int portType) {
                this.portType = portType;
                return this;
            }

            public Builder setServerGroup(SshEvent.OscEvent serverGroups) {
                this.serverGroup = serverGroups;
                return this;
            }

            public Builder setSshPort(int sshPort) {
                this.sshPort = sshPort;
                return this;
            }

            public Builder setSshTimeout(int sshTimeout) {
                this.sshTimeout = sshTimeout;
                return this;
            }

            public Builder setTitleResId(@StringRes int titleResId) {
                this.titleResId = titleResId;
                return this;
            }

            public Builder setTitle(String title) {
                this.title = title;
                return this;
            }

            /**
             * Each call creates a new Args from the builder's current values, so one builder can
             * produce several variants.
             */
            public Args build() {
                return new Args(this);
            }

            public Builder setServerId(long id) {
                this.serverId = id;
                return this;
            }

            public Builder setShowPassword(boolean showPassword) {
                this.showPassword = showPassword;
                return this;
            }

            public Builder setHideHost(boolean hideHost) {
                this.hideHost = hideHost;
                return this;
            }

            public Builder setMode(int mode) {
                this.mode = mode;
                return this;
            }

            public Builder setMessage(String message) {
                this.message = message;
                return this;
            }

            public Builder setMessageResId(@StringRes int messageResId) {
                this.messageResId = messageResId;
                return this;
            }
        }
    }

    /**
     * The result posted under TAG. The credential-form constructor fills the string fields and id.
     * The server constructor fills only sshServer, sshEnabled and save. The no-argument
     * constructor leaves everything empty with save false. sshEnabled is a Boolean so that null
     * can mean the save option was not offered.
     */
    public static class ResultArgs implements Serializable {
        public final String host;
        public final String user;
        public final String password;
        public final String key;
        public final long id;
        public final SshServer sshServer;

        public final Boolean sshEnabled;
        public final boolean save;

        /**
         * Pair of toBundle: it reads the same canonical-name key and returns null when that key is
         * absent.
         */
        public static ResultArgs fromBundle(@NonNull Bundle bundle) {
            return (ResultArgs) bundle.getSerializable(ResultArgs.class.getCanonicalName());
        }

        /**
         * Used on submit outside MODE_9. sshServer is always null here, so readers can tell the
         * two result shapes apart by that field.
         */
        public ResultArgs(
                String host,
                String user,
                String password,
                String key,
                long id,
                Boolean sshEnabled,
                boolean save) {
            this.host = host;
            this.user = user;
            this.password = password;
            this.key = key;
            this.id = id;
            this.sshEnabled = sshEnabled;
            this.save = save;
            this.sshServer = null;
        }

        /**
         * Used in MODE_9. The string fields are null and id is 0; everything the caller needs
         * travels inside server.
         */
        public ResultArgs(
                SshServer server,
                Boolean sshEnabled,
                boolean save) {
            this.host = null;
            this.user = null;
            this.password = null;
            this.key = null;
            this.id = 0;
            this.sshEnabled = sshEnabled;
            this.save = save;

            this.sshServer = server;
        }

        /**
         * Posted on cancel outside MODE_9: nothing entered, sshEnabled null, save false.
         */
        public ResultArgs() {
            this.host = null;
            this.user = null;
            this.password = null;
            this.key = null;
            this.id = 0;
            this.sshEnabled = null;
            this.save = false;
            this.sshServer = null;
        }

        /**
         * Each call returns a new Bundle holding only this object, under the key fromBundle reads.
         */
        public Bundle toBundle() {
            final Bundle bundle = new Bundle();
            bundle.putSerializable(ResultArgs.class.getCanonicalName(), this);
            return bundle;
        }
    }

    /**
     * The flag is kept in app preferences, so the last state of emailToggle carries over to later
     * dialogs; it is false until first set.
     */
    private static class PrefsShownFlag implements ShownFlag {
        /**
         * The preference key under which emailToggle's last state is stored.
         */
        private final static String SHOWN_DOMAIN_KEY = "SP_KEY_SHOWN_DOMAIN";

        private final RemotePreferences prefs;

        public PrefsShownFlag(Context context) {
            prefs = ((AppComponent) context.getApplicationContext()).registerPrefListener(null);
        }

        @Override
        public void setShown(boolean shown) {
            // apply() updates the in-memory preferences at once and writes to disk in the
            // background, so isShown sees the new value right away.
            prefs.getSharedPreferences().edit().putBoolean(SHOWN_DOMAIN_KEY, shown).apply();
        }

        @Override
        public boolean isShown() {
            return prefs.getSharedPreferences().getBoolean(SHOWN_DOMAIN_KEY, false);
        }
    }

    /**
     * Lets FormContext.hasSavedKey read the emailToggle state without knowing how it is stored.
     */
    private interface ShownFlag {
        void setShown(boolean shown);

        boolean isShown();
    }

    /**
     * Base of the four modes. Subclasses call super.bindCommon first and then overwrite fields,
     * focus and styling, so the subclass always has the last word.
     */
    private static abstract class FormMode {
        protected final FormContext form;

        public FormMode(FormContext form) {
            this.form = form;
        }

        public void bindCommon() {
            // Hiding phoneToggle also makes submit send isSaveOSPassword as null, because submit
            // reads the toggle only while it is visible.
            if (!form.isHostEditable()) {
                form.binding.phoneToggle.setVisibility(View.GONE);
                form.binding.phoneToggle.setChecked(false);
            }

            // Every subclass requests focus again after this, so focus set here never lasts.
            // Titles set here survive only in DefaultMode when the server type is null or not one
            // it handles. The lastName clearing is overwritten by the modes that prefill a saved
            // password from the server.
            switch (form.getPassiveMode()) {
                // MODE_1 leaves the title as it is, unlike MODE_2, which is otherwise the same.
                case MODE_1:
                    form.binding.footerText.setVisibility(View.VISIBLE);
                    form.binding.footerText.setText(R.string.osc_footer_password);
                    form.binding.lastName.setText("");
                    form.binding.lastName.requestFocus();
                    break;
                case MODE_2:
                    form.binding.titleText.setText(R.string.osc_title);
                    form.binding.footerText.setVisibility(View.VISIBLE);
                    form.binding.footerText.setText(R.string.osc_footer_password);
                    form.binding.lastName.setText("");
                    form.binding.lastName.requestFocus();
                    break;
                // MODE_3 sets only the title and hides the footer; it changes neither focus nor
                // field text.
                case MODE_3:
                    form.binding.titleText.setText(R.string.osc_title);
                    form.binding.footerText.setVisibility(View.GONE);
                    break;
                case MODE_4:
                    form.binding.titleText.setText(R.string.osc_title);
                    form.binding.footerText.setVisibility(View.VISIBLE);
                    form.binding.footerText.setText(R.string.osc_footer_mode_4);
                    form.binding.firstName.requestFocus();
                    break;
                case MODE_5:
                    form.binding.titleText.setText(R.string.osc_title);
                    form.binding.footerText.setVisibility(View.VISIBLE);
                    form.binding.footerText.setText(R.string.osc_footer_mode_5);
                    form.binding.firstName.requestFocus();
                    break;
                case MODE_6:
                    form.binding.titleText.setText(R.string.osc_title);
                    form.binding.footerText.setVisibility(View.VISIBLE);
                    form.binding.footerText.setText(R.string.osc_footer_mode_6);
                    form.binding.lastName.requestFocus();
                    break;
                // MODE_8 shows its own footer but does not set a title.
                case MODE_8:
                    form.binding.footerText.setText(R.string.osc_footer_mode_8);
                    form.binding.footerText.setVisibility(View.VISIBLE);
                    break;
                // Reached by MODE_NONE, MODE_7, MODE_9 and any other value, including the builder
                // default 0.
                default:
                    form.binding.footerText.setVisibility(View.GONE);
                    break;
            }
        }

        /**
         * Called after every text change in the four watched fields, once after bindCommon, and
         * again when the dialog is shown.
         */
        public abstract void updateSubmitEnabled();
    }

    /**
     * An inner class, so it reads the fragment's args, shownFlag and serverListData directly. The
     * static mode classes reach that state only through this object.
     */
    private class FormContext {
        public final FormScrollBinding binding;

        /**
         * Set only by ServerListMode. It stays null in the other modes, and in MODE_9 submit
         * builds its result from this server.
         */
        public SshServer server;

        public FormContext(FormScrollBinding binding) {
            this.binding = binding;
        }

        /**
         * The server type is checked before the mode. For example, args.server type 11 with mode
         * MODE_9 gives SavedMode, not ServerListMode. Every branch returns a mode, so setFormMode
         * never receives null from here.
         */
        public FormMode createMode() {
            FormMode mode;
            if (isSshType()) {
                mode = new SavedMode(this);
            } else if (isOtherSshType()) {
                mode = new CustomMode(this);
            } else if (isPassiveMode2()) {
                mode = new ServerListMode(this);
            } else {
                mode = new DefaultMode(this);
            }
            return mode;
        }

        public Context getContext() {
            return InputOscDialogFragment.this.getContext();
        }

        public Dialog getDialog() {
            return InputOscDialogFragment.this.getDialog();
        }

        public Fragment getFragment() {
            return InputOscDialogFragment.this;
        }

        public int getPassiveMode() {
            // Returns Args.mode unchanged. It is the value bindCommon switches on, and it can be
            // one of the MODE constants or any other int.
            return args.mode;
        }

        /**
         * Reads phoneInput; getHostInput reads firstName and getPassword reads lastName. The
         * submit rules are written in these names.
         */
        public final String getUser() {
            return binding.phoneInput.getText().toString().trim();
        }

        public final String getPassword() {
            return binding.lastName.getText().toString();
        }

        /**
         * Returns whatever was last given to setServerListData, or null.
         */
        public LiveData<List<Credential>> getServerListData() {
            return serverListData;
        }

        public SshServer getServer() {
            return server;
        }

        /**
         * Returns the server's OS domain, or "" without a server. Modes use it to prefill
         * emailInput.
         */
        public String getServerName() {
            final ServerBean sb = args.server;
            return null != sb ? sb.getOsDomain() : "";
        }

        /**
         * Returns null rather than an empty list when Args has no server, so callers check for
         * null before the size.
         */
        public List<String> getServerGroups() {
            final ServerBean sb = args.server;
            return null != sb ? sb.getOsDomainList() : null;
        }

        /**
         * Returns the server's name, shown in descriptionText by every mode; "" without a server.
         */
        public String getServerHost() {
            final ServerBean sb = args.server;
            return null != sb ? sb.getName() : "";
        }

        /**
         * Returns the saved OS user, which DefaultMode and SavedMode prefill into firstName.
         */
        public String getServerUser() {
            final ServerBean sb = args.server;
            return null != sb ? sb.getOsUser() : "";
        }

        /**
         * Returns the saved OS password, which DefaultMode, SavedMode and CustomMode prefill into
         * lastName.
         */
        public String getServerKey() {
            final ServerBean sb = args.server;
            return null != sb ? sb.getOsPassword() : "";
        }

        /**
         * Returns null without a server. Callers null-check before comparing it or switching on
         * it, since unboxing null would throw.
         */
        public Integer getServerType() {
            final ServerBean sb = args.server;
            return null != sb ? sb.getType() : null;
        }

        public int getPortType() {
            return args.portType;
        }

        /**
         * Returns null when Args has no serverGroup. ServerListMode treats that the same as an
         * empty array.
         */
        public SshServer[] getServers() {
            return null != args.serverGroup ? args.serverGroup.servers : null;
        }

        public final String getHostInput() {
            return binding.firstName.getText().toString().trim();
        }

        /**
         * False when Args.hideHost is set, and in that case bindCommon hides and unchecks
         * phoneToggle.
         */
        public boolean isHostEditable() {
            return !args.hideHost;
        }

        public boolean isKeyAuth() {
            return args.keyAuth;
        }

        public boolean isSshType() {
            Integer type = getServerType();
            // type 11 selects SavedMode in createMode.
            return type != null && 11 == type;
        }

        public boolean hasSavedKey() {
            // Returns the emailToggle state the user last chose in any dialog. It is false until
            // the toggle is first clicked.
            return shownFlag.isShown();
        }

        public boolean isPassiveMode2() {
            // True for MODE_9. createMode, onCancel and submit all use it.
            return args.mode == MODE_9;
        }

        public boolean isOtherSshType() {
            Integer type = getServerType();
            // type 14 selects CustomMode in createMode, unless type 11 matched first.
            return type != null && 14 == type;
        }

        /**
         * Returns this so calls can be chained. ServerListMode calls it on each successful
         * selection and for the first passive server.
         */
        public FormContext setServer(SshServer server) {
            this.server = server;
            return this;
        }
    }

    /**
     * Used when the server type is neither 11 nor 14 and the mode is not MODE_9, including when
     * Args has no server at all. In that case the fields are filled with "", and the title and
     * styling come only from bindCommon and the layout.
     */
    private static class DefaultMode extends FormMode {
        public DefaultMode(FormContext form) {
            super(form);
        }

        @Override
        public void bindCommon() {
            super.bindCommon();
            LOG.trace("");
            form.binding.firstName.requestFocus();

            // With phoneLayout hidden, phoneInput is not shown, so submit sends port as null.
            form.binding.phoneLayout.setVisibility(View.GONE);
            form.binding.firstNameLayout.setVisibility(View.VISIBLE);
            form.binding.firstName.setText(form.getServerUser());
            form.binding.lastName.setText(form.getServerKey());
            form.binding.descriptionText.setText(form.getServerHost());

            List<String> groups = form.getServerGroups();
            String os_domain = form.getServerName();

            // The domain falls back to the first group. For example, domain "" with groups
            // ["CORP", "LAB"] gives "CORP" and shows the row. Domain "" with no groups and no
            // saved flag hides the row and unchecks emailToggle, so submit sends "".
            if (groups != null && groups.size() > 0 && TextUtils.isEmpty(os_domain)) {
                os_domain = groups.get(0);
            }

            final boolean shown = !TextUtils.isEmpty(os_domain) || form.hasSavedKey();
            form.binding.emailToggle.setChecked(shown);
            form.binding.emailLayout.setVisibility(shown ? View.VISIBLE : View.GONE);
            // The text is set even when the row is hidden, but submit reads it only while
            // emailToggle is checked.
            form.binding.emailInput.setText(os_domain);

            Integer type = form.getServerType();
            LOG.debug("type:{}", type);
            // Types not listed below keep the window background, header image and button tint from
            // the layout or from earlier code, and get no type-specific hints.
            if (type != null) {

                final int portType = form.getPortType();
                final Resources resources = form.getContext().getResources();

                String hostHint;
                String passwordHint;
                String title;
                switch (type) {
                    // Types 0, 1 and 6 share the host styling and the plain user and password
                    // hints.
                    case 0:
                    case 1:
                    case 6:
                        title = resources.getString(R.string.osc_title);
                        form.getDialog().getWindow().setBackgroundDrawableResource(R.color.dialog_bg_host);
                        form.binding.brandImage.setBackgroundResource(R.drawable.header_host);
                        form.binding.titleText.setText(title);
                        form.binding.submitActionAction.setBackgroundTintList(ContextCompat.getColorStateList(form.getContext(), R.color.button_tint_host));

                        hostHint = resources.getString(R.string.user_name);
                        passwordHint = resources.getString(R.string.os_credentials_password);
                        form.binding.lastNameLayout.setHint(passwordHint);
                        form.binding.firstNameLayout.setHint(hostHint);
                        break;
                    // Type 2 uses the same title and hints as the host case, with its own colors
                    // and header.
                    case 2:
                        title = resources.getString(R.string.osc_title);
                        form.getDialog().getWindow().setBackgroundDrawableResource(R.color.dialog_bg_lms);
                        form.binding.brandImage.setBackgroundResource(R.drawable.header_lms);
                        form.binding.titleText.setText(title);
                        form.binding.submitActionAction.setBackgroundTintList(ContextCompat.getColorStateList(form.getContext(), R.color.button_tint_lms));

                        hostHint = resources.getString(R.string.user_name);
                        passwordHint = resources.getString(R.string.os_credentials_password);
                        form.binding.lastNameLayout.setHint(passwordHint);
                        form.binding.firstNameLayout.setHint(hostHint);
                        break;
                    // The title is filled with the server label through a format string. portType
                    // 4 or 10 then appends a space and a suffix, so with portType 10 the title
                    // becomes the formatted title, a space and the suffix text.
                    case 3: {
                        title = String.format(resources.getString(R.string.osc_title_format), resources.getString(R.string.label_rdp_server));
                        form.getDialog().getWindow().setBackgroundDrawableResource(R.color.dialog_bg_rdp_server);
                        form.binding.brandImage.setBackgroundResource(R.drawable.header_rdp_server);
                        form.binding.titleText.setText(title);
                        form.binding.submitActionAction.setBackgroundTintList(ContextCompat.getColorStateList(form.getContext(), R.color.button_tint_host));

                        if (4 == portType || 10 == portType) {
                            form.binding.titleText.setText(title + " " + resources.getString(R.string.osc_title_suffix));
                        }

                        hostHint = String.format(resources.getString(R.string.osc_user_hint_format), resources.getString(R.string.label_rdp_server));
                        passwordHint = String.format(resources.getString(R.string.osc_password_hint_format), resources.getString(R.string.label_rdp_server));
                        form.binding.lastNameLayout.setHint(passwordHint);
                        form.binding.firstNameLayout.setHint(hostHint);
                    }
                    break;
                    // The same title rule as type 3 with the other label, including the portType 4
                    // or 10 suffix, but with the button tint used for server lists.
                    case 5:
                        title = String.format(resources.getString(R.string.osc_title_format), resources.getString(R.string.label_rdp));
                        form.getDialog().getWindow().setBackgroundDrawableResource(R.color.dialog_bg_rdp);
                        form.binding.brandImage.setBackgroundResource(R.drawable.header_rdp);
                        form.binding.titleText.setText(title);
                        form.binding.submitActionAction.setBackgroundTintList(ContextCompat.getColorStateList(form.getContext(), R.color.button_tint_ssh_list));

                        if (4 == portType || 10 == portType) {
                            form.binding.titleText.setText(title + " " + resources.getString(R.string.osc_title_suffix));
                        }

                        hostHint = String.format(resources.getString(R.string.osc_user_hint_format), resources.getString(R.string.label_rdp));
                        passwordHint = String.format(resources.getString(R.string.osc_password_hint_format), resources.getString(R.string.label_rdp));
                        form.binding.lastNameLayout.setHint(passwordHint);
                        form.binding.firstNameLayout.setHint(hostHint);

                        break;
                    // Types 4 and 15 get identical styling and hints.
                    case 4:
                        title = String.format(resources.getString(R.string.osc_title_format), resources.getString(R.string.label_citrix));
                        form.getDialog().getWindow().setBackgroundDrawableResource(R.color.dialog_bg_citrix);
                        form.binding.brandImage.setBackgroundResource(R.drawable.header_citrix);
                        form.binding.titleText.setText(title);
                        form.binding.submitActionAction.setBackgroundTintList(ContextCompat.getColorStateList(form.getContext(), R.color.button_tint_citrix));

                        hostHint = String.format(resources.getString(R.string.osc_user_hint_format), resources.getString(R.string.label_citrix));
                        passwordHint = String.format(resources.getString(R.string.osc_password_hint_format), resources.getString(R.string.label_citrix));
                        form.binding.lastNameLayout.setHint(passwordHint);
                        form.binding.firstNameLayout.setHint(hostHint);
                        break;
                    case 15:
                        title = String.format(resources.getString(R.string.osc_title_format), resources.getString(R.string.label_citrix));
                        form.getDialog().getWindow().setBackgroundDrawableResource(R.color.dialog_bg_citrix);
                        form.binding.brandImage.setBackgroundResource(R.drawable.header_citrix);
                        form.binding.titleText.setText(title);
                        form.binding.submitActionAction.setBackgroundTintList(ContextCompat.getColorStateList(form.getContext(), R.color.button_tint_citrix));

                        hostHint = String.format(resources.getString(R.string.osc_user_hint_format), resources.getString(R.string.label_citrix));
                        passwordHint = String.format(resources.getString(R.string.osc_password_hint_format), resources.getString(R.string.label_citrix));
                        form.binding.lastNameLayout.setHint(passwordHint);
                        form.binding.firstNameLayout.setHint(hostHint);
                        break;
                }
            }

            // Enter on the password field submits when allowed; otherwise it moves focus to the
            // domain field if shown, else to firstName, and consumes the key.
            form.binding.lastName.setOnKeyListener(new View.OnKeyListener() {
                // A view holds one OnKeyListener, so this replaces any listener an earlier mode
                // set on lastName.
                @Override
                public boolean onKey(View view, int i, KeyEvent keyEvent) {
                    if (i == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_UP) {
                        if (form.binding.submitActionAction.isEnabled()) {
                            form.binding.submitActionAction.performClick();
                        } else {
                            if (form.binding.emailLayout.isShown()) {
                                form.binding.emailInput.requestFocus();
                            } else {
                                form.binding.firstName.requestFocus();
                            }
                            return true;
                        }
                    }
                    return false;
                }
            });
        }

        /**
         * Only firstName is required; an empty password can be submitted.
         */
        @Override
        public void updateSubmitEnabled() {
            final boolean hasHost = !TextUtils.isEmpty(form.getHostInput());
            form.binding.submitActionAction.setEnabled(hasHost);
        }
    }

    /**
     * Used for server type 11. With key authentication the extra phoneInput row is shown and takes
     * focus, and it becomes a required field for submit.
     */
    private static class SavedMode extends FormMode {
        public SavedMode(FormContext form) {
            super(form);
        }

        @Override
        public void bindCommon() {
            super.bindCommon();
            LOG.trace("");

            if (form.isKeyAuth()) {
                form.binding.phoneInput.requestFocus();
            } else {
                form.binding.firstName.requestFocus();
            }

            // Without key authentication phoneLayout is hidden, so submit sends port as null and
            // keeps the selected host unchanged.
            form.binding.phoneLayout.setVisibility(form.isKeyAuth() ? View.VISIBLE : View.GONE);
            form.binding.firstNameLayout.setVisibility(View.VISIBLE);
            form.binding.firstName.setText(form.getServerUser());
            form.binding.lastName.setText(form.getServerKey());

            form.binding.descriptionText.setText(form.getServerHost());

            List<String> groups = form.getServerGroups();
            String os_domain = form.getServerName();

            if (groups != null && groups.size() > 0 && TextUtils.isEmpty(os_domain)) {
                os_domain = groups.get(0);
            }

            // Same domain rule as DefaultMode: the server domain, else the first group, and the
            // row is shown when either is set or the saved flag is true.
            final boolean shown = !TextUtils.isEmpty(os_domain) || form.hasSavedKey();
            form.binding.emailToggle.setChecked(shown);
            form.binding.emailLayout.setVisibility(shown ? View.VISIBLE : View.GONE);
            form.binding.emailInput.setText(os_domain);

            final Resources resources = form.getContext().getResources();
            String title = resources.getString(R.string.osc_title);
            // The styling is fixed for this mode and does not depend on portType.
            form.getDialog().getWindow().setBackgroundDrawableResource(R.color.dialog_bg_ssh);
            form.binding.brandImage.setBackgroundResource(R.drawable.header_ssh);
            form.binding.titleText.setText(title);
            form.binding.submitActionAction.setBackgroundTintList(ContextCompat.getColorStateList(form.getContext(), R.color.button_tint_ssh));

            String hostHint = resources.getString(R.string.user_name);
            String passwordHint = resources.getString(R.string.os_credentials_password);
            form.binding.lastNameLayout.setHint(passwordHint);
            form.binding.firstNameLayout.setHint(hostHint);

            form.binding.lastName.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View view, int i, KeyEvent keyEvent) {
                    // When submit is disabled, focus moves to the first of these that is shown:
                    // the domain row, then phoneLayout, then firstName; the key is consumed.
                    if (i == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_UP) {
                        if (form.binding.submitActionAction.isEnabled()) {
                            form.binding.submitActionAction.performClick();
                        } else {
                            if (form.binding.emailLayout.isShown()) {
                                form.binding.emailInput.requestFocus();
                            } else if (form.binding.phoneLayout.isShown()) {
                                form.binding.phoneLayout.requestFocus();
                            } else {
                                form.binding.firstName.requestFocus();
                            }
                            return true;
                        }
                    }
                    return false;
                }
            });
        }

        /**
         * firstName is always required; with key authentication phoneInput is too. The password
         * may be empty.
         */
        @Override
        public void updateSubmitEnabled() {
            final boolean hasHost = !TextUtils.isEmpty(form.getHostInput());
            boolean submitEnabled = hasHost;
            if (form.isKeyAuth()) {
                final boolean hasUser = !TextUtils.isEmpty(form.getUser());
                // For example, with key authentication, firstName "admin" and an empty phoneInput,
                // submit stays disabled.
                submitEnabled = hasHost && hasUser;
            }
            form.binding.submitActionAction.setEnabled(submitEnabled);
        }
    }

    /**
     * Used for server type 14. firstNameLayout, emailToggle and the domain row are hidden, so only the
     * password, and phoneInput with key authentication, are entered here.
     */
    private static class CustomMode extends FormMode {
        public CustomMode(FormContext form) {
            super(form);
        }

        @Override
        public void bindCommon() {
            super.bindCommon();

            if (form.isKeyAuth()) {
                form.binding.phoneInput.requestFocus();
            } else {
                form.binding.firstName.requestFocus();
            }

            // phoneLayout follows key authentication; the domain row and firstName are hidden a
            // few lines below.
            form.binding.phoneLayout.setVisibility(form.isKeyAuth() ? View.VISIBLE : View.GONE);
            form.binding.firstNameLayout.setVisibility(View.GONE);
            // Only the password is prefilled; firstName is hidden and never filled by this mode.
            form.binding.lastName.setText(form.getServerKey());

            // The server's name is shown as the description, since no field here shows which
            // server is meant.
            form.binding.descriptionText.setText(form.getServerHost());

            form.binding.emailToggle.setVisibility(View.GONE);
            form.binding.emailLayout.setVisibility(View.GONE);

            form.getDialog().getWindow().setBackgroundDrawableResource(R.color.dialog_bg_ssh_computer);
            form.binding.brandImage.setBackgroundResource(R.drawable.header_ssh_computer);

            final Resources resources = form.getContext().getResources();
            String title = resources.getString(R.string.osc_title);
            form.binding.titleText.setText(title);

            String passwordHint = resources.getString(R.string.os_credentials_password);
            form.binding.lastNameLayout.setHint(passwordHint);

            form.binding.submitActionAction.setBackgroundTintList(ContextCompat.getColorStateList(form.getContext(), R.color.button_tint_ssh_computer));
            // Both the field and its layout are hidden, so submit sends firstName's text as it
            // stands, which this mode never prefills.
            form.binding.firstName.setVisibility(View.GONE);
            form.binding.firstNameLayout.setVisibility(View.GONE);

            form.binding.lastName.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View view, int i, KeyEvent keyEvent) {
                    // When submit is disabled, focus moves to phoneLayout if it is shown,
                    // otherwise to firstName, and the key is consumed.
                    if (i == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_UP) {
                        if (form.binding.submitActionAction.isEnabled()) {
                            form.binding.submitActionAction.performClick();
                        } else {
                            if (form.binding.phoneLayout.isShown()) {
                                form.binding.phoneLayout.requestFocus();
                            } else {
                                form.binding.firstName.requestFocus();
                            }
                            return true;
                        }
                    }
                    return false;
                }
            });
        }

        /**
         * Unlike the other modes this one gates on the password, because firstName is hidden.
         */
        @Override
        public void updateSubmitEnabled() {
            final boolean hasPwd = !TextUtils.isEmpty(form.getPassword());
            boolean submitEnabled = hasPwd;
            if (form.isKeyAuth()) {
                final boolean hasUser = !TextUtils.isEmpty(form.getUser());
                // For example, with key authentication, password "x" and an empty phoneInput,
                // submit stays disabled.
                submitEnabled = hasPwd && hasUser;
            }
            form.binding.submitActionAction.setEnabled(submitEnabled);
        }
    }

    /**
     * Used for MODE_9 when the server type is neither 11 nor 14. It lists the servers of
     * Args.serverGroup and fills credentials from serverListData for the chosen server. Its
     * serverPopup is separate from the fragment's field of the same name.
     */
    private static class ServerListMode extends FormMode {
        private PopupWindow serverPopup;

        public ServerListMode(FormContext form) {
            super(form);
        }

        /**
         * Finds the first credential whose domain equals host and, when user is non-empty, whose
         * account also equals user. On a match it fills firstName and lastName and checks
         * phoneToggle. An emitted list that is null or empty leaves the fields untouched.
         */
        private void loadCredentials(String host, String user) {
            LOG.trace("host:{}, user:{}", host, user);
            final LiveData<List<Credential>> serverListData = form.getServerListData();
            LOG.trace("cached:{}", serverListData == null);
            if (serverListData == null) {
                return;
            }

            serverListData.observe(form.getFragment(), list -> {
                LOG.trace("ob+");
                if (list == null || list.isEmpty()) {
                    return;
                }

                LOG.trace("ob-");

                String osDomain;
                String osAcct;
                String osPwd;
                boolean isMatch = false;

                for (int i = 0; i < list.size(); i++) {
                    osDomain = list.get(i).getOsDomain();
                    osAcct = list.get(i).getOsAcct();
                    osPwd = list.get(i).getOsPwd();

                    // For example, with host "srv1" and user null, the first entry whose domain is
                    // "srv1" matches whatever its account is.
                    isMatch = host.equals(osDomain);
                    if (!TextUtils.isEmpty(user)) {
                        isMatch &= user.equals(osAcct);
                    }
                    LOG.debug("isMatch:{}, os:{}, user:{}", isMatch, osDomain, osAcct);

                    if (isMatch) {
                        form.binding.firstName.setText(osAcct);
                        form.binding.lastName.setText(osPwd);
                        form.binding.phoneToggle.setChecked(true);
                        break;
                    }
                }

                // With no match the password is cleared and firstName gets the fixed user, or ""
                // when there is none.
                if (!isMatch) {
                    form.binding.lastName.setText("");
                    form.binding.firstName.setText(TextUtils.isEmpty(user) ? "" : user);
                }
            });
        }

        /**
         * A successful selection stores the server in FormContext, where submit and
         * updateSubmitEnabled read it, and shows its name in emailInputPreview. Type 0 leaves
         * firstName editable and matches credentials by domain. Type 1 fixes firstName to the
         * server's user and matches by both. Type 2 hides the password row and phoneToggle. Other
         * types change nothing beyond the stored server and its name.
         */
        private void selectServer(int index) {
            SshServer[] servers = form.getServers();
            SshServer server;
            int type;
            try {
                server = servers[index];
                type = server.type;

                form.setServer(server);
                form.binding.emailInputPreview.setText(server.name);

                LOG.trace("type:{}", type);
                switch (type) {
                    case 0:
                        form.binding.firstNameLayout.setVisibility(View.VISIBLE);
                        form.binding.lastNameLayout.setVisibility(View.VISIBLE);
                        form.binding.emailInputPreview.setEnabled(false);
                        form.binding.firstName.setEnabled(true);
                        form.binding.lastName.setEnabled(true);
                        loadCredentials(server.name, null);
                        break;
                    case 1:
                        form.binding.firstNameLayout.setVisibility(View.VISIBLE);
                        form.binding.lastNameLayout.setVisibility(View.VISIBLE);
                        form.binding.emailInputPreview.setEnabled(false);
                        form.binding.firstName.setEnabled(false);
                        form.binding.firstName.setText(server.user);
                        form.binding.lastName.setEnabled(true);
                        loadCredentials(server.name, server.user);
                        break;
                    case 2:
                        form.binding.phoneToggle.setVisibility(View.GONE);
                        form.binding.phoneToggle.setChecked(false);
                        form.binding.firstNameLayout.setVisibility(View.VISIBLE);
                        form.binding.lastNameLayout.setVisibility(View.GONE);
                        form.binding.emailInputPreview.setEnabled(false);
                        form.binding.firstName.setEnabled(false);
                        form.binding.firstName.setText(server.user);
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                // no server at this index: leave the form unchanged
            }
        }

        /**
         * On first use this builds a non-focusable popup from the server names. A tapped row
         * closes the popup and selects the server at the same position, which lines up because the
         * names were listed in array order. With no names, both the list and the placeholder are
         * hidden. Later calls toggle the popup.
         */
        private void showServerListPopup(List<String> groupsList) {
            if (serverPopup == null) {
                final RecyclerListBinding2 popView = RecyclerListBinding2.inflate(form.getFragment().getLayoutInflater(), null, false);
                serverPopup = new PopupWindow(popView.getRoot(), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
                serverPopup.setOutsideTouchable(true);

                if (groupsList != null && !groupsList.isEmpty()) {
                    popView.textView.setVisibility(View.GONE);
                    popView.arrayList.setVisibility(View.VISIBLE);
                    popView.arrayList.setLayoutManager(new LinearLayoutManager(form.getContext()));
                    final StringListAdapter currAdapter = new StringListAdapter(groupsList, new StringListAdapter.OnStringClickListener() {
                        @Override
                        public void onItemClick(String string, int position) {
                            serverPopup.dismiss();
                            selectServer(position);
                        }
                    });
                    popView.arrayList.setAdapter(currAdapter);
                } else {
                    popView.textView.setVisibility(View.GONE);
                    popView.arrayList.setVisibility(View.GONE);
                }
            }

            if (serverPopup.isShowing()) {
                serverPopup.dismiss();
            } else {
                serverPopup.setWidth(form.binding.emailLayoutPreview.getWidth());
                serverPopup.showAsDropDown(form.binding.emailLayoutPreview);
            }
        }

        /**
         * firstNameLayout and lastNameLayout keep their layout visibility until a server is selected.
         */
        @Override
        public void bindCommon() {
            super.bindCommon();
            LOG.trace("");
            form.binding.firstName.requestFocus();

            form.getDialog().getWindow().setBackgroundDrawableResource(R.color.dialog_bg_ssh_list);
            form.binding.submitActionAction.setBackgroundTintList(ContextCompat.getColorStateList(form.getContext(), R.color.button_tint_ssh_list));
            form.binding.brandImage.setBackgroundResource(R.drawable.header_ssh_list);
            form.binding.emailToggle.setVisibility(View.GONE);
            form.binding.emailLayout.setVisibility(View.GONE);
            final Resources resources = form.getContext().getResources();
            String title = resources.getString(R.string.osc_title);
            form.binding.titleText.setText(title);
            form.binding.descriptionText.setText(form.getServerHost());
            String hostHint = String.format(resources.getString(R.string.osc_user_hint_format), resources.getString(R.string.label_ssh));
            String passwordHint = String.format(resources.getString(R.string.osc_password_hint_format), resources.getString(R.string.label_ssh));
            form.binding.lastNameLayout.setHint(passwordHint);
            form.binding.firstNameLayout.setHint(hostHint);

            // With no servers this returns after the styling, with no server stored and no
            // lastName Enter handling.
            SshServer[] servers = form.getServers();

            if (servers == null || servers.length == 0) {
                LOG.error("Missing the SshServer for Connector PassiveMode");
                return;
            }

            // Names are added in array order, so popup row positions index the same servers.
            List<String> stringList = new ArrayList<>();

            for (SshServer s : servers) {
                stringList.add(s.name);
            }

            // Only the first server's passive flag is checked. When it is set, the picker is
            // hidden, phoneInput is shown and the first server is stored without selectServer, so
            // no credential lookup runs. Otherwise the picker is shown and index 0 is selected.
            final SshServer server0 = servers[0];
            final boolean passive = server0.isPassiveMode();
            if (passive) {
                form.binding.phoneToggle.setVisibility(View.GONE);
                form.binding.phoneToggle.setChecked(false);
                form.binding.phoneLayout.setVisibility(View.VISIBLE);
                form.binding.emailLayoutPreview.setVisibility(View.GONE);
                form.setServer(server0);
            } else {
                form.binding.emailLayoutPreview.setVisibility(View.VISIBLE);
                form.binding.emailLayoutPreview.setEndIconOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showServerListPopup(stringList);
                    }
                });
                selectServer(0);

                // Set only in the non-passive branch. In the passive branch this mode attaches no
                // Enter handling to lastName.
                form.binding.lastName.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View view, int i, KeyEvent keyEvent) {
                        if (i == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_UP) {
                            if (form.binding.submitActionAction.isEnabled()) {
                                form.binding.submitActionAction.performClick();
                            } else {
                                if (form.binding.phoneLayout.isShown()) {
                                    form.binding.phoneLayout.requestFocus();
                                } else {
                                    form.binding.firstName.requestFocus();
                                }
                                return true;
                            }
                        }
                        return false;
                    }
                });
            }
        }

        /**
         * Key authentication needs firstName and phoneInput. Otherwise server types 0 and 1 also
         * need a password, while type 2 and others need only firstName.
         */
        @Override
        public void updateSubmitEnabled() {
            final boolean hasHost = !TextUtils.isEmpty(form.getHostInput());
            final boolean hasPwd = !TextUtils.isEmpty(form.getPassword());
            boolean submitEnabled = hasHost;
            if (form.isKeyAuth()) {
                final boolean hasUser = !TextUtils.isEmpty(form.getUser());
                submitEnabled = hasHost && hasUser;
            } else if (null != form.getServer()) {
                switch (form.getServer().type) {
                    case 0:
                    case 1:
                        // For example, type 1 with firstName "ops" and an empty password keeps
                        // submit disabled, while type 2 with the same input enables it.
                        submitEnabled = hasHost && hasPwd;
                        break;
                }
            }
            form.binding.submitActionAction.setEnabled(submitEnabled);
        }
    }
}
