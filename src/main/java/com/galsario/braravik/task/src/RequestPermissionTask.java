/*
 * Submits a permission request for a user and a team, with an expiry time and an optional timeout,
 * and keeps the server's reply. The constructor fixes all four inputs. onResult with state 0
 * submits the request under state 1, and a state-1 reply with httpCode 2 and SUCCESS stores the
 * data for getRequestPermission. Each call then returns whatever the base class onResult returns.
 */
package com.galsario.braravik.task.src;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.ResponseCodes;
import com.galsario.braravik.api.BraravikApi;
import com.galsario.braravik.api.src.RequestPermissionRequest;
import com.galsario.braravik.json.BraravikRequestPermissionJson;
import com.galsario.braravik.response.BraravikResponse;
import com.galsario.braravik.task.RequestTask;

public class RequestPermissionTask extends RequestTask {
    private final long expireTime;
    private BraravikRequestPermissionJson requestPermission;
    private final Long timeout;
    private final int teamId;
    private final int userId;

    public BraravikRequestPermissionJson getRequestPermission() {
        // Null until a successful reply; failed replies leave any earlier value in place.
        return this.requestPermission;
    }

    @Override
    protected boolean onResult(int state, BraravikApi api, int httpCode, BraravikResponse response) {
        if (state != 0) {
            // Any other result code is ignored here and left to the base class.
            if (state == 1 && httpCode == 2 && response.getResult() == ResponseCodes.SUCCESS) {
                this.requestPermission = (BraravikRequestPermissionJson) response.getData();
            }
        } else {
            // The ids go as decimal strings. expireTime always holds a value, while timeout is a
            // boxed Long that may be null and is passed on as it is.
            submitRequest(1, new RequestPermissionRequest(getBraravikClient(), String.valueOf(this.userId), String.valueOf(this.teamId), this.expireTime, this.timeout));
        }
        return super.onResult(state, api, httpCode, response);
    }

    public RequestPermissionTask(BraravikClient braravikClient, int userId, int teamId, long expireTime, Long timeout) {
        super(braravikClient);
        this.userId = userId;
        this.teamId = teamId;
        this.expireTime = expireTime;
        this.timeout = timeout;
    }
}
