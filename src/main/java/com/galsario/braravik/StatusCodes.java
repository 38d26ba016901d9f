/*
 * Declares int status constants; as interface fields they are implicitly public, static and final,
 * and several names share one value, so a value alone does not identify its name.
 */
package com.galsario.braravik;

public interface StatusCodes {
    int STATUS_A = 0x20;
    int STATUS_B = 0x21;
    int STATUS_C = 0x22;
    int STATUS_D = 0x23;
    int STATUS_E = 0x24;
    int STATUS_F = 0x25;
    int STATUS_G = 0x26;
    int STATUS_H = 0x27;
    int STATUS_I = 0x28;
    int STATUS_J = 0x29;
    int STATUS_K = 0x2A;
    int STATUS_L = 0x2B;
    int STATUS_M = 0X2C;
    int STATUS_N = 0X2D;
    int STATUS_O = 0X2E;
    int STATUS_P = 0X2F;
    /**
     * 0X21 + 0X0F is 0x30, continuing after STATUS_P at 0x2F; STATUS_R, STATUS_S and STATUS_T
     * follow as 0x31, 0x32 and 0x33.
     */
    int STATUS_Q = 0X21 + 0X0F;
    int STATUS_R = 0X21 + 0X10;
    int STATUS_S = 0X21 + 0X11;
    int STATUS_T = 0X21 + 0X12;
    int STATUS_U = 0X01;
    int STATUS_V = 0X02;
    int STATUS_W = 0X03;
    int STATUS_X = 0X04;
    /**
     * Repeats 1 and 2 from STATUS_U and STATUS_V, which STATUS_LOWER_A and STATUS_LOWER_B also
     * hold.
     */
    int STATUS_Y = 0X01;
    int STATUS_Z = 0X02;

    int STATUS_LOWER_A = 1;
    int STATUS_LOWER_A0 = 0;
    int STATUS_LOWER_B = 2;
    int STATUS_LOWER_B0 = 1;
    int STATUS_LOWER_C = 3;
    int STATUS_LOWER_D = 4;
    int STATUS_LOWER_E = 5;
    int STATUS_LOWER_F = 6;
    /**
     * 601 and 602, outside the 0 to 23 run and the 31 of the other lower-case names.
     */
    int STATUS_LOWER_G = 6*100 + 1;
    int STATUS_LOWER_H = 6*100 + 2;
    int STATUS_LOWER_I = 7;
    int STATUS_LOWER_J = 8;
    int STATUS_LOWER_K = 9;
    int STATUS_LOWER_L = 10;
    int STATUS_LOWER_M = 11;
    int STATUS_LOWER_N = 12;
    int STATUS_LOWER_O = 13;
    int STATUS_LOWER_P = 14;
    int STATUS_LOWER_Q = 15;
    int STATUS_LOWER_R = 16;
    int STATUS_LOWER_S = 17;
    int STATUS_LOWER_T = 18;
    int STATUS_LOWER_U = 19;
    int STATUS_LOWER_V = 20;
    int STATUS_LOWER_W = 21;
    int STATUS_LOWER_X = 22;
    int STATUS_LOWER_Y = 23;
    int STATUS_LOWER_Z = 31;
}
