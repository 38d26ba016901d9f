package com.galsario.remote.session.builder;

import androidx.annotation.NonNull;

import com.galsario.remote.bean.ServerBean;

import java.util.List;

/**
 * Receives a non-null list of candidates and returns the chosen ServerBean.
 */
public interface HandshakeCallback {
    /**
     * 從 ServerBean 列表中選出一個。
     *
     * @param beans 候選的 ServerBean 列表
     * @return 選出的 ServerBean
     */
    ServerBean select(@NonNull List<ServerBean> beans);

}
