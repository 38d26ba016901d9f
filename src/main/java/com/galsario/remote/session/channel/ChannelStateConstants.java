/*
 * Names the first four auth ack codes, -1 to 2, as AuthAckNames numbers them; StateDef is a
 * source-only marker.
 */
package com.galsario.remote.session.channel;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface ChannelStateConstants {
    int DEFAULT = -1;
    int ACCEPT = 0;
    int REJECT = 1;
    int BUSY = 2;

    @Retention(RetentionPolicy.SOURCE)
    @interface StateDef {

    }
}
