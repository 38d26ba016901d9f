/*
 * LoginRequest bundles an account with a mode and, optionally, a TaskResult and certificates.
 * Every factory goes through the Builder, and the private constructor rejects a missing account,
 * so each built request has one. Task and certificates may be null, and mode is 0 when it is never
 * set. All fields are final and cannot be reassigned after build.
 */
package com.galsario.remote;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.braravik.task.TaskResult;

import java.security.cert.X509Certificate;

public class LoginRequest {
    private final AccountItem account;
    @Nullable
    private final X509Certificate[] certificates;
    @Nullable
    private final TaskResult task;
    private final int mode;

    /**
     * Login and logout differ only in mode, 1 versus 2; neither carries a task or certificates.
     */
    public static LoginRequest createLogin(@NonNull AccountItem account) {
        return new Builder().withAccount(account).withMode(1).build();
    }

    public static LoginRequest createLogout(@NonNull AccountItem account) {
        return new Builder().withAccount(account).withMode(2).build();
    }

    public static LoginRequest createWithTaskAndCertificates(@NonNull AccountItem account,
                                                             @Nullable TaskResult task,
                                                             int mode,
                                                             @Nullable X509Certificate[] certificates) {
        // The general form: each other factory is this call with some arguments left out or null.
        return new Builder()
                .withAccount(account)
                .withTask(task)
                .withMode(mode)
                .withCertificates(certificates)
                .build();
    }

    public static LoginRequest createWithTask(@NonNull AccountItem account,
                                              @Nullable TaskResult task,
                                              int mode) {
        return new Builder()
                .withAccount(account)
                .withTask(task)
                .withMode(mode)
                .build();
    }

    public static LoginRequest createWithCertificates(@NonNull AccountItem account,
                                                      int mode,
                                                      @Nullable X509Certificate[] certificates) {
        // withTask(null) matches the Builder's default, so the result is the same as leaving the
        // task out.
        return new Builder()
                .withAccount(account)
                .withTask(null)
                .withMode(mode)
                .withCertificates(certificates)
                .build();
    }

    public AccountItem getAccount() {
        return account;
    }

    /**
     * Returns the stored array itself, so a caller's changes to it show in this request.
     */
    public X509Certificate[] getCertificates() {
        return certificates;
    }

    public TaskResult getTask() {
        return task;
    }

    public int getMode() {
        return mode;
    }

    private LoginRequest(Builder builder) {
        this.task = builder.task;
        this.mode = builder.mode;
        this.account = builder.account;
        this.certificates = builder.certificates;
        // Checked after copying; build() throws IllegalArgumentException when withAccount was
        // never called or was given null.
        if (null == this.account) {
            throw new IllegalArgumentException("IllegalArgumentException, account should not null");
        }
    }

    public static class Builder {
        private AccountItem account;
        private X509Certificate[] certificates;
        private TaskResult task;
        /**
         * The mode when withMode is never called; the factories here always call it.
         */
        private int mode = 0;

        public Builder withAccount(AccountItem account) {
            this.account = account;
            return this;
        }

        public Builder withCertificates(X509Certificate[] certificates) {
            this.certificates = certificates;
            return this;
        }

        public Builder withTask(TaskResult task) {
            this.task = task;
            return this;
        }

        public Builder withMode(int mode) {
            this.mode = mode;
            return this;
        }

        public LoginRequest build() {
            return new LoginRequest(this);
        }
    }
}
