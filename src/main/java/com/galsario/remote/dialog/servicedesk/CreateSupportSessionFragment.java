/*
 * Form fragment that takes a session name and asks the ServiceDeskViewModel to create a support
 * session for the team and channel held in ChannelDataViewModel. The view model is scoped to the
 * parent fragment; the channel data is scoped to the activity and shared across screens. All
 * wiring happens in onViewCreated, and only when both an activity and a parent fragment exist;
 * otherwise no button responds. Closing is handed to the OnCreateRequestListener, so setListener
 * must run before the close button can be tapped.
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

import com.galsario.remote.AppResources;
import com.galsario.remote.AppComponent;
import com.galsario.remote.BraravikProvider;
import com.galsario.remote.servicedesk.ChannelDataViewModel;
import com.galsario.remote.servicedesk.ChannelDataViewModelFactory;
import com.galsario.remote.servicedesk.ServiceDeskViewModel;
import com.galsario.remote.servicedesk.ServiceDeskViewModelFactory;

import app.ui.binding.CreateNameBinding;

public class CreateSupportSessionFragment extends Fragment {
    public static final String TAG = "CreateSupportSessionFragment";

    private CreateNameBinding binding;

    private ServiceDeskViewModel viewModel;
    private ChannelDataViewModel sharedViewModel;
    private BraravikProvider appContainer;

    /**
     * Set by the host through setListener; the close button calls it without a null check.
     */
    private OnCreateRequestListener listener;
    public void setListener(OnCreateRequestListener listener) {
        this.listener = listener;
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = CreateNameBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    public interface OnCreateRequestListener {
        void onRequest();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getActivity() != null && getParentFragment() != null) {
            // CreateSupportSessionResultFragment gets its ServiceDeskViewModel the same way, so
            // fragments under the same parent share one instance and its results.
            viewModel = new ViewModelProvider(getParentFragment(), new ServiceDeskViewModelFactory(getResources(), getContext())).get(ServiceDeskViewModel.class);
            sharedViewModel = new ViewModelProvider(getActivity(), new ChannelDataViewModelFactory()).get(ChannelDataViewModel.class);
            // Provides the value passed as the first argument to every view model request in this
            // fragment.
            appContainer = ((AppComponent) getContext().getApplicationContext()).getLookupInfo();

            binding.ibClose.setOnClickListener((v) -> {
                listener.onRequest();
            });

            binding.btCreate.setOnClickListener((v) -> {
                // Team and channel are read at tap time, not at setup, so changes made elsewhere
                // to the shared channel data before the tap are used.
                int teamId = sharedViewModel.getTeamId();
                String channelId = sharedViewModel.getChannelId();
                // The name goes through untrimmed, and an empty field is sent as an empty string;
                // the outcome arrives through the view model, not here.
                viewModel.createSupportSession(appContainer.get(), teamId, channelId, binding.etName.getText().toString());
            });

            // The hint starts empty; the focus listener then sets one hint for the focused state
            // and another for the unfocused state.
            binding.etName.setHint("");
            binding.etName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        binding.etName.setHint(AppResources.StringIds.session_name_hint_focused);
                    } else {
                        binding.etName.setHint(AppResources.StringIds.session_name_hint);
                    }
                }
            });

            // Focusing at once fires the listener above, so the focused hint shows as soon as the
            // form appears.
            binding.etName.requestFocus();
        }
    }
}
