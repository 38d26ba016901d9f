package com.galsario.remote.service;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/**
 * The app's ClientService bound by a screen and let go again before any cloud service started.
 */
@RunWith(RobolectricTestRunner.class)
public class ClientServiceTest {

    @Test
    public void aServiceBoundAndUnboundWithoutTheCloudStopsCleanly() {
        ServiceController<ClientService> service = Robolectric.buildService(ClientService.class, new Intent()).create();
        List<StreamerStatus> states = new ArrayList<>();
        service.get().registerClient(new EmptyClientCallback() {
            @Override
            public void onStateChanged(StreamerStatus status) {
                states.add(status);
            }
        });
        service.bind().unbind().destroy();
        assertTrue(states.get(states.size() - 1).isStopped());
    }
}
