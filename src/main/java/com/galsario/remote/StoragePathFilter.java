/*
 * Accepts any non-empty path except the configured internal and external storage roots. Matching
 * is exact string equality, so a root written with a trailing slash, or left unset, excludes
 * nothing.
 */
package com.galsario.remote;

import com.galsario.remote.utils.StringUtils;

import java.io.Serializable;

public class StoragePathFilter implements Serializable, PathFilter {

    private String internalPath;
    private String externalPath;
    @Override
    public boolean accept(String path) {
        if(!StringUtils.isEmpty(path) && !path.equals(externalPath) && !path.equals(internalPath)) { // reject root storage path folder
            return true;
        }
        return false;
    }

    public void setExternalPath(String externalPath) {
        this.externalPath = externalPath;
    }

    public void setInternalPath(String internalPath) {
        this.internalPath = internalPath;
    }
}
