/*
 * Queries lookup servers by handing each request and the server list to a ServerSelector. The
 * selection's code, index and response become a WorkerResult. buildResult maps selection codes to
 * worker codes and, on failures, attaches a LookupErrorInfo built from the response. Cache reads
 * go straight to the LookupPersist passed in.
 */
package com.galsario.remote.lookup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.lookup.api.AccountLookupRequest;
import com.galsario.lookup.api.AllRegionRequest;
import com.galsario.lookup.api.RegionInfoRequest;
import com.galsario.lookup.json.BaseResponse;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import selection.ServerSelection;
import selector.ServerSelector;

/**
 * The Lookup worker class for doing the query
 */
public class LookupWorkerImpl implements LookupWorker {
    private static final Logger log = LoggerFactory.getLogger("ST-Lookup");

    /**
     * A null response yields an error with nothing set. Otherwise it copies the HTTP result, the
     * result code paired with the first message (empty when there is none), the certificates and
     * the throwable.
     */
    private LookupErrorInfo buildError(BaseResponse response) {
        LookupErrorInfo.LookupErrorInfoBuilder builder = new LookupErrorInfo.LookupErrorInfoBuilder();
        if (response != null) {
            if (response.getHttpRes() != null) {
                builder.setHttpResult(
                        response.getHttpRes().getCode(),
                        response.getHttpRes().getMessage());
            }

            String msg;
            if (response.getMsg() != null && response.getMsg().size() > 0) {
                // Only the first message row is used.
                msg = response.getMsg().get(0);
            } else {
                msg = "";
            }

            builder.setResult(response.getResult(), msg);
            builder.setCertificates(response.getCertificate());
            builder.setThrowable(response.getError());
        }

        return builder.build();
    }

    /**
     * Only selection code 1 with a body result of 20200 becomes success. Code 1 records host and
     * index for both outcomes, so LookupManager can pin that host even when the body reports
     * failure. Code 0 maps to 9 with no error, and an unlisted code leaves code 0 with nothing
     * else set.
     */
    private WorkerResult buildResult(int taskType, int index, String host, int resultFlag, BaseResponse response) {
        WorkerResult result = new WorkerResult();
        // Map the server selection outcome to the worker result code
        switch (resultFlag) {
            case -1:
            case 2:
                result.code = 2;
                result.error = buildError(response);
                break;
            case 0:
                result.code = 9;
                break;
            case 1:
                if (response.getResult() == 20200) {
                    result.code = 1;
                    result.host = host;
                    result.serverIndex = index;
                    result.data = response.getData();
                } else {
                    result.code = 2;
                    result.host = host;
                    result.serverIndex = index;
                    result.error = buildError(response);
                }
                break;
            // Example of the mapping: selection code 3 gives worker code 8 with an error built
            // from the response.
            case 3:
                result.code = 8;
                result.error = buildError(response);
                break;
            case 4:
                result.code = 5;
                result.error = buildError(response);
                break;
            case 5:
                result.code = 6;
                result.error = buildError(response);
                break;
            case 6:
                result.code = 4;
                result.error = buildError(response);
                break;
            case 7:
                result.code = 3;
                result.error = buildError(response);
                break;
            case 8:
                result.code = -1;
                result.error = buildError(response);
                break;
            case 9:
                result.code = 7;
                result.error = buildError(response);
                break;
            default:
                break;
        }
        return result;
    }

    @Override
    public WorkerResult requestLookup(AccountLookupRequest request, @NonNull List<String> serverList) {
        // The host is read from serverList at the selected index even when the selection failed,
        // so that index must lie within the list. With list [a, b] and index 1, host is b and
        // serverIndex is 1.
        ServerSelection selection = new ServerSelector(request, serverList).select();
        return buildResult(LookupWorker.TYPE_LOOKUP,
                selection.getIndex(),
                serverList.get(selection.getIndex()),
                selection.getCode(),
                selection.getResponse());
    }

    @Override
    public WorkerResult requestRegions(AllRegionRequest request, @NonNull List<String> serverList) {
        ServerSelection selection = new ServerSelector(request, serverList).select();
        return buildResult(LookupWorker.TYPE_REGIONS,
                selection.getIndex(),
                serverList.get(selection.getIndex()),
                selection.getCode(),
                selection.getResponse());
    }

    @Nullable
    @Override
    public List<FqdnBean> getRegionsCached(String userId, LookupPersist lock) {
        // The key is whatever the caller passes; LookupManager passes the request version.
        return lock.loadRegions(userId);
    }

    @Override
    public WorkerResult requestFqdn(RegionInfoRequest request, @NonNull List<String> serverList) {
        ServerSelection selection = new ServerSelector(request, serverList).select();
        return buildResult(LookupWorker.TYPE_FQDN,
                selection.getIndex(),
                serverList.get(selection.getIndex()),
                selection.getCode(),
                selection.getResponse());
    }

    @Override
    @Nullable
    public FqdnBean getFqdnCached(String account, LookupPersist lock) {
        return lock.loadFqdn(account);
    }

    @Nullable
    @Override
    public LookupBean getLookupCached(String account, LookupPersist lock) {
        return lock.loadLookup(account);
    }
}
