/*
 * Int codes in two bands, 200 to 203 and 400 to 402, plus a marker kept only in source.
 */
package constants;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface HttpLikeCodes {
    int first = 200;
    int second = 201;
    int third = 202;
    int fourth = 203;
    int fifth = 400;
    int sixth = 401;
    int seventh = 402;
    @Retention(RetentionPolicy.SOURCE)
    public @interface SourceMarker {
    }
}
