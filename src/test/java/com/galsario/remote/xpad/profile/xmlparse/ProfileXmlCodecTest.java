package com.galsario.remote.xpad.profile.xmlparse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import com.galsario.remote.xpad.profile.dao.ActionInfo;
import com.galsario.remote.xpad.profile.dao.ButtonInfo;
import com.galsario.remote.xpad.profile.dao.DeviceInfo;
import com.galsario.remote.xpad.profile.dao.EventCode;
import com.galsario.remote.xpad.profile.dao.JoystickInfo;
import com.galsario.remote.xpad.profile.dao.ProfileInfo;
import com.galsario.remote.xpad.profile.dao.ScrollbarInfo;
import com.galsario.remote.xpad.profile.dao.TrackPointInfo;
import com.galsario.remote.xpad.profile.dao.WidgetInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ProfileXmlCodecTest {

    private static ProfileInfo roundTrip(ProfileInfo profile) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        assertTrue(new ProfileXmlCodec().write(profile, out));
        return new ProfileXmlCodec().parse(new ByteArrayInputStream(out.toByteArray()));
    }

    @Test
    public void savedProfileLoadsBackWithItsWidgetsAndActions() {
        ProfileInfo profile = new ProfileInfo(1280, 720);
        profile.setName("game");
        profile.setTitle("Game pad");
        profile.setVersion(3.0f);

        ButtonInfo button = new ButtonInfo();
        button.setName("jump");
        button.setLayout(10, 20, 30, 40);
        button.setSize(64, 48);
        button.setForegroundUp("button_a");
        button.setActionList(Collections.singletonList(
                new ActionInfo(0, new ActionInfo.Event[]{new ActionInfo.Event(EventCode.KEYCODE_A)})));
        button.setRepeatPolicy(DeviceInfo.RepeatMode.ALL, 200, 50);
        profile.addWidget(button);

        ScrollbarInfo scrollbar = new ScrollbarInfo();
        scrollbar.setName("wheel");
        scrollbar.eOrientation = ScrollbarInfo.Orientation.VERTICAL;
        scrollbar.mSensitivity = 1.5f;
        profile.addWidget(scrollbar);

        TrackPointInfo trackPoint = new TrackPointInfo();
        trackPoint.setName("stick");
        trackPoint.eMode = JoystickInfo.JoystickMode.P8;
        trackPoint.setSensitivity(2.0f);
        trackPoint.setTpmode(1);
        profile.addWidget(trackPoint);

        ProfileInfo loaded = roundTrip(profile);

        assertEquals("game", loaded.getName());
        assertEquals("Game pad", loaded.getTitle());
        assertEquals(1280, loaded.getWidth());
        assertEquals(720, loaded.getHeight());
        assertEquals(3, loaded.getWidgetList().size());

        ButtonInfo b = (ButtonInfo) loaded.getWidgetList().get(0);
        assertEquals("jump", b.getName());
        assertEquals(10, b.getMarginLeft());
        assertEquals(20, b.getMarginRight());
        assertEquals(30, b.getMarginTop());
        assertEquals(40, b.getMarginBottom());
        assertEquals(64, b.getWidth());
        assertEquals("button_a", b.getForegroundUp());
        assertEquals(EventCode.KEYCODE_A, b.getActionList().get(0).getEvents()[0].eCode);
        assertEquals(DeviceInfo.RepeatMode.ALL, b.getRepeatPolicy().eMode);

        ScrollbarInfo s = (ScrollbarInfo) loaded.getWidgetList().get(1);
        assertEquals(ScrollbarInfo.Orientation.VERTICAL, s.getOrientation());
        assertEquals(1.5f, s.getSensitivity(), 0f);

        TrackPointInfo t = (TrackPointInfo) loaded.getWidgetList().get(2);
        assertEquals(JoystickInfo.JoystickMode.P8, t.getJoystickMode());
        assertEquals(2.0f, t.getSensitivity(), 0f);
        assertEquals(1, t.getTpmode());
    }

    @Test
    public void copiedProfileKeepsEachWidgetsOwnType() {
        ProfileInfo profile = new ProfileInfo(800, 600);
        profile.addWidget(new ScrollbarInfo());
        profile.addWidget(new TrackPointInfo());

        ProfileInfo copy = new ProfileInfo(profile);

        WidgetInfo first = copy.getWidgetList().get(0);
        assertTrue(first instanceof ScrollbarInfo);
        assertTrue(copy.getWidgetList().get(1) instanceof TrackPointInfo);
        assertTrue(first != profile.getWidgetList().get(0));
    }

    @Test
    public void unreadableStreamGivesNoProfile() {
        assertNull(new ProfileXmlCodec().parse(
                new ByteArrayInputStream("not xml at all".getBytes(StandardCharsets.UTF_8))));
    }
}
