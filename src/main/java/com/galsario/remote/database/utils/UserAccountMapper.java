/*
 * Converts between the stored User record and two account beans: AccountItem in both directions,
 * and UserAccountItem from a User only. fromAccount derives the user id by hashing the enterprise
 * flag, the account id and the lower-cased server address. It also stores serverHost, together
 * with its SHA-256 hex digest, through setPasswords. Field names do not line up across the types:
 * the session token travels as the alias, and preferSecondary selects both the SSO flag and its
 * AuthFlags.
 */
package com.galsario.remote.database.utils;

import com.galsario.remote.AccountItem;
import com.galsario.remote.AuthFlags;
import com.galsario.remote.bean.UserAccountItem;
import com.galsario.remote.database.User;
import com.galsario.remote.security.HashUtils;
import com.galsario.remote.utils.HostHashUtils;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Maps between the {@link User} record and the {@link AccountItem} and {@link UserAccountItem} beans.
 */
public class UserAccountMapper {
    private static final Logger logger = LoggerFactory.getLogger("ST-User");

    /**
     * Reverse of fromAccount for the fields it stores: the plain and biometric passwords become
     * the host and code, and the SSO flag becomes trusted.
     */
    public static AccountItem toAccount(User user) {
        if (user == null) return null;

        return new AccountItem.Builder()
                .withAccountId(user.getName())
                .withSessionToken(user.getAlias())
                .withHostAndCode(user.getPlainPwd(), user.getBiometricPwd())
                .withTrusted(user.isSso())
                .withPrimaryConfig(user.getPrimaryKey())
                .withSecondaryConfig(user.getSecondaryKey())
                .build();
    }

    public static User fromAccount(AccountItem account) {
        if (account == null) return null;

        // A null serverHost skips hashing. A hashing failure is logged and leaves shaPwd null.
        String shaPwd = null;
        String pwd = account.serverHost;
        if (pwd != null) {
            try {
                // getBytes uses the platform default charset, so for non-ASCII input the digest
                // depends on that charset.
                shaPwd = HashUtils.sha256Hex(pwd.getBytes());
            } catch (Exception e) {
                logger.warn("sha256 exception:\n", e);
            }
        }

        // Locale.US keeps lower-casing independent of the device locale, so the id ignores address
        // case; for example, Srv-A and srv-a give the same hash. serverAddress must be non-null or
        // toLowerCase throws.
        User user = new User(HostHashUtils.hashHostPort(account.enterprise, account.accountId, account.serverAddress.toLowerCase(Locale.US)))
                .setName(account.accountId)
                .setAlias(account.getSessionToken())
                .setPasswords(pwd, shaPwd, account.getActivationCode())
                .setSso(account.preferSecondary)
                .applyAccount(account.preferSecondary ? AuthFlags.ofSso() : AuthFlags.ofSpid())
                .setLastLogin(System.currentTimeMillis())
                .setPrimaryKey(account.getPrimaryConfig() == null ? null : account.getPrimaryConfig().toString())
                .setSecondaryKey(account.getSecondaryConfig() == null ? null : account.getSecondaryConfig().toString());

        // Only enterprise accounts record the server address as the gateway. Other accounts leave
        // it unset.
        if (account.enterprise) {
            user.setGateway(account.serverAddress);
        }

        return user;
    }

    /**
     * srsType is 1 when flag 1 of the session manager is set and 0 otherwise. The same session
     * manager is passed whole as the license.
     */
    public static UserAccountItem toAccountItem(User user) {
        if (user == null) return null;

        return new UserAccountItem.UserAccountItemBuilder()
                .setName(user.getName())
                .setHostName(user.getGateway())
                .setUuid(user.getPlainPwd())
                .setRdsUuid(user.getBiometricPwd())
                .setUserId(user.getAlias())
                .setSrsType(user.getSessionManager().isSet(1) ? 1 : 0)
                .setPrimaryAccess(user.getPrimaryKey())
                .setSecondaryAccess(user.getSecondaryKey())
                .setLicense(user.getSessionManager())
                .build();
    }
}
