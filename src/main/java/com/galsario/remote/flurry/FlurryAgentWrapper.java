package com.galsario.remote.flurry;

import java.util.Collections;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for the app's wrapper of the Flurry analytics agent (the analytics SDK can't be had): the events the
 * shop and the upsell dialog report are written to the log, nothing is sent.
 */
public class FlurryAgentWrapper {
    private static final Logger LOG = LoggerFactory.getLogger("ST-Flurry");

    public static void logEvent(String event, Map<String, String> params) {
        LOG.info("event {} {}", event, params);
    }

    public static void logUserChoose(String event, String choice) {
        logEvent(event, Collections.singletonMap("CHOOSE", choice));
    }
}
