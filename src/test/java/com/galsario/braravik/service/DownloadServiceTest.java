package com.galsario.braravik.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import com.galsario.braravik.security.TrustStore;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
    // A server that says it takes byte ranges but answers the whole file (200, no Content-Range):
    // the download still brings the file.
    @Test
    public void aServerThatIgnoresTheRangeStillGivesTheWholeFile() throws Exception {
        byte[] apk = "the new package".getBytes(StandardCharsets.UTF_8);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/app.apk", exchange -> {
            exchange.getResponseHeaders().add("Accept-Ranges", "bytes");
            exchange.sendResponseHeaders(200, apk.length);
            exchange.getResponseBody().write(apk);
            exchange.close();
        });
        server.start();
        try {
            try {
                TrustStore.getInstance().getKeyStore();
            } catch (IllegalStateException none) {
                TrustStore.getInstance().setKeyStore(null);
            }
            File file = File.createTempFile("app", ".apk");
            URL url = new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/app.apk");
            assertTrue(new DownloadService().downloadSync(new DownloadService.TaskInfo.Builder(url, file).build()));
            assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        } finally {
            server.stop(0);
        }
    }
}
