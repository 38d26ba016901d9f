/*
 * Sends one status report built from the parameter object given to the Builder, and calls
 * sleep(2000L) whenever the server result is anything other than SUCCESS.
 */
package com.galsario.braravik.task;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.ResponseCodes;
import com.galsario.braravik.api.BraravikApi;
import com.galsario.braravik.api.ReportStatusApi;
import com.galsario.braravik.json.BraravikReportStatusParamJson;
import com.galsario.braravik.response.BraravikResponse;

public class ReportStatusTask extends RequestTask {
    private BraravikReportStatusParamJson statusParam;

    public ReportStatusTask(BraravikClient ctx) {
        super(ctx);
    }

    static void setStatusParam(ReportStatusTask task, BraravikReportStatusParamJson statusParam) {
        task.statusParam = statusParam;
    }

    public static class Builder {
        private ReportStatusTask task;

        public Builder(BraravikClient ctx, BraravikReportStatusParamJson statusParam) {
            this.task = new ReportStatusTask(ctx);
            // The static setter is reached through the instance, and the parameter is stored as
            // given, null included.
            task.setStatusParam(task, statusParam);
        }

        public ReportStatusTask getTask() {
            return task;
        }
    }

    @Override
    protected boolean onResult(int step, BraravikApi request, int code, BraravikResponse response) {
        switch (step) {
            case 0:
                // The parameter object is handed to the request builder at step 0, not when the
                // Builder runs, so changes made to it before the task starts are what get sent.
                submitRequest(1, new ReportStatusApi.Builder(getContext()).setReportStatus(statusParam).build());
                break;
            case 1:
                if (code == 2) {
                    switch (response.getResult()) {
                        // Every non-SUCCESS result sleeps here, including codes that are not named
                        // anywhere.
                        case ResponseCodes.SUCCESS:
                            break;
                        default:
                            sleep(2000L);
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
