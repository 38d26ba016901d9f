/*
 * Decodes bitmaps from streams and keeps one per uid. The previous bitmap for a uid is recycled
 * before its replacement is decoded, and clear recycles every bitmap still held. The WeakHashMap
 * holds keys weakly and the values sit behind WeakReference, so an entry can vanish once nothing
 * else refers to its key string or bitmap.
 */
package com.galsario.remote.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

public class BitmapCache {
    private WeakHashMap<String, WeakReference<Bitmap>> bitmapCache = new WeakHashMap<String, WeakReference<Bitmap>>();

    private void recycleAll() {
        for (Map.Entry<String, WeakReference<Bitmap>> s : bitmapCache.entrySet()) {
            Bitmap bitmap = s.getValue().get();
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
        bitmapCache.clear();
    }

    public Bitmap decode(String uid, InputStream inputStream, BitmapFactory.Options options) {
        if (bitmapCache.containsKey(uid)) {
            Bitmap previous = bitmapCache.get(uid).get();
            if (previous != null) {
                previous.recycle();
            }
            bitmapCache.remove(uid);
        }
        bitmapCache.put(uid, new WeakReference<Bitmap>(BitmapFactory.decodeStream(inputStream, null, options)));
        return bitmapCache.get(uid).get();
    }



    public void clear() {
        recycleAll();
    }
}
