/*
 * Inflates a single-text layout, fills its text by formatting the hints format string with the
 * number 30 as its only argument, and sets the action bar title to the hints title each time the
 * view is created.
 */
package com.galsario.remote.preference;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.ui.binding.OfflineStreamBinding;

import com.galsario.remote.AppResources;

public class FragmentHints extends Fragment {

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final AppCompatActivity activity = (AppCompatActivity) getActivity();
        // Neither the cast nor the action bar is checked, so the host must be an AppCompatActivity
        // with a support action bar.
        final ActionBar appActionBar = activity.getSupportActionBar();
        appActionBar.setTitle(AppResources.StringIds.hints_title);

        OfflineStreamBinding binding = OfflineStreamBinding.inflate(getLayoutInflater(), container, false);
        binding.offlineStreamText.setText(String.format(getString(AppResources.StringIds.hints_text_format), 30));

        return binding.getRoot();
    }
}
