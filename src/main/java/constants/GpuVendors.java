/*
 * Seven display strings. first and sixth hold the same text, so equals() cannot tell them apart.
 */
package constants;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface GpuVendors {
    String first = "Software";
    String second = "nVidia";
    String third = "AMD";
    String fourth = "Intel";
    String fifth = "Other";
    String sixth = "Software";
    String seventh = "Hardware";

    @Retention(RetentionPolicy.SOURCE)
    public @interface SourceMarker {
    }
}
