package com.galsario.remote.preference;

import android.content.SharedPreferences;

import androidx.annotation.Nullable;

/**
 * The encrypted store behind AppPreferences.getSecretStore: proxy credentials, the saved account,
 * the enhanced cloud password and the device UUID.
 */
public interface SecretStore {
    @Nullable
    SharedPreferences getPrefs();

    String getPlaceholder();

    void storeCredentials(String credentials);

    String getProxyAuthUsername();

    void setProxyAuthUsername(String username);

    String getProxyAuthPassword();

    void setProxyAuthPassword(String password);

    String getCloudPwdEnhanced();

    void setCloudPwdEnhanced(String value);

    String getAccount();

    void setAccount(String value);

    String getAccountTemp();

    void setAccountTemp(String value);

    String getCloudTempPwd();

    void setCloudTempPwd(String value);

    String getDevUuid();

    void setDevUuid(String value);
}
