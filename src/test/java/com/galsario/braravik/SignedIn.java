package com.galsario.braravik;

import com.galsario.braravik.security.TrustStore;
import com.galsario.braravik.task.LoginTask;
import com.galsario.braravik.task.RequestTask;
import com.galsario.braravik.task.SyncTaskWaiter;

import android.os.Looper;

import androidx.lifecycle.LiveData;

import com.galsario.remote.Resource;

import org.junit.rules.ExternalResource;

import java.net.URL;

import static org.robolectric.Shadows.shadowOf;

import standin.web.WebServicesStandIn;

/**
 * Test helper: a client of the stand-in web API as the app builds one, signed in through the
 * app's own LoginTask when asked.
 */
public final class SignedIn {
    private SignedIn() {
    }

    public static BraravikClient client(WebServicesStandIn web, String email, String password) throws Exception {
        try {
            // the key store the app (of this or an earlier test) set up at start: the per-host SSL
            // settings keep the one they were made with
            TrustStore.getInstance().getKeyStore();
        } catch (IllegalStateException none) {
            TrustStore.getInstance().setKeyStore(null);
        }
        OsInfoHolder.getInstance().setOsInfo(new OsInfoHolder.DefaultOsInfo() {
            @Override
            public String getClientVersion() {
                return "1.0.0.0";
            }
        });
        return new BraravikClient.Builder()
                .setDeviceUuid("device-1")
                .setDeviceName("test device")
                .setUserAgent(new UserAgent.UserAgentBuilder().setProductEndpoint("SRC").setVersion("1.0")
                        .setProductCode("STP").setPlatformCode("android").setProductLine("STP").build())
                .setApiUrl(new URL(web.url()))
                // the account's server address, as LoginAgent gives it to the client it signs in with
                .setServerUrl(new URL(web.url()))
                .setAuthCredentials(email, password)
                .build();
    }

    public static int run(RequestTask task) throws InterruptedException {
        return new SyncTaskWaiter(task).await();
    }

    /** A client that has signed in as the given account. */
    public static BraravikClient as(WebServicesStandIn web, String email, String password) throws Exception {
        BraravikClient client = client(web, email, password);
        int code = run(new LoginTask.LoginTaskBuilder(client, false).build());
        if (code != 2) {
            throw new IllegalStateException("sign-in failed: " + code);
        }
        return client;
    }

    /** Runs the main looper until the view model's result is no longer loading. */
    public static <T> Resource<T> settle(LiveData<Resource<T>> data) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Resource<T> value = data.getValue();
            if (value != null && value.status != Resource.Status.LOADING) {
                return value;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no result");
    }

    /**
     * The web stand-in with one account (ann@example.org, password "secret"), started before each
     * test and closed after it: {@code @Rule public final SignedIn.StandIn ann = new SignedIn.StandIn();}
     */
    public static class StandIn extends ExternalResource {
        public WebServicesStandIn web;

        @Override
        protected void before() throws Throwable {
            web = new WebServicesStandIn().start();
            web.addAccount("ann@example.org", "secret");
        }

        @Override
        protected void after() {
            web.close();
        }

        /** A client signed in as the account. */
        public BraravikClient client() throws Exception {
            return as(web, "ann@example.org", "secret");
        }
    }
}
