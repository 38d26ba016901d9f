package com.galsario.remote.lookup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import app.lookup.Lookup;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.SignedIn;
import com.galsario.http.HttpClient;
import com.galsario.http.HttpConfig;
import com.galsario.remote.AccountItem;
import com.galsario.remote.tracking.TrackingManager;

import java.util.Collections;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// The region lookup before sign-in, as LoginAgent runs it: the account's region is looked up and its
// servers are applied to the account, the web API client and the tracker.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RegionLookupTest {
    @Rule
    public final SignedIn.StandIn ann = new SignedIn.StandIn();

    @Before
    public void setUp() throws Exception {
        // the answer an earlier test left cached (one per process, as on a device)
        LookupRepository.getInstance().cachedResult = null;
        // as RemoteApp.trackLookup sets the lookup's HTTP client up
        LookupConfig.getInstance().configure("test agent", "3.8.0.0")
                .setRequestListener(HttpClient.create(1).setConfig(new HttpConfig.HttpConfigBuilder().setLogLevel(1).build()))
                .setServerHost("device-1")
                .setBaseUrl("1.0.0.0");
    }

    @Test
    public void looksUpTheRegionAndAppliesItsServers() throws Exception {
        // the lookup server list, in special mode as RemoteApp.initLookup builds it, here on loopback
        ServerAddressFactory.Config config = new ServerAddressFactory.Config.ConfigBuilder()
                .setInfraGen(50462720).setEndpoint("stp").setPlatform("SRC").setVersion("3.8.0.0")
                .setProductLine("android").setSpecialMode(true)
                .setSpecialList(Collections.singletonList(ann.web.url() + "/")).build();
        LookupManager manager = new LookupManager(new NullLookupPersist(), new ServerAddressFactory(config).getServers());
        LookupRequest request = new LookupRequest.LookupRequestBuilder()
                .setAccount("ann@example.org").setInfraGen(50462720).setVersion("signin")
                .setClientVersion("3.8.0.0").setSpecialMode(true).build();

        LookupApi.LookupResult<FqdnBean> result = LookupRepository.getInstance().resolve(manager, request);
        assertEquals(1, result.resultCode);
        assertEquals("loopback", result.data.getRegionCode());

        AccountItem account = new AccountItem.Builder().withAccountId("ann@example.org").build();
        BraravikClient client = SignedIn.client(ann.web, "ann@example.org", "secret");
        FqdnBean.apply(result.data, account, client);
        assertEquals("loopback", account.countryCode);
        assertEquals(ann.web.url(), client.getApiUrl().toString().replaceAll("/$", ""));
        assertEquals(ann.web.url(), TrackingManager.getInstance().getConfig().getApiAddress().replaceAll("/$", ""));
    }

    // a trusted certificate turns the check off (FingerprintDialog), then the proxy setting changes
    @Test
    public void keepsTheCertificateCheckOffWhenTheProxyChanges() {
        LookupConfig.getInstance().setCertificateCheck(false).configureProxy(true, "proxy-user", "secret");
        assertTrue(Lookup.getInstance().getHttpService().getConfig().isDisableHostnameVerifier());
    }
}
