/*
 * Picks one server from a handshake result by its getType value. MODE_MIN_TYPE, the default, keeps
 * the lowest type, and MODE_MAX_TYPE keeps the highest. Ties keep the earlier entry, and any other
 * mode returns the first element. A null or empty list yields null.
 */
package com.galsario.remote.session.builder;

import com.galsario.remote.bean.ServerBean;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

public class ServerSelector implements HandshakeCallback {
    public static final int MODE_MIN_TYPE = 1;
    public static final int MODE_MAX_TYPE = 2;

    @Retention(RetentionPolicy.CLASS)
    @interface SelectionMode {
    }

    private int mode = MODE_MIN_TYPE;

    public void setMode(@SelectionMode int mode) {
        this.mode = mode;
    }

    @Override
    public ServerBean select(List<ServerBean> all) {
        if (all == null || all.isEmpty()) {
            return null;
        }
        ServerBean selected = null;
        selected = all.get(0);
        if (all.size() <= 1) {
            return selected;
        }

        for (int i = 1; i < all.size(); i++) {
            ServerBean ele = all.get(i);
            boolean update;
            switch (this.mode) {
                case MODE_MIN_TYPE:
                    // The strict comparisons keep the first of equal types. With types [2, 1, 1]
                    // in min mode, index 1 is selected.
                    update = selected.getType() > ele.getType();
                    break;
                case MODE_MAX_TYPE:
                    update = selected.getType() < ele.getType();
                    break;
                default:
                    update = false;
            }
            if (update) {
                selected = ele;
            }
        }

        return selected;
    }
}
