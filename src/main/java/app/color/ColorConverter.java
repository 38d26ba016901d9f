package app.color;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

/**
 * Conversions between ARGB8888 and RGB565 colors, and from RGB to YCbCr components.
 */
public class ColorConverter {

    /**
     * Converts an ARGB8888 color to RGB565; the alpha channel is dropped.
     */
    public static int argbToRgb565(@ColorInt int color) {
        Argb argb = new Argb(color);
        return new Rgb565(argb).getRgb565();
    }


    /**
     * Converts an RGB565 color to an opaque ARGB8888 color.
     */
    public static int rgb565ToArgb(short color) {
        Rgb565 rgb565 = new Rgb565(color);
        return new Argb(rgb565).getArgb();
    }


    /**
     * Luma (Y) of an 8 bit per channel RGB color.
     */
    public static int toY(int red, int green, int blue) {
        // The +128 rounds before the 8-bit shift. Black gives 16; white gives (220*255+128)>>8 =
        // 219, plus 16 = 235.
        return ((((red * 66) + (green * 129) + (blue * 25) + 128) >> 8) + 16);
    }


    /**
     * Blue-difference chroma (Cb) of an 8 bit per channel RGB color.
     */
    public static int toCb(int red, int green, int blue) {
        // The sum can be negative, and >> then rounds toward minus infinity. Grey gives 128; pure
        // blue 255 gives 112+128 = 240.
        return ((((red * -38) - (green * 74) + (blue * 112) + 128) >> 8) + 128);
    }


    /**
     * Red-difference chroma (Cr) of an 8 bit per channel RGB color.
     */
    public static int toCr(int red, int green, int blue) {
        // The coefficients sum to zero, so any grey gives 128; pure red 255 gives 240.
        return ((((red * 112) - (green * 94) - (blue * 18) + 128) >> 8) + 128);
    }


    /**
     * A packed 16 bit color in RGB565 format.
     */
    public static class Rgb565 {

        /**
         * A 2 byte color, RGB 565
         */
        final private short rgb565;


        /**
         * @param color
         *            A 16 bit value representing an rgb565, which is the same length as a java short
         */
        public Rgb565(short color) {
            rgb565 = color;
        }


        public Rgb565(byte r, byte g, byte b) {
            rgb565 = (short) (((byte) (((r & 0xFF) / 255.0) * 0x1F) << 0x0B) |
                    ((byte) (((g & 0xFF) / 255.0) * 0x3F) << 0x05) | ((byte) (((b & 0xFF) / 255.0) * 0x1F)));
        }


        public Rgb565(@NonNull Argb mColor8888) {
            final int r8, g8, b8;
            r8 = mColor8888.red();
            g8 = mColor8888.green();
            b8 = mColor8888.blue();
            // Each channel is scaled and truncated, not rounded: 255 maps to 31 (63 for green) and
            // 128 maps to 15. Red shifted by 11 can set bit 15, so the short may be negative.
            rgb565 = (short) ((byte) ((b8 / 255.0) * 0x1F) | ((byte) ((r8 / 255.0) * 0x1F) << 0x0B) |
                    ((byte) ((g8 / 255.0) * 0x3F) << 0x05));
        }


        public static double distanceBetween(short r1, short r2) {
            return new Rgb565(r1).distance(new Rgb565(r2));
        }


        public double distance(@NonNull Rgb565 mColor565) {
            // Root mean square of the 5, 6 and 5 bit channel differences; green spans 0 to 63, so
            // it weighs about twice as much. Black to white gives sqrt((961+3969+961)/3), about
            // 44.3.
            return Math.sqrt((Math.pow(red5() - mColor565.red5(), 0x02) + Math.pow(green6() - mColor565.green6(), 0x02)
                    + Math.pow(blue5() - mColor565.blue5(), 0x02)) / 0x03);
        }


        public short getRgb565() {
            return rgb565;
        }


        /**
         * @return an integer ranging from 0 to 31 based on the given color
         */
        public int blue5() {
            return rgb565 & 0x1F;
        }


        /**
         * @return an integer ranging from 0 to 255 based on the given color
         */
        public int blue8() {
            // Expands 0..31 to 0..255 with truncation: 31 gives 255, 15 gives 123.
            return (int) ((this.rgb565 & 0x1F) / 31d * 0xFF);
        }


        /**
         * @return an integer ranging from 0 to 63 based on the given color
         */
        public int green6() {
            return (rgb565 >> 0x05) & 0x3F;
        }


        /**
         * @return an integer ranging from 0 to 255 based on the given color
         */
        public int green8() {
            return (int) (((rgb565 >> 0x05) & 0x3F) / 63d * 0xFF);
        }


        /**
         * @return an integer ranging from 0 to 31 based on the given color
         */
        public int red5() {
            // rgb565 is a signed short, so >> fills with sign bits; the mask keeps only the five
            // red bits.
            return (rgb565 >> 0x0B) & 0x1F;
        }


        /**
         * @return an integer ranging from 0 to 255 based on the given color
         */
        public int red8() {
            return (int) (((rgb565 >> 0x0B) & 0x1F) / 31d * 0xFF);
        }
    }

    /**
     * A packed 32 bit color in ARGB8888 format.
     */
    public static class Argb {

        /**
         * A 4 byte color, ARGB 8888
         */
        @ColorInt
        private final int argb;


        public Argb(@ColorInt int argb) {
            this.argb = argb;
        }


        public static double distanceBetween(@ColorInt int c1, @ColorInt int c2) {
            return new Argb(c1).distance(new Argb(c2));
        }


        public double distance(@NonNull Argb m8888) {
            // Root mean square over all four 8-bit channels; opaque black to opaque white gives
            // sqrt(3*255²/4), about 220.8.
            return Math.sqrt((Math.pow(alpha() - m8888.alpha(), 0x02) + Math.pow(blue() - m8888.blue(), 0x02)
                    + Math.pow(green() - m8888.green(), 0x02) + Math.pow(red() - m8888.red(), 0x02)) / 0x04);
        }


        public Argb(byte a, byte r, byte g, byte b) {
            argb = (a & 0xFF) << 0x18 | (r & 0xFF) << 0x10 | (g & 0xFF) << 0x08 | (b & 0xFF);
        }


        public Argb(@NonNull Rgb565 m565) {
            int r8 = m565.red8();
            int g8 = m565.green8();
            int b8 = m565.blue8();
            // Alpha is forced to 0xFF. A round trip loses precision: red 128 becomes 15 and then
            // 123.
            argb = 0xFF000000 | (r8 << 0x10) | (g8 << 0x08) | b8;
        }


        @ColorInt
        public int getArgb() {
            return argb;
        }


        public int alpha() {
            // argb >> 24 sign-extends when alpha is 0x80 or more; the mask restores 0..255.
            return (argb >> 0x18) & 0xFF;
        }


        public int alphaValue() {
            return alpha();
        }


        public int blue() {
            return argb & 0x000000FF;
        }


        public int blueValue() {
            return blue();
        }


        public int green() {
            return (argb >> 0x08) & 0xFF;
        }


        public int greenValue() {
            return green();
        }


        public int red() {
            return (argb >> 0x10) & 0xFF;
        }


        public int redValue() {
            return red();
        }
    }
}
