package com.dradevik.net.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class UpdateDownloadManagerTest {

    private HttpServer server;
    private File dir;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // announces 100000 bytes, sends 10, then drops the connection
        server.createContext("/cut/", exchange -> {
            exchange.sendResponseHeaders(200, 100000);
            OutputStream out = exchange.getResponseBody();
            out.write(new byte[10]);
            out.flush();
            exchange.close();
        });
        server.start();
        dir = Files.createTempDirectory("dl").toFile();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /** Runs one download and returns the listener calls in order. */
    private List<String> download(String path) throws Exception {
        final List<String> calls = new CopyOnWriteArrayList<String>();
        final CountDownLatch done = new CountDownLatch(1);
        DownloadListener listener = new DownloadListener() {
            @Override
            public void onGetFileSize(int fileSize) {
                calls.add("size " + fileSize);
            }

            @Override
            public void onDownloadSize(int size) {
                calls.add("progress");
            }

            @Override
            public void onDownloadFinish() {
                calls.add("finish");
                done.countDown();
            }

            @Override
            public void onDownloadFailure() {
                calls.add("failure");
                done.countDown();
            }
        };
        new UpdateDownloadManager(null, listener, "http://127.0.0.1:" + server.getAddress().getPort() + path, dir).download();
        assertTrue(done.await(20, TimeUnit.SECONDS));
        return calls;
    }

    @Test
    public void missingOrBrokenDownloadIsReportedAsFailure() throws Exception {
        List<String> calls = download("/none/app.apk");
        assertEquals(List.of("failure"), calls);

        calls = download("/cut/app.apk");
        assertEquals("size 100000", calls.get(0));
        assertEquals("failure", calls.get(calls.size() - 1));
        assertFalse(calls.contains("finish"));
        assertFalse(new File(dir, "app.apk").exists());
    }
}
