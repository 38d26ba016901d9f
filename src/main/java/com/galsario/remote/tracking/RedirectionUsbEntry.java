/*
 * Holds a type 9 tracking record about redirecting a USB device. It covers streamer identity,
 * client and server architecture, redirect version and revision, vendor and product IDs, USB
 * version and class codes, interface and configuration counts, and an error code. Values come in
 * through chained setters. validate runs the parent check, then demands every field except
 * serverArch, redirectRevision and usbProtocol, and throws IllegalArgumentException for the first
 * null. toString throws AssertionError without an error code; otherwise it writes comma-separated
 * key=value pairs followed by the parent's output.
 */
package com.galsario.remote.tracking;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RedirectionUsbEntry extends SessionTrackingEntry {
    private final Logger logger = LoggerFactory.getLogger("ST-Tracking");
    /**
     * Constant record type, written directly as t=9.
     */
    private final int type = 9;
    private Integer streamerPlatform;              // sp

    private String streamerUid;                    // sid

    private String streamerVersion;                // sv

    private String streamerOsVersion;              // so

    /**
     * Both architecture values are Integers, but only clientArch is required by validate.
     */
    private Integer clientArch;                    // car

    private Integer serverArch;                    // sar

    private Float redirectVersion;                 // tv         // redirect version

    /**
     * Vendor and product IDs are kept as strings and passed to valueToParam as given; no format or
     * length is checked here.
     */
    private String vendorId;                       // vid          // vendor ID

    private String productId;                      // pid          // product ID

    /**
     * Optional: validate never looks at the revision.
     */
    private Integer redirectRevision;              // rev

    private Integer usbVersion;                    // uve          // USB device version

    private Integer usbBaseClass;                  // bcl          // base class

    private Integer usbSubClass;                   // scl, subclass

    /**
     * Optional, unlike the base class and subclass codes before it.
     */
    private Integer usbProtocol;                   // pro, protocol

    private Integer numDeviceInterfaces;    // ndi

    private Integer numDeviceConfigurations;   // ndc

    /**
     * Required by validate and demanded again by toString.
     */
    private Integer redirectErrorCode;         // ec

    public RedirectionUsbEntry() {
        super(true);
    }

    @Override
    public boolean validate() throws IllegalArgumentException {
        // After the parent check come the streamer fields, the redirect version, the client
        // architecture, the IDs, the USB version, class and count fields, and finally the error
        // code, each throwing on null.
        super.validate();
        if (streamerPlatform == null) {
            throw new IllegalArgumentException("RedirectionUsbEntry missing the streamer platform");
        }
        if (streamerUid == null) {
            throw new IllegalArgumentException("RedirectionUsbEntry missing the streamer uid");
        }
        if (streamerVersion == null) {
            throw new IllegalArgumentException("RedirectionUsbEntry missing the streamer version");
        }
        if (streamerOsVersion == null) {
            throw new IllegalArgumentException("RedirectionUsbEntry missing the streamer os version");
        }
        if (redirectVersion == null) {
            throw new IllegalArgumentException("RedirectionUsbEntry missing the redirect version");
        }
        if (clientArch == null) {
            throw new IllegalArgumentException("RedirectionUsbEntry missing the client arch");
        }
        if (vendorId == null) {
            throw new IllegalArgumentException("RedirectionUsbEntry missing the vendor ID");
        }
        if (productId == null) {
            throw new IllegalArgumentException("RedirectionUsbEntry missing the product ID");
        }

        if (usbVersion == null) {
            throw new IllegalArgumentException("RedirectionUsbEntry missing the USB version");
        }

        if (usbBaseClass == null) {
            throw new IllegalArgumentException("RedirectionUsbEntry missing the USB base class");
        }

        if (usbSubClass == null) {
            throw new IllegalArgumentException("RedirectionUsbEntry missing the USB sub class");
        }

        // Zero interfaces or zero configurations pass; only null is refused.
        if (numDeviceInterfaces == null) {
            throw new IllegalArgumentException("RedirectionUsbEntry missing the USB number of device interfaces");
        }

        if (numDeviceConfigurations == null) {
            throw new IllegalArgumentException("RedirectionUsbEntry missing the USB number of device configurations");
        }

        if (redirectErrorCode == null) {
            throw new IllegalArgumentException("RedirectionUsbEntry missing the redirect error code");
        }

        return true;
    }

    public RedirectionUsbEntry setClientArch(Integer clientArch) {
        this.clientArch = clientArch;
        return this;
    }

    public RedirectionUsbEntry setServerArch(Integer serverArch) {
        this.serverArch = serverArch;
        return this;
    }

    public RedirectionUsbEntry setUsbBaseClass(Integer usbBaseClass) {
        this.usbBaseClass = usbBaseClass;
        return this;
    }

    public RedirectionUsbEntry setNumDeviceConfigurations(Integer numDeviceConfigurations) {
        this.numDeviceConfigurations = numDeviceConfigurations;
        return this;
    }

    public RedirectionUsbEntry setRedirectErrorCode(Integer redirectErrorCode) {
        this.redirectErrorCode = redirectErrorCode;
        return this;
    }

    public RedirectionUsbEntry setNumDeviceInterfaces(Integer numDeviceInterfaces) {
        this.numDeviceInterfaces = numDeviceInterfaces;
        return this;
    }

    public RedirectionUsbEntry setProductId(String productId) {
        this.productId = productId;
        return this;
    }

    public RedirectionUsbEntry setRedirectVersion(Float redirectVersion) {
        this.redirectVersion = redirectVersion;
        return this;
    }

    public RedirectionUsbEntry setRedirectRevision(Integer revision) {
        // The parameter name differs from the field, but the value lands in redirectRevision and
        // is written under rev.
        this.redirectRevision = revision;
        return this;
    }

    public RedirectionUsbEntry setStreamerOsVersion(String streamerOsVersion) {
        this.streamerOsVersion = streamerOsVersion;
        return this;
    }

    public RedirectionUsbEntry setStreamerPlatform(Integer streamerPlatform) {
        this.streamerPlatform = streamerPlatform;
        return this;
    }

    public RedirectionUsbEntry setStreamerUid(String streamerUid) {
        this.streamerUid = streamerUid;
        return this;
    }

    public RedirectionUsbEntry setStreamerVersion(String streamerVersion) {
        this.streamerVersion = streamerVersion;
        return this;
    }

    public RedirectionUsbEntry setUsbVersion(Integer usbVersion) {
        this.usbVersion = usbVersion;
        return this;
    }

    public RedirectionUsbEntry setUsbSubClass(Integer usbSubClass) {
        this.usbSubClass = usbSubClass;
        return this;
    }

    public RedirectionUsbEntry setUsbProtocol(Integer usbProtocol) {
        this.usbProtocol = usbProtocol;
        return this;
    }

    public RedirectionUsbEntry setVendorId(String vendorId) {
        this.vendorId = vendorId;
        return this;
    }

    @Override
    public String toString() {
        // Thrown explicitly, so it does not depend on JVM assertion flags. As an Error it bypasses
        // catch (Exception) handlers; running validate first reports the same gap as
        // IllegalArgumentException.
        if (redirectErrorCode == null) {
            throw new AssertionError("RedirectionUsbEntry error should not be null");
        }
        StringBuilder stringBuilder = new StringBuilder();

        String headerString = super.toString();

        // Keys follow this order, and optional fields are written even when null, left to
        // valueToParam. The parent text follows ec with no comma added here.
        stringBuilder
                .append("t=").append(type).append(",")
                .append("sp=").append(TrackingUtils.valueToParam(streamerPlatform)).append(",")
                .append("sid=").append(TrackingUtils.valueToParam(streamerUid)).append(",")
                .append("sv=").append(TrackingUtils.valueToParam(streamerVersion)).append(",")
                .append("sid=").append(TrackingUtils.valueToParam(streamerUid)).append(",")
                .append("so=").append(TrackingUtils.valueToParam(streamerOsVersion)).append(",")
                .append("car=").append(TrackingUtils.valueToParam(clientArch)).append(",")
                .append("sar=").append(TrackingUtils.valueToParam(serverArch)).append(",")
                .append("tv=").append(TrackingUtils.valueToParam(redirectVersion)).append(",")
                .append("vid=").append(TrackingUtils.valueToParam(vendorId)).append(",")
                .append("pid=").append(TrackingUtils.valueToParam(productId)).append(",")
                .append("rev=").append(TrackingUtils.valueToParam(redirectRevision)).append(",")
                .append("uve=").append(TrackingUtils.valueToParam(usbVersion)).append(",")
                .append("bcl=").append(TrackingUtils.valueToParam(usbBaseClass)).append(",")
                .append("scl=").append(TrackingUtils.valueToParam(usbSubClass)).append(",")
                .append("pro=").append(TrackingUtils.valueToParam(usbProtocol)).append(",")
                .append("ndi=").append(TrackingUtils.valueToParam(numDeviceInterfaces)).append(",")
                .append("ndc=").append(TrackingUtils.valueToParam(numDeviceConfigurations)).append(",")
                .append("ec=").append(TrackingUtils.valueToParam(redirectErrorCode))
                .append(headerString);

        return stringBuilder.toString();
    }
}
