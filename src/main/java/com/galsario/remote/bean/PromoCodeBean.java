package com.galsario.remote.bean;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

import java.io.Serializable;

/**
 * A promo code the cloud offers for one promo event (PromoAgent.PROMO_EVENT_*), as the getPromoCode reply carries it.
 */
@Root(name = "promo_code", strict = false)
public class PromoCodeBean implements Serializable {
    private static final long serialVersionUID = 1L;

    @Attribute(name = "event_id")
    public int eventId;
    @Attribute(name = "code")
    public String promoCode;
}
