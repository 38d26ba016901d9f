/*
 * Holds a socket error code and an SSL error code as a plain pair with getters, setters and a
 * readable toString. @Keep stops code shrinking from removing or renaming the class and its
 * fields.
 */
package com.galsario.remote.jni;

import androidx.annotation.Keep;

@Keep
public class StreamError {
    @Keep
    private int socketErr;
    @Keep
    private int sslErr;

    public int getSocketErr() {
        return socketErr;
    }

    public int getSslErr() {
        return sslErr;
    }

    public void setSocketErr(int socketErr) {
        this.socketErr = socketErr;
    }

    public void setSslErr(int sslErr) {
        this.sslErr = sslErr;
    }

    @Override
    public String toString() {
        return "StreamError{" +
                "socketErr=" + socketErr +
                ", sslErr=" + sslErr +
                '}';
    }

    /**
     * Leaves both codes at 0 until the setters fill them in.
     */
    public StreamError() {
    }

    public StreamError(int socketErr, int sslErr) {
        this.socketErr = socketErr;
        this.sslErr = sslErr;
    }
}
