/*
 * Hosts a call-creation screen inside this bottom dialog and adds a technician chooser or a result
 * screen over it as that screen reports events. onViewCreated builds a view model scoped to this
 * dialog and gives it the activity-scoped channel data model. It seeds pairedCardLiveData with the
 * mode and optional card from the arguments, then shows the creation fragment. Errors from the
 * creation fragment are remapped and passed on to resultCallback, and creating or updating a call
 * notifies finishListener. The whole dialog closes from the creation fragment's onDismiss or from
 * the result fragment's onDone. Callers set both listeners themselves, and either may stay null.
 */
package com.galsario.remote.dialog.servicedesk;

import android.os.Bundle;
import android.util.Pair;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.galsario.remote.dialog.BottomDialogFragment;
import com.galsario.remote.servicedesk.CallingCard;
import com.galsario.remote.servicedesk.ChannelDataViewModel;
import com.galsario.remote.servicedesk.ChannelDataViewModelFactory;
import com.galsario.remote.servicedesk.MainViewModelFactory;
import com.galsario.remote.servicedesk.ServiceDeskMainViewModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CallCardDialog extends BottomDialogFragment {
    private final Logger logger = LoggerFactory.getLogger("ST-CallCard");

    public static final String CALL_CARD_TAG = "CallCardDialog";
    /**
     * MODE_DEFAULT is also used when the "mode" argument is absent.
     */
    public static final int MODE_DEFAULT = 1;
    public static final int MODE_CARD = 2;

    private CreateCallFragment cardDialog;
    private TechChooseDialog techChooseDialog;
    private ServiceDeskMainViewModel viewModel;
    private ChannelDataViewModel cardDataModel;
    /**
     * Errors are passed here from showCardDialog's callback; while it is null they are dropped.
     */
    private BaseSupportSessionDialog.ActionCallback resultCallback;
    private OnFinishListener finishListener;

    /**
     * Attached to cardDialog in showCardDialog.
     */
    private CreateCallFragment.CreateCallListener cardDialogListener = new CreateCallFragment.CreateCallListener() {
        @Override
        public void onDismiss() {
            dismiss();
        }

        @Override
        public void onCallCreated() {
            // Unlike onCallUpdated, this neither shows the result screen nor closes the dialog.
            if (finishListener != null) {
                finishListener.onFinish();
            }
        }

        @Override
        public void onCallUpdated() {
            if (finishListener != null) {
                finishListener.onFinish();
            }
            // Runs after finishListener is told; the result fragment's onDone leads to dismiss().
            CallCardCreateResultFragment f = new CallCardCreateResultFragment();
            f.setListener(createResultListener);
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // Uses add rather than replace, so cardDialog stays under the result fragment;
            // commitNow attaches it before this callback returns.
            transaction.add(binding.container.getId(), f, "CallCardCreateResultFragment");
            transaction.commitNow();
        }
    };

    private TechChooseDialog.OnCloseListener techChooseListener = new TechChooseDialog.OnCloseListener() {
        @Override
        public void onClose() {
            // Removes the chooser that onActionClick added; commit() schedules the removal instead
            // of running it at once.
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.remove(techChooseDialog);
            transaction.commit();
        }
    };

    private CallCardCreateResultFragment.Listener createResultListener = new CallCardCreateResultFragment.Listener() {
        @Override
        public void onDone() {
            dismiss();
        }
    };

    public interface OnFinishListener {
        void onFinish();
    }

    private void showCardDialog() {
        cardDialog = new CreateCallFragment();
        cardDialog.setCallback(new CreateCallFragment.ActionCallback() {
            @Override
            public void onError(String msg, int errCode) {
                if (resultCallback != null) {
                    // these two server codes are reported as a limit error
                    int defaultError = 0;
                    // Worked values: errCode 41416 or 43404 gives defaultError 3, and any other
                    // code, for example 500, gives 0; the original code is not passed on.
                    if (errCode == 41416
                            || errCode == 43404) {
                        defaultError = 3;
                    }
                    resultCallback.onError(msg, defaultError, "CallCardDialog");
                }
            }

            @Override
            public void onActionClick() {
                // A new chooser is made on each click and kept in the field so techChooseListener
                // can remove that same instance.
                techChooseDialog = new TechChooseDialog();
                techChooseDialog.setListener(techChooseListener);
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.add(binding.container.getId(), techChooseDialog, "TechChooseDialog");
                // Any exception from commitNow is only logged, and cardDialog stays as the visible
                // screen.
                try {
                    transaction.commitNow();
                } catch (Exception e) {
                    logger.error("Exception:\n", e);
                }
            }
        });
        cardDialog.setListener(cardDialogListener);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // replace clears whatever the container held before, so calling this again leaves a single
        // creation fragment.
        transaction.replace(binding.container.getId(), cardDialog);
        transaction.commit();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // cardDataModel is obtained with getActivity() as owner, so setup stops here when it is null.
        if (getActivity() == null) {
            dismiss();
            return;
        }

        // viewModel lives with this dialog while cardDataModel is shared through getActivity(); the
        // dialog's model is handed the shared one.
        viewModel = new ViewModelProvider(this, new MainViewModelFactory()).get(ServiceDeskMainViewModel.class);
        cardDataModel = new ViewModelProvider(getActivity(), new ChannelDataViewModelFactory()).get(ChannelDataViewModel.class);
        viewModel.setActivityDataModel(cardDataModel);
        // getArguments() must be non-null here; the "card" argument is read only in MODE_CARD.
        int mode = getArguments().getInt("mode", MODE_DEFAULT);
        CallingCard card = null;
        if (mode == MODE_CARD) {
            card = (CallingCard) getArguments().getSerializable("card");
        }
        // Set before showCardDialog, so the pair is in place before the creation fragment is
        // committed; MODE_DEFAULT yields (1, null).
        viewModel.pairedCardLiveData.setValue(new Pair<>(mode, card));
        showCardDialog();
    }

    public void setResultCallback(BaseSupportSessionDialog.ActionCallback callback) {
        this.resultCallback = callback;
    }

    public void setFinishListener(OnFinishListener listener) {
        this.finishListener = listener;
    }
}
