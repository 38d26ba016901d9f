/*
 * String name constants: one test name, then twenty-six names stored as display text, some
 * containing spaces or dots. Four entries repeat another entry's text with a 2 appended. Exact
 * string comparison keeps each pair apart, but a prefix check would match both members of a pair.
 */
package constants;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface RemoteToolNames {
    /**
     * Unlike the fields below, this field's name and value are the same text.
     */
    public static final String RMM_TEST = "RMM_TEST";

    /**
     * Field names only give list order. Comparing these values with equals() is exact and
     * case-sensitive, so casing and spacing must match.
     */
    public static final String first = "Galsario";
    public static final String second = "Recomot";
    public static final String third = "Atera2";
    public static final String fourth = "Addigy2";
    public static final String fifth = "SWIF";
    public static final String sixth = "Magma3";
    public static final String seventh = "Gugenka";
    public static final String eighth = "SuperOps.ai2";
    public static final String ninth = "SyncroMSP2";
    public static final String tenth = "Banyan Hills";
    public static final String eleventh = "SuperOps.ai";
    public static final String twelfth = "Domotz";
    public static final String thirteenth = "Reevert";
    public static final String fourteenth = "TiFlux";
    public static final String fifteenth = "Continuum";
    public static final String sixteenth = "Addigy";
    public static final String seventeenth = "KACE";
    public static final String eighteenth = "B2M";
    public static final String nineteenth = "AppTec";
    public static final String twentieth = "FileWave";
    public static final String twentyFirst = "SyncroMSP";
    public static final String twentySecond = "Notify";
    public static final String twentyThird = "Ninja";
    public static final String twentyFourth = "Solution Union";
    public static final String twentyFifth = "Naverisk";
    public static final String twentySixth = "Atera";

    @Retention(RetentionPolicy.SOURCE)
    public @interface SourceMarker {
    }
}
