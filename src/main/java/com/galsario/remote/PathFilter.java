/*
 * Decides whether a path is accepted; FileBrowserState asks it before moving to a parent path.
 */
package com.galsario.remote;

public interface PathFilter {
    boolean accept(String path);
}
