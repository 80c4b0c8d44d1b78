/*
 * Shows the user's alerts in a paged, pull-to-refresh list with drawer navigation.
 * FetchAlertsClient delivers pages of alerts into notificationsArrayList, which backs the adapter.
 * The fields isLoadingNotifications, allNotificationsLoaded and currentPage decide when the next
 * page is requested, whether by the initial load, onResume, pull-to-refresh or scrolling. Tapping
 * an alert opens a profile or a post, and long-pressing asks for confirmation before sending a
 * delete through AlertClient, whose success callback removes the row. initializeVariables must run
 * before initClient and the first fetch, since the callbacks use the list and adapter it creates.
 */
package com.calronex.postag.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Menu;
import android.widget.AbsListView;
import android.widget.ListView;

import com.drarevan.lib.clients.BaseClient;
import com.calronex.postag.R;
import com.calronex.postag.activities.feed.FeedDetailActivity;
import com.calronex.postag.activities.profile.ProfileActivity;
import com.calronex.postag.adapters.NotificationArrayAdapter;
import com.calronex.postag.clients.AlertClient;
import com.calronex.postag.clients.FetchAlertsClient;
import com.calronex.postag.managers.BadgeManager;
import com.calronex.postag.models.Alert;
import com.calronex.postag.models.AlertType;
import com.calronex.postag.models.MenuDrawerType;

import java.util.ArrayList;

public class NotificationActivity extends NavigationDrawerActivity
        implements NotificationArrayAdapter.OnNotificationClickedListener, AbsListView.OnScrollListener, SwipeRefreshLayout.OnRefreshListener {

    private ListView notificationListView;
    private FetchAlertsClient fetchAlertsClient;
    private AlertClient alertClient;
    private NotificationArrayAdapter notificationArrayAdapter;
    private ArrayList<Alert> notificationsArrayList;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * True while a page request is outstanding; onRefresh and onScrollStateChanged check it so
     * only one fetch runs at a time.
     */
    private boolean isLoadingNotifications;
    /**
     * Set once a fetch returns no alerts, stopping further scroll-triggered requests until a
     * refresh resets it.
     */
    private boolean allNotificationsLoaded;
    /**
     * Next page index to request, recomputed from the list size after each successful fetch.
     */
    private int currentPage;

    /**
     * List index of the row removed when AlertClient reports a successful delete.
     */
    private int alertToDeletePosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        drawerLayout = (DrawerLayout)findViewById(R.id.activity_notification_drawer_layout);
        drawerListView = (ListView)findViewById(R.id.activity_notification_listView_drawer);
        notificationListView = (ListView)findViewById(R.id.activity_notification_listView_notifications);
        swipeRefreshLayout = (SwipeRefreshLayout)findViewById(R.id.activity_notification_swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.theme_color_dark_orange);

        initializeNavigationDrawer(MenuDrawerType.MENU_DRAWER_TYPE_NOTIFICATIONS);
        initializeVariables();
        initClient();

        // The first page is requested one second after creation, with the spinner shown and the
        // loading flag raised so a pull or scroll in the meantime does not start a second request.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
                fetchAlertsClient.fetchAlertsPage(currentPage);
                isLoadingNotifications = true;
            }
        }, 1000);
    }

    @Override
    protected void onResume(){
        super.onResume();
        // When userLoggedOut is set, reloads the current page and clears the flag so later resumes
        // do not fetch again.
        if(userLoggedOut){
            swipeRefreshLayout.setRefreshing(true);
            fetchAlertsClient.fetchAlertsPage(currentPage);
            isLoadingNotifications = true;
            userLoggedOut = false;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        getMenuInflater().inflate(R.menu.menu_universal, menu);
        // Reuses the shared menu but hides its search item on this screen.
        menu.findItem(R.id.menu_universal_search).setVisible(false);
        return true;
    }

    private void initClient(){
        fetchAlertsClient = new FetchAlertsClient(new BaseClient.ClientListener<ArrayList<Alert>>() {
            @Override
            public void didExecuteWithResult(ArrayList<Alert> result) {
                // Appends only alerts not already in the list, as judged by contains, so
                // overlapping pages do not add duplicate rows.
                for(Alert alert : result) {
                    if(isValidAlert(alert) && !notificationsArrayList.contains(alert)) {
                        notificationsArrayList.add(alert);
                    }
                }
                notificationArrayAdapter.notifyDataSetChanged();
                isLoadingNotifications = false;
                // Assumes pages of 10: with 25 alerts, (24 / 10) + 1 = 3, so the next request asks
                // for page 3; with 10 alerts it gives 1.
                currentPage = ((notificationsArrayList.size() - 1) / 10) + 1;
                swipeRefreshLayout.setRefreshing(false);
                // Refreshes the badge counts after alerts are loaded.
                BadgeManager.getInstance().fetchBadgeData();
                dismissProgressDialog();
                // An empty page marks the end of the list.
                if(result.size() == 0){
                    allNotificationsLoaded = true;
                }
            }

            @Override
            public void didFail(String errorMessage) {
                isLoadingNotifications = false;
                dismissProgressDialog();
                swipeRefreshLayout.setRefreshing(false);
                showToast(errorMessage);
            }
        });
        alertClient = new AlertClient(new BaseClient.ClientListener<String>() {
            @Override
            public void didExecuteWithResult(String result) {
                // Removes by the position saved when the delete was confirmed, not by the alert
                // object.
                notificationsArrayList.remove(alertToDeletePosition);
                notificationArrayAdapter.notifyDataSetChanged();
                dismissProgressDialog();
            }

            @Override
            public void didFail(String errorMessage) {
                dismissProgressDialog();
                showToast("Error: " + errorMessage);
            }
        });
    }

    /**
     * Accepts every alert, so the duplicate check is the only filtering in the fetch callback.
     */
    private boolean isValidAlert(Alert notification){
        return true;
    }

    private void initializeVariables() {
        isLoadingNotifications = false;
        allNotificationsLoaded = false;
        currentPage = 0;
        notificationsArrayList = new ArrayList<>();
        notificationArrayAdapter = new NotificationArrayAdapter(this, R.layout.cell_notfication, notificationsArrayList);
        notificationListView.setAdapter(notificationArrayAdapter);
        notificationListView.setOnScrollListener(this);
        notificationArrayAdapter.setOnNotificationClickedListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void onRefresh() {
        // A pull while a fetch is running just cancels the spinner; otherwise the list is cleared
        // and reloaded from page 0 with the end-of-list flag reset.
        if(!isLoadingNotifications) {
            notificationsArrayList.clear();
            notificationArrayAdapter.notifyDataSetChanged();
            currentPage = 0;
            isLoadingNotifications = true;
            allNotificationsLoaded = false;
            fetchAlertsClient.fetchAlertsPage(currentPage);
        }
        else{
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onNotificationClicked(Alert alert) {
        Intent intent = new Intent();
        // Follow alerts open the user's profile by UserId; every other type opens the post by
        // PostId.
        if(alert.alertType == AlertType.ALERT_FOLLOW){
            intent.putExtra("UserId", alert.user.userId);
            launchActivityWithExtras(ProfileActivity.class, intent);
        }
        else{
            intent.putExtra("PostId", alert.postId);
            launchActivityWithExtras(FeedDetailActivity.class, intent);
        }
    }

    @Override
    public void onNotificationLongClicked(final Alert alert, final int position) {
        // Confirming shows a progress dialog and sends the delete; cancelling leaves the list
        // unchanged.
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(NotificationActivity.this);
        alertBuilder.setMessage("Remove the notification?");
        alertBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //Do nothing
            }
        });
        alertBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showProgressDialog("Deleting");
                alertClient.deleteAlert(alert);
                alertToDeletePosition = position;
            }
        });
        alertBuilder.create();
        alertBuilder.show();
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        // Loads the next page when the last visible row is within two of the end and the user
        // starts a touch scroll, unless a fetch is running or all alerts are loaded; for example,
        // with 20 alerts this happens once row 18 is visible.
        if (absListView.getLastVisiblePosition() >= notificationsArrayList.size() - 2) {
            if (scrollState == SCROLL_STATE_TOUCH_SCROLL && !isLoadingNotifications && !allNotificationsLoaded) {
                isLoadingNotifications = true;
                fetchAlertsClient.fetchAlertsPage(currentPage);
            }
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        //Do nothing
    }
}
