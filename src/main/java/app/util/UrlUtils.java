package app.util;

import com.google.common.io.BaseEncoding;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UrlUtils {

    private final static String schemePatternText = "[a-zA-z]+://";
    private final static Pattern schemePattern = Pattern.compile(schemePatternText);

    public static String encodeBytes(String str) {
        return BaseEncoding.base64().encode(str.getBytes());
    }

    public static boolean isIpAddress(String url) {
        if (isEmpty(url)) {
            return false;
        }

        return url.matches("\\d+\\.\\d+\\.\\d+\\.[0-9a-zA-Z]+");
    }

    public static String formatUserAgent(String packageName, String versionName, String os, String mac, String linuxId) {
        // Letters in the version become zeros, so "1.2b" is sent as "1.20"; trim removes outer
        // spaces left by empty trailing fields.
        versionName = versionName.replaceAll("[a-zA-Z]", "0");
        return String.format("%s/%s %s %s %s", packageName, versionName, os, mac, linuxId).trim();
    }

    /**
     * Fix {@code urlText} with http/https protocol, and also check if it's a valid url
     */
    public static URL toUrl(String urlText) {
        if (isEmpty(urlText)) {
            throw new NullPointerException("address is empty");
        }

        Matcher m = schemePattern.matcher(urlText);
        if (!m.find()) {
            urlText = "https://" + urlText;
        } else if (m.groupCount() > 1) {
            throw new IllegalArgumentException("invalid address: " + urlText);
        } else {
            String schema = m.group(0);
            if (!urlText.startsWith(schema)) {
                throw new IllegalArgumentException("invalid address: " + urlText);
            }

            if (!schema.equalsIgnoreCase("https://") &&
                    !schema.equalsIgnoreCase("http://")) {
                throw new IllegalArgumentException("unsupported schema: " + schema + " of " + urlText);
            }
        }

        try {
            URL parsedUrl = new URL(urlText);
            // getPort returns -1 when the URL names no port, so that case passes this check.
            if (parsedUrl.getPort() != -1 && (parsedUrl.getPort() > 65535 || parsedUrl.getPort() < 0)) {
                throw new IllegalArgumentException("invalid port:" + parsedUrl.getPort() + "of " + parsedUrl);
            }
            return parsedUrl;
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("unsupported url: " + urlText + " - {}" + e.getMessage());
        }
    }

    public static String normalizeUrl(String base) {
        String urlBase = base;
        Matcher m = schemePattern.matcher(base);
        if (m.find()) {
            String scheme = m.group(0);
            urlBase = scheme + urlBase.substring(scheme.length()).replaceAll("/+", "/");
        }
        return urlBase;
    }

    public static int getPortOrDefault(URL url) {
        // -1 means no explicit port, so the protocol's default applies, such as 443 for https.
        if (url.getPort() == -1) {
            return url.getDefaultPort();
        } else {
            return url.getPort();
        }
    }

    public static boolean isEmpty(final CharSequence cs) {
        return cs == null || cs.length() == 0;
    }

    public static boolean isHttpUrl(URL endpoint) {
        return endpoint.getProtocol().equalsIgnoreCase("http") ||
                endpoint.getProtocol().equalsIgnoreCase("https");
    }

    public static boolean isDifferentHostOrPort(URL orig, URL redirect) {
        return redirect.getPath().equals(orig.getPath()) &&
                        (!redirect.getHost().equals(orig.getHost()) ||
                        redirect.getPort() != orig.getPort());
    }
}
