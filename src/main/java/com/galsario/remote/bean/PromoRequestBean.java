package com.galsario.remote.bean;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

import java.io.Serializable;

/**
 * Why the cloud refused a promo code: the title and message that the failed-promo dialog shows.
 */
@Root(name = "promo", strict = false)
public class PromoRequestBean implements Serializable {
    private static final long serialVersionUID = 1L;

    @Attribute(name = "title", required = false)
    public String promoTitle;
    @Attribute(name = "message", required = false)
    public String promoMsg;
}
