/*
 * Storage contract through which LookupManager saves and reloads servers, lookups, FQDNs and
 * region lists; every load may return null.
 */
package com.galsario.remote.lookup;

import androidx.annotation.Nullable;

import java.util.List;

public interface LookupPersist {

    void saveServer(LookupServer server);

    void saveLookup(LookupBean bean);

    void saveFqdn(FqdnBean bean);

    @Nullable
    FqdnBean loadFqdn(String account);

    @Nullable
    LookupBean loadLookup(String account);

    void saveRegions(String devUuid, List<FqdnBean> beanList);

    @Nullable
    List<FqdnBean> loadRegions(String devUuid);

    @Nullable
    LookupServer loadServer(String email);
}
