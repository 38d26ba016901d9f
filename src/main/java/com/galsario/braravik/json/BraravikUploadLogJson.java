/*
 * Maps a session code and an upload URL from keys equal to the field names, session_code and
 * upload_url.
 */
package com.galsario.braravik.json;

public class BraravikUploadLogJson {
    private String session_code;
    private String upload_url;

    public String getSessionCode() {
        return session_code;
    }

    public String getUploadUrl() {
        return upload_url;
    }
}
