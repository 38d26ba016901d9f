/*
 * Contract for the device policy holder: it takes policy updates, schedules network fetches on a
 * Handler, and answers capability and security-setting queries from the current policy.
 */
package com.galsario.remote.service;

import android.os.Handler;

import com.galsario.braravik.BitFlags;
import com.galsario.braravik.json.BraravikPolicySRCJson;
import com.galsario.remote.BraravikProvider;
import com.galsario.remote.service.policy.DevicePolicy;
import com.galsario.remote.service.policy.Resource;

import java.util.concurrent.FutureTask;

import androidx.annotation.Nullable;

public interface PolicyController {
    void setListener(PolicyManager.PolicyListener l);

    void setHandler(Handler h);

    void updatePolicy(BraravikPolicySRCJson policy);

    DevicePolicy getPolicy();

    /**
     * The returned future completes with the outcome of the fetch; PolicyManager returns null when
     * no Handler was set.
     */
    FutureTask<Resource<DevicePolicy>> scheduleFetch(
            long delayMS, final BraravikProvider provider,
            final VersionInfo versionInfo);

    void release();

    void setInterval(long interval);

    boolean isPolicyFlagSet();

    boolean isFeatureAllowed(int mask);

    boolean isSaveCredential();

    boolean isSaveSecurityCode();

    @Nullable
    BitFlags getPrimaryInfo();

    @Nullable BitFlags getSecondaryInfo();

    BraravikPolicySRCJson createDefaultPolicyJson(
            String devUuid, final String notification);
}
