/*
 * Groups fixed int codes under three nested interfaces, Type, Mode and Flag, plus one top-level
 * MASK value. The class holds no state and no logic, so callers read these codes as compile-time
 * constants.
 */
package braravik.constants;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class Constants
{
    /**
     * Evaluates to 0x88, that is 136, at compile time.
     */
    public final static int MASK = 0x44 << 1;

    public interface Type {
        int TYPE_A = 0;
        int TYPE_B = 1;
        int TYPE_C = 2;
        int TYPE_D = 3;
        int TYPE_E = 4;
        int TYPE_F = 5;
        int TYPE_G = 6;

        /**
         * SOURCE retention means the compiler discards this marker, so it leaves nothing in class
         * files and cannot be seen at run time; the same holds for ModeDef and FlagDef.
         */
        @Retention(RetentionPolicy.SOURCE)
        @interface TypeDef { }
    }

    public interface Mode {
        int MODE_A = 0;
        int MODE_B = 1;
        int MODE_C = 2;
        int MODE_D = 3;
        int MODE_E = 4;
        int MODE_F = 5;

        @Retention(RetentionPolicy.SOURCE)
        @interface ModeDef { }
    }

    public interface Flag {
        int FLAG_A = 0x0;       // 0;
        int FLAG_B = 0x1;       // 1;
        int FLAG_C = 0x2;       // 2;
        int FLAG_D = 0x3;       // 3;
        int FLAG_E = 0xf6;      // 246;
        int FLAG_F = 0xf7;      // 247;
        int FLAG_G = 0xf8;      // 248;
        int FLAG_H = 0xf9;      // 249;
        int FLAG_I = 0xfa;      // 250;
        int FLAG_J = 0xfb;      // 251;
        int FLAG_K = 0xfc;      // 252;
        int FLAG_L = 0xfd;      // 253;
        int FLAG_M = 0xfe;      // 254;
        int FLAG_N = 0xff;      // 255;
        /**
         * The other flags fit in one unsigned byte (0 to 3 and 246 to 255), but this value is
         * 32768 and needs at least 16 bits.
         */
        int FLAG_O = 0x8000;

        @Retention(RetentionPolicy.SOURCE)
        @interface FlagDef { }
    }
}
