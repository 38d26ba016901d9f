/*
 * Configures SSH command sessions. setSshClient stores an SshClient, and createSession hands it to
 * an SshSessionCmpt builder along with the inherited session settings. Only lowPower is taken from
 * the options, and the session starts in STATUS_SESSION_INITILIZED.
 */
package com.galsario.remote.session.builder;

import androidx.annotation.NonNull;

import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.ssh.SshClient;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SshCommandSessionBuilder extends SessionBuilder2 {

    private static final Logger LOG = LoggerFactory.getLogger("ST-SessionBuilder");

    public static class Factory extends SessionBuilder2.Builder {
        @Override
        public SessionBuilder build() {
            return new SshCommandSessionBuilder(this);
        }
    }

    private SshClient sshClient;

    /**
     * Returns this for chaining. It must be called before createSession, or the session receives a
     * null client.
     */
    public SshCommandSessionBuilder setSshClient(SshClient client) {
        sshClient = client;
        return this;
    }

    protected SshCommandSessionBuilder(@NonNull SessionBuilder2.Builder builder) {
        super(builder);
    }

    @Override
    public Session createSession(@NonNull ServerInfoBean serverInfo) {
        final SshSessionCmpt.SshSessionBuilder builder = new SshSessionCmpt.SshSessionBuilder();
        // The client is set in a separate statement because the chain below starts from the same
        // builder object.
        builder.setSshClient(sshClient);
        return builder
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
