/*
 * Lists the users who liked one post and lets the viewer follow or unfollow them or open their
 * profile. onCreate reads the post id from the intent and fetches page 0 one second later. Each
 * fetch result is merged into likeArrayList, skipping duplicates; the next page number is then
 * recomputed from the list size, and an empty page marks the end. Scrolling near the bottom
 * fetches the next page. Pull-to-refresh, and returning after a logout, clear the list and start
 * again from page 0. isLoadingLikes prevents overlapping fetches.
 */
package com.calronex.postag.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MenuItem;
import android.widget.AbsListView;
import android.widget.ListView;

import com.drarevan.lib.clients.BaseClient;
import com.calronex.postag.R;
import com.calronex.postag.activities.profile.ProfileActivity;
import com.calronex.postag.adapters.LikerArrayAdapter;
import com.calronex.postag.clients.FetchLikesClient;
import com.calronex.postag.clients.FollowClient;
import com.calronex.postag.managers.UserManager;
import com.calronex.postag.models.Like;

import java.util.ArrayList;

/**
 * All Likes are displayed here.  Users can Follow or UnFollow another user by pressing the Follow/UnFollow button.
 */
public class LikerActivity extends BaseActivity implements LikerArrayAdapter.OnLikerCellClickListener, SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener {

    /* Clients */
    private FollowClient followClient;
    private FetchLikesClient fetchLikesClient;

    /* User Interface */
    private ListView likerListView;
    private LikerArrayAdapter likerArrayAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;

    /* Instance Variables */
    private ArrayList<Like> likeArrayList;
    private int postId;
    /**
     * Index of the row whose follow or unfollow request is in flight; FollowClient's success
     * callback reads it to know which user to toggle.
     */
    private int likeToFollowPosition;
    /**
     * Page index passed to fetchLikesForPost; reset to 0 on refresh and recomputed after each
     * successful fetch.
     */
    private int currentPage;
    private boolean isLoadingLikes;
    /**
     * Set once a fetch returns no likes; it blocks scroll-triggered fetches until a refresh clears
     * it.
     */
    private boolean allLikesLoaded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_liker);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        /* User Interface */
        likerListView = (ListView) findViewById(R.id.activity_liker_listView);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.activity_liker_swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.theme_color_dark_orange);

        /* Initialization */
        initializeVariables();
        initClients();

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
                // The flag is set before the request, so scrolling or pulling meanwhile cannot
                // start a second fetch.
                isLoadingLikes = true;
                fetchLikesClient.fetchLikesForPost(postId, currentPage);
            }
        }, 1000);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Rebuild the list so it represents a user being logged out
        if (userLoggedOut) {
            userLoggedOut = false;
            swipeRefreshLayout.setRefreshing(true);
            likeArrayList.clear();
            likerArrayAdapter.notifyDataSetChanged();
            isLoadingLikes = true;
            allLikesLoaded = false;
            currentPage = 0;
            fetchLikesClient.fetchLikesForPost(postId, currentPage);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Back button pressed
        finish();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Instantiates all the instance variables with their default values and sets up necessary defaults.
     */
    private void initializeVariables() {
        /* Instantiate Objects */
        postId = getIntent().getIntExtra("PostId", -1);
        likeArrayList = new ArrayList<>();
        likerArrayAdapter = new LikerArrayAdapter(LikerActivity.this, R.layout.cell_liker, likeArrayList);

        /* Listeners */
        swipeRefreshLayout.setOnRefreshListener(this);
        likerArrayAdapter.setOnLikerCellClickListener(this);
        likerListView.setOnScrollListener(this);
        likerListView.setAdapter(likerArrayAdapter);

        /* Instance Variables */
        isLoadingLikes = false;
        allLikesLoaded = false;
    }

    /**
     * Initializes all ClientListener objects.
     */
    private void initClients() {
        followClient = new FollowClient(new BaseClient.ClientListener<String>() {
            @Override
            public void didExecuteWithResult(String result) {
                // Toggle the follow status
                if (likeArrayList.get(likeToFollowPosition).user.isFollowing == 1) {
                    likeArrayList.get(likeToFollowPosition).user.isFollowing = 0;
                } else {
                    likeArrayList.get(likeToFollowPosition).user.isFollowing = 1;
                }
                likerArrayAdapter.notifyDataSetChanged();
                dismissProgressDialog();
            }

            @Override
            public void didFail(String errorMessage) {
                dismissProgressDialog();
                showToast("Failed! " + errorMessage);
            }
        });

        fetchLikesClient = new FetchLikesClient(new BaseClient.ClientListener<ArrayList<Like>>() {
            @Override
            public void didExecuteWithResult(ArrayList<Like> result) {
                // Check if all the likes have been loaded
                if (result.size() == 0) {
                    allLikesLoaded = true;
                }

                // Add them to the array before notifying
                for (Like like : result) {
                    // contains relies on Like's equals, so rows that repeat from an earlier page
                    // are not added twice.
                    if (!likeArrayList.contains(like)) {
                        likeArrayList.add(like);
                    }
                }

                likerArrayAdapter.notifyDataSetChanged();
                isLoadingLikes = false;
                // Assumes 10 likes per page. With 10 rows: (9/10)+1 = 1. With 15 rows: (14/10)+1 =
                // 2, so the partly filled page 1 is asked for again and its repeats are dropped
                // above. With 0 rows: -1/10 truncates to 0, giving 1.
                currentPage = ((likeArrayList.size() - 1) / 10) + 1;
                swipeRefreshLayout.setRefreshing(false);
                dismissProgressDialog();
            }

            @Override
            public void didFail(String errorMessage) {
                dismissProgressDialog();
                // currentPage and allLikesLoaded are untouched, so the next qualifying scroll
                // retries the same page.
                isLoadingLikes = false;
                swipeRefreshLayout.setRefreshing(false);
                showToast(errorMessage);
            }
        });
    }

    @Override
    public void onFollowButtonClicked(int position) {
        Like like = likeArrayList.get(position);

        // The user's own row is rejected with a toast instead of sending a request.
        if (like.user.userId != UserManager.getInstance().currentUser.userId) {
            likeToFollowPosition = position;

            // isFollowing 0 means not followed, so any other value sends an unfollow.
            if (like.user.isFollowing == 0) {
                showProgressDialog("Following...");
                followClient.followUser(like.user);
            } else {
                showProgressDialog("Unfollowing...");
                followClient.unFollowUser(like.user);
            }
        } else {
            showToast("Error: you cannot follow/unfollow yourself");
        }
    }

    @Override
    public void onLikeClicked(int position) {
        // Begin a new ProfileActivity activity using the UserId of this like
        Intent intent = new Intent(LikerActivity.this, ProfileActivity.class);
        // The liker's id is passed as "UserId" for the profile screen to read.
        intent.putExtra("UserId", likeArrayList.get(position).user.userId);
        startActivity(intent);
    }

    @Override
    public void onRefresh() {
        // A pull during a fetch is ignored apart from hiding the spinner.
        if (!isLoadingLikes) {
            likeArrayList.clear();
            likerArrayAdapter.notifyDataSetChanged();
            isLoadingLikes = true;
            allLikesLoaded = false;
            currentPage = 0;
            fetchLikesClient.fetchLikesForPost(postId, currentPage);
        } else {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // All four checks must hold. The last visible row is within two of the end, the user has
        // just started a touch drag, no fetch is running, and more pages remain. Example: with 10
        // rows, a last visible index of 8 satisfies 8 >= 8. A fling without a new touch does not
        // trigger a fetch.
        if ((view.getLastVisiblePosition() >= likeArrayList.size() - 2) && (scrollState == SCROLL_STATE_TOUCH_SCROLL) && !isLoadingLikes && !allLikesLoaded) {
            isLoadingLikes = true;
            fetchLikesClient.fetchLikesForPost(postId, currentPage);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
}
