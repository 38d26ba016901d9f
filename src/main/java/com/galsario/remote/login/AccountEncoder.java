package com.galsario.remote.login;

/**
 * Interface class that converts plain text of account used to be a unique id
 */
public interface AccountEncoder {

    /**
     * Equal accounts must give equal ids, since the result serves as the account's unique id.
     */
    String convert(String account);
}
