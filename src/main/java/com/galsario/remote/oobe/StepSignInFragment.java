/*
 * Shows the sign-in step of the setup flow. It marks SIGN_IN in the step indicator; next follows
 * the nav action to the following step, and close finishes the host activity.
 */
package com.galsario.remote.oobe;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;

import com.galsario.remote.ResourceIds;

import databinding.FragmentStepSignInBinding;

public class StepSignInFragment extends Fragment {

    /**
     * Set in onCreateView and reset to null in onDestroyView; any use outside that window throws
     * NullPointerException.
     */
    private FragmentStepSignInBinding binding;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = FragmentStepSignInBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // binding is non-null here because onViewCreated follows onCreateView.
        StepIndicator.bind(binding.stepIndicator.getRoot(), StepIndicator.StepId.SIGN_IN);

        // The controller is looked up from the fragment's root view, so the action id must belong
        // to the graph that hosts this fragment.
        binding.nextButton.setOnClickListener(v ->
                Navigation.findNavController(view).navigate(ResourceIds.id.action_step_sign_in_next));

        // Close ends the whole activity, not just this step.
        binding.closeButton.setOnClickListener(v -> finishHost());
    }

    private void finishHost() {
        // Does nothing when getActivity() returns null.
        if (getActivity() != null) {
            getActivity().finish();
        }
    }
}
