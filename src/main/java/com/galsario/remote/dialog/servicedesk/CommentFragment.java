/*
 * Displays the session comment held in channelIdLiveData of a SessionParamsViewModel scoped to the
 * parent fragment, switching between the comment text and an empty-state layout. The observer is
 * tied to the view lifecycle, so each value posted to that LiveData is re-rendered here while the
 * view exists. That includes the text SsCommentDialog posts after a successful save when both
 * share a parent.
 */
package com.galsario.remote.dialog.servicedesk;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import app.ui.binding.EmptyCommentBinding;

import com.galsario.remote.servicedesk.ServiceDeskViewModelFactory2;
import com.galsario.remote.servicedesk.SessionParamsViewModel;
import com.galsario.remote.utils.StringUtils;

public class CommentFragment extends Fragment {
    private EmptyCommentBinding binding;
    private SessionParamsViewModel viewModel;


    /**
     * Exactly one of the two views is visible at a time. An empty comment hides the text view
     * rather than showing blank text.
     */
    private void showComment(String comment) {
        if (StringUtils.isEmpty(comment)) {
            binding.emptyLayout.setVisibility(View.VISIBLE);
            binding.comment.setVisibility(View.GONE);
        } else {
            binding.emptyLayout.setVisibility(View.GONE);
            binding.comment.setVisibility(View.VISIBLE);
            binding.comment.setText(comment);
        }
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = EmptyCommentBinding.inflateWithParent(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ServiceDeskViewModelFactory2 dataFactory = new ServiceDeskViewModelFactory2();
        // Requires a parent fragment to act as the ViewModel scope.
        viewModel = new ViewModelProvider(getParentFragment(), dataFactory).get(SessionParamsViewModel.class);
        viewModel.channelIdLiveData.observe(getViewLifecycleOwner(), comment -> {
            showComment(comment);
        });
    }
}
