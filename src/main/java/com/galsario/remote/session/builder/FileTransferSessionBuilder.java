/*
 * Configures file-transfer sessions. Factory.build yields this builder, setFileClient and
 * setTransferListener store the client and listener, and createSession copies them together with
 * the inherited session settings into a FileTransferSession builder. The session starts in
 * STATUS_SESSION_INITILIZED with the permission bits parsed from the connect option.
 */
package com.galsario.remote.session.builder;

import androidx.annotation.NonNull;

import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.bean.SessionConnectOption;
import com.galsario.remote.filemanager.FileClient;
import com.galsario.remote.service.TransferListener;
import com.galsario.remote.utils.BitSetUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileTransferSessionBuilder extends SessionBuilder2 {

    private static final Logger LOG = LoggerFactory.getLogger("ST-SessionBuilder");

    public static class Factory extends SessionBuilder2.Builder {
        @Override
        public SessionBuilder build() {
            return new FileTransferSessionBuilder(this);
        }
    }

    private TransferListener transferListener;
    private FileClient.Client fileClient;

    protected FileTransferSessionBuilder(@NonNull SessionBuilder2.Builder builder) {
        super(builder);
    }

    /**
     * Returns this for chaining. A client that is never set reaches the session as null.
     */
    public FileTransferSessionBuilder setFileClient(FileClient.Client client) {
        this.fileClient = client;
        return this;
    }

    public FileTransferSessionBuilder setTransferListener(TransferListener transferListener) {
        this.transferListener = transferListener;
        return this;
    }

    @Override
    public Session createSession(@NonNull ServerInfoBean serverInfo
    ) {
        final FileTransferSession.FileTransferSessionBuilder fileTransferSessionBuilder = new FileTransferSession.FileTransferSessionBuilder();
        SessionConnectOption connectOption = getConnectOption();
        // The account name is derived from the server bean through ConditionalText. The
        // last-active time is the moment createSession runs, not when the builder was configured.
        return fileTransferSessionBuilder
                .setClient(fileClient)
                .setTransferListener(transferListener)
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

                .setSelection(BitSetUtils.parseHexToBitSet(connectOption.getAggregatePerm()))

                .setStatus(Session.SessionStatus.STATUS_SESSION_INITILIZED)
                .build();
    }
}
