/*
 * Reads an SOS app-link Uri the same way as SosAppLink. The SOS code is taken from the "sos_code"
 * parameter, and the nested builder writes under that same key. The builder passes a different
 * number to its base builder.
 */
package applink;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.remote.applink.StandardAppLink;

public class SosAppLinkAlt extends StandardAppLink {
    private static final String RMM_CODE_KEY = "rmm_code";
    private static final String RMM_TOKEN_KEY = "rmm_token";
    private static final String RMM_SESSION_PWD_KEY = "rmm_session_pwd";
    private static final String RMM_CALLBACK_KEY = "rmm_callback";
    private static final String RMM_SESSION_ID_KEY = "rmm_sessionid";
    private static final String SOS_CODE_KEY = "sos_code";
    private static final String DISPLAY_NAME_KEY = "displayname";
    private static final String COMPUTER_NAME_KEY = "computername";

    public SosAppLinkAlt(@NonNull Uri uri) {
        super(uri);
    }

    @Override
    public boolean isNotE3Auth() {
        // This variant also always reports false, regardless of the Uri.
        return false;
    }

    @Override
    @Nullable
    public String getSos() {
        // Reads the "sos_code" parameter through the inherited getParameter helper, and the result
        // is marked nullable.
        return getParameter(SOS_CODE_KEY);
    }

    public static class SosAppLinkAltBuilder extends StandardAppLink.StandardBuilder {

        public SosAppLinkAltBuilder() {
            // Passes 4 to StandardBuilder, where its meaning is defined, while SosAppLinkBuilder
            // passes 3.
            super(4);
        }

        @Override
        public StandardAppLink.StandardBuilder setSos(String sos) {
            // Writes the code under the same key that getSos reads and returns the builder for
            // chaining.
            params.put(SOS_CODE_KEY, sos);
            return this;
        }

    }
}
