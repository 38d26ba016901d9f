/*
 * Resolves an account lookup, a region FQDN or the full region list, each by trying persisted data
 * first and otherwise querying servers through a LookupWorker. isCacheValid gates every cache
 * read, and as a side effect it pins currentServer to the stored server. getServerList then
 * narrows later requests to that single host. handleResult decodes each worker answer by task type
 * and persists the data. It also pins and saves the answering host whenever that host differs from
 * the pinned one. lastFqdn is static, so all instances share the most recent FQDN read or fetched.
 */
package com.galsario.remote.lookup;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.galsario.lookup.api.AccountLookupRequest;
import com.galsario.lookup.api.AllRegionRequest;
import com.galsario.lookup.api.RegionInfoRequest;
import com.galsario.lookup.json.AllRegionJson;
import com.galsario.braravik.json.BraravikLookupJson;
import com.galsario.lookup.json.RegionInfoJson;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Main entrance of Lookup
 */
public class LookupManager implements LookupApi {
    private final static Logger log = LoggerFactory.getLogger("ST-LookupManager");
    /**
     * Candidate hosts used only while currentServer is empty; the constructor rejects a null or
     * empty list.
     */
    private List<String> servers;
    /**
     * Shared by every instance because it is static. It is overwritten by fetchFqdn,
     * fetchFqdnResult and successful lookup or FQDN responses, and a cache miss can set it to
     * null.
     */
    private static FqdnBean lastFqdn;
    /**
     * Pinned host, set by isCacheValid from the stored server and by handleResult when a response
     * comes from another host; nothing in this class clears it once it is non-empty.
     */
    private String currentServer;
    private LookupPersist persist;
    /**
     * Defaults to LookupWorkerImpl; setWorker replaces it.
     */
    private LookupWorker worker = new LookupWorkerImpl();

    public static FqdnBean getLastFqdn(){
        return lastFqdn;
    }

    /**
     * A pinned host yields a fresh one-element list, so requests get no fallback to the other
     * configured servers.
     */
    private List<String> getServerList() {
        if (TextUtils.isEmpty(currentServer)) {
            return servers;
        } else {
            List<String> serverList = new ArrayList<>();
            serverList.add(currentServer);
            return serverList;
        }
    }

    private LookupResult handleResult(LookupRequest lookupReq, int resultType, LookupWorker.WorkerResult result) {
        log.trace("task:{}, result:{}", resultType, result);
        // The host is re-pinned and persisted only when it changed, so repeated answers from the
        // pinned host cause no write.
        if (!TextUtils.isEmpty(result.host) && !result.host.equals(currentServer)) {
            currentServer = result.host;
            // Turns the answering list position into a generation value and can throw
            // IllegalArgumentException before any data is handled. Example: a request infraGen of
            // 0x04020000 with serverIndex 1 gives 0x04020003.
            int infraGen = ServerAddressFactory.buildInfraGen(result.serverIndex, lookupReq.infraGen);
            persist.saveServer(
                    new LookupServer.LookupServerBuilder()
                            .setServer(currentServer)
                            .setAccount(lookupReq.account)
                            .setInfraGen(infraGen)
                            .setVersion(lookupReq.version)
                            .build());
        }
        // Code 1 is success. data is cast by task type, so resultType must match the worker method
        // that produced result.
        if (result.code == 1) {
            Object data;
            if (resultType == LookupWorker.TYPE_LOOKUP) {
                LookupBean lookupBean = LookupBean.create(lookupReq.account, lookupReq.version, (BraravikLookupJson) result.data);
                data = lookupBean;
                persist.saveLookup(lookupBean);
                // Lookup and FQDN successes update the shared lastFqdn; a region list leaves it
                // alone.
                lastFqdn = lookupBean.getRecommendedFqdnBean();
            } else if (resultType == LookupWorker.TYPE_FQDN) {
                FqdnBean bean = FqdnBean.create(lookupReq.account, lookupReq.version, (RegionInfoJson) result.data);
                data = bean;
                persist.saveFqdn(bean);
                lastFqdn = bean;
            } else {
                // Stored under the request version, the same key fetchFqdnList reads back through
                // getRegionsCached.
                List<FqdnBean> regions = FqdnBean.createList(lookupReq.version, (AllRegionJson) result.data);
                persist.saveRegions(lookupReq.version, regions);
                data = regions;
            }
            return new LookupResult(1, data);
        } else {
            // Failure keeps the worker's code and error and carries no data.
            return new LookupResult(result.code, result.error);
        }
    }

    /**
     * Called first by the three LookupResult methods, so a null request fails here with
     * IllegalArgumentException.
     */
    private void checkParams(@NonNull LookupRequest lookupReq) {
        if (lookupReq == null) {
            throw new IllegalArgumentException("Bad argument !");
        }
    }


    /**
     * @param lookupReq LookupRequest Object
     * @return FqdnBean or null.
     */
    @Nullable
    @Override
    public FqdnBean fetchFqdn(LookupRequest lookupReq) {
        // Cache-only read that never contacts a server. Returns null in special mode or when the
        // stored server is not valid.
        boolean cacheEnable = isCacheValid(lookupReq);
        if (!cacheEnable) {
            return null;
        }
        String email = lookupReq.account;
        //Try to get from new cache of Fqdn
        FqdnBean fqdn = worker.getFqdnCached(email, persist);
        // Overwritten even on a miss, so a cache miss resets the shared lastFqdn to null.
        lastFqdn = fqdn;
        if (fqdn != null) {
            return fqdn;
        }

        LookupBean lbean = worker.getLookupCached(email, persist);
        // Returns the first bean whose region code equals the recommended region; with no match it
        // falls through to null.
        if (lbean != null && lbean.getRecommendedRegion() != null && lbean.getFqdnBeans() != null) {
            // Fall back to the recommended region of the lookup cache
            for (FqdnBean bean : lbean.getFqdnBeans()) {
                String recommendedRegion = lbean.getRecommendedRegion();
                if (recommendedRegion.equals(bean.getRegionCode())) {
                    return bean;
                }
            }
        }

        return null;
    }


    @Override
    public LookupResult<FqdnBean> fetchFqdnResult(@NonNull LookupRequest lookupReq) {
        log.trace("");
        checkParams(lookupReq);

        boolean cacheEnable = isCacheValid(lookupReq);
        // isCacheValid has already pinned a valid stored server, and that pin stays for the
        // network request below even when the cached bean turns out stale.
        if (cacheEnable) {
            FqdnBean fqdn = worker.getFqdnCached(lookupReq.account, persist);
            lastFqdn = fqdn; //Record the Fqdn
            // A cached bean counts only when FqdnBean.isValid accepts it for this version;
            // lastFqdn has already been set either way.
            if (FqdnBean.isValid(fqdn, lookupReq.version)) {
                return new LookupResult(1, fqdn);
            }
        }

        RegionInfoRequest infoReq = new RegionInfoRequest.RegionInfoRequestBuilder().setRegionCode(lookupReq.regionCode).build();
        // getServerList must be read after isCacheValid, because that call may have just pinned
        // currentServer.
        LookupWorker.WorkerResult result = worker.requestFqdn(infoReq, getServerList());
        return handleResult(lookupReq, LookupWorker.TYPE_FQDN, result);
    }


    @Override
    public LookupResult<LookupBean> fetchLookup(@NonNull LookupRequest lookupReq) {
        log.trace("");
        checkParams(lookupReq);

        // Try to get cache
        boolean cacheEnable = isCacheValid(lookupReq);
        if (cacheEnable) {
            LookupBean lbean = worker.getLookupCached(lookupReq.account, persist);
            // A stored lookup is returned only when LookupBean.isValid accepts it for the request
            // version.
            if (LookupBean.isValid(lbean, lookupReq.version)) {
                return new LookupResult<>(1, lbean);
            }
        }

        //Get the LookupBean by API or cloud.
        AccountLookupRequest req = new AccountLookupRequest.AccountLookupRequestBuilder()
                .setEmail(lookupReq.account)
                .setPurpose(lookupReq.purpose)
                .build();

        LookupWorker.WorkerResult result = worker.requestLookup(req, getServerList());
        return handleResult(lookupReq, LookupWorker.TYPE_LOOKUP, result);
    }

    @Override
    public LookupResult<List<FqdnBean>> fetchFqdnList(@NonNull LookupRequest lookupReq) {
        log.trace("");
        checkParams(lookupReq);

        boolean cacheEnable = isCacheValid(lookupReq);
        if (cacheEnable) {
            // Try to get cache
            List<FqdnBean> fqdnBeanList = worker.getRegionsCached(lookupReq.version, persist);
            // A null or empty cached list counts as a miss; unlike the other two fetches, no
            // version check is applied to it.
            if (fqdnBeanList != null && !fqdnBeanList.isEmpty()) {
                return new LookupResult<>(1, fqdnBeanList);
            }
        }

        //No cache, so request from cloud/server.
        AllRegionRequest allReq = new AllRegionRequest.AllRegionRequestBuilder().build();
        LookupWorker.WorkerResult result = worker.requestRegions(allReq, getServerList());
        return handleResult(lookupReq, LookupWorker.TYPE_REGIONS, result);
    }


    /**
     * Side effect: when the stored server is valid for this account, app version and infra gen,
     * currentServer is pinned to it. Special mode skips the check and leaves currentServer untouched.
     */
    @VisibleForTesting
    public boolean isCacheValid(LookupRequest lookupReq) {
        // Special mode bypasses every cache and leaves any earlier pin in place.
        if (lookupReq.specialMode) {
            return false;
        } else {
            String account = lookupReq.account;
            String appVersion = lookupReq.version;
            int nextInfraGen = lookupReq.infraGen;
            // Looks up the stored server by account; LookupServer.isValid then judges it against
            // the app version and infraGen.
            LookupServer server = persist.loadServer(account);
            boolean glValid = LookupServer.isValid(server, appVersion, nextInfraGen);
            if (glValid) {
                currentServer = server.getServer();
            }

            log.info("Glu cache valid:{}", glValid);
            return glValid;
        }
    }

    //////////////////////
    //////////////////////
    //Constructor
    //////////////////////
    //////////////////////

    public LookupManager(LookupPersist persist, List<String> servers) {
        // Fields are assigned before validation, but a bad argument still aborts construction with
        // IllegalArgumentException.
        this.persist = persist;
        this.servers = servers;
        if (persist == null) {
            throw new IllegalArgumentException("persist is null, persist should implements writeLookupServer function at least");
        }
        if (servers == null || servers.isEmpty()) {
            throw new IllegalArgumentException("servers is empty");
        }
    }

    @VisibleForTesting
    public void setWorker(LookupWorker worker) {
        // Rejecting null keeps worker non-null for every fetch method.
        if (worker == null) {
            throw new IllegalArgumentException("worker is null");
        } else {
            this.worker = worker;
        }
    }
}
