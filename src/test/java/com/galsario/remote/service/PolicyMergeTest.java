package com.galsario.remote.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.galsario.braravik.json.BraravikPolicySRCJson;
import com.galsario.remote.service.policy.DevicePolicy;
import com.google.gson.Gson;

import org.junit.Test;

// The device-policy merge: a policy from the server folded into the one the app holds.
public class PolicyMergeTest {

    private static BraravikPolicySRCJson server(String json) {
        return new Gson().fromJson(json, BraravikPolicySRCJson.class);
    }

    @Test
    public void firstServerPolicyIsMergedOverTheDefaults() {
        DevicePolicy merged = PolicyManager.PolicyConverter.mergePolicy(server(
                "{\"dev_uuid\":\"dev-1\",\"policy\":{\"security_control\":{\"save_credential\":false}}}"), null);

        assertEquals("dev-1", merged.devUuid);
        assertFalse(merged.getSecurityControl().saveCredential);
        // Sections the server did not send keep the default policy.
        assertTrue(merged.getConnBubble().showRemoteBubble);
        assertEquals(Long.valueOf(0L), merged.getWebsocket().pingPong);
    }

    @Test
    public void laterPolicyUpdatesTheHeldObjectAndKeepsWhatItLeavesOut() {
        DevicePolicy held = PolicyManager.PolicyConverter.createDefaultBean("dev-1", "all");

        DevicePolicy merged = PolicyManager.PolicyConverter.mergePolicy(server(
                "{\"readonly\":true,\"policy\":{\"ui_control\":{\"show_os_logon\":false}}}"), held);

        assertSame(held, merged);
        assertEquals("dev-1", merged.devUuid);
        assertTrue(merged.readonly);
        assertFalse(merged.getUiControl().showOsLogon);
        assertEquals("all", merged.getFeatureControl().notification);
    }

    @Test
    public void noServerPolicyLeavesTheHeldOne() {
        DevicePolicy held = PolicyManager.PolicyConverter.createDefaultBean(null, null);

        assertSame(held, PolicyManager.PolicyConverter.mergePolicy(null, held));
        assertNull(PolicyManager.PolicyConverter.mergePolicy(null, null));
    }
}
