package com.galsario.utils.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class EmailIntentSenderTest {
    @Test
    public void sendWithoutAttachmentStartsSendIntentWithSubjectAndText() {
        // The caller sends from its activity.
        Activity app = Robolectric.buildActivity(Activity.class).setup().get();
        new EmailIntentSender.Builder(app)
                .setAddress("support@example.com")
                .setSubject("Logs")
                .setContent("body")
                .build()
                .send();

        Intent sent = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("Logs", sent.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("body", sent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("support@example.com", sent.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertFalse(sent.hasExtra(Intent.EXTRA_STREAM));
    }
}
