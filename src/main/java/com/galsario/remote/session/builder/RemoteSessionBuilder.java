/*
 * Configures sessions that carry only data and command traffic. Factory.build yields this builder,
 * and createSession fills a DataAndCmdSession builder from the inherited settings. The session
 * receives the multi-monitor and low-power options, and no file, USB or permission selection.
 */
package com.galsario.remote.session.builder;

import androidx.annotation.NonNull;

import com.galsario.remote.bean.ServerInfoBean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RemoteSessionBuilder extends SessionBuilder2 {

    private static final Logger LOG = LoggerFactory.getLogger("ST-SessionBuilder");

    public static class Factory extends SessionBuilder2.Builder {
        @Override
        public SessionBuilder build() {
            return new RemoteSessionBuilder(this);
        }
    }

    protected RemoteSessionBuilder(@NonNull SessionBuilder2.Builder builder) {
        super(builder);
    }

    @Override
    public Session createSession(@NonNull ServerInfoBean serverInfo) {
        // Uses the shared session fields plus multiMonitor and lowPower from the options. The
        // session begins in STATUS_SESSION_INITILIZED.
        return new DataAndCmdSession.DataAndCmdSessionBuilder()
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
                .setMultiMonitor(getOption().multiMonitor)
                .setLowPower(getOption().lowPower)
                .setStatus(Session.SessionStatus.STATUS_SESSION_INITILIZED)
                .build();
    }
}
