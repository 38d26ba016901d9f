/*
 * One typed clipboard record: a format code plus either an inline byte payload or a raw file
 * descriptor. The payload is UTF-8 text, HTML or MIME description JSON, or PNG bytes. Static
 * factories set format, data and size together. Getters decode data only when the format matches
 * and return null otherwise. fd starts as CLIP_DESCRIPTOR_NO_FD, and only newImageClip2 stores a
 * real descriptor. ClipDataUtils.createClipFile also returns the negative constants as failure
 * codes.
 */
package com.galsario.remote.clipboard;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.ParcelFileDescriptor;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.remote.utils.json.GsonHolder;
import com.galsario.remote.utils.StringUtils;
import com.galsario.remote.utils.ByteUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Keep
public class SessionClipData {
    private static final Logger mLogger = LoggerFactory.getLogger("ST-Clipboard");

    private final int format;
    /**
     * size is the payload length in bytes, or the file length when fd is used. The string getters
     * read only the first size bytes of data.
     */
    private int size;
    private byte[] data;
    /**
     * The sentinels are negative, so they cannot collide with a valid descriptor, which is never
     * below zero.
     */
    public final static int CLIP_DESCRIPTOR_NO_FD = -1;
    public final static int CLIP_DESCRIPTOR_CANCEL = -2;
    public final static int CLIP_DESCRIPTOR_NOT_SUPPORTED = -3;
    private int fd;

    @Retention(RetentionPolicy.SOURCE)
    @interface ClipFormat {
    }

    /**
     * Sets only the format. data stays null and size 0 until a factory fills them.
     */
    public SessionClipData(@ClipFormat int format) {
        this.format = format;
        this.fd = CLIP_DESCRIPTOR_NO_FD;
    }

    public static SessionClipData newHtmlClip(String htmlStr) {
        SessionClipData clipData = new SessionClipData(ClipConstants.FORMAT_HTML);
        clipData.data = htmlStr.getBytes(StringUtils.UTF_8);
        clipData.size = clipData.data.length;
        return clipData;
    }

    public static SessionClipData newImageClip(String imageMIME, @NonNull ParcelFileDescriptor pfd) {
        SessionClipData clipData = new SessionClipData(ClipConstants.FORMAT_IMAGE);
        try {
            // Whatever imageMIME says, the image is decoded and re-encoded as lossless PNG, so
            // size is the PNG length and not the source file length. The quality argument 100 has
            // no effect for PNG.
            Bitmap bitmap = BitmapFactory.decodeFileDescriptor(pfd.getFileDescriptor());
            // an image that can't be decoded throws here and is left out by the caller
            try {
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
                clipData.data = byteArrayOutputStream.toByteArray();
                clipData.size = byteArrayOutputStream.size();
            } finally {
                // pfd is closed even when compression throws, so callers must not use it
                // afterwards.
                pfd.close();
            }
        } catch (IOException e) {
        }
        return clipData;
    }

    /**
     * Sends the image by descriptor instead of bytes. size takes the file length, and fd takes the
     * detached descriptor, which this record then owns. If getStatSize reports -1 or a length
     * above Integer.MAX_VALUE, such as a 3 GB file, fd stays CLIP_DESCRIPTOR_NO_FD, size stays 0,
     * and pfd keeps its descriptor.
     */
    public static SessionClipData newImageClip2(String imageMIME, @NonNull ParcelFileDescriptor pfd) {
        SessionClipData clipData = new SessionClipData(ClipConstants.FORMAT_IMAGE);

        try {
            long fdSize = pfd.getStatSize();
            if (fdSize > -1 && fdSize <= Integer.MAX_VALUE) {
                clipData.size = (int) fdSize;
                int fd = pfd.detachFd();
                clipData.fd = fd;
            }
        } catch (Exception e) {
        }

        return clipData;
    }

    /**
     * Returns null when there is no label and no MIME type, or when the JSON comes out empty. An
     * empty-string label still produces a record.
     */
    public static SessionClipData newMimeDescription(@Nullable String mimeLabel, @Nullable Collection<String> mimeTypes) {
        if (mimeLabel == null && (mimeTypes == null || mimeTypes.isEmpty())) {
            return null;
        }

        MimeDescription description = new MimeDescription();
        description.setLabel(mimeLabel);
        if (mimeTypes != null) {
            for (String mimeType : mimeTypes) {
                description.addMimeType(mimeType);
            }
        }

        // Stored as UTF-8 JSON so that getMimeDescription can parse it back into a
        // MimeDescription.
        String gsonString = GsonHolder.getGson().toJson(description);
        if (StringUtils.isEmpty(gsonString)) {
            mLogger.warn("Gson from SessionClipDescription to string failed");
            return null;
        }

        SessionClipData clipData = new SessionClipData(ClipConstants.FORMAT_MIME_DESCRIPTION);
        clipData.data = gsonString.getBytes(StringUtils.UTF_8);
        clipData.size = clipData.data.length;
        return clipData;
    }

    public static SessionClipData newTextClip(@NonNull String textStr) {
        SessionClipData clipData = new SessionClipData(ClipConstants.FORMAT_TEXT);
        clipData.data = textStr.getBytes(StringUtils.UTF_8);
        clipData.size = clipData.data.length;
        return clipData;
    }

    public byte[] getData() {
        return data;
    }
    public int getFd(){
        return fd;
    }

    public int getFormat() {
        return format;
    }

    public String getHtml() {/////maybe null
        // Decodes bytes 0 up to size of data through ByteUtils.readCStringRange. Any other format,
        // or a record with no data, gives null.
        return ClipConstants.FORMAT_HTML == format && data != null ? ByteUtils.readCStringRange(data, 0, size) : null;
    }

    /**
     * Accepts both TEXT and HTML records, which lets toString show either payload through one
     * call.
     */
    public String getHtmlText() {
        return (ClipConstants.FORMAT_HTML == format || ClipConstants.FORMAT_TEXT == format) && data != null
                ? ByteUtils.readCStringRange(data, 0, size) : null;
    }

    public MimeDescription getMimeDescription() {///// maybe null
        // The JSON is parsed again on every call, so each call returns a new MimeDescription.
        // Malformed JSON makes Gson throw.
        return (ClipConstants.FORMAT_MIME_DESCRIPTION == format
                && data != null) ? GsonHolder.getGson().fromJson(new String(data, StringUtils.UTF_8), MimeDescription.class) : null;
    }

    public String getMimeDescriptionString() {///// maybe null
        return (ClipConstants.FORMAT_MIME_DESCRIPTION == format
                && data != null) ? new String(data, StringUtils.UTF_8):null;
    }

    public int getSize() {
        return size;
    }

    public String getText() {
        return ClipConstants.FORMAT_TEXT == format && data != null
                ? ByteUtils.readCStringRange(data, 0, size) : null;
    }

    @Override
    public String toString() {
        // Image and other records print only format, size and fd, never their bytes.
        StringBuffer sb = new StringBuffer();
        sb.append("SessionClipData{");
        sb.append("format:" + format);
        sb.append(", size:" + size);
        sb.append(", fd:" + fd);
        switch (format){
            case ClipConstants.FORMAT_TEXT:
            case ClipConstants.FORMAT_HTML:
                sb.append(", dataStr:" + "[" + getHtmlText() + "]");
                break;
            case ClipConstants.FORMAT_MIME_DESCRIPTION:
                if(data != null)
                sb.append(", description:" + "[" + getMimeDescriptionString() + "]");
                break;
            default:
        }
        sb.append("}");
        return sb.toString();
    }
}
