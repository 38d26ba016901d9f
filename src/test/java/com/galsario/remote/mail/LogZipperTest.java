package com.galsario.remote.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/**
 * The log folder zipped for mailing: the callback gets the zip's path, or null when the zip could
 * not be written.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LogZipperTest {
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    private String zip(File logDir) throws Exception {
        CompletableFuture<String> done = new CompletableFuture<>();
        new LogZipper(logDir, done::complete);
        return done.get(10, TimeUnit.SECONDS);
    }

    @Test
    public void aLogThatCannotBeReadGivesNoZipPath() throws Exception {
        File logDir = folder.newFolder("logs");
        Files.write(new File(logDir, "app.log").toPath(), "started".getBytes());
        assertEquals(new File(logDir, "email/log.zip").getAbsolutePath(), zip(logDir));

        // a log whose file is gone by the time it is zipped
        Files.createSymbolicLink(new File(logDir, "old.log").toPath(), new File(logDir, "gone.log").toPath());
        assertNull(zip(logDir));
    }
}
