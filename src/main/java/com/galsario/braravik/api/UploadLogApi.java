/*
 * Posts a log-upload request carrying the device UUID and a numeric reason. The constructor is
 * private, so the nested Builder is the only way to make one, and the Builder always adds the
 * reason code: 1 for a user-started upload, 2 for a backend-started one. The reply is parsed as
 * BraravikUploadLogJson.
 */
package com.galsario.braravik.api;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.json.BraravikUploadLogJson;

import java.lang.reflect.Type;

public class UploadLogApi extends BraravikApi {
    public enum UploadReason {
        UPLOAD_RESON_USER(1),
        UPLOAD_RESON_BACKEND(2);

        private final int code;

        UploadReason(int code) {
            this.code = code;
        }

        static int getCode(UploadReason reason) {
            return reason.code;
        }

        /**
         * As an instance method it needs an existing constant to call it on; any code other than 1
         * or 2 returns null.
         */
        public UploadReason fromCode(int code) {
            switch (code) {
                case 1:
                    return UPLOAD_RESON_USER;
                case 2:
                    return UPLOAD_RESON_BACKEND;
            }
            return null;
        }
    }

    @Override
    public int getApiCode() {
        return API_CODE_46;
    }

    @Override
    public Type getResponseType() {
        return BraravikUploadLogJson.class;
    }

    @Override
    public String getEndpointName() {
        return "upload_log";
    }

    @Override
    public BraravikHttpMethod getHttpMethod() {
        return BraravikHttpMethod.POST;
    }

    private UploadLogApi(BraravikClient client) {
        super(client);
        setSubPath("upload_log");
        addFormParam("dev_uuid", client.getDeviceUuid());
    }

    public static class Builder {
        private UploadLogApi request;

        public Builder(BraravikClient client, UploadReason reason) {
            request = new UploadLogApi(client);
            // A null reason throws NullPointerException from getCode.
            request.addFormParam("reason", String.valueOf(UploadReason.getCode(reason)));
        }

        /**
         * Returns the same request on every call, not a copy.
         */
        public UploadLogApi build() {
            return request;
        }
    }
}
