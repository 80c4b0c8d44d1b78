package com.calronex.postag.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.calronex.postag.R;
import com.calronex.postag.clients.Reply;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FashionGuideActivityTest {

    @Test
    public void styleReadShowsTheServersFashionFeedPage() {
        Reply.signUp("stella");
        FashionGuideActivity activity = Robolectric.buildActivity(FashionGuideActivity.class).setup().get();
        Screens.later(1000);
        WebView webView = activity.findViewById(R.id.activity_fashion_guide_webView);

        Reply.waitFor(() -> shadowOf(webView).getLastLoadedUrl() != null);
        assertEquals("https://server.example/Postag/fashion-guide.php", shadowOf(webView).getLastLoadedUrl());
    }
}
