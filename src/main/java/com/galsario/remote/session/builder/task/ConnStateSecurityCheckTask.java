/*
 * Checks the server's credentials before connecting. `execute` parses the server constraints as a
 * hex bit set, may copy the account id and server host from the account options, and moves a
 * `".\"` local-account prefix from the user name into the domain. It then picks a `Checker`
 * through `CheckerBuilder.create` by `sessionConfig.quality` and feeds it flags from the server
 * and session config. A result other than `ERROR_NONE`, or an unsupported type, is reported and
 * the task stops with failure. Each checker subclass applies its own rule to the user, domain,
 * password and token.
 */
package com.galsario.remote.session.builder.task;

import static com.galsario.remote.utils.StringUtils.isEmpty;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.galsario.remote.AccountItem;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.SessionConfig;
import com.galsario.remote.bean.SessionConnectOption;
import com.galsario.remote.session.BitSetHelper;
import com.galsario.remote.session.builder.SessionBuilder;
import com.galsario.remote.session.builder.SessionBuilder.BuilderError;
import com.galsario.remote.utils.AccessFlags;
import com.galsario.remote.utils.BitSetUtils;

import java.util.BitSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConnStateSecurityCheckTask extends ConnectionTask {
    private static final Logger LOG = LoggerFactory.getLogger("ST-SessionBuilder");

    public ConnStateSecurityCheckTask(TaskListener listener) {
        super(listener);
    }

    @Override
    public void run() {
        LOG.trace("+, isIdle:{}", isIdle());
        LOG.trace("-");
    }

    @Override
    public void execute(final ConnectContext context) {
        LOG.trace("");

        doStart(context);

        // A one-element array holds the outcome; either failure path below flips it to false
        // before the single `doStop`.
        final boolean[] ret = {true};
        final ServerBean server = context.getServer();
        final SessionConfig sessionConfig = context.getAuthBean();
        final AccountItem options = context.getOptions();

        // Constraint bit 1 governs the account copy below, and a missing bit reads as false.
        BitSet constraints = BitSetUtils.parseHexToBitSet(server.getConstraints());

        if (BitSetHelper.getOrDefault(constraints, 1, false)) {
            // A trusted account supplies both the account id and the server host; otherwise
            // `preferSecondary` copies only the account id.
            if (options.isTrusted()) {
                server.setAccountId(options.accountId).setServerHost(options.serverHost);
            } else if (options.preferSecondary) {
                server.setAccountId(options.accountId);
            }
        }

        // a local account name carries the ".\" prefix, which is moved to the domain
        String displayName = isEmpty(server.getUserName()) || !server.getUserName().startsWith(".\\") || !(server.isLocalAccount() || server.getAddressType() == 5) ? server.getUserName() : server.getUserName().substring(2);
        // This must use the same condition as the user name line, so the user and the domain
        // always change together.
        String domainName = isEmpty(server.getUserName()) || !server.getUserName().startsWith(".\\") || !(server.isLocalAccount() || server.getAddressType() == 5) ? server.getDomain() : ".\\";
        Checker.CheckParams checkParams = new Checker.CheckParams.CheckParamsBuilder()
                .setUser(displayName)
                .setDomain(domainName)
                .setPassword(server.getPassword())
                .setToken(server.getSecurityCode())
                .build();

        SessionConnectOption.SessionConnectOptionBuilder connOptBuilder = context.getConnectOption().toBuilderWithoutCopy();

        {
            // `preMode` stays true only with capability 177, `debugMode` on and no flag 256, and
            // in that case OSC skipping is also set on the connect options. For example,
            // capability 177 without `debugMode` forces `preMode` to false.
            boolean preMode = server.hasCapability(177);
            boolean sessionType_Open = AccessFlags.of(server.getAccessFlags()).hasFlag256();
            if (preMode && sessionConfig.debugMode && !sessionType_Open) {
                connOptBuilder.setSkipOSC(1);
            } else {
                preMode = false;
            }
            try {
                // Constraint bit 0 becomes the checker's `passwordRequired` value.
                BitSet consAuthRequired = BitSetUtils.parseHexToBitSet(server.getConstraints());
                // `quality` picks the checker class. Address type 5 sets `adminMode`, 14 sets
                // `fileMode` and 11 sets `relayOnly`, and OSC is required only when both input and
                // print are enabled.
                BuilderError result = new CheckerBuilder(sessionConfig.quality)
                        .setSessionType(server.getAccessFlags())
                        .setAuthRequired(server.isAuthRequired())
                        .setOscRequired(sessionConfig.inputEnabled && sessionConfig.printEnabled)
                        .setAdminMode(5 == server.getAddressType())
                        .setFileMode(14 == server.getAddressType())
                        .setRelayOnly(11 == server.getAddressType())
                        .setPasswordRequired(BitSetHelper.getOrDefault(consAuthRequired, 0, false))
                        .setAutoConnect(server.isAutoConnect())
                        .setAdminLevel(sessionConfig.bitrate)
                        .setPreMode(preMode)
                        .create()
                        .check(checkParams);
                // A null result or `ERROR_NONE` counts as passing.
                if (result != null && result != BuilderError.ERROR_NONE) {
                    context.reportError(result, null);
                    ret[0] = false;
                }
            } catch (IllegalArgumentException e) {
                // `create` throws this for a `quality` value with no checker, and it is reported
                // as a builder exception.
                LOG.warn("ConnStateSecurityCheck CheckerBuilder validate exception:\n", e);
                context.reportError(BuilderError.ERROR_CONNECT_BUILDER_EXCEPTION, null);
                ret[0] = false;
            }
        }

        // There is one stop for both outcomes, carrying the flag set by the check.
        doStop(context, ret[0]);
    }

    @Override
    public String getTaskName() {
        return "ConnStateSecurityCheck";
    }

    @VisibleForTesting
    public interface Checker {
        /**
         * Returns `ERROR_NONE` to allow the connection, or the error to report.
         */
        @NonNull
        SessionBuilder.BuilderError check(@NonNull CheckParams params);

        /**
         * Carries the credentials a checker inspects; any value not set on the builder is null.
         */
        class CheckParams {
            private final String user;
            private final String domain;
            private final String password;
            private final byte[] token;

            private CheckParams(CheckParamsBuilder builder) {
                this.user = builder.user;
                this.password = builder.password;
                this.domain = builder.domain;
                this.token = builder.token;
            }

            /**
             * Fluent setters collect values until `build` copies them into a `CheckParams`.
             */
            public static class CheckParamsBuilder {
                private String user;
                private String password;
                private String domain;
                private byte[] token;

                public CheckParams build() {
                    return new CheckParams(this);
                }

                public CheckParamsBuilder setUser(final String user) {
                    this.user = user;
                    return this;
                }

                public CheckParamsBuilder setDomain(final String domain) {
                    this.domain = domain;
                    return this;
                }

                public CheckParamsBuilder setPassword(final String password) {
                    this.password = password;
                    return this;
                }

                public CheckParamsBuilder setToken(final byte[] token) {
                    this.token = token;
                    return this;
                }
            }
        }
    }

    @VisibleForTesting
    public static class CheckerBuilder {
        /**
         * The constructor value chooses the checker class, while `sessionType` from the setter
         * feeds the checker's `AccessFlags`.
         */
        private final int sessionTypeValue;
        private int sessionType;
        private boolean authRequired;
        private boolean oscRequired;
        /**
         * This is nullable; `FullChecker` returns `ERROR_AUTH_NO_AS_ADMIN` when it is null on its
         * admin path.
         */
        private Integer adminLevel;
        private boolean passwordRequired;
        private boolean autoConnect;
        private boolean relayOnly;
        private boolean fileMode;
        private boolean adminMode;
        private boolean preMode;

        public CheckerBuilder(int sessionType) {
            this.sessionTypeValue = sessionType;
        }

        /**
         * Maps 0 to Full, 2 to Open, 3 to Plain, 4 to PlainFile, 8 to PassThrough and 10 to
         * PlainDesktop; any other value, such as 5, throws.
         */
        @SuppressLint("SwitchIntDef")
        public Checker create()
                throws IllegalArgumentException {
            switch (sessionTypeValue) {
                case 0:
                    return new FullChecker(this);
                case 2:
                    return new OpenChecker(this);
                case 3:
                    return new PlainChecker(this);
                case 4:
                    return new PlainFileChecker(this);
                case 8:
                    return new PassThroughChecker(this);
                case 10:
                    return new PlainDesktopChecker(this);
                default:
                    throw new IllegalArgumentException("Unsupport session type:" + sessionTypeValue);
            }
        }

        public CheckerBuilder setSessionType(int sessionType) {
            this.sessionType = sessionType;
            return this;
        }

        public CheckerBuilder setAuthRequired(boolean authRequired) {
            this.authRequired = authRequired;
            return this;
        }

        public CheckerBuilder setRelayOnly(boolean relayOnly) {
            this.relayOnly = relayOnly;
            return this;
        }

        public CheckerBuilder setOscRequired(boolean oscRequired) {
            this.oscRequired = oscRequired;
            return this;
        }

        public CheckerBuilder setAdminLevel(Integer adminLevel) {
            this.adminLevel = adminLevel;
            return this;
        }

        public CheckerBuilder setPasswordRequired(boolean passwordRequired) {
            this.passwordRequired = passwordRequired;
            return this;
        }

        public CheckerBuilder setAutoConnect(boolean autoConnect) {
            this.autoConnect = autoConnect;
            return this;
        }

        public CheckerBuilder setFileMode(boolean fileMode) {
            this.fileMode = fileMode;
            return this;
        }

        public CheckerBuilder setAdminMode(boolean adminMode) {
            this.adminMode = adminMode;
            return this;
        }

        public CheckerBuilder setPreMode(boolean preMode) {
            this.preMode = preMode;
            return this;
        }
    }

    //-----------------------------------------------------------------------------------------

    private static abstract class BaseChecker implements Checker {
        protected final boolean authRequired;
        protected final boolean oscRequired;
        protected final AccessFlags utils;
        protected final boolean passive;
        protected final boolean rdp;
        protected final boolean admin;
        protected final boolean fileMode;
        protected final boolean relayOnly;
        protected Integer adminLevel;
        protected final boolean preMode;

        /**
         * Fields take builder values under other names: `passive` from `fileMode`, `rdp` from
         * `relayOnly`, `admin` from `passwordRequired`, `fileMode` from `autoConnect` and
         * `relayOnly` from `adminMode`. Any checker logic must be read with this mapping in mind.
         */
        private BaseChecker(CheckerBuilder builder) {
            this.authRequired = builder.authRequired;
            this.oscRequired = builder.oscRequired;
            this.utils = AccessFlags.of(builder.sessionType);
            this.passive = builder.fileMode;
            this.rdp = builder.relayOnly;
            this.admin = builder.passwordRequired;
            this.adminLevel = builder.adminLevel;
            this.fileMode = builder.autoConnect;
            this.relayOnly = builder.adminMode;
            this.preMode = builder.preMode;
        }
    }

    private static class PlainDesktopChecker extends BaseChecker {
        private PlainDesktopChecker(CheckerBuilder builder) {
            super(builder);
        }

        @NonNull
        @Override
        public SessionBuilder.BuilderError check(@NonNull CheckParams params) {
            // Passes when `preMode` or `authRequired` is set or either the user or the domain is
            // non-empty. For example, no `preMode`, no auth and an empty user and domain give
            // `ERROR_AUTH_NEED_OSC`.
            return preMode || authRequired || !isEmpty(params.user) || !isEmpty(params.domain) ?
                    BuilderError.ERROR_NONE : BuilderError.ERROR_AUTH_NEED_OSC;
        }
    }

    private static class OpenChecker extends BaseChecker {
        private OpenChecker(CheckerBuilder builder) {
            super(builder);
        }

        @NonNull
        @Override
        public BuilderError check(@NonNull CheckParams params) {
            // Open sessions always pass, whatever the credentials.
            return BuilderError.ERROR_NONE;
        }
    }

    private static class FullChecker extends BaseChecker {
        private FullChecker(CheckerBuilder builder) {
            super(builder);
        }

        @NonNull
        @Override
        public BuilderError check(@NonNull CheckParams params) {
            //do security check
            boolean userNameEmpty = isEmpty(params.user);
            boolean domainEmpty = isEmpty(params.domain);
            boolean passwordEmpty = isEmpty(params.password);
            // With `autoConnect` set (the `fileMode` field), no password constraint and
            // `adminMode` (the `relayOnly` field), a null `adminLevel` fails at once. Level 1 with
            // an empty user and domain needs OSC, and any other level falls through to the checks
            // below.
            if (fileMode) {
                if (!admin && relayOnly) {
                    if (adminLevel == null) {
                        return BuilderError.ERROR_AUTH_NO_AS_ADMIN;
                    }
                    if (1 == adminLevel && userNameEmpty && domainEmpty) {
                        return BuilderError.ERROR_AUTH_NEED_OSC;
                    }
                }
            }
            // When OSC is required under the same admin conditions, only the user and domain are
            // checked and the flag branches are skipped.
            if (oscRequired && !admin && relayOnly) {
                //check user name or domain name is required if OSC show up
                if (userNameEmpty && domainEmpty) {
                    return BuilderError.ERROR_AUTH_NEED_OSC;
                }
            } else {
                // Flag 8 takes precedence over flags 1 and 4. Inside it, `passive` tests the
                // password and `rdp` tests the user and domain. Flag 128 turns a would-be
                // `ERROR_AUTH_NEED_OSC` into `ERROR_AUTH_PASSIVE_RDP`.
                if (utils.hasFlag8()) {
                    if (passive) {
                        // PASSWORD is empty check flag 128
                        if (passwordEmpty) {
                            if (utils.hasFlag128()) {
                                return BuilderError.ERROR_AUTH_PASSIVE_RDP;
                            }
                            return BuilderError.ERROR_AUTH_NEED_OSC;
                        }
                    } else if (rdp) {
                        if (userNameEmpty && domainEmpty) {
                            // user and domain both are empty check flag 128
                            if (utils.hasFlag128()) {
                                return BuilderError.ERROR_AUTH_PASSIVE_RDP;
                            }
                            return BuilderError.ERROR_AUTH_NEED_OSC;
                        }
                    } else {
                        if (userNameEmpty && domainEmpty) {
                            return BuilderError.ERROR_AUTH_NEED_OSC;
                        }
                    }
                } else if (utils.hasFlag1Or4()) {
                    // For flags 1 or 4 without flag 8, only a null token fails.
                    if (params.token == null) {
                        return BuilderError.ERROR_AUTH_EMPTY_PWD;
                    }
                }
            }
            return BuilderError.ERROR_NONE;
        }
    }

    private static class PlainChecker extends BaseChecker {
        private PlainChecker(CheckerBuilder builder) {
            super(builder);
        }

        /**
         * Uses the same rule as `PlainDesktopChecker`: `preMode`, auth or any user or domain
         * passes, otherwise OSC is needed.
         */
        @NonNull
        @Override
        public SessionBuilder.BuilderError check(@NonNull CheckParams params) {
            //do security check
            return preMode || authRequired || !isEmpty(params.user) || !isEmpty(params.domain) ?
                    BuilderError.ERROR_NONE : BuilderError.ERROR_AUTH_NEED_OSC;
        }
    }

    private static class PlainFileChecker extends BaseChecker {

        private PlainFileChecker(CheckerBuilder builder) {
            super(builder);
        }

        /**
         * Uses the same rule as the plain checkers.
         */
        @NonNull
        @Override
        public BuilderError check(@NonNull CheckParams params) {
            //do security check
            return preMode || authRequired || !isEmpty(params.user) || !isEmpty(params.domain) ?
                    BuilderError.ERROR_NONE : BuilderError.ERROR_AUTH_NEED_OSC;
        }
    }

    private static class PassThroughChecker extends BaseChecker {
        public PassThroughChecker(CheckerBuilder builder) {
            super(builder);
        }

        @NonNull
        @Override
        public SessionBuilder.BuilderError check(@NonNull CheckParams params) {
            // Pass-through sessions always pass.
            return BuilderError.ERROR_NONE;
        }
    }
}
