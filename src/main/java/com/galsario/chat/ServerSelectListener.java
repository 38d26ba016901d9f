/*
 * Callback that receives a chosen server, marked non-null, together with a session key string.
 */
package com.galsario.chat;

import androidx.annotation.NonNull;

import com.galsario.remote.bean.ServerBean;

public interface ServerSelectListener {
    void onServerSelected(@NonNull ServerBean serverBean, String sessionKey);
}
