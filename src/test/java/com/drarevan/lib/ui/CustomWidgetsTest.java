/*
 * Checks that the custom text widgets apply a font from assets named by the fontFile attribute,
 * and that the two image buttons swap drawables on touch. Views are built in code on a launched
 * activity using Robolectric attribute sets, and touches are fed in through dispatchTouchEvent.
 * Drawables are told apart by the resource id Robolectric records when it creates them.
 */
package com.drarevan.lib.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.drarevan.lib.R;
import com.drarevan.lib.util.FontCacheUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomWidgetsTest {

    private Activity activity;

    @Before
    public void launchActivity() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static void touch(View view, int action) {
        // Builds an event at point (1,1) with down time and event time 0; only the action differs
        // between calls.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
    }

    private static int resourceOf(Drawable drawable) {
        // Comparing resource ids avoids comparing drawable instances, which differ on each load.
        return shadowOf(drawable).getCreatedFromResId();
    }

    @Test
    public void theTextWidgetsTakeTheirFontFileFromAssets() {
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.fontFile, "DejaVuSansMono.ttf").build();
        // Asked for with the same file name as the attribute, so every widget should hold this
        // exact cached instance, which assertSame checks.
        Typeface font = FontCacheUtils.getTypeface(activity, "DejaVuSansMono.ttf");
        assertNotNull(font);

        TextView[] views = {new CustomTextView(activity, attrs), new CustomButton(activity, attrs),
                new CustomEditText(activity, attrs), new CustomCheckBox(activity, attrs), new CustomToggleButton(activity, attrs)};
        for (TextView view : views)
            assertSame(view.getClass().getSimpleName(), font, view.getTypeface());
    }

    @Test
    public void aMissingFontFileLeavesTheDefaultFont() {
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.fontFile, "Missing.ttf").build();

        // A font file that cannot be loaded leaves the widget with the same typeface a plain
        // TextView gets.
        assertEquals(new TextView(activity).getTypeface(), new CustomTextView(activity, attrs).getTypeface());
    }

    @Test
    public void theImageButtonShowsItsPressedImageWhileTouched() {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.src, "@android:drawable/star_off")
                .addAttribute(R.attr.onPressedImage, "@android:drawable/star_on").build();
        CustomImageButton button = new CustomImageButton(activity, attrs);
        // Kept so the test can check that release restores this exact instance rather than a fresh
        // load.
        Drawable normal = button.getDrawable();

        touch(button, MotionEvent.ACTION_DOWN);
        assertEquals(android.R.drawable.star_on, resourceOf(button.getDrawable()));
        touch(button, MotionEvent.ACTION_UP);
        assertSame(normal, button.getDrawable());

        // an image set in code after construction comes back on release
        button.setImageResource(android.R.drawable.star_big_off);
        touch(button, MotionEvent.ACTION_DOWN);
        touch(button, MotionEvent.ACTION_UP);
        assertEquals(android.R.drawable.star_big_off, resourceOf(button.getDrawable()));
    }

    @Test
    public void theToggleImageButtonShowsTheImageOfItsState() {
        CustomToggleImageButton button = new CustomToggleImageButton(activity);
        button.setImagesForSelectionStates(android.R.drawable.star_on, android.R.drawable.star_off);
        // The first argument is the selected image and the second the unselected one. The button
        // starts unselected, so it shows star_off.
        assertEquals(android.R.drawable.star_off, resourceOf(button.getDrawable()));

        touch(button, MotionEvent.ACTION_DOWN);
        touch(button, MotionEvent.ACTION_UP);
        // Taps do not change the selection until setWillChangeImageOnTap(true) is called.
        assertFalse(button.getIsSelected());

        button.setWillChangeImageOnTap(true);
        touch(button, MotionEvent.ACTION_DOWN);
        touch(button, MotionEvent.ACTION_UP);
        // One down-up pair then toggles the selection and switches to the selected image.
        assertTrue(button.getIsSelected());
        assertEquals(android.R.drawable.star_on, resourceOf(button.getDrawable()));
    }
}
