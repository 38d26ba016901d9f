/*
 * Holds one process-wide device policy and keeps it current. Incoming JSON policies are merged
 * into the held DevicePolicy by PolicyConverter, and updatePolicy compares values from before and
 * after the merge to notify Observable observers with the new websocket config, the access-notes
 * value or the security control. scheduleFetch posts a runnable on the Handler given to
 * setHandler; the runnable builds a PolicyTask from the held policy, and the task's listener
 * completes a PolicyFuture, reports status to BraravikCommandCenter and reposts the runnable after
 * interval, so fetching repeats until release. The query methods read backendInfo and
 * securityControl from the held policy and fall back to defaults when these are absent.
 */
package com.galsario.remote.service;

import android.os.Handler;

import com.galsario.braravik.BitFlags;
import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.json.BraravikPolicySRCJson;
import com.galsario.braravik.task.TaskResult;
import com.galsario.braravik.task.src.PolicyTask;
import com.galsario.remote.DeploymentUtils;
import com.galsario.remote.BraravikProvider;
import com.galsario.remote.braravik.BraravikCommandCenter;
import com.galsario.remote.service.policy.BackendInfo;
import com.galsario.remote.service.policy.BubbleConfig;
import com.galsario.remote.service.policy.DevicePolicy;
import com.galsario.remote.service.policy.FeatureControl;
import com.galsario.remote.service.policy.PolicyControl;
import com.galsario.remote.service.policy.Resource;
import com.galsario.remote.service.policy.SecurityControl;
import com.galsario.remote.service.policy.UiControl;
import com.galsario.remote.service.policy.WebsocketConfig;
import com.galsario.remote.utils.ObjectsExt;
import com.galsario.remote.utils.json.GsonHolder;

import java.util.Observable;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PolicyManager extends Observable implements PolicyController {
    private static final Logger LOG = LoggerFactory.getLogger("ST-STR");
    /**
     * volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile PolicyController instance;
    /**
     * 12 * 60 * 60 * 1000 = 43,200,000 ms, which fits in int arithmetic before widening to long.
     */
    public static final long DEFAULT_INTERVAL = 12 * 60 * 60 * 1000; // 12hr

    private volatile Handler handler;
    /**
     * Built by scheduleFetch, reposted by the task listener after each state other than 1, and
     * removed by release.
     */
    private Runnable refreshRunnable;
    private PolicyTask task;
    /**
     * Each scheduleFetch replaces this, and the listener reads the field when it fires, so a
     * task's outcome goes to whichever future is newest at that moment.
     */
    private PolicyFuture future;
    /**
     * Null until the first fetch or update; fetchPolicy and mergePolicy change it in place, so
     * previous values must be copied out before merging.
     */
    private DevicePolicy policyBean;
    public interface PolicyListener {
        void onPolicyChanged();
    }

    private PolicyListener listener;

    private long interval = DEFAULT_INTERVAL;

    public static PolicyController getInstance() {
        if (instance == null) {
            synchronized (PolicyManager.class) {
                if (instance == null) {
                    instance = new PolicyManager();
                }
            }
        }
        return instance;
    }

    private PolicyManager() {
        /*Nothing to do*/
    }

    @Override
    public void setListener(PolicyListener l) {
        this.listener = l;
    }

    @Override
    public void setHandler(Handler h) {
        this.handler = h;
    }

    @Override
    public synchronized void updatePolicy(BraravikPolicySRCJson policy) {
        // A null policy changes nothing and notifies no one.
        if (policy == null) return;

        final DevicePolicy prevBean = policyBean;
        String prevApiGW = null;
        if (prevBean != null) {
            WebsocketConfig websocket = prevBean.getWebsocket();
            prevApiGW = websocket == null ? null : websocket.apiGateway;
        }

        SecurityControl prevSecurityControl = null;
        try {
            if (prevBean != null) {
                // Cloned because the merge updates prevBean in place, so reading its security
                // control afterwards gives the merged values; if cloning fails the warning is
                // logged and the previous value stays null.
                prevSecurityControl = (SecurityControl) prevBean.getSecurityControl().clone();
            }
        } catch (CloneNotSupportedException e) {
            LOG.warn("CloneNotSupportedException for SecurityControlBean:\n", e);
        }

        // read before merging, the merge updates the current bean in place
        int prevAccessNote = (prevBean == null || prevBean.getUiControl() == null) ?
                -1 : prevBean.getUiControl().accessComputerNotes;
        // When policyBean is non-null the merge fills it and returns that same object; when it is
        // null a new default bean filled from the JSON is returned.
        final DevicePolicy mergePolicy = PolicyConverter.mergePolicy(policy, policyBean);
        WebsocketConfig newWebsocket = mergePolicy == null ? null : mergePolicy.getWebsocket();

        // Observers get the new WebsocketConfig only when the gateway string changed, for example
        // from null to a value or from one value to another; an absent websocket in the merged
        // policy sends nothing.
        if (newWebsocket != null && !ObjectsExt.nullSafeEquals(prevApiGW, newWebsocket.apiGateway)) {
            setChanged();
            notifyObservers(newWebsocket);
        }

        final int currAccessNote = (mergePolicy == null || mergePolicy.getUiControl() == null) ?
                -1 : mergePolicy.getUiControl().accessComputerNotes;
        // -1 stands for an absent UI control, so going from no UI control to a value of 0 counts
        // as a change and notifies with the Integer.
        if (prevAccessNote != currAccessNote) {
            setChanged();
            notifyObservers(currAccessNote);
        }

        // Read from prevBean after the merge, which for an existing policy is the merged object,
        // so this compares the pre-merge clone with the merged values; with no previous policy
        // both sides are null and nothing is sent.
        final SecurityControl currSecurityControl = prevBean == null ?
                null : prevBean.getSecurityControl();
        if (!ObjectsExt.nullSafeEquals(prevSecurityControl, currSecurityControl)) {
            setChanged();
            notifyObservers(currSecurityControl);
        }

        policyBean = mergePolicy;
    }

    @Override
    public FutureTask<Resource<DevicePolicy>> scheduleFetch(long delayMS, @NonNull final BraravikProvider provider, final VersionInfo versionInfo) {
        PolicyFuture future = null;
        if (this.handler != null) {
            // The callable reads the result field at run time, so setResult must be called before
            // run for the future to yield that value.
            this.future = new PolicyFuture(() -> this.future.result);
            this.refreshRunnable = new Runnable() {
                @Override
                public void run() {
                    // The client and version are taken when the runnable runs, not when it is
                    // scheduled.
                    fetchPolicy(provider.get(), versionInfo == null ? null : versionInfo.getVersion());
                }
            };
            // Only the first fetch waits delayMS; later ones are reposted by the task listener
            // with interval.
            handler.postDelayed(refreshRunnable, delayMS);
            future = this.future;
        }
        return future;
    }

    private void fetchPolicy(BraravikClient client, String notification) {
        // The previous task loses its listener before cancelling, so its late callbacks cannot
        // complete the future or repost the refresh.
        if (task != null) {
            task.setListener(null);
            task.cancel();
        }

        // An existing policy is updated in place with the current device uuid and notification
        // before being sent, so the request carries the merged values.
        if (policyBean != null) {
            policyBean.devUuid = client.getDeviceUuid();
            policyBean.policy.featureControl.notification = notification;
        } else {
            policyBean = PolicyConverter.createDefaultBean(client.getDeviceUuid(), notification);
        }

        task = new PolicyTask(client, PolicyConverter.toJson(policyBean));
        task.setListener((task, state, attempted) -> {
            // State 1 completes the future with a fatal resource and returns without reposting the
            // refresh; with no future it does nothing.
            if (1 == state) {
                if (this.future != null) {
                    this.future.setResult(Resource.fatal(null, null, 0));
                    this.future.run();
                    return;
                }
            } else {
                // When attempted is false no result or status is recorded, but the refresh is
                // still reposted below.
                if (attempted) {
                    BraravikCommandCenter ct = BraravikCommandCenter.getInstance();
                    Resource<DevicePolicy> result;
                    String message = null;
                    if (2 != state) {
                        TaskResult locState = task.getState();
                        message = locState == null ? "" : locState.summarize();
                        // Auth failures as judged by BraravikCommandCenter give a fatal resource
                        // and other failures an error one; the message is empty when the task has
                        // no state.
                        if (locState != null && BraravikCommandCenter.isAuthFailure(state, locState.getResultCode())) {
                            result = Resource.fatal(message,
                                    null, state);
                        } else {
                            result = Resource.error(message,
                                    null, state);
                        }
                    } else {
                        LOG.trace("message:{}", task.getLastResponse().getReason());
                        PolicyTask localTask = (PolicyTask) task;
                        // updatePolicy runs the merge and notifications first, so the success
                        // resource and the listener see the merged policy.
                        updatePolicy(localTask.getPolicyResult());
                        result = Resource.success(policyBean);
                        if (listener != null)
                            listener.onPolicyChanged();
                    }
                    ct.setStatus(state, message);

                    if (this.future != null) {
                        // FutureTask.run completes only once, so later fetches reaching the same
                        // future leave the first result in place.
                        this.future.setResult(result);
                        this.future.run();
                    }
                }

                // interval is read here, so setInterval affects the next repost without
                // rescheduling.
                if (handler != null)
                    handler.postDelayed(refreshRunnable, interval);
            }
        });
        task.start();
    }

    @Override
    public void release() {
        if (handler != null)
            handler.removeCallbacks(refreshRunnable);

        if (task != null) {
            task.setListener(null);
            task.cancel();
        }

        if (future != null) {
            // cancel(true) has no effect on a future that already completed.
            future.cancel(true);
        }

        // Observers are removed, but the PolicyListener stays set.
        deleteObservers();
    }

    @Override
    public void setInterval(long interval) {
        this.interval = interval;
    }

    @Override
    public boolean isPolicyFlagSet() {
        BackendInfo backendInfo = policyBean == null ? null : policyBean.backendInfo;
        if (backendInfo == null) {
            return false;
        }

        // True only when backend info is present and its type counts as on-prem.
        return DeploymentUtils.isOnPrem(backendInfo.type);
    }

    @Override
    public boolean isFeatureAllowed(int mask) {
        BackendInfo backendInfo = policyBean == null ? null : policyBean.backendInfo;
        if (backendInfo == null) {
            return false;
        }
        // Tests the mask against the same capability flags getSecondaryInfo returns; false when no
        // policy or backend info exists.
        return backendInfo.buildSrcCapability().getBit(mask);
    }

    @Override
    @Nullable
    public BitFlags getPrimaryInfo() {
        BackendInfo backendInfo = policyBean == null ? null : policyBean.backendInfo;
        return backendInfo == null ? null : backendInfo.buildSrsCapability();
    }

    @Override
    public @Nullable BitFlags getSecondaryInfo() {
        BackendInfo backendInfo = policyBean == null ? null : policyBean.backendInfo;
        return backendInfo == null ? null : backendInfo.buildSrcCapability();
    }

    @Override
    public synchronized DevicePolicy getPolicy() {
        return policyBean;
    }

    @Override
    public boolean isSaveCredential() {
        SecurityControl securityControl = policyBean == null ? null : policyBean.getSecurityControl();
        // saveCredential is a Boolean, so null means unset and the default is true, as it is with
        // no policy.
        if (securityControl != null && securityControl.saveCredential != null)
            return securityControl.saveCredential;
        else
            return true;
    }

    @Override
    public boolean isSaveSecurityCode() {
        SecurityControl securityControl = policyBean == null ? null : policyBean.getSecurityControl();
        if (securityControl != null && securityControl.saveSecurityCode != null)
            return securityControl.saveSecurityCode;
        else
            return true;
    }

    @Override
    public BraravikPolicySRCJson createDefaultPolicyJson(
            final String devUuid, final String notification) {
        // Builds the JSON form of the same defaults as PolicyConverter.createDefaultBean; the
        // local policyBean here hides the field.
        BraravikPolicySRCJson obtainJson = new BraravikPolicySRCJson();
        obtainJson.setReadonly(false);

        BraravikPolicySRCJson.PolicySRC policyBean = new BraravikPolicySRCJson.PolicySRC();
        BraravikPolicySRCJson.PolicySRC.UIControl uiBean = new BraravikPolicySRCJson.PolicySRC.UIControl();
        uiBean.setShowOSLogon(true);
        BraravikPolicySRCJson.PolicySRC.UIControl.ConnBubble bubbleBean = new BraravikPolicySRCJson.PolicySRC.UIControl.ConnBubble();
        bubbleBean
                .withShowRemoteBubble(true)
                .withShowFileBubble(true)
                .withShowCmptBubble(true);
        BraravikPolicySRCJson.PolicySRC.SecurityControl securityControlBean = new BraravikPolicySRCJson.PolicySRC.SecurityControl();
        securityControlBean.withSaveCredential(true).withSaveSecurityCode(true);
        BraravikPolicySRCJson.PolicySRC.WebSocket magnetBean = new BraravikPolicySRCJson.PolicySRC.WebSocket();
        magnetBean.setPingPong(0L);
        BraravikPolicySRCJson.PolicySRC.FeatureControl featureControlBean = new BraravikPolicySRCJson.PolicySRC.FeatureControl();
        featureControlBean.withNotification(notification);
        uiBean.setConnBubble(bubbleBean);
        policyBean
                .withUiControl(uiBean)
                .withSecurityControl(securityControlBean)
                .withWebSocket(magnetBean);
        policyBean.setFeatureControl(featureControlBean);

        obtainJson.withDevUid(devUuid).withPolicy(policyBean);
        return obtainJson;
    }

    private class PolicyFuture extends FutureTask<Resource<DevicePolicy>> {
        /**
         * Set by the task listener just before run, and returned by the callable given in
         * scheduleFetch.
         */
        private Resource<DevicePolicy> result = null;

        public PolicyFuture(Callable<Resource<DevicePolicy>> callable) {
            super(callable);
        }

        public PolicyFuture setResult(Resource<DevicePolicy> result) {
            this.result = result;
            return this;
        }
    }

    public static class PolicyConverter {
        @NonNull
        public static DevicePolicy createDefaultBean(
                @Nullable String uuid,
                String notification) {
            // Defaults: not readonly, OS logon shown, all three connection bubbles shown,
            // credential and security-code saving allowed, pingPong 0, and the given notification.
            DevicePolicy localBean = new DevicePolicy();
            localBean.readonly = false;

            PolicyControl policyBean = new PolicyControl();
            UiControl uiBean = new UiControl();
            uiBean.showOsLogon = true;
            BubbleConfig bubbleBean = new BubbleConfig();
            bubbleBean.showRemoteBubble = true;
            bubbleBean.showCmptBubble = true;
            bubbleBean.showFileBubble = true;
            SecurityControl securityControlBean = new SecurityControl();
            securityControlBean.saveCredential = true;
            securityControlBean.saveSecurityCode = true;
            WebsocketConfig magnetBean = new WebsocketConfig();
            magnetBean.pingPong = 0L;
            FeatureControl featureControlBean = new FeatureControl();
            featureControlBean.notification = notification;
            uiBean.connBubble = bubbleBean;
            policyBean.uiControl = uiBean;
            policyBean.securityControl = securityControlBean;
            policyBean.websocket = magnetBean;
            policyBean.featureControl = featureControlBean;

            localBean.devUuid = uuid;
            localBean.policy = policyBean;
            return localBean;
        }

        public static DevicePolicy mergePolicy(@Nullable BraravikPolicySRCJson jsonBean,
                                               @Nullable DevicePolicy localBean) {
            // A null JSON leaves the local policy unchanged and returns it.
            if (jsonBean == null) return localBean;

            DevicePolicy netBean = toBean(jsonBean);

            String devUuid = netBean.devUuid;
            if (localBean == null) {
                // With no local policy, a default one is seeded with the fetched device uuid
                // before copyFrom is applied with the fetched policy.
                localBean = createDefaultBean(devUuid, null);
            }
            localBean.copyFrom(netBean);
            return localBean;
        }

        @Nullable
        public static DevicePolicy toBean(@Nullable BraravikPolicySRCJson jsonBean) {
            if (jsonBean == null) return null;

            // Converts by serializing with the shared Gson and parsing as the other type, so only
            // fields whose JSON names match carry over.
            String jsonStr = GsonHolder.getGson().toJson(jsonBean);
            return GsonHolder.getGson().fromJson(jsonStr, DevicePolicy.class);
        }

        public static BraravikPolicySRCJson toJson(@Nullable DevicePolicy bean) {
            if (bean == null) return null;

            String jsonStr = GsonHolder.getGson().toJson(bean);
            return GsonHolder.getGson().fromJson(jsonStr, BraravikPolicySRCJson.class);
        }
    }
}
