/*
 * Bridges a USB stub, which lists real devices and carries their traffic, to any number of Vhci
 * connections, and listens to both sides. Stub events (device list, attach and detach results,
 * device data) and Vhci events (connect, disconnect, attach and detach state, host data) all
 * update one map of UsbDeviceItem per hardware id. notifyDeviceLists splits that map into all,
 * attached and detached lists for LiveData observers and the UsbBridgerListener. Device data goes
 * to the Vhci recorded for its hardware id once attaching starts, and host data goes back through
 * the stub. setStub must be called before refresh or traffic; a database given earlier is held
 * until then.
 */
package com.galsario.usb;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.selrimex.UsbFilterConfig;
import com.galsario.usb.service.UsbDeviceUtils;
import resource.AttachState;
import resource.LoadState;
import resource.Resource;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UsbBridger extends ViewModel implements UsbStub.UsbStubListener, Vhci.VhciListener, Vhci.VhciCallback {
    private final Logger log = LoggerFactory.getLogger("ST-Usb");

    private final String TAG = "[UsbBridger]";

    /**
     * Static, so every UsbBridger instance shares this one worker thread; refresh jobs queue and
     * run one at a time, each after its own 500 ms wait.
     */
    public static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    /**
     * Tells device data which Vhci to go to. An entry is added when attaching starts and removed
     * when the stub reports a failed attach or a successful detach.
     */
    private final Map<String, Vhci> vhciByHardwareId = new ConcurrentHashMap<>();

    /**
     * Null until setStub is called; refresh, host data forwarding and detach requests all check it
     * first.
     */
    private UsbStub mStub;
    private UsbBridgerListener mListener;

    /**
     * Carries refresh progress: a LOADING result holding the previous data when refresh starts,
     * then a NONE result holding the detached list once onDevicesChanged runs.
     */
    private final MutableLiveData<Resource<LoadState, List<UsbDeviceItem>>> mUsbItemRefreshResult = new MutableLiveData<>();
    
    /**
     * These three lists are replaced with new list objects on every notifyDeviceLists call and
     * never changed in place.
     */
    private final MutableLiveData<List<UsbDeviceItem>> mUsbItems = new MutableLiveData<>(new ArrayList<UsbDeviceItem>());
    private final MutableLiveData<List<UsbDeviceItem>> mUsbAttachedItems = new MutableLiveData<>(new ArrayList<UsbDeviceItem>());
    private final MutableLiveData<List<UsbDeviceItem>> mUsbDetachedItems = new MutableLiveData<>(new ArrayList<UsbDeviceItem>());

    /**
     * Mirrors the last value given to mUsbItemRefreshResult. postValue delivers later on the main
     * thread, so refresh reads this field rather than the LiveData to see whether a load is still
     * in progress.
     */
    private volatile Resource<LoadState, List<UsbDeviceItem>> mLastRefreshResult;
    /**
     * Detached list from the latest notifyDeviceLists, reused as the data of the result that ends
     * a refresh.
     */
    private volatile List<UsbDeviceItem> mLastDetachedItems = new ArrayList<UsbDeviceItem>();

    /**
     * Device items keyed by hardware id, and the only source for the three published lists; each
     * state change stores a new Builder copy rather than changing the stored item.
     */
    private final Map<String, UsbDeviceItem> mUsbItemByHardwareId = new ConcurrentHashMap<>();

    /**
     * Only the latest config given before a stub exists is kept; setStub pushes it once and clears
     * it.
     */
    private UsbFilterConfig mPendingConfig;

    private final MutableLiveData<List<Vhci>> mVhciList = new MutableLiveData<>(new ArrayList<Vhci>());
    
    /**
     * Connected Vhci objects in the order they connected; the contains check in onVhciConnected
     * keeps each one here at most once.
     */
    private final List<Vhci> mVhciConnections = new ArrayList<>();
    
    /**
     * Callbacks run on the thread that delivers the stub or Vhci event, or the thread that calls
     * refresh; they are not posted. Any vhciId argument is that Vhci's hashCode, or 0 when no Vhci
     * is recorded for the device.
     */
    public interface UsbBridgerListener {
        void onRefreshStateChanged(LoadState state);

        void onVhciConnected(Vhci obj);
        void onVhciDisconnected(Vhci obj);

        void onDeviceAdded(UsbDeviceItem item);
        void onDeviceRemoved(UsbDeviceItem item);

        void onAttachedDevicesChanged(List<UsbDeviceItem> list);
        void onDetachedDevicesChanged(List<UsbDeviceItem> list);

        void onDeviceAttached(UsbDevice device, int result, int vhciId);
        void onDeviceDetached(UsbDevice device, int result, int vhciId);

        void onDeviceAttachChanged(int vhciId, UsbDeviceItem item, AttachState state, Integer errorCode);
        void onDeviceDetachChanged(int vhciId, UsbDeviceItem item, AttachState state, Integer errorCode);
        
        void onVhciListChanged(List<Vhci> list);
    }

    public UsbBridger() {
    }

    /**
     * Holds one listener at a time; a later call replaces it. Returns this so calls can be
     * chained.
     */
    public UsbBridger setListener(UsbBridgerListener mListener) {
        this.mListener = mListener;
        return this;
    }

    /**
     * The stub is registered for events before the pending config is pushed, and the pending
     * config is then cleared so it is sent only once.
     */
    public void setStub(UsbStub stub) {
        this.mStub = stub;
        if (mStub != null) {
            mStub.addListener(this);
            if (mPendingConfig != null) {
                mStub.pushDatabase(mPendingConfig);
                mPendingConfig = null;
            }
        }
    }

    /**
     * A null config is ignored; without a stub the config waits in mPendingConfig and replaces any
     * config that was waiting.
     */
    public void setDatabase(UsbFilterConfig database) {
        log.trace("");
        if (database == null) return;
        if (mStub != null) {
            mStub.pushDatabase(database);
        } else {
            mPendingConfig = database;
        }
    }

    /**
     * /UI API
     */

    public LiveData<Resource<LoadState, List<UsbDeviceItem>>> refresh() {
        log.trace("");

        // The volatile field is read once, so the busy check and the data carried into the LOADING
        // result come from the same result.
        Resource<LoadState, List<UsbDeviceItem>> res = mLastRefreshResult;
        // Three outcomes: no stub, so warn and post nothing; a LOADING result still current, so
        // reject; otherwise post LOADING and schedule the stub refresh. Only onDevicesChanged
        // replaces LOADING, so refresh stays rejected until the stub reports a device list.
        if (mStub == null) {
            log.warn("{} doStubRefresh failed, stub not ready", TAG);
        } else if (res != null && res.status.isLoading()) {
            log.warn("{} doStubRefresh busy, already in refreshing", TAG);
        } else {
            LoadState loadState = LoadState.LOADING;
            Resource<LoadState, List<UsbDeviceItem>> loadingResult =
                    Resource.successWithData(loadState, res != null ? res.data : null);
            // Set before posting, so a second refresh call made before the LiveData delivers
            // already sees LOADING.
            mLastRefreshResult = loadingResult;
            mUsbItemRefreshResult.postValue(loadingResult);
            
            UsbBridgerListener listener = mListener;
            if (listener != null) {
                listener.onRefreshStateChanged(loadState);
            }

            EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    // An interrupt only shortens the wait; the refresh still runs.
                    try {
                        // wait 0.5 sec before refreshing
                        Thread.sleep(500);
                    } catch (InterruptedException ignore) {
                    }
                    mStub.refresh();
                }
            });
        }

        // The same LiveData is returned even when the refresh was rejected, so callers can observe
        // the refresh that is already running.
        return mUsbItemRefreshResult;
    }

    public MutableLiveData<List<UsbDeviceItem>> getAllDevices() {
        return mUsbItems;
    }

    /**
     * @return Attached device in vhci connection
     */
    public MutableLiveData<List<UsbDeviceItem>> getAttachedDevices() {
        return mUsbAttachedItems;
    }

    /**
     * @return Detached devices
     */
    public MutableLiveData<List<UsbDeviceItem>> getDetachedDevices() {
        return mUsbDetachedItems;
    }

    /**
     * @return The list of connected Vhci connections
     */
    public MutableLiveData<List<Vhci>> getVhciList() {
        return mVhciList;
    }

    /**
     * Stub Listener
     */
    @Override
    public void onDeviceData(UsbDevice device, ByteBuffer buf, int len) {
        // Null input and a length of zero are dropped before any lookup.
        if (device == null || buf == null || len == 0) {
            return;
        }

        String hardwareId = device.hardwareId;
        // A mapping exists only after onVhciAttachChanged reported attaching for this id and until
        // removeVhci clears it; data outside that window is logged and dropped.
        Vhci vhci = vhciByHardwareId.get(hardwareId);
        if (vhci != null) {
            vhci.writeDeviceData(hardwareId, buf, len);
        } else {
            log.error("Can't find the target VHCI for hardwareId:{}, this:{}", hardwareId, this);
        }
    }

    /**
     * Result 0 is success and changes no item here, because ATTACHED comes from
     * onVhciAttachChanged. On any other result the Vhci mapping is removed, the item becomes
     * ATTACH_ERROR, and onDeviceAttachChanged fires before onDeviceAttached.
     */
    @Override
    public void onDeviceAttached(UsbDevice device, int result) {
        log.trace("device:{}, result:{}", device, result);

        String hardwareId = device.hardwareId;
        int vhciId = 0;

        Vhci vhci = vhciByHardwareId.get(hardwareId);
        if (vhci != null) {
            vhciId = vhci.hashCode();
        }

        // Checked before any update, so a failure for a hardware id that is not in the map never
        // adds it.
        final boolean isValidDevice = mUsbItemByHardwareId.containsKey(hardwareId);
        if (result == 0) {
            log.debug("{} USB Attached, device:{}, result:{}", TAG, device.hardwareId, result);
        } else {
            log.warn("{} USB Attached, device:{} result:{}", TAG, device.hardwareId, result);

            // Removed first, so later device data for this id is no longer sent to the Vhci.
            removeVhci(hardwareId);

            UsbDeviceItem item = UsbDeviceUtils.fromGalsarioDevice(device)
                    .setStatus(AttachState.ATTACH_ERROR)
                    .build();

            if (isValidDevice) {
                mUsbItemByHardwareId.put(device.hardwareId, item);
                // notify item change
                notifyDeviceLists();
            }

            if (mListener != null) {
                mListener.onDeviceAttachChanged(vhciId, item, item.getStatus(), null);
            }
        }

        if (mListener != null) {
            mListener.onDeviceAttached(device, result, vhciId);
        }
    }

    /**
     * The listener's onDeviceDetached fires before any item changes. Result 0 marks the item
     * DETACHED with no attachId and removes the Vhci mapping. Any other result marks it
     * DETACH_ERROR, keeps the mapping and passes the result as the error code. The lists are
     * republished in both cases.
     */
    @Override
    public void onDeviceDetached(UsbDevice device, int result) {
        log.trace("device:{}, result:{}", device, result);

        String hardwareId = device.hardwareId;
        int vhciId = 0;

        // Looked up before removeVhci runs below, so the detach callbacks still receive the Vhci
        // id.
        Vhci vhci = vhciByHardwareId.get(hardwareId);
        if (vhci != null) {
            vhciId = vhci.hashCode();
        }

        final boolean isValidDevice = mUsbItemByHardwareId.containsKey(device.hardwareId);

        // notify
        if (mListener != null) {
            mListener.onDeviceDetached(device, result, vhciId);
        }

        if (result == 0) {
            log.debug("{} USB Detached, device:{}, result:{}", TAG, device.hardwareId, result);

            UsbDeviceItem item = UsbDeviceUtils.fromGalsarioDevice(device)
                    .setStatus(AttachState.DETACHED)
                    .setAttachId(null)
                    .build();

            if (isValidDevice) {
                mUsbItemByHardwareId.put(device.hardwareId, item);
            }
            
            // remove detach device from vhci
            removeVhci(device.hardwareId);

            // notify
            if (mListener != null) {
                mListener.onDeviceDetachChanged(vhciId, item, item.getStatus(), null);
            }
        } else {
            log.warn("{} USB Detached, device:{}, result:{}", TAG, device.hardwareId, result);

            UsbDeviceItem item = UsbDeviceUtils.fromGalsarioDevice(device)
                    .setStatus(AttachState.DETACH_ERROR)
                    .build();
            if (isValidDevice) {
                mUsbItemByHardwareId.put(device.hardwareId, item);
            }

            // notify
            if (mListener != null) {
                mListener.onDeviceDetachChanged(vhciId, item, item.getStatus(), result);
            }
        }

        // notify item change
        notifyDeviceLists();
    }

    /**
     * Reconciles the map with the stub's list. For example, with items A and B stored and the list
     * [B, C]: A is removed and reported, B keeps its state but takes the new product name, and C
     * is added as DETACHED and reported. A null or empty list removes and reports every item.
     */
    @Override
    public void onDevicesChanged(List<UsbDevice> list) {
        // update status before device changed
        if (mListener != null) {
            // Sent before reconciling, so the refresh state changes before the device callbacks
            // arrive.
            mListener.onRefreshStateChanged(LoadState.NONE);
        }

        if (list == null || list.isEmpty()) {
            for (Map.Entry<String, UsbDeviceItem> ent : mUsbItemByHardwareId.entrySet()) {
                UsbDeviceItem item = ent.getValue();
                if (mListener != null) {
                    mListener.onDeviceRemoved(item);
                }
            }
            mUsbItemByHardwareId.clear();
        } else {
            // The iterator of a ConcurrentHashMap entry set supports remove, so entries can be
            // dropped while looping.
            Iterator<Map.Entry<String, UsbDeviceItem>> itemIt = mUsbItemByHardwareId.entrySet().iterator();
            while (itemIt.hasNext()) {
                Map.Entry<String, UsbDeviceItem> ent = itemIt.next();
                String hardwareId = ent.getKey();
                UsbDeviceItem item = ent.getValue();

                boolean isRemove = true;
                // There is no break, so every listed device is compared even after a match; the
                // result is the same.
                for (UsbDevice d : list) {
                    if (hardwareId.equals(d.hardwareId)) {
                        isRemove = false;
                    }
                }

                if (isRemove) {
                    itemIt.remove();
                    if (mListener != null) {
                        mListener.onDeviceRemoved(item);
                    }
                }
            }

            // Get the differences between last list and new list
            for (final UsbDevice d : list) {
                // If a hardware id appears twice in the list, the second pass finds the item just
                // added and only updates its product name, so onDeviceAdded fires once.
                String hardwareId = d.hardwareId;
                UsbDeviceItem item = mUsbItemByHardwareId.get(hardwareId);
                if (item != null) {
                    // Update the product name of an existing item
                    UsbDeviceItem copied = item.toBuilder()
                            .setProductName(d.productName)
                            .build();
                    mUsbItemByHardwareId.put(hardwareId, copied);
                } else {
                    final UsbDeviceItem newOne = UsbDeviceUtils
                            .fromGalsarioDevice(d)
                            .setStatus(AttachState.DETACHED)
                            .build();

                    mUsbItemByHardwareId.put(hardwareId, newOne);
                    if (mListener != null) {
                        mListener.onDeviceAdded(newOne);
                    }
                }
            }
        }

        // notify item change
        notifyDeviceLists();

        // Must follow notifyDeviceLists, which has just refreshed mLastDetachedItems. This NONE
        // result ends the LOADING state that refresh set.
        Resource<LoadState, List<UsbDeviceItem>> result = Resource.errorWithData(
                LoadState.NONE,
                mLastDetachedItems,
                null
        );
        mLastRefreshResult = result;
        mUsbItemRefreshResult.postValue(result);
    }

    /**
     * Every item goes into the all list. Items whose status reports attached go into the attached
     * list, and those that report detached go into the detached list. An item that reports neither
     * appears only in the all list. The listener receives the detached list before the attached
     * one.
     */
    private void notifyDeviceLists() {
        List<UsbDeviceItem> all = new ArrayList<>();
        List<UsbDeviceItem> attached = new ArrayList<>();
        List<UsbDeviceItem> detached = new ArrayList<>();

        for (Map.Entry<String, UsbDeviceItem> ent : mUsbItemByHardwareId.entrySet()) {
            UsbDeviceItem item = ent.getValue();
            // notify
            // [All]
            all.add(item);
            // if item attached
            if (item.getStatus().isAttached()) {
                // [Attached]
                attached.add(item);
            } else if (item.getStatus().isDetached()) {
                // [Detached]
                detached.add(item);
            }
        }
        mUsbItems.postValue(all);
        mUsbAttachedItems.postValue(attached);
        mLastDetachedItems = detached;
        mUsbDetachedItems.postValue(detached);
        
        if (mListener != null) {
            mListener.onDetachedDevicesChanged(detached);
            mListener.onAttachedDevicesChanged(attached);
        }
    }

    /**
     * USB ITEM HANDLE
     */

    private void putVhci(String hardwareId, Vhci vhci) {
        // Null arguments are ignored. The first Vhci recorded for an id stays until removeVhci, so
        // a second attaching report from another Vhci does not change where data is sent.
        if (hardwareId == null) return;
        if (vhci == null) return;
        log.trace("hardwareId:{}, vhci:{}", hardwareId, vhci);
        if (!vhciByHardwareId.containsKey(hardwareId)) {
            vhciByHardwareId.put(hardwareId, vhci);
        }
    }

    /**
     * Called only after a failed attach or a successful detach; a null id is ignored.
     */
    private void removeVhci(String hardwareId) {
        if (hardwareId == null) return;
        log.trace("hardwareId:{}", hardwareId);
        vhciByHardwareId.remove(hardwareId);
    }

    /**
     * VHCI Connection Listener
     */

    @Override
    public void onVhciConnected(Vhci vhci) {
        log.trace("vhci:{}", vhci);
        // Null and already known Vhci objects are ignored, so the listener hears of each
        // connection once. Observers get a copy, not the list itself.
        if (vhci != null && !mVhciConnections.contains(vhci)) {
            mVhciConnections.add(vhci);
            List<Vhci> vl = new ArrayList<>(); vl.addAll(mVhciConnections);
            mVhciList.postValue(vl);
            
            if (mListener != null) {
                mListener.onVhciConnected(vhci);
                mListener.onVhciListChanged(vl);
            }
        }
    }

    /**
     * Detach is requested twice over: once for each id the Vhci still reports, then for each
     * attached item whose attachId equals this Vhci's hashCode. A device can therefore get two
     * detach calls. Routing entries are left for onDeviceDetached to clear when the stub confirms.
     */
    @Override
    public void onVhciDisconnected(Vhci vhci) {
        log.trace("vhci:{}", vhci);
        if (vhci != null) {
            String[] hardwareIds = vhci.getAttachedHardwareIds();
            if (hardwareIds != null) {
                for (String hardwareId : hardwareIds) {
                    if (hardwareId != null) {
                        if (mStub != null) {
                            mStub.detachDevice(hardwareId);
                        }
                    }
                }
            }

            // Detach the devices still attached through this vhci
            List<UsbDeviceItem> attached = mUsbAttachedItems.getValue();
            // getValue shows only what the main thread has already received from postValue, so an
            // item posted moments ago may be missing here.
            if (attached != null) {
                if (mStub != null) {
                    int vhciId = vhci.hashCode();
                    for (UsbDeviceItem item : attached) {
                        // Boxed so equals compares with the Integer attachId; an item with a null
                        // attachId never matches.
                        Integer attachId = vhciId;
                        if (attachId.equals(item.getAttachId())) {
                            log.debug("Detach device:{} after Vhci disconnected", item.describe());
                            mStub.detachDevice(item.getHardwareId());
                        }
                    }
                }
            }

            mVhciConnections.remove(vhci);
            List<Vhci> vl = new ArrayList<>(); vl.addAll(mVhciConnections);
            mVhciList.postValue(vl);

            if (mListener != null) {
                mListener.onVhciDisconnected(vhci);
                mListener.onVhciListChanged(vl);
            }
        }
    }

    /**
     * Only the connection list is reset and posted as empty; listener callbacks, device items and
     * routing entries stay as they are.
     */
    @Override
    public void onVhciReset() {
        log.trace("");
        mVhciConnections.clear();

        List<Vhci> vl = new ArrayList<>();
        mVhciList.postValue(vl);
    }

    /**
     * VHCI
     */
    @Override
    public void onVhciError(int error) {
        log.trace("");
    }

    /**
     * Host data from any Vhci goes to the stub's single write path and is dropped while no stub is
     * set.
     */
    @Override
    public void onVhciData(Vhci vhci, ByteBuffer buf, int len) {
        if (mStub != null) {
            mStub.writeData(buf, len);
        }
    }

    /**
     * Logs before the null checks, and ignores hardware ids that are not in the map. Attaching
     * records the routing and stores ATTACHING; attached stores ATTACHED with attachId set to the
     * Vhci's hashCode, which onVhciDisconnected matches later. Any other state stores ATTACH_ERROR
     * and keeps the routing entry until the stub reports a failed attach.
     */
    @Override
    public void onVhciAttachChanged(Vhci vhci, String hardwareId, AttachState state, Integer errorCode) {
        if (AttachState.ATTACH_ERROR == state) {
            log.warn("{} vhciDeviceAttachChanged, hardwareId:{}, status:{}", TAG, hardwareId, state);
        } else {
            log.info("{} vhciDeviceAttachChanged, hardwareId:{}, status:{}", TAG, hardwareId, state);
        }

        if (vhci == null || hardwareId == null || state == null) return;

        UsbDeviceItem i = mUsbItemByHardwareId.get(hardwareId);
        if (i != null) {
            UsbDeviceItem item;

            if (state.isAttaching()) {
                putVhci(hardwareId, vhci);
                item = new UsbDeviceItem.Builder(i)
                        .setStatus(AttachState.ATTACHING)
                        .build();

                mUsbItemByHardwareId.put(hardwareId, item);
            } else if (state.isAttached()) {
                item = new UsbDeviceItem.Builder(i)
                        .setStatus(AttachState.ATTACHED)
                        .setAttachId(vhci.hashCode())
                        .build();

                mUsbItemByHardwareId.put(hardwareId, item);
            } else {
                item = new UsbDeviceItem.Builder(i)
                        .setStatus(AttachState.ATTACH_ERROR)
                        .build();

                mUsbItemByHardwareId.put(hardwareId, item);
            }

            notifyDeviceLists();

            if (mListener != null) {
                mListener.onDeviceAttachChanged(vhci.hashCode(), item, item.getStatus(), errorCode);
            }
        }
    }

    /**
     * Detaching stores DETACHING. Detached changes nothing here, because the final DETACHED state
     * comes from the stub's onDeviceDetached. Any other state stores DETACH_ERROR with the given
     * error code. Unknown ids and null arguments are ignored.
     */
    @Override
    public void onVhciDetachChanged(Vhci vhci, String hardwareId, AttachState state, Integer errorCode) {
        log.trace("hardwareId:{}, status:{}", hardwareId, state);

        if (vhci == null || hardwareId == null || state == null) return;

        UsbDeviceItem i = mUsbItemByHardwareId.get(hardwareId);
        UsbDeviceItem item;
        if (i != null) {
            if (state.isDetaching()) {
                item = new UsbDeviceItem.Builder(i)
                        .setStatus(AttachState.DETACHING)
                        .build();
                mUsbItemByHardwareId.put(hardwareId, item);

                notifyDeviceLists();

                if (mListener != null) {
                    mListener.onDeviceDetachChanged(vhci.hashCode(), item, item.getStatus(), null);
                }
            } else if (!state.isDetached()) {
                item = new UsbDeviceItem.Builder(i)
                        .setStatus(AttachState.DETACH_ERROR)
                        .build();
                mUsbItemByHardwareId.put(hardwareId, item);

                notifyDeviceLists();

                if (mListener != null) {
                    mListener.onDeviceDetachChanged(vhci.hashCode(), item, item.getStatus(), errorCode);
                }
            }
        }
    }
}
