/*
 * Fetches a permission result for a user, a team and a set of policy flags. The constructor fixes
 * the three inputs. onResult with state 0 submits the request under state 1, and a state-1 reply
 * with httpCode 2 and SUCCESS stores the response data for getPermissionResult. adjustResultCode
 * turns one specific HTTP status and result code pair into RESULT_RETRY.
 */
package com.galsario.braravik.task.src;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.ResponseCodes;
import com.galsario.braravik.api.BraravikApi;
import com.galsario.braravik.api.src.PermissionResultRequest;
import com.galsario.braravik.json.BraravikPermissionResultJson;
import com.galsario.braravik.response.BraravikResponse;
import com.galsario.braravik.task.RequestTask;

import java.net.HttpURLConnection;

public class PermissionTask extends RequestTask {
    /**
     * Value 31 is returned by adjustResultCode; RelayInfoTask declares a constant with the same
     * name and value.
     */
    public static final int RESULT_RETRY = 31;
    private BraravikPermissionResultJson permissionResult;
    private final int policyFlags;
    private final int teamId;
    private final int userId;

    public PermissionTask(BraravikClient braravikClient, int userId, int teamId, int policyFlags) {
        super(braravikClient);
        this.userId = userId;
        this.teamId = teamId;
        this.policyFlags = policyFlags;
    }

    public BraravikPermissionResultJson getPermissionResult() {
        // Null until a successful state-1 reply arrives; later failed replies leave the stored
        // value unchanged.
        return this.permissionResult;
    }

    @Override
    protected boolean onResult(int state, BraravikApi apiType, int httpCode, BraravikResponse braravikResponse) {
        if (state != 0) {
            if (state == 1 && httpCode == 2 && braravikResponse.getResult() == ResponseCodes.SUCCESS) {
                this.permissionResult = (BraravikPermissionResultJson) braravikResponse.getData();
            }
        } else {
            // The int ids are sent as decimal strings, for example userId 42 becomes "42", while
            // policyFlags stays an int.
            submitRequest(1, new PermissionResultRequest(getBraravikClient(), String.valueOf(this.userId), String.valueOf(this.teamId), this.policyFlags));
        }
        return super.onResult(state, apiType, httpCode, braravikResponse);
    }

    /**
     * HTTP 200 with result code 43404 becomes RESULT_RETRY. Every other pair is left to the base
     * class rule.
     */
    @Override
    protected int adjustResultCode(int state, int httpCode, int resultCode, BraravikResponse response) {
        if (httpCode != HttpURLConnection.HTTP_OK || resultCode != 43404) {
            return super.adjustResultCode(state, httpCode, resultCode, response);
        }
        return RESULT_RETRY;
    }
}
