/*
 * Base activity for screens with a toolbar and a side navigation drawer. It builds the drawer
 * rows, a header with the user's photo and name, and the toggle that opens the drawer, and routes
 * row clicks to the matching activities. Subclasses must assign drawerLayout and drawerListView
 * and then call initializeNavigationDrawer during onCreate, because onPostCreate and onResume use
 * the toggle and header views it creates. On each resume, badge data is fetched, and its listener
 * refreshes the drawer through updateDrawerToggle. The profile header is reloaded until an image
 * load succeeds or after a logout.
 */
package com.calronex.postag.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.calronex.postag.R;
import com.calronex.postag.activities.createpost.CreatePostActivity;
import com.calronex.postag.activities.feed.FeedActivity;
import com.calronex.postag.activities.profile.ProfileActivity;
import com.calronex.postag.activities.search.SearchBrandActivity;
import com.calronex.postag.adapters.NavigationDrawerArrayAdapter;
import com.calronex.postag.helpers.CircleTransform;
import com.calronex.postag.managers.BadgeManager;
import com.calronex.postag.managers.UserManager;
import com.calronex.postag.models.MenuDrawer;
import com.calronex.postag.models.MenuDrawerType;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class NavigationDrawerActivity extends BaseActivity implements NavigationDrawerArrayAdapter.DrawerCellListener,
        BadgeManager.BadgeListener {
    protected Toolbar toolbar;
    protected Spinner spinner;
    protected DrawerLayout drawerLayout;
    protected ImageView profileImageView;
    protected TextView usernameTextView;
    protected ListView drawerListView;
    protected ArrayList<MenuDrawer> menuDrawers;
    protected NavigationDrawerArrayAdapter navigationDrawerArrayAdapter;
    private ActionBarDrawerToggle drawerToggle;
    /**
     * Becomes true once the header photo loads or the placeholder is used; while false, every
     * onResume reloads the name and image.
     */
    private boolean profilesLoaded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initializeMenuDrawersList();
        profilesLoaded = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        BadgeManager.getInstance().fetchBadgeData();
        // userLoggedOut comes from the base class and forces a reload even after a successful
        // earlier load.
        if (userLoggedOut || !profilesLoaded) {
            if(UserManager.getInstance().currentUser != null){
                String username = UserManager.getInstance().currentUser.username;
                String name = UserManager.getInstance().currentUser.realName;
                // The username is shown in preference to the real name; if both are null, the
                // label keeps its previous text.
                if (username != null) {
                    usernameTextView.setText(username);
                } else if (name != null) {
                    usernameTextView.setText(name);
                }
            }
            loadProfileImage();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Activate the navigation drawer toggle
        boolean consumedItem = true;
        // The toggle gets the first chance so that the home icon opens the drawer; unhandled items
        // fall through to the search and camera actions, then to the superclass.
        if (! drawerToggle.onOptionsItemSelected(item)) {
            switch (item.getItemId()) {
                case R.id.menu_universal_search:
                    launchActivity(SearchBrandActivity.class);
                    break;
                case R.id.menu_universal_camera:
                    launchActivity(CreatePostActivity.class);
                    break;
                default:
                    consumedItem = super.onOptionsItemSelected(item);
            }
        }
        return consumedItem;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        /*
         * Sync the toggle state after onRestoreInstanceState has occurred.
         */
        drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Pass any configuration change to the drawer toggle
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onDrawerCellClicked(MenuDrawerType menuDrawerType) {
        // Stores the selected type before launching so that the next screen's drawer highlights
        // it.
        MenuDrawer.setSelectedItem(menuDrawerType);

        switch (menuDrawerType) {
            case MENU_DRAWER_TYPE_FEED:
                launchActivity(FeedActivity.class);
                break;
            case MENU_DRAWER_TYPE_NOTIFICATIONS:
                launchActivity(NotificationActivity.class);
                break;
            case MENU_DRAWER_TYPE_FASHION_GUIDE:
                launchActivity(FashionGuideActivity.class);
                break;
            case MENU_DRAWER_TYPE_SEARCH_POSTS:
                launchActivity(SearchBrandActivity.class);
                break;
            default:
                break;
        }
        drawerLayout.closeDrawers();
    }

    private void initializeMenuDrawersList() {
        // Row order in the drawer follows the order of these additions.
        menuDrawers = new ArrayList<MenuDrawer>();
        MenuDrawer menuDrawer = new MenuDrawer("Feed", getResources().getDrawable(R.drawable.icn_feed), MenuDrawerType.MENU_DRAWER_TYPE_FEED);
        menuDrawers.add(menuDrawer);

        menuDrawer = new MenuDrawer("Notifications", getResources().getDrawable(R.drawable.icn_notifications), MenuDrawerType.MENU_DRAWER_TYPE_NOTIFICATIONS);
        menuDrawers.add(menuDrawer);

        menuDrawer = new MenuDrawer("Style Read", getResources().getDrawable(R.drawable.icn_fashionguide), MenuDrawerType.MENU_DRAWER_TYPE_FASHION_GUIDE);
        menuDrawers.add(menuDrawer);

        menuDrawer = new MenuDrawer("Search Brands", getResources().getDrawable(R.drawable.icn_search_gray), MenuDrawerType.MENU_DRAWER_TYPE_SEARCH_POSTS);
        menuDrawers.add(menuDrawer);
    }

    /**
     * Must run after the subclass has assigned drawerLayout and drawerListView, since the header,
     * adapter and toggle all attach to them.
     */
    protected void initializeNavigationDrawer(MenuDrawerType menuDrawerType) {
        MenuDrawer.setSelectedItem(menuDrawerType);
        initializeNavigationToolbar();
        initializeNavigationDrawerHeader();
        navigationDrawerArrayAdapter.setDrawerCellListener(this);
        BadgeManager.getInstance().setBadgeListener(this);
        updateDrawerToggle();
    }

    private void initializeNavigationToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar_navigation_drawer);
        spinner = (Spinner) findViewById(R.id.toolbar_navigation_drawer_spinner);
        setSupportActionBar(toolbar);
    }

    private void initializeNavigationDrawerHeader() {
        navigationDrawerArrayAdapter = new NavigationDrawerArrayAdapter(this,R.layout.cell_drawer, menuDrawers);
        LayoutInflater inflater = getLayoutInflater();
        ViewGroup header = (ViewGroup) inflater.inflate(R.layout.header_navigation_drawer, drawerListView, false);
        profileImageView = (ImageView) header.findViewById(R.id.header_navigation_drawer_imageView_profile);
        usernameTextView = (TextView) header.findViewById(R.id.header_navigation_drawer_textView_username);
        // The header is added before setAdapter and is not selectable, so it takes list position 0
        // above the menu rows.
        drawerListView.addHeaderView(header, null, false);
        drawerListView.setAdapter(navigationDrawerArrayAdapter);
    }

    protected void loadProfileImage(){
        if(UserManager.getInstance().currentUser != null) {
            final NavigationDrawerActivity activity = this;
            Callback imageLoaderCallback = new Callback() {
                @Override
                public void onSuccess(){
                    profilesLoaded = true;
                }

                @Override
                public void onError(){
                    // Falls back to the placeholder without setting profilesLoaded, so the next
                    // resume tries the real image again.
                    Picasso.with(activity).load(R.drawable.img_profile_placeholder).transform(new CircleTransform()).into(profileImageView);
                }
            };

            String profileImageUrl = UserManager.getInstance().currentUser.profileImage;

            // Stored values containing "facebook" or "twimg" are treated as full URLs; others are
            // relative paths joined to the server base URL. A value containing "null" uses the
            // placeholder and counts as loaded.
            if (!profileImageUrl.contains("null")) {
                if (profileImageUrl.contains("facebook") || profileImageUrl.contains("twimg")){
                    Picasso.with(this)
                            .load(profileImageUrl)
                            .transform(new CircleTransform())
                            .into(profileImageView, imageLoaderCallback);
                } else {
                    Picasso.with(this)
                            .load("https://server.example/Postag/" + profileImageUrl)
                            .transform(new CircleTransform())
                            .into(profileImageView, imageLoaderCallback);
                }
            } else {
                Picasso.with(this)
                        .load(R.drawable.img_profile_placeholder)
                        .transform(new CircleTransform())
                        .into(profileImageView);
                profilesLoaded = true;
            }

            profileImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onProfileImageClicked();
                }
            });
        }
    }

    protected void updateDrawerToggle() {
        // The toggle is created once; later calls only refresh the rows.
        if (drawerToggle == null) {
            drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.app_name, R.string.app_name) {
                @Override
                public void onDrawerClosed(View view) {
                    super.onDrawerClosed(view);
                    // Refreshing on open and close redraws the rows, for example with updated
                    // badge counts, and rebuilds the options menu.
                    navigationDrawerArrayAdapter.notifyDataSetChanged();
                    invalidateOptionsMenu();
                }

                @Override
                public void onDrawerOpened(View drawerView) {
                    super.onDrawerOpened(drawerView);
                    navigationDrawerArrayAdapter.notifyDataSetChanged();
                    invalidateOptionsMenu();
                }
            };

            drawerLayout.setDrawerListener(drawerToggle);
            drawerToggle.setDrawerIndicatorEnabled(true);
            drawerToggle.syncState();
        }
        navigationDrawerArrayAdapter.notifyDataSetChanged();
    }

    public void onProfileImageClicked() {
        Intent intent = new Intent();
        // Opens the current user's own profile, passing its id under the "UserId" extra.
        intent.putExtra("UserId", UserManager.getInstance().currentUser.userId);
        launchActivityWithExtras(ProfileActivity.class, intent);
        drawerLayout.closeDrawers();
    }

    @Override
    public void onBadgeLoaded(int numBadges) {
        // Redraws the drawer rows when new badge data arrives.
        updateDrawerToggle();
    }

    @Override
    public void onBadgeLoadedFailure(String errorMessage) {
        showToast(errorMessage);
    }
}
