/*
 * A user account: its id, display data, last login time, two TeamIds and three password forms
 * (plain, SHA-256 hex and a biometric cipher text). resolvePwd prefers the plain password and
 * otherwise decrypts the biometric one with a Cipher the caller supplies. verifyPwd hashes its
 * input and compares the result with the stored hash. The nested EncryptedPassword packs an IV and
 * encrypted bytes into one Base64 string and unpacks them lazily.
 */
package com.galsario.remote.database;

import androidx.annotation.NonNull;

import com.google.common.io.BaseEncoding;
import com.galsario.remote.AuthFlags;
import com.galsario.remote.TeamIds;
import com.galsario.remote.security.HashUtils;
import com.galsario.remote.utils.ByteUtils;
import com.galsario.remote.utils.StringUtils;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class User implements DbRecord{
    private static final Logger LOG = LoggerFactory.getLogger("ST-User");

    @NonNull
    public String userId;

    private String pwd;

    private String shaPwd;

    private String alias;

    @Deprecated
    private boolean sso;

    private String biometricPwd;

    private TeamIds primaryKey;

    private TeamIds secondaryKey;

    private long lastLogin;

    private String name;

    private String gateway;

    /**
     * Created once per User and kept. applyAccount changes its flags in place, so a reference
     * obtained from getSessionManager stays current.
     */
    private final AuthFlags sessionManager = AuthFlags.ofSpid();

    public User(@NonNull String userId) {
        this.userId = userId;
    }

    public User applyAccount(@NonNull AuthFlags account) {
        // Replaces this instance's flags with the value of account.count(); the account object
        // itself is not kept.
        sessionManager.replaceFlags(account.count());
        return this;
    }

    public User setAlias(String alias) {
        this.alias = alias;
        return this;
    }

    public String getAlias() {
        return alias;
    }

    public User setGateway(String gw) {
        this.gateway = gw;
        return this;
    }

    public String getGateway() {
        return gateway;
    }

    @NonNull
    public AuthFlags getSessionManager () {
        return sessionManager;
    }

    public EncryptedPassword buildBiometricPassword() {
        if(!hasBiometricPwd()) {
            return null;
        }
       // Wraps only the stored Base64 text; the IV and password bytes are decoded on the first
       // getIv or getPwd call.
       return new EncryptedPassword.Builder()
                .setCipherText(biometricPwd)
                .build();
    }

    public String getBiometricPwd() {
        return biometricPwd;
    }

    public String getPwd() {
       return pwd;
    }

    /**
     * A stored plain pwd wins, and the cipher is then ignored. Otherwise the biometric text is
     * decrypted with cipher, which must already be initialised for decryption. A null cipher, no
     * biometric text or any failure gives null.
     */
    public String resolvePwd(Cipher cipher) {
        if (pwd != null) {
            return pwd;
        }

        if(biometricPwd != null) {
           if (cipher == null) {
                return null;
           } else {
               EncryptedPassword encryptedPwd = buildBiometricPassword();
               try {
                   // Only the encrypted bytes after the IV go to doFinal, and the output is read
                   // as UTF-8.
                   return new String(cipher.doFinal(encryptedPwd.getPwd()), StandardCharsets.UTF_8);
               } catch (BadPaddingException | IllegalBlockSizeException e) {
                   LOG.warn("USER biometric pwd, exception:\n", e);
                   return null;
               } catch (Exception e) {
                   // Also catches a null from buildBiometricPassword when biometricPwd is empty,
                   // and malformed Base64 thrown by decode, so every failure ends as null.
                   LOG.warn("USER biometric pwd, unknown exception:\n", e);
                   return null;
               }
           }
       }
       return null;
    }

    public String getShaPwd() {
        return shaPwd;
    }

    public TeamIds getPrimaryKey() {
        return primaryKey;
    }

    public TeamIds getSecondaryKey() {
        return secondaryKey;
    }

    public boolean hasBiometricPwd() {
        return !StringUtils.isEmpty(biometricPwd);
    }

    public long getLastLogin() {
        return lastLogin;
    }

    public User setLastLogin(long ts) {
        this.lastLogin = ts;
        return this;
    }

    public User setName(String name) {
        this.name = name;
        return this;
    }

    public String getName() {
        return name;
    }

    /**
     * Replaces all three password forms at once, so a null argument clears that form.
     */
    public User setPasswords(String plainTxtPwd, String sha256Pwd, String encryptedPwd) {
        pwd = plainTxtPwd;
        shaPwd = sha256Pwd;
        biometricPwd = encryptedPwd;
        return this;
    }

    public String getPlainPwd() {
        return pwd;
    }

    public User setPrimaryKey(String s) {
        primaryKey = TeamIds.parse(s);
        return this;
    }

    public User setSso(boolean sso) {
        this.sso = sso;
        return this;
    }

    public boolean isSso() {
        return sso;
    }

    public User setSecondaryKey(String s) {
        secondaryKey = TeamIds.parse(s);
        return this;
    }

    public boolean verifyPwd(String password) {

        // An empty input or an empty stored hash both give false, so an account with no stored
        // hash never verifies.
        if (StringUtils.isEmpty(password))
            return false;

        if (StringUtils.isEmpty(shaPwd))
            return false;

        String inputSHAPwd;
        try {
            // getBytes uses the platform default charset. The hex comparison ignores case, so a
            // stored hash in upper or lower case matches.
            inputSHAPwd = HashUtils.sha256Hex(password.getBytes());
            return shaPwd.equalsIgnoreCase(inputSHAPwd);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Base64 text laid out as a 4-byte IV length, the IV, then the encrypted password. It is built
     * either from that text, which decode splits lazily, or from an IV and password, which the
     * constructor packs into the text at once.
     */
    public static class EncryptedPassword {
        @NonNull
        public final String cipherText;
        private byte[] iv;
        private byte[] pwd;

        /**
         * <pre>
         * The binary structure.
         *
         * | IV Size | IV Blob | Encrypted Password |
         * |    4B   |          variable            |
         * |     Integer       |  Base64 | byte[]   |
         * </pre>
         */
        private void decode() {
            byte[] bytes = BaseEncoding.base64().decode(cipherText);
            ByteBuffer cipherText = ByteBuffer.wrap(bytes);

            byte[] sizeBytes = new byte[4];
            cipherText.get(sizeBytes);
            // ByteUtils.readInt must use the same byte order as ByteUtils.intToBytes in the
            // constructor, or the IV length comes out wrong.
            int ivSize = ByteUtils.readInt(sizeBytes, 0);
            iv = new byte[ivSize];
            cipherText.get(iv);
            // Everything after the IV is the password. Example: 36 decoded bytes with a length
            // field of 12 give a 12-byte IV and a 20-byte password.
            pwd = new byte[cipherText.remaining()];
            cipherText.get(pwd);
        }

        public String getCipherText() {
            // Encodes only the password bytes, without the length prefix or IV, so the result
            // differs from the cipherText field.
            byte[] pwd = getPwd();
            if (pwd == null) return null;
            else return BaseEncoding.base64().encode(pwd);
        }

        public byte[] getIv() {
            if (iv != null) return iv;
            else decode();
            return iv;
        }

        public byte[] getPwd() {
            if (pwd != null) return pwd;
            else decode();
            return pwd;
        }

        private EncryptedPassword(Builder builder) {
            iv = builder.iv;
            pwd = builder.pwd;

            // A supplied cipher text takes priority; any iv or pwd on the builder are then kept as
            // given, without checking them against the text.
            if (builder.cipherText != null) {
                cipherText = builder.cipherText;
            } else {
                if (builder.iv == null) throw new IllegalArgumentException("iv should be null");
                if (builder.pwd == null) throw new IllegalArgumentException("pwd should be null");

                // Packs the length, IV and password in the order decode reads them back. Example:
                // a 12-byte IV and a 20-byte password make a 36-byte buffer when the length takes
                // 4 bytes.
                byte[] size = ByteUtils.intToBytes(iv.length);
                ByteBuffer cipherText =
                        ByteBuffer.allocate(size.length + iv.length + pwd.length);

                cipherText.put(size);
                cipherText.put(iv);
                cipherText.put(pwd);

                this.cipherText = BaseEncoding.base64().encode(cipherText.array());
            }

        }

        /**
         * Set either the cipher text or both iv and pwd before build; with neither set, build
         * throws IllegalArgumentException.
         */
        public static class Builder {
            private String cipherText;
            private byte[] iv;
            private byte[] pwd;

            public EncryptedPassword build() {
                return new EncryptedPassword(this);
            }

            public Builder setCipherText(String s) {
                cipherText = s;
                return this;
            }

            public Builder setPwd(byte[] pwd) {
                this.pwd = pwd;
                return this;
            }

            public Builder setIv(byte[] iv) {
                this.iv = iv;
                return this;
            }
        }
    }

}
