/*
 * Configures shell sessions by filling a SessionCmpt builder from the inherited session settings.
 * Among the options only lowPower is passed on, and the session starts in
 * STATUS_SESSION_INITILIZED.
 */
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
        // Holds no state of its own beyond the base builder, so every value here comes from
        // SessionBuilder2's getters and serverInfo.
        return new SessionCmpt.SessionCmptBuilder()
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
