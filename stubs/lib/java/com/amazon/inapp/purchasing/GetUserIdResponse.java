/*
 * Stand-in for the Amazon In-App Purchasing SDK v1 (com.amazon.inapp.purchasing), which no package
 * registry serves. Only the members the app calls. No store is reached: every request is answered
 * FAILED to the registered observer, so nothing is ever bought (unpaid).
 */
package com.amazon.inapp.purchasing;

public final class GetUserIdResponse {
    public enum GetUserIdRequestStatus { SUCCESSFUL, FAILED }

    private final String requestId;
    private final GetUserIdRequestStatus status;
    private final String userId;

    GetUserIdResponse(String requestId, GetUserIdRequestStatus status, String userId) {
        this.requestId = requestId;
        this.status = status;
        this.userId = userId;
    }

    public String getRequestId() {
        return requestId;
    }

    public GetUserIdRequestStatus getUserIdRequestStatus() {
        return status;
    }

    public String getUserId() {
        return userId;
    }
}
