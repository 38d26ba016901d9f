/*
 * Carries one message tagged with a plugin id and a message type, along with hotspot coordinates,
 * a size and a raw byte payload. getKey turns the id pair into a hex string, so messages of the
 * same plugin and type share one key.
 */
package com.galsario.remote.bean;

import androidx.annotation.Keep;

import com.galsario.remote.utils.ByteUtils;

import java.io.Serializable;
import java.util.Locale;

public class SessionDataBean implements Serializable {
    static final long serialVersionUID = 1L;

    @Keep private int pluginId;
    @Keep private int msgType;
    @Keep private int hotspotx;
    @Keep private int hotspoty;
    @Keep private int datasize;
    @Keep private byte[] data;


    /**
     * Packs the two ints into 8 bytes, pluginId first and msgType directly after it, then
     * hex-encodes them; the two intToBytes arrays together must fit in 8 bytes or the copy runs
     * past the array. Equal inputs always give the same key.
     */
    public static String buildKey(int plugId, int msgType) {
        byte[] result = new byte[8];
        int index = 0;
        byte[] bytemp = ByteUtils.intToBytes(plugId);
        for (int i = 0; i < bytemp.length; i++)
            result[index + i] = bytemp[i];
        index += bytemp.length;

        bytemp = ByteUtils.intToBytes(msgType);
        for (int i = 0; i < bytemp.length; i++)
            result[index + i] = bytemp[i];

        return ByteUtils.toHexString(result);
    }
    public byte[] getData() {
        return data;
    }

    public int getDataSize() {
        return datasize;
    }


    public String getKey() {
        return buildKey(pluginId, msgType);
    }

    public int getHotspotX() {
        return hotspotx;
    }

    public int getHotspotY() {
        return hotspoty;
    }

    public int getMsgType() {
        return msgType;
    }

    public int getPluginId() {
        return pluginId;
    }



    public void setData(byte[] data) {
        this.data = data;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public void setPluginId(int pluginId) {
        this.pluginId = pluginId;
    }

    /**
     * Renders data as uppercase hex, two digits per byte, so {0x0A, (byte)0xFF} gives "0x0AFF". A
     * null data array throws inside the try and shows as "0x00".
     */
    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        StringBuffer dataBuffer = new StringBuffer();
        int i = 0;

        dataBuffer.append("0x");
        try {
            for (i=0; i<data.length; i++) {
                dataBuffer.append(String.format(Locale.US,"%02X", data[i]));
            }
        } catch (Exception e) {
            dataBuffer.append("00");
        }

        buffer.append( " pluginId:"+pluginId);
        buffer.append( " msgType:"+msgType);
        buffer.append( " hotspotx:"+hotspotx);
        buffer.append( " hotspoty:"+hotspoty);
        buffer.append( " datasize:"+datasize);
        buffer.append( " data:"+dataBuffer.toString());
        return buffer.toString();
    }
}
