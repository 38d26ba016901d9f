/*
 * Groups integer values into nested holder classes, each with a private constructor so none can be
 * instantiated. Every field is public static but not final, so reads go to the field at run time
 * and any code may reassign it, and array contents may be changed in place; fields without an
 * initializer hold 0. Styleable mixes single ints, which mostly count up by one from 0, with int
 * arrays that repeat several values from Attr.
 */
package com.galsario.utils.mail;

public final class ResourceIds {
    private ResourceIds() {
    }

    /**
     * idLa through idLz hold consecutive values from 2131296287 to 2131296312, and idA through idG
     * continue the same run up to 2131296319; the other fields are spaced unevenly.
     */
    public static final class Id {
        public static int idA = 2131296313;
        public static int idB = 2131296314;
        public static int idC = 2131296315;
        public static int idD = 2131296316;
        public static int idE = 2131296317;
        public static int idF = 2131296318;
        public static int idG = 2131296319;
        public static int idH = 2131296341;
        public static int idI = 2131296345;
        public static int idJ = 2131296369;
        public static int idK = 2131296390;
        public static int idL = 2131296396;
        public static int idM = 2131296443;
        public static int idN = 2131296469;
        public static int idO = 2131296586;
        public static int idP = 2131296680;
        public static int idQ = 2131296824;
        public static int idR = 2131296928;
        public static int idS = 2131296933;
        public static int idT = 2131296957;
        public static int idU = 2131296980;
        public static int idV = 2131297072;
        public static int idW = 2131297073;
        public static int idX = 2131297282;
        public static int idY = 2131297288;
        public static int idZ = 2131297289;
        /**
         * Each idL letter field is followed by a partner ending in 0, except idLu through idLz,
         * which have none.
         */
        public static int idLa = 2131296287;
        public static int idLa0 = 2131297290;
        public static int idLb = 2131296288;
        public static int idLb0 = 2131297476;
        public static int idLc = 2131296289;
        public static int idLc0 = 2131297478;
        public static int idLd = 2131296290;
        public static int idLd0 = 2131297725;
        public static int idLe = 2131296291;
        public static int idLe0 = 2131297726;
        public static int idLf = 2131296292;
        public static int idLf0 = 2131297727;
        public static int idLg = 2131296293;
        public static int idLg0 = 2131297728;
        public static int idLh = 2131296294;
        public static int idLh0 = 2131297730;
        public static int idLi = 2131296295;
        public static int idLi0 = 2131297731;
        public static int idLj = 2131296296;
        public static int idLj0 = 2131297732;
        public static int idLk = 2131296297;
        public static int idLk0 = 2131297733;
        public static int idLl = 2131296298;
        public static int idLl0 = 2131297734;
        public static int idLm = 2131296299;
        public static int idLm0 = 2131297736;
        public static int idLn = 2131296300;
        public static int idLn0 = 2131297737;
        public static int idLo = 2131296301;
        public static int idLo0 = 2131297738;
        public static int idLp = 2131296302;
        public static int idLp0 = 2131297739;
        public static int idLq = 2131296303;
        public static int idLq0 = 2131297755;
        public static int idLr = 2131296304;
        public static int idLr0 = 2131297756;
        public static int idLs = 2131296305;
        public static int idLs0 = 2131297775;
        public static int idLt = 2131296306;
        public static int idLt0 = 2131297779;
        public static int idLu = 2131296307;
        public static int idLv = 2131296308;
        public static int idLw = 2131296309;
        public static int idLx = 2131296310;
        public static int idLy = 2131296311;
        public static int idLz = 2131296312;

        private Id() {
        }
    }

    /**
     * Values ascend with the letters; attrM is the only one that appears in none of the Styleable
     * arrays.
     */
    public static final class Attr {
        public static int attrA = 2130968629;
        public static int attrB = 2130969127;
        public static int attrC = 2130969129;
        public static int attrD = 2130969130;
        public static int attrE = 2130969132;
        public static int attrF = 2130969133;
        public static int attrG = 2130969134;
        public static int attrH = 2130969135;
        public static int attrI = 2130969136;
        public static int attrJ = 2130969137;
        public static int attrK = 2130969138;
        public static int attrL = 2130969139;
        public static int attrM = 2130969497;
        public static int attrN = 2130969581;
        public static int attrO = 2130969636;
        public static int attrP = 2130969974;

        private Attr() {
        }
    }

    /**
     * dimenA through dimenG are seven consecutive values, and dimenH through dimenV fifteen more
     * consecutive ones.
     */
    public static final class Dimen {
        public static int dimenA = 2131165275;
        public static int dimenB = 2131165276;
        public static int dimenC = 2131165277;
        public static int dimenD = 2131165278;
        public static int dimenE = 2131165279;
        public static int dimenF = 2131165280;
        public static int dimenG = 2131165281;
        public static int dimenH = 2131165989;
        public static int dimenI = 2131165990;
        public static int dimenJ = 2131165991;
        public static int dimenK = 2131165992;
        public static int dimenL = 2131165993;
        public static int dimenM = 2131165994;
        public static int dimenN = 2131165995;
        public static int dimenO = 2131165996;
        public static int dimenP = 2131165997;
        public static int dimenQ = 2131165998;
        public static int dimenR = 2131165999;
        public static int dimenS = 2131166000;
        public static int dimenT = 2131166001;
        public static int dimenU = 2131166002;
        public static int dimenV = 2131166003;

        private Dimen() {
        }
    }

    /**
     * Two pairs of consecutive values.
     */
    public static final class Color2 {
        public static int colorA = 2131099684;
        public static int colorB = 2131099685;
        public static int colorC = 2131100524;
        public static int colorD = 2131100525;

        private Color2() {
        }
    }

    /**
     * drawableA through drawableH are consecutive; the run skips one value before drawableI, then
     * continues through drawableL.
     */
    public static final class Drawable2 {
        public static int drawableA = 2131232011;
        public static int drawableB = 2131232012;
        public static int drawableC = 2131232013;
        public static int drawableD = 2131232014;
        public static int drawableE = 2131232015;
        public static int drawableF = 2131232016;
        public static int drawableG = 2131232017;
        public static int drawableH = 2131232018;
        public static int drawableI = 2131232020;
        public static int drawableJ = 2131232021;
        public static int drawableK = 2131232022;
        public static int drawableL = 2131232023;

        private Drawable2() {
        }
    }

    public static final class Misc {
        public static int miscA = 2131361864;

        private Misc() {
        }
    }

    /**
     * layoutB and layoutC, layoutD and layoutE, and layoutF and layoutG are consecutive pairs;
     * layoutA stands apart.
     */
    public static final class Layout2 {
        public static int layoutA = 2131492923;
        public static int layoutB = 2131493137;
        public static int layoutC = 2131493138;
        public static int layoutD = 2131493147;
        public static int layoutE = 2131493148;
        public static int layoutF = 2131493152;
        public static int layoutG = 2131493153;

        private Layout2() {
        }
    }

    public static final class Strings {
        public static int stringA = 2131953151;

        private Strings() {
        }
    }

    /**
     * styleA and styleB, and styleF and styleG, are consecutive pairs; styleC, styleD and styleE
     * lie between with gaps.
     */
    public static final class Style {
        public static int styleA = 2132017715;
        public static int styleB = 2132017716;
        public static int styleC = 2132017718;
        public static int styleD = 2132017721;
        public static int styleE = 2132017723;
        public static int styleF = 2132018098;
        public static int styleG = 2132018099;

        private Style() {
        }
    }

    /**
     * styleableA, styleableB and styleableC repeat the values 7, 8 and 9 later held by styleableL,
     * styleableM and styleableN.
     */
    public static final class Styleable {
        public static int styleableA = 7;
        public static int styleableB = 8;
        public static int styleableC = 9;
        /**
         * With no initializer this is 0, so styleableE through styleableP count 0 to 11.
         */
        public static int styleableE;
        public static int styleableF = 1;
        public static int styleableG = 2;
        public static int styleableH = 3;
        public static int styleableI = 4;
        public static int styleableJ = 5;
        public static int styleableK = 6;
        public static int styleableL = 7;
        public static int styleableM = 8;
        public static int styleableN = 9;
        public static int styleableO = 10;
        public static int styleableP = 11;
        /**
         * styleableR is 0 and styleableS is 1.
         */
        public static int styleableR;
        public static int styleableS = 1;
        /**
         * Same values as Attr.attrN and Attr.attrO, in that order.
         */
        public static int[] styleableArrA = {2130969581, 2130969636};
        /**
         * The fourth entry equals Attr.attrA; the last matches no Attr field.
         */
        public static int[] styleableArrD = {16843173, 16843551, 16844359, 2130968629, 2130969254};
        /**
         * styleableb holds 0, styleablec 1, and styleablee 0 again.
         */
        public static int styleableb;
        public static int styleablec = 1;
        public static int styleablee;
        /**
         * Holds Attr.attrC through Attr.attrI in order, with one value between attrD and attrE
         * that no Attr field has.
         */
        public static int[] styleableArrJ = {2130969129, 2130969130, 2130969131, 2130969132, 2130969133, 2130969134,
                2130969135, 2130969136};
        /**
         * styleablef through styleablei count 1 to 4.
         */
        public static int styleablef = 1;
        public static int styleableg = 2;
        public static int styleableh = 3;
        public static int styleablei = 4;
        /**
         * With no initializer this is 0, so styleablek through styleabler count 0 to 7.
         */
        public static int styleablek;
        public static int styleablel = 1;
        public static int styleablem = 2;
        public static int styleablen = 3;
        public static int styleableo = 4;
        public static int styleablep = 5;
        public static int styleableq = 6;
        public static int styleabler = 7;
        /**
         * The last five entries equal Attr.attrB, attrJ, attrK, attrL and attrP; the first five
         * are smaller values not found in Attr.
         */
        public static int[] styleableArrS = {16844082, 16844083, 16844095, 16844143, 16844144, 2130969127, 2130969137,
                2130969138, 2130969139, 2130969974};
        /**
         * With no initializer this is 0, so styleablet through styleablez count 0 to 6.
         */
        public static int styleablet;
        public static int styleableu = 1;
        public static int styleablev = 2;
        public static int styleablew = 3;
        public static int styleablex = 4;
        public static int styleabley = 5;
        public static int styleablez = 6;
        /**
         * Twelve entries, none of them matching an Attr field.
         */
        public static int[] styleableArrDUpper = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172,
                16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
        /**
         * Its first entry is also the first entry of styleableArrD.
         */
        public static int[] styleableArrQ = {16843173, 16844052};

        private Styleable() {
        }
    }
}
