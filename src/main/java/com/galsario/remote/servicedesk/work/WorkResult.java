/*
 * Packs a task outcome into Data under four keys (result code, server error code, message and
 * tips) and reads it back with fromData. The TaskResult constructor pulls the code, summary and
 * description from the task, falling back to -1 and nulls when no task result is given.
 */
package com.galsario.remote.servicedesk.work;

import androidx.annotation.Nullable;
import androidx.work.Data;

import annotations.FieldAnnotation;

import com.galsario.braravik.task.TaskResult;

/**
 * This class Holds the results of WorkRequest's with simple data types
 */
public class WorkResult {
    private static final String KEY_RESULT_CODE = "ARG_RESULT_CODE";
    private static final String KEY_ERROR_JSON_CODE = "ARG_RESULT_ERROR_JSON_CODE";
    private static final String KEY_ERROR_MSG = "ARG_RESULT_ERROR_MSG";
    private static final String KEY_ERROR_TIPS = "ARG_RESULT_ERROR_TIPS";
    public final int resultCode;
    public final int errorJsonCode;
    public final String errorMsg;
    public final String errorTips;

    @FieldAnnotation
    public static WorkResult fromData(@FieldAnnotation Data output) {
        // Missing keys fall back to 0 and -1, the same values the no-argument constructor sets, so
        // its output round-trips unchanged.
        final int resultCode = output.getInt(KEY_RESULT_CODE, 0);
        final int errorCode = output.getInt(KEY_ERROR_JSON_CODE, -1);
        final String errorMsg = output.getString(KEY_ERROR_MSG);
        final String errorTips = output.getString(KEY_ERROR_TIPS);
        return new WorkResult(resultCode, errorCode, errorMsg, errorTips);
    }

    public Data toData() {
        return new Data.Builder()
                .putInt(KEY_RESULT_CODE, resultCode)
                .putInt(KEY_ERROR_JSON_CODE, errorJsonCode)
                .putString(KEY_ERROR_MSG, errorMsg)
                .putString(KEY_ERROR_TIPS, errorTips)
                .build();
    }

    /**
     * With info null, as after an interrupted wait, the result is resultCode with error code -1
     * and no text.
     */
    WorkResult(int resultCode, @Nullable TaskResult info) {
        this(
                resultCode,
                (info != null) ? info.getResultCode() : -1,
                (info != null) ? info.summarize() : null,
                (info != null) ? info.describe() : null
        );
    }

    WorkResult(int resultCode, int errorJsonCode, @Nullable String errorMsg, @Nullable String errorTips) {
        this.resultCode = resultCode;
        this.errorJsonCode = errorJsonCode;
        this.errorMsg = errorMsg;
        this.errorTips = errorTips;
    }

    /**
     * The workers use this for rejected input: code 0, error code -1, no message or tips.
     */
    WorkResult() {
        resultCode = 0;
        errorJsonCode = -1;
        errorMsg = null;
        errorTips = null;
    }
}
