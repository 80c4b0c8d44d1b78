/*
 * Shows the posts for one brand tag in a list view and a grid view that share one posts list, and
 * lets the user like, delete, report, share and open posts. onCreate reads the tag from the
 * launching intent, wires the adapters and network clients, then fetches the first page after a
 * one-second delay. Every fetch goes through the same FetchPosts listener, which merges results
 * into posts, recomputes currentPage and clears isLoadingPosts. That flag keeps first load, pull
 * to refresh, scroll paging, like reloads and returns from other screens from overlapping.
 * clickedPostPosition is shared by the like, delete and return handlers to choose the page to
 * reload or the row to remove.
 */
package com.calronex.postag.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.drarevan.lib.clients.BaseClient;
import com.calronex.postag.R;
import com.calronex.postag.activities.feed.FeedDetailActivity;
import com.calronex.postag.adapters.FeedArrayAdapter;
import com.calronex.postag.adapters.FeedArrayAdapter_Grid;
import com.calronex.postag.clients.DeletePostClient;
import com.calronex.postag.clients.FetchPosts;
import com.calronex.postag.clients.LikeClient;
import com.calronex.postag.clients.ReportClient;
import com.calronex.postag.managers.UserManager;
import com.calronex.postag.models.ClothingType;
import com.calronex.postag.models.GenderType;
import com.calronex.postag.models.Post;
import com.calronex.postag.models.SeasonType;
import com.calronex.postag.models.Tag;
import com.calronex.postag.models.User;

import java.util.ArrayList;

/**
 * Registers itself as the click listener for both adapters, the refresh listener for both swipe
 * layouts and the scroll listener for both views, so each callback below can come from either
 * view.
 */
public class BrandDetailActivity extends BaseActivity implements FeedArrayAdapter.OnPostClickListener, SwipeRefreshLayout.OnRefreshListener,FeedArrayAdapter_Grid.OnGridFeedCellClickListener, AbsListView.OnScrollListener {

    private ListView feedListView;
    private GridView feedGridView;
    private SwipeRefreshLayout listViewSwipeRefreshLayout;
    private SwipeRefreshLayout gridViewSwipeRefreshLayout;
    private ImageButton gridViewImageButton;
    private ImageButton listViewImageButton;

    private FeedArrayAdapter feedArrayAdapter;
    private FeedArrayAdapter_Grid gridFeedArrayAdapter;

    /**
     * Used for the comment, detail and other-brand screens alike, so returning from any of them
     * can trigger the reload in onActivityResult.
     */
    private final static int REQUEST_CODE_COMMENT = 287;

    //constants for finding posts
    private Tag tag;

    //posts array data source
    private ArrayList<Post> posts;

    //load more posts variables

    private int currentPage;
    /**
     * Set just before every fetchPostsForBrand call and cleared in both FetchPosts callbacks;
     * refresh, scroll paging, like success and activity results skip their fetch while it is true.
     */
    private boolean isLoadingPosts;
    /**
     * Set when a fetch returns no posts; it stops scroll paging until a pull to refresh resets it.
     */
    private boolean allPostsLoaded;

    //like post stuff
    private boolean isLikingOrUnliking;
    /**
     * Index into posts of the post last acted on; it is -1 when indexOf does not find the post.
     */
    private int clickedPostPosition;

    //delete post stuff
    private boolean isDeletingPost;

    //network clients
    private FetchPosts fetchPostsClient;
    private LikeClient likeClient;
    private DeletePostClient deletePostClient;
    private ReportClient reportClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brand_detail);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //UI
        feedListView = (ListView) findViewById(R.id.activity_brand_detail_listView);
        feedGridView = (GridView) findViewById(R.id.activity_brand_detail_gridView);
        listViewSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.activity_brand_detail_swipeRefreshLayout_listView);
        gridViewSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.activity_brand_detail_swipeRefreshLayout_gridView);
        gridViewImageButton = (ImageButton) findViewById(R.id.activity_brand_detail_imageButton_view_grid);
        listViewImageButton = (ImageButton) findViewById(R.id.activity_brand_detail_imageButton_view_list);

        // Must run after the views are looked up, because it attaches adapters and listeners to
        // them, and before the title is set, because it builds tag.
        initVariables();

        // INITIALIZE NETWORK CLIENTS TO GRAB DATA
        initClient();

        //assign toolbar title
        getSupportActionBar().setTitle(tag.tagText);

        // The first fetch runs one second later on the main thread; only the grid spinner is
        // switched on, though the result fills both adapters.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                //make the API call here
                gridViewSwipeRefreshLayout.setRefreshing(true);
                isLoadingPosts = true;
                // currentPage is still 0 here, as set by initVariables.
                fetchPostsClient.fetchPostsForBrand(tag.brandId,tag.tagText,tag.clothingType,tag.genderType,tag.seasonType,currentPage);
            }
        },1000);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //menu back button clicked.
        finish();
        // Every menu item, not only the home arrow, closes the screen.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads only when CommentActivity's static COMMENT_HAS_UPDATES is set and no fetch is
        // running; otherwise the result passes through with no reload.
        if(requestCode == REQUEST_CODE_COMMENT && !isLoadingPosts && CommentActivity.COMMENT_HAS_UPDATES){
            //refresh the posts
            gridViewSwipeRefreshLayout.setRefreshing(true);
            listViewSwipeRefreshLayout.setRefreshing(true);

            int pageToRefresh = 0;

            // Picks the page holding the clicked post, e.g. position 650 gives 650 / 300 = 2;
            // positions 0 and -1 both keep page 0.
            if(clickedPostPosition > 0){
                pageToRefresh = clickedPostPosition / 300;
            }

            isLoadingPosts = true;
            // Only that one page is fetched; the listener merges changed posts in place instead of
            // clearing the list.
            fetchPostsClient.fetchPostsForBrand(tag.brandId,tag.tagText,tag.clothingType,tag.genderType,tag.seasonType,pageToRefresh);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    //region initial Variable Setup

    private void initVariables(){

        //constants to grab posts data
        int brandId = getIntent().getIntExtra("BrandId",-1);
        String tagText = getIntent().getStringExtra("TagText");

        int season = getIntent().getIntExtra("SeasonType",-1);
        int gender = getIntent().getIntExtra("GenderType",-1);
        int clothing = getIntent().getIntExtra("ClothingType",-1);

        // Each int is used as an index into the enum's values array, so the extra must be a valid
        // ordinal for that enum.
        SeasonType seasonType = SeasonType.values()[season];
        GenderType genderType = GenderType.values()[gender];
        ClothingType clothingType = ClothingType.values()[clothing];

        tag = new Tag(brandId,tagText,seasonType,clothingType,genderType);

        //load more posts variables initializing
        isLoadingPosts = false;
        allPostsLoaded = false;
        currentPage = 0;

        //instantiated posts ArrayList
        posts = new ArrayList<>();

        //feed adapter to show feed in list view
        feedArrayAdapter = new FeedArrayAdapter(this,R.layout.cell_feed,posts);
        feedArrayAdapter.setOnPostClickListener(this);
        feedListView.setAdapter(feedArrayAdapter);

        //listview on scroll listener
        feedListView.setOnScrollListener(this);

        //feed adapter to show feed in grid view
        gridFeedArrayAdapter = new FeedArrayAdapter_Grid(this,R.layout.cell_feed_grid,posts);
        gridFeedArrayAdapter.setOnGridFeedCellClickListener(this);
        feedGridView.setAdapter(gridFeedArrayAdapter);

        //gridview on scroll listener
        feedGridView.setOnScrollListener(this);

        //swipeRefresh layout for gridview and listview
        listViewSwipeRefreshLayout.setColorSchemeResources(R.color.theme_color_dark_orange);
        gridViewSwipeRefreshLayout.setColorSchemeResources(R.color.theme_color_dark_orange);

        //pull to refresh setup
        listViewSwipeRefreshLayout.setOnRefreshListener(this);
        gridViewSwipeRefreshLayout.setOnRefreshListener(this);
    }

    private void initClient() {

        //1. Fetch Post Client
        fetchPostsClient = new FetchPosts(new BaseClient.ClientListener<ArrayList<Post>>() {
            @Override
            public void didExecuteWithResult(ArrayList<Post> result) {
                //add new posts, replace changed ones
                for(Post post : result){
                    if(!posts.contains(post)){
                        posts.add(post);
                    }
                    else{
                        for(int i=0; i<posts.size(); i++) {
                            if (posts.get(i).equals(post)) {
                                if(!post.isSameAs(posts.get(i))) {
                                    posts.set(i, post);
                                }
                                break;
                            }
                        }
                    }
                }

                feedArrayAdapter.notifyDataSetChanged();
                gridFeedArrayAdapter.notifyDataSetChanged();
                isLoadingPosts = false;

                //update the page number of post
                currentPage = ((posts.size() - 1) / 300) + 1;

                listViewSwipeRefreshLayout.setRefreshing(false);
                gridViewSwipeRefreshLayout.setRefreshing(false);
                dismissProgressDialog();

                // An empty page marks the end, so later scrolls stop requesting more.
                if(result.size() == 0){
                    allPostsLoaded = true;
                }
            }

            @Override
            public void didFail(String errorMessage) {
                dismissProgressDialog();
                // currentPage and allPostsLoaded are left alone on failure, so a later scroll or
                // refresh asks for the same page again.
                isLoadingPosts = false;
                gridViewSwipeRefreshLayout.setRefreshing(false);
                listViewSwipeRefreshLayout.setRefreshing(false);
                showToast(errorMessage);

            }
        });

        //2. Like Post Client
        likeClient = new LikeClient(new BaseClient.ClientListener<String>() {
            @Override
            public void didExecuteWithResult(String result) {
                isLikingOrUnliking = false;
                // After a like change the page holding the liked post is reloaded to pick up its
                // new like state, and the fetch listener then closes the progress dialog; if a
                // fetch is already running, no reload is made and the dialog is closed here.
                if(!isLoadingPosts) {
                    isLoadingPosts = true;
                    int pageToRefresh = 0;
                    if(clickedPostPosition > 0){
                        pageToRefresh = clickedPostPosition / 300;
                    }
                    fetchPostsClient.fetchPostsForBrand(tag.brandId, tag.tagText, tag.clothingType, tag.genderType, tag.seasonType, pageToRefresh);
                }else{
                    dismissProgressDialog();
                }
            }

            @Override
            public void didFail(String errorMessage) {
                isLikingOrUnliking = false;
                dismissProgressDialog();
                showToast(errorMessage);
            }
        });

        //3. Delete Post Client - Delete Feed Post
        deletePostClient = new DeletePostClient(new BaseClient.ClientListener() {
            @Override
            public void didExecuteWithResult(Object result) {
                isDeletingPost = false;
                // Removes by the index stored in onSettingsClicked; the check skips removal when
                // that index is -1.
                if(clickedPostPosition >= 0){
                    posts.remove(clickedPostPosition);
                }
                //update the page number of post
                currentPage = ((posts.size() - 1) / 300) + 1;
                feedArrayAdapter.notifyDataSetChanged();
                gridFeedArrayAdapter.notifyDataSetChanged();
                dismissProgressDialog();
            }

            @Override
            public void didFail(String errorMessage) {
                isDeletingPost = false;
                dismissProgressDialog();
                showToast(errorMessage);
            }
        });

        //4. Report Client - Report Feed Post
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

    }

    /**
     * A refresh empties the list and restarts from page 0; while a fetch is running it only stops
     * the spinners instead of queueing another fetch.
     */
    private void refreshListView(){
        if(!isLoadingPosts){
            posts.clear();
            feedArrayAdapter.notifyDataSetChanged();
            gridFeedArrayAdapter.notifyDataSetChanged();
            currentPage = 0;
            isLoadingPosts = true;
            allPostsLoaded = false;
            fetchPostsClient.fetchPostsForBrand(tag.brandId,tag.tagText,tag.clothingType,tag.genderType,tag.seasonType,currentPage);
        }else{
            gridViewSwipeRefreshLayout.setRefreshing(false);
            listViewSwipeRefreshLayout.setRefreshing(false);
        }
    }

    //endregion

    public void onGridViewImageButtonClicked(View v){
        // Only swaps which swipe layout is visible; both views keep their adapters, so switching
        // needs no reload.
        if(gridViewSwipeRefreshLayout.getVisibility() == View.GONE){
            listViewSwipeRefreshLayout.setVisibility(View.GONE);
            gridViewSwipeRefreshLayout.setVisibility(View.VISIBLE);
            listViewImageButton.setImageResource(R.drawable.btn_view_list_off);
            gridViewImageButton.setImageResource(R.drawable.btn_view_grid_on);
        }
    }

    public void onListViewImageButtonClicked(View v){
        if(listViewSwipeRefreshLayout.getVisibility() == View.GONE) {
            gridViewSwipeRefreshLayout.setVisibility(View.GONE);
            listViewSwipeRefreshLayout.setVisibility(View.VISIBLE);
            listViewImageButton.setImageResource(R.drawable.btn_view_list_on);
            gridViewImageButton.setImageResource(R.drawable.btn_view_grid_off);
        }
    }

    //region FeedArrayAdapterDelegate Method Stubs..

    @Override
    public void onShareClicked(Post post) {

        String title = "Check out Postag";
        String message = getResources().getString(R.string.sharing_message) + "http://203.0.113.10/store/AppStore.php";
        String imageUrl;

        // An image value without "http" is treated as a bare file name and prefixed with the image
        // host path.
        if(post.postImage.contains("http")){
            imageUrl = post.postImage;
        }
        else{
            imageUrl = "https://app.example/images/" + post.postImage;
        }

        shareSheet(title,message,imageUrl);

    }

    @Override
    public void onMoreClicked(Post post) {
        Intent intent = new Intent();
        intent.putExtra("PostId",post.postId);
        launchActivityWithExtras(LikerActivity.class, intent);
    }

    @Override
    public void onProfileImageClicked(User user) {
    }

    @Override
    public void onPostImageClicked(Post post) {
        // Only the list adapter is notified here.
        feedArrayAdapter.notifyDataSetChanged();
    }

    @Override
    public void onLikeClicked(Post post, int position) {
        // Taps are ignored while a like request is pending; the flag is cleared in both LikeClient
        // callbacks.
        if (!isLikingOrUnliking) {
            clickedPostPosition = position;
            showProgressDialog("Saving...");
            isLikingOrUnliking = true;
            // A hasLiked value of 1 means the user already likes the post, so the tap removes the
            // like; any other value adds one.
            if (post.hasLiked == 1) {
                //take off the like
                likeClient.removeLike(UserManager.getInstance().currentUser, post.postId);
            } else {
                //set the like
                likeClient.addLike(UserManager.getInstance().currentUser, post.postId);
            }
        }
    }

    @Override
    public void onCommentClicked(Post post) {
        // indexOf uses equals, so a post no longer in the list yields -1 and the later reload
        // falls back to page 0.
        clickedPostPosition = posts.indexOf(post);
        Intent intent = new Intent();
        intent.putExtra("PostId",post.postId);
        launchActivityForResultWithExtras(CommentActivity.class, intent, REQUEST_CODE_COMMENT);
    }

    @Override
    public void onUserInCommentClicked(String username) {
    }

    @Override
    public void onPostClicked(Post post) {
        clickedPostPosition = posts.indexOf(post);
        Intent intent = new Intent();
        intent.putExtra("PostId",post.postId);
        launchActivityForResultWithExtras(FeedDetailActivity.class,intent,REQUEST_CODE_COMMENT);
    }

    @Override
    public void onTagClicked(Tag tag) {
        //open another brand only if it differs from the one shown
        if(tag.brandId != this.tag.brandId) {
            Intent intent = new Intent(this, BrandDetailActivity.class);
            intent.putExtra("BrandId", tag.brandId);
            intent.putExtra("TagText", tag.tagText);
            intent.putExtra("GenderType", tag.genderType.getType());
            intent.putExtra("SeasonType", tag.seasonType.getType());
            intent.putExtra("ClothingType", tag.clothingType.getType());
            startActivityForResult(intent,REQUEST_CODE_COMMENT);
        }
    }

    @Override
    public void onSettingsClicked(final Post post, final int position) {
        // Posts by other users get the report dialog; the current user's own posts get a delete
        // confirmation.
        if (post.user.userId != UserManager.getInstance().currentUser.userId) {
            clickedPostPosition = position;

            //report as inappropriate content...
            showReportPopup(post);


        } else {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    //user just wants to cancel...
                }
            });

            builder.setTitle("Delete Post?");

            builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The flag blocks a second delete while one is pending, and the position is
                    // stored again because another action may have changed clickedPostPosition
                    // while the dialog was open.
                    if(!isDeletingPost){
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

    @Override
    public void onShoppingBagButtonClicked(Tag tag) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(tag.tagUrl));
        startActivity(browserIntent);
    }

    private void showReportPopup(final Post post){
        final EditText inputEditText = new EditText(this);

        String message = "Why would you like to report this user or content?";

        AlertDialog.Builder reportBuilder = new AlertDialog.Builder(this);

        reportBuilder.setTitle("Report?");
        reportBuilder.setMessage(message);
        reportBuilder.setView(inputEditText);

        reportBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //nothing
            }
        });

        reportBuilder.setPositiveButton("Send", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String reportText = inputEditText.getText().toString();

                // Text under 800 characters is sent, empty text included; longer text only shows a
                // toast and nothing is reported.
                if(reportText.length() < 800) {
                    String versionName = "";

                    try {
                        // If the package lookup fails, versionName keeps its initial value and the
                        // report is still sent.
                        versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }

                    showProgressDialog("Reporting...");
                    reportClient.report(UserManager.getInstance().currentUser, post.postId, reportText, "Reporting From Post Screen", versionName);
                }else{
                    showToast("Text too long");
                }
            }
        });

        reportBuilder.create();
        reportBuilder.show();
    }

    //endregion

    @Override
    public void onGridFeedCellClicked(Post post) {
        // A grid cell tap opens the same detail screen as a list tap, with the same request code.
        clickedPostPosition = posts.indexOf(post);
        Intent intent = new Intent();
        intent.putExtra("PostId",post.postId);
        launchActivityForResultWithExtras(FeedDetailActivity.class,intent,REQUEST_CODE_COMMENT);
    }

    //swipeRefreshlayout refresher
    @Override
    public void onRefresh() {
        refreshListView();
    }

    //region AbsListView methods
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Pages in only when a touch scroll starts with the last visible row within two of the
        // end, e.g. with 300 rows a last visible position of 298 qualifies, and no fetch is
        // running and the end has not been reached.
        if (view.getLastVisiblePosition() >= view.getAdapter().getCount() - 2 && scrollState == SCROLL_STATE_TOUCH_SCROLL && !isLoadingPosts && !allPostsLoaded) {
            isLoadingPosts = true;
            fetchPostsClient.fetchPostsForBrand(tag.brandId,tag.tagText,tag.clothingType,tag.genderType,tag.seasonType,currentPage);
        }
    }
    //endregion
}
