package com.galsario.remote.login;

import com.galsario.remote.utils.HostHashUtils;

/**
 * The default implement converts plain text of account used to be a unique id via a hash function.
 */
public class DefaultAccountEncoder implements AccountEncoder {

    /**
     * Implement of {@link AccountEncoder#convert(String)}
     *
     * @param account plain text of account
     * @return hashed of account
     * @see HostHashUtils#hashHostPort(boolean, String, String)
     */
    @Override
    public String convert(String account) {
        // Hashes the account alone: enterprise flag false and no server address, so the id does
        // not depend on any server.
        return HostHashUtils.hashHostPort(false, account, null);
    }
}
