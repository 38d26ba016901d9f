/*
 * Integer codes for the joystick path. The DEVICE_SLOT values are the codes that the mappers pass
 * with each sent button mask or axis value; the other groups are plain numbers kept beside them.
 */
package com.galsario.remote.session.input.joystick;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface JoystickConstants {

    @Retention(RetentionPolicy.SOURCE)
    @interface ConstantSourceMarker {

    }

    int FLAG_BASE = 0x40000000;

    int KIND_SLOT_1 = 0x00004001;
    int KIND_SLOT_2 = 0x00004002;
    int KIND_SLOT_3 = 0x00004003;
    int KIND_SLOT_4 = 0x00004004;
    int KIND_SLOT_5 = 0x00004005;
    int KIND_SLOT_6 = 0x00004006;
    int KIND_SLOT_7 = 0x00004007;
    int KIND_SLOT_8 = 0x00004008;
    int KIND_SLOT_9 = 0x00004009;
    int KIND_SLOT_10 = 0x0000400a;

    int AXIS_SLOT_1 = 0x00008001;
    int AXIS_SLOT_2 = 0x00008002;
    int AXIS_SLOT_3 = 0x00008003;
    int AXIS_SLOT_4 = 0x00008004;
    int AXIS_SLOT_5 = 0x00008005;
    int AXIS_SLOT_6 = 0x00008008;
    int AXIS_SLOT_7 = 0x00008009;
    int AXIS_SLOT_8 = 0x0000800a;

    int FLAG_BASE_ALT = 0x40000000;

    /**
     * Each DEVICE_SLOT_n is FLAG_BASE ORed with the matching KIND_SLOT_n value, e.g. DEVICE_SLOT_3
     * = 0x40000000 | 0x4003 = 0x40004003. Bits 16-23 stay 0, which lets JoystickMapper pack a
     * device slot there in its cache key.
     */
    int DEVICE_SLOT_1 = FLAG_BASE | 0x00004001;
    int DEVICE_SLOT_2 = FLAG_BASE | 0x00004002;
    int DEVICE_SLOT_3 = FLAG_BASE | 0x00004003;
    int DEVICE_SLOT_4 = FLAG_BASE | 0x00004004;
    int DEVICE_SLOT_5 = FLAG_BASE | 0x00004005;
    int DEVICE_SLOT_6 = FLAG_BASE | 0x00004006;
    int DEVICE_SLOT_7 = FLAG_BASE | 0x00004007;
    int DEVICE_SLOT_8 = FLAG_BASE | 0x00004008;
    int DEVICE_SLOT_9 = FLAG_BASE | 0x00004009;
    int DEVICE_SLOT_10 = FLAG_BASE | 0x0000400a;
}
