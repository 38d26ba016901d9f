package com.galsario.remote.session.builder;

import androidx.annotation.NonNull;

import com.galsario.remote.bean.ServerInfoBean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ShellSessionBuilder extends SessionBuilder2 {

    private static final Logger LOG = LoggerFactory.getLogger("ST-SessionBuilder");

    public static class Factory extends SessionBuilder2.Builder {
        @Override
        public SessionBuilder build() {
            return new ShellSessionBuilder(this);
        }
    }

    protected ShellSessionBuilder(@NonNull SessionBuilder2.Builder builder) {
        super(builder);
    }

    @Override
    public Session createSession(@NonNull ServerInfoBean serverInfo) {
        // Each call builds a fresh session with a null callback and a start time from this call;
        // only lowPower is read from the options.
        return new SessionCmpt.SessionCmptBuilder()
                .setCallback(null)
                .setId(getId())
                .setType(getSessionType())
                .setSrcUuid(getSrcUuid())
                .setServerName(ConditionalText.fromServerBean(getServer()).get())
                .setSubDeviceId(getSubDeviceId())
                .setServer(getServer())
                .setServerInfo(serverInfo)
                .setStartTime(System.currentTimeMillis())
                .setStatus(getConnState())
                .setLowPower(getOption().lowPower)
                .setSessionState(Session.SessionStatus.STATUS_SESSION_INITILIZED)
                .build();
    }
}
