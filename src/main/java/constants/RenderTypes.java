/*
 * Eight distinct render type labels. first and second hold the same text as GpuVendors' first and
 * seventh.
 */
package constants;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface RenderTypes {
    String first = "Software";
    String second = "Hardware";
    String third = "Optimized";
    String fourth = "Platform";
    String fifth = "Media Projection";
    String sixth = "Knox";
    String seventh = "Zebra";
    String eighth = "Other";

    @Retention(RetentionPolicy.SOURCE)
    public @interface SourceMarker {
    }
}
