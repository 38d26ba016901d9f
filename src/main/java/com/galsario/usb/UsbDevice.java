/*
 * Immutable description of one USB device: its ids, names, descriptor values, status and attach
 * state. SRUsbJNI's nativeListStub returns arrays of it, and its listeners receive it. Values
 * enter only through Builder, whose package-private static getters feed the private constructor.
 * The public no-argument constructor builds from an empty Builder, so such an object holds 0,
 * false and null in every field. The formatting helpers render ids in hexadecimal for display and
 * for building hardware ids.
 */
package com.galsario.usb;

import androidx.annotation.Keep;

public class UsbDevice {
    @Keep
    public final int vendorId;
    @Keep
    public final String vendorName;
    @Keep
    public final int productId;
    @Keep
    public final String productName;
    @Keep
    public final String description;
    @Keep
    public final String serial;
    /**
     * SRUsbJNI keys its device map by this value and matches native callback ids against it. Two
     * devices with equal ids therefore collide there.
     */
    @Keep
    public final String hardwareId;
    @Keep
    public final int status;
    @Keep
    public final int speed;
    @Keep
    public final int clazz;
    @Keep
    public final int subclass;
    @Keep
    public final int protocol;
    @Keep
    public final int usbVersion;
    @Keep
    public final int deviceVersion;
    @Keep
    public final int interfaces;
    @Keep
    public final int configurations;
    @Keep
    public final boolean support;
    @Keep
    public final boolean attached;
    @Keep
    public final String manufacturer;

    /**
     * Mutable collector for the fields; any setter left uncalled leaves the Java default of 0,
     * false or null. Each setter returns the builder for chaining, and build may be called
     * repeatedly to produce independent snapshots.
     */
    public static class Builder {
        private int productId;
        private String vendorName;
        private String productName;
        private String description;
        private String serial;
        private String hardwareId;
        private int status;
        private int speed;
        private int subclass;
        private int protocol;
        private int usbVersion;
        private int deviceVersion;
        private int interfaces;
        private int configurations;
        private boolean support;
        private String manufacturer;
        private int vendorId;
        private int clazz;
        private boolean attached;

        /**
         * These static accessors take the builder as an argument and are the only path by which
         * the private UsbDevice constructor reads builder state.
         */
        static boolean getAttached(Builder builder) {
            return builder.attached;
        }

        static int getClazz(Builder builder) {
            return builder.clazz;
        }

        static int getConfigurations(Builder builder) {
            return builder.configurations;
        }

        static String getDescription(Builder builder) {
            return builder.description;
        }

        static int getDeviceVersion(Builder builder) {
            return builder.deviceVersion;
        }

        static String getHardwareId(Builder builder) {
            return builder.hardwareId;
        }

        static int getInterfaces(Builder builder) {
            return builder.interfaces;
        }

        static String getManufacturer(Builder builder) {
            return builder.manufacturer;
        }

        static int getProductId(Builder builder) {
            return builder.productId;
        }

        static String getProductName(Builder builder) {
            return builder.productName;
        }

        static int getProtocol(Builder builder) {
            return builder.protocol;
        }

        static String getSerial(Builder builder) {
            return builder.serial;
        }

        static int getSpeed(Builder builder) {
            return builder.speed;
        }

        static int getStatus(Builder builder) {
            return builder.status;
        }

        static int getSubclass(Builder builder) {
            return builder.subclass;
        }

        static boolean getSupport(Builder builder) {
            return builder.support;
        }

        static int getUsbVersion(Builder builder) {
            return builder.usbVersion;
        }

        static int getVendorId(Builder builder) {
            return builder.vendorId;
        }

        static String getVendorName(Builder builder) {
            return builder.vendorName;
        }

        public UsbDevice build() {
            // Copies the current builder values. Changing the builder afterwards does not affect
            // devices already built.
            return new UsbDevice(this);
        }

        public Builder setVendorId(int value) {
            vendorId = value;
            return this;
        }

        public Builder setVendorName(String value) {
            vendorName = value;
            return this;
        }

        public Builder setProductId(int value) {
            productId = value;
            return this;
        }

        public Builder setProductName(String value) {
            productName = value;
            return this;
        }

        public Builder setDescription(String value) {
            description = value;
            return this;
        }

        public Builder setSerial(String value) {
            serial = value;
            return this;
        }

        public Builder setHardwareId(String value) {
            hardwareId = value;
            return this;
        }

        public Builder setStatus(int value) {
            status = value;
            return this;
        }

        public Builder setSpeed(int value) {
            speed = value;
            return this;
        }

        public Builder setClazz(int value) {
            clazz = value;
            return this;
        }

        public Builder setSubclass(int value) {
            subclass = value;
            return this;
        }

        public Builder setProtocol(int value) {
            protocol = value;
            return this;
        }

        public Builder setUsbVersion(int value) {
            usbVersion = value;
            return this;
        }

        public Builder setDeviceVersion(int value) {
            deviceVersion = value;
            return this;
        }

        public Builder setInterfaces(int value) {
            interfaces = value;
            return this;
        }

        public Builder setConfigurations(int value) {
            configurations = value;
            return this;
        }

        public Builder setSupport(boolean value) {
            support = value;
            return this;
        }

        public Builder setAttached(boolean flag) {
            this.attached = flag;
            return this;
        }

        public Builder setManufacturer(String value) {
            manufacturer = value;
            return this;
        }
    }

    // FORMATTER

    public static String formatHardwareId(int vid, int pid, int sid) {
        // Pads vid and pid to four and sid to eight uppercase hex digits. For example vid 0x1234,
        // pid 0xABCD and sid 5 give "1234ABCD00000005". A vid or pid above 0xFFFF prints more than
        // four digits and lengthens the result. A negative sid prints its two's-complement form,
        // so -1 becomes FFFFFFFF.
        return String.format("%04X%04X%08X", vid, pid, sid);
    }

    public String getProductIdHex() {
        // Lowercase with at least four digits, so 10 gives "000a" and 0x1A2B gives "1a2b". This
        // differs in case from formatHardwareId.
        return String.format("%04x", productId);
    }

    public String getVendorIdHex() {
        return String.format("%04x", vendorId);
    }

    @Override
    public String toString() {
        // Shows each id both ways, so vendorId 4660 prints as "vendorId=0x1234 (4660)".
        // Description, speed, subclass, protocol, versions and counts are left out.
        return "UsbDevice{" +
                "vendorId=0x" + getVendorIdHex() + " (" + vendorId + ")" +
                ", productId=0x" + getProductIdHex() + " (" + productId + ")" +
                ", vendorName='" + vendorName + '\'' +
                ", productName='" + productName + '\'' +
                ", serial='" + serial + '\'' +
                ", hardwareId='" + hardwareId + '\'' +
                ", status=" + status +
                ", clazz=" + clazz +
                ", support=" + support +
                ", attached=" + attached +
                ", manufacturer='" + manufacturer + '\'' +
                '}';
    }

    /**
     * Constructor By Builder
     */
    public UsbDevice() {
        // Delegates to the builder constructor with an empty Builder, so every numeric field is 0,
        // every flag false and every string null.
        this(new Builder());
    }

    /**
     * Copies each builder value once into the final fields, so later builder changes cannot reach
     * this object.
     */
    private UsbDevice(Builder builder) {
        vendorId = Builder.getVendorId(builder);
        vendorName = Builder.getVendorName(builder);
        productId = Builder.getProductId(builder);
        productName = Builder.getProductName(builder);
        description = Builder.getDescription(builder);
        serial = Builder.getSerial(builder);
        hardwareId = Builder.getHardwareId(builder);
        status = Builder.getStatus(builder);
        speed = Builder.getSpeed(builder);
        clazz = Builder.getClazz(builder);
        subclass = Builder.getSubclass(builder);
        protocol = Builder.getProtocol(builder);
        usbVersion = Builder.getUsbVersion(builder);
        deviceVersion = Builder.getDeviceVersion(builder);
        interfaces = Builder.getInterfaces(builder);
        configurations = Builder.getConfigurations(builder);
        support = Builder.getSupport(builder);
        attached = Builder.getAttached(builder);
        manufacturer = Builder.getManufacturer(builder);
    }
}
