package com.drarevan.lib;

import static com.drarevan.lib.TestHttp.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;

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

    private static Bitmap bitmapIn(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    @Test
    public void anImageFromAUrlReachesTheViewThenComesFromTheCache() {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        server.reply("/img/shoe.png", 200, "image/png", png.toByteArray());
        ImageLoader loader = ImageLoader.getInstance();
        loader.setup(activity, server.url("/"), (Drawable) null, 0.5f);
        ImageView first = new ImageView(activity), second = new ImageView(activity);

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
        loader.setup(activity, server.url("/"), new BitmapDrawable(activity.getResources(), fallback), 0.5f);
        ImageView view = new ImageView(activity);

        loader.offthreadedImageForPath("img/missing.png", view, null);
        await(() -> view.getDrawable() != null);

        assertSame(fallback, bitmapIn(view));
        assertEquals("/img/missing.png", server.last().path);
    }
}
