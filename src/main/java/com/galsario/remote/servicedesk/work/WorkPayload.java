/*
 * Carries a task result through WorkManager output Data. toData stores the payload as Gson JSON
 * together with the result code; toErrorData stores the code and extraId without the payload;
 * fromData parses either form back into a typed WorkPayload.
 */
package com.galsario.remote.servicedesk.work;

import androidx.work.Data;

import annotations.FieldAnnotation;

import com.galsario.remote.utils.json.GsonHolder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class Holds the results of WorkRequest's with complex result types
 */
public class WorkPayload<T> {
    private final Logger logger = LoggerFactory.getLogger("ST-ServiceDesk");
    private static final String KEY_RESULT = "ARG_RESULT";
    private static final String KEY_RESULT_CODE = "ARG_RESULT_CODE";
    private static final String KEY_RESULT_EXTRA = "ARG_RESULT_EXTRA";

    public final int resultCode;
    public final T payload;
    public final String extraId;

    @FieldAnnotation
    public static <U> WorkPayload<U> fromData(@FieldAnnotation Data output, Class<U> classOfT) {
        // A missing code key reads back as -1.
        final int resultCode = output.getInt(KEY_RESULT_CODE, -1);
        final String result = output.getString(KEY_RESULT);
        final String extra = output.getString(KEY_RESULT_EXTRA);
        // Gson returns null for a null string, so output from toErrorData gives a null payload
        // with extraId set, and the object must be fetched by that id.
        U parsed = GsonHolder.getGson().fromJson(result, classOfT);
        return new WorkPayload<>(resultCode, parsed, extra);
    }

    WorkPayload(int resultCode, T payload, String extraId) {
        this.resultCode = resultCode;
        this.payload = payload;
        this.extraId = extraId;
    }

    /**
     * True only for payloads read from toErrorData output, since toData never writes the extra
     * key.
     */
    public boolean hasExtraId() {
        return extraId != null;
    }

    public Data toErrorData() {
        return new Data.Builder()
                .putInt(KEY_RESULT_CODE, resultCode)
                .putString(KEY_RESULT_EXTRA, extraId)
                .build();
    }

    /**
     * Data.Builder.build throws IllegalStateException when the data exceeds WorkManager's size
     * limit; the workers catch it and fall back to toErrorData.
     */
    public Data toData() throws IllegalStateException {
        final String result = GsonHolder.getGson().toJson(payload);
        return new Data.Builder()
                .putString(KEY_RESULT, result)
                .putInt(KEY_RESULT_CODE, resultCode)
                .build();
    }
}
