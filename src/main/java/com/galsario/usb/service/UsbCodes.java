/*
 * Integer constants whose values equal the hex digits in each name, for example 0x0BDA is 3034.
 */
package com.galsario.usb.service;

public interface UsbCodes {
    int ID_0BDA = 3034;
    int ID_8153 = 33107;
    int ID_046D = 1133;
    int ID_044F = 1103;
    int ID_088E = 2190;
    int ID_0A12 = 2578;
    int ID_046A = 1130;
    int ID_045E = 1118;
    int ID_02FE = 766;
    int ID_02E6 = 742;
}
