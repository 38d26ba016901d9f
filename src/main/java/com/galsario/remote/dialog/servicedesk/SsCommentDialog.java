/*
 * Full-screen dialog for adding or editing the session comment. It reads the current comment from
 * channelIdLiveData of a parent-scoped SessionParamsViewModel and sends edits through
 * addSessionComment on its own ServiceDeskViewModel. It then follows that request on ssAction:
 * loading shows the host's progress dialog, success posts the new text back to the shared LiveData
 * and closes, and an error goes to the ActionCallback with a type code. The host activity must be
 * a ServiceDeskActivity, since the progress and tip dialogs are reached through that cast.
 */
package com.galsario.remote.dialog.servicedesk;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import app.resources4.Res;
import app.ui.binding.CommentDialogBinding;
import resources.DesignResourceIds;

import com.galsario.remote.AppComponent;
import com.galsario.remote.AppResources;
import com.galsario.remote.BraravikProvider;
import com.galsario.remote.ServiceDeskActivity;
import com.galsario.remote.servicedesk.ServiceDeskViewModel;
import com.galsario.remote.servicedesk.ServiceDeskViewModelFactory;
import com.galsario.remote.servicedesk.ServiceDeskViewModelFactory2;
import com.galsario.remote.servicedesk.SessionParamsViewModel;
import com.galsario.remote.utils.ResourceUtils;
import com.galsario.remote.widget.SimpleTextWatcher;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SsCommentDialog extends DialogFragment {
    private Logger logger = LoggerFactory.getLogger("ST-SSComment");
    public static final String TAG = "SSCommentDialog";
    private CommentDialogBinding binding;
    private SessionParamsViewModel sessionViewModel;
    private ServiceDeskViewModel viewModel;
    private BraravikProvider provider;
    private BaseSupportSessionDialog.ActionCallback callback;

    /**
     * Each of the three activity helpers does nothing while the dialog is detached.
     */
    private void dismissProgress() {
        if (getActivity() != null) {
            ((ServiceDeskActivity) getActivity()).dismissProgressDialog();
        }
    }

    private void showProgress() {
        if (getActivity() != null) {
            ((ServiceDeskActivity) getActivity()).showProgressDialog(getString(Res.Style.progress_message));
        }
    }

    private void showErrorMessage(String message) {
        if (getActivity() != null) {
            ((ServiceDeskActivity) getActivity()).showTipDialog(null, message, getString(Res.Style.tip_button), null);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, Res.Theme.dialog_style);


    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = CommentDialogBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Applied in onStart because the dialog and its window exist by then.
        ResourceUtils.setFullScreenDialog(getDialog(), DesignResourceIds.StyleRes.full_screen_dialog);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ServiceDeskViewModelFactory2 sessionFactory = new ServiceDeskViewModelFactory2();
        sessionViewModel = new ViewModelProvider(getParentFragment(), sessionFactory).get(SessionParamsViewModel.class);
        // Refills the editor whenever the shared comment changes and places the cursor at the end.
        // Null values are skipped.
        sessionViewModel.channelIdLiveData.observe(getViewLifecycleOwner(), comment -> {
            if (comment != null) {
                binding.commentEdit.setText(comment);
                binding.commentEdit.setSelection(comment.length());
            }
        });

        // for data operation
        ServiceDeskViewModelFactory dataFactory = new ServiceDeskViewModelFactory(getResources(), getContext());
        // Scoped to the dialog itself, so the request state is not shared and is cleared along
        // with the dialog.
        viewModel = new ViewModelProvider(this, dataFactory).get(ServiceDeskViewModel.class);
        viewModel.ssAction.observe(getViewLifecycleOwner(), action -> {
            if (action != null) {
                switch (action.status) {
                    case LOADING:
                        showProgress();
                        break;
                    case SUCCESS:
                        // The saved text is read from the editor at success time and posted, so
                        // every observer of the shared LiveData shows it.
                        String newComment = binding.commentEdit.getText().toString();
                        sessionViewModel.channelIdLiveData.postValue(newComment);
                        dismissProgress();
                        dismiss();
                        break;
                    case ERROR:
                        dismissProgress();
                        if (callback != null) {
                            int code = action.errorCode;
                            // Error codes 41416 and 43404 are reported as type 2 and any other
                            // code as type 0. The dialog stays open after an error.
                            int type = code == 41416 || code == 43404 ? 2 : 0;
                            callback.onError(action.message, type, TAG);
                        }
                        break;
                }
            }
        });
        // The application context must be an AppComponent. The provider is queried again on each
        // save.
        provider = ((AppComponent) getContext().getApplicationContext()).getLookupInfo();
        // A null LiveData value becomes an empty string, so the title choice and the close check
        // work on plain text.
        String comment = "";
        if (sessionViewModel.channelIdLiveData.getValue() == null) {
            comment = "";
        } else {
            comment = sessionViewModel.channelIdLiveData.getValue();
        }
        binding.commentEdit.setText(comment);
        // Marks the start of the one-second window. LiveData first delivers when the view
        // lifecycle starts, after this method returns, so the observer's setText falls inside the
        // window and leaves Save disabled. Only edits made more than 1000 ms after opening enable
        // it.
        long openTime = System.currentTimeMillis();
        if (TextUtils.isEmpty(comment)) {
            binding.titleView.setText(AppResources.StringIds.comment_add_title);
        } else {
            binding.commentEdit.setSelection(comment.length());
            binding.titleView.setText(AppResources.StringIds.comment_edit_title);
        }
        // Attached after the initial setText, so that call cannot enable Save.
        binding.commentEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                logger.trace("");
                binding.saveButton.setEnabled(System.currentTimeMillis() - openTime > (1000));
            }
        });
        // A separate variable is needed because comment is reassigned above and so cannot be
        // captured by the lambda. Closing compares the editor against this opening text.
        String oldComment = comment;
        binding.closeButton.setOnClickListener((v) -> {
            String current = binding.commentEdit.getText().toString();
            // Unchanged text closes at once. Changed text asks for confirmation first and closes
            // only when the tip dialog's button is pressed.
            if (oldComment.equals(current)) {
                dismiss();
            } else {
                if (getActivity() != null) {
                    String title = getString(AppResources.StringIds.comment_unsaved_title);
                    String content = getString(AppResources.StringIds.comment_unsaved_message);
                    String negativeText = getString(AppResources.StringIds.comment_unsaved_confirm);
                    DialogInterface.OnClickListener onPositiveBtnClicked = (dialog, which) -> {
                        dismiss();
                        dismiss();
                    };

                    ((ServiceDeskActivity) getActivity()).showTipDialog(title, content, negativeText, onPositiveBtnClicked);
                }
            }
        });
        // Save starts disabled and is enabled only by the text watcher.
        binding.saveButton.setEnabled(false);
        binding.saveButton.setOnClickListener((v) -> {
            // Team and session ids come from the shared view model, and the outcome arrives
            // through the ssAction observer.
            int teamId = sessionViewModel.getTeamId();
            int sessionId = sessionViewModel.getSessionId();
            viewModel.addSessionComment(provider.get(), teamId, sessionId, binding.commentEdit.getText().toString());
        });
    }

    /**
     * Without a callback, an error only closes the progress dialog and is not reported further.
     */
    public void setCallback(BaseSupportSessionDialog.ActionCallback callback) {
        this.callback = callback;
    }
}
