/*
 * Reads and writes the background run setting, passed as a string.
 */
package com.galsario.cmpt.preference;

public interface CmptRunSettings {
    String BACKGROUND_KEY = "SP_KEY_RUN_BACKGROUND_CMPT";

    String getRunBackground();

    void setRunBackground(String minutes);
}
