/*
 * Exercises ImageLoader against a local TestHttp server after setting it up with an activity, a
 * base URL, a default drawable and a scale factor. Loads run off the main thread into ImageViews,
 * and each test waits for a drawable to appear. The tests check the full-size image, the scaled
 * copy served from the cache without a second request, the default image on failure, the thumbnail
 * path, that a late answer to a superseded download leaves a view's newer image in place, and that
 * concurrent saveImage calls keep every entry.
 */
package com.drarevan.lib;

import static com.drarevan.lib.TestHttp.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {

    private TestHttp server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = new TestHttp();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Encodes a blank bitmap of the given width and height 8 as PNG; only the width is asserted.
     */
    private static byte[] png(int width) {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(width, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        return png.toByteArray();
    }

    /** Answers the connection that waits on the socket with a picture, then waits for the loader to close it */
    private static void answer(ServerSocket socket, byte[] png) throws Exception {
        // accept blocks until the loader connects, so this is called only after the request has
        // been issued.
        try (Socket s = socket.accept()) {
            OutputStream out = s.getOutputStream();
            // A Content-Length header lets the client read the whole body without the server
            // closing the connection.
            out.write(("HTTP/1.1 200 OK\r\nContent-Type: image/png\r\nContent-Length: " + png.length + "\r\n\r\n").getBytes());
            out.write(png);
            // The read loop ends when the client closes the connection; the 3-second limit makes a
            // connection that stays open throw instead of hanging the test.
            s.setSoTimeout(3000);
            InputStream in = s.getInputStream();
            while (in.read() != -1) ;
        }
    }

    private static Bitmap bitmapIn(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    @Test
    public void anImageFromAUrlReachesTheViewThenComesFromTheCache() {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        server.reply("/img/shoe.png", 200, "image/png", png.toByteArray());
        ImageLoader loader = ImageLoader.getInstance();
        // With scale factor 0.5, the 64-pixel-wide image is expected back at 32 pixels when it
        // comes from the cache.
        loader.setup(activity, server.url("/"), (Drawable) null, 0.5f);
        ImageView first = new ImageView(activity), second = new ImageView(activity);

        // The first load shows the downloaded image at full width; the second load of the same URL
        // must not reach the server again.
        loader.offthreadedImageForPath(server.url("/img/shoe.png"), first, null);
        await(() -> first.getDrawable() != null);
        loader.offthreadedImageForPath(server.url("/img/shoe.png"), second, null);
        await(() -> second.getDrawable() != null);

        assertEquals(64, bitmapIn(first).getWidth());
        assertEquals(32, bitmapIn(second).getWidth()); // the cache keeps it at the scale factor
        assertEquals(1, server.requests.size());
    }

    @Test
    public void aPathThatFailsToLoadFromTheBaseUrlShowsTheDefaultImage() {
        Bitmap fallback = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        ImageLoader loader = ImageLoader.getInstance();
        // The relative path img/missing.png is requested from the base as /img/missing.png; the
        // server has no reply for it, so the default bitmap is expected.
        loader.setup(activity, server.url("/"), new BitmapDrawable(activity.getResources(), fallback), 0.5f);
        ImageView view = new ImageView(activity);

        loader.offthreadedImageForPath("img/missing.png", view, null);
        await(() -> view.getDrawable() != null);

        // assertSame requires the very bitmap given to setup, not a copy.
        assertSame(fallback, bitmapIn(view));
        assertEquals("/img/missing.png", server.last().path);
    }

    @Test
    public void aThumbnailPathChangesOnlyTheFileName() {
        // Only "_Thumb" is inserted before the file's extension; the dot in "v1.2" earlier in the
        // path is left alone.
        assertEquals("http://images.example/v1.2/shoe_Thumb.png", ImageLoader.getImageThumbnailPath("http://images.example/v1.2/shoe.png"));
    }

    @Test
    public void aDownloadClosesItsConnectionAndAReusedViewKeepsItsNewestImagePastTenRequests() throws Exception {
        server.reply("/img/new.png", 200, "image/png", png(8));
        ImageLoader loader = ImageLoader.getInstance();
        loader.setup(activity, server.url("/"), (Drawable) null, 0.5f);
        ImageView view = new ImageView(activity);
        // Port 0 picks a free port; this socket accepts the connection but does not answer until
        // later, so the view's first download stays pending.
        try (ServerSocket slow = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))) {
            loader.offthreadedImageForPath("http://127.0.0.1:" + slow.getLocalPort() + "/img/old.png", view, null);
            // Ten other loads before and ten after the second request put more than ten requests
            // between the old download and its late answer.
            loadTenOthers(loader);
            loader.offthreadedImageForPath(server.url("/img/new.png"), view, null);
            await(() -> view.getDrawable() != null);
            loadTenOthers(loader);

            // Only now does the old download receive its 16-pixel image, while the view already
            // shows the 8-pixel one.
            answer(slow, png(16));
            // The executor is cast to ThreadPoolExecutor to read its active count; zero means the
            // old download's task has ended.
            await(() -> ((ThreadPoolExecutor) loader.executorService).getActiveCount() == 0);
            await(() -> true);
        }
        // Width 8 shows the late 16-pixel answer did not replace the newer image.
        assertEquals(8, bitmapIn(view).getWidth());
    }

    /**
     * Each call uses new views and new paths, then waits until all ten show an image.
     */
    private void loadTenOthers(ImageLoader loader) {
        ImageView[] views = new ImageView[10];
        for (int i = 0; i < views.length; i++) {
            server.reply("/img/other" + i + ".png", 200, "image/png", png(8));
            loader.offthreadedImageForPath(server.url("/img/other" + i + ".png"), views[i] = new ImageView(activity), null);
        }
        for (ImageView other : views)
            await(() -> other.getDrawable() != null);
    }

    @Test
    public void imagesSavedFromSeveralThreadsAtOnceAreAllListed() throws Exception {
        ImageLoader loader = ImageLoader.getInstance();
        loader.setup(activity, server.url("/"), (Drawable) null, 0.5f);
        Bitmap dot = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        // A 300-character file name, with the thread and index appended, gives 24,000 distinct
        // long keys.
        String longUrl = server.url("/img/" + new String(new char[300]).replace('\0', 'x'));
        Thread[] threads = new Thread[8];
        for (int t = 0; t < threads.length; t++) {
            String prefix = longUrl + t + "_";
            (threads[t] = new Thread(() -> { for (int i = 0; i < 3000; i++) loader.saveImage(dot, prefix + i); })).start();
        }
        for (Thread thread : threads)
            thread.join();
        // 8 threads times 3,000 saves each means all 24,000 entries must be listed.
        assertEquals(24000, loader.savedImageData.size());
    }
}
