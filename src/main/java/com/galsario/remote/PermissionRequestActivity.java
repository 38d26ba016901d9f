/*
 * An activity that shows a runtime permission request, even over the lock screen. createIntent
 * builds the launching intent and puts a PermissionRequest extra under the simple class name of
 * PermissionRequest. onCreate reads that extra back and adds a RuntimePermissionRequestFragment
 * carrying it in its arguments, unless a fragment with the same tag already exists. With no extra,
 * the activity ends its task. When results come back from the system, onRequestPermissionsResult
 * hands them to the PermissionViewModel held for this activity.
 */
package com.galsario.remote;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import com.galsario.remote.permission.PermissionRequest;
import com.galsario.remote.permission.PermissionViewModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PermissionRequestActivity extends AppCompatActivity implements androidx.core.app.ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Logs under a fixed channel name instead of one derived from the class.
     */
    private final static Logger logger = LoggerFactory.getLogger("ST-Main");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Window window = getWindow();
        // Turns the screen on and lets the window appear over the keyguard, so the request can be
        // seen even when the device is locked.
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        Intent intent = getIntent();
        FragmentManager fm = getSupportFragmentManager();
        Bundle bundle = new Bundle();

        // The key must match the one written in createIntent; a missing extra or a different key
        // yields null, and the else branch then closes the task.
        final PermissionRequest permissionRequest = (PermissionRequest)intent.getSerializableExtra(PermissionRequest.class.getSimpleName());
        logger.trace("permission:{}, this:{}", permissionRequest, hashCode());

        if (null != permissionRequest) {
            // On recreation the fragment manager restores fragments it already held, so looking up
            // the tag first stops a second copy from being added.
            if (null != fm.findFragmentByTag("RuntimePermissionRequestFragment")) {
                logger.trace("RuntimePermissionRequestFragment already in stack");
            } else {
                // The request is passed on to the fragment under the same simple-class-name key.
                bundle.putSerializable(PermissionRequest.class.getSimpleName(), permissionRequest);
                final Fragment runtimePermissionRequestFragment = new RuntimePermissionRequestFragment();
                runtimePermissionRequestFragment.setArguments(bundle);
                // Attaching to android.R.id.content places the fragment in the activity's root
                // view without a layout of its own; the tag given here is the one looked up above.
                fm.beginTransaction().add(android.R.id.content, runtimePermissionRequestFragment, "RuntimePermissionRequestFragment").commit();
            }
        } else {
            // end the task
            finishTask();
        }
    }

    /**
     * AV recording asks for the microphone, file transfer for storage; the request code is the
     * type's ordinal.
     */
    public static Intent createIntent(Context context, PermissionType type) {
        // Every type other than AV_RECORD_PERMISSION gets the storage read/write pair, so a newly
        // added type would request storage unless this test is extended.
        String[] permissions = type == PermissionType.AV_RECORD_PERMISSION
                ? new String[]{Manifest.permission.RECORD_AUDIO}
                : new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Because the request code is the ordinal, reordering the PermissionType constants changes
        // the codes that later arrive in onRequestPermissionsResult.
        return new Intent(context, PermissionRequestActivity.class)
                .putExtra(PermissionRequest.class.getSimpleName(), new PermissionRequest(permissions, type.ordinal()));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // ViewModelProvider scoped to this activity returns the view model instance already kept
        // for it, so the result reaches the same PermissionViewModel each time, along with this
        // activity.
        new ViewModelProvider(this).get(PermissionViewModel.class)
                .dispatchRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void finishTask() {
        // finishAndRemoveTask exists only from Lollipop (API 21), so older releases fall back to
        // finish(), which closes the activity but does not remove its task.
        if (Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT) {
            finishAndRemoveTask();
        } else {
            finish();
        }
    }
}
