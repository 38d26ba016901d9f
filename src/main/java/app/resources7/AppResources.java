/*
 * Holds integer resource identifiers, with one static nested class per resource type, and each
 * field's value matches the digits in its name. Nothing is computed; the nested classes only group
 * the fields, and every class here has a private constructor so none can be instantiated. The
 * fields are not final, so they are not compile-time constants. Each read fetches the current
 * value at run time, and an assignment anywhere changes it for every reader. They also cannot
 * serve as switch case labels or annotation arguments.
 */
package app.resources7;

/**
 * Resource identifiers, grouped by resource type.
 */
public final class AppResources {
    /**
     * Private, so the holder is only reached through its nested classes. Each nested class blocks
     * instantiation the same way.
     */
    private AppResources() {
    }

    /**
     * Static nested classes need no outer instance, so callers refer to a field as
     * AppResources.AnimRes followed by the field name.
     */
    public static final class AnimRes {
        public static int anim2130771996 = 2130771996;
        public static int anim2130771997 = 2130771997;

        private AnimRes() {
        }
    }

    public static final class ArrayRes {
        public static int array2130903062 = 2130903062;
        public static int array2130903064 = 2130903064;

        private ArrayRes() {
        }
    }

    /**
     * The fields here are not in ascending order of value. Callers look them up by name, so their
     * order has no effect.
     */
    public static final class ColorRes {
        public static int color2131100563 = 2131100563;
        public static int color2131100586 = 2131100586;
        public static int color2131100587 = 2131100587;
        public static int color2131100599 = 2131100599;
        public static int color2131100600 = 2131100600;
        public static int color2131100657 = 2131100657;
        public static int color2131099680 = 2131099680;
        public static int color2131099686 = 2131099686;
        public static int color2131099720 = 2131099720;
        public static int color2131099725 = 2131099725;
        public static int color2131099727 = 2131099727;
        public static int color2131099732 = 2131099732;
        public static int color2131099733 = 2131099733;
        public static int color2131099801 = 2131099801;
        public static int color2131099805 = 2131099805;
        public static int color2131099809 = 2131099809;
        public static int color2131099810 = 2131099810;
        public static int color2131099811 = 2131099811;
        public static int color2131099812 = 2131099812;
        public static int color2131099813 = 2131099813;
        public static int color2131099814 = 2131099814;
        public static int color2131099815 = 2131099815;
        public static int color2131099819 = 2131099819;
        public static int color2131099822 = 2131099822;
        public static int color2131099823 = 2131099823;
        public static int color2131099830 = 2131099830;
        public static int color2131099831 = 2131099831;
        public static int color2131099836 = 2131099836;
        public static int color2131099854 = 2131099854;
        public static int color2131100466 = 2131100466;
        public static int color2131100556 = 2131100556;
        public static int color2131100562 = 2131100562;

        private ColorRes() {
        }
    }

    public static final class DimenRes {
        public static int dimen2131165332 = 2131165332;
        public static int dimen2131165339 = 2131165339;
        public static int dimen2131165340 = 2131165340;
        public static int dimen2131165341 = 2131165341;

        /**
         * Declared like the others in this group. The blank line before it changes nothing.
         */
        public static int dimen2131166020 = 2131166020;

        private DimenRes() {
        }
    }

    public static final class DrawableRes {
        public static int drawable2131231493 = 2131231493;
        public static int drawable2131231494 = 2131231494;
        public static int drawable2131231495 = 2131231495;
        public static int drawable2131231496 = 2131231496;
        public static int drawable2131231497 = 2131231497;
        public static int drawable2131231498 = 2131231498;
        public static int drawable2131231499 = 2131231499;
        public static int drawable2131231500 = 2131231500;
        public static int drawable2131231501 = 2131231501;
        public static int drawable2131231503 = 2131231503;
        public static int drawable2131231506 = 2131231506;
        public static int drawable2131231511 = 2131231511;
        public static int drawable2131231512 = 2131231512;
        public static int drawable2131231513 = 2131231513;
        public static int drawable2131231514 = 2131231514;
        public static int drawable2131231515 = 2131231515;
        public static int drawable2131231612 = 2131231612;
        public static int drawable2131231613 = 2131231613;
        public static int drawable2131231614 = 2131231614;
        public static int drawable2131231615 = 2131231615;
        public static int drawable2131231616 = 2131231616;
        public static int drawable2131231617 = 2131231617;
        public static int drawable2131231618 = 2131231618;
        public static int drawable2131231619 = 2131231619;
        public static int drawable2131231620 = 2131231620;
        public static int drawable2131231625 = 2131231625;
        /**
         * From here the declarations alternate between two ranges of values. Lookups go by field
         * name, so the order is irrelevant.
         */
        public static int drawable2131231011 = 2131231011;
        public static int drawable2131231687 = 2131231687;
        public static int drawable2131231012 = 2131231012;
        public static int drawable2131231688 = 2131231688;
        public static int drawable2131231287 = 2131231287;
        public static int drawable2131231705 = 2131231705;
        public static int drawable2131231288 = 2131231288;
        public static int drawable2131231706 = 2131231706;
        public static int drawable2131231368 = 2131231368;
        public static int drawable2131231707 = 2131231707;
        public static int drawable2131231415 = 2131231415;
        public static int drawable2131231708 = 2131231708;
        public static int drawable2131231468 = 2131231468;
        public static int drawable2131231814 = 2131231814;
        public static int drawable2131231474 = 2131231474;
        public static int drawable2131231821 = 2131231821;
        public static int drawable2131231475 = 2131231475;
        public static int drawable2131231857 = 2131231857;
        public static int drawable2131231476 = 2131231476;
        public static int drawable2131231955 = 2131231955;
        public static int drawable2131231477 = 2131231477;
        public static int drawable2131232033 = 2131232033;
        public static int drawable2131231478 = 2131231478;
        public static int drawable2131232069 = 2131232069;

        public static int drawable2131231479 = 2131231479;

        public static int drawable2131231480 = 2131231480;
        public static int drawable2131231481 = 2131231481;
        public static int drawable2131231482 = 2131231482;
        public static int drawable2131231483 = 2131231483;
        public static int drawable2131231484 = 2131231484;
        public static int drawable2131231485 = 2131231485;
        public static int drawable2131231486 = 2131231486;
        public static int drawable2131231487 = 2131231487;
        public static int drawable2131231488 = 2131231488;
        public static int drawable2131231489 = 2131231489;
        public static int drawable2131231490 = 2131231490;
        public static int drawable2131231491 = 2131231491;
        public static int drawable2131231492 = 2131231492;

        private DrawableRes() {
        }
    }

    public static final class IdRes {
        /**
         * Like the string group below, the fields alternate between lower and higher values. Only
         * the names matter to callers.
         */
        public static int id2131296729 = 2131296729;
        public static int id2131297528 = 2131297528;
        public static int id2131296753 = 2131296753;
        public static int id2131297530 = 2131297530;
        public static int id2131296788 = 2131296788;
        public static int id2131297532 = 2131297532;
        public static int id2131296790 = 2131296790;
        public static int id2131297541 = 2131297541;
        public static int id2131296791 = 2131296791;
        public static int id2131297609 = 2131297609;
        public static int id2131296792 = 2131296792;
        public static int id2131297610 = 2131297610;
        public static int id2131296793 = 2131296793;
        public static int id2131297613 = 2131297613;
        public static int id2131296794 = 2131296794;
        public static int id2131297614 = 2131297614;
        public static int id2131296795 = 2131296795;
        public static int id2131297615 = 2131297615;
        public static int id2131296796 = 2131296796;
        public static int id2131297616 = 2131297616;
        public static int id2131296845 = 2131296845;
        public static int id2131297618 = 2131297618;
        public static int id2131296897 = 2131296897;
        public static int id2131297620 = 2131297620;
        public static int id2131296992 = 2131296992;
        public static int id2131297623 = 2131297623;
        public static int id2131297001 = 2131297001;
        public static int id2131297707 = 2131297707;
        public static int id2131297016 = 2131297016;
        public static int id2131297775 = 2131297775;
        public static int id2131297093 = 2131297093;
        public static int id2131297779 = 2131297779;
        public static int id2131297102 = 2131297102;
        public static int id2131297912 = 2131297912;
        public static int id2131297152 = 2131297152;
        public static int id2131297919 = 2131297919;
        public static int id2131297154 = 2131297154;
        public static int id2131297938 = 2131297938;
        public static int id2131297157 = 2131297157;
        public static int id2131297944 = 2131297944;
        public static int id2131297159 = 2131297159;
        public static int id2131297945 = 2131297945;
        public static int id2131297163 = 2131297163;
        public static int id2131297950 = 2131297950;
        public static int id2131297168 = 2131297168;
        public static int id2131297954 = 2131297954;
        public static int id2131297170 = 2131297170;
        public static int id2131297973 = 2131297973;
        public static int id2131297173 = 2131297173;
        public static int id2131297987 = 2131297987;
        public static int id2131297175 = 2131297175;
        public static int id2131296370 = 2131296370;
        public static int id2131297176 = 2131297176;
        public static int id2131296373 = 2131296373;
        public static int id2131297177 = 2131297177;
        public static int id2131296375 = 2131296375;
        public static int id2131297179 = 2131297179;
        public static int id2131296378 = 2131296378;
        public static int id2131297181 = 2131297181;
        public static int id2131296455 = 2131296455;
        public static int id2131297182 = 2131297182;
        public static int id2131296462 = 2131296462;
        public static int id2131297184 = 2131297184;
        public static int id2131296494 = 2131296494;
        public static int id2131297185 = 2131297185;
        public static int id2131296495 = 2131296495;
        public static int id2131297204 = 2131297204;
        public static int id2131296499 = 2131296499;
        public static int id2131297206 = 2131297206;
        public static int id2131296502 = 2131296502;
        public static int id2131297247 = 2131297247;
        public static int id2131296504 = 2131296504;
        public static int id2131297325 = 2131297325;
        public static int id2131296557 = 2131296557;
        public static int id2131297334 = 2131297334;
        public static int id2131296560 = 2131296560;
        public static int id2131297336 = 2131297336;
        public static int id2131296563 = 2131296563;
        public static int id2131297339 = 2131297339;
        public static int id2131296617 = 2131296617;
        public static int id2131297340 = 2131297340;
        public static int id2131296621 = 2131296621;
        public static int id2131297341 = 2131297341;
        public static int id2131296625 = 2131296625;
        public static int id2131297342 = 2131297342;
        public static int id2131296640 = 2131296640;
        public static int id2131297343 = 2131297343;
        public static int id2131296656 = 2131296656;
        public static int id2131297344 = 2131297344;
        public static int id2131296661 = 2131296661;
        public static int id2131297401 = 2131297401;
        public static int id2131296683 = 2131296683;
        public static int id2131297402 = 2131297402;
        public static int id2131296684 = 2131296684;
        public static int id2131297439 = 2131297439;
        public static int id2131296696 = 2131296696;
        public static int id2131297462 = 2131297462;
        public static int id2131296697 = 2131296697;
        public static int id2131297463 = 2131297463;
        public static int id2131296706 = 2131296706;
        public static int id2131297485 = 2131297485;
        public static int id2131296707 = 2131296707;
        public static int id2131297510 = 2131297510;

        private IdRes() {
        }
    }

    public static final class LayoutRes {
        public static int layout2131492940 = 2131492940;
        public static int layout2131492941 = 2131492941;
        public static int layout2131492943 = 2131492943;
        public static int layout2131492957 = 2131492957;
        public static int layout2131492958 = 2131492958;
        public static int layout2131492959 = 2131492959;
        public static int layout2131492960 = 2131492960;
        public static int layout2131492974 = 2131492974;
        public static int layout2131492983 = 2131492983;
        public static int layout2131492984 = 2131492984;
        public static int layout2131492986 = 2131492986;
        public static int layout2131492987 = 2131492987;
        public static int layout2131492992 = 2131492992;
        public static int layout2131493055 = 2131493055;
        public static int layout2131493056 = 2131493056;
        public static int layout2131493057 = 2131493057;
        public static int layout2131493058 = 2131493058;
        public static int layout2131493069 = 2131493069;
        public static int layout2131493076 = 2131493076;
        public static int layout2131493161 = 2131493161;
        public static int layout2131493199 = 2131493199;

        private LayoutRes() {
        }
    }

    public static final class IntegerRes {
        public static int integer2131623939 = 2131623939;
        public static int integer2131623940 = 2131623940;
        public static int integer2131623941 = 2131623941;
        public static int integer2131623942 = 2131623942;
        public static int integer2131623943 = 2131623943;
        public static int integer2131623944 = 2131623944;

        private IntegerRes() {
        }
    }

    public static final class StringRes {
        /**
         * Each identifier is a plain int field, so reassigning one changes what every later reader
         * of that name sees.
         */
        public static int string2131952042 = 2131952042;
        public static int string2131952227 = 2131952227;
        public static int string2131952043 = 2131952043;
        public static int string2131952230 = 2131952230;
        public static int string2131952044 = 2131952044;
        public static int string2131952293 = 2131952293;
        public static int string2131952045 = 2131952045;
        public static int string2131952303 = 2131952303;
        public static int string2131952046 = 2131952046;
        public static int string2131952308 = 2131952308;
        public static int string2131952047 = 2131952047;
        public static int string2131952314 = 2131952314;
        public static int string2131952048 = 2131952048;
        public static int string2131952386 = 2131952386;
        public static int string2131952049 = 2131952049;
        public static int string2131952393 = 2131952393;
        public static int string2131952051 = 2131952051;
        public static int string2131952462 = 2131952462;
        public static int string2131952052 = 2131952052;
        public static int string2131952669 = 2131952669;
        public static int string2131952053 = 2131952053;
        public static int string2131952693 = 2131952693;
        public static int string2131952054 = 2131952054;
        public static int string2131952704 = 2131952704;
        public static int string2131952055 = 2131952055;
        public static int string2131952963 = 2131952963;
        public static int string2131952056 = 2131952056;
        public static int string2131952964 = 2131952964;
        public static int string2131952057 = 2131952057;
        public static int string2131952965 = 2131952965;
        public static int string2131952058 = 2131952058;
        public static int string2131952966 = 2131952966;
        public static int string2131952060 = 2131952060;
        public static int string2131953198 = 2131953198;
        public static int string2131952061 = 2131952061;
        public static int string2131953199 = 2131953199;
        public static int string2131952062 = 2131952062;
        public static int string2131953205 = 2131953205;
        public static int string2131952091 = 2131952091;
        public static int string2131953268 = 2131953268;
        public static int string2131952092 = 2131952092;
        public static int string2131953269 = 2131953269;
        public static int string2131952093 = 2131952093;
        public static int string2131953270 = 2131953270;
        public static int string2131952094 = 2131952094;
        public static int string2131953339 = 2131953339;
        public static int string2131952095 = 2131952095;
        public static int string2131952096 = 2131952096;
        public static int string2131952097 = 2131952097;
        public static int string2131951715 = 2131951715;
        public static int string2131952107 = 2131952107;
        public static int string2131951749 = 2131951749;
        public static int string2131952134 = 2131952134;
        public static int string2131951761 = 2131951761;
        public static int string2131952135 = 2131952135;
        public static int string2131951873 = 2131951873;
        public static int string2131952136 = 2131952136;
        public static int string2131951913 = 2131951913;
        public static int string2131952137 = 2131952137;
        public static int string2131951971 = 2131951971;
        public static int string2131952138 = 2131952138;
        public static int string2131951984 = 2131951984;
        public static int string2131952139 = 2131952139;
        public static int string2131952021 = 2131952021;
        public static int string2131952140 = 2131952140;
        public static int string2131952022 = 2131952022;
        public static int string2131952141 = 2131952141;
        public static int string2131952023 = 2131952023;
        public static int string2131952142 = 2131952142;
        public static int string2131952024 = 2131952024;
        public static int string2131952143 = 2131952143;
        public static int string2131952025 = 2131952025;
        public static int string2131952144 = 2131952144;
        public static int string2131952026 = 2131952026;
        public static int string2131952145 = 2131952145;
        public static int string2131952027 = 2131952027;
        public static int string2131952146 = 2131952146;
        public static int string2131952028 = 2131952028;
        public static int string2131952147 = 2131952147;
        public static int string2131952029 = 2131952029;
        public static int string2131952148 = 2131952148;
        public static int string2131952030 = 2131952030;
        public static int string2131952149 = 2131952149;
        public static int string2131952031 = 2131952031;
        public static int string2131952150 = 2131952150;
        public static int string2131952032 = 2131952032;
        public static int string2131952151 = 2131952151;
        public static int string2131952033 = 2131952033;
        public static int string2131952152 = 2131952152;
        public static int string2131952034 = 2131952034;
        public static int string2131952153 = 2131952153;
        public static int string2131952036 = 2131952036;
        public static int string2131952154 = 2131952154;
        public static int string2131952038 = 2131952038;
        public static int string2131952155 = 2131952155;
        public static int string2131952039 = 2131952039;
        public static int string2131952156 = 2131952156;
        public static int string2131952040 = 2131952040;
        public static int string2131952204 = 2131952204;
        public static int string2131952041 = 2131952041;
        public static int string2131952226 = 2131952226;

        private StringRes() {
        }
    }

    public static final class StyleRes {
        public static int style2132017188 = 2132017188;
        public static int style2132018419 = 2132018419;

        private StyleRes() {
        }
    }

    /**
     * Holds a single identifier, yet the group still gets its own private constructor.
     */
    public static final class XmlRes {
        public static int xml2132148240 = 2132148240;

        private XmlRes() {
        }
    }
}
