/*
 * Checks under Robolectric that the application object is MyApp and that the package's launch
 * intent points at LoginActivity. It then starts that activity with the same intent, so the screen
 * it draws is the one a launcher tap would open. Finally it renders the activity's decor view into
 * a bitmap and saves it as a PNG. The class's native graphics mode makes drawing on the Canvas
 * produce real pixels in the bitmap.
 */
package com.calronex.postag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.calronex.postag.activities.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start in its host: MyApp made from the manifest, the launcher activity opened and its screen
 * written as a PNG to target/screenshots/login.png (the README's start command runs this).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void appStartsOnTheSignInScreen() throws Exception {
        // The package manager resolves the launcher activity declared in the manifest; if none
        // were declared this intent would be null and getComponent below would throw.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.calronex.postag");
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApp);
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());

        // setup() runs create, start, resume and makes the activity visible, so the decor view is
        // measured and laid out and has a nonzero size for the bitmap.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));

        File file = new File("target/screenshots/login.png");
        // mkdirs creates the screenshots directory when it is absent; an existing directory is
        // left as it is.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        // The quality value of 100 has no effect for PNG, which is lossless; compress returns
        // false if encoding fails, and that fails the test.
        assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
        out.close();
    }
}
