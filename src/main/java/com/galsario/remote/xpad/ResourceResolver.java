/*
 * Resolves the drawable names used in profiles to resource ids of the app package, and ids back to
 * entry names. Each name lookup is cached in a map that all instances share.
 */
package com.galsario.remote.xpad;

import android.content.Context;
import android.content.res.Resources;

import java.util.HashMap;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import resources.AppResourceIds;

public class ResourceResolver {
    private static final Logger LOG = LoggerFactory.getLogger("ST-XPad");

    /**
     * Keyed by the name exactly as given, so different spellings are cached separately. Failed
     * lookups are cached as 0 and not retried.
     */
    private static final HashMap<String, Integer> drawableIdCache = new HashMap<String, Integer>();

    private final String packageName;
    private final Resources resources;

    public ResourceResolver(Context context) {
        this.packageName = context.getPackageName();
        this.resources = context.getResources();
    }

    public int getPlaceholderId() {
        return AppResourceIds.Drawable2.placeholder;
    }

    public int getDrawableId(String name) {
        // A null name returns 0 without touching the cache.
        int id = 0;
        if (name != null) {
            final HashMap<String, Integer> cache = drawableIdCache;
            Integer cachedId = cache.get(name);
            if (cachedId != null) {
                id = cachedId;
            } else {
                // Example: "Pad_Up.PNG" becomes "pad_up". Lowercasing runs first, so an upper-case
                // extension is removed too, and replace drops every ".png" in the name.
                final String filename = name.toLowerCase(Locale.US).replace(".png", "");
                id = resources.getIdentifier(filename, "drawable", packageName);
                cache.put(name, id);
            }
        }
        return id;
    }

    public String getResourceName(int id) {
        String resourceName = null;
        // Id 0 stands for no resource and yields null.
        if (id != 0) {
            resourceName = resources.getResourceEntryName(id);
        }
        return resourceName;
    }

    public Resources getResources() {
        return resources;
    }
}
