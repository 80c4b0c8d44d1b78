/*
 * Drives BrandDetailActivity under Robolectric through the app's clients. Each test signs up a
 * fresh user with Reply, posts a tagged picture with Screens, and opens the brand screen with the
 * extras taken from that post's tag. The open helpers block until the grid adapter holds the
 * expected number of posts, so every assertion after them sees loaded data. The tests then switch
 * between the grid and list panes, tap rows or overlays, and read the intent the activity tried to
 * start from its Robolectric shadow.
 */
package com.calronex.postag.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import com.calronex.postag.R;
import com.calronex.postag.activities.feed.FeedDetailActivity;
import com.calronex.postag.clients.Reply;
import com.calronex.postag.managers.UserManager;
import com.calronex.postag.models.Post;
import com.calronex.postag.models.Tag;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BrandDetailActivityTest {

    /** The brand screen of the post's tag, opened as the feed's tag opens it, once its posts are in. */
    private static BrandDetailActivity open(Post post) {
        // Each test creates its post under a brand name of its own, so one post is the count to
        // wait for.
        return open(post, 1);
    }

    /**
     * The extras come from the post's first tag, so the post must carry at least one tag; the
     * three enum fields are sent as their getType() values.
     */
    private static BrandDetailActivity open(Post post, int posts) {
        Tag tag = post.tags.get(0);
        Intent intent = new Intent();
        intent.putExtra("BrandId", tag.brandId);
        intent.putExtra("TagText", tag.tagText);
        intent.putExtra("GenderType", tag.genderType.getType());
        intent.putExtra("SeasonType", tag.seasonType.getType());
        intent.putExtra("ClothingType", tag.clothingType.getType());
        BrandDetailActivity activity = Robolectric.buildActivity(BrandDetailActivity.class, intent).setup().get();
        // This pause comes before polling; the wait that follows is what makes sure the posts have
        // arrived.
        Screens.later(1000);
        GridView grid = activity.findViewById(R.id.activity_brand_detail_gridView);
        // Polls until the grid adapter count equals the expected number; in the two-post test a
        // count of 1 does not end the wait, so both posts must be fetched.
        Reply.waitFor(() -> grid.getAdapter().getCount() == posts);
        return activity;
    }

    @Test
    public void brandPostsShowInGridAndList() {
        Reply.signUp("bea");
        // System.nanoTime makes the brand unique, so the brand screen lists only this test's post;
        // the empty second argument gives the tag no product link.
        Post post = Screens.post("Brand" + System.nanoTime(), "");
        BrandDetailActivity activity = open(post);
        // The action bar title is the tag text passed in the TagText extra.
        assertEquals(post.tags.get(0).tagText, activity.getSupportActionBar().getTitle());
        View gridPane = activity.findViewById(R.id.activity_brand_detail_swipeRefreshLayout_gridView);
        View listPane = activity.findViewById(R.id.activity_brand_detail_swipeRefreshLayout_listView);
        ListView list = activity.findViewById(R.id.activity_brand_detail_listView);

        // Switching to the list hides the grid pane and shows the list pane; the grid button
        // further down reverses both.
        activity.findViewById(R.id.activity_brand_detail_imageButton_view_list).performClick();
        assertEquals(View.GONE, gridPane.getVisibility());
        assertEquals(View.VISIBLE, listPane.getVisibility());
        assertEquals(1, list.getAdapter().getCount());
        // The tap goes to the row's header view, and the started intent must carry this post's id
        // as PostId.
        Screens.row(list, 0).findViewById(R.id.cell_feed_relativeLayout_header).performClick();
        assertEquals(post.postId, shadowOf(activity).getNextStartedActivity().getIntExtra("PostId", -1));

        activity.findViewById(R.id.activity_brand_detail_imageButton_view_grid).performClick();
        assertEquals(View.VISIBLE, gridPane.getVisibility());
        assertEquals(View.GONE, listPane.getVisibility());
        // In the grid, a tap on the whole cell opens FeedDetailActivity for that post.
        Screens.row((GridView) activity.findViewById(R.id.activity_brand_detail_gridView), 0).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(FeedDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(post.postId, detail.getIntExtra("PostId", -1));
    }

    @Test
    public void listDraggedWhileRefreshingHoldsTogether() {
        Reply.signUp("ben");
        String brand = "Brand" + System.nanoTime();
        Screens.post(brand, "");
        // Two posts share one brand; the second is the one opened, and open waits for a count of
        // 2, so the first must show on the brand screen too.
        BrandDetailActivity activity = open(Screens.post(brand, ""), 2);
        activity.findViewById(R.id.activity_brand_detail_imageButton_view_list).performClick();
        ListView list = activity.findViewById(R.id.activity_brand_detail_listView);
        Screens.window(list);

        // onRefresh is called directly, as a pull-to-refresh would call it, so the drag below
        // happens before the fetch returns.
        activity.onRefresh();
        Screens.drag(list); // while the fetch runs
        assertEquals(0, list.getChildCount()); // no rows for posts the list no longer holds
        // The refresh must end with both posts listed again, so the drag left the adapter
        // consistent.
        Reply.waitFor(() -> list.getAdapter().getCount() == 2);
    }

    @Test
    public void premiumUsersProductLinkOnATagOpensTheShop() {
        Reply.signUp("pia");
        // premium is set by the test alone (the server answers unpaid); a premium account may give a tag a product link
        UserManager.getInstance().currentUser.hasPremiumAccount = 1;
        // The second argument becomes the tag's product link, which the shopping-bag button opens
        // later.
        Post post = Screens.post("Brand" + System.nanoTime(), "http://shop.example/boots");
        BrandDetailActivity activity = open(post);
        activity.findViewById(R.id.activity_brand_detail_imageButton_view_list).performClick();
        ListView list = activity.findViewById(R.id.activity_brand_detail_listView);

        // The tap on the post image comes before the wait for the tag overlays on that image.
        Screens.row(list, 0).findViewById(R.id.cell_feed_imageView_post).performClick();
        ViewGroup tags = Screens.row(list, 0).findViewById(R.id.cell_feed_relativeLayout_tags);
        // the tags are laid over the picture once Picasso hands it on, a moment later
        Reply.waitFor(() -> {
            // Each poll calls Screens.later(100) before counting, so the condition is checked
            // again after a short delay rather than against unchanged state.
            Screens.later(100);
            return tags.getChildCount() == 1;
        });
        // With a premium user and a linked tag the bag button is visible; clicking it must start
        // ACTION_VIEW with the link as its data.
        View bag = tags.getChildAt(0).findViewById(R.id.left_imageButton_shoppingBag);
        assertEquals(View.VISIBLE, bag.getVisibility());
        bag.performClick();

        Intent shop = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, shop.getAction());
        assertEquals("http://shop.example/boots", shop.getDataString());
    }
}
