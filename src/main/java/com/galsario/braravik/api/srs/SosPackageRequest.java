/*
 * Builds a GET request for an SOS package whose serial number is part of the path, and parses the
 * response as BraravikSosPackageJson. The nested builder creates the request once. Each setter
 * adds an optional query filter only when its value is non-empty, and build returns that same
 * instance.
 */
package com.galsario.braravik.api.srs;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.api.BraravikApi;
import com.galsario.braravik.executor.BraravikHttpRequest.BraravikHttpMethod;
import com.galsario.braravik.json.BraravikSosPackageJson;

import static app.util.UrlUtils.isEmpty;

import java.lang.reflect.Type;
import java.util.Locale;

public class SosPackageRequest extends BraravikApi {

    public SosPackageRequest(BraravikClient client, String serialNumber) {
        super(client);
        // Locale.US keeps the formatting independent of the default locale. The serial number is
        // inserted as is: "A1" gives "sos_package/A1", and null gives "sos_package/null".
        String endPoint = String.format(Locale.US, "sos_package/%s", serialNumber);
        setSubPath(endPoint);
    }

    public static class SosPackageRequestBuilder {
        private final SosPackageRequest request;

        public SosPackageRequestBuilder(BraravikClient client, String serialNumber) {
            request = new SosPackageRequest(client, serialNumber);
        }

        public SosPackageRequest  build() {
            return request;
        }

        public SosPackageRequestBuilder setCallingCode(String callingCode) {
            // An empty or null value returns early, so no blank calling_code parameter is added;
            // category and team code follow the same rule.
            if (isEmpty(callingCode)) return this;

            request.addQueryParam("calling_code", callingCode);

            return this;
        }

        public SosPackageRequestBuilder setCategory(String category) {
            if (isEmpty(category)) return this;

            request.addQueryParam("category", category);

            return this;
        }

        public SosPackageRequestBuilder setTeamCode(String teamCode) {
            if (isEmpty(teamCode)) return this;

            request.addQueryParam("team_code", teamCode);

            return this;
        }
    }

    @Override
    public int getApiCode() {
        return 158;
    }

    @Override
    public Type getResponseType() {
        return BraravikSosPackageJson.class;
    }

    @Override
    public String getEndpointName() {
        return "sos_package";
    }

    @Override
    public BraravikHttpMethod getHttpMethod() {
        // GET fits the filters being sent as query parameters instead of a form body.
        return BraravikHttpMethod.GET;
    }
}
