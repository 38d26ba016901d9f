/*
 * Sends one local file to a URL with an HTTP PUT, either as a single multipart form part (upload)
 * or as the raw request body labelled JSON (uploadJson). Both methods open the connection and
 * install the socket factory from the TLS settings taken at construction. Unless
 * setSkipHostnameCheck(true) was called, they also install the stored hostname verifier. They then
 * stream the file in 1024-byte chunks and read the status code. Only status 200 gives RESULT_OK;
 * other statuses give ERROR_GENERIC, exceptions go through handleException, and streams and the
 * connection are released in finally whatever the outcome.
 */
package app.upload;

import app.util.Streams;

import com.galsario.braravik.security.SslSettings;
import com.galsario.braravik.security.TrustStore;
import com.galsario.remote.ssl.FilteringSslSocketFactory;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.cert.CertPathBuilderException;
import java.security.cert.CertPathValidatorException;
import java.security.cert.CertStoreException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.UUID;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Uploader {
    private static final String CHARSET_NAME = "utf-8";
    public static final int RESULT_OK = 1;
    public static final int ERROR_GENERIC = -1;
    public static final int ERROR_SSL = -2;
    private static final Logger LOG = LoggerFactory.getLogger("ST-Braravik");
    /**
     * Captured once when the class loads, so a default verifier installed later is not picked up.
     */
    private static HostnameVerifier HOSTNAME_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();
    private File file;
    private String url;
    private SslSettings sslSettings;
    private boolean skipHostnameCheck;
    public Uploader(File file, String url) {
        this.file = file;
        this.url = url;
        // The TLS settings are fixed here, and getCertificates asks this same object for its
        // server certificates.
        this.sslSettings = TrustStore.getInstance().getDefaultClient();

    }

    private int handleException(Exception e) {
        // Certificate and TLS failures return ERROR_SSL without logging, so callers can tell them
        // apart from other exceptions, which are logged and give ERROR_GENERIC.
        if(e instanceof SSLException
             || e instanceof CertificateException
                || e instanceof CertPathBuilderException
                || e instanceof CertPathValidatorException
                || e instanceof CertStoreException) {
            return ERROR_SSL;
        }

        LOG.error("upload error:{}", e.getMessage(), e);
        return ERROR_GENERIC;
    }

    public void setSkipHostnameCheck(boolean skipHostnameCheck) {
        this.skipHostnameCheck = skipHostnameCheck;
    }

    public X509Certificate[] getCertificates() {
        return sslSettings.getServerCertificates();
    }

    public int upload() {
        // A fresh random boundary is made for each call; it goes into the Content-Type header and
        // marks the start and end of the single part in the body.
        String BOUNDARY = UUID.randomUUID().toString();

        HttpURLConnection connection = null;
        DataOutputStream dos = null;
        FileInputStream in = null;
        try {
            URL realUrl = new URL(url);
            connection = (HttpURLConnection) realUrl.openConnection();
            if(connection instanceof HttpsURLConnection) {
                FilteringSslSocketFactory factory = new FilteringSslSocketFactory(sslSettings.getSocketFactory());
                ((HttpsURLConnection)connection).setSSLSocketFactory(factory);
                if(!skipHostnameCheck) {
                    ((HttpsURLConnection)connection).setHostnameVerifier(HOSTNAME_VERIFIER);
                }
            }
            // Method and headers must be set before getOutputStream connects, because changing
            // them after the connection is made throws.
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setUseCaches(false);
            connection.setRequestMethod("PUT");
            connection.setRequestProperty("Content-Type","multipart/form-data;boundary="+BOUNDARY);

            dos = new DataOutputStream(connection.getOutputStream());
            StringBuffer sb = new StringBuffer();
            // For a file named a.log, the part opens with the boundary line, a Content-Disposition
            // line naming field file and filename a.log, and a Content-Type line. A blank line
            // then separates these headers from the raw bytes.
            sb.append("--").append(BOUNDARY).append("\r\n");
            sb.append("Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"\r\n");
            sb.append("Content-Type: application/octet-stream; charset=" + CHARSET_NAME + "\r\n\r\n");
            dos.write(sb.toString().getBytes());
            in = new FileInputStream(file);
            int bytes = 0;
            byte[] buffer = new byte[1024];
            while ((bytes = in.read(buffer)) != -1) {
                dos.write(buffer, 0, bytes);
            }
            // The CRLF ends the file bytes, and the boundary followed by two dashes closes the
            // multipart body.
            dos.write("\r\n".getBytes());
            dos.write(("--" + BOUNDARY + "--\r\n").getBytes());
            dos.flush();

            // Reading the status sends the request if needed and waits for the reply. Only 200
            // counts as success, so 201 or 204 return ERROR_GENERIC.
            int uploadResult = connection.getResponseCode();
            LOG.trace("uploadResult:{}", uploadResult);

            if (uploadResult == HttpsURLConnection.HTTP_OK) {
                return RESULT_OK;
            }
            return ERROR_GENERIC;
        } catch (Exception e) {
            return handleException(e);
        } finally {
            Streams.closeQuietly(dos);
            Streams.closeQuietly(in);
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public int uploadJson() {
        HttpURLConnection connection = null;
        DataOutputStream dos = null;
        FileInputStream in = null;
        try {
            URL realUrl = new URL(url);
            connection = (HttpURLConnection) realUrl.openConnection();
            if(connection instanceof HttpsURLConnection) {
                FilteringSslSocketFactory factory = new FilteringSslSocketFactory(sslSettings.getSocketFactory());
                ((HttpsURLConnection)connection).setSSLSocketFactory(factory);
                if(!skipHostnameCheck) {
                    ((HttpsURLConnection)connection).setHostnameVerifier(HOSTNAME_VERIFIER);
                }
            }
            // The header declares JSON, but the file bytes are sent as they are, with no check of
            // their content.
            connection.setRequestProperty("Content-Type","application/json");
            connection.setDoOutput(true);
            connection.setRequestMethod("PUT");
            dos = new DataOutputStream(connection.getOutputStream());

            in = new FileInputStream(file);
            int bytes = 0;
            byte[] buffer = new byte[1024];
            while ((bytes = in.read(buffer)) != -1) {
                dos.write(buffer, 0, bytes);
            }
            // The stream is closed here and again in finally; closing a FileInputStream a second
            // time has no further effect.
            in.close();
            dos.flush();

            int uploadResult = connection.getResponseCode();
            LOG.trace("uploadResult:{}", uploadResult);

            if (uploadResult == HttpsURLConnection.HTTP_OK) {
                return RESULT_OK;
            }
            return ERROR_GENERIC;
        } catch (Exception e) {
            return handleException(e);
        } finally {
            Streams.closeQuietly(dos);
            Streams.closeQuietly(in);
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
