/*
 * Contract for querying lookup servers and reading cached results. Each request method takes a
 * server list and returns a WorkerResult, and each cache method reads through the LookupPersist
 * passed in.
 */
package com.galsario.remote.lookup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.lookup.api.AccountLookupRequest;
import com.galsario.lookup.api.AllRegionRequest;
import com.galsario.lookup.api.RegionInfoRequest;

import java.util.List;

public interface LookupWorker {
    /**
     * Task types that LookupManager.handleResult uses to choose how WorkerResult.data is decoded.
     */
    public static int TYPE_LOOKUP = 1;
    public static int TYPE_FQDN = 2;
    public static int TYPE_REGIONS = 3;

    /**
     * Code 1 marks success and carries data; host and serverIndex identify the answering entry of
     * the server list, and error describes a failure.
     */
    class WorkerResult {
        int code;
        Object data;
        int serverIndex;
        String host;
        LookupErrorInfo error;

        @Override
        public String toString() {
            return "Result{" +
                    "result=" + code +
                    ", serverIndex=" + serverIndex +
                    ", server='" + host + '\'' +
                    ", data=" + data +
                    ", error=" + error +
                    '}';
        }
    }

    interface ResultCallback {
        void onResult(int flag, WorkerResult result);
    }

    WorkerResult requestLookup(AccountLookupRequest request, @NonNull List<String> serverList);

    WorkerResult requestRegions(AllRegionRequest request, @NonNull List<String> serverList);

    @Nullable
    List<FqdnBean> getRegionsCached(String userId, LookupPersist lock);

    WorkerResult requestFqdn(RegionInfoRequest request, @NonNull List<String> serverList);

    @Nullable
    FqdnBean getFqdnCached(String userId, LookupPersist lock);

    @Nullable
    LookupBean getLookupCached(String account, LookupPersist lock);
}
