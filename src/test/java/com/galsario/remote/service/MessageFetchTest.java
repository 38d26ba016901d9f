package com.galsario.remote.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.SignedIn;
import com.galsario.remote.service.message.Message2;
import com.galsario.remote.service.message.NotifyMessage;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// Message centre: the delayed notices fetch brings the server's notices as the centre's messages.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MessageFetchTest {
    @Rule
    public final SignedIn.StandIn ann = new SignedIn.StandIn();

    @Test
    public void fetchesTheNoticesAsMessages() throws Exception {
        ann.web.addNotification("Maintenance", "The service is down on Sunday.", 1);
        BraravikClient client = ann.client();
        AtomicReference<NotifyMessage> heard = new AtomicReference<>();
        DelayedTaskController controller = new DelayedTaskController(Looper.getMainLooper());
        controller.setListener(heard::set);

        controller.start(0, () -> client, null);
        long end = System.currentTimeMillis() + 10000;
        while (heard.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        assertNotNull(heard.get());
        assertEquals(0, heard.get().code);
        List<Message2> messages = NotifyMessage.toMessageList(heard.get());
        assertEquals(1, messages.size());
        assertEquals("Maintenance", messages.get(0).getTitle());
        assertEquals("The service is down on Sunday.", messages.get(0).getContent());
    }
}
