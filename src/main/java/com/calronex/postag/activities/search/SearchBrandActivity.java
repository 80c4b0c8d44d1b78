/*
 * Runs a brand search screen: a drawer-based activity with a pager of brand fragments, a gender
 * spinner and a search field that shows in the action bar on demand. Search text and gender are
 * kept in static fields on SearchBrandFragment rather than handed to fragments. Whenever either
 * value changes, the activity sends a local broadcast so listeners can reload from those statics.
 * A second local broadcast asks the activity to hide the keyboard. Post and "view all" taps from
 * the pager adapter open detail screens, and onDestroy resets the shared statics so a later
 * instance starts from a clean state.
 */
package com.calronex.postag.activities.search;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calronex.postag.R;
import com.calronex.postag.activities.BrandDetailActivity;
import com.calronex.postag.activities.NavigationDrawerActivity;
import com.calronex.postag.activities.feed.FeedDetailActivity;
import com.calronex.postag.adapters.SearchBrandFragmentPageAdapter;
import com.calronex.postag.adapters.SearchBrandSpinnerAdapter;
import com.calronex.postag.fragments.SearchBrandFragment;
import com.calronex.postag.models.Brand;
import com.calronex.postag.models.ClothingType;
import com.calronex.postag.models.GenderType;
import com.calronex.postag.models.MenuDrawerType;
import com.calronex.postag.models.Post;
import com.calronex.postag.models.SeasonType;

public class SearchBrandActivity extends NavigationDrawerActivity implements AdapterView.OnItemSelectedListener, SearchBrandFragmentPageAdapter.OnSearchBrandFragmentPagerAdapterClickListener {
    /**
     * Created in initVariables, registered in onCreate after that call, and unregistered in
     * onDestroy.
     */
    private BroadcastReceiver hideKeyboardReceiver;

    private EditText searchBrandsEditText;
    private ViewPager viewPager;
    private PagerTabStrip pagerTabStrip;

    private static final String SPINNER_TYPE_FEMALE = "Female";
    private static final String SPINNER_TYPE_MALE = "Male";
    /**
     * ViewPager indexes pages from zero, so the pager opens on its third page.
     */
    private static final int DEFAULT_INITIAL_PAGE_NUM = 2;

    /**
     * Local broadcast actions: the first is received here to hide the keyboard, and the second is
     * only sent from here to announce a search text or gender change.
     */
    private static final String ARG_HIDE_KEYBOARD_SEARCH_EDIT_TEXT = "HideKeyboardSearchEditText";
    private static final String ARG_GENDER_SEARCH_TEXT_CHANGED = "GenderSearchTextChanged";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_brand);

        drawerLayout = (DrawerLayout) findViewById(R.id.activity_search_brand_drawerLayout);
        drawerListView = (ListView) findViewById(R.id.activity_search_brand_listView_drawer);
        viewPager = (ViewPager) findViewById(R.id.activity_search_brand_viewPager);
        pagerTabStrip = (PagerTabStrip) findViewById(R.id.activity_search_brand_pagerTabStrip);

        initializeNavigationDrawer(MenuDrawerType.MENU_DRAWER_TYPE_SEARCH_POSTS);

        // Passing a non-null root makes inflate attach the layout to the new LinearLayout and
        // return that LinearLayout, so the action bar's custom view is this wrapper and the edit
        // text is found inside it.
        View view = getLayoutInflater().inflate(R.layout.actionbar_custom_view_search_brand, new LinearLayout(SearchBrandActivity.this));
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(view);

        searchBrandsEditText = (EditText) view.findViewById(R.id.actionbar_custom_view_search_brand_editText);
        searchBrandsEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                // Comparing against the stored static means a refresh broadcast goes out only when
                // the text really differs from the last stored search.
                if (!s.toString().equals(SearchBrandFragment.SEARCH_TEXT)) {
                    SearchBrandFragment.SEARCH_TEXT = s.toString();
                    sendBroadcastToRefreshData();
                }
            }
        });
        // The search bar starts hidden, and the search menu item toggles it through
        // adjustSearchEditTextAndKeyboard.
        view.setVisibility(View.GONE);

        // initVariables has to run before registerReceiver below, because it is what creates
        // hideKeyboardReceiver.
        initVariables();

        IntentFilter intentFilter = new IntentFilter(ARG_HIDE_KEYBOARD_SEARCH_EDIT_TEXT);
        LocalBroadcastManager.getInstance(this).registerReceiver(hideKeyboardReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // These statics outlive the activity, so they are reset here; otherwise the next instance
        // would start with the old search text and gender.
        SearchBrandFragment.SEARCH_TEXT = "";
        SearchBrandFragment.CURRENT_GENDER_TYPE = GenderType.GENDER_FEMALE;
        LocalBroadcastManager.getInstance(this).unregisterReceiver(hideKeyboardReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_universal_search:
                adjustSearchEditTextAndKeyboard();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void adjustSearchEditTextAndKeyboard() {
        InputMethodManager imm = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
        // Toggles the search bar: when it is visible, the keyboard is hidden and the bar
        // collapses; when it is invisible or gone, the bar is shown and focused and the soft
        // keyboard is requested.
        switch (getSupportActionBar().getCustomView().getVisibility()) {
            case View.VISIBLE:
                imm.hideSoftInputFromWindow(searchBrandsEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                getSupportActionBar().getCustomView().setVisibility(View.GONE);
                break;
            case View.INVISIBLE:
            case View.GONE:
                getSupportActionBar().getCustomView().setVisibility(View.VISIBLE);
                getSupportActionBar().getCustomView().requestFocus();
                imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_universal, menu);
        return true;
    }

    private void initVariables() {
        spinner.setVisibility(View.VISIBLE);
        spinner.setAdapter(new SearchBrandSpinnerAdapter(SearchBrandActivity.this));
        // Each selection calls onItemSelected, which maps the chosen label to a gender.
        spinner.setOnItemSelectedListener(this);

        pagerTabStrip.setTabIndicatorColorResource(R.color.theme_color_dark_orange);
        SearchBrandFragmentPageAdapter viewPagerAdapter = new SearchBrandFragmentPageAdapter(getSupportFragmentManager());
        // This activity receives the adapter's post and "view all" clicks through the listener
        // interface it implements.
        viewPagerAdapter.setOnSearchBrandFragmentPagerAdapterClickListener(this);
        viewPager.setAdapter(viewPagerAdapter);
        viewPager.setCurrentItem(DEFAULT_INITIAL_PAGE_NUM);

        hideKeyboardReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The keyboard is hidden only when the search field holds focus, so the broadcast
                // has no effect while the user is not typing.
                if (searchBrandsEditText.isFocused()) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchBrandsEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        };
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The selected row is cast to TextView and its label decides the gender: exactly "Female"
        // selects female, and any other label selects male. The broadcast fires only on an actual
        // change, so picking the already active gender again does not refresh.
        TextView textView = (TextView) view;
        if (textView.getText().toString().equals(SPINNER_TYPE_FEMALE)) {
            if (SearchBrandFragment.CURRENT_GENDER_TYPE != GenderType.GENDER_FEMALE) {
                SearchBrandFragment.CURRENT_GENDER_TYPE = GenderType.GENDER_FEMALE;
                sendBroadcastToRefreshData();
            }
        } else {
            if (SearchBrandFragment.CURRENT_GENDER_TYPE != GenderType.GENDER_MALE) {
                SearchBrandFragment.CURRENT_GENDER_TYPE = GenderType.GENDER_MALE;
                sendBroadcastToRefreshData();
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) { }

    @Override
    public void onViewAllButtonClicked(Brand brand, SeasonType seasonType, GenderType genderType, ClothingType clothingType) {
        // Values travel as extras under plain string keys, and the enums are sent as their
        // getType() values, so BrandDetailActivity has to read the same keys.
        Intent intent = new Intent();
        intent.putExtra("BrandId", brand.brandId);
        intent.putExtra("TagText", brand.brandText);
        intent.putExtra("GenderType", genderType.getType());
        intent.putExtra("SeasonType", seasonType.getType());
        intent.putExtra("ClothingType", clothingType.getType());
        launchActivityWithExtras(BrandDetailActivity.class, intent);
    }

    @Override
    public void onPostClicked(Post post) {
        Intent intent = new Intent();
        intent.putExtra("PostId", post.postId);
        launchActivityWithExtras(FeedDetailActivity.class, intent);
    }

    /**
     * The intent carries no extras, so receivers read the new state from SearchBrandFragment's
     * static fields.
     */
    private void sendBroadcastToRefreshData() {
        Intent intent = new Intent(ARG_GENDER_SEARCH_TEXT_CHANGED);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
