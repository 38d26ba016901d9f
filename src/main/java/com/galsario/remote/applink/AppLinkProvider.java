/*
 * Defines what app links may ask of their host: an optional Crypto, new tokens and fluent token
 * builders, plus a ProviderSource that offers primary, secondary and fallback providers. The
 * nested Empty classes are do-nothing implementations. Each of their setters ignores its input and
 * returns the same object, and each of their getters returns null, so callers that hold them must
 * still handle null results.
 */
package com.galsario.remote.applink;

import androidx.annotation.Nullable;

/**
 * Supplies the crypto and token helpers used by app links
 */
public interface AppLinkProvider {
    /**
     * May be null, so callers must check it before encrypting or decrypting.
     */
    @Nullable
    Crypto getCrypto();

    Token createToken();

    TokenBuilder createBuilder();

    interface TokenBuilder {
        TokenBuilder setText(String value);
        TokenBuilder setFlags(int flags);
        TokenBuilder setBytes(byte[] data);
        TokenBuilder setSize(int ver);
        TokenBuilder setTextOptional(String text, boolean required);
        TokenBuilder setName(String name);
        TokenBuilder setData(byte[] data);
    }
    interface Token {
        Token setText(String text);
        String getText();
        Token setBytes(byte[] data);
        byte[] getBytes();
    }

    interface ProviderSource {
        AppLinkProvider getPrimary();
        AppLinkProvider getSecondary();
        AppLinkProvider getFallback();
    }

    /**
     * Returns null for all three providers rather than empty providers, so a caller that tries
     * primary, then secondary, then fallback ends up with no provider.
     */
    class EmptyProvider implements ProviderSource {
        @Override
        public AppLinkProvider getPrimary() {
            return null;
        }

        @Override
        public AppLinkProvider getSecondary() {
            return null;
        }

        @Override
        public AppLinkProvider getFallback() {
            return null;
        }
    }

    /**
     * Each setter narrows its return type to EmptyTokenBuilder, which Java allows because the
     * interface methods return the TokenBuilder supertype.
     */
    class EmptyTokenBuilder implements TokenBuilder {

        @Override
        public EmptyTokenBuilder setText(String s) {
            return this;
        }

        @Override
        public EmptyTokenBuilder setFlags(int flag) {
            return this;
        }

        @Override
        public EmptyTokenBuilder setBytes(byte[] bytes) {
            return this;
        }

        @Override
        public EmptyTokenBuilder setSize(int size) {
            return this;
        }

        @Override
        public EmptyTokenBuilder setTextOptional(String s, boolean b) {
            return this;
        }

        @Override
        public EmptyTokenBuilder setName(String name) {
            return this;
        }

        @Override
        public EmptyTokenBuilder setData(byte[] data) {
            return this;
        }
    }

    class EmptyToken implements Token {
        @Override
        public EmptyToken setText(String text) {
            return this;
        }

        @Override
        public String getText() {
            return null;
        }

        @Override
        public EmptyToken setBytes(byte[] data) {
            return this;
        }

        @Override
        public byte[] getBytes() {
            return null;
        }

    }
}
