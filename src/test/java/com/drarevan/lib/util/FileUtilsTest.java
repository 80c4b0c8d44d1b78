/*
 * Checks FileUtils' asynchronous loaders and writer: reading a raw resource, writing a private
 * file and reading it back, and fetching a URL from a TestHttp server. Each call reports through a
 * listener, so each test awaits a done flag or a filled array slot, running the main looper,
 * before it asserts. A missing file or an unreachable URL reaches the same listener with null
 * data.
 */
package com.drarevan.lib.util;

import static com.drarevan.lib.TestHttp.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.drarevan.lib.TestHttp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {

    /**
     * Volatile because the result may be set on another thread than the polling one; data is
     * written before done.
     */
    static class Loaded implements FileUtils.LoadFromFileListener {
        volatile String data;
        volatile boolean done;

        public void didLoadFileData(String result) {
            data = result;
            done = true;
        }
    }

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void aRawResourceIsRead() {
        // a text file among the platform's raw resources
        int id = context.getResources().getIdentifier("fallback_categories", "raw", "android");
        Loaded loaded = new Loaded();

        FileUtils.loadRawFile(context, id, loaded);
        await(() -> loaded.done);

        assertTrue(loaded.data, loaded.data.startsWith("# Default app categories"));
        assertTrue(loaded.data, loaded.data.endsWith("com.android.printspooler,7"));
    }

    @Test
    public void aWrittenFileIsReadBack() {
        // The Boolean slot starts as null, so the wait can tell "no answer yet" apart from false.
        Boolean[] written = {null};
        Loaded loaded = new Loaded();

        FileUtils.writeToFile(context, "brands.json", "{\"brands\":[\"Acme\"]}", succeeded -> written[0] = succeeded);
        await(() -> written[0] != null);
        // Loading starts only after the write has reported back, since both calls are
        // asynchronous.
        FileUtils.loadFile(context, "brands.json", loaded);
        await(() -> loaded.done);

        assertTrue(written[0]);
        assertEquals("{\"brands\":[\"Acme\"]}", loaded.data);
    }

    @Test
    public void aFileOfSeveralLinesIsReadBackWithItsLineBreaks() {
        Boolean[] written = {null};
        Loaded loaded = new Loaded();

        FileUtils.writeToFile(context, "brands.txt", "Acme\nZeta", succeeded -> written[0] = succeeded);
        await(() -> written[0] != null);
        FileUtils.loadFile(context, "brands.txt", loaded);
        await(() -> loaded.done);

        // The newline between the lines survives the round trip, and no trailing newline is added
        // on reading.
        assertEquals("Acme\nZeta", loaded.data);
    }

    @Test
    public void aUrlIsLoaded() throws Exception {
        TestHttp server = new TestHttp().reply("/feed.xml", 200, "text/xml", "<feed/>".getBytes());
        Loaded loaded = new Loaded();

        FileUtils.loadFromURL(server.url("/feed.xml"), loaded);
        await(() -> loaded.done);
        // Stopping the server before the assertions is fine, because last() reads the recorded
        // list, not the live server.
        server.stop();

        assertEquals("<feed/>", loaded.data);
        // loadFromURL fetches with POST, not GET.
        assertEquals("POST", server.last().method);
    }

    @Test
    public void aMissingFileOrUnreachableUrlGivesNull() throws Exception {
        TestHttp gone = new TestHttp();
        // The URL of a stopped server refuses connections.
        gone.stop();
        Loaded file = new Loaded(), url = new Loaded();

        FileUtils.loadFile(context, "none.json", file);
        FileUtils.loadFromURL(gone.url("/feed.xml"), url);
        // Both calls run at once, and await waits for both listeners.
        await(() -> file.done && url.done);

        assertNull(file.data);
        assertNull(url.data);
    }
}
