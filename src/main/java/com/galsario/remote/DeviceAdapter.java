/*
 * Backs a RecyclerView of discovered devices, with a header row holding an expand/collapse toggle,
 * a footer row and one row per Device. Each addDevice re-sorts the list. Binding gives each row a
 * platform icon, a name and address text. Binding also reads each device's hidden flag, which
 * setAllExpanded writes for the whole list when the header toggle is pressed.
 */
package com.galsario.remote;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeviceAdapter extends HeaderFooterAdapter<RecyclerView.ViewHolder> {
    private final Logger LOG = LoggerFactory.getLogger("ST-Remote");

    /**
     * Holds the list passed to the constructor itself, not a copy, so clear, addDevice and
     * removeDevice change the caller's list too.
     */
    private List<Device> devices;
    /**
     * True while rows are shown; only setAllExpanded changes it, and the header toggle flips it.
     */
    private boolean allExpanded;

    public static class Device implements Comparable<Device> {

        enum Platform {
            WIN,
            MACOS,
            LINUX,
            CHROMEBOOK,
            ANDROID,
            IOS,
        }

        public @androidx.annotation.NonNull Platform platform;
        public @androidx.annotation.NonNull String name;
        public @androidx.annotation.Nullable InetAddress address;
        public @androidx.annotation.Nullable String extra;

        /**
         * Read at bind time, where true makes the row's view GONE. setAllExpanded overwrites it
         * for every device then in the list, and a device added later keeps its own value.
         */
        public boolean hidden;

        @Override
        public int compareTo(@androidx.annotation.NonNull Device another) {
            int c;

            c = name.compareTo(another.name);
            if (c == 0)
                c = platform.ordinal() - another.platform.ordinal();
            if (c == 0 && another.address != null && address != null)
                c = another.address.getHostAddress().compareTo(address.getHostAddress());

            return c;
        }

        @Override
        public String toString() {
            // Builds a debug string with the identity hash in hex, platform, name, host address
            // (null when absent) and extra.
            return "<" + "@0x" + Integer.toHexString(hashCode())
                    + " type:" + "" + platform
                    + " name:" + "" + name
                    + " addr:" + "<" + (address != null ? address.getHostAddress() : null) + ">"
                    + " extra:" + "<" + extra + ">";

        }
    }

    public static class DeviceViewHolder extends RecyclerView.ViewHolder {

        public ImageView typeIcon;
        public TextView nameView;
        public TextView addressView;
        public ImageView statusIcon;

        public DeviceViewHolder(View itemView) {
            super(itemView);

            typeIcon = (ImageView) itemView.findViewById(AppResources.Id.device_icon);
            nameView = (TextView) itemView.findViewById(AppResources.Id.device_name);
            addressView = (TextView) itemView.findViewById(AppResources.Id.device_address);
            statusIcon = (ImageView) itemView.findViewById(AppResources.Id.device_status);
        }
    }

    public DeviceAdapter() {
        this(new ArrayList<Device>());
    }

    /**
     * Registers the header layout, and the row layout through setEmptyRes, which
     * onCreateViewHolder inflates for device rows. The list starts expanded.
     */
    public DeviceAdapter(List<Device> devices) {
        this.devices = devices;

        setHeaderRes(AppResources.Layout2.device_list_header);
        setEmptyRes(AppResources.Layout2.device_list_item);

        setAllExpanded(true);
    }

    /**
     * Sets hidden to the opposite of value on every current device, then redraws all rows, since
     * each row's visibility comes from hidden during binding.
     */
    @UiThread
    private void setAllExpanded(boolean value) {
        LOG.trace("value:{}", value);
        for (Device each: devices) {
            each.hidden = !value;
        }
        allExpanded = value;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 1 builds the header, 2 the footer, and any other type a device row.
        switch (viewType) {
            case 1: {
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(getHeaderRes(), parent, false);

                // The toggle flips the shared expanded state first and then picks its icon from
                // the new state, so the icon shows ic_expanded right after expanding.
                final ImageButton toggle = (ImageButton) v.findViewById(AppResources.Id.header_toggle);
                toggle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LOG.trace("v:{}", v);
                        setAllExpanded(!isAllExpanded());
                        toggle.setImageResource(isAllExpanded() ? AppResources.DrawableIds.ic_expanded : AppResources.DrawableIds.ic_collapsed);
                    }
                });

                return new HeaderViewHolder(v);
            }
            case 2: {
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(getFooterRes(), parent, false);
                return new FooterViewHolder(v);
            }
            default: {
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(getEmptyRes(), parent, false);

                return new DeviceViewHolder(v);
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Header and footer rows need no data; only type 0 rows map to a device.
        if (getItemViewType(position) != 0)
            return;

        if (!(holder instanceof DeviceViewHolder))
            return;


        // toDataPosition turns the adapter position, which counts the header, into an index into
        // devices.
        final Device device = devices.get(toDataPosition(position));
        DeviceViewHolder deviceHolder = (DeviceViewHolder) holder;

        int typeIcon = AppResources.DrawableIds.ic_device_default;
        // ic_device_default stays only for a platform the switch does not list.
        switch (device.platform) {
            default:
                break;
            case WIN:
                typeIcon = AppResources.DrawableIds.ic_device_windows;
                break;
            case MACOS:
                typeIcon = AppResources.DrawableIds.ic_device_mac;
                break;
            case LINUX:
                typeIcon = AppResources.DrawableIds.ic_device_linux;
                break;
            case CHROMEBOOK:
                typeIcon = AppResources.DrawableIds.ic_device_chromebook;
                break;
            case ANDROID:
                typeIcon = AppResources.DrawableIds.ic_device_android;
                break;
            case IOS:
                typeIcon = AppResources.DrawableIds.ic_device_ios;
                break;
        }
        deviceHolder.typeIcon.setImageResource(typeIcon);
        deviceHolder.nameView.setText(device.name);

        String address = (device.address != null) ? device.address.getHostAddress() : null;
        if (!TextUtils.isEmpty(device.extra)) {
            address = (address != null) ? String.format(Locale.US, "%s (%s)", address, device.extra.replace("\"", "").trim()) : device.extra.replace("\"", "").trim();
            deviceHolder.addressView.setVisibility(View.VISIBLE);
        } else {
            deviceHolder.addressView.setVisibility(View.GONE);
        }
        deviceHolder.addressView.setText(address);
        deviceHolder.itemView.setVisibility(device.hidden ? View.GONE : View.VISIBLE);
        // Stores the bound Device on the row view, so code holding the view can recover the
        // device.
        deviceHolder.itemView.setTag(device);
    }

    @Override
    public int getDataCount() {
        return devices.size();
    }

    /**
     * Empties the shared list; with notify false the rows on screen are not redrawn by this call.
     */
    @UiThread
    public void clear(boolean notify) {
        LOG.trace("notifyChange:{}", notify);

        devices.clear();
        if (notify)
            notifyDataSetChanged();
    }

    /**
     * Appends and re-sorts the whole list with compareTo, so existing devices can change position
     * on each add.
     */
    @UiThread
    public void addDevice(Device device) {
        LOG.trace("item:{}", device);

        devices.add(device);
        Collections.sort(devices);
    }

    public int getDeviceCount() {
        return devices.size();
    }

    public boolean isAllExpanded() {
        return allExpanded;
    }

    /**
     * Device keeps Object identity equality, so only the same instance is removed; all rows are
     * then redrawn.
     */
    @UiThread
    public void removeDevice(Device device) {
        LOG.trace("item:{}", device);

        devices.remove(device);
        notifyDataSetChanged();
    }
}
