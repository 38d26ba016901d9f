/*
 * Converts the User record to and from UserEntity. The plain password is encrypted with the
 * optional Crypto on write and decrypted on read, while the SHA-256 digest and the biometric
 * password are stored as they are. On read, a missing digest is recomputed from the decrypted
 * password, and an accountType of 0 is rebuilt into AuthFlags from the SSO column. Cipher errors
 * are logged and leave the password null rather than failing the conversion.
 */
package com.galsario.remote.database.utils;

import androidx.annotation.Nullable;

import com.galsario.remote.AuthFlags;
import com.galsario.remote.database.User;
import com.galsario.remote.database.room.UserEntity;
import com.galsario.remote.security.Crypto;
import com.galsario.remote.security.HashUtils;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserConverter implements RoomConverter<User, UserEntity> {
    private static final Logger logger = LoggerFactory.getLogger("ST-Database");
    private final Crypto crypto;

    public UserConverter(Crypto crypto) {
        this.crypto = crypto;
    }

    @Override
    public User fromRoom(@Nullable UserEntity room) {
        if (room == null) return null;

        String pwd = null;
        // A stored digest takes precedence; the recomputation below runs only for rows that have
        // none.
        String shaPwd = room.shaPwd;

        // Skipped when no Crypto was given or no encrypted password was stored, leaving pwd null.
        if (crypto != null && room.pwd != null) {
            try {
                pwd = crypto.decryptString(room.pwd);
            } catch (BadPaddingException | IllegalBlockSizeException e) {
                logger.warn("USER fromRoom, exception:\n", e);
            } catch (Exception e) {
                logger.warn("USER fromRoom, unknown exception:\n", e);
            }
        }

        // Backfills the digest. For example, a row with an encrypted password but a null shaPwd
        // gets the SHA-256 hex of the decrypted text. With no password, both values stay null.
        if (shaPwd == null && pwd != null) {
            try {
                shaPwd = HashUtils.sha256Hex(pwd.getBytes());
            } catch (Exception e) {
                logger.warn("USER fromRoom, sha exception:\n", e);
            }
        }

        // accountType holds the value toRoom stores from getSessionManager().count(). When it is
        // 0, the flags are set from the sso column: flag 1 for SSO and flag 0 otherwise.
        AuthFlags flags = new AuthFlags(room.accountType);
        if (room.accountType == 0) {
            flags.setFlag(room.sso ? 1 : 0)
                    .count();
        }

        return new User(room.userId)
                .setName(room.name)
                .setAlias(room.alias)
                .setPasswords(pwd, shaPwd, room.biometricPwd)
                .setSso(room.sso)
                .setGateway(room.gateway)
                .setLastLogin(room.lastLogin)
                .setPrimaryKey(room.spidTeamId)
                .setSecondaryKey(room.sosTeamId)
                .applyAccount(flags);
    }

    @Override
    public UserEntity toRoom(@Nullable User bean) {
        if (bean == null) return null;

        // Every field except the plain password is written unencrypted, including the digest and
        // the biometric password.
        UserEntity entity = new UserEntity(bean.userId)
                .setName(bean.getName())
                .setAlias(bean.getAlias())
                .setSso(bean.isSso())
                .setGateway(bean.getGateway())
                .setLastLogin(bean.getLastLogin())
                .setShaPwd(bean.getShaPwd())
                .setBiometricPwd(bean.getBiometricPwd())
                .setSpidTeamId(bean.getPrimaryKey())
                .setSosTeamId(bean.getSecondaryKey())
                .setAccountType(bean.getSessionManager().count());

        String pwd = bean.getPwd();
        // The plain password is stored only when one exists, no biometric password is set, and
        // Crypto is present. Only the two cipher exceptions are caught, so other Crypto errors
        // reach the caller.
        if (pwd != null && !bean.hasBiometricPwd() && crypto != null) {
            try {
                entity.pwd = crypto.encryptString(pwd);
            } catch (BadPaddingException | IllegalBlockSizeException e) {
                logger.warn("USER toRoom, exception:\n", e);
            }
        }

        return entity;
    }
}
