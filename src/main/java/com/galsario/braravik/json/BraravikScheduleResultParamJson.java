/*
 * Holds the Gson-mapped parameters of a schedule result: action identifiers and kind, an integer
 * result, domain, user, device uuid and an optional data block that lists per-path download
 * results. Fields are public and assigned directly, so the class has no accessors.
 */
package com.galsario.braravik.json;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BraravikScheduleResultParamJson {

    @SerializedName("action_id")
    public int    actionId;

    @SerializedName("action_kind")
    public int actionKind;

    @SerializedName("action_log_id")
    public  String actionLogId;

    @SerializedName("action_type")
    public int actionType;

    public DataObject data;

    @SerializedName("domain")
    public String domain;

    @SerializedName("log_file")
    public Boolean logFile;

    public int result;

    public String schedule;

    /**
     * device uuid
     */
    @SerializedName("dev_uuid")
    public String uid;

    @SerializedName("user")
    public String   user;

    public static class DataObject {
        @SerializedName("download_result")
        public List<DownloadResult> downloadResults;

        /**
         * Each entry pairs a destination path with its own integer result, separate from the
         * top-level result field.
         */
        public static class DownloadResult {
            @SerializedName("dest_path")
            public String  destPath;

            @SerializedName("result")
            public int result;
        }
    }
}
