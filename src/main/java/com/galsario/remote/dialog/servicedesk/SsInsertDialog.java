/*
 * Shows a full-screen dialog for typing a comment and sends it, together with two integers from
 * the arguments, through SupportSessionCreateViewModel.createSession. The send button is enabled
 * only while the trimmed text is non-empty, and closing with text present first asks for
 * confirmation through the host ServiceDeskActivity. The view model is taken from the parent
 * fragment, and its sessionLiveData drives the activity's progress dialog, dismisses the dialog on
 * success, or shows an error tip. The dialog needs a parent fragment and a ServiceDeskActivity
 * host.
 */
package com.galsario.remote.dialog.servicedesk;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.galsario.remote.AppComponent;
import com.galsario.remote.AppResources;
import com.galsario.remote.ServiceDeskActivity;
import com.galsario.remote.servicedesk.Resource;
import com.galsario.remote.servicedesk.SupportSessionCreateViewModel;
import com.galsario.remote.servicedesk.SupportSessionLogList2;
import com.galsario.remote.servicedesk.SupportSessionViewModelFactory;
import com.galsario.remote.utils.ResourceUtils;
import com.galsario.remote.widget.SimpleTextWatcher;

import app.ui.binding.SendCommentBinding;

import resources.DesignResourceIds;

import resources.AppResourceIds;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SsInsertDialog extends DialogFragment {
    public static final String TAG = "SSInsertDialog";
    private Logger logger = LoggerFactory.getLogger("ST-" + "SSComment");
    private SendCommentBinding binding;
    private SupportSessionCreateViewModel viewModel;

    /**
     * These two values are read from, and saved under, SessionLogFragment's TEAM_ID_KEY and
     * SESSION_ID_KEY respectively, and are passed to createSession in this order.
     */
    private int ticketId;
    private int ticketType;

    private void hideProgress() {
        if (getActivity() != null) {
            ((ServiceDeskActivity) getActivity()).dismissProgressDialog();
        }
    }

    private void showProgress() {
        if (getActivity() != null) {
            ((ServiceDeskActivity) getActivity()).showProgressDialog(getString(AppResourceIds.StringIds.loading_message));
        }
    }

    /**
     * With no title and no click handler, the tip shows only the message and a single button.
     */
    private void showError(String message) {
        if (getActivity() != null) {
            ((ServiceDeskActivity) getActivity()).showTipDialog(null, message, getString(AppResourceIds.StringIds.error_dialog_button), null);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, AppResourceIds.StyleIds.dialog_theme);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.binding = SendCommentBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(SessionLogFragment.TEAM_ID_KEY, ticketId);
        outState.putInt(SessionLogFragment.SESSION_ID_KEY, ticketType);
    }

    @Override
    public void onStart() {
        super.onStart();
        ResourceUtils.setFullScreenDialog(getDialog(), DesignResourceIds.StyleRes.window_animation);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final SsInsertDialog _this = this;

        // Arguments take priority over saved state, and a missing key reads as 0. With neither
        // present, both fields keep their default of 0.
        if (getArguments() != null) {
            ticketId = getArguments().getInt(SessionLogFragment.TEAM_ID_KEY, 0);
            ticketType = getArguments().getInt(SessionLogFragment.SESSION_ID_KEY, 0);
        } else if (savedInstanceState != null) {
            ticketId = savedInstanceState.getInt(SessionLogFragment.TEAM_ID_KEY, 0);
            ticketType = savedInstanceState.getInt(SessionLogFragment.SESSION_ID_KEY, 0);
        }


        // The view model comes from getParentFragment() rather than from this dialog, so its result outlives a
        // recreation of the dialog.
        viewModel = new androidx.lifecycle.ViewModelProvider(getParentFragment(), new SupportSessionViewModelFactory()).get(SupportSessionCreateViewModel.class);

        binding.titleView.setText(AppResources.StringIds.insert_comment_title);

        // Because the text is trimmed, a comment of only spaces keeps the send button disabled.
        binding.commentEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                logger.trace("");
                binding.sendButton.setEnabled(!TextUtils.isEmpty(s.toString().trim()));
            }
        });

        binding.closeButton.setOnClickListener((View v) -> {
            // This check does not trim, so whitespace-only text still asks before the dialog is
            // discarded.
            if (TextUtils.isEmpty(binding.commentEdit.getText().toString())) {
                dismiss();
            } else if (getActivity() != null) {
                String title = getString(AppResources.StringIds.discard_comment_title);
                String message = getString(AppResources.StringIds.discard_comment_message);
                String confirm = getString(AppResources.StringIds.discard_comment_confirm);
                ((ServiceDeskActivity) getActivity()).showTipDialog(title, message, confirm, (dialog, which) -> {
                    _this.dismiss();
                    _this.dismiss();
                });
            }
        });
        binding.sendButton.setEnabled(false);


        // A first creation clears any old result in the parent-scoped view model, so a previous
        // SUCCESS does not dismiss the new dialog at once. On recreation the value is kept, so a
        // pending result still reaches the new instance.
        if (savedInstanceState == null) {
            viewModel.sessionLiveData.setValue(null);
        }
        // Observes with the fragment as owner rather than the view lifecycle owner, so the
        // observer stays tied to the fragment's lifecycle.
        viewModel.sessionLiveData.observe(this, new androidx.lifecycle.Observer<Resource<SupportSessionLogList2>>() {

            @Override
            public void onChanged(Resource<SupportSessionLogList2> supportSessionLogListResource) {
                if (supportSessionLogListResource == null) {
                    return;
                }
                switch (supportSessionLogListResource.status) {
                    case SUCCESS: {
                        hideProgress();
                        dismiss();
                    }
                    break;
                    case ERROR: {
                        hideProgress();
                        String message = null;
                        // An empty server message falls back to the generic insert-failed string.
                        if (TextUtils.isEmpty(supportSessionLogListResource.message)) {
                            message = getString(AppResources.StringIds.insert_comment_failed);
                        } else {
                            message = supportSessionLogListResource.message;
                        }
                        showError(message);
                    }
                    break;
                    case LOADING: {
                        showProgress();
                    }
                    break;
                }
            }
        });
        // With no result pending, this hides any progress dialog that may still be showing on the
        // activity.
        if (viewModel.sessionLiveData.getValue() == null) {
            hideProgress();
        }

        // The token is looked up at click time, and the comment is sent as typed, without
        // trimming.
        binding.sendButton.setOnClickListener((v) -> {
            viewModel.createSession(((AppComponent) getContext().getApplicationContext()).getLookupInfo().get(),
                    ticketId,
                    ticketType,
                    binding.commentEdit.getText().toString()
            );
        });
    }
}
