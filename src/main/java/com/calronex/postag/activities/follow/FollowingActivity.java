/*
 * Shows a paged, pull-to-refresh list of the users followed by the user whose id arrives in the
 * intent, with follow, unfollow and profile navigation on each row. After a one-second delay the
 * target user is resolved, either as UserManager's current user or through fetchUserClient, and
 * fetchUsersClient is asked for page 0. That callback merges new users, derives the next
 * currentPage and clears isLoadingUsers. Pull-to-refresh and touch scrolling near the end request
 * further pages, gated by isLoadingUsers and allUsersLoaded. Follow toggles use followClient and
 * update the row stored in clickedUserCellPosition.
 */
package com.calronex.postag.activities.follow;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MenuItem;
import android.widget.AbsListView;
import android.widget.ListView;

import com.drarevan.lib.clients.BaseClient;
import com.calronex.postag.R;
import com.calronex.postag.activities.BaseActivity;
import com.calronex.postag.activities.profile.ProfileActivity;
import com.calronex.postag.adapters.UsersListArrayAdapter;
import com.calronex.postag.clients.FetchUserClient;
import com.calronex.postag.clients.FetchUsersClient;
import com.calronex.postag.clients.FollowClient;
import com.calronex.postag.managers.UserManager;
import com.calronex.postag.models.User;

import java.util.ArrayList;

public class FollowingActivity extends BaseActivity
        implements SwipeRefreshLayout.OnRefreshListener,
        UsersListArrayAdapter.OnUserCellClickListener, AbsListView.OnScrollListener {

    private SwipeRefreshLayout swipeRefreshLayout;
    private ListView usersListView;
    private UsersListArrayAdapter usersListArrayAdapter;
    /**
     * List shared with the adapter; fetch results are appended here and onRefresh empties it, each
     * followed by notifyDataSetChanged.
     */
    private ArrayList<User> users;
    /**
     * Begins as a placeholder with only the intent's id and an empty string, and is replaced by
     * the full user after the delayed start resolves it.
     */
    private User user;
    /**
     * True from the start of a list request until its success or failure callback; refresh and
     * scroll paging check it.
     */
    private boolean isLoadingUsers;
    private boolean allUsersLoaded;
    /**
     * Page index sent with the next list request, derived from users.size() after each page.
     */
    private int currentPage;

    private FetchUsersClient fetchUsersClient;
    private FetchUserClient fetchUserClient;
    private FollowClient followClient;

    /**
     * Row index awaiting a follow or unfollow result, or -1 when nothing is pending.
     */
    private int clickedUserCellPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_following);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.activity_following_swipeRefreshLayout);
        usersListView = (ListView) findViewById(R.id.activity_following_listView_users);

        initVariables();
        initClient();

        // start the loading animation.
        Handler handler = new Handler();
        // The spinner and the first load begin one second after creation.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
                // start fetching the user's information.
                if (user.userId == UserManager.getInstance().currentUser.userId) {
                    // For the signed-in user's own list, the stored current user is used directly
                    // and the list is requested at once.
                    isLoadingUsers = true;
                    user = UserManager.getInstance().currentUser;
                    fetchUsersClient.fetchUsersFollowedByUser(user, currentPage);
                } else {
                    // For any other user, the profile is fetched first, and its success callback
                    // requests the list.
                    fetchUserClient.fetchUser(user.userId);
                }
            }
        }, 1000);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including the up arrow, closes the screen.
        finish();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Initializes the variables.
     */
    private void initVariables() {
        isLoadingUsers = false;
        allUsersLoaded = false;
        users = new ArrayList<>();
        currentPage = 0;
        clickedUserCellPosition = -1;
        // Without a "UserId" extra the id defaults to -1.
        int userId = getIntent().getIntExtra("UserId", -1);
        user = new User(userId, "");

        // apply a custom color to the loading indicator of the swipe refresh layout.
        swipeRefreshLayout.setColorSchemeResources(R.color.theme_color_dark_orange);
        swipeRefreshLayout.setOnRefreshListener(this);

        // Built over the same users list, so list changes plus notifyDataSetChanged update the
        // rows.
        usersListArrayAdapter = new UsersListArrayAdapter(this, R.layout.cell_user, users);
        usersListArrayAdapter.setOnUserCellClickListener(this);
        usersListView.setAdapter(usersListArrayAdapter);

        usersListView.setOnScrollListener(this);
    }

    /**
     * Initializes the Clients.
     */
    private void initClient() {
        followClient = new FollowClient(new BaseClient.ClientListener<String>() {
            @Override
            public void didExecuteWithResult(String result) {
                // The cached follow flag of the clicked row is inverted locally rather than
                // reloaded, and the pending position is cleared.
                if (clickedUserCellPosition >= 0) {
                    User tempUser = users.get(clickedUserCellPosition);
                    if (tempUser.isFollowing == 1) {
                        tempUser.isFollowing = 0;
                    } else {
                        tempUser.isFollowing = 1;
                    }
                    clickedUserCellPosition = -1;
                    usersListArrayAdapter.notifyDataSetChanged();
                }
                dismissProgressDialog();
            }

            @Override
            public void didFail(String errorMessage) {
                // A failed follow also stops the refresh spinner, besides closing the dialog and
                // showing the error.
                swipeRefreshLayout.setRefreshing(false);
                dismissProgressDialog();
                showToast(errorMessage);
            }
        });

        fetchUserClient = new FetchUserClient(new BaseClient.ClientListener<User>() {
            @Override
            public void didExecuteWithResult(User result) {
                // Loading is marked before the list request so that refresh and scrolling do not
                // issue a second one.
                isLoadingUsers = true;
                user = result;
                fetchUsersClient.fetchUsersFollowedByUser(user, currentPage);
            }

            @Override
            public void didFail(String errorMessage) {
                swipeRefreshLayout.setRefreshing(false);
                dismissProgressDialog();
                showToast(errorMessage);
            }
        });

        fetchUsersClient = new FetchUsersClient(new BaseClient.ClientListener<ArrayList<User>>() {
            @Override
            public void didExecuteWithResult(ArrayList<User> result) {
                // only add unique users into the users list.
                for (User oneUser : result) {
                    // Membership uses User's equals, so users repeated across pages appear once.
                    if (!users.contains(oneUser)) {
                        users.add(oneUser);
                    }
                }
                usersListArrayAdapter.notifyDataSetChanged();

                // The next page index assumes pages of ten: 25 users give 24 / 10 + 1 = 3, and 30
                // users give 29 / 10 + 1 = 3.
                currentPage = (users.size() - 1) / 10 + 1;

                isLoadingUsers = false;

                // stop the loading animation.
                swipeRefreshLayout.setRefreshing(false);
                dismissProgressDialog();

                // if we received 0 result, all of the users were loaded.
                if (result.size() == 0) {
                    // An empty page ends scroll paging until onRefresh clears this flag.
                    allUsersLoaded = true;
                }
            }

            @Override
            public void didFail(String errorMessage) {
                // Clearing the flag allows a later scroll or refresh to request the same page
                // again.
                isLoadingUsers = false;

                swipeRefreshLayout.setRefreshing(false);
                dismissProgressDialog();
                showToast(errorMessage);
            }
        });
    }

    @Override
    public void onRefresh() {
        // Refresh starts over from page 0 with an empty list and paging enabled again.
        if (!isLoadingUsers) {
            users.clear();
            usersListArrayAdapter.notifyDataSetChanged();
            allUsersLoaded = false;
            isLoadingUsers = true;
            currentPage = 0;
            fetchUsersClient.fetchUsersFollowedByUser(user, currentPage);
        } else {
            // If a load is in progress, only the spinner is stopped and the running load
            // continues.
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onFollowButtonClicked(User user, int position) {
        showProgressDialog("Saving...");

        // Stored so that the follow callback knows which row to update.
        clickedUserCellPosition = position;
        switch (user.isFollowing) {
            case 0:
                followClient.followUser(user);
                break;
            case 1:
                followClient.unFollowUser(user);
                break;
            // An isFollowing value other than 0 or 1 sends nothing and only closes the dialog.
            default:
                dismissProgressDialog();
                break;
        }
    }

    @Override
    public void onItemClicked(User user) {
        // go to profile activity to view the user.
        Intent intent = new Intent(this, ProfileActivity.class);
        // The profile screen reads the id under the same "UserId" key used here.
        intent.putExtra("UserId", user.userId);
        startActivity(intent);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Fires when a touch scroll starts while the last visible row is within the final two;
        // with 20 users, position 18 or 19 qualifies.
        if (view.getLastVisiblePosition() >= users.size() - 2 && scrollState == SCROLL_STATE_TOUCH_SCROLL && !isLoadingUsers && !allUsersLoaded) {
            isLoadingUsers = true;
            fetchUsersClient.fetchUsersFollowedByUser(user, currentPage);
        }
    }
}
