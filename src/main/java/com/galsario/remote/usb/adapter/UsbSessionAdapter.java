/*
 * A sectioned RecyclerView adapter lists USB devices grouped by session. Each UsbSessionGroup
 * gives one header followed by its VhciUsbDeviceItem rows, and there are no footers. Headers show
 * the session name and highlight the session whose ID was given at construction. Each device row
 * opens a popup menu, from the menu button or a tap on the row, that either requests a device
 * action or toggles auto-redirect. A toggle updates the item's flag, informs the ActionListener
 * and rebinds the row so its check icon and menu title follow the new value; setGroups replaces
 * all groups and clearGroups empties them.
 */
package com.galsario.remote.usb.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.galsario.remote.usb.UsbDeviceWhitelist;
import com.galsario.remote.utils.StringUtils;
import com.galsario.remote.utils.adapter.SectionedAdapter;
import com.galsario.usb.UsbDeviceItem;

import resources.AppResourceIds;
import app.ui.binding2.ConstraintBinding;
import app.ui.binding2.IconRowBinding3;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UsbSessionAdapter extends SectionedAdapter<RecyclerView.ViewHolder, RecyclerView.ViewHolder, RecyclerView.ViewHolder> {
    private static final Logger LOG = LoggerFactory.getLogger("ST-USB");

    /**
     * Section indices passed in by the base class index into this list, and each group's devices
     * list supplies that section's rows.
     */
    private final List<UsbSessionGroup> groups = new ArrayList<>();

    /**
     * Compared against each group's sessionId to choose the header color; it is fixed for the
     * adapter's lifetime.
     */
    private final long selectedSessionId;

    public interface ActionListener {
        /**
         * isAutoRedirect is the flag the row showed when its menu was opened.
         */
        void onDeviceAction(UsbDeviceItem device, boolean isAutoRedirect);
        /**
         * Receives the new flag value, which is the opposite of the one the row showed.
         */
        void onAutoRedirectChanged(UsbDeviceItem device, boolean isAutoRedirect);
    }

    private final ActionListener listener;

    /**
     * @param listener         the action listener which manage the click on menu item
     * @param selectedSessionId the selected session id
     */
    public UsbSessionAdapter(ActionListener listener, long selectedSessionId) {
        this.listener = listener;
        this.selectedSessionId = selectedSessionId;
    }

    @Override
    protected int getItemCountInSection(int section) {
        // Reads the group's live list, so devices added to a group after setGroups are counted
        // once the adapter is notified.
        return this.groups.get(section).devices.size();
    }

    @Override
    protected boolean hasFooter(int section) {
        // No section has a footer, so the footer bind and create hooks below do nothing.
        return false;
    }

    @Override
    protected int getSectionCount() {
        return groups.size();
    }

    @Override
    protected void onBindFooterViewHolder(RecyclerView.ViewHolder holder, int section) {
    }

    @Override
    protected void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int section, int expandState) {
        UsbSessionGroup group = this.groups.get(section);
        // Guards against a null entry in the groups list.
        if (group == null) {
            return;
        }
        final SessionViewHolder sessionViewHolder=(SessionViewHolder)holder;
        sessionViewHolder.titleView.setText(group.name);
        // Only the header whose session matches selectedSessionId gets the highlight. Others get
        // the colors saved when the holder was created, which undoes a highlight left on a
        // recycled header.
        if(selectedSessionId==group.sessionId) {
            sessionViewHolder.titleView.setTextColor(sessionViewHolder.titleView.getResources().getColor(AppResourceIds.String.session_highlight));
        } else {
            sessionViewHolder.titleView.setTextColor(sessionViewHolder.defaultTitleColors);
        }
    }


    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int section, final int offset, final int flatPosition) {
        // offset is the row's index inside its section, while flatPosition is the position used
        // below to notify a change for this row.
        VhciUsbDeviceItem vhciUsbDeviceItem = groups.get(section).devices.get(offset);
        if (vhciUsbDeviceItem == null) {
            return;
        }

        final UsbDeviceItem device = vhciUsbDeviceItem.device;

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

        UsbDeviceWhitelist.VendorProductPair vp=new UsbDeviceWhitelist.VendorProductPair(device.getVendorId(), device.getProductId());

        // Captured once per bind. The popup below reads this value, so it stays current only
        // because a toggle rebinds the row.
        final boolean isAutoRedirect=vhciUsbDeviceItem.isAutoRedirect();
        if(isAutoRedirect) {
            viewHolder.selectedIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.selectedIcon.setVisibility(View.GONE);
        }

        viewHolder.title.setText(device.getProductName());
        final String vendorName = device.getVendorName();
        if (!StringUtils.isEmpty(vendorName)) {
            viewHolder.subtitle.setText(vendorName);
        } else {
            String VidHex = String.format("0x%04X",device.getVendorId() );
            viewHolder.subtitle.setText(VidHex);
        }

        // Unlike UsbDeviceAdapter, rows here show the menu button.
        viewHolder.menuButton.setVisibility(View.VISIBLE);
        viewHolder.menuButton.setOnClickListener(v -> {
            Context vContext = viewHolder.menuButton.getContext();
            PopupMenu popupMenu = new PopupMenu(vContext, viewHolder.menuButton);
            popupMenu.inflate(AppResourceIds.Menu.usb_device_menu);
            // The auto-redirect entry's title names the action to take: with auto-redirect on it
            // shows the disable text, otherwise the enable text.
            MenuItem autoRedirectItem = popupMenu.getMenu().findItem(AppResourceIds.Mipmap.menu_auto_redirect);
            if ( autoRedirectItem != null) {
                int titleResId = isAutoRedirect ? AppResourceIds.Style.auto_redirect_disable : AppResourceIds.Style.auto_redirect_enable;
                autoRedirectItem.setTitle(titleResId);
            }
            popupMenu.setOnMenuItemClickListener(item -> {

                // Returning true marks the click as handled; returning false for other items
                // leaves them to the menu's default handling.
                int itemId = item.getItemId();
                if (itemId == AppResourceIds.Mipmap.menu_device_action) {
                    if (listener != null) {
                        listener.onDeviceAction(device, isAutoRedirect);
                    }
                    return true;
                } else if (itemId == AppResourceIds.Mipmap.menu_auto_redirect) {
                    if (listener != null) {
                        // For example, with auto-redirect on, choosing the entry passes false to
                        // the listener and clears the item's flag. The rebind then hides the check
                        // icon and switches the menu title to the enable text.
                        if (isAutoRedirect == true) {
                            listener.onAutoRedirectChanged(device,false);
                            vhciUsbDeviceItem.setAutoRedirect(false);
                        } else {
                            listener.onAutoRedirectChanged(device,true);
                            vhciUsbDeviceItem.setAutoRedirect(true);
                        }
                        // The rebind reads the new flag into isAutoRedirect for the next popup.
                        // Without it the row would keep the old icon and offer the same toggle
                        // again.
                        UsbSessionAdapter.this.notifyItemChanged(flatPosition);
                        return true;
                    }
                    // With no listener the toggle changes nothing, yet the click is still reported
                    // as handled.
                    return true;
                } else {
                    return false;
                }
            });
            popupMenu.show();
        });

        viewHolder.itemView.setTag(device);
        // A tap anywhere on the row opens the same popup as the menu button.
        viewHolder.itemView.setOnClickListener(v -> viewHolder.menuButton.performClick());

        // Disabling the row stops taps on the row itself, while the menu button keeps its own
        // listener.
        if (device.getStatus().isActionDisabled() ) {
            viewHolder.itemView.setEnabled(false);
        } else {
            viewHolder.itemView.setEnabled(true);
        }

        // change root background
        int sCount = groups.get(section).devices.size();

        if (sCount == 1) {
            viewHolder.root.setBackgroundResource(AppResourceIds.Drawable2.bg_list_item_single); // shape only
        } else {
            if (offset == 0) {
                viewHolder.root.setBackgroundResource(AppResourceIds.Drawable2.bg_list_item_top); // top
            } else if (sCount - 1 == offset) {
                viewHolder.root.setBackgroundResource(AppResourceIds.Drawable2.bg_list_item_bottom); // bottom
            } else {
                viewHolder.root.setBackgroundResource(AppResourceIds.Drawable2.bg_list_item_middle); // middle
            }
        }

        int dividerVisibility = View.VISIBLE;
        // The last row of each section has no divider.
        if (offset == sCount - 1) {
            dividerVisibility = View.GONE;
        }
        viewHolder.divider.setVisibility(dividerVisibility);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent, int headerType) {
        // Header rows use the ConstraintBinding layout, and only its text view is bound.
        ConstraintBinding binding = ConstraintBinding.inflate(
                LayoutInflater.from(parent.getContext()), parent, false);
        return new SessionViewHolder(binding.getRoot(),binding);
    }

    public static class SessionViewHolder extends RecyclerView.ViewHolder {
        private final TextView titleView;
        private final ColorStateList defaultTitleColors;

        public SessionViewHolder(@NonNull View itemView,ConstraintBinding binding) {
            super(itemView);
            titleView = binding.text;
            // Saves the layout's original colors, so a header bound as unselected can return to
            // them after being highlighted.
            defaultTitleColors = titleView.getTextColors();
        }
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int itemViewType) {
        // Item rows reuse the same row layout and holder as UsbDeviceAdapter.
        IconRowBinding3 binding = IconRowBinding3.inflateWithParent(LayoutInflater.from(parent.getContext()), parent, false);

        return new UsbDeviceViewHolder(binding.getRoot(),binding);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup parent, int footerType) {
        return null;
    }

    public void setGroups(List<UsbSessionGroup> groups) {
        // Copies the group references, not the groups, so later edits to a group's device list
        // show here. The argument must be non-null because ArrayList.addAll rejects null.
        this.groups.clear();
        this.groups.addAll(groups);
        notifyDataSetChanged();
    }

    public void clearGroups(boolean shouldReset) {
        this.groups.clear();
        // With false, the caller must notify the adapter before the RecyclerView reads it again.
        if (shouldReset) {
            notifyDataSetChanged();
        }
    }
}
