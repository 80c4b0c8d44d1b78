/*
 * Shows a paged, pull-to-refresh list of brands that match the shared search text and gender, for
 * the clothing type and season picked by the view pager index passed in the arguments. onCreate
 * sets up the list, adapter, broadcast receiver and fetch client, then requests the first page.
 * Each result adds only brands not already listed and recomputes the next page.
 * CURRENT_GENDER_TYPE and SEARCH_TEXT are static, so every instance shares them; an instance
 * reloads from page zero when the local broadcast arrives, or on resume if its own copies differ
 * from them. Near the end of the list, a touch scroll requests the next page and a fling sends a
 * broadcast to hide the search keyboard.
 */
package com.calronex.postag.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.drarevan.lib.clients.BaseClient;
import com.calronex.postag.Constants;
import com.calronex.postag.MyApp;
import com.calronex.postag.R;
import com.calronex.postag.adapters.SearchBrandArrayAdapter;
import com.calronex.postag.clients.FetchBrandsClient;
import com.calronex.postag.models.Brand;
import com.calronex.postag.models.ClothingType;
import com.calronex.postag.models.GenderType;
import com.calronex.postag.models.Post;
import com.calronex.postag.models.SeasonType;

import java.util.ArrayList;

public class SearchBrandFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        SearchBrandArrayAdapter.OnSearchBrandCellClickListener, AbsListView.OnScrollListener {
    /**
     * Shared by all instances; refreshData and initVariables copy it into genderType, and onResume
     * compares that copy against it to see changes made elsewhere.
     */
    public static GenderType CURRENT_GENDER_TYPE = GenderType.GENDER_FEMALE;
    /**
     * Copied into currentSearchText, which onResume calls equals on, so it must not be null when
     * copied.
     */
    public static String SEARCH_TEXT = "";

    private static final String ARG_VIEW_PAGER_CURRENT_ITEM = "ViewPagerCurrentItem";
    private static final String ARG_HIDE_KEYBOARD_SEARCH_EDIT_TEXT = "HideKeyboardSearchEditText";
    /**
     * Action name of the local broadcast that forces a reload; the receiver is registered for it
     * in initVariables.
     */
    private static final String ARG_GENDER_SEARCH_TEXT_CHANGED = "GenderSearchTextChanged";

    private int currentViewPagerItem;
    private ListView brandsListView;
    private SearchBrandArrayAdapter searchBrandArrayAdapter;
    private ArrayList<Brand> brands;
    private SwipeRefreshLayout swipeRefreshLayout;
    private GenderType genderType;
    private String currentSearchText;
    private ClothingType clothingType;
    private SeasonType seasonType;
    private FetchBrandsClient fetchBrandsClient;
    /**
     * Zero-based page to request next, recomputed from the brand count after each successful
     * fetch.
     */
    private int currentPage;
    /**
     * Set when a fetch returns no brands; it stops scroll paging until refreshData clears it.
     */
    private boolean allBrandsLoaded;
    /**
     * Set before each fetch and cleared on success or failure, so scroll paging and
     * pull-to-refresh don't start overlapping requests.
     */
    private boolean isLoadingBrands;
    private BroadcastReceiver genderOrSearchTextChangedReceiver;
    private OnSearchBrandFragmentClickListener onSearchBrandFragmentClickListener;

    public interface OnSearchBrandFragmentClickListener {
        void onViewAllButtonClicked(Brand brand, SeasonType seasonType, GenderType genderType,
                ClothingType clothingType);
        void onPostClicked(Post post);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both must run before the fetch: the client needs the brands list and adapter to receive
        // results.
        initVariables();
        initClient();

        isLoadingBrands = true;
        // The first page is requested before the view exists; results go into brands and appear
        // once onCreateView attaches the adapter.
        fetchBrandsClient.fetchBrandsSearch(currentSearchText, clothingType, genderType, seasonType, currentPage);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_brand, container, false);

        brandsListView = (ListView) view.findViewById(R.id.fragment_search_brand_listView);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.fragment_search_brand_swipeRefreshLayout);

        swipeRefreshLayout.setColorSchemeResources(R.color.theme_color_dark_orange);
        swipeRefreshLayout.setOnRefreshListener(this);

        brandsListView.setAdapter(searchBrandArrayAdapter);
        brandsListView.setOnScrollListener(this);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Paired with the registration in initVariables; the receiver lives for the fragment, not
        // its view.
        LocalBroadcastManager.getInstance(MyApp.getInstance().getCurrentActivity()).
                unregisterReceiver(genderOrSearchTextChangedReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reload only when the shared gender or search text differs from the values this list was
        // last loaded with.
        if (genderType != CURRENT_GENDER_TYPE ||
                !currentSearchText.equals(SEARCH_TEXT)) {
            swipeRefreshLayout.setRefreshing(true);
            refreshData();
        }
    }

    /**
     * Resets paging, takes the current shared filters, empties the list and requests page zero.
     */
    private void refreshData() {
        currentPage = 0;
        allBrandsLoaded = false;

        genderType = CURRENT_GENDER_TYPE;
        currentSearchText = SEARCH_TEXT;

        // Clearing is needed because merging skips brands already present and currentPage is
        // derived from the list size.
        brands.clear();
        searchBrandArrayAdapter.notifyDataSetChanged();

        isLoadingBrands = true;

        // These locals shadow the fields but hold the same values, since currentViewPagerItem
        // never changes after initVariables.
        ClothingType clothingType = Constants.CLOTHING_LIST.get(currentViewPagerItem).clothingType;
        SeasonType seasonType = Constants.CLOTHING_LIST.get(currentViewPagerItem).seasonType;

        fetchBrandsClient.fetchBrandsSearch(currentSearchText, clothingType, genderType, seasonType, currentPage);
    }

    private void initVariables() {
        // Index into Constants.CLOTHING_LIST; it must be in range or the get calls below throw.
        currentViewPagerItem = getArguments().getInt(ARG_VIEW_PAGER_CURRENT_ITEM);

        currentPage = 0;
        allBrandsLoaded = false;
        // onCreate sets this to true straight after, when it starts the first fetch.
        isLoadingBrands = false;

        genderType = CURRENT_GENDER_TYPE;
        currentSearchText = SEARCH_TEXT;

        clothingType = Constants.CLOTHING_LIST.get(currentViewPagerItem).clothingType;
        seasonType = Constants.CLOTHING_LIST.get(currentViewPagerItem).seasonType;

        brands = new ArrayList<>();
        // The adapter wraps this same list, so changes to brands plus notifyDataSetChanged update
        // the rows.
        searchBrandArrayAdapter = new SearchBrandArrayAdapter(MyApp.getInstance().getCurrentActivity(),
                R.layout.cell_search_brand, brands);
        searchBrandArrayAdapter.setOnSearchBrandCellClickListener(this);

        // Reloads on each broadcast, even if a fetch is already running.
        genderOrSearchTextChangedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                swipeRefreshLayout.setRefreshing(true);
                refreshData();
            }
        };
        IntentFilter intentFilter = new IntentFilter(ARG_GENDER_SEARCH_TEXT_CHANGED);
        LocalBroadcastManager.getInstance(MyApp.getInstance().getCurrentActivity()).
                registerReceiver(genderOrSearchTextChangedReceiver, intentFilter);

    }

    private void initClient() {
        fetchBrandsClient = new FetchBrandsClient(new BaseClient.ClientListener<ArrayList<Brand>>() {
            @Override
            public void didExecuteWithResult(ArrayList<Brand> result) {
                // contains relies on Brand equality, so a brand returned again by a later page
                // isn't listed twice.
                for (Brand brand : result) {
                    if (!brands.contains(brand)) {
                        brands.add(brand);
                    }
                }

                isLoadingBrands = false;
                // Assumes seven brands per page: 14 brands gives (13 / 7) + 1 = 2, 15 gives 3, and
                // an empty list gives (-1 / 7) + 1 = 1, because integer division truncates toward
                // zero.
                currentPage = ((brands.size() - 1) / 7) + 1;

                searchBrandArrayAdapter.notifyDataSetChanged();
                swipeRefreshLayout.setRefreshing(false);
                dismissProgressDialog();

                // An empty page marks the end of the results.
                if (result.size() == 0) {
                    allBrandsLoaded = true;
                }
            }

            @Override
            public void didFail(String errorMessage) {
                // currentPage and allBrandsLoaded are left as they were, so the next scroll asks
                // for the same page again.
                isLoadingBrands = false;
                swipeRefreshLayout.setRefreshing(false);
                dismissProgressDialog();
                showToast(errorMessage);
            }
        });

    }

    @Override
    public void onRefresh() {
        // Pulling while a fetch is running only hides the spinner.
        if (!isLoadingBrands) {
            refreshData();
        } else {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onViewAllButtonClicked(Brand brand) {
        if (onSearchBrandFragmentClickListener != null) {
            // Adds this list's season, gender and clothing filters to the brand chosen in the
            // cell.
            onSearchBrandFragmentClickListener.onViewAllButtonClicked(brand, seasonType, genderType, clothingType);
        }
    }

    @Override
    public void onPostClicked(Post post) {
        if (onSearchBrandFragmentClickListener != null) {
            onSearchBrandFragmentClickListener.onPostClicked(post);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // True when the last visible row is within the final two: with 10 rows, position 8 or 9;
        // with an empty adapter the bound is -2, so it always holds.
        if (view.getLastVisiblePosition() >= view.getAdapter().getCount() - 2) {
            // Only a finger-driven scroll loads more; a fling only hides the keyboard.
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                if (!isLoadingBrands && !allBrandsLoaded) {
                    swipeRefreshLayout.setRefreshing(true);
                    isLoadingBrands = true;
                    fetchBrandsClient.
                            fetchBrandsSearch(currentSearchText, clothingType, genderType, seasonType, currentPage);
                }
            }
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                Intent intent = new Intent(ARG_HIDE_KEYBOARD_SEARCH_EDIT_TEXT);
                LocalBroadcastManager.getInstance(MyApp.getInstance().getCurrentActivity()).sendBroadcast(intent);
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    /**
     * Optional; while it is null, cell clicks are ignored.
     */
    public void setOnSearchBrandFragmentClickListener(
            OnSearchBrandFragmentClickListener onSearchBrandFragmentClickListener) {
        this.onSearchBrandFragmentClickListener = onSearchBrandFragmentClickListener;
    }
}
