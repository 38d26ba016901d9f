/*
 * Static helpers that read facts about Android USB devices and turn them into the app's own device
 * records. getDeviceSpeed tries the sysfs lookup in getUsbSpeed on older kernels and then falls
 * back to fixed vendor and product-name checks, while getConnectionSpeed reads the USB version
 * byte from an open connection's raw descriptors. Support filtering compares the device class, or
 * the first interface's class, against a fixed list. The converters take their ids from
 * getHardwareId and getSerialId, so those two decide the ids in every record and debug string.
 */
package com.galsario.usb.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.os.Build;
import android.provider.Settings;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.StringTokenizer;

import resource.AttachState;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UsbDeviceUtils {
    private static final Logger log = LoggerFactory.getLogger( "ST-Usb");

    /**
     * Four class codes accepted by isSupportedClass; order does not matter, since the lookup scans
     * for any match.
     */
    public final static int[] supportedClasses =
            {UsbConstants.USB_CLASS_HID, UsbConstants.USB_CLASS_PRINTER, UsbConstants.USB_CLASS_CSCID, UsbConstants.USB_CLASS_MASS_STORAGE};

    /**
     * Returns "0" at once when isModernKernel holds. Otherwise it uses the sysfs text, and only if
     * that is empty tries the fallbacks, giving "480", "12", or "" when nothing matches.
     */
    public static String getDeviceSpeed(final UsbDevice usbDevice) {
        if (isModernKernel()) {
            return "0";
        }

        String speed = "";
        speed = getUsbSpeed(usbDevice);
        if (speed.isEmpty()) {
            // No speed in sysfs: fall back to known vendor/product heuristics
            String deviceName = "";
            // The loop runs once and lets a match break out before the later checks, so the "480"
            // case wins over the name checks.
            do {

                if (0x45e == usbDevice.getVendorId() &&
                        (0x2fe == usbDevice.getProductId() || 0x2e6 == usbDevice.getProductId())) {
                    speed = "480";
                    break;
                }

                // A missing product name becomes "", so the substring checks below fail instead of
                // dereferencing null.
                deviceName = usbDevice.getProductName();
                if (deviceName == null) {
                    deviceName = "";
                }

                deviceName = deviceName.toLowerCase();

                // Some vendor IDs match alone, one only together with certain words, and some
                // words match for any vendor; the name is lower-cased so case is ignored.
                if ((0x46d == usbDevice.getVendorId() &&
                        (deviceName.contains("wheel") || deviceName.contains("headset") || deviceName.contains("receiver"))
                ) ||
                        (0x44f == usbDevice.getVendorId()) ||
                        (0x46a == usbDevice.getVendorId()) ||
                        (0x88e == usbDevice.getVendorId()) ||
                        (deviceName.contains("bcm")) ||
                        (deviceName.contains("bluetooth")) ||
                        (deviceName.contains("xbox")) ||
                        (0xa12 == usbDevice.getVendorId())) {
                    speed = "12";
                }

            } while (false);
        }
        return speed;
    }

    /**
     * Zero-pads vendor, product and device id to 4, 4 and 8 upper-case hex digits: vendor 0x1234,
     * product 0x5678, device id 1002 give "12345678000003EA". A null device gives null.
     */
    public static String getHardwareId(UsbDevice usbDevice) {
        String hwId = null;
        if (usbDevice != null) {
            hwId = String.format("%04X%04X%08X",
                    usbDevice.getVendorId(), usbDevice.getProductId(), usbDevice.getDeviceId());
        }
        return hwId;
    }

    /**
     * A nonzero exit from uname -r reads the error stream's first line instead, and any exception
     * returns "ERROR: " plus its message rather than throwing.
     */
    public static String getKernelVersion() {
        String kernelVersion;
        try {
            Process p = Runtime.getRuntime().exec("uname -r");
            boolean waitResult = (p.waitFor() == 0);
            InputStream inputStream = waitResult ? p.getInputStream() : p.getErrorStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream), 256);
            kernelVersion = reader.readLine();
            reader.close();
        } catch (Exception e) {
            kernelVersion = "ERROR: " + e.getMessage();
        }
        return kernelVersion;
    }

    /**
     * The lint suppression is needed because reading ANDROID_ID is flagged as a hardware id; the
     * result has "an" prepended.
     */
    @SuppressLint("HardwareIds")
    public static String getAndroidId(Context context, ApplicationInfo appInfo) {
        return "an" + Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    /**
     * Returns null for a null device and also when reading the serial throws SecurityException,
     * which is only logged at trace level.
     */
    public static String getSerialId(UsbDevice usbDevice) {
        String serialId = null;
        if (usbDevice != null) {
            try {
                serialId = usbDevice.getSerialNumber();
            } catch (SecurityException e) {
                log.trace("getDeviceSerialId exception:{}\n", e.getMessage());
            }
        }
        return serialId;
    }

    /**
     * On API 23 and above, byte value 3 gives "5000" and 1 gives "12"; a version 2 device or any
     * other value keeps "480". Below API 23 the connection is never read.
     */
    public static String getConnectionSpeed(UsbDeviceConnection connection) {
        String speed = "480";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Byte 3 of the device descriptor is the major part of bcdUSB
            byte[] descriptors = connection.getRawDescriptors();
            byte usb_Speed = descriptors[3];
            if (usb_Speed == 3) {
                speed = "5000";
            } else if (usb_Speed == 1) {
                speed = "12";
            }
        }
        return speed;
    }

    public static boolean isSupportedClass(final int clazz) {
        for (int element : supportedClasses) {
            if (clazz == element) {
                return true;
            }
        }
        return false;
    }

    /**
     * Class 0 means the class is set per interface, so only the first interface's class is
     * checked; a class-0 device with no interfaces is tested as 0, which is not in the list.
     */
    public static boolean isSupportedDevice(final UsbDevice device) {
        if (device == null) return false;
        int cls = device.getDeviceClass();
        if (cls == 0x00) {
            if (device.getInterfaceCount() > 0) {
                cls = device.getInterface(0).getInterfaceClass();
            }
        }
        return isSupportedClass(cls);
    }

    // True for kernel 4.13 or later
    public static boolean isModernKernel() {
        boolean modernKernel = false;
        // Only the first two dot-separated fields are parsed: "4.19.113-x" gives 4 and 19, so
        // true; "3.18.71" gives false; a value with no dot gives false.
        String version = System.getProperty("os.version");
        StringTokenizer tokenizer = new StringTokenizer(version, ".");
        if (tokenizer.hasMoreTokens()) {
            int maj = Integer.parseInt(tokenizer.nextToken());
            if (tokenizer.hasMoreTokens()) {
                int min = Integer.parseInt(tokenizer.nextToken());
                if ((maj > 4) || ((maj == 4) && (min >= 13))) {
                    modernKernel = true;
                }
            }
        }

        return modernKernel;
    }

    // Scans sysfs for the device's uevent entry and reads the speed beside it
    public static String getUsbSpeed(UsbDevice usbDevice) {
        String speed = "";
        boolean found = false;
        // The name is cut to start at "usb", e.g. a path ending in usb/001/002 becomes
        // usb/001/002, which is then searched for in each uevent line.
        String deviceFile = usbDevice.getDeviceName();
        deviceFile = deviceFile.substring(deviceFile.indexOf("usb"));

        // Tries entries k-i and, for j above 0, k-i.j with k 1 to 3, i 1 to 4, j 0 to 4; for k=2,
        // i=3 it reads 2-3/uevent, then 2-3.1/uevent, and the found flag stops all loops at the
        // first match.
        for (int k = 1; k < 4 && !found; k++) {
            for (int i = 1; i < 5 && !found; i++) {
                for (int j = 0; j < 5 && !found; j++) {

                    String startDir = "/sys/bus/usb/devices/";
                    try {
                        BufferedReader reader = new BufferedReader(
                                new FileReader(startDir + k + "-" + i + (j == 0 ? "" : "." + j) + "/" + "uevent"));
                        String line = reader.readLine();

                        while (line != null) {
                            if (line.contains(deviceFile)) {
                                BufferedReader speedReader = new BufferedReader(
                                        new FileReader(startDir + k + "-" + i + (j == 0 ? "" : "." + j) + "/" + "speed"));
                                try {
                                    speed = speedReader.readLine();
                                } finally {
                                    speedReader.close();
                                }
                                found = true;
                                break;
                            }
                            line = reader.readLine();
                        }
                        reader.close();
                    } catch (Exception ex) {

                    }
                }
            }
        }

        return speed;
    }

    /**
     * Description is null, both version fields 0, support true and attached false for every
     * device, and the manufacturer name fills both vendor name and manufacturer.
     */
    public static com.galsario.usb.UsbDevice toGalsarioDevice(UsbDevice device) {
        if (device == null) return null;
        return new com.galsario.usb.UsbDevice.Builder()
                .setVendorId(device.getVendorId())
                .setProductId(device.getProductId())
                .setVendorName(device.getManufacturerName())
                .setProductName(device.getProductName())
                .setDescription(null)
                .setSerial(UsbDeviceUtils.getSerialId(device))
                .setHardwareId(UsbDeviceUtils.getHardwareId(device))
                .setClazz(device.getDeviceClass())
                .setSubclass(device.getDeviceSubclass())
                .setProtocol(device.getDeviceProtocol())
                .setUsbVersion(0)
                .setDeviceVersion(0)
                .setInterfaces(device.getInterfaceCount())
                .setConfigurations(device.getConfigurationCount())
                .setSupport(true)
                .setAttached(false)
                .setManufacturer(device.getManufacturerName())
                .build();
    }

    /**
     * Vendor and product appear in lower-case four-digit hex such as 0x1234; a null device gives
     * "".
     */
    public static String toDebugString(UsbDevice device) {
        if (device == null) return "";
        return "UsbDevice{" +
                "vendorId=" + String.format("0x%04x", device.getVendorId()) +
                ", productId=" + String.format("0x%04x", device.getProductId()) +
                ", hardwareId=" + UsbDeviceUtils.getHardwareId(device) +
                ", vendorName=" + device.getManufacturerName() +
                ", productName=" + device.getProductName() +
                ", serialId=" + UsbDeviceUtils.getSerialId(device) +
                ", clazz=" + device.getDeviceClass() +
                ", subClazz=" + device.getDeviceSubclass() +
                '}';
    }

    /**
     * Returns an unbuilt builder preset to DETACHED so callers can change fields before building;
     * null in gives null out.
     */
    public static com.galsario.usb.UsbDeviceItem.Builder toDeviceInfoBuilder(UsbDevice device) {
        if (device == null)
            return null;
        return new com.galsario.usb.UsbDeviceItem.Builder()
                .setClazz(device.getDeviceClass())
                .setProductId(device.getProductId())
                .setVendorId(device.getVendorId())
                .setProductName(device.getProductName())
                .setVendorName(device.getManufacturerName())
                .setHardwareId(getHardwareId(device))
                .setSerialId(getSerialId(device))
                .setStatus(AttachState.DETACHED)
                ;
    }

    /**
     * Same item builder as toDeviceInfoBuilder but filled from the app's record fields, again
     * DETACHED.
     */
    public static com.galsario.usb.UsbDeviceItem.Builder fromGalsarioDevice(com.galsario.usb.UsbDevice device) {
        if (device == null)
            return null;
        return new com.galsario.usb.UsbDeviceItem.Builder()
                .setClazz(device.clazz)
                .setProductId(device.productId)
                .setVendorId(device.vendorId)
                .setProductName(device.productName)
                .setVendorName(device.vendorName)
                .setHardwareId(device.hardwareId)
                .setSerialId(device.serial)
                .setStatus(AttachState.DETACHED)
                ;
    }
}
