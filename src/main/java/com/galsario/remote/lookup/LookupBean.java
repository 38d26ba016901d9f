/*
 * Holds one lookup answer for an account and version: the associated region codes, one FqdnBean
 * per region, and the recommended region code. create builds it from BraravikLookupJson, giving
 * every FqdnBean the same account and version. ChannelInfoProvider.saveLookup reads the
 * recommended FqdnBean and the associated regions from it.
 */
package com.galsario.remote.lookup;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.galsario.braravik.json.BraravikLookupJson;
import com.galsario.braravik.json.BraravikLookupJson.RegionFqdn;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@Keep
public class LookupBean implements Serializable {
    public final String account;
    public final String version;

    private List<String> associatedRegions;
    private List<FqdnBean> fqdnBeans;
    private String recommendedRegion;

    public static LookupBean create(String account, String version, BraravikLookupJson lookupJson) {
        return new LookupBeanBuilder(account, version)
                .setRecommendedRegion(lookupJson.getRecommendedRegion())
                .setAssociatedRegions(lookupJson.getAssociatedRegions())
                .setFqdnBeans(create(account, version, lookupJson.getRegionFqdns()))
                .build();
    }

    /**
     * Returns the first bean whose region code equals recommendedRegion, or null; unlike
     * getRecommendedFqdnBean it does not guard nulls, so the bean list and each region code must
     * be non-null.
     */
    public static FqdnBean getRecommend(LookupBean lookupBean) {
        if (lookupBean == null) {
            throw new IllegalArgumentException("lookup bean is null");
        }
        for (FqdnBean fqdnBean : lookupBean.getFqdnBeans()) {
            if (fqdnBean.getRegionCode().equals(lookupBean.recommendedRegion)) {
                return fqdnBean;
            }
        }

        return null;
    }

    /**
     * Same version rule as FqdnBean.isValid: null bean or version is false, otherwise exact string
     * equality.
     */
    public static boolean isValid(@Nullable LookupBean lookupBean, @Nullable String version) {
        if (lookupBean == null || version == null) {
            return false;
        }
        return version.equals(lookupBean.version);
    }

    private LookupBean(String account, String version) {
        this.account = account;
        this.version = version;
    }

    public List<String> getAssociatedRegions() {
        return associatedRegions;
    }

    public List<FqdnBean> getFqdnBeans() {
        return fqdnBeans;
    }

    /**
     * Null-guarded variant: null list or null recommended region gives null, and with duplicate
     * region codes the first match wins.
     */
    public FqdnBean getRecommendedFqdnBean() {
        if (fqdnBeans != null && recommendedRegion != null) {
            for (FqdnBean fqdnBean : fqdnBeans) {
                if (recommendedRegion.equals(fqdnBean.getRegionCode())) {
                    return fqdnBean;
                }
            }
        }
        return null;
    }

    public String getRecommendedRegion() {
        return recommendedRegion;
    }

    /**
     * The stored version must be non-null; a null argument counts as outdated.
     */
    public boolean isOutdated(String version) {
        return !this.version.equals(version);
    }

    /**
     * Never returns null: null or empty input gives a new empty list, otherwise one FqdnBean per
     * RegionFqdn in input order.
     */
    public static List<FqdnBean> create(String account, String version, List<RegionFqdn> regionFqdns) {
        final List<FqdnBean> fqdnBeans = new ArrayList<>();
        if (regionFqdns == null || regionFqdns.isEmpty()) {
            return fqdnBeans;
        }
        for (RegionFqdn regionFqdn : regionFqdns) {
            fqdnBeans.add(FqdnBean.create(account, version, regionFqdn));
        }
        return fqdnBeans;
    }

    /**
     * Writes into one LookupBean created up front; build returns that same instance each time.
     */
    public static class LookupBeanBuilder {

        private LookupBean lookupBean;

        public LookupBeanBuilder(String account, String version) {
            this.lookupBean = new LookupBean(account, version);
        }

        public LookupBeanBuilder setAssociatedRegions(List<String> associatedRegions) {
            this.lookupBean.associatedRegions = associatedRegions;
            return this;
        }

        public LookupBean build() {
            return lookupBean;
        }

        public LookupBeanBuilder setFqdnBeans(List<FqdnBean> fqdnBeans) {
            this.lookupBean.fqdnBeans = fqdnBeans;
            return this;
        }

        public LookupBeanBuilder setRecommendedRegion(String recommendedRegion) {
            this.lookupBean.recommendedRegion = recommendedRegion;
            return this;
        }
    }
}
