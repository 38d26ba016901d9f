/*
 * Keeps the toolbar's state in eight holders, each mapping small int keys to values and announcing
 * changes through java.util.Observable. Seven holders store ints in fixed slot fields and also
 * feed one listener. ObjectState stores Objects in an array of 23 and has observers only. A write
 * through setValue or set compares with the current value, stores it, calls the listener if there
 * is one, then notifies observers with the key, and observers read the value back with get; an
 * equal write sends nothing. Int holders replay every key to a newly set listener or newly added
 * observer, and ToolbarStatesImpl builds one of each and returns them from its getters.
 */
package com.galsario.remote.session.toolbar;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Observable;
import java.util.Observer;

/**
 * Each getter hands out one holder; in ToolbarStatesImpl the same instance comes back on every
 * call, so every caller reads and observes one shared state.
 */
public interface ToolbarStates {

    /**
     * This and the other marker annotations here use SOURCE retention, so they are dropped from
     * class files and can guide only source-level tools, never reflection.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface ToolbarMarkerA {
    }

    /**
     * Constants under each marker are grouped only by position, and values need not be unique:
     * SLOT_16_A and SLOT_16_B are both 16, so a switch over this group could hold only one of them
     * as a case label, and 0 recurs in all four groups.
     */
    int SLOT_0_C = 0;
    int SLOT_17 = 17;
    int SLOT_16_A = 16;
    int SLOT_16_B = 16;
    int SLOT_1_C = 1;

    @Retention(RetentionPolicy.SOURCE)
    @interface ToolbarMarkerB {
    }

    int SLOT_0_B = 0;
    int SLOT_1_B = 1;
    int SLOT_2_B = 2;

    @Retention(RetentionPolicy.SOURCE)
    @interface ToolbarMarkerC {
    }

    /**
     * Ten consecutive values from 0 to 9; SLOT_5 to SLOT_9 carry no letter suffix, like SLOT_17,
     * and their numbers appear in no other group.
     */
    int SLOT_0_A = 0;
    int SLOT_1_A = 1;
    int SLOT_2_A = 2;
    int SLOT_3_A = 3;
    int SLOT_4_A = 4;
    int SLOT_5 = 5;
    int SLOT_6 = 6;
    int SLOT_7 = 7;
    int SLOT_8 = 8;
    int SLOT_9 = 9;

    @Retention(RetentionPolicy.SOURCE)
    @interface ToolbarMarkerD {
    }

    int SLOT_0_D = 0;
    int SLOT_1_D = 1;
    int SLOT_2_C = 2;
    int SLOT_3_B = 3;
    int SLOT_4_B = 4;

    /**
     * ObjectState is the only holder with Object values and no listener; its constants run 0 to 22
     * with no KEY_6, yet its array still has a slot at index 6.
     */
    ObjectState getObjectState();

    /**
     * Holds one int, under key 0.
     */
    SingleIntState getSingleIntState();

    /**
     * Holds five ints, under keys 0 to 4.
     */
    FiveKeyIntState getFiveKeyIntState();

    /**
     * Holds sixteen ints, under keys 0 to 15.
     */
    SixteenKeyIntState getSixteenKeyIntState();

    /**
     * Holds nine ints, under keys 0 to 8.
     */
    NineKeyIntState getNineKeyIntState();

    /**
     * Holds seven ints, under keys 0 to 6.
     */
    SevenKeyIntState getSevenKeyIntState();

    /**
     * Holds six ints, under keys 0 to 5.
     */
    SixKeyIntState getSixKeyIntState();

    /**
     * Holds ten ints, under keys 0 to 9.
     */
    TenKeyIntState getTenKeyIntState();

    /**
     * Five int values under keys 0 to 4. KEY_5 is declared, but get and setValue have no slot for
     * it and throw RuntimeException, as they do for any key outside 0 to 4.
     */
    interface FiveKeyIntState {

        /**
         * KEY_FIRST equals KEY_0, the lowest key in this holder.
         */
        int KEY_FIRST = 0;
        int KEY_0 = 0;
        int KEY_1 = 1;
        int KEY_2 = 2;
        int KEY_3 = 3;
        int KEY_4 = 4;
        int KEY_5 = 5;

        /**
         * Marks int parameters that carry a key of this holder; being source-only, it adds no
         * runtime range check, which is left to the switch in get.
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface FiveKeyIntStateMarker {
        }

        /**
         * Keeps a single listener: each call replaces the previous one and null removes it, while
         * a non-null listener is first sent every current value.
         */
        void setListener(FiveKeyIntListener listener);

        /**
         * Returns the stored value; a new holder returns 0 for every valid key because int fields
         * start at 0.
         */
        int get(@FiveKeyIntStateMarker int key);

        /**
         * True only when all five values are 0, so a newly created holder is empty.
         */
        boolean isEmpty();

        /**
         * Returns the holder itself, so addObserver on the result runs the holder's own override
         * and the new observer is replayed every key at once.
         */
        Observable asObservable();

        /**
         * Called synchronously on the thread that runs setValue or setListener, once per changed
         * or replayed key.
         */
        interface FiveKeyIntListener {
            void onValueChanged(@FiveKeyIntStateMarker int key, int value);
        }

        class FiveKeyIntStateImpl extends Observable implements FiveKeyIntState {

            /**
             * The slot fields are public, but writing them directly skips the equality check, the
             * listener and the observers; only setValue announces a change.
             */
            public int slot0;
            public int slot1;
            public int slot2;
            public int slot3;
            public int slot4;

            /**
             * Assigning this field directly, unlike calling setListener, sends the listener no
             * initial values.
             */
            public FiveKeyIntListener listener;

            /**
             * Worked case: with slot2 = 4, setValue(2, 4) does nothing; setValue(2, 5) stores 5,
             * calls the listener with (2, 5), then notifies observers with key 2.
             */
            public void setValue(@FiveKeyIntStateMarker int key, int value) {
                // get runs before the switch, so a key without a slot throws from get and nothing
                // is written or announced.
                if (get(key) != value) {
                    switch (key) {
                        case KEY_0:
                            slot0 = value;
                            break;
                        case KEY_1:
                            slot1 = value;
                            break;
                        case KEY_2:
                            slot2 = value;
                            break;
                        case KEY_3:
                            slot3 = value;
                            break;
                        case KEY_4:
                            slot4 = value;
                            break;
                        case KEY_5:
                        default:
                            throw new RuntimeException("unhandled key:" + key);
                    }

                    // The listener hears the change before observers do; if it throws, the new
                    // value is already stored but observers are not notified.
                    if (listener != null) {
                        listener.onValueChanged(key, value);
                    }

                    // setChanged is required because Observable.notifyObservers returns without
                    // calling anyone unless the changed flag is set, and it clears that flag
                    // itself.
                    setChanged();
                    // Observers receive the key, boxed as an Integer, as the update argument and
                    // must call get to read the new value.
                    notifyObservers(key);
                }
            }

            @Override
            public void setListener(FiveKeyIntListener listener) {
                // Stored before the replay, so a listener that calls back into this holder during
                // the replay already finds itself registered.
                this.listener = listener;
                if (listener != null) {
                    // Replays keys 0 through 4 in order; with only slot3 = 7, the listener gets
                    // (0, 0), (1, 0), (2, 0), (3, 7), (4, 0).
                    for (int i = 0; i < 5; i++) {
                        // FiveKeyIndexMapper returns its argument unchanged, so key equals i.
                        final int key = FiveKeyIndexMapper.mapIndex(i);
                        listener.onValueChanged(key, get(key));
                    }
                }
            }

            @Override
            public int get(@FiveKeyIntStateMarker int key) {
                // Each valid key maps to the slot field of the same number; anything else throws.
                switch (key) {
                    case KEY_0:
                        return slot0;
                    case KEY_1:
                        return slot1;
                    case KEY_2:
                        return slot2;
                    case KEY_3:
                        return slot3;
                    case KEY_4:
                        return slot4;
                    case KEY_5:
                    default:
                        throw new RuntimeException("unhandled key:" + key);
                }
            }

            @Override
            public boolean isEmpty() {
                boolean isEmpty = true;
                // Stops at the first non-zero value: with slot1 = 3 it reads keys 0 and 1 and
                // returns false.
                for (int i = 0; i < 5; i++) {
                    final int key = FiveKeyIndexMapper.mapIndex(i);
                    if (get(key) != 0) {
                        isEmpty = false;
                        break;
                    }
                }
                return isEmpty;
            }

            @Override
            public Observable asObservable() {
                return this;
            }

            @Override
            public synchronized void addObserver(Observer o) {
                // Observable adds a given observer only once, so adding the same one again does
                // not duplicate it but still repeats the replay below.
                super.addObserver(o);
                if (o != null) {
                    // Sends update(this, key) for keys 0 to 4 so the new observer can read each
                    // current value; this runs while holding the holder's lock, since the method
                    // is synchronized.
                    for (int i = 0; i < 5; i++) {
                        o.update(this, i);
                    }
                }
            }
        }

    }

    /**
     * Nine int values under keys 0 to 8; KEY_9 is declared but has no slot, so get and setValue
     * throw for it.
     */
    interface NineKeyIntState {

        int KEY_FIRST = 0;
        int KEY_0 = 0;
        int KEY_1 = 1;
        int KEY_2 = 2;
        int KEY_3 = 3;
        int KEY_4 = 4;
        int KEY_5 = 5;
        int KEY_6 = 6;
        int KEY_7 = 7;
        int KEY_8 = 8;
        int KEY_9 = 9;

        @Retention(RetentionPolicy.SOURCE)
        public @interface NineKeyIntStateMarker {
        }

        /**
         * One listener at a time, replaced by each call; a non-null listener is sent all nine
         * current values at once.
         */
        void setListener(NineKeyIntListener listener);

        int get(@NineKeyIntStateMarker int key);

        boolean isEmpty();

        Observable asObservable();

        interface NineKeyIntListener {
            void onValueChanged(@NineKeyIntStateMarker int key, int value);
        }

        class NineKeyIntStateImpl extends Observable implements NineKeyIntState {

            /**
             * Direct writes to these nine public fields announce nothing; go through setValue to
             * reach the listener and observers.
             */
            public int slot0;
            public int slot1;
            public int slot2;
            public int slot3;
            public int slot4;
            public int slot5;
            public int slot6;
            public int slot7;
            public int slot8;

            public NineKeyIntListener listener;

            /**
             * Example: on a new holder setValue(8, 2) stores 2 in slot8 and announces key 8, while
             * setValue(9, 2) throws from get before any change.
             */
            public void setValue(@NineKeyIntStateMarker int key, int value) {
                if (get(key) != value) {
                    switch (key) {
                        case KEY_0:
                            slot0 = value;
                            break;
                        case KEY_1:
                            slot1 = value;
                            break;
                        case KEY_2:
                            slot2 = value;
                            break;
                        case KEY_3:
                            slot3 = value;
                            break;
                        case KEY_4:
                            slot4 = value;
                            break;
                        case KEY_5:
                            slot5 = value;
                            break;
                        case KEY_6:
                            slot6 = value;
                            break;
                        case KEY_7:
                            slot7 = value;
                            break;
                        case KEY_8:
                            slot8 = value;
                            break;
                        case KEY_9:
                        default:
                            throw new RuntimeException("unhandled key:" + key);
                    }

                    if (listener != null) {
                        listener.onValueChanged(key, value);
                    }

                    // The changed flag must be set here, after the listener, or notifyObservers
                    // reaches no observer.
                    setChanged();
                    notifyObservers(key);
                }
            }

            @Override
            public void setListener(NineKeyIntListener listener) {
                this.listener = listener;
                if (listener != null) {
                    // Replays keys 0 to 8 through NineKeyIndexMapper, which returns each index
                    // unchanged.
                    for (int i = 0; i < 9; i++) {
                        final int key = NineKeyIndexMapper.mapIndex(i);
                        listener.onValueChanged(key, get(key));
                    }
                }
            }

            @Override
            public int get(@NineKeyIntStateMarker int key) {
                switch (key) {
                    case KEY_0:
                        return slot0;
                    case KEY_1:
                        return slot1;
                    case KEY_2:
                        return slot2;
                    case KEY_3:
                        return slot3;
                    case KEY_4:
                        return slot4;
                    case KEY_5:
                        return slot5;
                    case KEY_6:
                        return slot6;
                    case KEY_7:
                        return slot7;
                    case KEY_8:
                        return slot8;
                    case KEY_9:
                    default:
                        throw new RuntimeException("unhandled key:" + key);
                }
            }

            @Override
            public boolean isEmpty() {
                boolean isEmpty = true;
                // Returns false at the first non-zero slot; only a holder whose nine slots are all
                // 0 is empty.
                for (int i = 0; i < 9; i++) {
                    final int key = NineKeyIndexMapper.mapIndex(i);
                    if (get(key) != 0) {
                        isEmpty = false;
                        break;
                    }
                }
                return isEmpty;
            }

            @Override
            public Observable asObservable() {
                return this;
            }

            @Override
            public synchronized void addObserver(Observer o) {
                super.addObserver(o);
                if (o != null) {
                    // Replays nine keys, 0 to 8, to the new observer while the holder's lock is
                    // held.
                    for (int i = 0; i < 9; i++) {
                        o.update(this, i);
                    }
                }
            }
        }
    }

    /**
     * Sixteen int values under keys 0 to 15; KEY_16 is declared without a slot, so get and
     * setValue throw for it.
     */
    interface SixteenKeyIntState {

        int KEY_FIRST = 0;
        int KEY_0 = 0;
        int KEY_1 = 1;
        int KEY_2 = 2;
        int KEY_3 = 3;
        int KEY_4 = 4;
        int KEY_5 = 5;
        int KEY_6 = 6;
        int KEY_7 = 7;
        int KEY_8 = 8;
        int KEY_9 = 9;
        int KEY_10 = 10;
        int KEY_11 = 11;
        int KEY_12 = 12;
        int KEY_13 = 13;
        int KEY_14 = 14;
        int KEY_15 = 15;
        int KEY_16 = 16;

        @Retention(RetentionPolicy.SOURCE)
        public @interface SixteenKeyIntStateMarker {
        }

        /**
         * A non-null listener receives sixteen calls at once, one per key, before any later
         * change.
         */
        void setListener(SixteenKeyIntListener listener);

        int get(@SixteenKeyIntStateMarker int key);

        boolean isEmpty();

        Observable asObservable();

        interface SixteenKeyIntListener {
            void onValueChanged(@SixteenKeyIntStateMarker int key, int value);
        }

        class SixteenKeyIntStateImpl extends Observable implements SixteenKeyIntState {

            /**
             * Sixteen public slots, slot0 to slot15, one per valid key; writing them directly
             * sends no notification.
             */
            public int slot0;
            public int slot1;
            public int slot2;
            public int slot3;
            public int slot4;
            public int slot5;
            public int slot6;
            public int slot7;
            public int slot8;
            public int slot9;
            public int slot10;
            public int slot11;
            public int slot12;
            public int slot13;
            public int slot14;
            public int slot15;

            public SixteenKeyIntListener listener;

            /**
             * Example: on a new holder setValue(15, -1) stores -1 in slot15, calls the listener
             * with (15, -1) and notifies observers with 15; repeating the same call changes
             * nothing.
             */
            public void setValue(@SixteenKeyIntStateMarker int key, int value) {
                // Comparing against the current slot means each actual change is announced once
                // and repeated writes of the same value stay silent.
                if (get(key) != value) {
                    switch (key) {
                        case KEY_0:
                            slot0 = value;
                            break;
                        case KEY_1:
                            slot1 = value;
                            break;
                        case KEY_2:
                            slot2 = value;
                            break;
                        case KEY_3:
                            slot3 = value;
                            break;
                        case KEY_4:
                            slot4 = value;
                            break;
                        case KEY_5:
                            slot5 = value;
                            break;
                        case KEY_6:
                            slot6 = value;
                            break;
                        case KEY_7:
                            slot7 = value;
                            break;
                        case KEY_8:
                            slot8 = value;
                            break;
                        case KEY_9:
                            slot9 = value;
                            break;
                        case KEY_10:
                            slot10 = value;
                            break;
                        case KEY_11:
                            slot11 = value;
                            break;
                        case KEY_12:
                            slot12 = value;
                            break;
                        case KEY_13:
                            slot13 = value;
                            break;
                        case KEY_14:
                            slot14 = value;
                            break;
                        case KEY_15:
                            slot15 = value;
                            break;
                        case KEY_16:
                        default:
                            throw new RuntimeException("unhandled key:" + key);
                    }

                    if (listener != null) {
                        listener.onValueChanged(key, value);
                    }

                    setChanged();
                    notifyObservers(key);
                }
            }

            @Override
            public void setListener(SixteenKeyIntListener listener) {
                this.listener = listener;
                if (listener != null) {
                    // Sixteen replay calls, keys 0 to 15, each with that key's current value.
                    for (int i = 0; i < 16; i++) {
                        final int key = SixteenKeyIndexMapper.mapIndex(i);
                        listener.onValueChanged(key, get(key));
                    }
                }
            }

            @Override
            public int get(@SixteenKeyIntStateMarker int key) {
                switch (key) {
                    case KEY_0:
                        return slot0;
                    case KEY_1:
                        return slot1;
                    case KEY_2:
                        return slot2;
                    case KEY_3:
                        return slot3;
                    case KEY_4:
                        return slot4;
                    case KEY_5:
                        return slot5;
                    case KEY_6:
                        return slot6;
                    case KEY_7:
                        return slot7;
                    case KEY_8:
                        return slot8;
                    case KEY_9:
                        return slot9;
                    case KEY_10:
                        return slot10;
                    case KEY_11:
                        return slot11;
                    case KEY_12:
                        return slot12;
                    case KEY_13:
                        return slot13;
                    case KEY_14:
                        return slot14;
                    case KEY_15:
                        return slot15;
                    case KEY_16:
                    default:
                        throw new RuntimeException("unhandled key:" + key);
                }
            }

            @Override
            public boolean isEmpty() {
                boolean isEmpty = true;
                // Reads up to sixteen slots; an empty holder is the longest case, since every slot
                // must be checked.
                for (int i = 0; i < 16; i++) {
                    final int key = SixteenKeyIndexMapper.mapIndex(i);
                    if (get(key) != 0) {
                        isEmpty = false;
                        break;
                    }
                }
                return isEmpty;
            }

            @Override
            public Observable asObservable() {
                return this;
            }

            @Override
            public synchronized void addObserver(Observer o) {
                super.addObserver(o);
                if (o != null) {
                    // Replays keys 0 to 15 to the new observer.
                    for (int i = 0; i < 16; i++) {
                        o.update(this, i);
                    }
                }
            }
        }
    }

    /**
     * Seven int values under keys 0 to 6; KEY_7 has no slot, so get and setValue throw for it.
     */
    interface SevenKeyIntState {

        int KEY_FIRST = 0;
        int KEY_0 = 0;
        int KEY_1 = 1;
        int KEY_2 = 2;
        int KEY_3 = 3;
        int KEY_4 = 4;
        int KEY_5 = 5;
        int KEY_6 = 6;
        int KEY_7 = 7;

        @Retention(RetentionPolicy.SOURCE)
        public @interface SevenKeyIntStateMarker {
        }

        void setListener(SevenKeyIntListener listener);

        int get(@SevenKeyIntStateMarker int key);

        boolean isEmpty();

        Observable asObservable();

        interface SevenKeyIntListener {
            void onValueChanged(@SevenKeyIntStateMarker int key, int value);
        }

        class SevenKeyIntStateImpl extends Observable implements SevenKeyIntState {

            /**
             * slot0 to slot6 back keys 0 to 6 one to one.
             */
            public int slot0;
            public int slot1;
            public int slot2;
            public int slot3;
            public int slot4;
            public int slot5;
            public int slot6;

            public SevenKeyIntListener listener;

            /**
             * Example: setValue(6, 1) twice in a row announces once; setValue(7, 1) throws
             * RuntimeException from get.
             */
            public void setValue(@SevenKeyIntStateMarker int key, int value) {
                if (get(key) != value) {
                    switch (key) {
                        case KEY_0:
                            slot0 = value;
                            break;
                        case KEY_1:
                            slot1 = value;
                            break;
                        case KEY_2:
                            slot2 = value;
                            break;
                        case KEY_3:
                            slot3 = value;
                            break;
                        case KEY_4:
                            slot4 = value;
                            break;
                        case KEY_5:
                            slot5 = value;
                            break;
                        case KEY_6:
                            slot6 = value;
                            break;
                        case KEY_7:
                        default:
                            throw new RuntimeException("unhandled key:" + key);
                    }

                    if (listener != null) {
                        listener.onValueChanged(key, value);
                    }

                    setChanged();
                    notifyObservers(key);
                }
            }

            @Override
            public void setListener(SevenKeyIntListener listener) {
                this.listener = listener;
                if (listener != null) {
                    // Replays keys 0 to 6 with their current values.
                    for (int i = 0; i < 7; i++) {
                        final int key = SevenKeyIndexMapper.mapIndex(i);
                        listener.onValueChanged(key, get(key));
                    }
                }
            }

            @Override
            public int get(@SevenKeyIntStateMarker int key) {
                switch (key) {
                    case KEY_0:
                        return slot0;
                    case KEY_1:
                        return slot1;
                    case KEY_2:
                        return slot2;
                    case KEY_3:
                        return slot3;
                    case KEY_4:
                        return slot4;
                    case KEY_5:
                        return slot5;
                    case KEY_6:
                        return slot6;
                    case KEY_7:
                    default:
                        throw new RuntimeException("unhandled key:" + key);
                }
            }

            @Override
            public boolean isEmpty() {
                boolean isEmpty = true;
                // Returns false as soon as one of the seven slots is non-zero.
                for (int i = 0; i < 7; i++) {
                    final int key = SevenKeyIndexMapper.mapIndex(i);
                    if (get(key) != 0) {
                        isEmpty = false;
                        break;
                    }
                }
                return isEmpty;
            }

            @Override
            public Observable asObservable() {
                return this;
            }

            @Override
            public synchronized void addObserver(Observer o) {
                super.addObserver(o);
                if (o != null) {
                    // Seven updates, keys 0 to 6, sent under the holder's lock.
                    for (int i = 0; i < 7; i++) {
                        o.update(this, i);
                    }
                }
            }
        }
    }

    /**
     * Ten int values under keys 0 to 9; KEY_10 has no slot, so get and setValue throw for it.
     */
    interface TenKeyIntState {

        int KEY_FIRST = 0;
        int KEY_0 = 0;
        int KEY_1 = 1;
        int KEY_2 = 2;
        int KEY_3 = 3;
        int KEY_4 = 4;
        int KEY_5 = 5;
        int KEY_6 = 6;
        int KEY_7 = 7;
        int KEY_8 = 8;
        int KEY_9 = 9;
        int KEY_10 = 10;

        @Retention(RetentionPolicy.SOURCE)
        public @interface TenKeyIntStateMarker {
        }

        /**
         * Passing null clears the listener and nothing is replayed.
         */
        void setListener(TenKeyIntListener listener);

        int get(@TenKeyIntStateMarker int key);

        boolean isEmpty();

        Observable asObservable();

        interface TenKeyIntListener {
            void onValueChanged(@TenKeyIntStateMarker int key, int value);
        }

        class TenKeyIntStateImpl extends Observable implements TenKeyIntState {

            /**
             * slot0 to slot9 are public, but writing them directly notifies nobody.
             */
            public int slot0;
            public int slot1;
            public int slot2;
            public int slot3;
            public int slot4;
            public int slot5;
            public int slot6;
            public int slot7;
            public int slot8;
            public int slot9;

            public TenKeyIntListener listener;

            /**
             * Example: with slot9 = 3, setValue(9, 4) stores 4, calls the listener with (9, 4),
             * then notifies observers with 9.
             */
            public void setValue(@TenKeyIntStateMarker int key, int value) {
                if (get(key) != value) {
                    switch (key) {
                        case KEY_0:
                            slot0 = value;
                            break;
                        case KEY_1:
                            slot1 = value;
                            break;
                        case KEY_2:
                            slot2 = value;
                            break;
                        case KEY_3:
                            slot3 = value;
                            break;
                        case KEY_4:
                            slot4 = value;
                            break;
                        case KEY_5:
                            slot5 = value;
                            break;
                        case KEY_6:
                            slot6 = value;
                            break;
                        case KEY_7:
                            slot7 = value;
                            break;
                        case KEY_8:
                            slot8 = value;
                            break;
                        case KEY_9:
                            slot9 = value;
                            break;
                        case KEY_10:
                        default:
                            throw new RuntimeException("unhandled key:" + key);
                    }

                    if (listener != null) {
                        listener.onValueChanged(key, value);
                    }

                    setChanged();
                    notifyObservers(key);
                }
            }

            @Override
            public void setListener(TenKeyIntListener listener) {
                this.listener = listener;
                if (listener != null) {
                    // Replays keys 0 to 9 with their current values.
                    for (int i = 0; i < 10; i++) {
                        final int key = TenKeyIndexMapper.mapIndex(i);
                        listener.onValueChanged(key, get(key));
                    }
                }
            }

            @Override
            public int get(@TenKeyIntStateMarker int key) {
                switch (key) {
                    case KEY_0:
                        return slot0;
                    case KEY_1:
                        return slot1;
                    case KEY_2:
                        return slot2;
                    case KEY_3:
                        return slot3;
                    case KEY_4:
                        return slot4;
                    case KEY_5:
                        return slot5;
                    case KEY_6:
                        return slot6;
                    case KEY_7:
                        return slot7;
                    case KEY_8:
                        return slot8;
                    case KEY_9:
                        return slot9;
                    case KEY_10:
                    default:
                        throw new RuntimeException("unhandled key:" + key);
                }
            }

            @Override
            public boolean isEmpty() {
                boolean isEmpty = true;
                // Empty only if all ten slots hold 0.
                for (int i = 0; i < 10; i++) {
                    final int key = TenKeyIndexMapper.mapIndex(i);
                    if (get(key) != 0) {
                        isEmpty = false;
                        break;
                    }
                }
                return isEmpty;
            }

            @Override
            public Observable asObservable() {
                return this;
            }

            @Override
            public synchronized void addObserver(Observer o) {
                super.addObserver(o);
                if (o != null) {
                    // Ten updates, keys 0 to 9.
                    for (int i = 0; i < 10; i++) {
                        o.update(this, i);
                    }
                }
            }
        }
    }

    /**
     * Six int values under keys 0 to 5; KEY_6 has no slot, so get and setValue throw for it.
     */
    interface SixKeyIntState {

        int KEY_FIRST = 0;
        int KEY_0 = 0;
        int KEY_1 = 1;
        int KEY_2 = 2;
        int KEY_3 = 3;
        int KEY_4 = 4;
        int KEY_5 = 5;
        int KEY_6 = 6;

        @Retention(RetentionPolicy.SOURCE)
        public @interface SixKeyIntStateMarker {
        }

        void setListener(SixKeyIntListener listener);

        int get(@SixKeyIntStateMarker int key);

        boolean isEmpty();

        Observable asObservable();

        interface SixKeyIntListener {
            void onValueChanged(@SixKeyIntStateMarker int key, int value);
        }

        class SixKeyIntStateImpl extends Observable implements SixKeyIntState {

            /**
             * slot0 to slot5, one per valid key.
             */
            public int slot0;
            public int slot1;
            public int slot2;
            public int slot3;
            public int slot4;
            public int slot5;

            public SixKeyIntListener listener;

            /**
             * Example: setValue(5, 0) on a new holder sends nothing, since slot5 already holds 0.
             */
            public void setValue(@SixKeyIntStateMarker int key, int value) {
                if (get(key) != value) {
                    switch (key) {
                        case KEY_0:
                            slot0 = value;
                            break;
                        case KEY_1:
                            slot1 = value;
                            break;
                        case KEY_2:
                            slot2 = value;
                            break;
                        case KEY_3:
                            slot3 = value;
                            break;
                        case KEY_4:
                            slot4 = value;
                            break;
                        case KEY_5:
                            slot5 = value;
                            break;
                        case KEY_6:
                        default:
                            throw new RuntimeException("unhandled key:" + key);
                    }

                    if (listener != null) {
                        listener.onValueChanged(key, value);
                    }

                    setChanged();
                    notifyObservers(key);
                }
            }

            @Override
            public void setListener(SixKeyIntListener listener) {
                this.listener = listener;
                if (listener != null) {
                    // Replays keys 0 to 5.
                    for (int i = 0; i < 6; i++) {
                        final int key = SixKeyIndexMapper.mapIndex(i);
                        listener.onValueChanged(key, get(key));
                    }
                }
            }

            @Override
            public int get(@SixKeyIntStateMarker int key) {
                switch (key) {
                    case KEY_0:
                        return slot0;
                    case KEY_1:
                        return slot1;
                    case KEY_2:
                        return slot2;
                    case KEY_3:
                        return slot3;
                    case KEY_4:
                        return slot4;
                    case KEY_5:
                        return slot5;
                    case KEY_6:
                    default:
                        throw new RuntimeException("unhandled key:" + key);
                }
            }

            @Override
            public boolean isEmpty() {
                boolean isEmpty = true;
                // Stops at the first non-zero slot among the six.
                for (int i = 0; i < 6; i++) {
                    final int key = SixKeyIndexMapper.mapIndex(i);
                    if (get(key) != 0) {
                        isEmpty = false;
                        break;
                    }
                }
                return isEmpty;
            }

            @Override
            public Observable asObservable() {
                return this;
            }

            @Override
            public synchronized void addObserver(Observer o) {
                super.addObserver(o);
                if (o != null) {
                    // Six updates, keys 0 to 5.
                    for (int i = 0; i < 6; i++) {
                        o.update(this, i);
                    }
                }
            }
        }
    }

    /**
     * One int value under key 0. KEY_1 is declared, but get and setValue accept only 0 and throw
     * RuntimeException for KEY_1 or any other key.
     */
    interface SingleIntState {

        int KEY_FIRST = 0;
        int KEY_0 = 0;
        int KEY_1 = 1;

        @Retention(RetentionPolicy.SOURCE)
        public @interface SingleIntStateMarker {
        }

        void setListener(SingleIntListener listener);

        /**
         * Only key 0 is valid here.
         */
        int get(@SingleIntStateMarker int key);

        boolean isEmpty();

        Observable asObservable();

        interface SingleIntListener {
            void onValueChanged(@SingleIntStateMarker int key, int value);
        }

        class SingleIntStateImpl extends Observable implements SingleIntState {

            /**
             * The only slot; writing it directly skips notification.
             */
            public int slot0;

            public SingleIntListener listener;

            /**
             * Example: on a new holder setValue(0, 1) stores 1, calls the listener with (0, 1) and
             * notifies observers with 0; setValue(1, 1) throws from get.
             */
            public void setValue(@SingleIntStateMarker int key, int value) {
                if (get(key) != value) {
                    switch (key) {
                        case KEY_0:
                            slot0 = value;
                            break;
                        default:
                            throw new RuntimeException("unhandled key:" + key);
                    }

                    if (listener != null) {
                        listener.onValueChanged(key, value);
                    }

                    setChanged();
                    notifyObservers(key);
                }
            }

            @Override
            public void setListener(SingleIntListener listener) {
                this.listener = listener;
                if (listener != null) {
                    // A single replay call for key 0, since there is only one slot.
                    final int key = SingleKeyIndexMapper.mapIndex(0);
                    listener.onValueChanged(key, get(key));
                }
            }

            @Override
            public int get(@SingleIntStateMarker int key) {
                switch (key) {
                    case KEY_0:
                        return slot0;
                    default:
                        throw new RuntimeException("unhandled key:" + key);
                }
            }

            @Override
            public boolean isEmpty() {
                // No loop is needed: the holder is empty exactly when key 0 holds 0.
                return get(SingleKeyIndexMapper.mapIndex(0)) == 0;
            }

            @Override
            public Observable asObservable() {
                return this;
            }

            @Override
            public synchronized void addObserver(Observer o) {
                super.addObserver(o);
                if (o != null) {
                    // Sends a single update, with key 0.
                    o.update(this, 0);
                }
            }
        }

    }

    /**
     * Holds up to 23 Object values under keys 0 to 22, with observers but no listener; no KEY_6
     * constant exists, though get and set accept index 6.
     */
    interface ObjectState {

        int KEY_FIRST = 0;
        int KEY_0 = 0;
        int KEY_1 = 1;
        int KEY_2 = 2;
        int KEY_3 = 3;
        int KEY_4 = 4;
        int KEY_5 = 5;
        int KEY_7 = 7;
        int KEY_8 = 8;
        int KEY_9 = 9;
        int KEY_10 = 10;
        int KEY_11 = 11;
        int KEY_12 = 12;
        int KEY_13 = 13;
        int KEY_14 = 14;
        int KEY_15 = 15;
        int KEY_16 = 16;
        int KEY_17 = 17;
        int KEY_18 = 18;
        int KEY_19 = 19;
        int KEY_20 = 20;
        int KEY_21 = 21;
        int KEY_22 = 22;

        @Retention(RetentionPolicy.SOURCE)
        public @interface ObjectStateMarker {
        }

        /**
         * Returns the stored Object, or null for a key never set; the caller casts it to the type
         * it expects.
         */
        Object get(@ObjectStateMarker int key);

        /**
         * Stores value only if it differs from the current one, then notifies observers with the
         * key.
         */
        void set(@ObjectStateMarker int key, Object value);

        /**
         * ObjectStateImpl keeps Observable's own addObserver, unlike the int holders, so a new
         * observer gets no replay and has to read current values with get.
         */
        Observable asObservable();

        /**
         * Keys 0 to 22. Key 0 starts as Boolean.FALSE, since the toolbar reads it as a Boolean when
         * it is built, and key 9 (the microphone's state, which the presenter reads as an int when a
         * recording starts) as 0; the others start null. An equal value is ignored; otherwise
         * observers get the key.
         */
        class ObjectStateImpl extends Observable implements ObjectState {

            /**
             * Length KEY_22 + 1 = 23; get or set with a key below 0 or above 22 throws
             * ArrayIndexOutOfBoundsException.
             */
            private final Object[] values = new Object[KEY_22 + 1];

            /**
             * The starting values are written straight into the array, so they never trigger
             * notifications.
             */
            public ObjectStateImpl() {
                values[KEY_0] = Boolean.FALSE;
                // Autoboxing stores an Integer, so a later set(KEY_9, 0) counts as equal and
                // notifies nobody, while set(KEY_9, 0L) stores a Long, which is not equal, and
                // notifies.
                values[KEY_9] = 0;
            }

            @Override
            public Object get(@ObjectStateMarker int key) {
                // No range check beyond the array's own bounds check.
                return values[key];
            }

            @Override
            public void set(@ObjectStateMarker int key, Object value) {
                // Objects.equals treats two nulls as equal and otherwise calls equals on the
                // stored value, so setting null over null, or an equal object, is a no-op.
                if (!java.util.Objects.equals(values[key], value)) {
                    values[key] = value;
                    // setChanged must come before notifyObservers, which otherwise skips every
                    // observer.
                    setChanged();
                    // Observers get the key boxed as an Integer and read the value with get.
                    notifyObservers(key);
                }
            }

            @Override
            public Observable asObservable() {
                return this;
            }
        }
    }

    /**
     * The toolbar's states, one holder of each kind; whoever builds the toolbar sets their values.
     */
    class ToolbarStatesImpl implements ToolbarStates {
        /**
         * Fields are final and created with the instance, so each holder lives as long as this
         * object. They are typed as the Impl classes so the builder can call setValue, which the
         * int holder interfaces returned by the getters do not declare; ObjectState declares set,
         * so it is writable through its getter too.
         */
        public final ObjectState.ObjectStateImpl objectState = new ObjectState.ObjectStateImpl();
        public final SingleIntState.SingleIntStateImpl singleIntState = new SingleIntState.SingleIntStateImpl();
        public final FiveKeyIntState.FiveKeyIntStateImpl fiveKeyIntState = new FiveKeyIntState.FiveKeyIntStateImpl();
        public final SixteenKeyIntState.SixteenKeyIntStateImpl sixteenKeyIntState = new SixteenKeyIntState.SixteenKeyIntStateImpl();
        public final NineKeyIntState.NineKeyIntStateImpl nineKeyIntState = new NineKeyIntState.NineKeyIntStateImpl();
        public final SevenKeyIntState.SevenKeyIntStateImpl sevenKeyIntState = new SevenKeyIntState.SevenKeyIntStateImpl();
        public final SixKeyIntState.SixKeyIntStateImpl sixKeyIntState = new SixKeyIntState.SixKeyIntStateImpl();
        public final TenKeyIntState.TenKeyIntStateImpl tenKeyIntState = new TenKeyIntState.TenKeyIntStateImpl();

        @Override
        public ObjectState getObjectState() {
            return objectState;
        }

        @Override
        public SingleIntState getSingleIntState() {
            return singleIntState;
        }

        @Override
        public FiveKeyIntState getFiveKeyIntState() {
            return fiveKeyIntState;
        }

        @Override
        public SixteenKeyIntState getSixteenKeyIntState() {
            return sixteenKeyIntState;
        }

        @Override
        public NineKeyIntState getNineKeyIntState() {
            return nineKeyIntState;
        }

        @Override
        public SevenKeyIntState getSevenKeyIntState() {
            return sevenKeyIntState;
        }

        @Override
        public SixKeyIntState getSixKeyIntState() {
            return sixKeyIntState;
        }

        @Override
        public TenKeyIntState getTenKeyIntState() {
            return tenKeyIntState;
        }
    }
}
