/*
 * Keeps one UsbFilterConfig per client id and combines them into a single filter on demand. The
 * registration methods return the registry so calls can be chained. mergeAll reads the current map
 * on each call, so removing a client drops its contribution from the next merge.
 */
package com.galsario.remote.usb;

import app.selrimex.UsbFilterConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FilterRegistry {
    private final Logger log = LoggerFactory.getLogger("ST-USB");

    /**
     * Plain HashMap; a second putFilter for the same client replaces the first.
     */
    private final Map<Long/*clientId*/, UsbFilterConfig> filters = new HashMap<>();


    /**
     * Null filters are ignored rather than stored, so they cannot clear an existing entry;
     * removeFilter does that.
     */
    public FilterRegistry putFilter(final long clientId, UsbFilterConfig filter) {
        if (filter == null) {
            return this;
        }
        filters.put(clientId, filter);
        return this;
    }

    public FilterRegistry removeFilter(final long clientId) {
        filters.remove(clientId);
        return this;
    }

    /**
     * Returns null for a client with no registered filter.
     */
    public UsbFilterConfig getFilter(final long clientId) {
        return filters.get(clientId);
    }

    /**
     * Combines every client's classes, push modes and vid/pid masks into a new UsbFilterConfig. With no
     * filters registered the result is an empty UsbFilterConfig. Null lists inside a filter are skipped.
     */
    public UsbFilterConfig mergeAll() {
        UsbFilterConfig merged = new UsbFilterConfig();
        for (Map.Entry<Long, UsbFilterConfig> entry : filters.entrySet()) {
            UsbFilterConfig filter = entry.getValue();
            if (filter == null) {
                continue;
            }
            List<Integer> classes = filter.getClasses();
            if (classes != null) {
                for (int classBit : classes) {
                    merged.addClass(classBit);
                }
            }
            List<UsbFilterConfig.PushMode> pushModes = filter.getPushModes();
            if (pushModes != null) {
                for (UsbFilterConfig.PushMode push : pushModes) {
                    merged.addPushMode(push);
                }
            }
            List<Integer> vidPids = filter.getVidPids();
            if (vidPids != null) {
                for (int mask : vidPids) {
                    merged.addVidPid(mask);
                }
            }
        }
        return merged;
    }
}
