/*
 * Shows a web feed whose URL comes from GeneralInfoManager. onCreate wires the views and
 * listeners, then after one second shows the refresh spinner and asks the manager for fresh info.
 * generalInfoLoaded loads the feed URL into the WebView, and the WebViewClient callbacks stop the
 * spinner and progress dialog when the page finishes or fails. isLoadingWebsite is set when a load
 * starts and cleared by those callbacks, so pull-to-refresh reloads only while no load is running.
 */
package com.calronex.postag.activities;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Menu;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;

import com.calronex.postag.R;
import com.calronex.postag.managers.GeneralInfoManager;
import com.calronex.postag.models.GeneralInfo;
import com.calronex.postag.models.MenuDrawerType;

/**
 * Displays the Fashion Guide Activity. The user can view the Fashion Guide Feed from the WebView within this app.
 */
public class FashionGuideActivity extends NavigationDrawerActivity implements SwipeRefreshLayout.OnRefreshListener, GeneralInfoManager.GeneralInfoListener {

    /* User Interface */
    private WebView webView;
    private SwipeRefreshLayout swipeRefreshLayout;

    /* Instance Variables */
    private boolean isLoadingWebsite;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fashion_guide);

        /* User Interface */
        drawerLayout = (DrawerLayout) findViewById(R.id.activity_fashion_guide_drawer_layout);
        drawerListView = (ListView) findViewById(R.id.activity_fashion_guide_listView_drawer);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.activity_fashion_guide_swipeRefreshLayout);
        webView = (WebView) findViewById(R.id.activity_fashion_guide_webView);

        /* Initialization */
        initializeNavigationDrawer(MenuDrawerType.MENU_DRAWER_TYPE_FASHION_GUIDE);
        // Must run after the findViewById calls, because it configures swipeRefreshLayout and also
        // registers this activity as the GeneralInfoManager listener.
        initializeVariables();
        initClient();

        // Load the Fashion Guide
        Handler handler = new Handler();
        // The Handler is created on the main thread in onCreate, so the request starts there one
        // second later. Its reply arrives through generalInfoLoaded or generalInfoLoadedFailure,
        // because of the listener set in initializeVariables.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
                GeneralInfoManager.getInstance().refreshInfo();
            }
        }, 1000);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_universal, menu);
        return true;
    }

    /**
     * Instantiates all the instance variables with their default values and sets up necessary defaults.
     */
    private void initializeVariables() {
        /* Instance Variables */
        isLoadingWebsite = false;

        /* Defaults */
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.theme_color_dark_orange);

        /* Listeners */
        GeneralInfoManager.getInstance().setGeneralInfoListener(this);
    }

    /**
     * Initializes all WebViewClient objects.
     */
    private void initClient() {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Clearing the flag here lets the next pull-to-refresh call reload again.
                isLoadingWebsite = false;
                swipeRefreshLayout.setRefreshing(false);
                dismissProgressDialog();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                isLoadingWebsite = false;
                swipeRefreshLayout.setRefreshing(false);
                dismissProgressDialog();
                // The WebView's own error description is shown to the user unchanged.
                showToast(description);
            }
        });
    }

    @Override
    public void onRefresh() {
        // While a page is loading, a pull only hides the spinner, so reloads never overlap.
        if (!isLoadingWebsite) {
            isLoadingWebsite = true;
            webView.reload();
        } else {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void generalInfoLoaded(GeneralInfo generalInfo) {
        // The flag is set before loadUrl, so a pull during this first load hides the spinner
        // instead of calling reload.
        isLoadingWebsite = true;
        webView.loadUrl(generalInfo.fashionFeedUrl);
    }

    @Override
    public void generalInfoLoadedFailure(String errorMessage) {
        // No page load was started, so isLoadingWebsite is left unchanged; only the spinner and
        // dialog are cleared.
        swipeRefreshLayout.setRefreshing(false);
        dismissProgressDialog();
        showToast(errorMessage);
    }
}
