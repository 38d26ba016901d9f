/*
 * AccountItem holds one remote account's identity, session credentials, server endpoints and two
 * optional TeamIds configs. preferSecondary picks one of those configs to answer the port and
 * profile queries. Items are made through Builder, which lowercases the account id, server address
 * and proxy host on the way in; toBuilder and builderFrom load an item back into a Builder so a
 * changed copy can be built. Several fields also stay mutable through setters and with... methods
 * that return this, so one instance can be updated in place and chained. equals and hashCode cover
 * the same twelve fields, while isSameAccount compares identity only.
 */
package com.galsario.remote;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.galsario.remote.utils.HostHashUtils;
import com.galsario.remote.utils.ObjectsExt;
import com.galsario.remote.utils.StringCompareUtils;

import java.io.Serializable;
import java.util.Locale;

public final class AccountItem implements Serializable, Cloneable {
    /**
     * Lowercased (Locale.US) only when set through Builder.withAccountId; a Builder copied from an
     * item keeps the id exactly as it was.
     */
    public final String accountId;
    private String sessionToken;
    public String serverHost;
    private String activationCode;
    public String serverAddress;
    public String proxyHost;
    public String countryCode;
    public String deviceId;
    /**
     * The name of the team the account works in, as the main screen shows it; not persisted.
     */
    public transient String teamName;
    /**
     * When set, an account switched to another team (FragmentTeamList) keeps no server host; not persisted.
     */
    public transient boolean resetServerHost;

    /**
     * Taken from the builder's trusted value and fixed after construction; it decides whether
     * activeConfig reads secondaryConfig or primaryConfig.
     */
    public final boolean preferSecondary;
    /**
     * Separate from preferSecondary: only the item's withTrusted sets it, the constructor leaves
     * it false, and Builder never copies it, so a rebuilt item starts with false again.
     */
    private boolean trusted;

    public final boolean enterprise;

    private TeamIds primaryConfig;
    private TeamIds secondaryConfig;

    /**
     * Lowercasing with Locale.US gives the same form as Builder.withServerAddress, so equals,
     * isSameAccount and getAccountKey see one spelling whichever path set it; null is kept as
     * null.
     */
    public void setServerAddress(@Nullable String serverAddress) {
        this.serverAddress = (serverAddress != null) ? serverAddress.toLowerCase(Locale.US) : serverAddress;
    }

    public void setProxyHost(@Nullable String host) {
        this.proxyHost = (host != null) ? host.toLowerCase(Locale.US) : host;
    }

    /**
     * Unlike the address and proxy setters, the host is stored exactly as given, without
     * lowercasing.
     */
    public void setServerHost(String host) {
        this.serverHost = host;
    }

    public void setCountryCode(String code) {
        this.countryCode = code;
    }

    /**
     * true drops secondaryConfig and false drops primaryConfig; if the dropped one is the active
     * config, isActive returns false and the port and profile getters return null.
     */
    public void clearConfig(boolean secondary) {
        if (secondary) {
            secondaryConfig = null;
        } else {
            primaryConfig = null;
        }
    }

    /**
     * deviceId, trusted, teamName and resetServerHost are not set here, so a new item starts with
     * them null or false; the builder's trusted flag becomes preferSecondary.
     */
    private AccountItem(Builder builder) {
        if (builder == null) {
            throw new IllegalArgumentException("IllegalArgumentException, AccountItem Builder should not be null");
        }
        this.accountId = builder.accountId;
        this.sessionToken = builder.sessionToken;
        this.serverHost = builder.serverHost;
        this.serverAddress = builder.serverAddress;
        this.countryCode = builder.countryCode;
        this.preferSecondary = builder.trusted;
        this.enterprise = builder.enterprise;
        this.proxyHost = builder.proxyHost;
        this.primaryConfig = builder.primaryConfig;
        this.secondaryConfig = builder.secondaryConfig;
        this.activationCode = builder.activationCode;
    }

    public Builder toBuilder() {
        return new Builder(this);
    }

    // The secondary config is used when preferSecondary is set, otherwise the primary one.
    private TeamIds activeConfig() {
        return (preferSecondary) ? secondaryConfig : primaryConfig;
    }

    /**
     * Active only when the config chosen by preferSecondary exists and reports a team id through
     * hasAnyTeamId; the other config is never consulted.
     */
    public boolean isActive() {
        @Nullable TeamIds config = activeConfig();
        return (config != null && config.hasAnyTeamId());
    }

    /**
     * Derived from enterprise, accountId and serverAddress only, so two items that differ just in
     * tokens, hosts or configs get the same key.
     */
    public String getAccountKey() {
        return HostHashUtils.hashHostPort(enterprise, accountId, serverAddress);
    }

    public boolean matchesAccount(String account) {
        return StringCompareUtils.equals2(this.accountId, account);
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public String getActivationCode() {
        return activationCode;
    }


    /**
     * Like getSecurePort and getProfileId, this reads only the config activeConfig picks, so with
     * preferSecondary set, a value stored only in primaryConfig is not seen; a missing active
     * config gives null.
     */
    public Integer getPort() {
        @Nullable final TeamIds config = activeConfig();
        if (null == config) {
            return null;
        }
        return config.sosTeamId;
    }

    public TeamIds getPrimaryConfig() {
        return primaryConfig;
    }

    public TeamIds getSecondaryConfig() {
        return secondaryConfig;
    }

    public Integer getSecurePort() {
        @Nullable final TeamIds config = activeConfig();
        if (null == config) {
            return null;
        }
        return config.staTeamId;
    }

    public Integer getProfileId() {
        @Nullable final TeamIds config = activeConfig();
        if (null == config) {
            return null;
        }
        return config.stbTeamId;
    }


    /**
     * Same as toBuilder as a static call; a null item gives an empty Builder because the Builder
     * constructor returns early on null.
     */
    public static Builder builderFrom(AccountItem item) {
        return new Builder(item);
    }

    /**
     * TextUtils.isEmpty treats null and an empty string alike, so both count as having no code.
     */
    public boolean hasActivationCode() {
        return !(TextUtils.isEmpty(activationCode));
    }

    /**
     * These with... methods change this instance in place and return it for chaining; anyone
     * holding the same item sees the change.
     */
    public AccountItem withSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
        return this;
    }

    public AccountItem withActivationCode(String code) {
        this.activationCode = code;
        return this;
    }

    public AccountItem withTrusted(boolean trusted) {
        this.trusted = trusted;
        return this;
    }

    public AccountItem withPrimaryConfig(TeamIds config) {
        primaryConfig = config;
        return this;
    }

    public AccountItem withSecondaryConfig(TeamIds config) {
        secondaryConfig = config;
        return this;
    }

    /**
     * Same choice as clearConfig: true writes secondaryConfig, false writes primaryConfig.
     */
    public AccountItem withConfig(TeamIds config, boolean secondary) {
        if (secondary) {
            secondaryConfig = config;
        } else {
            primaryConfig = config;
        }
        return this;
    }

    public boolean isTrusted() {
        return trusted;
    }

    /**
     * Case-insensitive, so "eu" counts too; a null countryCode gives false rather than throwing.
     */
    public boolean isEuRegion() {
        return "EU".equalsIgnoreCase(countryCode);
    }

    /**
     * Both accountId and serverAddress must be non-empty for a complete item; a null in either
     * counts as empty.
     */
    public boolean isIncomplete() {
        return TextUtils.isEmpty(this.accountId) || TextUtils.isEmpty(this.serverAddress);
    }

    /**
     * Compares identity without tokens or configs. The enterprise flags must agree; enterprise
     * accounts then also need the same accountId and serverAddress, while other accounts need only
     * the same accountId. Example: two non-enterprise items for "user1" on different addresses are
     * the same account, but as enterprise items they are not.
     */
    public boolean isSameAccount(Object o) {
        if (!(o instanceof AccountItem)) {
            return false;
        }
        AccountItem accountItem = (AccountItem) o;
        if (!ObjectsExt.nullSafeEquals(this.enterprise, accountItem.enterprise)) {
            return false;
        }
        if (this.enterprise) {
            return ObjectsExt.nullSafeEquals(this.accountId, accountItem.accountId)
                    && ObjectsExt.nullSafeEquals(this.serverAddress, accountItem.serverAddress);
        }
        return ObjectsExt.nullSafeEquals(this.accountId, accountItem.accountId);
    }

    /**
     * Uses exactly the twelve fields hashCode uses, keeping the two consistent; items that differ
     * only in deviceId, teamName or resetServerHost are equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }

        if (obj == null) {
            return false;
        }

        if (!(obj instanceof AccountItem)) {
            return false;
        }

        AccountItem accountItem = (AccountItem) obj;

        return ObjectsExt.nullSafeEquals(this.accountId, accountItem.accountId)
                && ObjectsExt.nullSafeEquals(this.sessionToken, accountItem.sessionToken)
                && ObjectsExt.nullSafeEquals(this.serverHost, accountItem.serverHost)
                && ObjectsExt.nullSafeEquals(this.activationCode, accountItem.activationCode)
                && ObjectsExt.nullSafeEquals(this.serverAddress, accountItem.serverAddress)
                && ObjectsExt.nullSafeEquals(this.countryCode, accountItem.countryCode)
                && ObjectsExt.nullSafeEquals(this.preferSecondary, accountItem.preferSecondary)
                && ObjectsExt.nullSafeEquals(this.trusted, accountItem.trusted)
                && ObjectsExt.nullSafeEquals(this.enterprise, accountItem.enterprise)
                && ObjectsExt.nullSafeEquals(this.proxyHost, accountItem.proxyHost)
                && ObjectsExt.nullSafeEquals(this.secondaryConfig, accountItem.secondaryConfig)
                && ObjectsExt.nullSafeEquals(this.primaryConfig, accountItem.primaryConfig);

    }

    @Override
    public int hashCode() {
        return ObjectsExt.deepHashCodeOf(
                accountId,
                sessionToken,
                serverHost,
                activationCode,
                serverAddress,
                countryCode,
                preferSecondary,
                trusted,
                enterprise,
                proxyHost,
                secondaryConfig,
                primaryConfig);
    }

    /**
     * Fields mirror AccountItem, except that trusted here ends up in AccountItem.preferSecondary,
     * not in AccountItem.trusted.
     */
    public static class Builder {
        private String accountId;
        private String sessionToken;
        private String serverHost;
        private String activationCode;
        private String serverAddress;
        private String countryCode;
        private boolean trusted;
        private boolean enterprise;
        private String proxyHost;
        private TeamIds primaryConfig;
        private TeamIds secondaryConfig;

        /**
         * Copies fields raw, without the lowercasing the with... methods apply.
         * item.preferSecondary goes back into trusted, so a rebuild keeps the same config choice;
         * a null item leaves every field at its default.
         */
        public Builder(@Nullable final AccountItem item) {
            if (null == item) {
                return;
            }
            this.accountId = item.accountId;
            this.sessionToken = item.sessionToken;
            this.serverHost = item.serverHost;
            this.serverAddress = item.serverAddress;
            this.countryCode = item.countryCode;
            this.trusted = item.preferSecondary;
            this.enterprise = item.enterprise;
            this.proxyHost = item.proxyHost;
            this.primaryConfig = item.primaryConfig;
            this.secondaryConfig = item.secondaryConfig;
            this.activationCode = item.activationCode;

        }

        public Builder() {

        }

        /**
         * Lowercased with Locale.US so ids that differ only in case build equal items; null stays
         * null.
         */
        public Builder withAccountId(String accountId) {
            this.accountId = (accountId != null) ? accountId.toLowerCase(Locale.US) : accountId;
            return this;
        }

        public Builder withServerAddress(@Nullable String serverAddress) {
            this.serverAddress = (serverAddress != null) ? serverAddress.toLowerCase(Locale.US) : serverAddress;
            return this;
        }

        /**
         * Sets the session token and the activation code, the two that sign the account in.
         */
        public Builder withSession(String sessionToken, String activationCode) {
            this.sessionToken = sessionToken;
            this.activationCode = activationCode;
            return this;
        }

        public Builder withSessionToken(String sessionToken) {
            this.sessionToken = sessionToken;
            return this;
        }

        public AccountItem build() {
            return new AccountItem(this);
        }

        public Builder withProxyHost(@Nullable String host) {
            this.proxyHost = (host != null) ? host.toLowerCase(Locale.US) : host;
            return this;
        }

        public Builder withEnterprise(boolean enterprise) {
            this.enterprise = enterprise;
            return this;
        }

        /**
         * withSession and this method both write activationCode, so whichever is called later
         * wins.
         */
        public Builder withHostAndCode(String serverHost, String activationCode) {
            this.serverHost = serverHost;
            this.activationCode = activationCode;
            return this;
        }

        public Builder withCountryCode(String code) {
            this.countryCode = code;
            return this;
        }

        public Builder withPrimaryConfig(TeamIds config) {
            primaryConfig = config;
            return this;
        }

        public Builder withTrusted(boolean trusted) {
            this.trusted = trusted;
            return this;
        }

        public Builder withSecondaryConfig(TeamIds config) {
            secondaryConfig = config;
            return this;
        }

        public Builder withConfig(TeamIds config, boolean secondary) {
            if (secondary) {
                secondaryConfig = config;
            } else {
                primaryConfig = config;
            }
            return this;
        }

    }
}
