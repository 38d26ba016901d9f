/*
 * The GpuVendors list with one extra entry added before "Other". first and seventh hold the same
 * text, so equals() treats them as one value.
 */
package constants;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface Renderers {
    String first = "Software";
    String second = "nVidia";
    String third = "AMD";
    String fourth = "Intel";
    String fifth = "macOS";
    String sixth = "Other";
    String seventh = "Software";
    String eighth = "Hardware";

    @Retention(RetentionPolicy.SOURCE)
    public @interface SourceMarker {
    }
}
