/*
 * Drives the main session toolbar panel: option rows for frame rate, quality, orientation lock, a
 * screen button and a trial notice, above a list of remote displays. Each row turns clicks into
 * handler messages and shows values pushed by observed sources. createView builds one holder per
 * row; onShown subscribes the holders and a badge observer to their sources, and onHidden
 * unsubscribes them, so updates apply only while the panel is visible. setMonitorList refills
 * monitorItems, the list backing the display adapter, on the handler's thread.
 */
package com.galsario.remote.session.toolbar;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import app.capability.StreamQuality;
import resources.AppResourceIds;
import app.ui.binding2.ScrollListBinding2;

import com.galsario.remote.bean.SessionMessage;
import com.galsario.remote.session.builder.Session;
import com.galsario.remote.utils.ViewUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class SessionToolbarView extends ToolbarPanel2 {
    private static final Logger LOG = LoggerFactory.getLogger("ST-View");

    /**
     * Backing list for the display list adapter; setMonitorList changes it only inside a Runnable
     * posted to handler, and MonitorListHolder updates the checked flags of its items.
     */
    private final List<ToolbarAdapter.ToolbarItem> monitorItems = new ArrayList<>();

    private ScrollListBinding2 binding;
    private VisibilityHolder mediaHolder;
    private PrimaryHolder monitorHolder;
    private MonitorListHolder recyclerHolder;
    private StatusHolder statusHolder;
    private ScreenButtonHolder recordHolder;
    /**
     * Shared map from item class simple name to toolbar item; this panel adds its frame-rate
     * sub-item under FpsToolbarItem's simple name.
     */
    private final HashMap<String, ToolbarItem> monitorMap;
    private final ToolbarStates.FiveKeyIntState viewModel;
    private final ToolbarRequests.ObservableValue<ToolbarRequests.FpsResource> primaryCallbacks;
    private final ToolbarRequests.ObservableValue<ToolbarRequests.VideoResource> statusCallbacks;
    private final ToolbarRequests.ObservableValue<Long> displayCallbacks;

    /**
     * Set to true by setMonitorList when a virtual display is listed while mobile RDS is enabled,
     * and never reset here; while true, VisibilityHolder keeps the trial notice hidden.
     */
    private boolean lockedOrientation;
    /**
     * Receives the key of a changed badge value and applies viewModel's current value for that key
     * to the matching row: 0 frame rate, 1 orientation lock, 2 monitor row and display list, 3
     * screen button, 4 quality. A null argument or any other key is ignored.
     */
    private final Observer monitorObserver = new Observer() {
        @Override
        public void update(Observable o, Object arg) {
            if (arg != null) {
                int key = (int) arg;
                int val = viewModel.get(key);
                switch (key) {
                    case 2:
                        BadgeUtils.applyState(binding.item.monitor, val);
                        BadgeUtils.applyState(binding.recyclerView, val);
                        break;
                    case 4:
                        BadgeUtils.applyState(binding.item.quality, val);
                        break;
                    case 0:
                        BadgeUtils.applyState(binding.item.fps, val);
                        break;
                    case 1:
                        BadgeUtils.applyState(binding.item.lockOrientation, val);
                        break;
                    case 3:
                        BadgeUtils.applyState(binding.item.screenButton, val);
                        break;
                }
            }
        }
    };


    public SessionToolbarView(
            ViewGroup container,
            View dock,
            Handler handler,
            ToolbarItem.ButtonCallback listener,
            HashMap<String, ToolbarItem> monitorMap,
            ToolbarState2 settings,
            ToolbarStates.FiveKeyIntState viewModel,
            ToolbarRequests.ObservableValue<ToolbarRequests.FpsResource> primaryCallbacks,
            ToolbarRequests.ObservableValue<ToolbarRequests.VideoResource> statusCallbacks,
            ToolbarRequests.ObservableValue<Long> displayCallbacks
    ) {
        super(container, dock, handler, listener, settings);
        this.monitorMap = monitorMap;
        this.primaryCallbacks = primaryCallbacks;
        this.statusCallbacks = statusCallbacks;
        this.displayCallbacks = displayCallbacks;
        this.viewModel = viewModel;
    }


    void setMonitorList(List<SessionMessage.DisplayMonitorBean> monitors) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                monitorItems.clear();

                // With no displays the list still gets one forced placeholder item, which the
                // adapter's click listener turns into a switch-to-next-monitor request.
                if (monitors == null || monitors.isEmpty()) {
                    monitorItems.add(new ToolbarAdapter.ToolbarItem(true, null));
                } else {
                    boolean mobileRdsEnabled = settings.isMobileRdsEnabled();
                    for (SessionMessage.DisplayMonitorBean monitor : monitors) {
                        // Virtual displays are listed only when mobile RDS is enabled, and listing
                        // one also locks orientation. For example [physical, virtual] with RDS
                        // disabled yields one item; with RDS enabled it yields two and sets
                        // lockedOrientation.
                        if (monitor.isVirtualDisplay()) {
                            if (mobileRdsEnabled) {
                                lockedOrientation = true;
                            } else {
                                continue;
                            }
                        }
                        monitorItems.add(new ToolbarAdapter.ToolbarItem(false, monitor));
                    }
                }
                // binding is null until createView has run, so the refresh is skipped before then.
                if (binding != null) {
                    binding.recyclerView.getAdapter().notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public Object getData() {
        // this view own no instant state
        return null;
    }

    @Override
    protected View createView() {
        Context context = getContext();
        binding = ScrollListBinding2.inflateAttached(LayoutInflater.from(context), null, false);
        monitorHolder = new PrimaryHolder(binding.item.fps);
        statusHolder = new StatusHolder(binding.item.quality);
        recordHolder = new ScreenButtonHolder(binding.item.screenButton);
        mediaHolder = new VisibilityHolder(binding.emptyText);
        recyclerHolder = new MonitorListHolder(context, binding.recyclerView);
        // The orientation-lock row needs a hosting Activity; without one the row is hidden and no
        // holder is made.
        if (ViewUtil.getActivity(binding.item.lockOrientation) != null) {
            new LockOrientationHolder(binding.item.lockOrientation);
        } else {
            binding.item.lockOrientation.setVisibility(View.GONE);
        }
        return binding.getRoot();
    }

    @Override
    protected void onShown() {
        super.onShown();
        // The same set of observers is removed in onHidden; statusCallbacks feeds both the quality
        // label and the trial notice.
        viewModel.asObservable().addObserver(monitorObserver);
        primaryCallbacks.addObserver(monitorHolder);
        statusCallbacks.addObserver(statusHolder);
        statusCallbacks.addObserver(mediaHolder);
        displayCallbacks.addObserver(recyclerHolder);
    }

    @Override
    protected void onHidden() {
        super.onHidden();
        viewModel.asObservable().deleteObserver(monitorObserver);
        primaryCallbacks.removeObserver(monitorHolder);
        statusCallbacks.removeObserver(statusHolder);
        statusCallbacks.removeObserver(mediaHolder);
        displayCallbacks.removeObserver(recyclerHolder);
    }

    private class PrimaryHolder extends ItemHolder implements ToolbarRequests.ValueObserver<ToolbarRequests.FpsResource> {
        private final TextView label;
        private final FpsToolbarItem fpsItem;

        public PrimaryHolder(View view) {
            super(view);
            label = view.findViewById(AppResourceIds.Id.fps_label);
            // The sub-item shares this panel's container, handler, callback, settings and
            // frame-rate source, and its click listener shows this panel again.
            fpsItem = new FpsToolbarItem(container, SessionToolbarView.this.getView(), handler, listener, settings, primaryCallbacks, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SessionToolbarView.this.show();
                }
            });
            // The entry is keyed by class simple name, so building another PrimaryHolder replaces
            // it.
            monitorMap.put(FpsToolbarItem.class.getSimpleName(), fpsItem);
        }

        @Override
        public void onValueChanged(@NonNull ToolbarRequests.FpsResource param) {
            // Unknown frame rates fall back to HIGH, so the label always shows a FrameRate label.
            FpsToolbarItem.FrameRate id = FpsToolbarItem.FrameRate.fromFps(param.fps, FpsToolbarItem.FrameRate.HIGH);
            label.setText(id.labelRes);
        }

        @Override
        public void onClick(View view) {
            log.trace("");
            // forward to sub-modal
            fpsItem.onClick(view);
        }
    }


    public class StatusHolder extends ItemHolder implements ToolbarRequests.ValueObserver<ToolbarRequests.VideoResource> {
        private final TextView label;
        private final VideoQualityToolbarItem qualityItem;

        public StatusHolder(View view) {
            super(view);
            label = view.findViewById(AppResourceIds.Id.quality_label);

            qualityItem = new VideoQualityToolbarItem(container, SessionToolbarView.this.getView(), handler, listener,
                    settings, statusCallbacks, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SessionToolbarView.this.show();
                }
            });
        }

        @Override
        public void onValueChanged(@NonNull ToolbarRequests.VideoResource param) {
            log.trace("status:{}", param);
            if (param == null) {
                return;
            }

            // An unknown quality id falls back to Original for the label.
            StreamQuality id = StreamQuality.fromId(param.quality, StreamQuality.Original);
            label.setText(id.titleResId);
        }

        @Override
        public void onClick(View view) {
            log.trace("");
            // forward to sub-modal
            qualityItem.onClick(view);
        }
    }

    private class ScreenButtonHolder extends ItemHolder {
        private final TextView button;

        public ScreenButtonHolder(View view) {
            super(view);
            button = view.findViewById(AppResourceIds.Id.screen_button_label);
        }

        @Override
        public void onClick(View view) {
            log.trace("");
            if (handler != null) {
                handler.obtainMessage(214).sendToTarget();
            }
        }
    }

    private class VisibilityHolder extends ItemHolder implements ToolbarRequests.ValueObserver<ToolbarRequests.VideoResource> {
        /**
         * Last trial status seen; starting at 0 means the notice starts hidden.
         */
        private int state = 0;

        public VisibilityHolder(View view) {
            super(view);
            updateVisibility(0);
        }

        private void updateVisibility(int state) {
            // The notice shows only for status 1 or 4 while orientation is not locked; for example
            // status 4 with lockedOrientation false gives VISIBLE, status 2 gives GONE.
            // lockedOrientation is read only when this runs: at construction and on a status
            // change.
            int visibility = ((!lockedOrientation) && (state == 1 || state == 4)) ? View.VISIBLE : View.GONE;
            getView().setVisibility(visibility);
        }

        @Override
        public void onValueChanged(@NonNull ToolbarRequests.VideoResource param) {
            // Identical statuses are skipped, so repeated updates neither touch the view nor
            // re-read lockedOrientation.
            if (state != param.monitorTrialStatus) {
                state = param.monitorTrialStatus;
                updateVisibility(state);
            }
        }

        @Override
        public void onClick(View view) {
            super.onClick(view);
            // Status 1 is sent as true and every other status, including 4, as false in the
            // Boolean carried by 238.
            boolean purchased = state == 1;
            handler.obtainMessage(238, purchased).sendToTarget();
        }
    }

    private class MonitorListHolder extends ItemHolder implements ToolbarRequests.ValueObserver<Long> {
        private final RecyclerView recyclerView;

        public MonitorListHolder(Context context, RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            final ToolbarAdapter adapter = new ToolbarAdapter(monitorItems);
            // The forced placeholder asks for the next monitor with 104; a real display sends 106
            // with its id only when it is not already active. Every branch dismisses the panel.
            adapter.setItemClickListener(item -> {
                if (item.forced) {
                    handler.obtainMessage(104, Session.VideoSwitchMonitor.VIDEO_SWITCH_MONITOR_NEXT).sendToTarget();
                    SessionToolbarView.this.dismiss();
                } else {
                    SessionMessage.DisplayMonitorBean policy = item.policy;
                    if (policy != null) {
                        if (!policy.isActive()) {
                            if (handler != null) {
                                handler.obtainMessage(106, Integer.valueOf(policy.displayId.intValue())).sendToTarget();
                            }
                        } else {
                            log.warn("OnSwitchMonitor, {} already activated", policy.displayId);
                        }
                    } else {
                        log.trace("skip, already active");
                    }
                    SessionToolbarView.this.dismiss();
                }
            });
            recyclerView.setAdapter(adapter);
        }

        @Override
        @UiThread
        public void onValueChanged(@NonNull Long param) {
            log.trace("displayId:{}", param);
            // Sets overrideChecked to true on each item whose displayId equals the given id and to
            // null on all others, including the placeholder; for example id 3 checks only the item
            // for display 3.
            for (ToolbarAdapter.ToolbarItem item : monitorItems) {
                SessionMessage.DisplayMonitorBean policy = item.policy;
                // override checked state
                if (policy != null && param.equals(policy.displayId)) {
                    item.overrideChecked = true;
                } else {
                    item.overrideChecked = null;
                }
            }
            if (binding != null) {
                binding.recyclerView.getAdapter().notifyDataSetChanged();
            }
        }
    }

    private class LockOrientationHolder extends ItemHolder {
        public LockOrientationHolder(View view) {
            super(view);
            // The initial checked state comes from settings.isRecording through getValue.
            setLocked((Boolean) getValue());
        }

        @Override
        public Object getValue() {
            return settings.isRecording();
        }

        @Override
        public void restoreState(Bundle data) {
            super.restoreState(data);
            if (data != null) {
                // A restored bundle overrides the initial state; a missing key reads as false.
                setLocked(data.getBoolean("LockOrientation"));
            }
        }

        @Override
        public void saveState(Bundle data) {
            super.saveState(data);
            if (data != null) {
                // Saves the settings value, not the checkbox's current checked state.
                boolean locked = (boolean) getValue();
                data.putBoolean("LockOrientation", locked);
            }
        }

        void setLocked(boolean locked) {
            // Update locker state if toolbar created
            if (view != null) {
                ((CheckedTextView) view).setChecked(locked);
            }
        }

        @Override
        public void onClick(View view) {
            log.trace("");
            // Toggles the box and sends 620 with the new state as a Boolean, then 904 when it
            // becomes checked or 905 when it becomes unchecked, and closes the panel.
            boolean checked = ((CheckedTextView) view).isChecked();
            setLocked(!checked);
            handler.obtainMessage(620, !checked).sendToTarget();
            handler.sendEmptyMessage(!checked ? 904 : 905);
            SessionToolbarView.this.dismiss();
        }
    }
}
