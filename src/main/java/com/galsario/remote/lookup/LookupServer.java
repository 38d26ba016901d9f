/*
 * Serializable record of the server found for an account, tagged with the lookup version and
 * infraGen it belongs to. Instances are created or changed only through LookupServerBuilder, and
 * isValid accepts one only when both tags match.
 */
package com.galsario.remote.lookup;

import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import java.io.Serializable;

@Keep
public class LookupServer implements Serializable {

    private String account;
    private String version;
    private int infraGen;
    private String server;

    /**
     * The builder wraps the given object itself, so its setters change that instance in place.
     */
    public static LookupServerBuilder edit(LookupServer lookupServer) {
        return new LookupServerBuilder(lookupServer);
    }

    /**
     * An empty or null version or a null server gives false; e.g. a server with version "v" and
     * infraGen 2 is valid for ("v", 2) but not for ("v", 3).
     */
    public static boolean isValid(@Nullable LookupServer server, @Nullable String version, int infraGen) {
        if (TextUtils.isEmpty(version) || server == null) {
            return false;
        }
        if (!version.equals(server.version)) {
            return false;
        }
        return infraGen == server.infraGen;
    }

    public String getAccount() {
        return account;
    }

    public int getInfraGen() {
        return infraGen;
    }

    public String getServer() {
        return server;
    }

    public String getVersion() {
        return version;
    }

    @Override
    public String toString() {
        return "LookupServer{" +
                "account='" + account + '\'' +
                ", version='" + version + '\'' +
                ", infraGen=" + infraGen +
                ", server='" + server + '\'' +
                '}';
    }

    private LookupServer() {

    }

    /**
     * build returns the wrapped object; the no-argument constructor starts from empty fields with
     * infraGen 0.
     */
    public static class LookupServerBuilder {
        private LookupServer lookupServer;

        public LookupServerBuilder() {
            this.lookupServer = new LookupServer();
        }

        public LookupServerBuilder(LookupServer lookupServer) {
            this.lookupServer = lookupServer;
        }

        public LookupServerBuilder setAccount(String account) {
            this.lookupServer.account = account;
            return this;
        }

        public LookupServer build() {
            return this.lookupServer;
        }

        public LookupServerBuilder setInfraGen(int infraGen) {
            this.lookupServer.infraGen = infraGen;
            return this;
        }

        public LookupServerBuilder setServer(String server) {
            this.lookupServer.server = server;
            return this;
        }

        public LookupServerBuilder setVersion(String version) {
            this.lookupServer.version = version;
            return this;
        }
    }
}
