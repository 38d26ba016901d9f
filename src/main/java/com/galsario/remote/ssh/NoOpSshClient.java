/*
 * SshClient that ignores every call: events are dropped, commands go nowhere, and setSink keeps no
 * sink. It fits wherever an SshClient is required but no call should have any effect.
 */
package com.galsario.remote.ssh;

import java.nio.ByteBuffer;

public class NoOpSshClient implements SshClient {
    @Override
    public void onData(ByteBuffer data, int len, int code) {

    }

    @Override
    public void onHostVerify(String fingerprint) {

    }

    @Override
    public void onSshServerNotify(boolean success, int error, String message) {

    }

    @Override
    public void onOscRequest(SshServer[] destinations) {

    }

    @Override
    public void doVerifyHost(boolean accept) {

    }

    @Override
    public void doVerifyOsc(SshServer server) {

    }

    @Override
    public void doSendInput(ByteBuffer buffer, int size) {

    }

    @Override
    public void doResizeTerminal(int col, int row) {

    }

    @Override
    public void setSink(SshClient sink) {

    }
}
