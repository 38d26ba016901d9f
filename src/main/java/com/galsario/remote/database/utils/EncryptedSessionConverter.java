/*
 * Translates stored server credentials between the Credential bean and two Room entities,
 * ServerCredential and SshServerCredential. Secret fields are encrypted with the injected Crypto
 * on write and decrypted on read. The fromRoom/toRoom pair handles the OS password plus a
 * security-code byte array, while the Plain pair handles only the OS password. Cipher failures are
 * logged and leave that secret unset, so the ids, account and domain still convert. With no
 * Crypto, secrets are neither encrypted nor decrypted.
 */
package com.galsario.remote.database.utils;

import androidx.annotation.Nullable;

import com.galsario.remote.database.Credential;
import com.galsario.remote.database.room.ServerCredential;
import com.galsario.remote.database.room.SshServerCredential;
import com.galsario.remote.security.Crypto;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EncryptedSessionConverter implements RoomConverter<Credential, ServerCredential> {
    /**
     * Instance logger under the ST-Database tag, the same tag UserConverter logs to.
     */
    private final Logger logger = LoggerFactory.getLogger("ST-Database");
    /**
     * May be null. Every method then skips all encryption and decryption, so the secrets come back
     * null on read and are left unset on write.
     */
    private final Crypto crypto;

    public EncryptedSessionConverter(Crypto crypto) {
        this.crypto = crypto;
    }

    @Override
    public Credential fromRoom(@Nullable ServerCredential room) {
        if (room == null) return null;

        String osPwd = null;
        byte[] securityCodeSha = null;
        if (crypto != null) {
            try {
                // Decryption errors of any kind are caught and logged, leaving osPwd null so the
                // credential is still returned.
                osPwd = crypto.decryptString(room.osPwd);
            } catch (BadPaddingException | IllegalBlockSizeException e) {
                logger.warn("OSP fromRoom, exception:\n", e);
            } catch (Exception e) {
                logger.warn("OSP fromRoom, unknown exception:\n", e);
            }


            // The security code is optional in storage. When it is absent the decrypt call is
            // skipped and the bean gets null.
            if (room.shaSecurityCode != null) {
                try {
                    securityCodeSha = crypto.decryptBase64Bytes(room.shaSecurityCode);
                } catch (BadPaddingException | IllegalBlockSizeException e) {
                    logger.warn("SCode bytes fromRoom, exception:\n", e);
                } catch (Exception e) {
                    logger.warn("SCode bytes fromRoom, unknown exception:\n", e);
                }
            }

        }

        // setEncryptedPwd receives the decrypted security-code bytes from decryptBase64Bytes, not
        // the stored value.
        return new Credential(room.userId, room.uuid)
                .setOsAcct(room.osAcct)
                .setOsDomain(room.osDomain)
                .setOsPwd(osPwd)
                .setEncryptedPwd(securityCodeSha);
    }

    /**
     * Reads the SSH credential row, which carries only the OS password secret. No security code is
     * restored, and decryption errors are logged exactly as in fromRoom.
     */
    public Credential fromRoomPlain(@Nullable SshServerCredential room) {
        if (room == null) return null;

        String osPwd = null;

        if (crypto != null) {
            try {
                osPwd = crypto.decryptString(room.osPassword);
            } catch (BadPaddingException | IllegalBlockSizeException e) {
                logger.warn("OSP fromRoom, exception:\n", e);
            } catch (Exception e) {
                logger.warn("OSP fromRoom, unknown exception:\n", e);
            }
        }

        return new Credential(room.userId, room.uuid)
                .setOsAcct(room.osAccount)
                .setOsDomain(room.osDomain)
                .setOsPwd(osPwd);
    }

    /**
     * The row is built from ids, account and domain before any encryption, so it is returned even
     * when a cipher step fails. Only BadPaddingException and IllegalBlockSizeException are caught
     * here, so any other exception thrown by Crypto reaches the caller, unlike fromRoom.
     */
    @Override
    public ServerCredential toRoom(@Nullable Credential bean) {
        if (bean == null) return null;

        ServerCredential entity = new ServerCredential(bean.userId, bean.uuid)
                .setOsAcct(bean.getOsAcct())
                .setOsDomain(bean.getOsDomain());

        if (crypto != null) {
            try {
                entity.osPwd = crypto.encryptString(bean.getOsPwd());
            } catch (BadPaddingException | IllegalBlockSizeException e) {
                logger.warn("OSP toRoom, exception:\n", e);
            }

            // Has its own try block, so a failed password encryption does not prevent storing the
            // security code, and the reverse.
            try {
                entity.shaSecurityCode = crypto.encryptToBase64(bean.getEncryptedPwd());
            } catch (BadPaddingException | IllegalBlockSizeException e) {
                logger.warn("SCode toRoom, exception:\n", e);
            }

        }

        return entity;
    }

    /**
     * Writes the SSH row: the domain goes into the constructor and the account goes through a
     * setter. Only the OS password is encrypted, and only the two cipher exceptions are caught.
     */
    public SshServerCredential toRoomPlain(@Nullable Credential bean) {
        if (bean == null) return null;

        SshServerCredential entity = new SshServerCredential(bean.userId, bean.uuid, bean.getOsDomain())
                .setOsAccount(bean.getOsAcct());

        if (crypto != null) {
            try {
                entity.osPassword = crypto.encryptString(bean.getOsPwd());
            } catch (BadPaddingException | IllegalBlockSizeException e) {
                logger.warn("OSP toRoom, exception:\n", e);
            }
        }

        return entity;
    }
}
