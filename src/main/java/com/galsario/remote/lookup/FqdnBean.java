/*
 * Holds one region's server endpoints (nine URLs plus region code and name) for an account and a
 * lookup version. Beans are built from RegionFqdn or RegionInfoJson data through FqdnBeanBuilder,
 * either one at a time or as a whole region list with no account. isValid and isOutdated compare
 * the stored version string. apply pushes the endpoints onto an AccountItem, a BraravikClient and
 * the two tracking singletons.
 */
package com.galsario.remote.lookup;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.util.UrlUtils;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.tracking.BraravikTracker;
import com.galsario.lookup.json.AllRegionJson;
import com.galsario.braravik.json.BraravikLookupJson.RegionFqdn;
import com.galsario.lookup.json.RegionInfoJson;
import com.galsario.remote.AccountItem;
import com.galsario.remote.tracking.TrackingManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Keep
public class FqdnBean implements Serializable {

    private static final Logger sLogger = LoggerFactory.getLogger("ST-Lookup");

    /**
     * account and version are fixed at construction; version is what isValid and isOutdated
     * compare.
     */
    public final String account;
    public final String version;

    /**
     * The endpoint fields have no setters on the bean itself and are written only through
     * FqdnBeanBuilder.
     */
    private String api;
    private String apiPremium;
    private String apiRelay;
    private String apiWebSocket;
    private String log;
    private String regionCode;
    private String regionName;
    private String trackingApi;
    private String trackingCas;
    private String web;
    private String webSos;

    /**
     * regionFqdn must be non-null; all eleven endpoint and region fields are copied across
     * unchanged.
     */
    public static FqdnBean create(String account, String version, RegionFqdn regionFqdn) {
        return new FqdnBeanBuilder(account, version)
                .setRegionCode(regionFqdn.getRegionCode())
                .setRegionName(regionFqdn.getRegionName())
                .setApi(regionFqdn.getApi())
                .setApiWebSocket(regionFqdn.getApiWebSocket())
                .setWeb(regionFqdn.getWeb())
                .setWebSos(regionFqdn.getWebSos())
                .setTrackingApi(regionFqdn.getTrackingApi())
                .setTrackingCas(regionFqdn.getTrackingCas())
                .setApiRelay(regionFqdn.getApiRelay())
                .setApiPremium(regionFqdn.getApiPremium())
                .setLog(regionFqdn.getLog())
                .build();
    }

    /**
     * Region code and name come from the top level, and the nine URLs come from getFqdn(), which
     * must be non-null.
     */
    public static FqdnBean create(String account, String version, RegionInfoJson regionInfoJson) {
        return new FqdnBeanBuilder(account, version)
                .setRegionCode(regionInfoJson.getRegionCode())
                .setRegionName(regionInfoJson.getRegionName())
                .setApi(regionInfoJson.getFqdn().getApi())
                .setApiWebSocket(regionInfoJson.getFqdn().getApiWebSocket())
                .setWeb(regionInfoJson.getFqdn().getWeb())
                .setWebSos(regionInfoJson.getFqdn().getWebSos())
                .setTrackingApi(regionInfoJson.getFqdn().getTrackingApi())
                .setTrackingCas(regionInfoJson.getFqdn().getTrackingCas())
                .setApiRelay(regionInfoJson.getFqdn().getApiRelay())
                .setApiPremium(regionInfoJson.getFqdn().getApiPremium())
                .setLog(regionInfoJson.getFqdn().getLog())
                .build();
    }

    /**
     * Builds one bean per region in the order getRegions returns them, each with a null account
     * and the given version; no regions gives an empty list.
     */
    public static List<FqdnBean> createList(String version, AllRegionJson allRegionJson) {
        final List<FqdnBean> fqdnBeans = new ArrayList<>();
        for (RegionInfoJson regionInfoJson : allRegionJson.getRegions()) {
            fqdnBeans.add(new FqdnBeanBuilder(null, version)
                    .setRegionCode(regionInfoJson.getRegionCode())
                    .setRegionName(regionInfoJson.getRegionName())
                    .setApi(regionInfoJson.getFqdn().getApi())
                    .setApiWebSocket(regionInfoJson.getFqdn().getApiWebSocket())
                    .setWeb(regionInfoJson.getFqdn().getWeb())
                    .setWebSos(regionInfoJson.getFqdn().getWebSos())
                    .setTrackingApi(regionInfoJson.getFqdn().getTrackingApi())
                    .setTrackingCas(regionInfoJson.getFqdn().getTrackingCas())
                    .setApiRelay(regionInfoJson.getFqdn().getApiRelay())
                    .setApiPremium(regionInfoJson.getFqdn().getApiPremium())
                    .setLog(regionInfoJson.getFqdn().getLog())
                    .build());
        }

        return fqdnBeans;
    }

    /**
     * False for a null bean or null version; otherwise requires an exact string match, e.g. stored
     * "3" against "3" is true, against "3 " false.
     */
    public static boolean isValid(@Nullable FqdnBean fqdnBean, @Nullable String version) {
        if (fqdnBean == null || version == null) {
            return false;
        }
        return version.equals(fqdnBean.version);
    }

    public static void apply(@NonNull FqdnBean fqdnBean, AccountItem account, BraravikClient braravikContext) {
        // @NonNull is not checked at runtime, so each null argument is rejected here with
        // IllegalArgumentException before anything is changed.
        if (fqdnBean == null) {
            throw new IllegalArgumentException("fqdn bean is null");
        }
        if (account == null) {
            throw new IllegalArgumentException("account is null");
        }
        if (braravikContext == null) {
            throw new IllegalArgumentException("braravik context is null");
        }

        sLogger.info("Using servers: {}", fqdnBean.toString());

        // The three account fields are set outside the try, so they stay set even if a URL
        // conversion below throws.
        account.countryCode = fqdnBean.getRegionCode();
        account.setServerAddress(fqdnBean.getApi());
        account.setProxyHost(fqdnBean.getLog());
        // Any exception is logged and swallowed, and steps done before it remain: if converting
        // the log URL fails, the client already has the new API URL while the trackers keep their
        // old ones.
        try {
            braravikContext.setApiUrl(UrlUtils.toUrl(fqdnBean.getApi()));
            braravikContext.setServerUrl(UrlUtils.toUrl(fqdnBean.getLog()));

            sLogger.info("Apply serverUrl: {}", fqdnBean.getApi());

            // Tracker URLs are only replaced when UrlUtils.isEmpty reports the value non-empty;
            // otherwise the previous setting is kept.
            if (!UrlUtils.isEmpty(fqdnBean.getTrackingApi())) {
                BraravikTracker.getInstance().setBaseUrl(UrlUtils.toUrl(fqdnBean.getTrackingApi()));
            }
            if (!UrlUtils.isEmpty(fqdnBean.getTrackingCas())) {
                TrackingManager tracker = TrackingManager.getInstance();
                // The value goes through toUrl and back to a string, so it must convert as a URL
                // or the catch below is reached.
                tracker.getConfig().setApiAddress(UrlUtils.toUrl(fqdnBean.getTrackingCas()).toString());
            }
        }
        catch (Exception ex) {
            sLogger.error("Apply fqdn bean error!", ex);
        }
    }

    /**
     * Private, so beans come only from FqdnBeanBuilder.
     */
    private FqdnBean(String account, String version) {
        this.account = account;
        this.version = version;
    }

    public String getApi() {
        return api;
    }

    public String getApiPremium() {
        return apiPremium;
    }

    public String getApiRelay() {
        return apiRelay;
    }

    public String getApiWebSocket() {
        return apiWebSocket;
    }

    public String getLog() {
        return log;
    }

    public String getRegionCode() {
        return regionCode;
    }

    public String getRegionName() {
        return regionName;
    }

    public String getTrackingApi() {
        return trackingApi;
    }

    public String getTrackingCas() {
        return trackingCas;
    }

    public String getWeb() {
        return web;
    }

    public String getWebSos() {
        return webSos;
    }

    /**
     * Calls equals on the stored version, so that must be non-null; a null argument counts as
     * outdated.
     */
    public boolean isOutdated(String version) {
        return !this.version.equals(version);
    }

    @Override
    public String toString() {
        // This string is what apply writes to the log.
        return "FqdnBean{" +
                "account='" + account + '\'' +
                ", version='" + version + '\'' +
                ", regionCode='" + regionCode + '\'' +
                ", regionName='" + regionName + '\'' +
                ", api='" + api + '\'' +
                ", apiRelay='" + apiRelay + '\'' +
                ", apiWebSocket='" + apiWebSocket + '\'' +
                ", apiPremium='" + apiPremium + '\'' +
                ", web='" + web + '\'' +
                ", webSos='" + webSos + '\'' +
                ", trackingApi='" + trackingApi + '\'' +
                ", trackingCas='" + trackingCas + '\'' +
                ", log='" + log + '\'' +
                '}';
    }

    /**
     * All setters write into one bean created up front; build returns that same instance, so
     * setters called after build change the bean already handed out.
     */
    public static class FqdnBeanBuilder {

        private FqdnBean fqdnBean;

        public FqdnBeanBuilder(String account, String version) {
            this.fqdnBean = new FqdnBean(account, version);
        }

        public FqdnBeanBuilder setApi(String api) {
            this.fqdnBean.api = api;
            return this;
        }

        public FqdnBeanBuilder setApiPremium(String apiPremium) {
            this.fqdnBean.apiPremium = apiPremium;
            return this;
        }

        public FqdnBeanBuilder setApiRelay(String apiRelay) {
            this.fqdnBean.apiRelay = apiRelay;
            return this;
        }

        public FqdnBeanBuilder setApiWebSocket(String apiWebSocket) {
            this.fqdnBean.apiWebSocket = apiWebSocket;
            return this;
        }

        public FqdnBean build() {
            return fqdnBean;
        }

        public FqdnBeanBuilder setLog(String log) {
            this.fqdnBean.log = log;
            return this;
        }

        public FqdnBeanBuilder setRegionCode(String regionCode) {
            this.fqdnBean.regionCode = regionCode;
            return this;
        }

        public FqdnBeanBuilder setRegionName(String regionName) {
            this.fqdnBean.regionName = regionName;
            return this;
        }

        public FqdnBeanBuilder setTrackingApi(String trackingApi) {
            this.fqdnBean.trackingApi = trackingApi;
            return this;
        }

        public FqdnBeanBuilder setTrackingCas(String trackingCas) {
            this.fqdnBean.trackingCas = trackingCas;
            return this;
        }

        public FqdnBeanBuilder setWeb(String web) {
            this.fqdnBean.web = web;
            return this;
        }

        public FqdnBeanBuilder setWebSos(String webSos) {
            this.fqdnBean.webSos = webSos;
            return this;
        }
    }
}
