/*
 * Holds the whiteboard's integer codes, size ratios and ARGB colors, along with small command
 * classes that map session payload bytes to fields and back. Each command class has a constructor
 * that takes a SessionCmdBean, reads its getRes() bytes at fixed offsets, and keeps its zero
 * defaults when the payload is null or too short. Each toBytes writes the same fields back into a
 * fixed-size array, using ByteUtils for the multi-byte ones. PenStyleCmd, PairCmd, ToolCmd and
 * ToolbarStateCmd share the abstract BaseCmd; PluginFeatureCmd has the same shape without it.
 * getModeName maps the annotation-mode codes back to their constant names.
 */
package com.galsario.remote.whiteboard;

import com.galsario.remote.bean.SessionCmdBean;
import com.galsario.remote.utils.ByteUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WhiteboardConstants {
    private static final Logger LOGGER = LoggerFactory.getLogger("ST-WB");

    /**
     * Public, mutable and not final, so any code can change it at run time; nothing in this class
     * reads it.
     */
    public static  boolean enabled=true;

    /**
     * Returns the constant's own name for the LPARAM_ANN2_MODE codes 0 to 5. Any other value,
     * negatives included, gives null, which string concatenation prints as "null".
     */
    public static String  getModeName(int mode){
        String desc;
        switch (mode){
            case LPARAM_ANN2_MODE_ANNO:
                desc="LPARAM_ANN2_MODE_ANNO";
                break;
            case LPARAM_ANN2_MODE_FLIPCHART:
                desc="LPARAM_ANN2_MODE_FLIPCHART";
                break;
            case LPARAM_ANN2_MODE_GALLERY:
                desc="LPARAM_ANN2_MODE_GALLERY";
                break;
            case LPARAM_ANN2_MODE_SPOTLIGHT:
                desc="LPARAM_ANN2_MODE_SPOTLIGHT";
                break;
            case LPARAM_ANN2_MODE_COVER:
                desc="LPARAM_ANN2_MODE_COVER";
                break;
            case LPARAM_ANN2_MODE_MSGBOX:
                desc="LPARAM_ANN2_MODE_MSGBOX";
                break;
            default:
                desc=null;
        }

        return  desc;
    }

    /**
     * Interface fields are implicitly public static final, so these are plain int constants.
     * ActionTypeDef is a member-less marker annotation with SOURCE retention, so the compiler
     * discards it and it has no effect at run time.
     */
    public interface ActionType {

        int ACTION_0 = 0;

        int ACTION_1 = 1;

        int ACTION_2 = 2;

        int ACTION_3 = 3;

        int ACTION_4 = 4;

        int ACTION_5 = 5;

        int ACTION_6 = 6;

        int ACTION_7 = 7;

        @Retention(RetentionPolicy.SOURCE)
        @interface ActionTypeDef { }
    }


    /**
     * Same pattern as ActionType: layer codes 0 to 2 with a source-only marker annotation.
     */
    public interface LayerType {

        int LAYER_0 = 0;

        int LAYER_1 = 1;

        int LAYER_2 = 2;

        @Retention(RetentionPolicy.SOURCE)
        @interface LayerTypeDef { }
    }

    /**
     * Same pattern again: tool codes 0 to 8 with a source-only marker annotation.
     */
    public interface ToolType {

        int TOOL_0 = 0;

        int TOOL_1 = 1;

        int TOOL_2 = 2;

        int TOOL_3 = 3;

        int TOOL_4 = 4;

        int TOOL_5 = 5;

        int TOOL_6 = 6;

        int TOOL_7 = 7;

        int TOOL_8 = 8;

        @Retention(RetentionPolicy.SOURCE)
        @interface ToolTypeDef { }
    }


    /**
     * Each name carries its value, and the groups below reuse small values such as 0 and 1
     * independently, so a bare number does not show which group it came from.
     */
    public static final int COMMAND_0 = 0;
    public static final int COMMAND_1 = 1;
    public static final int COMMAND_2 = 2;
    public static final int COMMAND_3 = 3;
    public static final int COMMAND_4 = 4;
    public static final int COMMAND_5 = 5;
    public static final int COMMAND_6 = 6;
    public static final int COMMAND_7 = 7;
    public static final int COMMAND_8 = 8;
    public static final int COMMAND_9 = 9;
    public static final int COMMAND_10 = 10;
    public static final int COMMAND_0XFFFF = 65535;

    public static final int SUB_COMMAND_0 = 0;
    public static final int SUB_COMMAND_1 = 1;
    public static final int SUB_COMMAND_2 = 2;
    public static final int SUB_COMMAND_3 = 3;
    public static final int SUB_COMMAND_4 = 4;

    /**
     * Name suffixes are hexadecimal, so 0X51 is 81 and 0X60 is 96; the step from MESSAGE_0X59 (89)
     * to MESSAGE_0X60 is therefore 7, not 1.
     */
    public static final int MESSAGE_0X20 = 32;
    public static final int MESSAGE_0X21 = 33;
    public static final int MESSAGE_0X22 = 34;
    public static final int MESSAGE_0X51 = 81;
    public static final int MESSAGE_0X52 = 82;
    public static final int MESSAGE_0X53 = 83;
    public static final int MESSAGE_0X54 = 84;
    public static final int MESSAGE_0X55 = 85;
    public static final int MESSAGE_0X56 = 86;
    public static final int MESSAGE_0X57 = 87;
    public static final int MESSAGE_0X58 = 88;
    public static final int MESSAGE_0X59 = 89;
    public static final int MESSAGE_0X60 = 96;
    public static final int MESSAGE_0X61 = 97;
    public static final int MESSAGE_0XFFFF = 65535;

    /**
     * FEATURE_0XEFFB to FEATURE_0XEFFF have the same values as the EXTENDED_FEATURE constants with
     * the same suffixes; FEATURE_0XEFFF also equals EXTENDED_FEATURE_LAST.
     */
    public static final int FEATURE_0X0000 = 0;
    public static final int FEATURE_0X0001 = 1;
    public static final int FEATURE_0X0002 = 2;
    public static final int FEATURE_0X0010 = 16;
    public static final int FEATURE_0X0011 = 17;
    public static final int FEATURE_0X0012 = 18;
    public static final int FEATURE_0X0013 = 19;
    public static final int FEATURE_0X0014 = 20;
    public static final int FEATURE_0X0015 = 21;
    public static final int FEATURE_0X0016 = 22;
    public static final int FEATURE_0XEFFB = 61435;
    public static final int FEATURE_0XEFFC = 61436;
    public static final int FEATURE_0XEFFD = 61437;
    public static final int FEATURE_0XEFFE = 61438;
    public static final int FEATURE_0XEFFF = 61439;
    public static final int FEATURE_0XFFFF = 65535;

    // bounds of the 0x8000 - 0xEFFF value range
    public static final int EXTENDED_FEATURE_FIRST = 32768;
    /**
     * EXTENDED_FEATURE_0XFFFF (65535) is above this bound, while EXTENDED_FEATURE_0X8000 equals
     * the first bound.
     */
    public static final int EXTENDED_FEATURE_LAST = 61439;

    public static final int EXTENDED_FEATURE_0X8000 = 32768;
    public static final int EXTENDED_FEATURE_0X8001 = 32769;
    public static final int EXTENDED_FEATURE_0X8010 = 32784;
    public static final int EXTENDED_FEATURE_0X8011 = 32785;
    public static final int EXTENDED_FEATURE_0X8012 = 32786;
    public static final int EXTENDED_FEATURE_0X8013 = 32787;
    public static final int EXTENDED_FEATURE_0X8014 = 32788;
    public static final int EXTENDED_FEATURE_0X8015 = 32789;
    public static final int EXTENDED_FEATURE_0XEFFB = 61435;
    public static final int EXTENDED_FEATURE_0XEFFC = 61436;
    public static final int EXTENDED_FEATURE_0XEFFD = 61437;
    public static final int EXTENDED_FEATURE_0XEFFE = 61438;
    public static final int EXTENDED_FEATURE_0XFFFF = 65535;

    /**
     * These six codes are the ones getModeName names; a new mode added here also needs a case
     * there, or it maps to null.
     */
    public static final int LPARAM_ANN2_MODE_ANNO = 0;
    public static final int LPARAM_ANN2_MODE_FLIPCHART = 1;
    public static final int LPARAM_ANN2_MODE_GALLERY = 2;
    public static final int LPARAM_ANN2_MODE_SPOTLIGHT = 3;
    public static final int LPARAM_ANN2_MODE_COVER = 4;
    public static final int LPARAM_ANN2_MODE_MSGBOX = 5;

    public static final int OPTION_0 = 0;
    public static final int OPTION_1 = 1;
    public static final int OPTION_2 = 2;
    public static final int OPTION_3 = 3;
    public static final int OPTION_4 = 4;
    public static final int OPTION_5 = 5;
    public static final int OPTION_6 = 6;
    public static final int OPTION_7 = 7;
    public static final int OPTION_8 = 8;
    public static final int OPTION_9 = 9;
    public static final int OPTION_0XFFFF = 65535;

    public static final int STYLE_0 = 0;
    public static final int STYLE_1 = 1;
    public static final int STYLE_2 = 2;
    public static final int STYLE_3 = 3;

    public static final int FIRST_CHOICE_0 = 0;
    public static final int FIRST_CHOICE_1 = 1;
    public static final int FIRST_CHOICE_2 = 2;

    public static final int SECOND_CHOICE_0 = 0;
    public static final int SECOND_CHOICE_1 = 1;
    public static final int SECOND_CHOICE_2 = 2;

    public static final int THIRD_CHOICE_0 = 0;
    public static final int THIRD_CHOICE_1 = 1;
    public static final int THIRD_CHOICE_2 = 2;

    public static final int FOURTH_CHOICE_0 = 0;
    public static final int FOURTH_CHOICE_1 = 1;
    public static final int FOURTH_CHOICE_2 = 2;

    /**
     * CUSTOM_0X8000 to CUSTOM_0X8004 run from 32768 to 32772, starting at the same value as
     * EXTENDED_FEATURE_FIRST.
     */
    public static final int CUSTOM_0X0000 = 0;
    public static final int CUSTOM_0X8000 = 32768;
    public static final int CUSTOM_0X8001 = 32769;
    public static final int CUSTOM_0X8002 = 32770;
    public static final int CUSTOM_0X8003 = 32771;
    public static final int CUSTOM_0X8004 = 32772;

    public static final int SLOT_0 = 0;
    public static final int SLOT_1 = 1;
    public static final int SLOT_2 = 2;
    public static final int SLOT_3 = 3;
    public static final int SLOT_4 = 4;

    /**
     * Seven groups of four ratios, each rising from SMALL to XLARGE. FIRST, THIRD, FOURTH and
     * FIFTH hold identical values, while SECOND, SIXTH and SEVENTH are larger at every step.
     */
    public static final double FIRST_SIZE_RATIO_SMALL = 0.002;
    public static final double FIRST_SIZE_RATIO_MEDIUM = 0.005;
    public static final double FIRST_SIZE_RATIO_LARGE = 0.01;
    public static final double FIRST_SIZE_RATIO_XLARGE = 0.02;

    public static final double SECOND_SIZE_RATIO_SMALL = 0.01;
    public static final double SECOND_SIZE_RATIO_MEDIUM = 0.015;
    public static final double SECOND_SIZE_RATIO_LARGE = 0.025;
    public static final double SECOND_SIZE_RATIO_XLARGE = 0.035;

    public static final double THIRD_SIZE_RATIO_SMALL = 0.002;
    public static final double THIRD_SIZE_RATIO_MEDIUM = 0.005;
    public static final double THIRD_SIZE_RATIO_LARGE = 0.01;
    public static final double THIRD_SIZE_RATIO_XLARGE = 0.02;

    public static final double FOURTH_SIZE_RATIO_SMALL = 0.002;
    public static final double FOURTH_SIZE_RATIO_MEDIUM = 0.005;
    public static final double FOURTH_SIZE_RATIO_LARGE = 0.01;
    public static final double FOURTH_SIZE_RATIO_XLARGE = 0.02;

    public static final double FIFTH_SIZE_RATIO_SMALL = 0.002;
    public static final double FIFTH_SIZE_RATIO_MEDIUM = 0.005;
    public static final double FIFTH_SIZE_RATIO_LARGE = 0.01;
    public static final double FIFTH_SIZE_RATIO_XLARGE = 0.02;

    public static final double SIXTH_SIZE_RATIO_SMALL = 0.005;
    public static final double SIXTH_SIZE_RATIO_MEDIUM = 0.02;
    public static final double SIXTH_SIZE_RATIO_LARGE = 0.05;
    public static final double SIXTH_SIZE_RATIO_XLARGE = 0.1;

    public static final double SEVENTH_SIZE_RATIO_SMALL = 0.025;
    public static final double SEVENTH_SIZE_RATIO_MEDIUM = 0.05;
    public static final double SEVENTH_SIZE_RATIO_LARGE = 0.075;
    public static final double SEVENTH_SIZE_RATIO_XLARGE = 0.1;

    // opaque ARGB colors
    public static final int COLOR_BLACK = -16777216;
    /**
     * Kept in Java's signed int form, so any ARGB value whose alpha byte is 0x80 or more is
     * negative.
     */
    public static final int COLOR_YELLOW = -14848;
    public static final int COLOR_BLUE = -16740097;
    public static final int COLOR_GREEN = -7875328;
    public static final int COLOR_RED = -2359296;
    public static final int COLOR_WHITE = -1;

    // half-transparent ARGB colors
    public static final int TRANSLUCENT_MAGENTA = -2131230469;
    public static final int TRANSLUCENT_YELLOW = -2131296512;
    public static final int TRANSLUCENT_BLUE = -2147425025;
    public static final int TRANSLUCENT_GREEN = -2141389021;
    public static final int TRANSLUCENT_RED = -2130771968;

    /**
     * Suffixes are hexadecimal: EVENT_0X0101 is 0x0101 = 257 and EVENT_0X0400 is 1024.
     */
    public static final int EVENT_0X0000 = 0;
    public static final int EVENT_0X0100 = 256;
    public static final int EVENT_0X0101 = 257;
    public static final int EVENT_0X0200 = 512;
    public static final int EVENT_0X0201 = 513;
    public static final int EVENT_0X0202 = 514;
    public static final int EVENT_0X0300 = 768;
    public static final int EVENT_0X0400 = 1024;

    public static final int FIRST_TOGGLE_0 = 0;
    public static final int FIRST_TOGGLE_1 = 1;

    public static final int SECOND_TOGGLE_0 = 0;
    public static final int SECOND_TOGGLE_1 = 1;

    public static final int THIRD_TOGGLE_0 = 0;
    public static final int THIRD_TOGGLE_1 = 1;

    public static final int KIND_0 = 0;
    public static final int KIND_1 = 1;
    public static final int KIND_2 = 2;
    public static final int KIND_3 = 3;


    /**
     *  client plugin feature options
     *
     */
    public static class PluginFeatureCmd{

        public static final int CODE_131 = 131;
        public static final int CODE_132 = 132;
        public static final int CODE_133 = 133;

        public short pluginId=0;
        public int cliFeatOpt=0;
        public int cliFeatMust=0;

        public PluginFeatureCmd(){
        }

        /**
         * Writes the three fields back to back into a 10-byte array, each starting where the
         * previous ByteUtils result ended. The parser reads them at offsets 0, 2 and 6, so a round
         * trip needs shortToBytes to yield 2 bytes and intToBytes 4.
         */
        public  byte[]  toBytes(){
            byte[] bound = new byte[10];
            int offset = 0;
            byte[] tmp_byte = ByteUtils.shortToBytes(pluginId);
            for (int i = 0; i < tmp_byte.length; i++) {
                bound[offset + i] = tmp_byte[i];
            }

            offset += tmp_byte.length;
            tmp_byte = ByteUtils.intToBytes(cliFeatOpt);
            for (int i = 0; i < tmp_byte.length; i++) {
                bound[offset + i] = tmp_byte[i];
            }

            offset += tmp_byte.length;
            tmp_byte = ByteUtils.intToBytes(cliFeatMust);
            for (int i = 0; i < tmp_byte.length; i++) {
                bound[offset + i] = tmp_byte[i];
            }
            return bound;
        }

        /**
         * Builds a one-line dump of the three fields for display, each prefixed with a space.
         */
        public String toString(){
            StringBuffer str=new StringBuffer();
            str.append(" pluginID:"+pluginId);
            str.append(" cli_feat_opt:"+cliFeatOpt);
            str.append(" cli_feat_must:"+cliFeatMust);
            return str.toString();
        }

        /**
         * All three fields stay 0 when the payload is null or shorter than 10 bytes; bytes past
         * the tenth are ignored.
         */
        public PluginFeatureCmd(SessionCmdBean sessionCmdBean){
            byte[] tmp=sessionCmdBean.getRes();
            if(tmp==null||tmp.length<10)return;
            pluginId=ByteUtils.readShort(tmp,0);
            cliFeatOpt=ByteUtils.readInt(tmp,2);
            cliFeatMust=ByteUtils.readInt(tmp,6);

        }

    }

    /**
     * pen style session command info
     *
     */
    public static class PenStyleCmd extends BaseCmd {
        public short subType = 0;
        public short spacing = 0;
        public short size = 0;
        public byte[] color = new byte[4];
        public byte[] extraBytes;

        {
            color[0] = 0;
            color[1] = 0;
            color[2] = 0;
            color[3] = 0;
        }

        public PenStyleCmd() {
            super();
        }
        @Override
        public byte[] toBytes() {
            // Layout of the 10 bytes: subType at 0, spacing at 2, size at 4 and the four color
            // bytes at 6 to 9, mirroring the parsing constructor; extraBytes is not included.
            byte[] bound = new byte[10];
            int offset = 0;
            byte[] tmp_byte = ByteUtils.shortToBytes(subType);
            for (int i = 0; i < tmp_byte.length; i++) {
                bound[offset + i] = tmp_byte[i];
            }
            offset+=tmp_byte.length;
            tmp_byte = ByteUtils.shortToBytes(spacing);
            for (int i = 0; i < tmp_byte.length; i++) {
                bound[offset + i] = tmp_byte[i];
            }
            offset+=tmp_byte.length;
            tmp_byte =  ByteUtils.shortToBytes(size);
            for (int i = 0; i <  tmp_byte.length; i++) {
                bound[offset + i] =  tmp_byte[i];
            }
            offset+=tmp_byte.length;
            tmp_byte =  color;
            for (int i = 0; i <  tmp_byte.length; i++) {
                bound[offset + i] =  tmp_byte[i];
            }

            return bound;
        }

        public String toString() {
            StringBuffer show = new StringBuffer();
            StringBuffer color_str = new StringBuffer();
            color_str.append("0x");
            try {
                for (int i = 0; i < color.length; i++) {
                    // %02X on a negative Byte adds 256 first, so -1 shows as FF, and color {0x12,
                    // 0x34, 0x56, 0x78} prints as 0x12345678.
                    color_str.append(String.format(Locale.US, "%02X", color[i]));
                }
            }catch (Exception e){
                // On a formatting failure, 00 is appended after whatever digits were already
                // written.
                color_str.append("00");
            }

            show.append(" subType:" + subType);
            show.append(" spacing:" + spacing);
            show.append(" size:" + size);
            show.append(" color:" + color_str.toString());

            return show.toString();
        }
        /**
         * Needs at least 10 bytes; with fewer, or a null payload, every field keeps its zero
         * default. The color bytes are copied one by one into this object's own array.
         */
        public PenStyleCmd(SessionCmdBean sessionCmdBean) {
            byte[] tmp=sessionCmdBean.getRes();
            if(tmp==null||tmp.length<10)return;
            subType=ByteUtils.readShort(tmp,0);
            spacing=ByteUtils.readShort(tmp,2);
            size=ByteUtils.readShort(tmp,4);
            color[0]=tmp[6];
            color[1]=tmp[7];
            color[2]=tmp[8];
            color[3]=tmp[9];

        }
    }

    /**
     * Common type for commands that serialize themselves; each subclass returns a fixed-size array
     * whose unwritten tail stays zero.
     */
    public abstract  static class BaseCmd {
        public abstract byte[] toBytes();
    }

    public static class PairCmd extends BaseCmd {
        public short firstValue=0;
        public short secondValue=0;
        public byte[] buffer;


        public PairCmd(){
            super();
        }
        @Override
        public byte[] toBytes() {
            // Only the first 4 of the 10 bytes carry data, firstValue and then secondValue; buffer
            // is not written.
            byte[] bound = new byte[10];
            int offset = 0;
            byte[] tmp_byte = ByteUtils.shortToBytes(firstValue);
            for (int i = 0; i < tmp_byte.length; i++) {
                bound[offset + i] = tmp_byte[i];
            }
            offset+=tmp_byte.length;
            tmp_byte = ByteUtils.shortToBytes(secondValue);
            for (int i = 0; i < tmp_byte.length; i++) {
                bound[offset + i] = tmp_byte[i];
            }
            return bound;
        }

        public PairCmd(SessionCmdBean sessionCmdBean) {
            byte[] tmp=sessionCmdBean.getRes();
            // Needs only 4 bytes, the span toBytes fills.
            if(tmp==null||tmp.length<4)return;
            firstValue=ByteUtils.readShort(tmp,0);
            secondValue=ByteUtils.readShort(tmp,2);
        }

    }

    public static class ToolCmd extends BaseCmd{
        public short featureId=0;
        public int value=0;
        public byte[] buffer;

        public ToolCmd(){
            super();
        }
        @Override
        public byte[] toBytes() {
            byte[] bound = new byte[10];
            int offset = 0;
            byte[] tmp_byte = ByteUtils.shortToBytes(featureId);
            for (int i = 0; i < tmp_byte.length; i++) {
                bound[offset + i] = tmp_byte[i];
            }
            offset+=tmp_byte.length;
            // The cast keeps only the low 16 bits of value: 70000 goes out as 4464, and 40000 as
            // -25536.
            tmp_byte = ByteUtils.shortToBytes((short)value);
            for (int i = 0; i < tmp_byte.length; i++) {
                bound[offset + i] = tmp_byte[i];
            }
            return bound;
        }

        public ToolCmd(SessionCmdBean sessionCmdBean) {
            byte[] tmp=sessionCmdBean.getRes();
            if(tmp==null||tmp.length<4)return;
            featureId=ByteUtils.readShort(tmp,0);
            // The short that is read is widened to int with its sign, so value never comes back
            // above 32767.
            value=ByteUtils.readShort(tmp,2);
        }


    }

    /**
     * Fixed 52-byte record: three header bytes, then 49 data bytes.
     */
    public static class ToolbarStateCmd extends BaseCmd{
        public byte state = 0;//off 00;on 01
        public byte subMode = 0;
        public byte toolbar = 0;// 00 Null/ 01 Main / 02 Gallery/ 03 RO
        public byte[] data=new byte[49];

        public ToolbarStateCmd(){
            super();
        }

        /**
         * Called with the toolbar byte despite the parameter's name; values outside 0 to 3 give
         * null, which toString prints as "null".
         */
        private String toolbarName(int state){
            String name;
            switch(state){
                case 0:
                    name="Null";
                    break;
                case 1:
                    name="Main";
                    break;
                case 2:
                    name="Gallery";
                    break;
                case 3:
                    name="RO";
                    break;
                default:
                    name=null;
            }

            return name;
        }

        @Override
        public byte[] toBytes() {
            byte[] bound = new byte[52];
            bound[0]=this.state;
            bound[1]=this.subMode;
            bound[2]=this.toolbar;
            // Data starts at index 3, right after the state, subMode and toolbar bytes.
            for (int i = 0; i < data.length; i++) {
                bound[i+3] = data[i];
            }
            return bound;
        }

        public String toString() {
            StringBuffer str = new StringBuffer();

            // Only 0 prints as Off; every nonzero state prints as On.
            str.append(" state:" + state + "("+ (state==0?"Off":"On") +")");
            str.append(" subMode:" + subMode);
            str.append(" toolbar:" + toolbar + "("+toolbarName(toolbar)+")");

            return str.toString();
        }

        public ToolbarStateCmd(SessionCmdBean sessionCmdBean) {
            // data is cleared first, so a null or shorter-than-3 payload leaves it null while the
            // header bytes stay 0.
            data=null;
            byte[] tmp=sessionCmdBean.getRes();
            if(tmp==null||tmp.length<3)return;
            state=tmp[0];
            subMode=tmp[1];
            toolbar=tmp[2];
            data = new byte[52-3];
            // Copies at most 49 bytes after the header: a 10-byte payload fills data[0] to data[6]
            // and leaves the rest zero, and input bytes past index 51 are ignored.
            for (int i = 3; i < tmp.length && i-3 < data.length; i++) {
                data[i-3]=tmp[i];
            }
        }

    }

}
