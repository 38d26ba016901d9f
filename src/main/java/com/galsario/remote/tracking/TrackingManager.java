/*
 * Process-wide holder for a shared HttpClient and a lazily created TrackingConfig. getInstance
 * returns the single instance. setHttpService must run before getHttpService, or that call throws
 * IllegalStateException. reset drops both values and the instance, so the next getInstance starts
 * fresh.
 */
package com.galsario.remote.tracking;

import com.galsario.http.HttpClient;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TrackingManager {

    private static final Logger logger = LoggerFactory.getLogger("ST-Tracking");

    private static TrackingManager instance = null;

    static {
        logger.info("Kibana tracking version:{}", "22.5.7");
    }

    /**
     * Http service
     */
    private HttpClient httpService;

    /**
     * Created on the first getConfig call and cleared by reset.
     */
    private volatile TrackingConfig config;

    private TrackingManager() {
    }

    public static synchronized TrackingManager getInstance() {
        if (instance == null) {
            instance = new TrackingManager();
        }
        return instance;
    }

    public synchronized TrackingConfig getConfig() {
        if (null == config) {
            this.config = new TrackingConfig();
        }
        return this.config;
    }

    public synchronized HttpClient getHttpService() {
        if (null == this.httpService) {
            throw new IllegalStateException("service is null, please call setHttpService first");
        }
        return this.httpService;
    }

    public synchronized void reset() {
        httpService = null;
        config = null;
        // Clears the static instance under the class lock that getInstance also takes. Callers
        // still holding the old reference get a new config from their next getConfig, but must set
        // the HttpClient again.
        synchronized (TrackingManager.class) {
            instance = null;
        }
    }


    public synchronized TrackingManager setHttpService(HttpClient eService) {
        if (null == eService) {
            throw new IllegalArgumentException("service is null");
        }
        this.httpService = eService;
        return this;
    }


}
