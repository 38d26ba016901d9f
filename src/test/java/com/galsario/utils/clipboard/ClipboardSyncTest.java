package com.galsario.utils.clipboard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The clipboard channel as the session builders make it (DefaultChannelFactory over the
 * device's ClipboardManager): device copies go to the sessions, remote copies to the device.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ClipboardSyncTest {

    private ClipboardManager clipboard;
    private ClipboardChannel channel;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        channel = new ClipboardChannel.DefaultChannelFactory(context).create();
    }

    private static ClipContent text(String value) {
        return new ClipContent.ClipContentBuilder("remote").addItem(ClipContent.ClipItem.ofText(value)).build();
    }

    private String deviceText() {
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void copiesGoBothWaysWithoutEchoToTheSender() {
        List<String> toA = new ArrayList<>();
        List<String> toB = new ArrayList<>();
        channel.register("a", clip -> toA.add(clip.getFirstText()));
        channel.register("b", clip -> toB.add(clip.getFirstText()));

        clipboard.setPrimaryClip(ClipData.newPlainText("local", "copied here"));
        assertEquals(List.of("copied here"), toA);
        assertEquals(List.of("copied here"), toB);

        channel.onRemoteClip("a", text("copied there"));
        assertEquals("copied there", deviceText());
        assertEquals("a", channel.getPrimaryClip().getSessionId());
        assertEquals(List.of("copied here"), toA);
        assertEquals(List.of("copied here", "copied there"), toB);
    }

    @Test
    public void remoteClipWaitsForASessionAndIsDroppedWhenReceivingIsOff() {
        clipboard.setPrimaryClip(ClipData.newPlainText("local", "before"));
        channel.onRemoteClip("a", text("early"));
        assertEquals("before", deviceText());

        List<String> toA = new ArrayList<>();
        channel.register("a", clip -> toA.add(clip.getFirstText()));
        assertEquals("early", deviceText());

        channel.setReceiveEnabled(false);
        channel.onRemoteClip("a", text("ignored"));
        assertEquals("early", deviceText());

        channel.release();
        clipboard.setPrimaryClip(ClipData.newPlainText("local", "after release"));
        assertEquals(List.of("before"), toA);
    }

    @Test
    public void anImageCopiedOnTheComputerIsSharedThroughTheClipboardProvider() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Android creates the manifest's provider as the app starts: the clipboard folder and its authority
        Robolectric.buildContentProvider(ClipboardProvider.class).create();
        // the image the engine wrote into the clipboard folder, handed on as ClipDataUtils does
        File image = new File(ClipboardProvider.getClipboardDir(), "1.png");
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        Files.write(image.toPath(), png);

        Uri shared = ClipboardProvider.getShareUri(context, image);

        assertEquals(context.getPackageName() + ".ClipboardProvider", shared.getAuthority());
        try (InputStream in = context.getContentResolver().openInputStream(shared)) {
            assertArrayEquals(png, in.readAllBytes());
        }
    }
}
