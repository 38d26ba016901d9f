/*
 * Callback that receives an OobeInfo when it becomes available; StbDownloadView implements it.
 */
package com.galsario.remote.serverlist;

import com.galsario.remote.OobeInfo;

public interface OobeResultListener {
    void onResult(OobeInfo oobeInfo);
}
