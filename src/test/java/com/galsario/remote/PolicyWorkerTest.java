package com.galsario.remote;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.galsario.remote.service.ClientService;
import com.galsario.remote.service.CloudServiceApi;
import com.galsario.remote.work.PolicySrcWorker;

import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.coroutines.EmptyCoroutineContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * The policy work: the worker WorkManager creates, given the signed-in app's cloud service, fetches the device policy
 * from the web stand-in and keeps it in the shared result cache under its work id.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RemoteApp.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PolicyWorkerTest {
    @Rule
    public final StartRunner.SignedInApp ann = new StartRunner.SignedInApp();

    @Before
    public void setUp() throws Exception {
        ann.signIn();
    }

    @After
    public void tearDown() {
        PolicySrcWorker.workerRegistry = null;
    }

    private static PolicySrcWorker worker(UUID id) {
        WorkerParameters params = new WorkerParameters(id, Data.EMPTY, Collections.<String>emptyList(),
                new WorkerParameters.RuntimeExtras(), 0, 0, Executors.newSingleThreadExecutor(),
                EmptyCoroutineContext.INSTANCE, null, null, null, null);
        return new PolicySrcWorker(RuntimeEnvironment.getApplication(), params);
    }

    @Test
    public void thePolicyWorkFetchesThePolicyIntoTheCache() {
        // the cloud commands start as the file screens start them
        ann.service.get().doCloudStart();
        CloudServiceApi cloud = (CloudServiceApi) ann.service.get()
                .onBind(new Intent(ClientService.ACTION_BIND_CLOUD_SERVICE));
        PolicySrcWorker.workerRegistry = worker -> worker.withPolicySource(cloud);
        UUID id = UUID.randomUUID();

        ListenableWorker.Result result = worker(id).doWork();

        assertTrue(result instanceof ListenableWorker.Result.Success);
        assertTrue(ann.web.requests().stream().anyMatch(r -> r.contains("policy_src")));
        AtomicReference<Object> cached = new AtomicReference<>();
        PolicySrcWorker.getCache().addListener(id.toString(), event -> cached.set(event.getNewValue()));
        assertNotNull(cached.get());
        assertTrue(((com.galsario.remote.service.policy.Resource<?>) cached.get()).isSuccess());
    }

    @Test
    public void aWorkWithoutAPolicySourceFailsAndSaysSo() {
        UUID id = UUID.randomUUID();

        ListenableWorker.Result result = worker(id).doWork();

        assertTrue(result instanceof ListenableWorker.Result.Failure);
        AtomicReference<Object> cached = new AtomicReference<>();
        PolicySrcWorker.getCache().addListener(id.toString(), event -> cached.set(event.getNewValue()));
        assertTrue(((com.galsario.remote.service.policy.Resource<?>) cached.get()).isError());
    }
}
