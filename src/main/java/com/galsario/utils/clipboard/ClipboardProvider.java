/*
 * FileProvider that, when created, stores its authority and a clipboard folder under the external
 * cache in static fields, and offers helpers to share a file by content URI or copy it into the
 * media store. The static getters return null until onCreate has run, so getShareUri depends on
 * the provider having started.
 */
package com.galsario.utils.clipboard;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClipboardProvider extends FileProvider {
    private static final Logger log = LoggerFactory.getLogger( "ST-Utils");

    private static String authority;

    private static File clipboardDir;

    public static String getAuthority() {
        return authority;
    }

    public static File getClipboardDir() {
        return clipboardDir;
    }

    public static Uri getShareUri(Context context, File file) {
        return FileProvider.getUriForFile(context, authority, file);
    }

    /**
     * Inserts an image row pointing at the file path, then copies the file into that row's stream
     * in 2048-byte chunks; an IOException is logged and the URI is still returned.
     */
    public static Uri saveImageToGallery(Context context, File file) {
        final ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        Uri imageUri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (OutputStream out = context.getContentResolver().openOutputStream(imageUri);
             InputStream in = new FileInputStream(file)) {
            int len = 0;
            byte[] buff = new byte[2048];
            while ((len = in.read(buff)) > 0) {
                out.write(buff, 0, len);
            }
            out.flush();
            in.close();
            out.close();
        } catch (IOException e) {
            log.error("error!", e);
        }
        return imageUri;
    }

    @Override
    public boolean onCreate() {
        // getUriForFile accepts this authority only if the manifest declares the same one.
        authority = getContext().getPackageName() + ".ClipboardProvider";
        log.info("authority:{}", authority);

        clipboardDir = new File(getContext().getExternalCacheDir(), "clipboard");
        if (!clipboardDir.exists()) {
            final boolean result = clipboardDir.mkdirs();
            log.info("create clipboard dir result:{}", result);
        }

        return super.onCreate();
    }
}
