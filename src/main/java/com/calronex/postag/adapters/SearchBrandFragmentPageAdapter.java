/*
 * Supplies one SearchBrandFragment page for each entry in Constants.CLOTHING_LIST and titles each
 * page with that entry's displayName. Each fragment it creates gets its page index in its argument
 * bundle and this adapter as its click listener. Clicks from any page therefore pass through here
 * to a single outer listener.
 */
package com.calronex.postag.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.calronex.postag.Constants;
import com.calronex.postag.fragments.SearchBrandFragment;
import com.calronex.postag.models.Brand;
import com.calronex.postag.models.ClothingType;
import com.calronex.postag.models.GenderType;
import com.calronex.postag.models.Post;
import com.calronex.postag.models.SeasonType;

public class SearchBrandFragmentPageAdapter extends
        FragmentPagerAdapter implements SearchBrandFragment.OnSearchBrandFragmentClickListener {

    /**
     * Bundle key for the page index that getItem passes to each fragment.
     */
    private static final String ARG_VIEW_PAGER_CURRENT_ITEM = "ViewPagerCurrentItem";

    private OnSearchBrandFragmentPagerAdapterClickListener onSearchBrandFragmentPagerAdapterClickListener;

    public SearchBrandFragmentPageAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public int getCount() {
        // The page count and getPageTitle both index CLOTHING_LIST, so position n always maps to
        // the same clothing entry.
        return Constants.CLOTHING_LIST.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return Constants.CLOTHING_LIST.get(position).displayName;
    }

    @Override
    public Fragment getItem(int position) {

        // FragmentPagerAdapter calls getItem only when the FragmentManager has no fragment for
        // that position yet, so a fragment it restores skips this setup, including the listener
        // wiring below.
        SearchBrandFragment searchBrandFragment = new SearchBrandFragment();

        Bundle args = new Bundle();
        args.putInt(ARG_VIEW_PAGER_CURRENT_ITEM, position);
        searchBrandFragment.setArguments(args);

        searchBrandFragment.setOnSearchBrandFragmentClickListener(this);

        return searchBrandFragment;
    }

    /**
     * Passes the brand and the page's season, gender and clothing filters through unchanged; the
     * event is dropped when no outer listener is set.
     */
    @Override
    public void onViewAllButtonClicked(Brand brand, SeasonType seasonType, GenderType genderType, ClothingType clothingType) {
        if (this.onSearchBrandFragmentPagerAdapterClickListener != null) {
            this.onSearchBrandFragmentPagerAdapterClickListener.onViewAllButtonClicked(brand,
                    seasonType, genderType, clothingType);
        }
    }

    @Override
    public void onPostClicked(Post post) {
        if (this.onSearchBrandFragmentPagerAdapterClickListener != null) {
            this.onSearchBrandFragmentPagerAdapterClickListener.onPostClicked(post);
        }
    }

    /**
     * Null is accepted and silences both callbacks.
     */
    public void setOnSearchBrandFragmentPagerAdapterClickListener(OnSearchBrandFragmentPagerAdapterClickListener onSearchBrandFragmentPagerAdapterClickListener) {
        this.onSearchBrandFragmentPagerAdapterClickListener = onSearchBrandFragmentPagerAdapterClickListener;
    }

    /**
     * Same callbacks as the fragment's listener, re-exposed so the host only has to listen to the
     * adapter.
     */
    public interface OnSearchBrandFragmentPagerAdapterClickListener {
        public void onViewAllButtonClicked(Brand brand, SeasonType seasonType, GenderType genderType, ClothingType clothingType);
        public void onPostClicked(Post post);
    }
}
