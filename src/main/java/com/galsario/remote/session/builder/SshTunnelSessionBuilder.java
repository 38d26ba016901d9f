/*
 * Configures SSH tunnel sessions. setSshClient stores a client, and createSession passes it,
 * together with the inherited session settings, to an SshSession builder. Unlike the command
 * variant, the constructor is public, so the builder can be created without going through Factory.
 */
package com.galsario.remote.session.builder;

import androidx.annotation.NonNull;

import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.ssh.SshClient;

public class SshTunnelSessionBuilder extends SessionBuilder2 {

    public static class Factory extends SessionBuilder2.Builder {
        @Override
        public SessionBuilder build() {
            return new SshTunnelSessionBuilder(this);
        }
    }

    private SshClient sshClient;

    /**
     * Returns this, so it can be chained right after construction.
     */
    public SshTunnelSessionBuilder setSshClient(SshClient client) {
        sshClient = client;
        return this;
    }

    /**
     * Public, unlike the other session builders, so code outside the package can create it
     * directly instead of through Factory.
     */
    public SshTunnelSessionBuilder(@NonNull SessionBuilder2.Builder builder) {
        super(builder);
    }

    @Override
    public Session createSession(@NonNull ServerInfoBean serverInfo) {
        // lowPower comes from the options, and sshClient is null if setSshClient was
        // never called. Start time is taken when this runs.
        return new SshSession.SshSessionBuilder()
                .setClient(sshClient)
                .setSessionCallback(getSessionHolder())
                .setSessionId(getId())
                .setSessionType(getSessionType())
                .setDeviceId(getSrcUuid())
                .setAccountName(ConditionalText.fromServerBean(getServer()).get())
                .setSubDeviceId(String.valueOf(getExtraId()))
                .setServer(getServer())
                .setServerInfo(serverInfo)
                .setLastActiveTime(System.currentTimeMillis())
                .setJniClient(getJniClient())
                .setLowPower(getOption().lowPower)
                .setStatus(Session.SessionStatus.STATUS_SESSION_INITILIZED)
                .build();
    }
}
