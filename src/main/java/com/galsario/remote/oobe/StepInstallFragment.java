/*
 * Shows the install step of the setup flow. It marks INSTALL_STREAMER in the shared step indicator
 * and wires three buttons. Next follows the nav action to the following step, share offers the
 * install link through the system chooser, and close finishes the host activity.
 */
package com.galsario.remote.oobe;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;

import com.galsario.remote.ResourceIds;

import databinding.FragmentStepInstallBinding;

public class StepInstallFragment extends Fragment {

    /**
     * Set in onCreateView and reset to null in onDestroyView; any use outside that window throws
     * NullPointerException.
     */
    private FragmentStepInstallBinding binding;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = FragmentStepInstallBinding.inflate(inflater, container, false);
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

        // binding is non-null here because onViewCreated runs after onCreateView returns the
        // inflated root.
        StepIndicator.bind(binding.stepIndicator.getRoot(), StepIndicator.StepId.INSTALL_STREAMER);

        // The controller is found from the fragment's root view, so the action must exist in the
        // graph that hosts this fragment.
        binding.nextButton.setOnClickListener(v ->
                Navigation.findNavController(view).navigate(ResourceIds.id.action_step_install_next));

        // The link comes from a string resource at click time.
        binding.shareButton.setOnClickListener(v ->
                shareLink(getString(ResourceIds.string.install_share_link)));

        binding.closeButton.setOnClickListener(v -> finishHost());
    }

    private void shareLink(String link) {
        // Plain-text ACTION_SEND, so any app that accepts shared text can receive the link.
        Intent textLinkIntent = new Intent();
        textLinkIntent.setAction(Intent.ACTION_SEND);
        textLinkIntent.putExtra(Intent.EXTRA_TEXT, link);
        textLinkIntent.setType("text/plain");
        // The chooser is given an empty title.
        Intent shareIntent = Intent.createChooser(textLinkIntent, "");
        startActivity(shareIntent);
    }

    private void finishHost() {
        // Does nothing when getActivity() returns null, so a click that arrives while detached cannot
        // crash.
        if (getActivity() != null) {
            getActivity().finish();
        }
    }
}
