/*
 * Holds one USB device's identity and its attach state and Vhci id. The constructor is private and
 * fields have only getters, so each item is made or copied through Builder. UsbBridger makes a new
 * copy for every change of state. describe gives a short form without status or attachId, and
 * toString gives the full form.
 */
package com.galsario.usb;

import resource.AttachState;

public class UsbDeviceItem {
    private int vendorId;

    private int productId;

    private String hardwareId;

    private String vendorName;

    private String productName;

    private String serialId;

    private int clazz;

    /**
     * Null unless a Builder call sets it; getStatus returns it unchecked.
     */
    private AttachState status;

    /**
     * VHCI connection hashcode
     * @see Vhci#hashCode()
     */
    private Integer attachId;

    /**
     * Private, so every item is created through Builder.
     */
    private UsbDeviceItem() {
    }

    /**
     * @return Vendor ID
     */
    public int getVendorId() {
        return vendorId;
    }

    /**
     * @return Vendor ID
     */
    public String getVendorIdHex() {
        // Zero-padded lowercase hex of at least four digits: 0x1A2B gives "1a2b", 5 gives "0005",
        // and a negative value such as -1 gives "ffffffff".
        return String.format("%04x", vendorId);
    }

    /**
     * @return Product ID
     */
    public int getProductId() {
        return productId;
    }

    /**
     * @return Product ID
     */
    public String getProductIdHex() {
        return String.format("%04x", productId);
    }

    public String getSerialId() {
        return serialId;
    }

    public int getClazz() {
        return clazz;
    }

    public String getHardwareId() {
        return hardwareId;
    }

    public String getVendorName() {
        return vendorName;
    }

    public String getProductName() {
        return productName;
    }

    public AttachState getStatus() {
        return status;
    }

    public Builder toBuilder() {
        return new Builder(this);
    }

    public Integer getAttachId() {
        return attachId;
    }

    /**
     * Leaves out status and attachId, giving a short identity string for log lines.
     */
    public String describe() {
        StringBuilder sb = new StringBuilder();
        sb.append("UsbDeviceItem{");
        sb.append("vid=0x").append(getVendorIdHex());
        sb.append(", pid=0x").append(getProductIdHex());
        sb.append(", hardwareId='").append(hardwareId).append('\'');
        sb.append(", vendor='").append(vendorName).append('\'');
        sb.append(", product='").append(productName).append('\'');
        sb.append(", serialId='").append(serialId).append('\'');
        sb.append(", clazz=").append(clazz);
        sb.append('}');
        return sb.toString();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("UsbDeviceItem{");
        // Shows each id in hex and decimal, for example vendorId=0x1a2b (6699).
        sb.append("vendorId=0x").append(getVendorIdHex()).append(" (").append(vendorId).append(')');
        sb.append(", productId=0x").append(getProductIdHex()).append(" (").append(productId).append(')');
        sb.append(", hardwareId='").append(hardwareId).append('\'');
        sb.append(", vendorName='").append(vendorName).append('\'');
        sb.append(", productName='").append(productName).append('\'');
        sb.append(", serialId='").append(serialId).append('\'');
        sb.append(", clazz=").append(clazz);
        sb.append(", status=").append(status);
        sb.append(", attachId=").append(attachId);
        sb.append('}');
        return sb.toString();
    }

    /**
     * build returns the builder's own instance, not a copy, so later setter calls on the same
     * builder also change the item it already returned.
     */
    public static class Builder {
        private final UsbDeviceItem item;

        public Builder() {
            item = new UsbDeviceItem();
        }

        /**
         * Copies every field into a new item; a null source gives a blank item, as the no-argument
         * constructor does.
         */
        public Builder(final UsbDeviceItem item) {
            this.item = new UsbDeviceItem();
            if (item != null) {
                this.item.vendorId = item.vendorId;
                this.item.productId = item.productId;
                this.item.hardwareId = item.hardwareId;
                this.item.vendorName = item.vendorName;
                this.item.productName = item.productName;
                this.item.clazz = item.clazz;
                this.item.status = item.status;
                this.item.attachId = item.attachId;
                this.item.serialId = item.serialId;
            }
        }

        public UsbDeviceItem build() {
            return item;
        }

        public Builder setVendorId(final int vendorId) {
            this.item.vendorId = vendorId;
            return this;
        }

        public Builder setProductId(final int productId) {
            this.item.productId = productId;
            return this;
        }

        public Builder setHardwareId(final String hardwareId) {
            this.item.hardwareId = hardwareId;
            return this;
        }

        public Builder setVendorName(final String vendorName) {
            this.item.vendorName = vendorName;
            return this;
        }

        public Builder setProductName(final String productName) {
            this.item.productName = productName;
            return this;
        }

        public Builder setSerialId(String serialId) {
            this.item.serialId = serialId;
            return this;
        }

        public Builder setClazz(final int clazz) {
            this.item.clazz = clazz;
            return this;
        }

        public Builder setStatus(final AttachState status) {
            this.item.status = status;
            return this;
        }

        public Builder setAttachId(final Integer id) {
            this.item.attachId = id;
            return this;
        }
    }
}
