/*
 * Query whose fields are public and mutable; sso is boxed and can be null.
 */
package com.galsario.remote.database;

public class SsoQuery implements DbQuery {
    public String userId;
    public Boolean sso;

    public SsoQuery(String userId, Boolean isSSO) {
        this.userId = userId;
        this.sso = isSSO;
    }
}
