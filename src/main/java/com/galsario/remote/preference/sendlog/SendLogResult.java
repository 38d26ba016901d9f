/*
 * Outcome of a log upload run: a base result code plus, depending on how it was made, an upload
 * error code or a log id, together with the upload task. ofLogId uses base code 0 and ofCode uses
 * 1. The public constructor carries the cancel value -1 or the lookup and upload failure codes.
 */
package com.galsario.remote.preference.sendlog;

import com.galsario.remote.BaseResult;
import com.galsario.remote.utils.log.LogUploadTask;

public class SendLogResult extends BaseResult {
    public static final int CODE_LOOKUP_FAILED = 100;
    public static final int CODE_UPLOAD_FAILED = 101;

    private Integer uploadErrorCode;
    private String logId;
    private LogUploadTask task;

    public SendLogResult(int result) {
        super(result);
    }

    public static SendLogResult ofCode(Integer code, LogUploadTask task) {
        final SendLogResult result = new SendLogResult(1);
        result.uploadErrorCode = code;
        result.task = task;
        return result;
    }

    public static SendLogResult ofLogId(String logId, LogUploadTask task) {
        final SendLogResult result = new SendLogResult(0);
        result.logId = logId;
        result.task = task;
        return result;
    }

    /**
     * Returns the upload task's error code, which is null unless the result came from ofCode; it
     * is not the base result code.
     */
    public Integer getCode() {
        return uploadErrorCode;
    }

    public String getLogId() {
        return logId;
    }

    public LogUploadTask getTask() {
        return task;
    }
}
