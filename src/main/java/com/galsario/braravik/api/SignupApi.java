/*
 * Builds a POST signup request to "user". The email is sent as is, and the password and its
 * confirmation are encrypted with AES when the auth manager supplies a valid key. In that case the
 * key's method and index are sent alongside, and otherwise the two password values are sent
 * unchanged.
 */
package com.galsario.braravik.api;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.executor.BraravikHttpRequest.BraravikHttpMethod;
import com.galsario.braravik.keystore.AesCipherHelper;
import com.galsario.braravik.keystore.BraravikCipherBean;

/**
 * These fields keep the constructor arguments; they are only read inside the constructor to build
 * the form parameters.
 */
public class SignupApi extends BraravikApi {
    // Required parameters
    private String email;
    private String password;
    private String passwordConfirmation;

    public SignupApi(BraravikClient client,
                     String email,
                     String password,
                     String passwordConfirmation) {
        super(client);

        // Set required variables
        this.email = email;
        this.password = password;
        this.passwordConfirmation = passwordConfirmation;

        setPath("user");

        addFormParam("email", this.email);

        // The encryption branch runs only when getKey returns a non-null bean whose isValid is
        // true.
        BraravikCipherBean cipherBean = client.getAuthManager().getKey();
        if ((cipherBean != null) && cipherBean.isValid()) {
            addFormParam("auth_m", cipherBean.getMethod());
            addFormParam("auth_i", String.valueOf(cipherBean.getIndex()));
            // One helper, built from the bean's key with 256 as its second argument, encrypts both
            // password and confirmation, so the two always share the same key, method and index.
            AesCipherHelper helper = new AesCipherHelper(cipherBean.getKey(), 256);
            final String encryptedPassword = helper.encryptToString(this.password);
            final String confirmation = helper.encryptToString(this.passwordConfirmation);
            addFormParam("password", encryptedPassword);
            addFormParam("password_confirmation", confirmation);
        } else {
            // Without a usable key no auth_m or auth_i parameters are added, and the two values go
            // out exactly as passed in.
            addFormParam("password", this.password);
            addFormParam("password_confirmation", this.passwordConfirmation);
        }
    }

    @Override
    public int getApiCode() { return 1; }

    @Override
    public String getEndpointName() { return "signup"; }

    @Override
    public boolean requiresAuth() { return false; }

    @Override
    public BraravikHttpMethod getHttpMethod() { return BraravikHttpMethod.POST; }
}
