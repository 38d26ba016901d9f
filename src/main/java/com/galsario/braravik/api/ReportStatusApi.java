/*
 * Builds a POST request that reports status as a JSON body, with authentication not required. The
 * nested Builder is the only way to create one, and it serializes the given parameter object with
 * the shared Gson instance.
 */
package com.galsario.braravik.api;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.GsonHolder;
import com.galsario.braravik.executor.BraravikHttpRequest.BraravikHttpMethod;
import com.galsario.braravik.json.BraravikReportStatusParamJson;

public class ReportStatusApi extends BraravikApi {
    @Override
    public int getApiCode() { return 66; }

    @Override
    public String getEndpointName() { return "report_status"; }

    @Override
    public boolean requiresAuth() {
        return false;
    }

    /**
     * This content type matches the body that setReportStatus produces with Gson.
     */
    @Override
    public String getContentType() {
        return "application/json;charset=utf-8";
    }

    @Override
    public BraravikHttpMethod getHttpMethod() { return BraravikHttpMethod.POST; }

    private ReportStatusApi(BraravikClient client) {
        super(client);
        setPath("report_status");
    }

    /**
     * If setReportStatus is never called, build returns a request whose body was never set here.
     */
    public static class Builder {
        private ReportStatusApi api;

        public Builder(BraravikClient client) {
            api = new ReportStatusApi(client);
        }

        public ReportStatusApi build() {
            return api;
        }

        /**
         * Each call serializes the object again and passes the new string to setBody.
         */
        public Builder setReportStatus(BraravikReportStatusParamJson json) {
            api.setBody(GsonHolder.getGson().toJson(json));
            return this;
        }
    }
}
