/*
 * Keeps a shared, static list of FeatureBean entries, set from outside, and answers per-feature
 * questions by matching each bean's code against a pattern string. featureStatus gives the raw
 * status of the first match, or -2 when the list is unset or has no match. featureIsValid and
 * getFeatureStatus build on that code: -1 and 0 count as valid, 1 means expired, and any other
 * value is unknown. For status 0, getFeatureStatus also reads the time-left and time-base values
 * to show either a day countdown or an expiry date.
 */
package com.galsario.remote.cloud;

import android.content.Context;

import com.galsario.remote.bean.FeatureBean;
import com.galsario.remote.v2.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class FeatureChecker {
    static final boolean DEBUG = false;
    static final String TAG = "IRISMain";

    /**
     * Null until setFeatureList is called and again after clearFeatureList; every lookup below
     * treats null as "no features".
     */
    private static List<FeatureBean> mList;
    private static String[] mFeatureShop = {"anywhere_access"};

    public static void setFeatureList(List<FeatureBean> fList) {
        mList = fList;
    }

    /**
     * Returns the same array the class holds, not a copy.
     */
    public static String[] getFeatureShopList() {
        return mFeatureShop;
    }

    /**
     * Gives the caller its own copy of the list, so changing the copy leaves the shared list as it
     * was; null while no list is set.
     */
    public static List<FeatureBean> getFeatureList() {
        List<FeatureBean> res = null;
        if (mList != null) {
            res = new ArrayList<FeatureBean>(mList);
        }
        return res;
    }

    public static void clearFeatureList() {
        mList = null;
    }

    public static int featureStatus(String pattern) {
        int ret = -2;
        if (mList != null) {
            // Counts the beans passed before a match; it stays below the list size only when the
            // loop broke on a match.
            int i = 0;
            for (FeatureBean feature : mList) {
                if (feature.getCode().equals(pattern) == true) {
                    ret = feature.getStatus();
                    break;
                }
                i++;
            }
            if (i == mList.size())
                ret = -2;
        }
        return ret;
    }

    /**
     * Statuses -1 (no date) and 0 (dated) are both valid; -2 (absent), 1 (expired) and any other
     * value are not.
     */
    public static boolean featureIsValid(String pattern) {
        boolean ret = false;
        int st = featureStatus(pattern);
        if (-1 == st || 0 == st)
            ret = true;
        return ret;
    }

    /**
     * Time-left value of the first bean whose code equals the pattern, or -1 when there is no list
     * or no match.
     */
    public static long featureExpireSec(String pattern) {
        long millSec = -1;
        if (mList != null) {
            for (FeatureBean f : mList) {
                if (f.getCode().equals(pattern) == true) {
                    millSec = f.getTimeLeftValue();
                    break;
                }
            }
        }
        return millSec;
    }
    /**
     * Same lookup as featureExpireSec, but returns the time-base value.
     */
    public static long featureBaseSec(String pattern) {
        long millSec = -1;
        if (mList != null) {
            for (FeatureBean f : mList) {
                if (f.getCode().equals(pattern) == true) {
                    millSec = f.getTimeBaseValue();
                    break;
                }
            }
        }
        return millSec;
    }

    /**
     * Returns null only when no context is given; otherwise a localized string picked by
     * featureStatus.
     */
    public static String getFeatureStatus(String pattern, Context context) {
        String ret = null;
        if (null == context)
            return ret;
        ret = context.getResources().getString(R.string.feature_status_not_purchased);
        switch (featureStatus(pattern)) {
            case -2:
                ret = context.getResources().getString(R.string.feature_status_not_purchased);
                break;
            case -1:
                ret = context.getResources().getString(R.string.feature_status_no_date);
                break;
            case 0:
                long remain = featureExpireSec(pattern);
                if (-1 == remain) {
                    ret = context.getResources().getString(R.string.feature_status_no_date);
                    break;
                }
                // The remaining time is taken as seconds: under one week it shows whole days plus
                // one, so 90000 s gives 90000/86400 = 1, shown as 2; 604800 s or more falls to the
                // date branch.
                if (remain < 7*24*3600) {
                    String day = String.format(context.getResources().getString(R.string.feature_status_expires_countdown), (int)(remain/(24*3600)) + 1);
                    ret = day;
                } else {
                    SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy.MM.dd");
                    long baseTime = featureBaseSec(pattern);
                    // The base value is used as epoch milliseconds, so the seconds left are scaled
                    // by 1000 before being added.
                    String date = sDateFormat.format(new Date(baseTime + (remain*1000)));
                    ret = context.getResources().getString(R.string.feature_status_expires_date) + " " + date;
                }
                break;
            case 1:
                ret = context.getResources().getString(R.string.feature_status_expired);
                break;
            default :
                ret = context.getResources().getString(R.string.feature_status_unknown);
                break;
        }
        return ret;
    }
}
