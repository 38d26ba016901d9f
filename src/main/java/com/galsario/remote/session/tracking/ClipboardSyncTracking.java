/*
 * Collects per-session feature items, keyed by integer id, in a concurrent map. Each item holds an
 * id, a flags number and optionally a default value. submit builds a fresh entry from the session
 * info, adds every item to it and hands it to the reporting helper. The nested ClipboardSyncState
 * writes into the same map: its flush stores its bit pattern as item 11, so flush has to run
 * before submit for that item to be included. The static helpers seed items from toolbar, menu and
 * option values and translate mode values.
 */
package com.galsario.remote.session.tracking;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.galsario.remote.session.IntegerChecks;
import com.galsario.remote.session.IntegerStates;
import com.galsario.remote.session.SessionInfoBuilder;
import com.galsario.remote.session.TrackingEntryFactory;
import com.galsario.remote.session.TrackingHelper;
import com.galsario.remote.session.toolbar.ToolbarState;
import com.galsario.remote.tracking.FeatureEntry;
import com.galsario.remote.utils.BitSetUtils;

import java.util.BitSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClipboardSyncTracking {
    private static final Logger logger = LoggerFactory.getLogger("ST-Tracking");

    /**
     * Every write method keys the item by the same id it stores in the item. The concurrent map
     * lets reportAll iterate while other threads add items without throwing
     * ConcurrentModificationException.
     */
    private final Map<Integer, FeatureEntry.FeatureItem> entries = new ConcurrentHashMap<>();

    /**
     * Shares the entries map, so each ClipboardSyncState.flush replaces whatever item is stored
     * under key 11.
     */
    public final ClipboardSyncState state = new ClipboardSyncState(entries);

    /**
     * Each check compares against 17. A toolbar slot 8 match adds two ids (3 and 4), while the
     * menu and option checks add one each. Because ensureEntry never touches an item that already
     * exists, calling this again keeps any counts gathered so far.
     */
    public static void enableTrackedFeatures(@NonNull ToolbarState uiState, @NonNull ClipboardSyncTracking tracking) {
        if (uiState.getToolbarValue(8) == 17) {
            tracking.ensureEntry(3);
            tracking.ensureEntry(4);
        }

        if (uiState.getMenuValue(6) == 17) {
            tracking.ensureEntry(5);
        }

        if (uiState.getOptionValue(12) == 17) {
            tracking.ensureEntry(8);
        }
    }

    /**
     * Convert mode state value to bitmask value.
     *
     * @param mode the state value
     * @return the mask value
     */
    public static int modeToValue(int mode) {
        // For inputs 0..3 the result is 3 minus the mode, e.g. mode 1 gives 2 and mode 3 gives 0.
        // The value is logged before the check, so out-of-range values also appear in the trace.
        logger.trace("mode:{}", mode);
        switch (mode) {
            case 0:
                return 3;
            case 1:
                return 2;
            case 2:
                return 1;
            case 3:
                return 0;
        }
        // Reached for any value outside 0..3, negatives included.
        throw new IllegalArgumentException("Unknown clipboard-sync-mode value:" + mode);
    }

    /**
     * Adds each stored item in the map's iteration order, which ConcurrentHashMap does not define.
     */
    private void reportAll(FeatureEntry report) {
        for (Map.Entry<Integer, FeatureEntry.FeatureItem> item : entries.entrySet()) {
            report.addFeature(item.getValue());
        }
    }

    /**
     * Resolve toolbar item value from messaging mode and clipboard sync feature.
     *
     * @param msgMode     messaging mode value
     * @param modeFeature ClipboardSyncFeature
     * @return toolbar item value
     */

    public static int resolveClipboardMode(Integer msgMode, Integer modeFeature, boolean isGalsario) {
        // isGalsario inverts the result. If either check holds, the result is 1 when isGalsario
        // and 0 otherwise. If neither holds, it is the opposite.
        if (IntegerStates.isStateOneOrTwo(msgMode) ||
                IntegerChecks.isNonZero(modeFeature)) {
            return isGalsario ? 1 : 0;
        }
        return isGalsario ? 0 : 1;
    }

    /**
     * Submit collected log data to aggregator.
     *
     * @param builder source context
     */
    public void submit(SessionInfoBuilder builder) {
        logger.trace("");

        // A new entry is made on every call, but the map is never cleared. A second submit
        // therefore reports the same items again, with whatever values they have gathered since.
        FeatureEntry entry = TrackingEntryFactory.createSimpleEntry(builder);
        reportAll(entry);
        TrackingHelper.report(entry);
    }

    @VisibleForTesting
    public Map<Integer, FeatureEntry.FeatureItem> getEntries() {
        return entries;
    }

    /**
     * Creates the item with flags 0 only when it is absent, and leaves an existing item's flags
     * unchanged.
     */
    public void ensureEntry(int id) {
        FeatureEntry.FeatureItem item = entries.get(id);
        if (item == null) {
            item = new FeatureEntry.FeatureItem();
            item.setId(id);
            item.setFlags(0);
            entries.put(id, item);
        }
    }

    /**
     * Adds one to the item's flags, creating the item first if needed. For example, ensureEntry(5)
     * followed by two calls leaves flags at 2.
     */
    public void incrementCount(int id) {
        FeatureEntry.FeatureItem item = entries.get(id);
        if (item == null) {
            item = new FeatureEntry.FeatureItem();
            item.setId(id);
            entries.put(id, item);
        }
        item.setFlags(item.getFlags() + 1);
    }

    /**
     * Replaces the item's default value rather than adding to it, and leaves flags as they were.
     */
    public void addValue(int id, int value) {
        logger.trace("key:{}, value:{}", id, value);

        FeatureEntry.FeatureItem item = entries.get(id);
        if (item == null) {
            item = new FeatureEntry.FeatureItem();
            item.setId(id);
            entries.put(id, item);
        }
        item.setDefaultValue(value);
    }

    /**
     * Sets flags to 1 in both branches, which discards any count built up by incrementCount or
     * setCount.
     */
    public void markEnabled(int id) {
        FeatureEntry.FeatureItem item = entries.get(id);
        if (item == null) {
            item = new FeatureEntry.FeatureItem();
            item.setId(id);
            item.setFlags(1);
            entries.put(id, item);
        } else {
            item.setFlags(1);
        }
    }

    /**
     * Overwrites flags with the given count; it does not add to the stored value.
     */
    public void setCount(int id, int count) {
        logger.trace("key:{}, value:{}", id, count);

        FeatureEntry.FeatureItem item = entries.get(id);
        if (item == null) {
            item = new FeatureEntry.FeatureItem();
            item.setId(id);
            entries.put(id, item);
        }
        item.setFlags(count);
    }

    /**
     * Bits 0 and 1 are driven by setMode and applyMode, and bits 4 and 7 are driven by flush from
     * the last mode stored.
     */
    public static class ClipboardSyncState {
        // tracks the clipboard mode and provides it as bitset
        private final BitSet flags = new BitSet();
        /**
         * Stays null until setMode or applyMode is called. While it is null, flush leaves bits 4
         * and 7 alone.
         */
        private Integer mode;
        /**
         * When the sink is null, flush only updates the bits and publishes no item.
         */
        @Nullable
        private final Map<Integer, FeatureEntry.FeatureItem> sink;

        public ClipboardSyncState(@Nullable Map<Integer, FeatureEntry.FeatureItem> sink) {
            this.sink = sink;
        }

        public int getBits() {
            return BitSetUtils.toInt(flags);
        }

        /**
         * Only mode 2 changes a bit, and no bit is ever cleared here. For example, setMode(2)
         * followed by setMode(0) still leaves bit 1 set.
         */
        public void setMode(int mode) {
            if (2 == mode) {
                flags.set(1);
            }
            this.mode = mode;
        }

        /**
         * Bit 1 is set by value 2 and never cleared by this method. For example, applyMode(2) then
         * applyMode(1) leaves both bit 0 and bit 1 set.
         */
        public void applyMode(int value) {
            if (1 == value) {
                flags.set(0);
            } else if (2 == value) {
                flags.clear(0);
                flags.set(1);
            } else {
                flags.clear(0);
            }
            this.mode = value;
        }

        /**
         * Mode 2 sets bit 4 and clears bit 7, mode 1 does the reverse, and any other mode clears
         * both. A new item with id 11 and the current bits then replaces the previous one, so only
         * the latest flush is reported.
         */
        public void flush() {
            if (mode != null) {
                if (2 == mode) {
                    flags.set(4);
                    flags.clear(7);
                } else if (1 == mode) {
                    flags.clear(4);
                    flags.set(7);
                } else {
                    flags.clear(4);
                    flags.clear(7);
                }
            }
            if (sink != null) {
                FeatureEntry.FeatureItem item = new FeatureEntry.FeatureItem();
                item.setId(11);
                item.setFlags(getBits());
                sink.put(11, item);
            }
        }
    }
}
