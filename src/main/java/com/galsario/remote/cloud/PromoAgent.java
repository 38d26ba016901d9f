/*
 * Tracks promo-code state per event id in one static map, one PromoStatus per id. setStatusCode
 * registers or refreshes the bean alone, while updatePromoStatus records an outcome and marks the
 * entry used. The PROMO_EVENT constants are the event ids; FreeTrialDialog looks up the Android
 * rating event.
 */
package com.galsario.remote.cloud;

import com.galsario.remote.bean.PromoCodeBean;

import java.util.HashMap;
import java.util.Map;

public final class PromoAgent {
    static final boolean DEBUG = false;
    static final String TAG = "IRISMain";

    private static Map<Integer , PromoStatus> mMap = new HashMap<Integer, PromoStatus>();

    public final static int PROMO_EVENT_RATE_US_FOR_IPHONE  = 1;
    public final static int PROMO_EVENT_RATE_US_FOR_IPAD    = 2;
    public final static int PROMO_EVENT_RATE_US_FOR_ANDROID = 3;

    /**
     * Replaces any entry for the bean's event id with a new status holding the result and retry
     * flags, and isUse set to true.
     */
    public static void updatePromoStatus(PromoCodeBean bean, boolean result, boolean retry) {
        if (bean == null)
            return;
        if (mMap == null)
            return;
        PromoStatus st = new PromoStatus();
        st.pBean = bean;
        st.Ret = result;
        st.Retry = retry;
        st.isUse = true;

        if (mMap.containsKey(bean.eventId)) {
            mMap.remove(bean.eventId);
            mMap.put(bean.eventId, st);
        } else {
            mMap.put(bean.eventId, st);
        }
    }

    /**
     * On an existing entry only the bean is swapped, so its result, retry and use flags are kept;
     * a new entry starts with all three false.
     */
    public static void setStatusCode(PromoCodeBean bean) {
        if (bean == null)
            return;
        if (mMap == null)
            return;
        if (mMap.containsKey(bean.eventId)) {
            mMap.get(bean.eventId).pBean = bean;
        } else {
            PromoStatus st = new PromoStatus();
            st.pBean = bean;
            mMap.put(bean.eventId, st);
        }
    }

    public static PromoStatus getStatus(int id) {
        if (mMap == null)
            return null;
        return mMap.get(id);
    }

    /**
     * Removes by the status's own bean event id, so the status passed in needs a non-null pBean.
     */
    public static void removeStatus(PromoStatus st) {
        if (mMap != null) {
            if (st != null) {
                mMap.remove(st.pBean.eventId);
            }
        }
    }

    public static void removeStatus(int id) {
        if (mMap != null) {
            mMap.remove(id);
        }
    }

    public static void cleanStatus(){
        if (mMap != null) {
            mMap.clear();
        }
    }

    public static class PromoStatus {
        public PromoCodeBean pBean = null;
        public boolean Ret = false;
        public boolean Retry = false;
        public boolean isUse = false;
    }
}
