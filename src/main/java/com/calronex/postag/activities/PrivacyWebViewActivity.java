/*
 * Displays either the privacy policy or the terms of service in a WebView, chosen by the LinkType
 * intent extra, and reloads the page on pull-to-refresh. initializeVariables resolves the extra to
 * a title and page address, initClient installs a WebViewClient that clears the spinner when a
 * page finishes or fails, and a delayed task starts the first load. The load, refresh and client
 * callbacks share isRefreshing so only one load is in flight.
 */
package com.calronex.postag.activities;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calronex.postag.R;

public class PrivacyWebViewActivity extends BaseActivity
        implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Intent extra key whose value must be one of the two link type strings below.
     */
    private static final String ARG_LINK_TYPE = "LinkType";
    private static final String LINK_TYPE_PRIVACY_POLICY = "PrivacyPolicy";
    private static final String LINK_TYPE_TERMS_OF_SERVICE = "TermsOfService";

    private SwipeRefreshLayout swipeRefreshLayout;
    private WebView webView;

    private boolean isRefreshing;
    private String link;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_web_view);
        // Up button is shown; onOptionsItemSelected handles it.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        swipeRefreshLayout = (SwipeRefreshLayout)findViewById(R.id.activity_privacy_web_view_swipeRefreshLayout);
        webView = (WebView)findViewById(R.id.activity_privacy_web_view_webView);

        initializeVariables();
        initClient();

        Handler handler = new Handler();
        // The first load starts one second after creation, with the spinner on and isRefreshing
        // raised.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
                isRefreshing = true;
                webView.loadUrl(link);
            }
        }, 1000);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        // Any selected menu item, including the up button, closes this screen.
        finish();
        return super.onOptionsItemSelected(item);
    }

    private void initializeVariables(){
        swipeRefreshLayout.setColorSchemeResources(R.color.theme_color_dark_orange);
        swipeRefreshLayout.setOnRefreshListener(this);
        isRefreshing = false;
        int linkType = -1;
        String typeFromIntent = getIntent().getStringExtra(ARG_LINK_TYPE);
        // The extra is first mapped to 0 or 1, then the number picks the title and page; any other
        // value leaves -1 and takes the default branch.
        switch (typeFromIntent){
            case LINK_TYPE_PRIVACY_POLICY :
                linkType = 0; break;
            case LINK_TYPE_TERMS_OF_SERVICE :
                linkType = 1; break;
        }
        switch (linkType){
            case 0 : getSupportActionBar().setTitle("Privacy Policy");
                link = "https://app.webhost.example/Postag/privacy.php"; break;
            case 1 : getSupportActionBar().setTitle("Terms of Service");
                link = "https://app.webhost.example/Postag/TOS.php"; break;
            // Unknown link types show an error toast and close the activity.
            default : showToast("Error, link type error");
                finish(); break;
        }
    }

    private void initClient(){
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Both finishing and failing clear the refresh state so a later pull can reload;
                // errors also show the WebView's description.
                isRefreshing = false;
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                isRefreshing = false;
                swipeRefreshLayout.setRefreshing(false);
                showToast(description);
            }
        });
    }

    @Override
    public void onRefresh() {
        // A pull during a running load only hides the spinner.
        if(!isRefreshing) {
            isRefreshing = true;
            webView.reload();
        }
        else{
            swipeRefreshLayout.setRefreshing(false);
        }
    }
}
