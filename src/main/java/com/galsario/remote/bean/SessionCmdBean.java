/*
 * Models one session command: plugin id and message type as shorts, two integer parameters, and a
 * fixed-size reserved byte block, all set through chained setters. encode feeds the getEncoded
 * result, and lparam and res are not part of that encoding.
 */
package com.galsario.remote.bean;

import androidx.annotation.Keep;

import com.galsario.remote.utils.ByteUtils;

import java.io.Serializable;
import java.util.Locale;

public class SessionCmdBean implements Serializable {
    static final long serialVersionUID = 1L;

    @Keep
    private short pluginId;
    @Keep
    private short msgType;
    @Keep
    private int wparam;
    @Keep
    private int lparam;
    @Keep
    private byte[] res = null;

    private final static int RES_LENGTH = 52;

    // Packs pluginId, msgType and wparam into 8 bytes and returns them as hex
    public static String encode(short pluginId, short msgType, int wparam) {
        // Sized for two bytes per short and four for the int (2 + 2 + 4 = 8). index advances by
        // each piece's length, so the parts sit back to back.
        byte buffer[] = new byte[8];

        int index = 0;
        byte pluginIdBuffer[] = ByteUtils.shortToBytes(pluginId);
        for (int i = 0; i < pluginIdBuffer.length; i++) {
            buffer[index + i] = pluginIdBuffer[i];
        }
        index += pluginIdBuffer.length;

        byte msgTypeBuffer[] = ByteUtils.shortToBytes(msgType);
        for (int i = 0; i < msgTypeBuffer.length; i++) {
            buffer[index + i] = msgTypeBuffer[i];
        }
        index += msgTypeBuffer.length;

        byte wparamBuffer[] = ByteUtils.intToBytes(wparam);
        for (int i = 0; i < wparamBuffer.length; i++) {
            buffer[index + i] = wparamBuffer[i];
        }

        return ByteUtils.toHexString(buffer);
    }

    public String getEncoded() {
        return encode(pluginId, msgType, wparam);
    }

    public int getLparam() {
        return lparam;
    }

    public int getMsgType() {
        return msgType;
    }

    public int getPluginId() {
        return pluginId;
    }

    public byte[] getRes() {
        return res;
    }

    public int getWparam() {
        return wparam;
    }

    public SessionCmdBean setLparam(int lparam) {
        this.lparam = lparam;
        return this;
    }

    public SessionCmdBean setMsgType(short msgType) {
        this.msgType = msgType;
        return this;
    }

    public SessionCmdBean setPluginId(short pluginId) {
        this.pluginId = pluginId;
        return this;
    }

    public SessionCmdBean setRes(byte[] res) {
        // Always allocates 52 bytes: shorter input is zero-padded and longer input is cut to its
        // first 52. For example, 10 bytes fill positions 0 to 9 and leave 42 zeros. A null
        // argument throws NullPointerException at res.length.
        this.res = new byte[RES_LENGTH];
        int length = res.length;

        System.arraycopy(res, 0, this.res, 0, length <= RES_LENGTH ? length : RES_LENGTH);

        return this;
    }

    public SessionCmdBean setWparam(int wparam) {
        this.wparam = wparam;
        return this;
    }

    @Override
    public String toString() {
        StringBuffer result = new StringBuffer();
        result.append(" pluginId:" + pluginId)
                .append(" msgType:" + msgType)
                .append(" wparam:" + wparam)
                .append(" lparam:" + lparam);

        StringBuffer resBuff = new StringBuffer();
        resBuff.append("0x");
        // If res is still null, the loop throws and the catch appends "00", so the output reads
        // "0x00".
        try {
            for (int i = 0; i < this.res.length; i++) {
                resBuff.append(String.format(Locale.US, "%02X", this.res[i]));
            }
        } catch (Exception e) {
            resBuff.append("00");
        }

        result.append(" res:" + resBuff.toString());

        return result.toString();
    }
}
