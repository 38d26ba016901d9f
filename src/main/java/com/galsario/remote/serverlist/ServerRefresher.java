/*
 * Defines the refresh contract: refresh takes RefreshArguments, an optional RefreshCallback and an
 * optional Handler; cancel stops the run; and getArguments returns the arguments in use.
 * RefreshResult carries the start timestamp, the arguments, an error code where 0 means none, and
 * an optional instruction. RefreshStyle names the parts a refresh can run.
 */
package com.galsario.remote.serverlist;

import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.braravik.json.BraravikScheduleServerJson;
import com.galsario.remote.OobeInfo;
import com.galsario.remote.Resource;
import com.galsario.remote.bean.OptionGroup;
import com.galsario.remote.bean.ServerInfo;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

public interface ServerRefresher {
    @Retention(RetentionPolicy.SOURCE)
    @interface StateDef {
    }

    int STATE_IDLE = 0;
    int STATE_START = 0x1;
    int STATE_RUNNING = 0x2;
    int STATE_SUCCESS = 0x3;
    int STATE_FAILED = 0x4;
    int STATE_CANCEL = 0x5;
    int STATE_TIMEOUT = 0x6;
    int STATE_SKIP = 0x7;
    int STATE_UNKNOWN = 0x8;

    enum RefreshStyle {
        DISCOVERY,
        CLOUD,
        PROBE
    }

    class RefreshResult {
        public final long timestamp;
        @NonNull
        public final RefreshArguments arguments;
        public final int error;

        @Nullable
        public final OobeInfo instruction;

        private RefreshResult(long timestamp, @NonNull RefreshArguments arguments, int error, @Nullable OobeInfo instruction) {
            this.timestamp = timestamp;
            this.arguments = arguments;
            this.error = error;
            this.instruction = instruction;
        }

        /**
         * ofError carries no instruction, and ofSuccess carries neither error nor instruction and
         * goes with loading in RefreshServiceImpl. ofInstruction gives success and cancel results
         * their instruction.
         */
        public static RefreshResult ofError(long timestamp, @NonNull RefreshArguments arguments, int error) {
            return new RefreshResult(timestamp, arguments, error, null);
        }

        public static RefreshResult ofSuccess(long timestamp, @NonNull RefreshArguments arguments) {
            return new RefreshResult(timestamp, arguments, 0, null);
        }

        public static RefreshResult ofInstruction(long timestamp, @NonNull RefreshArguments arguments, @Nullable OobeInfo instruction) {
            return new RefreshResult(timestamp, arguments, 0, instruction);
        }
    }

    /**
     * In RefreshServiceImpl, onResult gets loading first and then a final success, error or cancel
     * once the last style ends. onServerListReady may receive an empty list with null schedule and
     * groups after a cloud error.
     */
    interface RefreshCallback {
        void onResult(@NonNull Resource<RefreshResult> resource);

        void onStyleStarted(@NonNull RefreshStyle style);

        void onServerListReady(@NonNull List<ServerInfo> servers,
                               @Nullable List<BraravikScheduleServerJson> schedule,
                               @Nullable OptionGroup optionGroup);

        void onServerAdded(@NonNull ServerInfo server);

        void onProbeServerAdded(@NonNull ServerInfo server);
    }

    void cancel();

    void refresh(@NonNull RefreshArguments arguments, @Nullable RefreshCallback callback,
                 @Nullable Handler handler);

    RefreshArguments getArguments();
}
