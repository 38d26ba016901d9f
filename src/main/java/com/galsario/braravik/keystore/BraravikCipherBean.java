/*
 * Represents a stored encryption setting made of a method, an index and a key, and turns it into a
 * StringEncryptor. The setting reaches the bean through Builder, either by its setters or by
 * parsing a comma-separated "method,index[,key]" string, and isValid decides whether the setting
 * is usable. createEncryptor then picks AES for E1 and E2, keyed with the stored key, or a
 * pass-through for E3. toStorageString writes back only the method and the index.
 */
package com.galsario.braravik.keystore;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.AbstractMap;
import java.util.regex.PatternSyntaxException;

import app.util.UrlUtils;

import annotation.MaybeNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Encryption configuration made of a method, an index and a key.
 */
public class BraravikCipherBean {
    private final static Logger LOGGER = LoggerFactory.getLogger("ST-Braravik");

    static Logger getLogger() {
        return LOGGER;
    }

    /**
     * Source retention, so this marker is dropped at compile time and is never visible at run
     * time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface SensitiveField {
    }

    /**
     * Abstraction of a string encryptor.
     */
    public static interface StringEncryptor {
        public String encrypt(String content);
    }

    public static class PlainEncryptor implements StringEncryptor {
        @Override
        public String encrypt(String content) {
            return content;
        }
    }

    /**
     * Encrypts with one AesCipherHelper built per encryptor, returning Base64 text or null on
     * failure.
     */
    public static class AesEncryptor implements StringEncryptor {
        private final AesCipherHelper cipher;

        public AesEncryptor(String password, int keySize) {
            this.cipher = new AesCipherHelper(password, keySize);
        }

        @Override
        public String encrypt(String content) {
            return cipher.encryptToString(content);
        }
    }

    private final static String TRANSFORMATION = "AES/ECB/PKCS7Padding";
    public final static String METHOD_TYPE_E1 = "E1";
    public final static String METHOD_TYPE_E2 = "E2";
    public final static String METHOD_TYPE_E3 = "E3";

    @MaybeNull
    private String method;
    @MaybeNull
    private Integer index;
    @MaybeNull
    private String key;

    /**
     * Collects the fields for the private Builder-based constructor, which reads them through the
     * static getters.
     */
    static public class Builder {
        private String method;
        private Integer index;
        private String key;

        static String getMethod(Builder builder) {
            return builder.method;
        }

        static Integer getIndex(Builder builder) {
            return builder.index;
        }

        static String getKey(Builder builder) {
            return builder.key;
        }

        public Builder setMethod(String method) {
            this.method = method;
            return this;
        }

        public Builder setIndex(Integer index) {
            this.index = index;
            return this;
        }

        public Builder setKey(String key) {
            this.key = key;
            return this;
        }

        /**
         * Example: "E1,5,abc" sets method E1, index 5 and key abc, while "E3,2" leaves any earlier
         * key in place. Empty input or fewer than two parts leave the builder unchanged. A
         * non-numeric index throws NumberFormatException out of this method after the method has
         * already been set, because only PatternSyntaxException is caught.
         */
        public Builder parse(String storagedString) {
            if (UrlUtils.isEmpty(storagedString)) {
                return this;
            }
            try {
                final String[] parts = storagedString.split(",");
                if (parts == null || parts.length < 2) {
                    return this;
                }
                this.method = parts[0];
                this.index = Integer.valueOf(parts[1]);
                if (parts.length > 2) {
                    this.key = parts[2];
                }
            } catch (PatternSyntaxException e) {
                getLogger().error("Exception\n", e);
            }
            return this;
        }

        /**
         * Any exception from construction is logged and yields null. Fields are copied without
         * checks, so call isValid on the result.
         */
        public BraravikCipherBean build() {
            try {
                return new BraravikCipherBean(this);
            } catch (Exception e) {
                getLogger().error("Exception\n", e);
                return null;
            }
        }

        @Deprecated
        public BraravikCipherBean fromEntry(AbstractMap.SimpleEntry<String, String> entry) {
            try {
                return new BraravikCipherBean(entry);
            } catch (Exception e) {
                getLogger().error("Exception\n", e);
                return null;
            }
        }
    }

    /**
     * Returns the last num characters, or the whole string when it is shorter: ("abcdef", 4) gives
     * "cdef" and ("ab", 4) gives "ab". Null, empty input or a non-positive num give "".
     */
    static private String takeLastChars(String s, final int num) {
        if (s == null || s.isEmpty() || num <= 0) {
            return "";
        }

        final int reserved = (s.length() > num) ? (s.length() - num) : 0;
        if (reserved != 0) {
            s = s.substring(reserved);
        }
        return s;
    }

    /**
     * E3 and unknown methods give null; only unknown methods are logged.
     */
    @Deprecated
    public String getTransformation() {
        if (method == null) {
            return null;
        }
        switch (method) {
            case METHOD_TYPE_E1:
            case METHOD_TYPE_E2:
                return TRANSFORMATION;
            case METHOD_TYPE_E3:
                break;
            default:
                getLogger().error("Unsupported method:{}", this.method);
                break;
        }
        return null;
    }

    /**
     * Yields null for invalid settings and for methods without an encryptor. E1 and E2 share the
     * same AES setup, a 256-bit key built from the stored key string.
     */
    public @MaybeNull StringEncryptor createEncryptor() {
        if (!isValid() || this.method == null) {
            return null;
        }

        switch(this.method) {
            case METHOD_TYPE_E1:
            case METHOD_TYPE_E2:
                return new AesEncryptor(key, 256);
            case METHOD_TYPE_E3:
                return new PlainEncryptor();
            default:
                return null;
        }
    }

    /**
     * Simply checks if it is a valid configuration.
     */
    public boolean isValid() {
        if (UrlUtils.isEmpty(this.method)) {
            return false;
        }
        if (this.index == null) {
            return false;
        }
        boolean isValid = false;
        switch (this.method) {
            case METHOD_TYPE_E1:
            case METHOD_TYPE_E2:
                isValid = !UrlUtils.isEmpty(this.key);
                break;
            case METHOD_TYPE_E3:
                isValid = true;
        }
        return isValid;
    }

    public Integer getIndex() {
        return index;
    }

    public String getKey() {
        return key;
    }

    /**
     * Example: method E2 with index 7 gives "E2,7". The key is never written, so parsing this
     * string back gives a bean without a key.
     */
    public String toStorageString() {
        if (!this.isValid()) {
            return null;
        }
        return this.method + "," + this.index;
    }

    public String getMethod() {
        return method;
    }

    @Override
    public String toString() {
        // Shows only the key's last four characters behind "***", so "secretKey1" prints as
        // "***Key1". A null or empty key prints as ''.
        final String lastChars = takeLastChars(key, 4);
        return "BraravikCipherBean{" +
                "method='" + method + '\'' +
                ", index=" + index +
                ", key='" + (!lastChars.isEmpty() ? ("***" + lastChars) : lastChars) + '\'' +
                '}';
    }

    @Deprecated
    private BraravikCipherBean(AbstractMap.SimpleEntry<String, String> entry) throws PatternSyntaxException {
        if (entry == null) {
            throw new IllegalArgumentException();
        }
        String info = entry.getKey();
        this.key = entry.getValue();
        if (UrlUtils.isEmpty(info)) {
            return;
        }
        final String[] parts = info.split(",");
        if (parts == null || parts.length < 2) {
            return;
        }
        this.method = parts[0];
        this.index = Integer.valueOf(parts[1]);
    }

    /**
     * Needs at least three parts, so "E1,5" leaves every field null while "E1,5,abc" fills all
     * three. A null string throws IllegalArgumentException.
     */
    private BraravikCipherBean(String storageString) throws PatternSyntaxException {
        if (storageString == null) {
            throw new IllegalArgumentException();
        }
        final String info = storageString;
        if (UrlUtils.isEmpty(info)) {
            return;
        }
        final String[] parts = info.split(",");
        if (parts == null || parts.length <= 2) {
            return;
        }
        this.method = parts[0];
        this.index = Integer.valueOf(parts[1]);
        this.key = parts[2];
    }

    private BraravikCipherBean(Builder builder) throws IllegalArgumentException {
        if (builder == null) {
            throw new IllegalArgumentException();
        }
        this.method = Builder.getMethod(builder);
        this.index = Builder.getIndex(builder);
        this.key = Builder.getKey(builder);
    }
}
