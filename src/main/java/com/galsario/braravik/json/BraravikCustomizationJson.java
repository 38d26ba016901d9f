/*
 * Holds three strings that Gson reads from package_code, theme_sha256 and theme_url; any key
 * missing from the JSON leaves its getter returning null.
 */
package com.galsario.braravik.json;

import com.google.gson.annotations.SerializedName;

public class BraravikCustomizationJson {
    @SerializedName("package_code")
    private String packageCode;

    @SerializedName("theme_sha256")
    private String themeSha;

    @SerializedName("theme_url")
    private String themeUrl;

    public String getPackageCode() {
        return packageCode;
    }

    public String getThemeSha() {
        return themeSha;
    }

    public String getThemeUrl() {
        return themeUrl;
    }
}
