package com.galsario.remote.session.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.KeyEvent;

import com.galsario.remote.bean.TouchInputEvent;
import com.galsario.remote.session.input.key.KeyData;
import com.galsario.remote.session.input.key.KeyPacketConverter;
import com.galsario.remote.session.input.key.SessionKeyPacket;
import com.galsario.remote.session.input.mouse.MouseData;
import com.galsario.remote.session.input.mouse.MouseEventConverter;
import com.galsario.remote.session.input.mtouch.TouchData;
import com.galsario.remote.session.input.mtouch.TouchEventConverter;
import com.galsario.remote.session.input.stylus.SessionStylusBean;
import com.galsario.remote.session.input.stylus.StylusEvent;
import com.galsario.remote.session.input.stylus.StylusMapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InputConvertersTest {

    private static TouchInputEvent mouse(int flag, float x, float y) {
        return (TouchInputEvent) MouseEventConverter.PLAIN_CONVERTER.convert(new MouseData.MouseDataBuilder()
                .setFlag(flag).setX(x).setY(y).build())[0];
    }

    private static TouchInputEvent touch(int flag) {
        return (TouchInputEvent) TouchEventConverter.CONVERTER.convert(new TouchData.TouchDataBuilder()
                .setFlag(flag).setPointerId(3).setX(10).setY(20).build())[0];
    }

    @Test
    public void ctrlAltDelGoesOutAsOneSpecialKeyPacket() {
        KeyData cad = new KeyData.Builder().setAction(KeyData.ACTION_SPECIAL).setSpecialKey(1).build();

        InputPacket[] packets = KeyPacketConverter.DEFAULT_CONVERTER.convert(cad);

        assertEquals(1, packets.length);
        SessionKeyPacket packet = (SessionKeyPacket) packets[0];
        assertEquals(66, packet.type);
        assertEquals(1, packet.specialKey);
    }

    @Test
    public void standardModeSendsSeparateDownAndUpPackets() {
        KeyData press = new KeyData.Builder(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A), false).build();
        KeyData release = new KeyData.Builder(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A), false).build();

        SessionKeyPacket down = (SessionKeyPacket) KeyPacketConverter.RAW_CONVERTER.convert(press)[0];
        SessionKeyPacket up = (SessionKeyPacket) KeyPacketConverter.RAW_CONVERTER.convert(release)[0];

        assertEquals(1, down.type);
        assertTrue(down.keydown);
        assertEquals(2, up.type);
        assertFalse(up.keydown);
        assertEquals(KeyEvent.KEYCODE_A, up.keycode);
        assertEquals(-1, up.scancode);
    }

    @Test
    public void extendedModeCarriesUnicodeAndCapsLock() {
        KeyEvent capsA = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A, 0,
                KeyEvent.META_CAPS_LOCK_ON);
        SessionKeyPacket packet = (SessionKeyPacket) KeyPacketConverter.DEFAULT_CONVERTER
                .convert(new KeyData.Builder(capsA, false).build())[0];

        assertEquals(65, packet.type);
        assertTrue(packet.keydown);
        assertEquals(capsA.getUnicodeChar(), packet.unicode);
        assertEquals(KeyPacketConverter.MODIFIER_CAPS_LOCK, packet.metaStateFlag);
    }

    @Test
    public void mousePacketsPackThePositionInto16BitHalves() {
        TouchInputEvent press = mouse(MouseData.LBUTTON_DOWN, 0x12345, 3);
        assertEquals(5, press.positionX);
        assertEquals(0x00032345, press.buttonState);

        assertEquals(9, mouse(MouseData.RBUTTON_UP, 0, 0).positionX);
        assertEquals(10, mouse(MouseData.MOVE, 0, 0).positionX);
        // A wheel turn carries its distance in the second field.
        TouchInputEvent wheel = mouse(MouseData.WHEELMOVE, 0, -2);
        assertEquals(11, wheel.positionX);
        assertEquals(0xFFFE0000, wheel.positionY);
        assertNull(MouseEventConverter.PLAIN_CONVERTER.convert(new MouseData.MouseDataBuilder().build()));
    }

    @Test
    public void touchContactsGoOutAsContactAndLiftCodes() {
        // MetroGestureListener builds its touches with flag 1 for down, 2 for move and 3 for lift.
        assertEquals(16, touch(1).positionX);
        assertEquals(16, touch(2).positionX);
        TouchInputEvent lift = touch(3);
        assertEquals(17, lift.positionX);
        assertEquals(3, lift.positionY);
        assertEquals((20 << 16) | 10, lift.buttonState);
    }

    @Test
    public void penDownMarksANewPointerInContact() {
        StylusEvent down = new StylusEvent.StylusEventBuilder()
                .setAction(StylusEvent.ACTION_DOWN).setPositionX(12.9f).setPositionY(40f).setPressure(0.5f).build();

        SessionStylusBean bean = (SessionStylusBean) StylusMapper.POINTER_MAPPER.convert(down)[0];

        assertEquals(SessionStylusBean.CONTROL_POINTER_FLAG_DOWN | SessionStylusBean.CONTROL_POINTER_FLAG_NEW, bean.flag);
        assertEquals(12, bean.x);
        assertEquals(0.5f, bean.pressure, 0f);
        TouchInputEvent eraser = (TouchInputEvent) StylusMapper.SECONDARY_MAPPER.convert(down)[0];
        assertEquals(131, eraser.positionX);
    }
}
