package com.galsario.remote;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import static org.robolectric.Shadows.shadowOf;

// The runtime-permission screen a session opens to record audio and video.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PermissionRequestActivityTest {

    private PermissionRequestActivity start(PermissionType type) {
        Intent intent = PermissionRequestActivity.createIntent(RuntimeEnvironment.getApplication(), type);
        ActivityController<PermissionRequestActivity> controller =
                Robolectric.buildActivity(PermissionRequestActivity.class, intent).setup();
        return controller.get();
    }

    @Test
    public void grantedMicrophoneEndsTheScreenWithResultOne() {
        PermissionRequestActivity activity = start(PermissionType.AV_RECORD_PERMISSION);
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO}, asked.requestedPermissions);

        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});

        assertTrue(activity.isFinishing());
        assertEquals(1, shadowOf(activity).getResultCode());
    }

    @Test
    public void deniedStorageEndsTheScreenWithResultZero() {
        PermissionRequestActivity activity = start(PermissionType.FILE_TRANSFER_PERMISSION);
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();

        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});

        assertTrue(activity.isFinishing());
        assertEquals(0, shadowOf(activity).getResultCode());
    }

    @Test
    public void withoutARequestTheTaskEnds() {
        PermissionRequestActivity activity = Robolectric.buildActivity(PermissionRequestActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PermissionRequestActivity.class)).setup().get();

        assertTrue(activity.isFinishing());
    }
}
