/*
 * Holds the views of one IconRowBinding3 row, so both USB adapters can bind a device row without
 * looking views up again.
 */
package com.galsario.remote.usb.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.binding2.IconRowBinding3;

public class UsbDeviceViewHolder extends RecyclerView.ViewHolder {
    public final View root;

    public final ImageView icon;
    public final TextView title;
    public final TextView subtitle;
    public final ImageView menuButton;
    /**
     * UsbSessionAdapter shows this when the device is set to auto-redirect; UsbDeviceAdapter does
     * not touch it.
     */
    public final ImageView selectedIcon;
    public final View divider;

    /**
     * Both adapters that create this holder pass binding.getRoot() as the view, so root and
     * itemView are the same view.
     */
    public UsbDeviceViewHolder(@NonNull View view, IconRowBinding3 binding) {
        super(view);
        this.root = binding.getRoot();
        this.icon = binding.iconSecondary;
        this.title = binding.labelPrimary;
        this.subtitle = binding.labelSecondary;
        this.menuButton = binding.iconTertiary;
        this.selectedIcon = binding.iconPrimary;
        this.divider = binding.divider;
    }
}
