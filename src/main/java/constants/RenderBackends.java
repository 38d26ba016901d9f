/*
 * Nine backend labels as strings. The first four pair two prefixes with two suffixes, and the
 * other five are single words.
 */
package constants;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface RenderBackends {
    String first = "D3D with RGB";
    String second = "D3D with YUV";
    String third = "SDL with RGB";
    String fourth = "SDL with YUV";
    String fifth = "Software";
    String sixth = "Optimized";
    String seventh = "Surface";
    String eighth = "Native";
    String ninth = "Canvas";

    @Retention(RetentionPolicy.SOURCE)
    public @interface SourceMarker {
    }
}
