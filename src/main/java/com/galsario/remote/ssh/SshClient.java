/*
 * Two-way SSH session contract. on* methods carry data, host fingerprints, server notices and
 * server choices up; do* methods send replies, input and terminal size down; setSink picks the
 * receiver of the on* calls.
 */
package com.galsario.remote.ssh;

import androidx.annotation.Keep;

import java.nio.ByteBuffer;

@Keep
public interface SshClient {

    // from jni
    void onData(ByteBuffer data, int len, int code);

    void onHostVerify(String fingerprint);

    void onSshServerNotify(boolean success, int error, String message);

    void onOscRequest(SshServer[] destinations);

    // to jni
    void doVerifyHost(boolean accept);

    void doVerifyOsc(SshServer server);

    void doSendInput(ByteBuffer buffer, int size);

    void doResizeTerminal(int col, int row);

    void setSink(SshClient sink);

}
