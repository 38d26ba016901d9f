package com.galsario.remote;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.galsario.remote.permission.PermissionRequest;
import com.galsario.remote.permission.PermissionResource;
import com.galsario.remote.permission.PermissionViewModel;
import com.galsario.remote.permission.RuntimePermissionRequester;

/**
 * Asks for the PermissionRequest in its arguments once, through the host's PermissionViewModel,
 * then ends the host with result 1 when every permission is granted and 0 otherwise.
 */
public class RuntimePermissionRequestFragment extends Fragment {
    private PermissionViewModel viewModel;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = new ViewModelProvider(requireActivity()).get(PermissionViewModel.class);
        PermissionRequest request = (PermissionRequest) requireArguments()
                .getSerializable(PermissionRequest.class.getSimpleName());
        viewModel.requestPermission(requireActivity(), request.requestCode,
                        new RuntimePermissionRequester(request.permissions, request.requestCode), false)
                .observe(this, this::onResult);
    }

    private void onResult(PermissionResource<Integer> result) {
        if (result == null || result.status == PermissionResource.PermissionStatus.REQUEST) {
            return;
        }
        Activity activity = requireActivity();
        activity.setResult(result.status == PermissionResource.PermissionStatus.GRANT ? 1 : 0);
        activity.finish();
    }
}
