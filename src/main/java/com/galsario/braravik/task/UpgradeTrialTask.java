/*
 * Sends one request keyed by a session key. When the reply's result is 20200 it keeps the reply
 * object for getUpgradeTrial; six listed numeric results call sleep(2000L) instead.
 */
package com.galsario.braravik.task;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.api.BraravikApi;
import com.galsario.braravik.api.src.UpgradeTrialRequest;
import com.galsario.braravik.json.BraravikUpgradeTrialJson;
import com.galsario.braravik.response.BraravikResponse;

public class UpgradeTrialTask extends RequestTask {

    /**
     * This step number is used both when submitting the request and in the case that reads its
     * reply.
     */
    private final static int RESPONSE_ID = 1;

    /**
     * The session key is final, set only by the constructor, and passed to the request unchecked.
     */
    private final String sessionKey;
    private BraravikUpgradeTrialJson upgradeTrial;

    public UpgradeTrialTask(BraravikClient ctx, String sessionKey) {
        super(ctx);
        this.sessionKey = sessionKey;
    }

    public BraravikUpgradeTrialJson getUpgradeTrial() {
        return upgradeTrial;
    }

    @Override
    protected boolean onResult(int step, BraravikApi request, int code, BraravikResponse response) {
        switch (step) {
            case 0:
                submitRequest(RESPONSE_ID, new UpgradeTrialRequest(getContext(), sessionKey));
                break;
            case RESPONSE_ID:
                if (code == 2) {
                    switch (response.getResult()) {
                        // The stored case is the literal 20200, so only a result equal to that
                        // number fills upgradeTrial.
                        case 20200:
                            // The data is cast, not parsed, so it must already be a
                            // BraravikUpgradeTrialJson. getUpgradeTrial returns null until this
                            // runs.
                            upgradeTrial = (BraravikUpgradeTrialJson) response.getData();
                            break;
                        // For these results, and for any unlisted one, upgradeTrial is left
                        // unchanged.
                        case 40416:
                        case 40417:
                        case 40422:
                        case 41401:
                        case 41403:
                        case 41404:
                            sleep(2000L);
                            break;
                        default:
                            break;
                    }
                }
                break;
            default:
                break;
        }

        return super.onResult(step, request, code, response);
    }
}
