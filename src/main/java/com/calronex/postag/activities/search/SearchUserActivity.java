/*
 * Searches users by typed text and lets the user follow or unfollow them from a paged list.
 * Results arrive page by page from FetchUsersClient. Its callback merges each page into the shared
 * users list, recomputes the next page number and clears the loading flag. Text edits,
 * pull-to-refresh and dragging near the bottom each start a fetch, guarded by isLoadingUsers and
 * allUsersLoaded. Follow toggles go through FollowClient, and once a call succeeds the change is
 * copied onto the remembered row.
 */
package com.calronex.postag.activities.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.drarevan.lib.clients.BaseClient;
import com.calronex.postag.R;
import com.calronex.postag.activities.BaseActivity;
import com.calronex.postag.activities.profile.ProfileActivity;
import com.calronex.postag.adapters.UsersListArrayAdapter;
import com.calronex.postag.clients.FetchUsersClient;
import com.calronex.postag.clients.FollowClient;
import com.calronex.postag.managers.UserManager;
import com.calronex.postag.models.User;

import java.util.ArrayList;

public class SearchUserActivity extends BaseActivity implements UsersListArrayAdapter.OnUserCellClickListener, SwipeRefreshLayout.OnRefreshListener, ListView.OnScrollListener {
    private EditText searchEditText;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ListView usersListView;

    /**
     * Backs the adapter directly, so changes to this list appear once notifyDataSetChanged is
     * called.
     */
    private ArrayList<User> users;
    private FetchUsersClient fetchUsersClient;
    private UsersListArrayAdapter usersListArrayAdapter;
    private FollowClient followClient;

    /**
     * Page number passed to the next fetch; it is recomputed from the list size after each result.
     */
    private int currentPage;
    /**
     * Row whose follow request is pending, where -1 means no request is pending.
     */
    private int clickedUserCellPosition;
    /**
     * isLoadingUsers stops scroll and refresh from overlapping a running fetch, and allUsersLoaded
     * is set when a page comes back empty so scrolling stops asking for more.
     */
    private boolean isLoadingUsers;
    private boolean allUsersLoaded;
    /**
     * Search fetches sent and not yet answered. Answers come back in the order sent, so only the
     * last one's answer is used; earlier ones belong to text that has since changed.
     */
    private int pendingFetches;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_user);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);

        // With a non-null root, inflate returns the LinearLayout wrapper, and that wrapper becomes
        // the custom view.
        View view = getLayoutInflater().inflate(R.layout.actionbar_custom_view_search_user, new LinearLayout(SearchUserActivity.this));
        getSupportActionBar().setCustomView(view);
        searchEditText = (EditText) view.findViewById(R.id.actionbar_custom_view_search_user_editText);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.activity_search_user_swipeRefreshLayout);
        usersListView = (ListView) findViewById(R.id.activity_search_user_listView_users);

        // Both run before any fetch: the TextWatcher installed by initVariables calls
        // fetchUsersClient, which initClient creates.
        initVariables();
        initClient();

        // delay the 'load users' and change the loading status, so that this will appear on the screen
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
                isLoadingUsers = true;
                pendingFetches++;
                // Fetches page 0 with whatever text is in the field at that moment.
                fetchUsersClient.fetchUserSearch(UserManager.getInstance().currentUser, searchEditText.getText().toString(), currentPage);
            }
        }, 1000);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Selecting the search field's id does nothing, and any other item, including the Up
            // arrow enabled above, closes the activity.
            case (R.id.actionbar_custom_view_search_user_editText):

                break;
            default:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void initVariables() {
        isLoadingUsers = false;
        allUsersLoaded = false;
        currentPage = 0;
        clickedUserCellPosition = -1;

        users = new ArrayList<>();
        usersListArrayAdapter = new UsersListArrayAdapter(this, R.layout.cell_user, users);
        usersListArrayAdapter.setOnUserCellClickListener(this);
        usersListView.setAdapter(usersListArrayAdapter);

        swipeRefreshLayout.setColorSchemeResources(R.color.theme_color_dark_orange);
        swipeRefreshLayout.setOnRefreshListener(this);
        usersListView.setOnScrollListener(this);

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit restarts the search: the list is emptied (and the adapter told at
                // once), paging is reset and page 0 is fetched with the new text.
                if (s.toString().length() >= 0) {
                    isLoadingUsers = true;
                    users.clear();
                    usersListArrayAdapter.notifyDataSetChanged();
                    allUsersLoaded = false;
                    currentPage = 0;
                    pendingFetches++;
                    fetchUsersClient.fetchUserSearch(UserManager.getInstance().currentUser, s.toString(), currentPage);
                }
            }
        });
    }

    private void initClient() {
        followClient = new FollowClient(new BaseClient.ClientListener<String>() {
            @Override
            public void didExecuteWithResult(String result) {
                // Flips isFollowing on the stored row only if a position was recorded, without
                // reading the response text.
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
                dismissProgressDialog();
                showToast(errorMessage);
            }
        });

        fetchUsersClient = new FetchUsersClient(new BaseClient.ClientListener<ArrayList<User>>() {
            @Override
            public void didExecuteWithResult(ArrayList<User> result) {
                if (--pendingFetches > 0) {
                    return;
                }
                // An empty page marks the end of results, which stops further scroll fetches.
                if (result.size() == 0) {
                    allUsersLoaded = true;
                }
                for (User oneUser : result) {
                    // contains relies on User's equals, so users already listed from an earlier
                    // page are not added twice.
                    if (!users.contains(oneUser)) {
                        users.add(oneUser);
                    }
                }
                usersListArrayAdapter.notifyDataSetChanged();
                // Assumes ten users per page.
                currentPage = ((users.size() - 1) / 10) + 1;
                isLoadingUsers = false;
                swipeRefreshLayout.setRefreshing(false);
                dismissProgressDialog();
            }

            @Override
            public void didFail(String errorMessage) {
                if (--pendingFetches > 0) {
                    return;
                }
                isLoadingUsers = false;
                swipeRefreshLayout.setRefreshing(false);
                dismissProgressDialog();
                showToast(errorMessage);
            }
        });
    }

    @Override
    public void onFollowButtonClicked(User user, int position) {
        showProgressDialog("Saving...");
        clickedUserCellPosition = position;
        // Values other than 0 or 1 send no request and just close the dialog.
        switch (user.isFollowing) {
            case 0:
                followClient.followUser(user);
                break;
            case 1:
                followClient.unFollowUser(user);
                break;
            default:
                dismissProgressDialog();
                break;
        }
    }

    @Override
    public void onItemClicked(User user) {
        Intent intent = new Intent(SearchUserActivity.this, ProfileActivity.class);
        intent.putExtra("UserId", user.userId);
        startActivity(intent);
    }

    @Override
    public void onRefresh() {
        // A refresh while a fetch is already running only stops the spinner.
        if (!isLoadingUsers) {
            // Reset paging and the search text, then reload from the first page.
            allUsersLoaded = false;
            isLoadingUsers = true;
            currentPage = 0;
            // setText also fires the TextWatcher, and that is where users is emptied.
            searchEditText.setText(null);
            pendingFetches++;
            fetchUsersClient.fetchUserSearch(UserManager.getInstance().currentUser, "", currentPage);
        } else {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Loads the next page when the user starts dragging with the last visible row among the
        // final two.
        if (view.getLastVisiblePosition() >= users.size() - 2 && scrollState == SCROLL_STATE_TOUCH_SCROLL && !isLoadingUsers && !allUsersLoaded) {
            isLoadingUsers = true;
            pendingFetches++;
            fetchUsersClient.fetchUserSearch(UserManager.getInstance().currentUser, searchEditText.getText().toString(), currentPage);
        }
        // A fling hides the keyboard if the search field has focus.
        if (scrollState == SCROLL_STATE_FLING) {
            if (searchEditText.isFocused()) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
