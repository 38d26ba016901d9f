package com.galsario.remote.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

import drawables.DrawableHelper;

/**
 * <code>ResourceCache</code> class serves as a proxy to get resource either bitmap or drawable
 * between GC cycle; when {@linkplain ResourceCache#getBitmap(Integer,Resources)} or
 * {@linkplain ResourceCache#getDrawable(Context,Integer)} is called it will return the match
 * resource being cached or load it into cache.
 */
public class ResourceCache {
    private boolean cacheEnabled = true;
    /**
     * Values are held weakly, so a get can return null even while caching is enabled, once the
     * referent has been collected.
     */
    private WeakHashMap<Integer, WeakReference<Bitmap>> bitmaps = new WeakHashMap<>();
    private WeakHashMap<Integer, WeakReference<Drawable>> drawables = new WeakHashMap<>();

    /**
     * This leaves the map null. Any getDrawable after release() throws NullPointerException, so
     * release() must be the last call.
     */
    private void releaseDrawables() {
        this.drawables.clear();
        this.drawables = null;
    }

    private void recycleBitmaps() {
        for (Map.Entry<Integer, WeakReference<Bitmap>> entry : this.bitmaps.entrySet()) {
            // The catch is per entry, so one failing recycle does not stop the remaining bitmaps
            // from being recycled.
            try {
                Bitmap b = entry.getValue().get();
                if (null != b) {
                    b.recycle();
                }
            } catch (Exception e) {
                //ignore
            }
        }
        this.bitmaps.clear();
        // After release(), getBitmap throws NullPointerException for the same reason as drawables.
        this.bitmaps = null;
    }

    /**
     * To get the specified bitmap resource with the specified resource id.
     *
     * @param id the resource id
     * @param r  the retriever
     * @return the match bitmap, or null if the cache is disabled
     */
    public Bitmap getBitmap(Integer id, Resources r) {
        if (this.cacheEnabled) {
            if (!this.bitmaps.containsKey(id)) {
                this.bitmaps.put(id, new WeakReference<Bitmap>(BitmapFactory.decodeResource(r, id)));
            }
            return this.bitmaps.get(id).get();
        } else {
            return null;
        }
    }

    /**
     * To get the specified drawable resource with the specified resource id.
     *
     * @param c  the context
     * @param id the resource id
     * @return the match drawable, or null if the cache is disabled
     */
    public Drawable getDrawable(Context c, Integer id) {
        if (this.cacheEnabled) {
            if (!this.drawables.containsKey(id)) {
                this.drawables.put(id, new WeakReference<Drawable>(DrawableHelper.getDrawable(c, id)));
            }
            return this.drawables.get(id).get();
        } else {
            return null;
        }
    }

    /**
     * To release the internal caching resources.
     */
    public void release() {
        recycleBitmaps();
        releaseDrawables();
    }
}
