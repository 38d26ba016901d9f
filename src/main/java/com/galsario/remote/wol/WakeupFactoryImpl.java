package com.galsario.remote.wol;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.braravik.BraravikClient;
import com.galsario.remote.BraravikProvider;
import com.galsario.remote.bean.ServerInfo;

public class WakeupFactoryImpl implements WakeupFactory {
    private final BraravikProvider   contextProvider;
    private final WakeOnLanHelperJni wolJni;

    public WakeupFactoryImpl(BraravikProvider provider, WakeOnLanHelperJni wolJni) {
        this.contextProvider = provider;
        this.wolJni = wolJni;
    }

    @NonNull
    @Override
    public Wakeup createWolWakeup(@Nullable ServerInfo server) throws IllegalArgumentException {
        if (server==null) throw new IllegalArgumentException("Server should not be null");
        // A missing provider gives a null client. LanWakeup accepts that only with a fixed target,
        // and ServerWakeup always rejects it.
        final BraravikClient flc = contextProvider !=null ? contextProvider.get() : null;
        // The group name serves as the server uuid for Braravik lookups.
        final String uuid = server.getGroupName();
        WolTarget target = null;
        // Listen port 0 gives a fixed target built from the server's own ip, mac and port;
        // otherwise the interfaces are looked up through Braravik.
        if (server.getListenPort()==0) target = WolTargetFactory.fromServer(server);
        return new LanWakeup(wolJni, flc, uuid, target);
    }

    @NonNull
    @Override
    public Wakeup createWorWakeup(@Nullable ServerInfo server) throws IllegalArgumentException {
        if (server==null) throw new IllegalArgumentException("Server should not be null");
        final BraravikClient flc = contextProvider !=null ? contextProvider.get() : null;
        final String uuid = server.getGroupName();
        return new ServerWakeup(flc, uuid);
    }
}
