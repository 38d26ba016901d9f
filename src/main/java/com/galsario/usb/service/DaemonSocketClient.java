/*
 * Sends text commands to a daemon over a local socket in the abstract namespace. The socket is
 * opened once in the constructor and shared by every call. Each command is one comma-separated
 * record. addDevice attaches file descriptors to an ADD_DEVICE record holding device fields, the
 * cipher list and a Base64 key set, while removeDevice sends REMOVE_DEVICE with the device id. If
 * connecting fails the socket field stays null, and close, addDevice and removeDevice all check
 * for that, so callers must read the boolean results.
 */
package com.galsario.usb.service;

import android.hardware.usb.UsbDevice;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.util.Base64;

import androidx.annotation.NonNull;

import java.io.Closeable;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DaemonSocketClient implements Closeable {
    private final Logger logger = LoggerFactory.getLogger("ST-USB-Daemon");

    private static final String socketName = "com.galsario.usb.service.localsocket";
    private static final String addDeviceCommand = "ADD_DEVICE";
    private static final String removeDeviceCommand = "REMOVE_DEVICE";
    private static final Charset utf8 = Charset.forName("UTF-8");

    private final LocalSocket socket;

    public DaemonSocketClient() {
        // A null result marks a failed connect; nothing retries it later, so a new client is
        // needed to try again.
        this.socket = openSocket();
    }

    @Override
    public void close() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                logger.error("LocalSocket close exception:\n", e);
            }
        }
    }

    /**
     * On failure the unconnected socket is closed and null is returned instead of throwing, so
     * construction never fails on a missing daemon.
     */
    private LocalSocket openSocket() {
        final LocalSocket socket = new LocalSocket();
        try {
            socket.connect(new LocalSocketAddress(socketName,
                    LocalSocketAddress.Namespace.ABSTRACT));
            return socket;
        } catch (IOException e) {
            logger.error("openLocalSocket exception:\n", e);
            try {
                socket.close();
            } catch (IOException closeException) {
                logger.error("LocalSocket close exception:\n", closeException);
            }
            return null;
        }
    }

    /**
     * Returns false on a null command, a missing socket, or an IOException, which is logged with
     * the command text rather than rethrown.
     */
    private boolean sendCommand(String command) {
        if (command == null || socket == null) {
            return false;
        }
        try (final OutputStream output = socket.getOutputStream()) {
            output.write(command.getBytes(utf8));
            output.flush();
        } catch (IOException e) {
            logger.error("Send cmd \"{}\" , exception:{}", command, e.getMessage());
            return false;
        }
        return true;
    }

    // Strips commas (the field separator) and non-printable characters
    public static String sanitize(String word) {
        // Null becomes an empty string so the record keeps its field count.
        if (word == null) return "";
        String clean = word.replaceAll(",", "");
        // Keeps only printable ASCII 0x20 to 0x7E, so for example "A,b" followed by a tab and "c"
        // becomes "Abc".
        clean = clean.replaceAll("[^\\x20-\\x7E]", "");
        return clean;
    }

    public boolean addDevice(@NonNull UsbDevice device, String ciphers, FileDescriptor[] fds,
                             byte[] pubKeySet) {
        logger.trace("device:{}-({})", device.getProductName(),
                UsbDeviceUtils.getHardwareId(device));
        if (socket == null) {
            return false;
        }
        // The descriptors are set before the write so they go out with this command's bytes.
        socket.setFileDescriptorsForSend(fds);
        // Field order is command, device id, device name, manufacturer, product, serial, ciphers,
        // key set; only the three free-text fields are sanitized, so ciphers must not contain
        // commas, and NO_WRAP keeps line breaks out of the key set.
        return sendCommand(addDeviceCommand + ","
                + device.getDeviceId() + ","
                + device.getDeviceName() + ","
                + sanitize(device.getManufacturerName()) + ","
                + sanitize(device.getProductName()) + ","
                + sanitize(UsbDeviceUtils.getSerialId(device)) + ","
                + ciphers + ","
                + Base64.encodeToString(pubKeySet, Base64.NO_WRAP));
    }

    /**
     * The record carries just the numeric device id, the same value addDevice puts in its second
     * field.
     */
    public boolean removeDevice(@NonNull UsbDevice device) {
        logger.trace("");
        if (socket == null) {
            return false;
        }
        logger.trace("device:{}-({})", device.getProductName(), UsbDeviceUtils.getHardwareId(device));
        return sendCommand(removeDeviceCommand + "," + device.getDeviceId());
    }
}
