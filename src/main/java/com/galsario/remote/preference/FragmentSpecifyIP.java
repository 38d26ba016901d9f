package com.galsario.remote.preference;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import app.ui.binding.IpListBinding;

/**
 * The specify-IP settings page (the flavour policy's getSpecifyIpFragment): the list of computer addresses
 * given by hand (layout ip_list).
 */
public class FragmentSpecifyIP extends Fragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return IpListBinding.inflate(inflater, container, false).getRoot();
    }
}
