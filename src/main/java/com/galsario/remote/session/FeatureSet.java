/*
 * Keeps a set of distinct integer feature codes and reports the set's size to an optional
 * ItemListener. The listener is called when add or remove actually changes the set, and once more
 * when a listener is attached through setListener. Adding a code already present, or removing one
 * that is absent, changes nothing and sends no callback.
 */
package com.galsario.remote.session;

import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FeatureSet implements ItemCollection {
    private final Logger LOG = LoggerFactory.getLogger("ST-Session");
    private ItemListener listener;
    private final Set<Integer> features = new HashSet<>();

    public FeatureSet(ItemListener listener) {
        this.listener = listener;
    }

    public FeatureSet() {
    }

    @Override
    public Integer[] getItems() {
        // The order of the returned array follows HashSet iteration, so callers must not rely on
        // it being sorted.
        return features.toArray(new Integer[0]);
    }

    @Override
    public void add(int feature) {
        LOG.trace("feat:{}", feature);
        // HashSet.add returns false for a duplicate, so adding 5 twice calls the listener only
        // once, with the size after the first add.
        if (features.add(feature)) {
            if (null != listener) {
                listener.onItemChanged(features.size());
            }
        }
    }

    public void setListener(ItemListener listener) {
        this.listener = listener;
        if (null != listener) {
            // Report the current count to the new listener
            listener.onItemChanged(features.size());
        }
    }

    @Override
    public void remove(int feature) {
        LOG.trace("feat:{}", feature);
        // Removing a code that was never added returns false here, so the listener hears nothing.
        if (features.remove(feature)) {
            if (null != listener) {
                listener.onItemChanged(features.size());
            }
        }
    }

}
