/*
 * Chooses how to start a task for an incoming link by comparing it with what was launched last.
 * Callers fill a Builder with the previous and new uri and account plus two flags, and build()
 * copies them into final fields. getLaunchMode then applies its rules in a fixed priority: app
 * exit first, then a missing new uri, then identical uris, and last the account comparison.
 */
package com.galsario.remote.applink;

import com.galsario.remote.utils.ObjectsExt;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultLaunchModeProvider implements LaunchModeProvider {
    private final Logger  logger = LoggerFactory.getLogger("ST-Remote");
    private final String  lastUri;
    private final String  newUri;
    private final String  lastAccount;
    private final String  newAccount;
    private final boolean hasAppExit;
    private final boolean shortcutMode;

    /**
     * TASK_DEFAULT is never returned. Example: lastUri "a", newUri "b", lastAccount "bob" and
     * newAccount null give TASK_NEW_SKIP_LOGIN; the same inputs with newAccount "amy" give
     * TASK_NEW.
     */
    @Override
    public LaunchMode getLaunchMode() {
        // new task for app exit
        if (hasAppExit)
            return LaunchMode.TASK_NEW;

        // no new uri specified
        if (newUri == null) {
            logger.warn("launch-uri is null");
            // Without a uri, shortcut launches still get a fresh task, while other launches reuse
            // the single one.
            return shortcutMode ? LaunchMode.TASK_NEW : LaunchMode.TASK_SINGLE;
        }

        // same uri launch
        if (ObjectsExt.nullSafeEquals(lastUri, newUri))
            return LaunchMode.TASK_SINGLE;

        // same or unspecified account: launch new task without login
        if (lastAccount != null) {
            // Both accounts were lowercased in the builder, so "Bob" and "bob" count as the same
            // account here.
            if (ObjectsExt.nullSafeEquals(this.lastAccount, this.newAccount) || this.newAccount == null) {
                return LaunchMode.TASK_NEW_SKIP_LOGIN;
            } else {
                // launch new task with different account
                return LaunchMode.TASK_NEW;
            }
        }

        // Reached when no previous account is known, whatever the new account is.
        return LaunchMode.TASK_NEW;
    }

    private DefaultLaunchModeProvider(Builder builder) {
        lastUri = builder.lastUri;
        newUri = builder.newUri;
        lastAccount = builder.lastAccount;
        newAccount = builder.newAccount;
        hasAppExit = builder.hasAppExit;
        shortcutMode = builder.shortcutMode;
    }

    public static class Builder {
        private String  lastUri;
        private String  newUri;
        private String  lastAccount;
        private String  newAccount;
        private boolean hasAppExit;
        private boolean shortcutMode;

        public DefaultLaunchModeProvider build() {
            return new DefaultLaunchModeProvider(this);
        }

        public Builder setHasAppExit(boolean hasAppExit) {
            this.hasAppExit = hasAppExit;
            return this;
        }

        /**
         * Lowercasing with Locale.US keeps the comparison independent of the device locale; under
         * a Turkish locale, for example, "I" would lowercase differently.
         */
        public Builder setLastAccount(String lastAccount) {
            this.lastAccount = lastAccount != null ? lastAccount.toLowerCase(Locale.US) : null;
            return this;
        }

        public Builder setLastUri(String lastUri) {
            this.lastUri = lastUri;
            return this;
        }

        public Builder setNewAccount(String newAccount) {
            this.newAccount = newAccount != null ? newAccount.toLowerCase(Locale.US) : null;
            return this;
        }

        public Builder setNewUri(String newUri) {
            this.newUri = newUri;
            return this;
        }

        public Builder setShortcutMode(boolean shortcutMode) {
            this.shortcutMode = shortcutMode;
            return this;
        }
    }
}
