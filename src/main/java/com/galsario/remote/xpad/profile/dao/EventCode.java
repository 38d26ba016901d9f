/*
 * Defines each input event a profile can bind, pairing every constant with a Kind and an int data
 * value. Keyboard constants carry a key code, mouse constants a mouse event code, and local
 * constants the placeholder -1, so data only means something together with kind. Data values are
 * not unique: several constants share a value within one kind, and mouse values overlap keyboard
 * values. Code mapping events must therefore compare the constants themselves or the (kind, data)
 * pair, not data alone. The last constant is a sentinel whose ordinal gives count(), so it must
 * stay at the end of the list.
 */
package com.galsario.remote.xpad.profile.dao;

/**
 * Constants are grouped by kind rather than sorted by data, so ordinal and data are unrelated; for
 * example KEYCODE_0 has ordinal 0 but data 0x7.
 */
public enum EventCode {

    /**
     * Keyboard group: data is the key code, and the declaration order does not follow the numeric
     * codes.
     */
    KEYCODE_0                   (Kind.KEYBOARD, 0x7     ),
    KEYCODE_1                   (Kind.KEYBOARD, 0x8     ),
    KEYCODE_2                   (Kind.KEYBOARD, 0x9     ),
    KEYCODE_3                   (Kind.KEYBOARD, 0xa     ),
    KEYCODE_4                   (Kind.KEYBOARD, 0xb     ),
    KEYCODE_5                   (Kind.KEYBOARD, 0xc     ),
    KEYCODE_6                   (Kind.KEYBOARD, 0xd     ),
    KEYCODE_7                   (Kind.KEYBOARD, 0xe     ),
    KEYCODE_8                   (Kind.KEYBOARD, 0xf     ),
    KEYCODE_9                   (Kind.KEYBOARD, 0x10    ),
    KEYCODE_A                   (Kind.KEYBOARD, 0x1d    ),
    /**
     * LEFT_ALT and OPTION share 0x39, so a reverse lookup by data cannot tell which of the two was
     * meant.
     */
    KEYCODE_LEFT_ALT            (Kind.KEYBOARD, 0x39    ),
    KEYCODE_OPTION              (Kind.KEYBOARD, 0x39    ),
    KEYCODE_RIGHT_ALT           (Kind.KEYBOARD, 0x3a    ),
    KEYCODE_APOSTROPHE          (Kind.KEYBOARD, 0x4b    ),
    KEYCODE_APP_SWITCH          (Kind.KEYBOARD, 0xbb    ),
    KEYCODE_AT                  (Kind.KEYBOARD, 0x4d    ),
    KEYCODE_AVR_INPUT           (Kind.KEYBOARD, 0xb6    ),
    KEYCODE_AVR_POWER           (Kind.KEYBOARD, 0xb5    ),
    KEYCODE_B                   (Kind.KEYBOARD, 0x1e    ),
    KEYCODE_BACK                (Kind.KEYBOARD, 0x4     ),
    KEYCODE_BACK_SLASH          (Kind.KEYBOARD, 0x49    ),
    KEYCODE_BOOKMARK            (Kind.KEYBOARD, 0xae    ),
    KEYCODE_PAUSE               (Kind.KEYBOARD, 0x79    ),
    /**
     * Gamepad buttons are declared with Kind.KEYBOARD, so they carry key codes like any other key.
     */
    KEYCODE_BUTTON_A            (Kind.KEYBOARD, 0x60    ),
    KEYCODE_BUTTON_B            (Kind.KEYBOARD, 0x61    ),
    KEYCODE_BUTTON_C            (Kind.KEYBOARD, 0x62    ),
    KEYCODE_BUTTON_L1           (Kind.KEYBOARD, 0x66    ),
    KEYCODE_BUTTON_L2           (Kind.KEYBOARD, 0x68    ),
    KEYCODE_BUTTON_MODE         (Kind.KEYBOARD, 0x6e    ),
    KEYCODE_BUTTON_R1           (Kind.KEYBOARD, 0x67    ),
    KEYCODE_BUTTON_R2           (Kind.KEYBOARD, 0x69    ),
    KEYCODE_BUTTON_SELECT       (Kind.KEYBOARD, 0x6d    ),
    KEYCODE_BUTTON_START        (Kind.KEYBOARD, 0x6c    ),
    KEYCODE_BUTTON_THUMBL       (Kind.KEYBOARD, 0x6a    ),
    KEYCODE_BUTTON_THUMBR       (Kind.KEYBOARD, 0x6b    ),
    KEYCODE_BUTTON_X            (Kind.KEYBOARD, 0x63    ),
    KEYCODE_BUTTON_Y            (Kind.KEYBOARD, 0x64    ),
    KEYCODE_BUTTON_Z            (Kind.KEYBOARD, 0x65    ),
    KEYCODE_C                   (Kind.KEYBOARD, 0x1f    ),
    KEYCODE_CALL                (Kind.KEYBOARD, 0x5     ),
    KEYCODE_CAMERA              (Kind.KEYBOARD, 0x1b    ),
    KEYCODE_CAPS_LOCK           (Kind.KEYBOARD, 0x73    ),
    KEYCODE_CAPTIONS            (Kind.KEYBOARD, 0xaf    ),
    KEYCODE_CHANNEL_DOWN        (Kind.KEYBOARD, 0xa7    ),
    KEYCODE_CHANNEL_UP          (Kind.KEYBOARD, 0xa6    ),
    KEYCODE_CLEAR               (Kind.KEYBOARD, 0x1c    ),
    KEYCODE_COMMA               (Kind.KEYBOARD, 0x37    ),
    KEYCODE_LEFT_CTRL           (Kind.KEYBOARD, 0x71    ),
    KEYCODE_RIGHT_CTRL          (Kind.KEYBOARD, 0x72    ),
    KEYCODE_D                   (Kind.KEYBOARD, 0x20    ),
    KEYCODE_BACKSPACE           (Kind.KEYBOARD, 0x43    ),
    KEYCODE_DPAD_CENTER         (Kind.KEYBOARD, 0x17    ),
    /**
     * Arrow codes are 0x13 up, 0x14 down, 0x15 left and 0x16 right, though they are declared in
     * the order down, left, right, up.
     */
    KEYCODE_DOWN                (Kind.KEYBOARD, 0x14    ),
    KEYCODE_LEFT                (Kind.KEYBOARD, 0x15    ),
    KEYCODE_RIGHT               (Kind.KEYBOARD, 0x16    ),
    KEYCODE_UP                  (Kind.KEYBOARD, 0x13    ),
    KEYCODE_DVR                 (Kind.KEYBOARD, 0xad    ),
    KEYCODE_E                   (Kind.KEYBOARD, 0x21    ),
    KEYCODE_ENDCALL             (Kind.KEYBOARD, 0x6     ),
    KEYCODE_ENTER               (Kind.KEYBOARD, 0x42    ),
    KEYCODE_ENVELOPE            (Kind.KEYBOARD, 0x41    ),
    KEYCODE_EQUALS              (Kind.KEYBOARD, 0x46    ),
    KEYCODE_ESCAPE              (Kind.KEYBOARD, 0x6f    ),
    KEYCODE_EXPLORER            (Kind.KEYBOARD, 0x40    ),
    KEYCODE_F                   (Kind.KEYBOARD, 0x22    ),
    /**
     * The F-keys are listed as F1, F10, F11, F12, F2 and so on, so their order differs from their
     * codes, which run 0x83 to 0x8e.
     */
    KEYCODE_F1                  (Kind.KEYBOARD, 0x83    ),
    KEYCODE_F10                 (Kind.KEYBOARD, 0x8c    ),
    KEYCODE_F11                 (Kind.KEYBOARD, 0x8d    ),
    KEYCODE_F12                 (Kind.KEYBOARD, 0x8e    ),
    KEYCODE_F2                  (Kind.KEYBOARD, 0x84    ),
    KEYCODE_F3                  (Kind.KEYBOARD, 0x85    ),
    KEYCODE_F4                  (Kind.KEYBOARD, 0x86    ),
    KEYCODE_F5                  (Kind.KEYBOARD, 0x87    ),
    KEYCODE_F6                  (Kind.KEYBOARD, 0x88    ),
    KEYCODE_F7                  (Kind.KEYBOARD, 0x89    ),
    KEYCODE_F8                  (Kind.KEYBOARD, 0x8a    ),
    KEYCODE_F9                  (Kind.KEYBOARD, 0x8b    ),
    KEYCODE_FOCUS               (Kind.KEYBOARD, 0x50    ),
    KEYCODE_FORWARD             (Kind.KEYBOARD, 0x7d    ),
    KEYCODE_FORWARD_DEL         (Kind.KEYBOARD, 0x70    ),
    KEYCODE_FUNCTION            (Kind.KEYBOARD, 0x77    ),
    KEYCODE_G                   (Kind.KEYBOARD, 0x23    ),
    KEYCODE_GRAVE               (Kind.KEYBOARD, 0x44    ),
    KEYCODE_GUIDE               (Kind.KEYBOARD, 0xac    ),
    KEYCODE_H                   (Kind.KEYBOARD, 0x24    ),
    KEYCODE_HEADSETHOOK         (Kind.KEYBOARD, 0x4f    ),
    KEYCODE_HOME                (Kind.KEYBOARD, 0x7a    ),
    KEYCODE_I                   (Kind.KEYBOARD, 0x25    ),
    KEYCODE_INFO                (Kind.KEYBOARD, 0xa5    ),
    KEYCODE_INSERT              (Kind.KEYBOARD, 0x7c    ),
    KEYCODE_J                   (Kind.KEYBOARD, 0x26    ),
    KEYCODE_K                   (Kind.KEYBOARD, 0x27    ),
    KEYCODE_L                   (Kind.KEYBOARD, 0x28    ),
    KEYCODE_LEFT_BRACKET        (Kind.KEYBOARD, 0x47    ),
    KEYCODE_M                   (Kind.KEYBOARD, 0x29    ),
    KEYCODE_MEDIA_CLOSE         (Kind.KEYBOARD, 0x80    ),
    KEYCODE_MEDIA_EJECT         (Kind.KEYBOARD, 0x81    ),
    KEYCODE_MEDIA_FAST_FORWARD  (Kind.KEYBOARD, 0x5a    ),
    KEYCODE_MEDIA_NEXT          (Kind.KEYBOARD, 0x57    ),
    KEYCODE_MEDIA_PAUSE         (Kind.KEYBOARD, 0x7f    ),
    KEYCODE_MEDIA_PLAY          (Kind.KEYBOARD, 0x7e    ),
    KEYCODE_MEDIA_PLAY_PAUSE    (Kind.KEYBOARD, 0x55    ),
    KEYCODE_MEDIA_PREVIOUS      (Kind.KEYBOARD, 0x58    ),
    KEYCODE_MEDIA_RECORD        (Kind.KEYBOARD, 0x82    ),
    KEYCODE_MEDIA_REWIND        (Kind.KEYBOARD, 0x59    ),
    KEYCODE_MEDIA_STOP          (Kind.KEYBOARD, 0x56    ),
    KEYCODE_MENU                (Kind.KEYBOARD, 0x52    ),
    KEYCODE_META_LEFT           (Kind.KEYBOARD, 0x75    ),
    KEYCODE_META_RIGHT          (Kind.KEYBOARD, 0x76    ),
    KEYCODE_SUB                 (Kind.KEYBOARD, 0x45    ),
    KEYCODE_END                 (Kind.KEYBOARD, 0x7b    ),
    /**
     * MOVE_HOME reuses 0x7a, the same data as KEYCODE_HOME, so both resolve to one key code.
     */
    KEYCODE_MOVE_HOME           (Kind.KEYBOARD, 0x7a    ),
    KEYCODE_MUTE                (Kind.KEYBOARD, 0x5b    ),
    KEYCODE_N                   (Kind.KEYBOARD, 0x2a    ),
    KEYCODE_NOTIFICATION        (Kind.KEYBOARD, 0x53    ),
    KEYCODE_NUM                 (Kind.KEYBOARD, 0x4e    ),
    /**
     * Numpad digits run consecutively from 0x90 to 0x99, but the numpad operators that follow are
     * not declared in code order.
     */
    KEYCODE_NUMPAD_0            (Kind.KEYBOARD, 0x90    ),
    KEYCODE_NUMPAD_1            (Kind.KEYBOARD, 0x91    ),
    KEYCODE_NUMPAD_2            (Kind.KEYBOARD, 0x92    ),
    KEYCODE_NUMPAD_3            (Kind.KEYBOARD, 0x93    ),
    KEYCODE_NUMPAD_4            (Kind.KEYBOARD, 0x94    ),
    KEYCODE_NUMPAD_5            (Kind.KEYBOARD, 0x95    ),
    KEYCODE_NUMPAD_6            (Kind.KEYBOARD, 0x96    ),
    KEYCODE_NUMPAD_7            (Kind.KEYBOARD, 0x97    ),
    KEYCODE_NUMPAD_8            (Kind.KEYBOARD, 0x98    ),
    KEYCODE_NUMPAD_9            (Kind.KEYBOARD, 0x99    ),
    KEYCODE_NUMPAD_ADD          (Kind.KEYBOARD, 0x9d    ),
    KEYCODE_NUMPAD_COMMA        (Kind.KEYBOARD, 0x9f    ),
    KEYCODE_NUMPAD_DIVIDE       (Kind.KEYBOARD, 0x9a    ),
    KEYCODE_NUMPAD_DOT          (Kind.KEYBOARD, 0x9e    ),
    KEYCODE_NUMPAD_ENTER        (Kind.KEYBOARD, 0xa0    ),
    KEYCODE_NUMPAD_EQUALS       (Kind.KEYBOARD, 0xa1    ),
    KEYCODE_NUMPAD_LEFT_PAREN   (Kind.KEYBOARD, 0xa2    ),
    KEYCODE_NUMPAD_MUL          (Kind.KEYBOARD, 0x9b    ),
    KEYCODE_NUMPAD_RIGHT_PAREN  (Kind.KEYBOARD, 0xa3    ),
    KEYCODE_NUMPAD_SUB          (Kind.KEYBOARD, 0x9c    ),
    KEYCODE_NUM_LOCK            (Kind.KEYBOARD, 0x8f    ),
    KEYCODE_O                   (Kind.KEYBOARD, 0x2b    ),
    KEYCODE_P                   (Kind.KEYBOARD, 0x2c    ),
    KEYCODE_PAGEDOWN            (Kind.KEYBOARD, 0x5d    ),
    KEYCODE_PAGEUP              (Kind.KEYBOARD, 0x5c    ),
    KEYCODE_PERIOD              (Kind.KEYBOARD, 0x38    ),
    KEYCODE_PICTSYMBOLS         (Kind.KEYBOARD, 0x5e    ),
    KEYCODE_PLUS                (Kind.KEYBOARD, 0x51    ),
    KEYCODE_POUND               (Kind.KEYBOARD, 0x12    ),
    KEYCODE_POWER               (Kind.KEYBOARD, 0x1a    ),
    KEYCODE_PROG_BLUE           (Kind.KEYBOARD, 0xba    ),
    KEYCODE_PROG_GREEN          (Kind.KEYBOARD, 0xb8    ),
    KEYCODE_PROG_RED            (Kind.KEYBOARD, 0xb7    ),
    KEYCODE_PROG_YELLOW         (Kind.KEYBOARD, 0xb9    ),
    KEYCODE_Q                   (Kind.KEYBOARD, 0x2d    ),
    KEYCODE_R                   (Kind.KEYBOARD, 0x2e    ),
    KEYCODE_RIGHT_BRACKET       (Kind.KEYBOARD, 0x48    ),
    KEYCODE_S                   (Kind.KEYBOARD, 0x2f    ),
    KEYCODE_SCROLL_LOCK         (Kind.KEYBOARD, 0x74    ),
    KEYCODE_SEARCH              (Kind.KEYBOARD, 0x54    ),
    KEYCODE_SEMICOLON           (Kind.KEYBOARD, 0x4a    ),
    KEYCODE_SETTINGS            (Kind.KEYBOARD, 0xb0    ),
    KEYCODE_LEFT_SHIFT          (Kind.KEYBOARD, 0x3b    ),
    KEYCODE_RIGHT_SHIFT         (Kind.KEYBOARD, 0x3c    ),
    KEYCODE_SLASH               (Kind.KEYBOARD, 0x4c    ),
    KEYCODE_SOFT_LEFT           (Kind.KEYBOARD, 0x1     ),
    KEYCODE_SOFT_RIGHT          (Kind.KEYBOARD, 0x2     ),
    KEYCODE_SPACE               (Kind.KEYBOARD, 0x3e    ),
    KEYCODE_STAR                (Kind.KEYBOARD, 0x11    ),
    KEYCODE_STB_INPUT           (Kind.KEYBOARD, 0xb4    ),
    KEYCODE_STB_POWER           (Kind.KEYBOARD, 0xb3    ),
    KEYCODE_SWITCH_CHARSET      (Kind.KEYBOARD, 0x5f    ),
    KEYCODE_SYM                 (Kind.KEYBOARD, 0x3f    ),
    KEYCODE_PRINT_SCREEN        (Kind.KEYBOARD, 0x78    ),
    KEYCODE_T                   (Kind.KEYBOARD, 0x30    ),
    KEYCODE_TAB                 (Kind.KEYBOARD, 0x3d    ),
    KEYCODE_TV                  (Kind.KEYBOARD, 0xaa    ),
    KEYCODE_TV_INPUT            (Kind.KEYBOARD, 0xb2    ),
    KEYCODE_TV_POWER            (Kind.KEYBOARD, 0xb1    ),
    KEYCODE_U                   (Kind.KEYBOARD, 0x31    ),
    /**
     * UNKNOWN carries data 0, the same value as the EVENT_CODE_MAX_UNUSED sentinel, though the
     * sentinel's kind is null rather than KEYBOARD.
     */
    KEYCODE_UNKNOWN             (Kind.KEYBOARD, 0x0     ),
    KEYCODE_V                   (Kind.KEYBOARD, 0x32    ),
    KEYCODE_VOLUME_DOWN         (Kind.KEYBOARD, 0x19    ),
    KEYCODE_VOLUME_MUTE         (Kind.KEYBOARD, 0xa4    ),
    KEYCODE_VOLUME_UP           (Kind.KEYBOARD, 0x18    ),
    KEYCODE_W                   (Kind.KEYBOARD, 0x33    ),
    /**
     * LEFT_WIN, RIGHT_WIN and MAC all carry 0xab, so left and right cannot be told apart by data.
     */
    KEYCODE_LEFT_WIN            (Kind.KEYBOARD, 0xab    ),
    KEYCODE_RIGHT_WIN           (Kind.KEYBOARD, 0xab    ),
    KEYCODE_MAC                 (Kind.KEYBOARD, 0xab    ),
    KEYCODE_X                   (Kind.KEYBOARD, 0x34    ),
    KEYCODE_Y                   (Kind.KEYBOARD, 0x35    ),
    KEYCODE_Z                   (Kind.KEYBOARD, 0x36    ),
    KEYCODE_ZOOM_IN             (Kind.KEYBOARD, 0xa8    ),
    KEYCODE_ZOOM_OUT            (Kind.KEYBOARD, 0xa9    ),

    /**
     * Mouse group: data values 0x1 to 0xc overlap keyboard codes, so kind must be checked before
     * data is read. For example, 0x1 is both LEFT_BUTTON_DOWN and KEYCODE_SOFT_LEFT.
     */
    LEFT_BUTTON_CLICK           (Kind.MOUSE, 0x3        ),
    LEFT_BUTTON_UP              (Kind.MOUSE, 0x2        ),
    LEFT_BUTTON_DOWN            (Kind.MOUSE, 0x1        ),
    MIDDLE_BUTTON_CLICK         (Kind.MOUSE, 0x4        ),
    MIDDLE_BUTTON_UP            (Kind.MOUSE, 0x5        ),
    MIDDLE_BUTTON_DOWN          (Kind.MOUSE, 0x4        ),
    RIGHT_BUTTON_CLICK          (Kind.MOUSE, 0x8        ),
    RIGHT_BUTTON_UP             (Kind.MOUSE, 0x7        ),
    RIGHT_BUTTON_DOWN           (Kind.MOUSE, 0x6        ),
    MOUSE_MOVE_TO               (Kind.MOUSE, 0xa        ),
    MOUSE_MOVE_OFFSET           (Kind.MOUSE, 0xb        ),
    MOUSE_WHEEL                 (Kind.MOUSE, 0x9        ),
    /**
     * SPECIAL_EVENT has kind MOUSE and data 0xc, the highest mouse value.
     */
    SPECIAL_EVENT               (Kind.MOUSE, 0xc        ),

    /**
     * All local events carry -1, so data cannot identify them and only the constant does; -1
     * appears in no other group.
     */
    LOCAL_GYROSCOPE_POWER       (Kind.LOCAL, -1         ),
    LOCAL_SWITCH_MOUSE_BTN      (Kind.LOCAL, -1         ),
    LOCAL_THREE_FINGER_TAP      (Kind.LOCAL, -1         ),

    /**
     * Sentinel that must remain the last constant. count() returns its ordinal, 207, which is the
     * number of constants above it: 191 keyboard, 13 mouse and 3 local. Its kind is null, so code
     * reading kind must not treat it as a real event.
     */
    @Deprecated
    EVENT_CODE_MAX_UNUSED       (null, 0);

    /**
     * Category of an event, which decides how data is read; CUSTOM is declared but no constant
     * here uses it.
     */
    public enum Kind {
        KEYBOARD,
        MOUSE,
        LOCAL,
        CUSTOM,
    }

    /**
     * Returns 207 with the current list. It excludes the sentinel, so values().length is one
     * larger, and any constant added after the sentinel would not be counted.
     */
    public static final int count() {
        // Relies on ordinals counting from zero, so the sentinel's position equals the number of
        // constants declared before it.
        return EVENT_CODE_MAX_UNUSED.ordinal();
    }

    /**
     * Category of the constant; it is null only for EVENT_CODE_MAX_UNUSED.
     */
    public final Kind kind;

    /**
     * Key Code, Mouse Event, Local Event
     */
    public final int data;

    /**
     * Runs once per constant at class initialisation and stores both values unchecked, so kind may
     * be null.
     */
    EventCode(Kind kind, int data) {
        this.kind = kind;
        this.data = data;
    }
}
