/*
 * Checks the single-post screen from start to finish. A user is signed up, a blue 60-by-60 photo
 * is uploaded, and the returned reference becomes the image of a new post with two tags. Only the
 * post's server id is passed to FeedDetailActivity. The test polls until both tag overlays exist,
 * compares the title, author, time and tag texts, and then shows that the overlays stay hidden
 * until the photo is tapped.
 */
package com.calronex.postag.activities.feed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calronex.postag.R;
import com.calronex.postag.clients.CreatePostClient;
import com.calronex.postag.clients.Reply;
import com.calronex.postag.clients.SaveImageClient;
import com.calronex.postag.customViews.TagLayout;
import com.calronex.postag.models.ClothingType;
import com.calronex.postag.models.GenderType;
import com.calronex.postag.models.Post;
import com.calronex.postag.models.SeasonType;
import com.calronex.postag.models.Tag;
import com.calronex.postag.models.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** A post's own screen, opened with its id as the notifications, brand and profile screens open it. */
@RunWith(RobolectricTestRunner.class)
public class FeedDetailActivityTest {

    /**
     * Builds a tag that differs from any other only in its text and horizontal position: the id is
     * 0, the vertical position is fixed at 0.5, and season, clothing type and gender are the same
     * for every tag.
     */
    private static Tag tag(String text, double x) {
        Tag tag = new Tag(0, text, SeasonType.SEASON_FALL_WINTER, ClothingType.CLOTHING_TYPE_SHOE, GenderType.GENDER_FEMALE);
        tag.tagX = x;
        tag.tagY = 0.5;
        return tag;
    }

    @Test
    public void postDetailShowsThePostWithItsTags() {
        User user = Reply.signUp("gwen");
        Bitmap photo = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        Reply<String> uploaded = new Reply<>();
        new SaveImageClient(uploaded).saveImage(user, photo, "gwen.jpg");
        Post post = new Post();
        // result() supplies the uploaded image's reference, so the post points at the picture just
        // saved and not at a local bitmap.
        post.postImage = uploaded.result();
        post.postTitle = "Boots";
        post.tags.add(tag("Gucci", 0.2));
        post.tags.add(tag("Mango", 0.6));
        Reply<Post> created = new Reply<>();
        // Reading created.result() below gives the post as the server stored it, and that is where
        // the postId used to open the screen comes from.
        new CreatePostClient(created).createPost(post);

        Intent open = new Intent().putExtra("PostId", created.result().postId);
        FeedDetailActivity detail = Robolectric.buildActivity(FeedDetailActivity.class, open).setup().get();
        ViewGroup tags = detail.findViewById(R.id.cell_feed_relativeLayout_tags);
        // The tags are laid over the picture once it has loaded; Picasso hands its images on in batches a moment apart
        Reply.waitFor(() -> {
            // Each poll advances the main looper by 100 ms so the image loader's delayed
            // deliveries can run; without this the overlay count would never change.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return tags.getChildCount() == 2;
        });

        assertEquals("Boots", ((TextView) detail.findViewById(R.id.cell_feed_textView_post_title)).getText().toString());
        assertEquals(user.username, ((TextView) detail.findViewById(R.id.cell_feed_textView_header_username)).getText().toString());
        // "Just Now" holds only because the post was created moments earlier in this same test.
        assertEquals("Just Now", ((TextView) detail.findViewById(R.id.cell_feed_textView_post_time)).getText().toString());
        // The overlays appear in the order the tags were added: Gucci at 0.2 before Mango at 0.6.
        assertEquals("Gucci", ((TagLayout) tags.getChildAt(0)).getActiveTextView().getText().toString());
        assertEquals("Mango", ((TagLayout) tags.getChildAt(1)).getActiveTextView().getText().toString());

        assertEquals(View.GONE, tags.getVisibility());
        detail.findViewById(R.id.cell_feed_imageView_post).performClick();
        // Idling runs the work the click posted on the main thread before the visibility is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, tags.getVisibility());
    }
}
