/*
 * Supplies the CmptRunSettings instance through a getter named getChatPreference.
 */
package com.galsario.cmpt;

import com.galsario.cmpt.preference.CmptRunSettings;

public interface CmptComponent {

    CmptRunSettings getChatPreference();
}
