/*
 * Robolectric tests of the brand search screen: a ViewPager whose pages each hold a brand list,
 * text search from the action bar, a gender spinner, view-all and post taps, pull to refresh, the
 * drawer highlight, and a progress dialog shown from a worker thread. The controller and activity
 * fields are shared between searchShoes, the tests and leave. Every test sets controller, either
 * through searchShoes or directly, before leave destroys the activity after it. Brand and post
 * names carry nanoTime, so a search only matches the posts that test made.
 */
package com.calronex.postag.activities.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.calronex.postag.R;
import com.calronex.postag.activities.BrandDetailActivity;
import com.calronex.postag.activities.Screens;
import com.calronex.postag.activities.feed.FeedDetailActivity;
import com.calronex.postag.clients.Reply;
import com.calronex.postag.fragments.BaseFragment;
import com.calronex.postag.models.GenderType;
import com.calronex.postag.models.Post;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SearchBrandActivityTest {

    /**
     * The pager index searchShoes selects; fragments are matched to it through their
     * ViewPagerCurrentItem argument.
     */
    private static final int SHOES_PAGE = 7;

    private ActivityController<SearchBrandActivity> controller;
    private SearchBrandActivity activity;

    /** Opens the search on the shoes page, lets its first brands come in, then searches for this text. */
    private ListView searchShoes(String text) {
        controller = Robolectric.buildActivity(SearchBrandActivity.class).setup();
        activity = controller.get();
        ViewPager pager = activity.findViewById(R.id.activity_search_brand_viewPager);
        pager.setCurrentItem(SHOES_PAGE);
        ListView list = null;
        // Every fragment in the manager must have arguments, or getInt throws. If no fragment
        // matches the page, list stays null and the wait below fails with a NullPointerException.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.getArguments().getInt("ViewPagerCurrentItem") == SHOES_PAGE) {
                list = fragment.getView().findViewById(R.id.fragment_search_brand_listView);
            }
        }
        // An effectively final copy is needed because list is reassigned inside the loop and
        // cannot be used in the lambda.
        ListView shoes = list;
        // Waiting for the page's first brands keeps that initial load from being mistaken for the
        // search results.
        Reply.waitFor(() -> shoes.getAdapter().getCount() > 0);

        // Clicking the search item puts the custom search view in the action bar, so it has to
        // happen before getCustomView is read.
        shadowOf(activity).clickMenuItem(R.id.menu_universal_search);
        EditText search = activity.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_custom_view_search_brand_editText);
        search.setText(text);
        return shoes;
    }

    /** Leaves the screen as the user does (its statics are reset on destroy). */
    @After
    public void leave() {
        controller.pause().stop().destroy();
        // The property is set by one test; clearing it here keeps it from leaking into later tests
        // in the same JVM.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    private static String brandAt(ListView list, int position) {
        return ((TextView) Screens.row(list, position).findViewById(R.id.cell_search_brand_textView_brandName)).getText().toString();
    }

    @Test
    public void searchFindsBrandsByTextAndGender() {
        Reply.signUp("sam");
        String prefix = "Find" + System.nanoTime();
        Screens.post(prefix + "Her", "", GenderType.GENDER_FEMALE);
        Screens.post(prefix + "His", "", GenderType.GENDER_MALE);

        ListView list = searchShoes(prefix);
        // The screen starts on the female gender, so of the two posts only prefix + "Her" is
        // listed.
        Reply.waitFor(() -> list.getAdapter().getCount() == 1 && brandAt(list, 0).equals(prefix + "Her"));

        // as on a device, the spinner tells its listener the chosen row (a TextView) once it is laid out again
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        Spinner gender = activity.findViewById(R.id.toolbar_navigation_drawer_spinner);
        // Index 1 switches the search to male, so the single result becomes prefix + "His".
        gender.setSelection(1);
        Reply.waitFor(() -> list.getAdapter().getCount() == 1 && brandAt(list, 0).equals(prefix + "His"));
    }

    @Test
    public void viewAllOpensTheBrandAndAPostOpensItsDetail() {
        Reply.signUp("val");
        String brand = "All" + System.nanoTime();
        Post post = Screens.post(brand, "");

        ListView list = searchShoes(brand);
        Reply.waitFor(() -> list.getAdapter().getCount() == 1);
        Screens.row(list, 0).findViewById(R.id.cell_search_brand_button_view_all).performClick();
        Intent viewAll = shadowOf(activity).getNextStartedActivity();
        assertEquals(BrandDetailActivity.class.getName(), viewAll.getComponent().getClassName());
        // The view-all intent carries the post's first tag, whose text is the brand string passed
        // to Screens.post, together with its brand id, clothing type and the current female
        // gender.
        assertEquals(post.tags.get(0).brandId, viewAll.getIntExtra("BrandId", -1));
        assertEquals(brand, viewAll.getStringExtra("TagText"));
        assertEquals(post.tags.get(0).clothingType.getType(), viewAll.getIntExtra("ClothingType", -1));
        assertEquals(GenderType.GENDER_FEMALE.getType(), viewAll.getIntExtra("GenderType", -1));

        Screens.row(list, 0).findViewById(R.id.cell_search_brand_imageView_first_post).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(FeedDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(post.postId, detail.getIntExtra("PostId", -1));
    }

    @Test
    public void pullToRefreshEmptiesTheListWithoutBreakingItsLayout() {
        Reply.signUp("rita");
        String brand = "Fresh" + System.nanoTime();
        Screens.post(brand, "");
        ListView list = searchShoes(brand);
        Reply.waitFor(() -> list.getAdapter().getCount() == 1 && brandAt(list, 0).equals(brand));

        // The list is compared by identity to find the fragment that owns it, and that fragment is
        // then driven as the refresh listener.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.getView() != null && fragment.getView().findViewById(R.id.fragment_search_brand_listView) == list) {
                ((SwipeRefreshLayout.OnRefreshListener) fragment).onRefresh();
            }
        }
        list.onTouchModeChanged(true); // the user touches the list before the brands come back, and it lays out
        // After the refresh and the touch-mode layout, the same single brand has to come back.
        Reply.waitFor(() -> list.getAdapter().getCount() == 1 && brandAt(list, 0).equals(brand));
    }

    @Test
    public void drawerHighlightsOnlyThisScreensRowWhenRowsAreReused() {
        Reply.signUp("dora");
        controller = Robolectric.buildActivity(SearchBrandActivity.class).setup();
        activity = controller.get();
        ListView drawer = activity.findViewById(R.id.activity_search_brand_listView_drawer);
        // The drawer also has a header, so its items are read from the wrapped adapter.
        ListAdapter items = ((HeaderViewListAdapter) drawer.getAdapter()).getWrappedAdapter();

        View row = items.getView(3, null, drawer); // Search Brands
        assertNotNull(row.getBackground());
        assertNull(items.getView(0, row, drawer).getBackground()); // the same row reused for Feed
    }

    @Test
    public void progressShownAndDismissedFromAnotherThreadGoesAway() throws Exception {
        Reply.signUp("pia");
        controller = Robolectric.buildActivity(SearchBrandActivity.class).setup();
        activity = controller.get();
        // Declaring with var gives the variable the anonymous class's own type, which is what
        // makes flash callable.
        var fragment = new BaseFragment() {
            void flash() {
                showProgressDialog("Loading...");
                dismissProgressDialog();
            }
        };
        // Both progress calls run on a worker thread; join waits for them, and idling the main
        // looper then runs any work they queued there before the dialog is checked.
        Thread worker = new Thread(fragment::flash);
        worker.start();
        worker.join();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(((ProgressDialog) ShadowDialog.getLatestDialog()).isShowing());
    }
}
