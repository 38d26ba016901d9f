/*
 * LookupPersist that keeps nothing: each save discards its argument and each load returns null, so
 * the worker's cache reads always miss.
 */
package com.galsario.remote.lookup;

import java.util.List;

public class NullLookupPersist implements LookupPersist {

    @Override
    public void saveServer(LookupServer server) {

    }

    @Override
    public void saveLookup(LookupBean bean) {

    }

    @Override
    public void saveFqdn(FqdnBean bean) {

    }

    @Override
    public FqdnBean loadFqdn(String account) {
        return null;
    }

    @Override
    public LookupBean loadLookup(String account) {
        return null;
    }

    @Override
    public void saveRegions(String devUuid, List<FqdnBean> beanList) {
    }

    @Override
    public List<FqdnBean> loadRegions(String devUuid) {
        return null;
    }

    @Override
    public LookupServer loadServer(String email) {
        return null;
    }
}
