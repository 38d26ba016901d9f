/*
 * Shows a form for creating or editing a calling card, with a name field, a download-name field
 * and, for channel admins, an assignee row. It is driven by pairedCardLiveData on a view model
 * shared through the parent fragment: each (mode, card) pair rebinds the form. The assignee choice
 * lives in that model's channelNameLiveData, which TechChooseDialog also writes. Requests go
 * through a fragment-scoped ServiceDeskViewModel, and its callingCard, callingCardUpdate and
 * channelInfo results drive the activity's progress dialog, the listener and the callback.
 * setListener must be called before the view is created, because onViewCreated does nothing
 * without a listener.
 */
package com.galsario.remote.dialog.servicedesk;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import common.CommonResources;

import app.ui.binding.CreateParamBinding;
import app.ui.binding.KeyValueProgressBinding;

import com.galsario.remote.AppComponent;
import com.galsario.remote.AppResources;
import com.galsario.remote.BraravikProvider;
import com.galsario.remote.ServiceDeskActivity;
import com.galsario.remote.servicedesk.CallingCard;
import com.galsario.remote.servicedesk.MainViewModelFactory;
import com.galsario.remote.servicedesk.ServiceDeskChannel;
import com.galsario.remote.servicedesk.ServiceDeskMainViewModel;
import com.galsario.remote.servicedesk.ServiceDeskViewModel;
import com.galsario.remote.servicedesk.ServiceDeskViewModelFactory;
import com.galsario.remote.utils.RegexUtils;
import com.galsario.remote.widget.SimpleTextWatcher;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CreateCallFragment extends Fragment {
    public static final String TAG = "CreateCallFragment";

    /**
     * Modes arrive as the first element of pairedCardLiveData's pair. Any value other than
     * MODE_CREATE gets the update texts below, but only these two values send a request when the
     * button is clicked.
     */
    public static final int MODE_CREATE = 1;
    public static final int MODE_UPDATE = 2;

    private final Logger logger = LoggerFactory.getLogger("ST-CallCard");
    private CreateParamBinding binding;
    private ServiceDeskMainViewModel viewModel;
    private ServiceDeskViewModel callViewModel;
    private BraravikProvider userProvider;
    private String currentUserName;
    /**
     * Required: onViewCreated returns early when it is null, and the dismiss and result paths call
     * it without a null check.
     */
    private CreateCallFragment.CreateCallListener listener;
    /**
     * Optional: every use checks for null, so errors and assignee-row taps are dropped while it is
     * unset.
     */
    private ActionCallback callback;

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = CreateParamBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    /**
     * Text for the confirm button: the create text for MODE_CREATE and the update text for every
     * other mode.
     */
    private int getTitleRes(int mode) {
        if (mode == MODE_CREATE) {
            return AppResources.StringIds.createCallButton;
        }
        return AppResources.StringIds.updateCallButton;
    }

    private int getTypeLabelRes(boolean isCm) {
        if (isCm) {
            return AppResources.StringIds.callSubtitleCm;
        }
        return AppResources.StringIds.callSubtitle;
    }

    /**
     * Text for the title view, chosen the same way as in getTitleRes.
     */
    private int getButtonTextRes(int mode) {
        if (mode == MODE_CREATE) {
            return AppResources.StringIds.createCallTitle;
        }

        return AppResources.StringIds.updateCallTitle;
    }

    /**
     * Casts the host to ServiceDeskActivity, so this fragment must be hosted there; the call is
     * skipped once the fragment is detached.
     */
    private void hideProgress() {
        if (getActivity() != null) {
            ((ServiceDeskActivity) getActivity()).dismissProgressDialog();
        }

    }

    /**
     * Fills the form for one (mode, card) emission and installs the confirm click handler,
     * replacing any earlier one. A null card is normal in create mode; in update mode a null card
     * logs a warning and asks the listener to dismiss.
     */
    private void bindCallInfo(int mode, CallingCard bean) {
        if (mode == MODE_UPDATE && bean == null) {
            logger.warn("param error!");
            listener.onDismiss();
        }

        binding.tvTitle.setText(getButtonTextRes(mode));
        binding.btCreate.setText(getTitleRes(mode));

        // The channel data must already hold the channel here; admins of it pick the assignee.
        boolean isCm = viewModel.getActivityDataModel().channelLiveData.getValue().hasPermission();
        binding.tvSubTitle.setText(getTypeLabelRes(isCm));
        binding.techLayout.getRoot().setVisibility(isCm ? View.VISIBLE : View.GONE);
        binding.dividerLine.setVisibility(isCm ? View.VISIBLE : View.GONE);

        // Existing card: a default assignee id of 0 is shown with the unassigned label instead of
        // the card's name, so the label matches the picker's row 0.
        if (bean != null) {
            binding.etName.setText(bean.getName());
            binding.etDownloadName.setText(bean.getApplicationName());

            int assigneeId = bean.getDefaultAssigneeId();
            String assigneeName = bean.getDefaultAssignee();

            if (assigneeId == 0) {
                assigneeName = getString(AppResources.StringIds.unassigned);
            }

            // Publishing here updates the assignee row text through the observer in onViewCreated.
            // It is also the id TechChooseDialog preselects when it builds its list.
            viewModel.channelNameLiveData.setValue(new Pair<>(assigneeId, assigneeName));
        } else {
            // New card: channel admins start unassigned. Others are the assignee themselves, with an
            // empty label; their picker row is hidden anyway.
            if (isCm) {
                viewModel.channelNameLiveData.setValue(new Pair<>(0, getString(AppResources.StringIds.unassigned)));
            } else {
                viewModel.channelNameLiveData.setValue(new Pair<>(viewModel.getActivityDataModel().getSelfId(), ""));
            }
        }

        // Initial state of the confirm button. Afterwards the etName watcher keeps it in step, so
        // an empty name can't be submitted.
        binding.btCreate.setEnabled(!TextUtils.isEmpty(binding.etName.getText()));

        // Both values are captured once per bind. The channel id must parse as an int when isCm,
        // because it is passed to fetchChannel below.
        final int teamId = viewModel.getActivityDataModel().getTeamId();
        final String cardId = viewModel.getActivityDataModel().getChannelId();

        binding.btCreate.setOnClickListener(view -> {
            String name = binding.etName.getText().toString();
            String downLoadName = binding.etDownloadName.getText().toString();
            // The assignee id is whatever channelNameLiveData holds at click time, sent as text.
            // Unless the picker has changed it, unassigned gives "0" and a non-admin sends their
            // own id from getSelfId().
            int id = viewModel.channelNameLiveData.getValue().first;
            // Closes the soft keyboard opened by the text fields before the request is sent.
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

            // Create mode sends the channel id captured above. Update mode instead sends the card
            // id from the second element of the current pairedCardLiveData pair, read at click
            // time.
            if (mode == MODE_CREATE) {
                callViewModel.updateCallingCard(userProvider.get(),
                        teamId,
                        cardId,
                        name,
                        downLoadName, String.valueOf(id));
            } else if (mode == MODE_UPDATE) {
                int id1 = viewModel.pairedCardLiveData.getValue().second.getCardId();
                callViewModel.createCallingCard(userProvider.get(),
                        teamId,
                        id1,
                        name,
                        downLoadName, String.valueOf(id));
            }
        });

        // Only admins fetch the channel. Its channelInfo result refreshes channelLiveData, which
        // feeds the technician list in TechChooseDialog.
        if (isCm) {
            callViewModel.fetchChannel(userProvider.get(), teamId, Integer.parseInt(cardId));
        }
    }

    /**
     * While loading, the row shows its spinner in place of the value and is disabled so it can't
     * be tapped; the other branch restores both.
     */
    private void setActionLoading(KeyValueProgressBinding action, boolean loading) {
        if (loading) {
            action.progress.setVisibility(View.VISIBLE);
            action.value.setVisibility(View.GONE);
            action.getRoot().setEnabled(false);
        } else {
            action.progress.setVisibility(View.GONE);
            action.value.setVisibility(View.VISIBLE);
            action.getRoot().setEnabled(true);
        }
    }

    /**
     * Uses the same ServiceDeskActivity cast and detach check as hideProgress.
     */
    private void showProgress() {
        if (getActivity() != null) {
            ((ServiceDeskActivity) getActivity()).showProgressDialog(getString(CommonResources.StringIds.progressMessage));
        }
    }

    public void setCallback(ActionCallback callback) {
        this.callback = callback;
    }



    public void setListener(CreateCallListener createListener) {
        this.listener = createListener;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Without a listener the fragment stays an inert form: no view models, observers or click
        // handlers are set up.
        if (listener == null) {
            return;
        }

        userProvider = ((AppComponent) getContext().getApplicationContext()).getLookupInfo();
        // getParentFragment() must be non-null here, so this fragment only works as a child
        // fragment.
        viewModel = new ViewModelProvider(getParentFragment(), new MainViewModelFactory()).get(ServiceDeskMainViewModel.class);
        // callViewModel is scoped to this fragment; viewModel comes from getParentFragment() and is shared with
        // TechChooseDialog.
        callViewModel = new ViewModelProvider(this, new ServiceDeskViewModelFactory(getResources(), getContext())).get(ServiceDeskViewModel.class);

        // Dismisses the activity's progress dialog unless both request LiveData already hold a
        // result. When they do, their observers below re-deliver the latest state and show or hide
        // the dialog themselves.
        if (callViewModel.callingCardUpdate.getValue() == null || callViewModel.callingCard.getValue() == null) {
            hideProgress();
        }

        currentUserName = ((AppComponent) getContext().getApplicationContext()).getLoginSession().getAccount().accountId;

        // Each new (mode, card) pair rebinds the whole form; null pairs are ignored.
        viewModel.pairedCardLiveData.observe(getViewLifecycleOwner(), pair -> {
            if (pair == null) {
                return;
            }
            bindCallInfo(pair.first, pair.second);
        });

        binding.ibClose.setOnClickListener(view1 -> {
            listener.onDismiss();
        });
        // Opening the technician picker is left to the callback; this row is only visible to
        // channel admins.
        binding.techLayout.getRoot().setOnClickListener(view1 -> {
            if (callback != null) {
                callback.onActionClick();
            }
        });
        binding.etName.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                binding.btCreate.setEnabled(!editable.toString().isEmpty());
            }
        });
        // Rejects download names that contain special characters; see PreviousTextWatcher.
        binding.etDownloadName.addTextChangedListener(new PreviousTextWatcher());

        // Update result: on success the listener is told first, then the returned data goes to
        // cardLiveData on the shared model. Unlike the create result, the form is not dismissed
        // here.
        callViewModel.callingCardUpdate.observe(getViewLifecycleOwner(), result -> {
            if (result == null) {
                return;
            }
            switch (result.status) {
                case LOADING:
                    showProgress();
                    break;
                case SUCCESS:
                    hideProgress();
                    listener.onCallUpdated();
                    viewModel.cardLiveData.setValue(result.data);
                    break;
                case ERROR:
                    hideProgress();
                    if (callback != null) {
                        callback.onError(result.message, result.errorCode);
                    }
                    break;
            }
        });

        // Create result: on success the listener is told and then dismisses through onDismiss.
        callViewModel.callingCard.observe(getViewLifecycleOwner(), result -> {
            if (result == null) {
                return;
            }
            switch (result.status) {
                case LOADING:
                    showProgress();
                    break;
                case SUCCESS:
                    hideProgress();
                    listener.onCallCreated();
                    listener.onDismiss();
                    break;
                case ERROR:
                    hideProgress();
                    if (callback != null) {
                        callback.onError(result.message, result.errorCode);
                    }
                    break;
            }
        });

        // The channel fetch drives only the assignee row's spinner, not the activity's progress
        // dialog. On success it publishes the channel to the shared model.
        callViewModel.channelInfo.observe(getViewLifecycleOwner(), result -> {
            if (result == null) {
                return;
            }
            switch (result.status) {
                case LOADING:
                    setActionLoading(binding.techLayout, true);
                    break;
                case SUCCESS:
                    setActionLoading(binding.techLayout, false);
                    viewModel.channelLiveData.setValue(result.data);
                    break;
                case ERROR:
                    setActionLoading(binding.techLayout, false);
                    if (callback != null) {
                        callback.onError(result.message, result.errorCode);
                    }
                    break;
            }
        });

        // Keeps the assignee row's label in step with picks from TechChooseDialog and with the
        // defaults set in bindCallInfo.
        viewModel.channelNameLiveData.observe(getViewLifecycleOwner(), pair -> {
            if (pair == null) {
                return;
            }
            binding.techLayout.value.setText(pair.second);
        });
    }

    /**
     * Host hooks. onDismiss is called for the close button, for a missing card in update mode and
     * after a successful create.
     */
    public interface CreateCallListener {
        void onDismiss();

        void onCallCreated();

        void onCallUpdated();
    }

    /**
     * onError receives the result's message and error code unchanged; onActionClick fires when the
     * assignee row is tapped.
     */
    public interface ActionCallback {
        void onError(String e, int type);

        void onActionClick();
    }

    // Reverts input that contains special characters to the last accepted text
    private class PreviousTextWatcher extends SimpleTextWatcher {
        /**
         * Last accepted text. It starts empty, so a rejected edit made before any accepted one
         * clears the field.
         */
        private String previousText = "";

        @Override
        public void afterTextChanged(Editable editable) {
            // setText below re-enters this method with the restored text; for text accepted
            // earlier, that passes the check and only reassigns previousText. Example: with "abc"
            // accepted, an edit to "abc" plus a flagged character resets the field to "abc" and
            // puts the cursor at 3.
            if (RegexUtils.containsSpecialChar(editable.toString())) {
                binding.etDownloadName.setText(previousText);
                int length = previousText.length();
                binding.etDownloadName.setSelection(length);
            } else {
                previousText = editable.toString();
            }
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        }
    }
}
