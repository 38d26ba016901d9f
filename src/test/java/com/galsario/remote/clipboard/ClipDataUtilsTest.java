package com.galsario.remote.clipboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.galsario.utils.clipboard.ClipContent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;

/**
 * The clipboard as it crosses the session: a device clip becomes the engine's clip records
 * (ClipDataUtils.toClipData, what SessionDesktop sends) and records from the engine become a
 * device clip (toClipContent, what it hands to the clipboard channel).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ClipDataUtilsTest {

    @Test
    public void clipCrossesTheSessionWhole() {
        ClipContent local = new ClipContent.ClipContentBuilder(ClipContent.addPrefix("7"))
                .addItem(ClipContent.ClipItem.ofHtml("Grüße 你好", "<b>Grüße 你好</b>"))
                .build();

        SessionClipData[] records = ClipDataUtils.toClipData(local, null);
        int bytes = "Grüße 你好".getBytes(StandardCharsets.UTF_8).length;
        assertEquals(bytes, records[0].getSize());

        ClipContent back = ClipDataUtils.toClipContent(records, null, false);
        assertEquals("Grüße 你好", back.getFirstText());
        assertEquals("<b>Grüße 你好</b>", back.items.get(0).html);
        assertEquals("7", back.getSessionId());
        assertTrue(back.mimeTypes.containsAll(local.mimeTypes));

        assertNull(ClipDataUtils.toClipContent(new SessionClipData[0], null, false));
    }

    @Test
    public void windowsHtmlClipKeepsOnlyTheFragmentBetweenItsByteOffsets() {
        String body = "<html><body>é</body></html>";
        String header = "Version:0.9\r\nStartHTML:%010d\r\nEndHTML:%010d\r\n";
        int headerLength = String.format(header, 0, 0).length();
        int end = headerLength + body.getBytes(StandardCharsets.UTF_8).length;
        String cfHtml = String.format(header, headerLength, end) + body;

        SessionClipData[] records = {SessionClipData.newHtmlClip(cfHtml)};
        assertEquals(body, ClipDataUtils.toClipContent(records, null, true).items.get(0).html);
        assertEquals("no header", ClipDataUtils.parseCfHtml("no header"));
    }
}
