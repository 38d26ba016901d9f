/*
 * Builds a PUT request to "service" that updates a token. The Builder adds the token and a
 * start_time of the current moment at once, then accepts optional description, duration, kind,
 * name, a new start time and status as form parameters.
 */
package com.galsario.braravik.api;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.executor.BraravikHttpRequest.BraravikHttpMethod;

import app.util.UrlUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class UpdateTokenApi extends BraravikApi {
    @Override
    public int getApiCode() {
        return 34;
    }

    @Override
    public String getEndpointName() {
        return "update_token";
    }

    @Override
    public BraravikHttpMethod getHttpMethod() {
        return BraravikHttpMethod.PUT;
    }

    private UpdateTokenApi(BraravikClient client) {
        super(client);
        setPath("service");
    }

    public static class Builder {
        private UpdateTokenApi request;

        /**
         * The token is added without a check, and it comes before start_time in the form
         * parameters.
         */
        public Builder(BraravikClient client, String token) {
            request = new UpdateTokenApi(client);
            request.addFormParam("token", token);
            // This default start time is added first; calling setStartTime later passes a second
            // start_time to addFormParam, and whether that replaces the first depends on
            // addFormParam.
            setStartTime(new Date());
        }

        /**
         * Nothing is required beyond the constructor's token, so build returns the request without
         * any checks.
         */
        public UpdateTokenApi build() {
            return request;
        }

        public Builder setDesc(String desc) {
            if (!UrlUtils.isEmpty(desc)) {
                request.addFormParam("desc", desc);
            }
            return this;
        }

        /**
         * This and the other int setters send any value, including 0 or a negative number, in
         * decimal, with no flag and no check.
         */
        public Builder setDuration(int duration) {
            request.addFormParam("duration", Integer.toString(duration));
            return this;
        }

        public Builder setKind(int kind) {
            request.addFormParam("kind", Integer.toString(kind));
            return this;
        }

        public Builder setName(String name) {
            if (!UrlUtils.isEmpty(name)) {
                request.addFormParam("name", name);
            }
            return this;
        }

        /**
         * A null Date is ignored, so the start time added by the constructor stays in place.
         */
        public Builder setStartTime(Date startTime) {
            if (startTime != null) {
                // The pattern uses a 24-hour clock and the formatter's default time zone, so
                // 2:07:09 PM has the time part "14:07:09".
                final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                request.addFormParam("start_time", formatter.format(startTime));
            }
            return this;
        }

        public Builder setStatus(int status) {
            request.addFormParam("status", Integer.toString(status));
            return this;
        }
    }
}
