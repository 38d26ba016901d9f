/*
 * Displays the logo scroll layout and nothing else: it inflates the binding in onCreateView and
 * drops it in onDestroyView. EMPTY_TAG gives callers a fixed tag to register it under.
 */
package com.galsario.remote;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.ui.binding.LogoScrollBinding;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PortalFragmentEmpty extends Fragment {
    private final Logger log = LoggerFactory.getLogger("ST-Remote");

    public static final String EMPTY_TAG = "EmptyFragment";

    private LogoScrollBinding binding;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        log.trace("");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        log.trace("");
        binding = LogoScrollBinding.inflate(inflater);
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        log.trace("");
        // Clears the binding so the fragment does not keep the destroyed view hierarchy alive
        // while the fragment itself survives.
        binding = null;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }
}
