package com.galsario.remote.xpad.support.key;

import java.util.HashMap;

/** AKeyCode : VKey */
final class GameKeyMap extends HashMap<Integer, Integer>
{
    GameKeyMap()
    {
        // Null values mark codes with no VKey. containsKey tells them apart from codes that are
        // not listed.
        put(0, null); // KEYCODE_UNKNOWN
        put(24, null); // KEYCODE_VOLUME_UP
        put(25, null); // KEYCODE_VOLUME_DOWN

        put(164, null); // KEYCODE_VOLUME_MUTE

        // KEYCODE_BACK is sent as KEYCODE_ESCAPE
        put(4, 111);
    }
}
