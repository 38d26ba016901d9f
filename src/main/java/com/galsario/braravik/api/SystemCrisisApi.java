/*
 * Builds a request for a status XML document on a separate base URL. It puts the lowercased
 * product line and the default locale tag, both URL-encoded, into the path, requires no
 * authentication and reports TRUE as its default result.
 */
package com.galsario.braravik.api;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.xml.BraravikSystemcrisisXML;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.Locale;

public class SystemCrisisApi extends BraravikApi {
    @Override
    public int getApiCode() {
        return 100;
    }

    @Override
    public Type getResponseType() {
        return BraravikSystemcrisisXML.class;
    }

    public static final String BE_STATUS_URL = "https://be-status.example/";

    public SystemCrisisApi(BraravikClient client) {
        super(client);

        // Locale.US keeps lowercasing independent of the device language, so no locale-specific
        // letter mapping applies; "Pro" becomes "pro".
        String productLine = client.getProductLine().toLowerCase(Locale.US);
        // Locale.toString joins language and country with '_', which is turned into '-', so en_US
        // becomes "en-US"; a language-only locale gives just "en".
        String lang = Locale.getDefault().toString().replace('_', '-');

        setBaseUrl(BE_STATUS_URL);

        // With product line "pro" and lang "en-US" the path is
        // "be-status/pro/en-US/be-status.xml". If encoding throws, the exception is logged and no
        // path is set here.
        try {
            productLine = URLEncoder.encode(productLine, "UTF-8").replace("+", "%20");
            lang = URLEncoder.encode(lang, "UTF-8").replace("+", "%20");
            setPath(String.format("be-status/%s/%s/be-status.xml", productLine, lang));
        } catch (UnsupportedEncodingException exp) {
            log.error("Exception\n", exp);
        } catch (Exception e) {
            log.error("Exception\n", e);
        }
    }

    @Override
    public boolean requiresAuth() {
        return false;
    }

    /**
     * This request supplies Boolean.TRUE through getDefaultResult; no other request shown
     * overrides it.
     */
    @Override
    public Boolean getDefaultResult() {
        return Boolean.TRUE;
    }
}
