/*
 * Tracks which video stream id (vid) is bound to which display id, and reports each bind-state
 * change to a StreamCallback. Display-list updates arrive through onEvent, either directly or as
 * an Observer. They are routed by whether the active display is virtual and whether the current
 * StreamState is active, and the state object then keeps, drops or rebinds the vid and sets the
 * display id. Bind requests go through bindVid, which asks the current StreamState, and through
 * resetVid, which only the multi-display state carries out. The outer class and the inner state
 * classes share vid, prevVid, dispId and the bind state, and the inner classes act on them through
 * reset, setDispId and updateStatus.
 */
package com.galsario.remote.video;

import android.util.SparseIntArray;
import android.util.SparseLongArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.remote.bean.SessionMessage;
import com.galsario.remote.utils.ObjectsExt;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VideoStreamMap extends RemoteEventSink.NoOpRemoteEventSink implements Observer {
    private final Logger logger = LoggerFactory.getLogger("ST-Video");

    /**
     * These are the values reported to the callback. reset moves the state to UNBIND from any
     * value, DESTROYED included.
     */
    public static enum BindState { UNBIND, BIND, ASSOCIATED, DESTROYED }

    private final boolean autoBind;
    /**
     * Set from the constructor's pending flag. When it is false, a SingleDisplayState created
     * while a vid is bound drops that vid and reports DESTROYED. When it is true, multi-display
     * refreshes and binds also collect the other bindable displays.
     */
    private final boolean rebindOnChange;
    /**
     * When true, resetVid refuses every request.
     */
    private final boolean multiWindow;

    @NonNull
    private BindState state = BindState.UNBIND;
    /**
     * dispId holds the display the vid is associated with, and vid holds the bound stream, or null
     * when unbound. prevVid keeps the last vid cleared by reset and is the value that UNBIND and
     * DESTROYED reports carry.
     */
    private Long dispId;
    private Integer vid;
    private Integer prevVid;

    public static interface StreamCallback {
        void onStatusChanged(BindState state, int vid, Long dispId);
        boolean canBind(int vid);
        void onActiveChanged(boolean disp);
    }

    /**
     * May stay null; every use is guarded, so a null callback just means no reports are sent.
     */
    private StreamCallback callback = null;

    // Compares the vid as an unsigned 32-bit value with the display id
    private static boolean matchesDispId(int id, Long dispId) {
        if (dispId == null) return false;
        long lid = (long) id & 0xffffffffL;
        return lid == dispId;
    }

    private boolean isState(BindState checkState) {
        return (this.state == checkState);
    }

    /**
     * Later transitions only ever create a SingleDisplayState or a MultiDisplayState, so
     * UnboundState can only be the initial state.
     */
    @NonNull
    private StreamState streamState = new UnboundState();
    private void setStreamState(@NonNull StreamState newState) {
        // This is a reference comparison, and each transition passes a fresh object.
        if (this.streamState != newState) {
            this.streamState = newState;
            logger.trace("VideoStreamMap, setState:{}", newState);
        }
    }

    /**
     * eq forces a report even when the state is unchanged, so BIND and ASSOCIATED are sent again
     * for a new vid or display id. reset passes false, so a second reset in a row sends no second
     * UNBIND.
     */
    private void updateStatus(BindState newState, boolean eq) {
        final boolean changed = (this.state != newState);
        if (changed || eq) {
            this.state = newState;
            logger.debug("VideoStreamMap setStatus:{}", newState);
            if (callback != null) {
                switch (newState) {
                case UNBIND:
                case DESTROYED:
                    logger.trace("VideoStreamMap callback status:{}, vid:{}, dispId:{}", newState, this.prevVid, this.dispId);
                    callback.onStatusChanged(newState, this.prevVid, this.dispId);
                    break;
                case BIND:
                case ASSOCIATED:
                    logger.trace("VideoStreamMap callback status:{}, vid:{}, dispId:{}", newState, this.vid, this.dispId);
                    callback.onStatusChanged(newState, this.vid, this.dispId);
                    break;
                default:
                    logger.warn("VideoStreamMap unknown status:{}", newState);
                    break;
                }
            }
        }
    }

    /**
     * The second argument, pending, becomes rebindOnChange, and the third disables resetVid.
     */
    public VideoStreamMap(boolean autoBind, boolean pending, boolean multi) {
        this.autoBind = autoBind;
        this.rebindOnChange = pending;
        this.multiWindow = multi;
    }

    @Override
    public void reset() {
        logger.trace("");
        // The guard keeps prevVid at the last bound value when reset runs again with no vid bound.
        if (vid != null)
            prevVid = vid;
        vid = null;
        updateStatus(BindState.UNBIND, false);
    }

    @Override
    public boolean setDispId(Long newDispId) {
        // Returns true only when the stored value changes. Whenever a non-null id arrives while a
        // vid is bound, ASSOCIATED is reported again with eq true, even if the state is already
        // ASSOCIATED.
        if (!ObjectsExt.nullSafeEquals(this.dispId, newDispId)) {
            this.dispId =(newDispId);
            logger.debug("VideoStreamMap setDispId:{}", newDispId);
            if (newDispId != null && vid != null) {
                updateStatus(BindState.ASSOCIATED, true);
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean matchesVid(int key) throws RuntimeException {
        // Callers must have a bound vid; with none, this throws instead of returning false.
        if (vid == null)
            throw new RuntimeException("VideoStreamMap vid should not be null");
        return (vid == key);
    }

    @Override
    public Long getDispId() {
        return dispId;
    }

    @Override
    public int getVid() throws RuntimeException {
        if (vid == null)
            throw new RuntimeException("VideoStreamMap vid should not be null");
        return vid;
    }

    @Override
    public boolean resetVid(int vid) {
        logger.trace("vid");
        // The multiWindow flag and the values -1 and -2 are refused before the state sees the
        // request. Only MultiDisplayState overrides resetVid, and the base StreamState returns
        // false, so in the unbound and single-display states every call fails.
        if (multiWindow) {
            logger.warn("Not supported reset in multi window");
            return false;
        }
        if (-1 == vid || -2 == vid) {
            logger.warn("Not supported reset to vid:{}", vid);
            return false;
        }

        return streamState.resetVid(vid);
    }

    /**
     * A true result means the vid was bound here: BIND is reported, then ASSOCIATED if a display
     * id is already known. After DESTROYED, every bind is refused.
     */
    @Override
    public boolean bindVid(int vid) {
        logger.trace("+, vid:{}", vid);
        boolean ret = false;
        // reset can move the state out of DESTROYED, which makes binding possible again.
        if (isState(BindState.DESTROYED)) {
            logger.trace("-, already destroyed, skip");
            return ret;
        }

        // canBindVid may change shared fields before this.vid is set. SingleDisplayState resets a
        // different bound vid, and MultiDisplayState may set dispId from its display table.
        ret = streamState.canBindVid(vid, dispId);
        if (ret) {
            this.vid = vid;
            updateStatus(BindState.BIND, true);

            if (dispId != null) {
                updateStatus(BindState.ASSOCIATED, true);
            }
        }
        logger.trace("-, {}", (ret ? "Succ" : "Failed"));
        return ret;
    }


    @Override
    public void onEvent(@Nullable SessionMessage.DisplayListHolder displayListHolder) {
        logger.trace("displays:{}", displayListHolder);
        if (displayListHolder == null) return;

        SessionMessage.DisplayMonitorBean activeDisplay = displayListHolder.getActiveDisplay();
        if (activeDisplay == null) {
            logger.trace("VideoStreamMap, null active, skip");
            return;
        }
        boolean isVirtualDisplay = activeDisplay.isVirtualDisplay();
        // Routing works like this. An inactive state (unbound or single) sends a non-virtual
        // active display to onDisplayWaiting and a virtual one to onDisplayUnbound. The active
        // multi-display state sends a virtual display to onDisplayRemoved and a non-virtual one to
        // onDisplayBound.
        if (!streamState.isActive()) {
            if (!isVirtualDisplay) {
                streamState.onDisplayWaiting(displayListHolder);
            } else {
                streamState.onDisplayUnbound(displayListHolder);
                // Reported after the move to the multi-display state; no active-change report is
                // sent for waiting or removed updates.
                if (callback != null) {
                    callback.onActiveChanged(true);
                }
            }
        } else {
            if (isVirtualDisplay) {
                streamState.onDisplayRemoved(displayListHolder);
            } else {
                streamState.onDisplayBound(displayListHolder);
                if (callback != null) {
                    // Reported after the move back to a single-display state.
                    callback.onActiveChanged(false);
                }
            }
        }
    }

    public VideoStreamMap setCallback(StreamCallback callback) {
        this.callback = callback;
        return this;
    }

    @Override
    public void update(Observable observable, Object o) {
        // Reacts only when the observable itself is a DisplayListHolder; the argument o is
        // ignored.
        if (observable instanceof SessionMessage.DisplayListHolder) {
            onEvent((SessionMessage.DisplayListHolder) observable);
        }
    }

    /**
     * The defaults are inert: no display handling, not active, and every bind or reset request is
     * refused.
     */
    private class StreamState {
        boolean isActive() {
            return false;
        }

        void onDisplayWaiting(@NonNull SessionMessage.DisplayListHolder holder) {}
        void onDisplayBound(@NonNull SessionMessage.DisplayListHolder holder) {}
        void onDisplayUnbound(@NonNull SessionMessage.DisplayListHolder holder) {}
        void onDisplayRemoved(@NonNull SessionMessage.DisplayListHolder holder) {}

        boolean resetVid(int vid) {
            return false;
        }

        boolean canBindVid(int vid, Long dispId) {
            return false;
        }
    }

    /**
     * Any display event moves this state on: a non-virtual active display leads to a
     * single-display state, and a virtual one to a multi-display state.
     */
    private class UnboundState extends StreamState {
        @Override
        void onDisplayWaiting(@NonNull SessionMessage.DisplayListHolder holder) {
            logger.trace("");
            // binded
            this.onDisplayBound(holder);
        }

        @Override
        void onDisplayBound(@NonNull SessionMessage.DisplayListHolder holder) {
            logger.trace("");
            setStreamState(new SingleDisplayState(holder));
        }

        @Override
        void onDisplayUnbound(@NonNull SessionMessage.DisplayListHolder holder) {
            logger.trace("");
            setStreamState(new MultiDisplayState(holder));
        }

        @Override
        void onDisplayRemoved(@NonNull SessionMessage.DisplayListHolder holder) {
            logger.trace("");
            this.onDisplayUnbound(holder);
        }

        @Override
        boolean canBindVid(int vid, Long dispId) {
            boolean ret = false;
            // Allows a bind only when no vid is bound.
            if (VideoStreamMap.this.vid==null) {
                ret = true;
            } else {
                logger.trace("already bind vid:{}, skip", VideoStreamMap.this.vid);
            }
            logger.trace("ret:{}", ret);
            return ret;
        }
    }

    /**
     * isActive stays false here, so onEvent keeps sending non-virtual updates to onDisplayWaiting,
     * and a virtual active display moves to the multi-display state.
     */
    private class SingleDisplayState extends StreamState {

        @Nullable
        private SessionMessage.DisplayMonitorBean display;

        public SingleDisplayState(@Nullable SessionMessage.DisplayListHolder holder) {
            applyDisplay(holder, true);
        }

        private void applyDisplay(@Nullable SessionMessage.DisplayListHolder holder, boolean isNew) {
            logger.trace("");
            // Clears the previous display first. When there is no holder or no active display,
            // nothing else happens and dispId keeps its old value.
            display = null;
            if (holder != null) {
                display = holder.getActiveDisplay();
            }
            if (display == null) {
                return;
            }
            // Must be computed before setDispId overwrites dispId.
            final boolean dispIdChanged = !ObjectsExt.nullSafeEquals(display.displayId, dispId);

            // With no vid bound, only the display id is recorded, and no ASSOCIATED report is
            // sent.
            if (vid == null) {
                logger.trace("VideoStreamMap, update skip, no vid");
                setDispId(display.displayId);
                return;
            } else if (isNew && !rebindOnChange) {
                // For a new state with rebindOnChange false, reset reports UNBIND with the old
                // vid. setDispId then stores the id without sending ASSOCIATED, because vid is now
                // null, and DESTROYED is reported, after which bindVid refuses.
                reset();
                setDispId(display.displayId);
                updateStatus(BindState.DESTROYED, false);
            } else if (dispIdChanged) {
                // The binding is kept only if the vid, read as unsigned, equals the new display
                // id. Otherwise reset runs first, so setDispId cannot report ASSOCIATED for
                // the old vid.
                if (VideoStreamMap.this.matchesDispId(vid, display.displayId)) {
                    // For example, vid 3 with a new display id of 3 keeps the binding and reports
                    // ASSOCIATED again. With a new id of 5, the else branch reports UNBIND and
                    // stores 5.
                    setDispId(display.displayId);
                } else {
                    reset();
                    setDispId(display.displayId);
                }
            } else {
                // Reached when a vid is bound and the display id is unchanged, including a new
                // state with rebindOnChange true; nothing is changed.
                logger.warn("VideoStreamMap, should not enter here");
                return;
            }
        }

        @Override
        boolean canBindVid(int vid, Long dispId) {
            // A mismatch is only logged and does not refuse the bind.
            if (dispId != null && !matchesDispId(vid, dispId)) {
                logger.warn("VideoStreamMap, bind mismatch vid:{} -> dispId:{}", vid, dispId);
            }
            boolean ret = false;
            if (VideoStreamMap.this.vid==null) {
                ret = true;
            } else {
                // A different vid replaces the bound one, e.g. with 2 bound, bindVid(3) reports
                // UNBIND for 2 and then binds 3. Binding the same vid again returns false and
                // reports nothing.
                if (VideoStreamMap.this.vid != vid) {
                    reset();
                    ret = true;
                } else {
                    ret = false;
                }
            }
            logger.trace("ret:{}", ret);
            return ret;
        }

        @Override
        void onDisplayWaiting(@NonNull SessionMessage.DisplayListHolder holder) {
            logger.trace("");
            // Re-applies with isNew false, so updates here never take the DESTROYED branch.
            applyDisplay(holder, false);
        }

        @Override
        void onDisplayUnbound(@NonNull SessionMessage.DisplayListHolder holder) {
            logger.trace("");
            // A virtual active display moves to the multi-display state.
            setStreamState(new MultiDisplayState(holder));
        }
    }

    private class MultiDisplayState extends StreamState {
        /**
         * Holds vids the callback accepted for displays other than the bound one; each vid is both
         * key and value, and entries are only added.
         */
        private final SparseIntArray displayIds = new SparseIntArray();
        /**
         * Maps each real display's id, truncated to int, to the full id. It is rebuilt on each
         * valid refresh; for example, id 4294967295 is stored under key -1.
         */
        private final SparseLongArray displayValues = new SparseLongArray();

        @Override
        boolean isActive() {
            return true;
        }

        public MultiDisplayState(@Nullable SessionMessage.DisplayListHolder holder) {
            refreshDisplays(holder, true);
        }

        private void copyDisplayIds(long ignoreDispId, SparseLongArray ids) {
            logger.trace("");
            // Entries for ignoreDispId and vids already recorded are skipped. With no callback,
            // nothing is added, because the condition falls back to false.
            if (ids == null || ids.size() == 0) return;

            for (int i = 0; i < ids.size(); i++) {
                int vid = ids.keyAt(i);
                if (ids.valueAt(i) != ignoreDispId &&

                        displayIds.indexOfKey(vid) < 0 &&
                        ((callback != null) ? callback.canBind(vid) : false)) {

                    displayIds.put(vid, vid);
                }
            }
            return;
        }

        private void refreshDisplays(@Nullable SessionMessage.DisplayListHolder holder, boolean isNew) {
            logger.trace("");
            SessionMessage.DisplayMonitorBean active =
                    (holder != null) ? holder.getActiveDisplay() : null;
            // An early return keeps the previous displayValues, and the same holds for an empty
            // display list.
            if (active == null) return;

            List<SessionMessage.DisplayMonitorBean> updatedDisplays = holder.getDisplays();
            if (updatedDisplays == null || updatedDisplays.isEmpty()) {
                logger.warn("VideoStreamMap, invalid TMM display list");
                return;
            }

            displayValues.clear();
            for (SessionMessage.DisplayMonitorBean display : updatedDisplays) {
                // All-displays entries, virtual displays and entries without an id are left out of
                // the table.
                if (display.isAllDisplays()) continue;
                if (display.isVirtualDisplay()) continue;
                if (display.displayId == null) continue;

                long displayId = display.displayId;
                int fid = display.displayId.intValue();
                displayValues.put(fid, displayId);
            }

            if (vid == null) {
                logger.trace("VideoStreamMap, update skip, no vid");
                return;
            }

            // The bound vid is looked up as a key. If it is still present, setDispId reports
            // ASSOCIATED again when the id changed; otherwise the binding is dropped.
            int vid_index = displayValues.indexOfKey(vid);
            if (vid_index >= 0) {
                long new_display_id = displayValues.valueAt(vid_index);
                setDispId(new_display_id);
                if (rebindOnChange) {
                    copyDisplayIds(new_display_id, displayValues);
                }
            } else {
                reset();
                // Only when the state is first built is a dispId equal to 0xffffffffL cleared to
                // null after the drop; later refreshes keep it.
                long def_id = 0xffffffffL;
                if (isNew && Long.valueOf(def_id).equals(getDispId())) {
                    setDispId(null);
                }
            }
        }

        @Override
        boolean canBindVid(int vid, Long display_id) {
            logger.trace("");
            boolean ret = false;
            // Refuses when a vid is already bound. With a known dispId, the vid must match it as
            // an unsigned value: vid 7 with dispId 7 succeeds, and with dispId 8 it fails.
            if (VideoStreamMap.this.vid == null) {
                if (display_id != null) {
                    ret = VideoStreamMap.this.matchesDispId(vid, display_id);
                } else {
                    int index = displayValues.indexOfKey(vid);
                    if (index >= 0) {
                        long new_display_id = displayValues.valueAt(index);
                        // vid is still null at this point, so this only sets dispId; bindVid
                        // then reports BIND and ASSOCIATED.
                        setDispId(new_display_id);
                        if (rebindOnChange) {
                            copyDisplayIds(new_display_id, displayValues);
                        }
                    }
                    // Returns true even when the vid is absent from the table; in that case dispId
                    // stays null and bindVid reports only BIND.
                    ret = true;
                }
            }
            logger.trace("ret:{}", ret);
            return ret;
        }

        @Override
        boolean resetVid(int vid) {
            logger.trace("vid:{}", vid);
            // Asking for the vid that is already bound succeeds without any report.
            if ((new Integer(vid)).equals(VideoStreamMap.this.vid)) {
                logger.trace("already bind with vid:{}", vid);
                return true;
            } else {
                int vidIndex = displayValues.indexOfKey(vid);
                // A vid missing from the table returns false and changes nothing. For example,
                // with the table {4→4}, resetVid(4) reports UNBIND for the old vid, sets dispId to
                // 4, then reports BIND and ASSOCIATED.
                if (vidIndex >= 0) {
                    // Unbinding before setting the display id keeps setDispId from reporting
                    // the stale vid. The bind then goes through bindVid.
                    reset();
                    setDispId(displayValues.valueAt(vidIndex));
                    // This goes through MultiDisplayState.canBindVid with dispId now set, so it
                    // succeeds only when the stored id equals the vid read as unsigned.
                    return VideoStreamMap.this.bindVid(vid);
                }
            }
            return false;
        }

        @Override
        void onDisplayBound(@NonNull SessionMessage.DisplayListHolder holder) {
            logger.trace("");
            // The new single-display state applies the display with isNew true, so with
            // rebindOnChange false a bound vid is dropped and DESTROYED is reported.
            setStreamState(new SingleDisplayState(holder));
        }

        @Override
        void onDisplayRemoved(@NonNull SessionMessage.DisplayListHolder holder) {
            logger.trace("");
            super.onDisplayRemoved(holder);
            // Refreshes with isNew false, so the 0xffffffffL clearing does not apply.
            refreshDisplays(holder, false);
        }
    }
}
