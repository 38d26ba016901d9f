/*
 * Immutable description of one SSH destination: mode, auth type, index, display name, host, user,
 * password, and terminal columns and rows. It passes to and from native code in SshClientJni, and
 * @Keep keeps the class from being shrunk. Instances come from Builder, from editor(), which
 * copies every field for a change, or from the public no-arg constructor with default values.
 */
package com.galsario.remote.ssh;

import androidx.annotation.IntDef;
import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Keep
public class SshServer implements Serializable {

    public static final int MODE_PASSIVE = 0;

    public static final int MODE_FIXED = 1;

    /**
     * flag = false means exactly one value, not a combination. SOURCE retention makes this a lint
     * check only, so any int still compiles and is stored.
     */
    @IntDef(flag = false, value = {
            MODE_PASSIVE,
            MODE_FIXED,
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface Mode {
    }

    public static final int AUTH_TYPE_EMPTY = 0;

    public static final int AUTH_TYPE_USER = 1;

    public static final int AUTH_TYPE_PRIVATE = 2;

    @IntDef(flag = false, value = {
            AUTH_TYPE_EMPTY,
            AUTH_TYPE_USER,
            AUTH_TYPE_PRIVATE,
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface AuthType {
    }

    private static final Logger mLogger = LoggerFactory.getLogger("ST-SSH");

    @Mode
    public final int mode;

    @AuthType
    public final int type;

    public final int index;

    public final String name;

    public final String host;

    public final String user;

    public final String pwd;

    public final int col;

    public final int row;

    /**
     * Only MODE_PASSIVE (0) counts. MODE_FIXED or any other int gives false.
     */
    public boolean isPassiveMode() {
        return mode == MODE_PASSIVE;
    }

    /**
     * Leaves pwd out, so a logged SshServer does not show the password.
     */
    @Override
    public String toString() {
        return "SshServer{" +
                "index=" + index +
                ", type=" + type +
                ", mode=" + mode +
                ", name='" + name + '\'' +
                ", host='" + host + '\'' +
                ", user='" + user + '\'' +
                ", col=" + col +
                ", row=" + row +
                '}';
    }

    /**
     * Unset fields keep Java defaults: index, mode, type, col and row are 0 and strings are null.
     * A bare Builder().build() therefore matches the no-arg constructor, MODE_PASSIVE and
     * AUTH_TYPE_EMPTY.
     */
    public static class Builder {
        private int index;
        @Mode
        private int mode;
        @AuthType
        private int type;

        private String name;

        private String host;

        private String user;

        private String pwd;

        private int col;

        private int row;

        public Builder setIndex(int index) {
            this.index = index;
            return this;
        }

        public Builder setMode(@Mode int mode) {
            this.mode = mode;
            return this;
        }

        public Builder setType(@AuthType int type) {
            this.type = type;
            return this;
        }

        /**
         * Copies all nine fields, pwd included, so the built server differs only in what later
         * setters change.
         */
        public Builder(@NonNull SshServer server) {
            this.index = server.index;
            this.mode = server.mode;
            this.type = server.type;

            this.name = server.name;
            this.host = server.host;

            this.user = server.user;
            this.pwd = server.pwd;

            this.col = server.col;
            this.row = server.row;
        }

        public Builder() {
        }

        public SshServer build() {
            return new SshServer(this);
        }

        public Builder setCol(int col) {
            this.col = col;
            return this;
        }

        public Builder setHost(String host) {
            this.host = host;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setPwd(String pwd) {
            this.pwd = pwd;
            return this;
        }

        public Builder setRow(int row) {
            this.row = row;
            return this;
        }

        public Builder setUser(String user) {
            this.user = user;
            return this;
        }
    }

    /**
     * Example: server.editor().setCol(120).build() returns a new SshServer with col 120 and every
     * other field copied. The original is unchanged because its fields are final.
     */
    public Builder editor() {
        return new Builder(this);
    }

    public SshServer() {
        this.index = 0;
        this.mode = MODE_PASSIVE;
        this.type = AUTH_TYPE_EMPTY;

        this.name = null;
        this.host = null;

        this.user = null;
        this.pwd = null;

        this.col = 0;
        this.row = 0;
    }

    private SshServer(Builder builder) {
        this.index = builder.index;
        this.mode = builder.mode;
        this.type = builder.type;

        this.name = builder.name;
        this.host = builder.host;

        this.user = builder.user;
        this.pwd = builder.pwd;

        this.col = builder.col;
        this.row = builder.row;
    }
}
