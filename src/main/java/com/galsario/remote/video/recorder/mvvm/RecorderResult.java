/*
 * Value published for each recorder state: the output paths, an error code and the size limit.
 * Running results carry no paths and code 0, success results carry paths and code 0, and error
 * results carry the given code.
 */
package com.galsario.remote.video.recorder.mvvm;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class RecorderResult {
    public final List<String> paths = new ArrayList<>();
    public final int errorCode;
    public final long sizeLimit;

    private RecorderResult(@Nullable List<String> paths, int errorCode, long sizeLimit) {
        // The paths are copied so later additions to the caller's list, such as the view model's
        // live outputPaths, do not show in a published result.
        if (paths != null) {
            this.paths.addAll(paths);
        }
        this.errorCode = errorCode;
        this.sizeLimit = sizeLimit;
    }

    public static RecorderResult ofError(@Nullable List<String> paths, int errorCode, long sizeLimit) {
        return new RecorderResult(paths, errorCode, sizeLimit);
    }

    public static RecorderResult ofRunning(long sizeLimit) {
        return new RecorderResult(null, 0, sizeLimit);
    }

    public static RecorderResult ofSuccess(@NonNull List<String> paths, long sizeLimit) {
        return new RecorderResult(paths, 0, sizeLimit);
    }
}
