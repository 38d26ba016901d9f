/*
 * Derives the byte keys used to authenticate with a server and to probe for one. Auth keys are
 * SHA-1 digests over an identifier string, for most types followed by a hex-decoded credential,
 * then an optional salt; probe keys are a SHA-1 of one value or a hex-decoded relay key. The key
 * constructors are private and reject empty inputs, so keys are made through the builders. Each
 * builder gathers fields through chained setters and picks the class from the type and, for auth,
 * from feature flags. Each digest is recomputed on every get call.
 */
package com.galsario.remote.utils;

import com.galsario.remote.bean.ServerBean;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConnectionKeys {
    private static final Logger LOG = LoggerFactory.getLogger("ST-Main");

    /**
     * Size in bytes of a SHA-1 digest. Each probe key's get starts from a zero-filled array of
     * this length and returns it unchanged when hashing cannot be done.
     */
    public static final int SHA1_LENGTH = 20;

    public interface AuthKeys {
        /**
         * Selects which key class AuthKeyBuilder.build creates. AUTH_SPID maps to one of two
         * classes, depending on feature flag 64 and whether a credential is set.
         */
        enum AuthType {
            AUTH_SHARE,
            AUTH_RMM,
            AUTH_SPID
        }

        /**
         * Implementations return a freshly computed digest, or null when a required field is empty
         * or hashing throws, so callers must handle null.
         */
        interface AuthKey {
            @Nullable
            byte[] get();
        }

        abstract class BaseAuthKey implements AuthKey {
            /**
             * Salt is hashed after all other inputs, and null leaves the digest unsalted. The
             * caller's array is stored by reference, and setSalt returns this so calls can be
             * chained.
             */
            protected byte[] salt;

            public BaseAuthKey setSalt(byte[] sharedSalt) {
                this.salt = sharedSalt;
                return this;
            }
        }

        /**
         * Digest is SHA-1 over the token bytes, then the hex-decoded credential, then the salt if
         * one is set.
         */
        class SharedAuthKey extends BaseAuthKey {
            private final String token;
            private final String credential;

            @Nullable
            @Override
            public byte[] get() {
                if (StringUtils.isEmpty(token) || StringUtils.isEmpty(credential)) {
                    return null;
                }

                byte[] hash = null;
                try {
                    byte[] tokenBytes = token.getBytes();
                    // The token is hashed as its characters in the platform default charset. The
                    // credential is treated as a hex string and hashed as the decoded bytes.
                    byte[] credBytes = ByteUtils.hexToBytes(credential);

                    MessageDigest md = MessageDigest.getInstance(Digests.SHA1_ALGORITHM);
                    md.update(tokenBytes);
                    md.update(credBytes);
                    if (null != salt) {
                        md.update(salt);
                    }
                    // digest yields 20 bytes, matching SHA1_LENGTH. A new MessageDigest is
                    // obtained on each call, so keys share no hashing state.
                    hash = md.digest();
                } catch (NoSuchAlgorithmException e) {
                    // Both handlers log and fall through, so any exception from decoding or
                    // hashing makes get return null instead of throwing.
                    LOG.error("AuthKeyShared hash failed:\n", e);
                } catch (Exception e) {
                    LOG.error("AuthKeyShared hash failed:\n", e);
                }

                return hash;
            }

            /**
             * Validating here means a constructed key always holds non-empty fields; build passes
             * these exceptions on to its caller.
             */
            private SharedAuthKey(String token, String credential) throws IllegalArgumentException {
                if (StringUtils.isEmpty(token)) {
                    throw new IllegalArgumentException("AuthKeyShared: token should not be null or zero length");
                }

                if (StringUtils.isEmpty(credential)) {
                    throw new IllegalArgumentException("AuthKeyShared: credential should not be null or zero length");
                }

                this.token = token;
                this.credential = credential;
            }
        }

        /**
         * Same digest layout as SharedAuthKey, with the session password in place of the token:
         * password bytes, then the hex-decoded credential, then the optional salt.
         */
        class RmmAuthKey extends BaseAuthKey {
            private final String sessionPwd;
            private final String credential;

            @Nullable
            @Override
            public byte[] get() {
                if (StringUtils.isEmpty(sessionPwd) || StringUtils.isEmpty(credential)) {
                    return null;
                }

                byte[] hash = null;
                try {
                    byte[] pwdBytes = sessionPwd.getBytes();
                    byte[] credBytes = ByteUtils.hexToBytes(credential);

                    MessageDigest md = MessageDigest.getInstance(Digests.SHA1_ALGORITHM);
                    md.update(pwdBytes);
                    md.update(credBytes);
                    if (null != salt) {
                        md.update(salt);
                    }
                    hash = md.digest();
                } catch (NoSuchAlgorithmException e) {
                    LOG.error("AuthKeyRmm hash failed:\n", e);
                } catch (Exception e) {
                    LOG.error("AuthKeyRmm hash failed:\n", e);
                }
                return hash;
            }

            private RmmAuthKey(String sessionPwd, String credential) throws IllegalArgumentException {
                if (StringUtils.isEmpty(sessionPwd)) {
                    throw new IllegalArgumentException("AuthKeyRmm: sessionPwd should not be null or zero length");
                }

                if (StringUtils.isEmpty(credential)) {
                    throw new IllegalArgumentException("AuthKeyRmm: credential should not be null or zero length");
                }

                this.sessionPwd = sessionPwd;
                this.credential = credential;
            }
        }

        /**
         * Digest layout matches SharedAuthKey, with the normalized spid first. Used for AUTH_SPID
         * when flag 64 is set and a credential is present.
         */
        class SpidNoPwdAuthKey extends BaseAuthKey {
            private final String spid;
            private final String credential;

            @Nullable
            @Override
            public byte[] get() {
                if (StringUtils.isEmpty(spid) || StringUtils.isEmpty(credential)) {
                    return null;
                }

                byte[] hash = null;
                try {
                    byte[] spidBytes = spid.getBytes();
                    byte[] credBytes = ByteUtils.hexToBytes(credential);

                    MessageDigest md = MessageDigest.getInstance(Digests.SHA1_ALGORITHM);
                    md.update(spidBytes);
                    md.update(credBytes);
                    if (null != salt) {
                        md.update(salt);
                    }
                    hash = md.digest();
                } catch (NoSuchAlgorithmException e) {
                    LOG.error("AuthKeySpidNoPwd hash failed:\n", e);
                } catch (Exception e) {
                    LOG.error("AuthKeySpidNoPwd hash failed:\n", e);
                }
                return hash;
            }

            private SpidNoPwdAuthKey(String spid, String credential) throws IllegalArgumentException {
                if (StringUtils.isEmpty(spid)) {
                    throw new IllegalArgumentException("AuthKeySpidNoPwd: spid should not be null or zero length");
                }

                if (StringUtils.isEmpty(credential)) {
                    throw new IllegalArgumentException("AuthKeySpidNoPwd: credential should not be null or zero length");
                }

                // Trimming and lowercasing with Locale.US make the digest independent of
                // surrounding spaces, letter case and device locale, so " User1 " and "user1" hash
                // alike.
                this.spid = spid.trim().toLowerCase(Locale.US);
                this.credential = credential;
            }
        }

        /**
         * Unlike the other auth keys, this one uses no credential: it hashes the spid and password
         * as one concatenated string, then the salt.
         */
        class SpidAuthKey extends BaseAuthKey {
            private final String spid;
            private final String password;

            @Nullable
            @Override
            public byte[] get() {
                if (StringUtils.isEmpty(spid) || StringUtils.isEmpty(password)) {
                    return null;
                }

                byte[] hash = null;
                try {
                    // With spid "user1" and password "pw", the string "user1pw" is hashed in
                    // default-charset bytes before any salt.
                    String hashThis = spid + password;
                    MessageDigest md = MessageDigest.getInstance(Digests.SHA1_ALGORITHM);
                    md.update(hashThis.getBytes());
                    if (null != salt) {
                        md.update(salt);
                    }
                    hash = md.digest();
                } catch (NoSuchAlgorithmException e) {
                    LOG.error("AuthKeySpid hash failed:\n", e);
                } catch (Exception e) {
                    LOG.error("AuthKeySpid hash failed:\n", e);
                }
                return hash;
            }

            private SpidAuthKey(String spid, String pwd) throws IllegalArgumentException {
                if (StringUtils.isEmpty(spid)) {
                    throw new IllegalArgumentException("AuthKeySpid: spid should not be null or zero length");
                }

                if (StringUtils.isEmpty(pwd)) {
                    throw new IllegalArgumentException("AuthKeySpid: pwd should not be null or zero length");
                }

                this.spid = spid.trim().toLowerCase(Locale.US);
                // Only the spid is normalized; the password keeps its exact spaces and case.
                this.password = pwd;
            }
        }

        /**
         * Type and feature bits are fixed at construction, and the other fields may be left unset.
         * build passes whatever is set to the chosen key constructor, which throws
         * IllegalArgumentException for any required field that is empty.
         */
        class AuthKeyBuilder {
            private final AuthType type;
            private final int features;

            private String token;
            private String credential;
            private String pwd;
            private String spid;
            private String sessionPwd;
            private byte[] salt;

            /**
             * features is a bit set that build reads through AccessFlags; bits 64 and 4 are the
             * ones consulted.
             */
            public AuthKeyBuilder(AuthType type, int features) {
                this.type = type;
                this.features = features;
            }

            public AuthKeyBuilder setCredential(String credential) {
                this.credential = credential;
                return this;
            }

            public AuthKeyBuilder setPwd(String pwd) {
                this.pwd = pwd;
                return this;
            }

            public AuthKeyBuilder setSessionPwd(String sessionPwd) {
                this.sessionPwd = sessionPwd;
                return this;
            }

            public AuthKeyBuilder setSalt(byte[] salt) {
                this.salt = salt;
                return this;
            }

            public AuthKeyBuilder setToken(String token) {
                this.token = token;
                return this;
            }

            public AuthKeyBuilder setSpid(String spid) {
                this.spid = spid;
                return this;
            }

            public AuthKey build() throws IllegalArgumentException {
                BaseAuthKey key;

                AccessFlags accessFlags = AccessFlags.of(features);
                // A null type makes this switch throw NullPointerException rather than reaching
                // the default branch.
                switch (type) {
                    case AUTH_SHARE:
                        key = new SharedAuthKey(token, credential);
                        break;
                    case AUTH_RMM:
                        key = new RmmAuthKey(sessionPwd, credential);
                        break;
                    // The credential-based key is chosen only when flag 64 is set and a credential
                    // was supplied. Otherwise the password key is built, which throws if pwd is
                    // empty.
                    case AUTH_SPID:
                        // feature bit 64: SPID auth with a credential instead of a password
                        if (accessFlags.hasFlag(64) && !StringUtils.isEmpty(credential)) {
                            key = new SpidNoPwdAuthKey(spid, credential);
                        } else {
                            key = new SpidAuthKey(spid, pwd);
                        }
                        break;
                    default:
                        throw new IllegalArgumentException("Unsupported auth type!");
                }

                // feature bit 4: salted auth key
                if (accessFlags.hasFlag(4)) {
                    // Salt is attached only under flag 4, so a salt set without that flag is
                    // ignored. With the flag but no salt, setSalt(null) keeps the digest unsalted.
                    key.setSalt(salt);
                }

                return key;
            }

            /**
             * Copies the token, the credential and the bean password (as the session password),
             * but not spid or pwd. For AUTH_SPID the caller must still set spid before build, and
             * pwd too unless the credential path applies.
             */
            public static AuthKeyBuilder fromBean(AuthType authType, @NonNull ServerBean serverBean) {
                return new AuthKeyBuilder(authType, serverBean.getAccessFlags())
                        .setToken(serverBean.getToken())
                        .setCredential(serverBean.getCredential())
                        .setSessionPwd(serverBean.getPassword());
            }
        }
    }

    public interface ProbeKeys {
        enum ProbeType {
            PROBE_TYPE_SPID,
            PROBE_TYPE_SC_SRS,
            PROBE_TYPE_RELAY_KEY,
            PROBE_TYPE_SESSION_CODE,
        }

        /**
         * Each implementation here returns a non-null array: a zero-filled SHA1_LENGTH array when
         * its input is empty or hashing fails, otherwise the computed bytes.
         */
        interface ProbeKey {
            byte[] get();
        }

        /**
         * Digest is SHA-1 over the SC uuid's string bytes followed by the hex-decoded SRS uuid,
         * with no salt; any exception leaves the zero array.
         */
        class GroupProbeKey implements ProbeKey {
            private final String scUuid;
            private final String srsUuid;

            @Override
            public byte[] get() {
                byte[] hashBuffer = new byte[SHA1_LENGTH];

                if (!StringUtils.isEmpty(scUuid) && !StringUtils.isEmpty(srsUuid)) {
                    try {
                        byte[] scUuidBytes = scUuid.getBytes();
                        byte[] srsUuidBytes = ByteUtils.hexToBytes(srsUuid);

                        MessageDigest md = MessageDigest.getInstance(Digests.SHA1_ALGORITHM);
                        if (null != scUuidBytes) {
                            md.update(scUuidBytes);
                        }
                        if (null != srsUuidBytes) {
                            md.update(srsUuidBytes);
                        }
                        hashBuffer = md.digest();
                    } catch (Exception e) {
                        LOG.error("hash failed", e);
                    }
                }
                return hashBuffer;
            }

            /**
             * Fields are assigned before the checks, but a thrown exception aborts construction,
             * so no partly valid key is returned.
             */
            private GroupProbeKey(String scUuid, String srsUuid) {
                this.scUuid = scUuid;
                this.srsUuid = srsUuid;

                if (StringUtils.isEmpty(scUuid)) {
                    throw new IllegalArgumentException("ProbeKeyGroup: STE group SC uuid should not be null or zero length");
                }

                if (StringUtils.isEmpty(srsUuid)) {
                    throw new IllegalArgumentException("ProbeKeyGroup: STE group SRS uuid should not be null or zero length");
                }
            }
        }

        /**
         * Digest is SHA-1 of the session code's default-charset bytes, with no salt.
         */
        class SessionCodeProbeKey implements ProbeKey {
            private final String sessionCode;

            @Override
            public byte[] get() {
                byte[] sha1 = new byte[SHA1_LENGTH];

                if (!StringUtils.isEmpty(sessionCode)) {
                    try {
                        MessageDigest digest = MessageDigest.getInstance(Digests.SHA1_ALGORITHM);
                        sha1 = digest.digest(sessionCode.getBytes());
                    } catch (NoSuchAlgorithmException e) {
                        LOG.error("hash failed", e);
                    }
                }

                return sha1;
            }

            private SessionCodeProbeKey(String sessionCode) {
                this.sessionCode = sessionCode;

                if (StringUtils.isEmpty(sessionCode)) {
                    throw new IllegalArgumentException("ProbeKeySessionCode: session code should not be null or zero length");
                }
            }
        }

        /**
         * Prefers relayKey: when it is set, it is hex-decoded and returned without hashing. rawKey
         * is hashed with SHA-1 only when relayKey is empty.
         */
        class RelayProbeKey implements ProbeKey {
            private final String relayKey, rawKey;

            @Override
            public byte[] get() {
                byte[] sha1 = new byte[SHA1_LENGTH];

                if (!StringUtils.isEmpty(relayKey)) {
                    try {
                        // Whatever hexToBytes returns becomes the key, so its length follows the
                        // hex input rather than being fixed at SHA1_LENGTH; an exception keeps the
                        // zero array.
                        sha1 = ByteUtils.hexToBytes(relayKey);
                    } catch (Exception e) {
                        LOG.error("hash failed", e);
                    }
                } else if (!StringUtils.isEmpty(rawKey)) {
                    try {
                        MessageDigest digest = MessageDigest.getInstance(Digests.SHA1_ALGORITHM);
                        sha1 = digest.digest(rawKey.getBytes());
                    } catch (NoSuchAlgorithmException e) {
                        LOG.error("hash failed", e);
                    }
                }

                return sha1;
            }

            private RelayProbeKey(String rawKey, String relayKey) {
                this.rawKey = rawKey;
                this.relayKey = relayKey;

                // At least one of the two must be non-empty. build always passes a null rawKey, so
                // on that path relayKey alone must be set.
                if (StringUtils.isEmpty(rawKey) && StringUtils.isEmpty(relayKey)) {
                    throw new IllegalArgumentException("ProbeKeyRelay: SRS relaykey should not be null or zero length");
                }
            }
        }

        class SpidProbeKey implements ProbeKey {
            private final String spid;

            @Override
            public byte[] get() {
                byte[] sha1 = new byte[SHA1_LENGTH];

                if (!StringUtils.isEmpty(spid)) {
                    try {
                        MessageDigest digest = MessageDigest.getInstance(Digests.SHA1_ALGORITHM);
                        // Lowercased with Locale.US at hash time but not trimmed, unlike the spid
                        // auth keys, so surrounding spaces change this digest.
                        sha1 = digest.digest(spid.toLowerCase(Locale.US).getBytes());
                    } catch (NoSuchAlgorithmException e) {
                        LOG.error("hash failed", e);
                    }
                }

                return sha1;
            }

            private SpidProbeKey(String spid) {
                this.spid = spid;

                if (StringUtils.isEmpty(spid)) {
                    throw new IllegalArgumentException("ProbeKeySpid: spid should not be null or zero length");
                }
            }
        }

        /**
         * build reads only the field that belongs to the selected type; setting the others has no
         * effect.
         */
        class ProbeKeyBuilder {
            private ProbeType type;
            private String scUuid;
            private String srsUuid;
            private String sessionCode;
            private String spid;
            private String relayKey;

            public ProbeKeyBuilder() {
            }

            public ProbeKey build() throws IllegalArgumentException {
                // The type must be set through setType or fromBean before build.
                if (null == type) {
                    throw new IllegalArgumentException("probeKeyFactory: Probe builder type should not be null");
                }

                switch (type) {
                    case PROBE_TYPE_SC_SRS:
                        return new GroupProbeKey(scUuid, srsUuid);
                    case PROBE_TYPE_SPID:
                        return new SpidProbeKey(spid);
                    case PROBE_TYPE_SESSION_CODE:
                        return new SessionCodeProbeKey(sessionCode);
                    case PROBE_TYPE_RELAY_KEY:
                        return new RelayProbeKey(null, relayKey);
                    default:
                        throw new IllegalArgumentException("probeKeyFactory: Probe builder unknown type");
                }
            }

            public ProbeKeyBuilder setScUuid(String scUuid) {
                this.scUuid = scUuid;
                return this;
            }

            public ProbeKeyBuilder setSessionCode(String sessionCode) {
                this.sessionCode = sessionCode;
                return this;
            }

            public ProbeKeyBuilder setSpid(String spid) {
                this.spid = spid;
                return this;
            }

            public ProbeKeyBuilder setRelayKey(String relayKey) {
                this.relayKey = relayKey;
                return this;
            }

            public ProbeKeyBuilder setSrsUuid(String srsUuid) {
                this.srsUuid = srsUuid;
                return this;
            }

            public ProbeKeyBuilder setType(ProbeType type) {
                this.type = type;
                return this;
            }

            /**
             * Picks the probe type from the bean category, testing branches in order so the first
             * match wins. isCode9 uses the bean credential as the relay key, and the session-code
             * groups use the bean token. Any other known code uses the bean's own spid, and an
             * unrecognized code falls back to the spid argument, which must be non-empty for build
             * to succeed.
             */
            public static ProbeKeyBuilder fromBean(@NonNull ServerBean serverBean, String spid) {
                ProbeKeyBuilder builder = new ProbeKeyBuilder();
                int code = serverBean.getCategory();
                if (SessionCodes.isCode9(code)) {
                    return builder
                            .setType(ProbeType.PROBE_TYPE_RELAY_KEY)
                            .setRelayKey(serverBean.getCredential());
                } else if (SessionCodes.isCodeInGroup8Or10Or20To30(code) ||
                        SessionCodes.isCodeInRange20To30(code) ||
                        SessionCodes.isCode37Or38Or40Or43(code)) {
                    return builder
                            .setType(ProbeType.PROBE_TYPE_SESSION_CODE)
                            .setSessionCode(serverBean.getToken());
                } else if (SessionCodes.isAnyKnownCode(code)) {
                    return builder
                            .setType(ProbeType.PROBE_TYPE_SPID)
                            .setSpid(serverBean.getSpid());
                } else {
                    return builder
                            .setType(ProbeType.PROBE_TYPE_SPID)
                            .setSpid(spid);
                }
            }
        }
    }
}
