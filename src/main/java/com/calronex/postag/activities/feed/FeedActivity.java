/*
 * Shows a paged list of posts that can be pulled to refresh, switched between a newest feed and a
 * following feed, and extended by scrolling near its end. Every fetch goes through one FetchPosts
 * client whose listener merges incoming posts into postArrayList, recomputes the next page index
 * and clears the loading flags. Like, comment, delete and report actions record the tapped row in
 * clickedPostPosition and then reload or edit only the page holding that row. The isLoadingPosts
 * flag is shared by every fetch path, so it must be cleared before any forced reload or the reload
 * is skipped. Lifecycle callbacks and static update flags decide when the whole list is cleared
 * and fetched again.
 */
package com.calronex.postag.activities.feed;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import com.drarevan.lib.RatePopup;
import com.drarevan.lib.clients.BaseClient;
import com.calronex.postag.R;
import com.calronex.postag.activities.BrandDetailActivity;
import com.calronex.postag.activities.CommentActivity;
import com.calronex.postag.activities.LikerActivity;
import com.calronex.postag.activities.NavigationDrawerActivity;
import com.calronex.postag.activities.profile.ProfileActivity;
import com.calronex.postag.adapters.FeedArrayAdapter;
import com.calronex.postag.clients.DeletePostClient;
import com.calronex.postag.clients.FetchPosts;
import com.calronex.postag.clients.FetchUserClient;
import com.calronex.postag.clients.LikeClient;
import com.calronex.postag.clients.ReportClient;
import com.calronex.postag.managers.PushNotificationManager;
import com.calronex.postag.managers.UserManager;
import com.calronex.postag.models.FeedQueryType;
import com.calronex.postag.models.MenuDrawerType;
import com.calronex.postag.models.Post;
import com.calronex.postag.models.Tag;
import com.calronex.postag.models.User;

import java.util.ArrayList;

/**
 * Receives row callbacks from FeedArrayAdapter, swipe-to-refresh from the SwipeRefreshLayout and
 * scroll state from the feed ListView, and routes all three into the same fetch and merge logic.
 * Fields such as drawerLayout, drawerListView, newPostId and userLoggedOut are not declared here
 * and come from NavigationDrawerActivity.
 */
public class FeedActivity extends NavigationDrawerActivity implements FeedArrayAdapter.OnPostClickListener, SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener {
    //==============================================================================================
    // ---------------------------------  CONSTANTS ------------------------------------------------
    //==============================================================================================
    public static boolean FEED_HAS_UPDATES = false;
    /**
     * Passed when opening CommentActivity and matched in onActivityResult, so that only returns
     * from the comment screen can trigger a page reload.
     */
    private static final int REQUEST_CODE_COMMENT = 287;

    /**
     * Twenty minutes in milliseconds (20 * 60 * 1000 = 1,200,000); onStart reloads the feed only
     * when the activity stayed stopped for longer than this.
     */
    private static final long NAVIGATE_REFRESH_TIME_LIMIT = 20*60*1000;

    //==============================================================================================
    // ---------------------------------  PRIVATE VARIABLES ----------------------------------------
    //==============================================================================================

    // UI
    private ListView feedListView;
    /**
     * Its spinner is turned on by every forced reload and turned off by both fetch callbacks, and
     * also by refreshListView when a fetch is already running.
     */
    private SwipeRefreshLayout feedSwipeRefreshLayout;
    /**
     * Its checked-change listener is attached only at the end of onCreate, after
     * initRadioGroupSwitchPostFeeds has checked the default button, so the initial check does not
     * trigger a reload.
     */
    private RadioGroup radioGroupSwitchPostFeeds;
    /**
     * Child 0 is shown while a feed switch is loading and child 1 once a fetch succeeds.
     */
    private ViewFlipper viewFlipper;
    private RadioButton radioButtonAllPost;
    private RadioButton radioButtonFollowing;


    // Adapter
    private FeedArrayAdapter feedArrayAdapter;


    // Networking
    private FetchPosts fetchPostsClient;
    private LikeClient likeClient;
    private DeletePostClient deletePostClient;
    private ReportClient reportClient;
    private FetchUserClient fetchUserClient;

    // Data
    private ArrayList<Post> postArrayList;
    /**
     * Feed shown and sent with every fetch; it starts as the newest feed and is changed only by
     * the radio group listener.
     */
    private FeedQueryType queryType;

    /**
     * Index of the next page to request, recomputed from the list size after each successful fetch
     * and each delete, with twelve posts per page.
     */
    private int currentPage;
    /**
     * Guards against overlapping fetches: it is set before every request and cleared by both fetch
     * callbacks or when a request is stopped on purpose.
     */
    private boolean isLoadingPosts;
    /**
     * Blocks a second delete request while one is running; the delete callbacks clear it.
     */
    private boolean isDeletingPost;
    /**
     * Set when a fetch returns no posts, which stops scroll-triggered paging until refreshListView
     * resets it.
     */
    private boolean allFeedsLoaded;
    /**
     * True while a like or unlike request is pending; a second tap during that time cancels the
     * request instead of sending another.
     */
    private boolean isLikingOrUnliking;
    /**
     * Row index of the last liked, commented, deleted or reported post, or -1 before any;
     * callbacks use it to pick the page to reload or the row to remove.
     */
    private int clickedPostPosition;
    /**
     * Time of the last onStop in milliseconds, or -1 when nothing is pending for onStart to check.
     */
    private long timeNavigateToBackground;
    /**
     * Asks the next successful fetch to jump the list back to its first row after a feed switch.
     */
    private boolean isSelectionChanged;

    //==============================================================================================
    // ---------------------------------  ACTIVITY LIFECYCLE ---------------------------------------
    //==============================================================================================
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The view lookups must run after setContentView, and initializeVariable must run before
        // the delayed fetch, which uses the adapter, the client and currentPage.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed);

        drawerLayout = (DrawerLayout) findViewById(R.id.activity_feed_drawer_layout);
        drawerListView = (ListView) findViewById(R.id.activity_feed_listView_drawer);
        feedListView = (ListView) findViewById(R.id.activity_feed_listView_feed);
        feedSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.activity_feed_swipeRefreshLayout);
        feedSwipeRefreshLayout.setColorSchemeResources(R.color.theme_color_dark_orange);
        radioButtonAllPost = (RadioButton) findViewById(R.id.radioBtnAllPost);
        radioButtonFollowing = (RadioButton) findViewById(R.id.radioBtnFollowing);
        radioGroupSwitchPostFeeds = (RadioGroup)findViewById(R.id.radioGroupSwitchPostFeeds);
        viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);

        // Setup Drawer
        initializeNavigationDrawer(MenuDrawerType.MENU_DRAWER_TYPE_FEED);

        //Setup Action Bar
        View customView = this.getLayoutInflater().inflate(R.layout.actionbar_custom_view_feed, new RelativeLayout(this));
        // The custom view replaces the action bar title, which is hidden on the next line.
        getSupportActionBar().setCustomView(customView);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);

        // Initialize Variable
        initializeVariable();

        // Initialize Client
        initClients();

        // Register for push notification
        registerPushNotification();

        // Initialize Radio Button Switch Sort Mode
        initRadioGroupSwitchPostFeeds();

        // Start fetching posts after a short delay
        Handler handler = new Handler();
        // After one second, shows the spinner and fetches page 0 of the feed chosen by
        // initRadioGroupSwitchPostFeeds. isLoadingPosts is set here so that a swipe or a scroll
        // during this first fetch does not start a second one.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                feedSwipeRefreshLayout.setRefreshing(true);
                isLoadingPosts = true;
                fetchPostsClient.fetchPostsWithQuery(queryType, currentPage, UserManager.getInstance().currentUser);
            }
        }, 1000);

        // Check rate popup
        RatePopup.checkRatePopup(this);

        radioGroupSwitchPostFeeds.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Both branches style the chosen tab, set the query type, scroll to the top and
                // show the loading child of the flipper. They then stop any running request and
                // clear isLoadingPosts so that refreshListView is not skipped, and set
                // isSelectionChanged so that the first result jumps to row 0.
                if (checkedId == R.id.radioBtnFollowing) {
                    radioButtonFollowing.setBackgroundResource(R.drawable.bg_header_on);
                    radioButtonAllPost.setBackgroundColor(getResources().getColor(R.color.actionBar_color_dark_gray));
                    queryType = FeedQueryType.FEED_QUERY_TYPE_FOLLOWING;
                    feedListView.smoothScrollToPosition(0);
                    viewFlipper.setDisplayedChild(0);
                    fetchPostsClient.stopPostRequest();
                    isLoadingPosts = false;
                    isSelectionChanged = true;
                    refreshListView();
                } else {
                    radioButtonFollowing.setBackgroundColor(getResources().getColor(R.color.actionBar_color_dark_gray));
                    radioButtonAllPost.setBackgroundResource(R.drawable.bg_header_on);
                    queryType = FeedQueryType.FEED_QUERY_TYPE_NEWEST;
                    viewFlipper.setDisplayedChild(0);
                    feedListView.smoothScrollToPosition(0);
                    fetchPostsClient.stopPostRequest();
                    isLoadingPosts = false;
                    isSelectionChanged = true;
                    refreshListView();
                }
            }
        });
    }

    /**
     * With no logout and no pending newPostId, the feed reloads only when FEED_HAS_UPDATES was
     * raised, and the flag is cleared first so one raise causes one reload. Otherwise the feed
     * always reloads and userLoggedOut is reset. newPostId is cleared later, when the fetch
     * listener finds that post and puts it at the top.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!userLoggedOut && newPostId == -1) {
            if (FEED_HAS_UPDATES) {
                FEED_HAS_UPDATES = false;
                feedSwipeRefreshLayout.setRefreshing(true);
                refreshListView();
            }
        } else {
            feedSwipeRefreshLayout.setRefreshing(true);
            refreshListView();
            userLoggedOut = false;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_universal, menu);
        return true;
    }

    /**
     * Returning from the comment screen reloads only the page that holds the commented post, and
     * only when CommentActivity.COMMENT_HAS_UPDATES is set and no fetch is running. For example, a
     * post at row 30 gives page 30 / 12 = 2. Rows 0 to 11 and the -1 from a failed indexOf all
     * give page 0. The merge listener then updates those rows in place without clearing the list.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_COMMENT) {
            if (!isLoadingPosts) {
                if (CommentActivity.COMMENT_HAS_UPDATES) {
                    feedSwipeRefreshLayout.setRefreshing(true);
                    CommentActivity.COMMENT_HAS_UPDATES = false;
                    int pageToRefresh = 0;
                    if (clickedPostPosition > 0){
                        pageToRefresh = clickedPostPosition/12;
                    }
                    isLoadingPosts = true;
                    fetchPostsClient.fetchPostsWithQuery(queryType,pageToRefresh,UserManager.getInstance().currentUser);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The -1 check skips the very first start, because initializeVariable sets -1 in onCreate.
     * Math.abs means a clock moved backward by more than twenty minutes also triggers the reload.
     * The request is stopped and the loading flag cleared before refreshListView so that its guard
     * does not skip the reload. The stamp is reset to -1 after every check.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (timeNavigateToBackground != -1) {
            if (Math.abs(System.currentTimeMillis() - timeNavigateToBackground) > NAVIGATE_REFRESH_TIME_LIMIT) {
                feedSwipeRefreshLayout.setRefreshing(true);
                feedListView.smoothScrollToPosition(0);
                fetchPostsClient.stopPostRequest();
                isLoadingPosts = false;
                refreshListView();
            }
            timeNavigateToBackground = -1;
        }
    }

    @Override
    protected void onStop() {
        // Records when the activity left the screen so that onStart can measure the time spent in
        // the background.
        timeNavigateToBackground = System.currentTimeMillis();
        super.onStop();
    }

    //==============================================================================================
    // ---------------------------------  HELPER METHODS -------------------------------------------
    //==============================================================================================

    private void initializeVariable() {
        // The adapter wraps this same list object, so later edits to postArrayList followed by
        // notifyDataSetChanged are what the ListView shows. The fields set here are the starting
        // state that the lifecycle and fetch logic expect, including -1 for no clicked row and no
        // background time.
        postArrayList = new ArrayList<>();
        feedArrayAdapter = new FeedArrayAdapter(this, R.layout.cell_feed, postArrayList);
        currentPage = 0;
        isLoadingPosts = false;
        isLikingOrUnliking = false;
        allFeedsLoaded = false;
        userLoggedOut = false;
        isDeletingPost = false;
        clickedPostPosition = -1;
        timeNavigateToBackground = -1;
        feedListView.setAdapter(feedArrayAdapter);
        feedArrayAdapter.setOnPostClickListener(this);
        feedSwipeRefreshLayout.setOnRefreshListener(this);
        feedListView.setOnScrollListener(this);
    }

    private void initClients() {
        // Merges by equality instead of replacing the list, so the same listener handles a full
        // reload, a next page and a single-page refresh. An unseen post whose id matches newPostId
        // is put at index 0 and newPostId is reset to -1; other unseen posts are appended. A post
        // already present is swapped in at its old index only when isSameAs reports a change.
        fetchPostsClient = new FetchPosts(new BaseClient.ClientListener<ArrayList<Post>>() {
            @Override
            public void didExecuteWithResult(ArrayList<Post> result) {
                for (Post post: result) {
                    if (!postArrayList.contains(post)) {
                        if (newPostId != -1 && post.postId == newPostId) {
                            postArrayList.add(0,post);
                            newPostId = -1;
                        } else {
                            postArrayList.add(post);
                        }
                    } else {
                        for (int i = 0; i < postArrayList.size(); i++) {
                            if (postArrayList.get(i).equals(post)) {
                                if (!post.isSameAs(postArrayList.get(i))) {
                                    postArrayList.set(i, post);
                                }
                                break;
                            }
                        }
                    }
                }

                feedArrayAdapter.notifyDataSetChanged();

                isLoadingPosts = false;
                // Next page to request from the current count with twelve per page: 24 posts give
                // 23 / 12 + 1 = 2, and 25 posts give 24 / 12 + 1 = 3.
                currentPage = (postArrayList.size() - 1)/12 + 1;
                feedSwipeRefreshLayout.setRefreshing(false);
                dismissProgressDialog();

                // An empty page means the end of the feed was reached, which turns off scroll
                // paging until the next full refresh.
                if (result.size() == 0){
                    allFeedsLoaded = true;
                }

                viewFlipper.setDisplayedChild(1);
                if (isSelectionChanged) {
                    feedListView.setSelection(0);
                    isSelectionChanged = false;
                }
            }

            // On failure the list is left as it was; only the loading state and the spinner are
            // cleared and the message is shown.
            @Override
            public void didFail(String errorMessage) {
                dismissProgressDialog();
                isLoadingPosts = false;
                feedSwipeRefreshLayout.setRefreshing(false);
                feedArrayAdapter.notifyDataSetChanged();
                showToast(errorMessage);
            }
        });

        // The result text is ignored. If the flag was cleared by a second tap, the response is
        // dropped. Otherwise the page that holds the tapped row is fetched again so the like state
        // and count come from the server; the page is the position divided by twelve, for example
        // row 13 gives page 1. When a fetch is already running, that fetch is left to bring the
        // new state.
        likeClient = new LikeClient(new BaseClient.ClientListener<String>() {
            @Override
            public void didExecuteWithResult(String result) {
                if (isLikingOrUnliking){
                    isLikingOrUnliking = false;
                    if (!isLoadingPosts) {
                        isLoadingPosts = true;
                        int pageToRefresh = 0;
                        if (clickedPostPosition > 0){
                            pageToRefresh = clickedPostPosition/12;
                        }
                        fetchPostsClient.fetchPostsWithQuery(queryType,pageToRefresh,UserManager.getInstance().currentUser);
                    } else {
                        dismissProgressDialog();
                    }
                }
            }

            @Override
            public void didFail(String errorMessage) {
                isLikingOrUnliking = false;
                dismissProgressDialog();
                showToast(errorMessage);
                feedArrayAdapter.notifyDataSetChanged();
            }
        });
        // On success the row recorded in clickedPostPosition is removed locally and the next page
        // is recomputed from the smaller list, with no reload. The guard against a negative index
        // covers the case where no row was recorded.
        deletePostClient = new DeletePostClient(new BaseClient.ClientListener() {
            @Override
            public void didExecuteWithResult(Object result) {
                isDeletingPost = false;
                if (clickedPostPosition >= 0) {
                    postArrayList.remove(clickedPostPosition);
                }
                currentPage = (postArrayList.size() - 1)/12 + 1;
                feedArrayAdapter.notifyDataSetChanged();
                dismissProgressDialog();
            }

            @Override
            public void didFail(String errorMessage) {
                isDeletingPost = false;
                dismissProgressDialog();
                showToast(errorMessage);
            }
        });

        // Both outcomes only close the progress dialog and show the returned text.
        reportClient = new ReportClient(new BaseClient.ClientListener<String>() {
            @Override
            public void didExecuteWithResult(String result) {
                dismissProgressDialog();
                showToast(result);
            }

            @Override
            public void didFail(String errorMessage) {
                dismissProgressDialog();
                showToast(errorMessage);
            }
        });

        // A positive userId opens that user's profile; any other id is reported as user not found.
        fetchUserClient = new FetchUserClient(new BaseClient.ClientListener<User>() {
            @Override
            public void didExecuteWithResult(User result) {
                dismissProgressDialog();
                if (result.userId > 0) {
                    Intent intent = new Intent();
                    intent.putExtra("UserId",result.userId);
                    launchActivityWithExtras(ProfileActivity.class,intent);
                } else {
                    showToast("User not found!");
                }
            }

            @Override
            public void didFail(String errorMessage) {
                dismissProgressDialog();
                showToast(errorMessage);
            }
        });
    }

    /**
     * Runs before the checked-change listener is attached, so checking the default button only
     * sets the styles and the query type and starts no fetch.
     */
    private void initRadioGroupSwitchPostFeeds() {
        radioGroupSwitchPostFeeds.check(R.id.radioBtnAllPost);
        radioButtonFollowing.setBackgroundColor(getResources().getColor(R.color.actionBar_color_dark_gray));
        radioButtonAllPost.setBackgroundResource(R.drawable.bg_header_on);
        queryType = FeedQueryType.FEED_QUERY_TYPE_NEWEST;
    }

    /**
     * While a fetch is running, this only hides the spinner, so callers that must force a reload
     * stop the request and clear isLoadingPosts first. Otherwise it empties the list right away,
     * resets paging and the end-of-feed flag, and requests page 0.
     */
    private void refreshListView() {
        if (!isLoadingPosts) {
            postArrayList.clear();
            feedArrayAdapter.notifyDataSetChanged();
            currentPage = 0;
            isLoadingPosts = true;
            allFeedsLoaded = false;
            fetchPostsClient.fetchPostsWithQuery(queryType, currentPage, UserManager.getInstance().currentUser);
        }
        else {
            feedSwipeRefreshLayout.setRefreshing(false);
        }

    }

    /**
     * Registers only when the stored registration id equals the empty string. Failures are logged
     * and success is silent.
     */
    private void registerPushNotification() {
        if (PushNotificationManager.getInstance().getRegId().equals("")) {
            // Setup your PushNotificationListener
            PushNotificationManager.getInstance().setPushNotificationListener(new PushNotificationManager.PushNotificationListener() {
                @Override
                public void pushNotificationRegistered(boolean success, String message) {
                    if (!success) {
                        Log.e("Push Service", message);
                    }
                }
            });

            // Register for notifications
            PushNotificationManager.getInstance().register(this);
        }
    }

    //==============================================================================================
    // ---------------------------------  POST ADAPTER DELEGATE ------------------------------------
    //==============================================================================================

    @Override
    public void onShareClicked(Post post) {
        // The message is the localized sharing text followed by a fixed download address. A
        // postImage value that contains "http" is used as a full URL; any other value is taken as
        // a file name and appended to a fixed media base address.
        String sharingTitle = "Check out Postag";
        String sharingMessage = getResources().getString(R.string.sharing_message) + "http://203.0.113.10/share/download.php";

        String imageUrl;
        if (post.postImage.contains("http")) {
            imageUrl = post.postImage;
        } else {
            imageUrl = "https://media.example/images/" + post.postImage;
        }
        shareSheet(sharingTitle, sharingMessage, imageUrl);
    }

    /**
     * Opens the screen listing who liked this post, keyed by its id.
     */
    @Override
    public void onMoreClicked(Post post) {
        Intent intent = new Intent();
        intent.putExtra("PostId",post.postId);
        launchActivityWithExtras(LikerActivity.class,intent);
    }

    /**
     * Opens the tapped user's profile by id.
     */
    @Override
    public void onProfileImageClicked(User user) {
        Intent intent = new Intent();
        intent.putExtra("UserId",user.userId);
        launchActivityWithExtras(ProfileActivity.class, intent);
    }

    /**
     * Tapping a post body has no effect on this screen.
     */
    @Override
    public void onPostClicked(Post post) {

    }

    /**
     * Only asks the adapter to redraw the rows; any state change for the tapped image is left to
     * the adapter.
     */
    @Override
    public void onPostImageClicked(Post post) {
        feedArrayAdapter.notifyDataSetChanged();
    }

    /**
     * The adapter supplies the row position, which the like callback later turns into the page to
     * reload. A hasLiked value of 1 sends an unlike, any other value sends a like. A tap while a
     * request is pending cancels it and clears the flag, so that request's result is ignored.
     */
    @Override
    public void onLikeClicked(Post post, int position) {
        if (!isLikingOrUnliking) {
            clickedPostPosition = position;
            isLikingOrUnliking = true;
            if (post.hasLiked == 1) {
                likeClient.removeLike(UserManager.getInstance().currentUser, post.postId);
            } else {
                likeClient.addLike(UserManager.getInstance().currentUser, post.postId);
            }
        }
        else {
            isLikingOrUnliking = false;
            likeClient.cancelRequest();
        }
    }

    /**
     * indexOf uses Post.equals and returns -1 when the post is no longer in the list, which
     * onActivityResult treats as page 0. The result comes back with REQUEST_CODE_COMMENT.
     */
    @Override
    public void onCommentClicked(Post post) {
        clickedPostPosition = postArrayList.indexOf(post);
        Intent intent = new Intent();
        intent.putExtra("PostId",post.postId);
        launchActivityForResultWithExtras(CommentActivity.class, intent, REQUEST_CODE_COMMENT);
    }

    @Override
    public void onUserInCommentClicked(String username) {
        if (username.equals(UserManager.getInstance().currentUser.username)){
            Intent intent = new Intent();
            intent.putExtra("UserId",UserManager.getInstance().currentUser.userId);
            launchActivityWithExtras(ProfileActivity.class,intent);
        } else {
            if (username.contains("@")) {
                username = username.split("@")[1];
            }
            showProgressDialog("Loading...");
            fetchUserClient.fetchUserTaggedWithName(username);
        }
    }

    /**
     * Another user's post opens the report prompt. The owner's post instead asks to confirm a
     * delete, and the row is recorded only when Delete is pressed. isDeletingPost ignores further
     * Delete presses until the current request finishes.
     */
    @Override
    public void onSettingsClicked(final Post post, final int position) {
        if (post.user.userId != UserManager.getInstance().currentUser.userId) {
            clickedPostPosition = position;
            showReportPopup(post);

        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            builder.setTitle("Delete Post?");
            builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (!isDeletingPost) {
                        clickedPostPosition = position;
                        showProgressDialog("Deleting post...");
                        isDeletingPost = true;
                        deletePostClient.deletePost(post);
                    }
                }
            });
            builder.create();
            builder.show();
        }
    }

    /**
     * Opens the tag's URL with whichever app handles ACTION_VIEW for it.
     */
    @Override
    public void onShoppingBagButtonClicked(Tag tag) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(tag.tagUrl));
        startActivity(browserIntent);
    }

    /**
     * Text of 800 characters or more is refused with a toast and nothing is sent. The app version
     * is read from the package manager and stays empty if that lookup fails. The report is sent
     * with a fixed label naming the post screen as its source.
     */
    private void showReportPopup(final Post post) {
        final EditText inputEditText = new EditText(this);
        String message = "Why would you like to report this user or content?";

        AlertDialog.Builder reportBuilder = new AlertDialog.Builder(this);
        reportBuilder.setTitle("Report?");
        reportBuilder.setMessage(message);
        reportBuilder.setView(inputEditText);
        reportBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        reportBuilder.setPositiveButton("Send", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String reportText = inputEditText.getText().toString();
                if (reportText.length() < 800) {
                    String versionName = "";
                    try {
                        versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }


                    showProgressDialog("Reporting...");
                    reportClient.report(UserManager.getInstance().currentUser, post.postId, reportText, "Reporting From Post Screen", versionName);
                } else {
                    showToast("Text too long");
                }
            }
        });
        reportBuilder.create();
        reportBuilder.show();
    }

    /**
     * Passes the tag's brand, its text and the integer codes of its gender, season and clothing
     * enums to the brand detail screen.
     */
    @Override
    public void onTagClicked(Tag tag){
        Intent intent = new Intent();
        intent.putExtra("BrandId",tag.brandId);
        intent.putExtra("TagText", tag.tagText);
        intent.putExtra("GenderType", tag.genderType.getType());
        intent.putExtra("SeasonType",tag.seasonType.getType());
        intent.putExtra("ClothingType",tag.clothingType.getType());
        launchActivityWithExtras(BrandDetailActivity.class, intent);
    }

    //==============================================================================================
    // ---------------------------------  SWIPE REFRESH DELEGATE -----------------------------------
    //==============================================================================================

    @Override
    public void onRefresh() {
        // A pull gesture goes through the same guarded full reload, so a pull during a running
        // fetch only hides the spinner.
        refreshListView();
    }

    //==============================================================================================
    // ---------------------------------  LIST VIEW ON SCROLL DELEGATE -----------------------------
    //==============================================================================================

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Loads the next page when the user starts a touch scroll with the last visible row within
        // two of the end, no fetch running and the end not yet reached. For example, with 24 rows,
        // a last visible position of 22 meets 22 >= 24 - 2, so page currentPage, which is 2, is
        // requested.
        if ((view.getLastVisiblePosition() >= view.getAdapter().getCount() - 2) &&
                scrollState == SCROLL_STATE_TOUCH_SCROLL && !isLoadingPosts && !allFeedsLoaded){
            isLoadingPosts = true;
            fetchPostsClient.fetchPostsWithQuery(queryType, currentPage, UserManager.getInstance().currentUser);
        }
    }

    /**
     * Paging is decided in onScrollStateChanged, so per-frame scroll events are ignored.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }
}
