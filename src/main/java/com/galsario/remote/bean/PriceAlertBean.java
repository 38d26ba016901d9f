/*
 * Holds one product's purchase and timing data and answers two questions: when the remaining time
 * runs out, as a formatted date, and whether the purchase came before priceIncreaseTime while
 * aapValid is set.
 */
package com.galsario.remote.bean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PriceAlertBean {
    private final Logger log = LoggerFactory.getLogger("ST-IAP");
    private String sku;
    /**
     * Remaining time in seconds, as getExpiryDate converts it with TimeUnit.SECONDS.
     */
    private long timeLeft;
    private boolean aapValid;
    private long purchaseTime;
    private long priceIncreaseTime = 1778457600000L;

    /**
     * Adds timeLeft to the current clock, so timeLeft 86400 gives tomorrow's date as yyyy.MM.dd;
     * zero or negative returns null. The US locale keeps ASCII digits whatever the device locale
     * is.
     */
    public String getExpiryDate() {
        if (timeLeft <= 0)
            return null;

        Date dt = new Date(System.currentTimeMillis()
                + TimeUnit.SECONDS.toMillis(timeLeft));
        return new SimpleDateFormat("yyyy.MM.dd", Locale.US).format(dt);
    }

    public long getPriceIncreaseTime() {
        return priceIncreaseTime;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public String getSku() {
        return sku;
    }

    public long getTimeLeft() {
        return timeLeft;
    }

    public boolean isAapValid() {
        return aapValid;
    }

    public void setAapValid(boolean aapValid) {
        this.aapValid = aapValid;
    }

    public void setPriceIncreaseTime(long priceIncreaseTime) {
        this.priceIncreaseTime = priceIncreaseTime;
    }

    public void setPurchaseTime(long purchaseTime) {
        this.purchaseTime = purchaseTime;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public void setTimeLeft(long timeleft) {
        this.timeLeft = timeleft;
    }

    /**
     * True only when aapValid is set and 0 < purchaseTime < priceIncreaseTime; a purchaseTime
     * equal to priceIncreaseTime, or an unset 0, gives false.
     */
    public boolean isPriceAlertValid() {
        boolean valid = false;
        if (isAapValid() && (purchaseTime > 0)
                && (purchaseTime < priceIncreaseTime)) {
            valid = true;
        }

        return valid;
    }

    @Override
    public String toString() {
        return "PriceAlertBean{" +
                "purchaseTime=" + purchaseTime +
                ", sku='" + sku + '\'' +
                ", timeLeft=" + timeLeft +
                ", aapValid=" + aapValid +
                ", priceIncreaseTime=" + priceIncreaseTime +
                '}';
    }
}
