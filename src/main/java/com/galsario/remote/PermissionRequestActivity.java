package com.galsario.remote;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Shows RuntimePermissionRequestFragment for the PermissionRequest carried in the intent. If the
 * intent has none, the whole task is ended.
 */
public class PermissionRequestActivity extends AppCompatActivity implements androidx.core.app.a_2.a_3 {

    private final static Logger logger = LoggerFactory.getLogger("ST-Main");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Window window = getWindow();
        // Lets the request wake the display and show above the lock screen.
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        Intent intent = getIntent();
        FragmentManager fm = n();
        Bundle bundle = new Bundle();

        // The key is the simple class name, and the fragment's bundle reuses the same key.
        final PermissionRequest permissionRequest = (PermissionRequest)intent.getSerializableExtra(PermissionRequest.class.getSimpleName());
        logger.trace("permission:{}, this:{}", permissionRequest, hashCode());

        if (null != permissionRequest) {
            // If a fragment tagged RuntimePermissionRequestFragment is already present, no second
            // one is added.
            if (null != fm.a("RuntimePermissionRequestFragment")) {
                logger.trace("RuntimePermissionRequestFragment already in stack");
            } else {
                bundle.putSerializable(PermissionRequest.class.getSimpleName(), permissionRequest);
                final Fragment runtimePermissionRequestFragment = new RuntimePermissionRequestFragment();
                runtimePermissionRequestFragment.f(bundle);
                fm.a().b(android.R.id.content, runtimePermissionRequestFragment, "RuntimePermissionRequestFragment").b();
            }
        } else {
            // end the task
            finishTask();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void finishTask() {
        // finishAndRemoveTask exists only from Lollipop on. Older releases can only finish this
        // activity.
        if (Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT) {
            finishAndRemoveTask();
        } else {
            finish();
        }
    }
}
