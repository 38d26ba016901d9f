package com.galsario.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.DataOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;


/**
 * A connected session's clipboard (the main screen's connect, the engine stand-in, a computer on
 * loopback): once the engine reports the session's options, the clipboard goes both ways.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RemoteApp.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class RemoteActionsTest extends SessionScreenCase {
    @Test
    public void theClipboardGoesBothWaysOnceTheComputerReportsTheSessionsOptions() throws Exception {
        connect();
        assertNotNull(computer.next("cmd 0 2 "));
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);

        // copied on the phone: the computer receives the text item ("clipboard <format 1> <n>" and its bytes)
        String copied = null;
        for (int i = 0; i < 100 && copied == null; i++) {
            clipboard.setPrimaryClip(ClipData.newPlainText("note", "from phone " + i));
            StartRunner.idle();
            copied = computer.received.poll(100, TimeUnit.MILLISECONDS);
            while (copied != null && !copied.startsWith("clipboard 1 ")) copied = computer.received.poll(100, TimeUnit.MILLISECONDS);
        }
        assertNotNull(copied);
        assertTrue(computer.received.poll(5, TimeUnit.SECONDS).startsWith("from phone "));

        // copied on the computer: its clipboard ('B' packet, format 1: text) becomes the phone's
        byte[] text = "from computer".getBytes(StandardCharsets.UTF_8);
        DataOutputStream out = new DataOutputStream(computer.commands.getOutputStream());
        out.writeByte('B');
        out.writeByte(1);
        out.writeInt(text.length);
        out.writeLong(0);
        out.write(text);
        out.flush();
        for (int i = 0; i < 100 && !"from computer".contentEquals(clipboard.getPrimaryClip().getItemAt(0).getText()); i++) {
            Thread.sleep(50);
            StartRunner.idle();
        }
        assertEquals("from computer", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
