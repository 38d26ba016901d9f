/*
 * Settings screen whose toolbar serves as the action bar, showing an SSH settings title and an up
 * arrow that closes the activity.
 */
package com.galsario.remote;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;

import app.ui.binding.CoordinatorToolbarBinding;

import common.CommonResources;

public class SSHSettingActivity extends BaseActivity {

    private CoordinatorToolbarBinding binding;

    private void setupActionBar() {
        setSupportActionBar(binding.toolbar);
        ActionBar actionBar = getSupportActionBar();
        // The null check keeps setup from failing if no action bar is available.
        if (null != actionBar) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            // The home icon is hidden while the up arrow stays, so only the arrow and the title
            // show.
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setTitle(CommonResources.CommonStrings.ssh_setting_title);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = CoordinatorToolbarBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        setupActionBar();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The up arrow reports android.R.id.home; this finishes the activity rather than
        // navigating to a parent screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
