/*
 * Waits for the streamer to appear. It observes the poll state of the activity-scoped
 * OobeViewModel and starts polling unless polling is already under way. TIMEOUT_WARNING reveals a
 * warning. SUCCESS stops polling, sets RESULT_OK on the host activity and finishes it.
 */
package com.galsario.remote.oobe;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import databinding.FragmentStepWaitingStreamerBinding;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StepWaitingStreamerFragment extends Fragment {
    /**
     * Per-instance logger.
     */
    private final Logger LOG = LoggerFactory.getLogger("ST-OOBE");

    private FragmentStepWaitingStreamerBinding binding;
    /**
     * Stays null when getActivity() is null in onViewCreated; the observer and finishWithSuccess
     * are only set up when it is non-null.
     */
    private OobeViewModel viewModel;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = FragmentStepWaitingStreamerBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
        // viewModel stays null when getActivity() returned null in onViewCreated, so nothing is registered
        // and nothing needs undoing.
        if (viewModel != null) {
            viewModel.getPollState().removeObservers(getViewLifecycleOwner());
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        StepIndicator.bind(binding.stepIndicator.getRoot(), StepIndicator.StepId.WAITING);

        binding.closeButton.setOnClickListener(v -> {
            if (getActivity() != null) {
                getActivity().finish();
            }
        });

        if (getActivity() != null) {
            viewModel = new ViewModelProvider(getActivity()).get(OobeViewModel.class);
            // Tied to the view lifecycle, so updates only arrive while the view exists. A null
            // state is ignored, and any state other than SUCCESS or TIMEOUT_WARNING changes
            // nothing.
            viewModel.getPollState().observe(getViewLifecycleOwner(), state -> {
                if (state == null) {
                    return;
                }
                switch (state) {
                    case SUCCESS:
                        finishWithSuccess();
                        break;
                    case TIMEOUT_WARNING:
                        // Nothing in this fragment hides the warning again.
                        binding.timeoutWarning.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
            });

            // A recreated view rejoins polling that is already running instead of restarting it.
            // Every other value, including null, SUCCESS and TIMEOUT_WARNING, starts polling.
            if (viewModel.getPollState().getValue() != OobeViewModel.PollState.POLLING) {
                viewModel.startPolling();
            }
        }
    }

    private void finishWithSuccess() {
        // Polling stops before the activity finishes. viewModel is non-null here because only the
        // observer calls this method.
        viewModel.stopPolling();
        if (getActivity() != null) {
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        }
    }
}
