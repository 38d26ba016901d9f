package app.res2;

public final class R {
   private R() {
   }

   public static final class attr {
      public static int attr1 = 2130968629;
      public static int attr2 = 2130969127;
      public static int attr3 = 2130969129;
      public static int attr4 = 2130969130;
      public static int attr5 = 2130969132;
      public static int attr6 = 2130969133;
      public static int attr7 = 2130969134;
      public static int attr8 = 2130969135;
      public static int attr9 = 2130969137;
      public static int attr10 = 2130969138;
      public static int attr11 = 2130969139;
      public static int attr12 = 2130969974;

      private attr() {
      }
   }

   public static final class bool {
      public static int bool1 = 2131099684;
      public static int bool2 = 2131099685;
      public static int bool3 = 2131100524;
      public static int bool4 = 2131100525;

      private bool() {
      }
   }

   public static final class dimen {
      public static int dimen1 = 2131165275;
      public static int dimen2 = 2131165276;
      public static int dimen3 = 2131165277;
      public static int dimen4 = 2131165278;
      public static int dimen5 = 2131165279;
      public static int dimen6 = 2131165280;
      public static int dimen7 = 2131165281;
      public static int dimen8 = 2131165989;
      public static int dimen9 = 2131165990;
      public static int dimen10 = 2131165991;
      public static int dimen11 = 2131165992;
      public static int dimen12 = 2131165993;
      public static int dimen13 = 2131165994;
      public static int dimen14 = 2131165995;
      public static int dimen15 = 2131165996;
      public static int dimen16 = 2131165997;
      public static int dimen17 = 2131165998;
      public static int dimen18 = 2131165999;
      public static int dimen19 = 2131166000;
      public static int dimen20 = 2131166001;
      public static int dimen21 = 2131166002;
      public static int dimen22 = 2131166003;

      private dimen() {
      }
   }

   public static final class drawable {
      public static int drawable1 = 2131232011;
      public static int drawable2 = 2131232012;
      public static int drawable3 = 2131232013;
      public static int drawable4 = 2131232014;
      public static int drawable5 = 2131232015;
      public static int drawable6 = 2131232016;
      public static int drawable7 = 2131232017;
      public static int drawable8 = 2131232018;
      public static int drawable9 = 2131232020;
      public static int drawable10 = 2131232021;
      public static int drawable11 = 2131232022;
      public static int drawable12 = 2131232023;

      private drawable() {
      }
   }

   public static final class id {
      public static int id1 = 2131296313;
      public static int id2 = 2131296314;
      public static int id3 = 2131296315;
      public static int id4 = 2131296316;
      public static int id5 = 2131296317;
      public static int id6 = 2131296318;
      public static int id7 = 2131296319;
      public static int id8 = 2131296341;
      public static int id9 = 2131296345;
      public static int id10 = 2131296369;
      public static int id11 = 2131296390;
      public static int id12 = 2131296396;
      public static int id13 = 2131296443;
      public static int id14 = 2131296469;
      public static int id15 = 2131296586;
      public static int id16 = 2131296680;
      public static int id17 = 2131296824;
      public static int id18 = 2131296928;
      public static int id19 = 2131296933;
      public static int id20 = 2131296957;
      public static int id21 = 2131296980;
      public static int id22 = 2131297072;
      public static int id23 = 2131297073;
      public static int id24 = 2131297282;
      public static int id25 = 2131297288;
      public static int id26 = 2131297289;
      public static int id27 = 2131296287;
      public static int id28 = 2131297290;
      public static int id29 = 2131296288;
      public static int id30 = 2131297476;
      public static int id31 = 2131296289;
      public static int id32 = 2131297478;
      public static int id33 = 2131296290;
      public static int id34 = 2131297725;
      public static int id35 = 2131296291;
      public static int id36 = 2131297726;
      public static int id37 = 2131296292;
      public static int id38 = 2131297727;
      public static int id39 = 2131296293;
      public static int id40 = 2131297728;
      public static int id41 = 2131296294;
      public static int id42 = 2131297733;
      public static int id43 = 2131296295;
      public static int id44 = 2131297736;
      public static int id45 = 2131296296;
      public static int id46 = 2131297737;
      public static int id47 = 2131296297;
      public static int id48 = 2131297738;
      public static int id49 = 2131296298;
      public static int id50 = 2131297755;
      public static int id51 = 2131296299;
      public static int id52 = 2131297756;
      public static int id53 = 2131296300;
      public static int id54 = 2131297775;
      public static int id55 = 2131296301;
      public static int id56 = 2131297779;
      public static int id57 = 2131296302;
      public static int id58 = 2131296303;
      public static int id59 = 2131296304;
      public static int id60 = 2131296305;
      public static int id61 = 2131296306;
      public static int id62 = 2131296307;
      public static int id63 = 2131296308;
      public static int id64 = 2131296309;
      public static int id65 = 2131296310;
      public static int id66 = 2131296311;
      public static int id67 = 2131296312;

      private id() {
      }
   }

   public static final class integer {
      public static int integer1 = 2131361864;

      private integer() {
      }
   }

   public static final class layout {
      public static int layout1 = 2131492923;
      public static int layout2 = 2131493137;
      public static int layout3 = 2131493138;
      public static int layout4 = 2131493147;
      public static int layout5 = 2131493148;
      public static int layout6 = 2131493152;
      public static int layout7 = 2131493153;

      private layout() {
      }
   }

   public static final class style {
      public static int style1 = 2131953151;

      private style() {
      }
   }

   public static final class string {
      public static int string1 = 2132017715;
      public static int string2 = 2132017716;
      public static int string3 = 2132017718;
      public static int string4 = 2132017721;
      public static int string5 = 2132017723;
      public static int string6 = 2132018098;
      public static int string7 = 2132018099;

      private string() {
      }
   }

   public static final class styleable {
      public static int styleable1 = 0;
      public static int styleable2 = 1;
      public static int styleable3 = 2;
      public static int styleable4 = 3;
      public static int styleable5 = 4;
      public static int styleable6 = 5;
      public static int styleable7 = 6;
      public static int styleable8 = 7;
      public static int styleable9 = 8;
      public static int styleable10 = 9;
      public static int styleable11 = 10;
      public static int styleable12 = 11;
      public static int styleable13 = 0;
      public static int styleable14 = 1;
      public static int styleable15 = 0;
      public static int styleable16 = 1;
      public static int styleable17 = 2;
      public static int styleable18 = 3;
      public static int styleable19 = 4;
      public static int styleable20 = 0;
      public static int styleable21 = 1;
      public static int styleable22 = 2;
      public static int styleable23 = 3;
      public static int styleable24 = 4;
      public static int styleable25 = 5;
      public static int styleable26 = 6;
      public static int styleable27 = 7;
      public static int styleable28 = 0;
      public static int styleable29 = 1;
      public static int styleable30 = 2;
      public static int styleable31 = 3;
      public static int styleable32 = 4;
      public static int styleable33 = 5;
      public static int styleable34 = 6;
      public static int styleable35 = 7;
      public static int styleable36 = 8;
      public static int styleable37 = 9;
      public static int[] styleable38 = new int[]{16843173, 16843551, 16844359, 2130968629, 2130969254};
      public static int[] styleable39 = new int[]{2130969129, 2130969130, 2130969131, 2130969132, 2130969133, 2130969134, 2130969135, 2130969136};
      public static int[] styleable40 = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130969127, 2130969137, 2130969138, 2130969139, 2130969974};
      public static int[] styleable41 = new int[]{16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
      public static int[] styleable42 = new int[]{16843173, 16844052};

      private styleable() {
      }
   }
}
