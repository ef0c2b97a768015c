/*
 * Tests file downloads against an in-process HttpServer on a loopback port. The server serves
 * 10000 known bytes and answers Range requests with a 206 slice, recording each Range header. Most
 * tests start DownloadManager tasks whose listener is a MultiDownLoader.DownListener. They poll
 * the main looper until the listener reports a path or a failure, then compare the file byte for
 * byte with the content. Record holds the saved per-thread offsets of a URL, which the resume test
 * writes ahead of time and the other tests expect to be empty afterwards. The last test drives
 * DownUtil through Robolectric's shadow of the system DownloadManager.
 */
package tv.lanbefen.utils.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager.Request;
import android.os.Environment;
import android.os.Looper;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UnknownFormatConversionException;

import tv.lanbefen.utils.device.SDCardUtil;

/** Downloads from a local HTTP server that honours Range requests. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final byte[] content = new byte[10000];
    /**
     * Synchronized because the server's handler adds to it on the server thread while the test
     * reads it.
     */
    private final List<String> ranges = Collections.synchronizedList(new ArrayList<String>());
    private HttpServer server;
    private String url;

    @Before
    public void serve() throws Exception {
        // Each byte depends on its position, so a slice written at the wrong offset fails the
        // comparison. For example, byte 37 is 259 cut to a byte, which is 3.
        for (int i = 0; i < content.length; i++) {
            content[i] = (byte) (i * 7);
        }
        // Port 0 lets the system choose a free port, which is read back into url below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        HttpHandler serveContent = ex -> {
            String range = ex.getRequestHeaders().getFirst("Range");
            int from = 0, to = content.length - 1;
            if (range != null) {
                ranges.add(range);
                // Strips the six characters of "bytes=" and splits on the dash. "bytes=5000-12000"
                // gives from 5000 and to 9999 after clamping, so 5000 bytes are sent.
                String[] r = range.substring(6).split("-");
                from = Integer.parseInt(r[0]);
                to = Math.min(Integer.parseInt(r[1]), content.length - 1);
            }
            // Without Range the whole content goes out with status 200, and with it the status is
            // 206. The body length always equals the slice written next.
            ex.sendResponseHeaders(range == null ? 200 : 206, to - from + 1);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(content, from, to - from + 1);
            }
        };
        // Contexts match on the path alone, so the "?copy" and "?v=1" URLs are served the same
        // content.
        server.createContext("/fw.bin", serveContent);
        server.createContext("/dir/fw.bin", serveContent);
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/fw.bin";
    }

    @After
    public void stop() {
        server.stop(0);
    }

    /**
     * path is set on failure too, with a "failed: " prefix. So await ends either way, and the
     * failure text shows up in the assertion mismatch.
     */
    static class Listener implements MultiDownLoader.DownListener {
        volatile String path;
        final List<Integer> percents = Collections.synchronizedList(new ArrayList<Integer>());
        public void onSuccess(String p) { path = p; }
        public void onChanged(int percent) { percents.add(percent); }
        public void onTotal(int total) { }
        public void onDownTotal(int total) { }
        public void onFail(Exception e) { path = "failed: " + e; }
    }

    /**
     * Gives up silently after about five seconds, and the caller's assertion on path then reports
     * the null.
     */
    private static void await(Listener l) throws InterruptedException {
        for (int i = 0; i < 250 && l.path == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * The expected location of fw.bin. The tests compare it with the path the listener reports.
     */
    private File target() {
        File root = SDCardUtil.existSDCard() ? Environment.getExternalStorageDirectory() : app.getFilesDir();
        return new File(root, "lanbefen/fw.bin");
    }

    @Test
    public void downloadsInTwoRanges() throws Exception {
        Listener l = new Listener();
        Listener other = new Listener(); // a second download at the same time
        DownloadManager manager = new DownloadManager(app);
        manager.newTask(l, url, null, "fw.bin");
        // A second URL and file name on the same server. Its file is expected next to fw.bin.
        manager.newTask(other, url + "?copy", null, "copy.bin");
        await(l);
        await(other);
        assertEquals(target().getCanonicalPath(), l.path);
        assertArrayEquals(content, Files.readAllBytes(target().toPath()));
        assertEquals(100, (int) Collections.max(l.percents));
        assertEquals(new File(target().getParentFile(), "copy.bin").getCanonicalPath(), other.path);
        assertEquals(100, (int) Collections.max(other.percents));
        // Once the download finishes, no offsets stay saved for the URL.
        assertEquals(0, new Record(app).getData(url).size());
    }

    @Test
    public void resumesFromTheSavedOffsets() throws Exception {
        // An earlier run stopped with thread 1 at byte 3000 and thread 2 done.
        target().getParentFile().mkdirs();
        // Leaves bytes 3000 to 4999 unwritten, so the file is complete only if exactly that gap is
        // fetched.
        try (RandomAccessFile f = new RandomAccessFile(target(), "rw")) {
            f.write(content, 0, 3000);
            f.seek(5000);
            f.write(content, 5000, 5000);
        }
        Map<Integer, Integer> saved = new HashMap<>();
        saved.put(1, 3000);
        new Record(app).save(url, saved);

        Listener l = new Listener();
        DownloadManager manager = new DownloadManager(app);
        manager.newTask(l, url, null, "fw.bin");
        await(l);
        // The single range shows that thread 2 made no request and that thread 1 resumed at its
        // saved 3000 rather than at 0. It also shows that thread 1's share ends at 4999.
        assertEquals("[bytes=3000-4999]", ranges.toString());
        assertArrayEquals(content, Files.readAllBytes(target().toPath()));
        assertEquals(100, (int) Collections.max(l.percents));

        // Paused again with thread 2 at byte 8000; another download then splits in one before it resumes.
        try (RandomAccessFile f = new RandomAccessFile(target(), "rw")) {
            // Zeroes bytes 8000 to 9999, so the comparison below fails unless that part is fetched
            // again.
            f.seek(8000);
            f.write(new byte[2000]);
        }
        saved.clear();
        saved.put(2, 8000);
        new Record(app).save(url, saved);
        // Cleared so await waits for the resumed run. The same listener is expected to receive its
        // result through start(url).
        l.path = null;
        // The thread count is static, so finally restores 2 for the other tests even if the wait
        // throws.
        MultiDownLoader.updateThreadCount(1);
        try {
            manager.start(url);
            await(l);
        } finally {
            MultiDownLoader.updateThreadCount(2);
        }
        assertEquals(target().getCanonicalPath(), l.path);
        assertArrayEquals(content, Files.readAllBytes(target().toPath()));
    }

    @Test
    public void cancelledAtOnceThenUnnamedFromANestedPath() throws Exception {
        Listener gone = new Listener();
        Listener l = new Listener();
        DownloadManager manager = new DownloadManager(app);
        manager.newTask(gone, url, null, "gone.bin");
        manager.cancel(url);
        // The tests below expect the cancelled task to make no callback, to leave no gone.bin and
        // to save no offsets.
        manager.cancel(url); // a second tap
        // The length lookups run one after another, so the cancelled one is answered first.
        manager.newTask(l, url.replace("/fw.bin", "/dir/fw.bin?v=1"), null, null);
        await(l);
        assertEquals(target().getCanonicalPath(), l.path);
        assertArrayEquals(content, Files.readAllBytes(target().toPath()));
        assertEquals(null, gone.path);
        assertTrue(gone.percents.isEmpty());
        assertTrue(!new File(target().getParentFile(), "gone.bin").exists());
        assertEquals(0, new Record(app).getData(url).size());
    }

    /**
     * The exception has to come out of newTask itself, since the listener's onFail does not
     * rethrow.
     */
    @Test(expected = UnknownFormatConversionException.class)
    public void emptyAddressIsRefused() throws Exception {
        new DownloadManager(app).newTask(new Listener(), "", null, "fw.bin");
    }

    @Test
    public void systemDownloadReportsWhereTheFileIs() throws Exception {
        // A one-element array lets the anonymous listener hand back the reported path.
        final String[] done = new String[1];
        DownUtil down = new DownUtil(app, new DownUtil.DownListener() {
            public void onSuccess(String filePath) { done[0] = filePath; }
            public void onFail() { done[0] = "failed"; }
            public void onChanged(int percent) { }
        });
        down.down(url, "Download", "fw.bin");
        // The system download manager fetches the file to the request's destination.
        android.app.DownloadManager dm = app.getSystemService(android.app.DownloadManager.class);
        // The download id is read from DownUtil's private field "id" by reflection, in order to
        // find its request in the shadow.
        Request request = shadowOf(dm).getRequest((Long) ReflectionHelpers.getField(down, "id"));
        File dest = new File(shadowOf(request).getDestination().getPath());
        dest.getParentFile().mkdirs();
        // Robolectric fetches nothing, so the test copies the request's URI into its destination
        // to play the system download.
        try (InputStream in = new URL(shadowOf(request).getUri().toString()).openStream()) {
            Files.copy(in, dest.toPath());
        }
        shadowOf(request).setStatus(android.app.DownloadManager.STATUS_SUCCESSFUL);
        // Moves the main looper's clock ahead one second, running anything DownUtil has posted or
        // scheduled within that span before done[0] is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertArrayEquals(content, Files.readAllBytes(new File(done[0]).toPath()));
    }
}
