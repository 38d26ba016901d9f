/*
 * Resolves one FQDN for a request through a LookupApi, preferring the cache-only fetchFqdn and
 * falling back to network calls. One shared instance is created lazily. The public cachedResult,
 * once set, short-circuits every resolve call.
 */
package com.galsario.remote.lookup;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Singleton that resolves the FQDN through a LookupApi.
 */
public class LookupRepository {

    private final Logger log = LoggerFactory.getLogger("ST-LookupRepo");

    /**
     * volatile lets threads that skip the synchronized block see the fully built instance written
     * inside it.
     */
    private static volatile LookupRepository instance;

    private LookupRepository() {
    }

    public static final LookupRepository getInstance() {
        if (instance == null) {
            synchronized (LookupRepository.class) {
                if (instance == null) {
                    instance = new LookupRepository();
                }
            }
        }
        return instance;
    }

    /**
     * When non-null, resolve returns it for any non-null arguments without calling api.
     */
    public LookupApi.LookupResult<FqdnBean> cachedResult;

    /**
     * Rewraps the network result: code 1 keeps the data, and any other code keeps the code and the
     * error info.
     */
    private LookupApi.LookupResult<FqdnBean> fetchFqdn(LookupApi api, LookupRequest req) {
        LookupApi.LookupResult<FqdnBean> result = api.fetchFqdnResult(req);
        if (result.resultCode == 1) {
            FqdnBean fqdnBean = result.data;
            return new LookupApi.LookupResult<FqdnBean>(1, fqdnBean);
        } else {
            return new LookupApi.LookupResult<FqdnBean>(result.resultCode, result.errorInfo);
        }
    }

    public LookupApi.LookupResult<FqdnBean> resolve(LookupApi api, LookupRequest fetchRequest) {
        if (api == null || fetchRequest == null) throw new IllegalArgumentException("Bad arguments");

        if (cachedResult != null) return cachedResult;

        FqdnBean fqdnBean = api.fetchFqdn(fetchRequest);

        if (fqdnBean == null) {
            // With no cached FQDN and no region code, a full account lookup runs and its
            // recommended FQDN is returned.
            if (fetchRequest.regionCode == null) {
                LookupApi.LookupResult<LookupBean> lookupResult = api.fetchLookup(fetchRequest);

                if (lookupResult.resultCode == 1) {
                    LookupBean lookupBean = lookupResult.data;
                    FqdnBean recommend = LookupBean.getRecommend(lookupBean);
                    return new LookupApi.LookupResult<FqdnBean>(1, recommend);
                } else {
                    return new LookupApi.LookupResult<FqdnBean>(lookupResult.resultCode, lookupResult.errorInfo);
                }
            }
            // With a region code, that region's FQDN is fetched directly.
            return fetchFqdn(api, fetchRequest);
        }
        if (!FqdnBean.isValid(fqdnBean, fetchRequest.version)) {
            // A cached bean that is stale for this version is refetched under its own region code,
            // e.g. a cached bean for region R leads to fetchFqdnResult with regionCode R.
            LookupRequest req = fetchRequest.toBuilder().setRegionCode(fqdnBean.getRegionCode()).build();
            return fetchFqdn(api, req);
        }

        return new LookupApi.LookupResult<FqdnBean>(1, fqdnBean);
    }
}
