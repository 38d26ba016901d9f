/*
 * Route kinds as int constants 0 to 3, with a source-only IntDef so lint limits parameters to
 * these values.
 */
package com.galsario.remote.session.builder;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface RouteTypes {
    int ROUTE_NONE = 0;
    int ROUTE_DIRECT = 1;
    int ROUTE_PROXY = 2;
    int ROUTE_RELAY = 3;

    @Retention(RetentionPolicy.SOURCE)
    @IntDef(value = {ROUTE_NONE, ROUTE_DIRECT, ROUTE_PROXY, ROUTE_RELAY})
    public @interface RouteTypeDef {
    }
}
