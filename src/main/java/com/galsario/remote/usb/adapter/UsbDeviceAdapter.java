/*
 * A RecyclerView adapter shows a flat list of USB devices as rows. Each row has a class icon, the
 * product name, and either the vendor name or a hex vendor ID. The adapter keeps its own copy of
 * the device list, which setDevices fills and clearDevices empties, and binds rows into
 * UsbDeviceViewHolder instances built from the IconRowBinding3 layout. Row taps reach the
 * ClickListener given at construction. Rows whose status disables selection are shown disabled,
 * and each row's background and divider depend on its place in the list.
 */
package com.galsario.remote.usb.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galsario.remote.utils.StringUtils;
import com.galsario.usb.UsbDeviceItem;

import resources.AppResourceIds;
import app.ui.binding2.IconRowBinding3;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UsbDeviceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final Logger LOG = LoggerFactory.getLogger("ST-USB");

    /**
     * Backing list owned by the adapter; setDevices copies into it, and getItemCount and
     * onBindViewHolder read it.
     */
    private final List<UsbDeviceItem> devices = new ArrayList<>();

    public interface ClickListener {
        void onDeviceClick(UsbDeviceItem device);
    }

    private final ClickListener listener;

    /**
     * The listener may be null, in which case row clicks do nothing.
     */
    public UsbDeviceAdapter(ClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because onCreateViewHolder creates only UsbDeviceViewHolder instances.
        final UsbDeviceItem device = devices.get(position);
        final UsbDeviceViewHolder viewHolder = (UsbDeviceViewHolder) holder;

        /* Icon */
        switch (device.getClazz()) {
            case 3:   // USB HID Keyboards and Mice, also Joystick device
                viewHolder.icon.setImageResource(AppResourceIds.Drawable2.ic_usb_hid);
                break;
            case 11:  // USB Smart Card Reader
                viewHolder.icon.setImageResource(AppResourceIds.Drawable2.ic_usb_smart_card);
                break;
            case 7:   // USB Printer
                viewHolder.icon.setImageResource(AppResourceIds.Drawable2.ic_usb_printer);
                break;
            case 8:   // USB Storage device
            case 0xff:
                viewHolder.icon.setImageResource(AppResourceIds.Drawable2.ic_usb_storage);
                break;
            default:
                LOG.warn("Not supported USB class type:{}", device.getClazz());
        }

        viewHolder.title.setText(device.getProductName());
        final String vendorName = device.getVendorName();
        if (!StringUtils.isEmpty(vendorName)) {
            viewHolder.subtitle.setText(vendorName);
        } else {
            // Pads to four uppercase hex digits, so a vendor ID of 255 shows as "0x00FF".
            String VidHex = String.format("0x%04X",device.getVendorId() );
            viewHolder.subtitle.setText(VidHex);
        }

        // This list offers no per-row menu, so the overflow button is hidden.
        viewHolder.menuButton.setVisibility(View.GONE);

        viewHolder.itemView.setTag(device);
        // The listener field is checked at click time, and the device passed on is the one
        // captured for this bind.
        viewHolder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onDeviceClick(device);
            }
        });

        // A disabled row does not deliver taps to its click listener.
        if (device.getStatus().isSelectionDisabled() ) {
            viewHolder.itemView.setEnabled(false);
        } else {
            viewHolder.itemView.setEnabled(true);
        }

        // change root background
        int sCount = getItemCount();

        // Picks the rounded shape by position: a lone row gets the single shape, and with three
        // rows positions 0, 1 and 2 get top, middle and bottom.
        if (sCount == 1) {
            viewHolder.root.setBackgroundResource(AppResourceIds.Drawable2.bg_list_item_single); // shape only
        } else {
            if (position == 0) {
                viewHolder.root.setBackgroundResource(AppResourceIds.Drawable2.bg_list_item_top); // top
            } else if (sCount - 1 == position) {
                viewHolder.root.setBackgroundResource(AppResourceIds.Drawable2.bg_list_item_bottom); // bottom
            } else {
                viewHolder.root.setBackgroundResource(AppResourceIds.Drawable2.bg_list_item_middle); // middle
            }
        }

        int dividerVisibility = View.VISIBLE;
        // The last row has no divider below it, so with three rows only positions 0 and 1 show
        // one.
        if (position == sCount - 1) {
            dividerVisibility = View.GONE;
        }
        viewHolder.divider.setVisibility(dividerVisibility);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        IconRowBinding3 binding = IconRowBinding3.inflateWithParent(LayoutInflater.from(parent.getContext()), parent, false);

        return new UsbDeviceViewHolder(binding.getRoot(),binding);
    }

    /**
     * Returns the live backing list rather than a copy, so changes made through it appear only
     * after the adapter is notified.
     */
    public List<UsbDeviceItem> getDevices() {
        return this.devices;
    }

    public void setDevices(List<UsbDeviceItem> devices) {
        // The adapter's own list would be cleared before being copied back, which would leave it
        // empty, so that case returns early.
        if(devices == this.devices) {
            return;
        }

        this.devices.clear();
        // A null argument leaves the adapter empty.
        if (devices != null) {
            this.devices.addAll(devices);
        }

        notifyDataSetChanged();
    }

    public void clearDevices(boolean shouldReset) {
        this.devices.clear();
        // With false, the list is emptied without notifying, so the caller must notify the adapter
        // before the RecyclerView reads it again.
        if (shouldReset) {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return this.devices.size();
    }
}
