/*
 * Renders each brand as a list row holding its name, a view-all button and up to three post
 * thumbnails, which Picasso loads asynchronously and rounds. getView inflates a new row or reuses
 * a recycled one, keeping the child views in a SearchBrandCell stored as the row's tag, then binds
 * the brand at that position and sets the click handlers again. Clicks go to an optional listener
 * given through setOnSearchBrandCellClickListener; while none is set, clicks do nothing. The row
 * count comes from the brand list passed to the constructor, not from ArrayAdapter's own item
 * storage.
 */
package com.calronex.postag.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.calronex.postag.R;
import com.calronex.postag.helpers.RoundedTransformation;
import com.calronex.postag.models.Brand;
import com.calronex.postag.models.Post;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class SearchBrandArrayAdapter extends ArrayAdapter<Brand> {

    /**
     * Corner radius given to RoundedTransformation for every thumbnail this adapter loads.
     */
    private static final int round_radius = 30;

    private Context context;
    private int resource;
    /**
     * Held by reference, so getCount and getView read whatever the caller's list holds when the
     * list view redraws.
     */
    private ArrayList<Brand> brands;
    private OnSearchBrandCellClickListener onSearchBrandCellClickListener;

    public SearchBrandArrayAdapter(Context context, int resource, ArrayList<Brand> brands) {
        super(context, resource);

        this.context = context;
        this.resource = resource;
        this.brands = brands;
    }

    /**
     * Counts the brands field directly, because super was given no items and ArrayAdapter's own
     * count would be zero.
     */
    @Override
    public int getCount() { return this.brands.size(); }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View row = convertView;
        SearchBrandCell cell;

        // Only a newly inflated row pays for the findViewById lookups; a recycled row already
        // carries its SearchBrandCell as its tag.
        if (row == null) {
            // The cast needs the context to be an Activity; any other Context type throws
            // ClassCastException here.
            LayoutInflater inflater = ((Activity) this.context).getLayoutInflater();
            // attachToRoot is false because the list view attaches the returned row itself.
            row = inflater.inflate(this.resource, parent, false);
            cell = new SearchBrandCell();

            cell.brandNameTextView = (TextView) row.findViewById(R.id.cell_search_brand_textView_brandName);
            cell.viewAllButton = (Button) row.findViewById(R.id.cell_search_brand_button_view_all);
            cell.firstPostImageView = (ImageView) row.findViewById(R.id.cell_search_brand_imageView_first_post);
            cell.secondPostImageView = (ImageView) row.findViewById(R.id.cell_search_brand_imageView_second_post);
            cell.thirdPostImageView = (ImageView) row.findViewById(R.id.cell_search_brand_imageView_third_post);

            row.setTag(cell);
        }
        else {
            cell = (SearchBrandCell) row.getTag();
        }

        final Brand brand = this.brands.get(position);

        cell.brandNameTextView.setText(brand.brandText);

        // Every branch sets all three visibilities because a recycled row may still show
        // thumbnails from the brand it held before. With 2 posts, the first two images show and
        // the third becomes INVISIBLE and keeps its space; with 0 posts, all three become GONE and
        // the strip collapses.
        if (brand.brandPosts.size() > 0) {

            cell.firstPostImageView.setVisibility(View.VISIBLE);
            this.loadPostImage(brand.brandPosts.get(0), cell.firstPostImageView);

            if (1 < brand.brandPosts.size()) {
                cell.secondPostImageView.setVisibility(View.VISIBLE);
                this.loadPostImage(brand.brandPosts.get(1), cell.secondPostImageView);

                if (2 < brand.brandPosts.size()) {
                    cell.thirdPostImageView.setVisibility(View.VISIBLE);
                    this.loadPostImage(brand.brandPosts.get(2), cell.thirdPostImageView);
                }
                else {
                    cell.thirdPostImageView.setVisibility(View.INVISIBLE);
                }
            }
            else {
                cell.secondPostImageView.setVisibility(View.INVISIBLE);
                cell.thirdPostImageView.setVisibility(View.INVISIBLE);
            }
        }
        else {
            cell.firstPostImageView.setVisibility(View.GONE);
            cell.secondPostImageView.setVisibility(View.GONE);
            cell.thirdPostImageView.setVisibility(View.GONE);
        }

        // Handlers are replaced on each bind so that a recycled row's closures refer to this brand
        // and not to the previous one.
        this.setupOnClickListener(cell, brand);

        return row;
    }

    private void loadPostImage(Post post, ImageView postImageView) {
        // A path containing "http" anywhere is loaded as given; any other path is treated as
        // relative and appended to a fixed media base URL, so "a.jpg" becomes that base followed
        // by "a.jpg".
        String imagePath = post.postImage;

        if (imagePath.contains("http")) {
            Picasso.with(this.context)
                    .load(imagePath)
                    .transform(new RoundedTransformation(round_radius, 0))
                    .into(postImageView);
        }
        else {

            String fullPath = "https://media.example/Postag/" + imagePath;

            Picasso.with(this.context)
                    .load(fullPath)
                    .transform(new RoundedTransformation(round_radius, 0))
                    .into(postImageView);
        }

    }

    /**
     * Each handler captures the brand and reads the listener field at click time, so a listener
     * set after binding still receives events. The three thumbnail handlers report brandPosts
     * entries 0, 1 and 2 respectively.
     */
    private void setupOnClickListener(SearchBrandCell cell, final Brand brand) {
        cell.viewAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onSearchBrandCellClickListener != null) {
                    onSearchBrandCellClickListener.onViewAllButtonClicked(brand);
                }
            }
        });

        cell.firstPostImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onSearchBrandCellClickListener != null) {
                    onSearchBrandCellClickListener.onPostClicked(brand.brandPosts.get(0));
                }
            }
        });

        cell.secondPostImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onSearchBrandCellClickListener != null) {
                    onSearchBrandCellClickListener.onPostClicked(brand.brandPosts.get(1));
                }
            }
        });

        cell.thirdPostImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onSearchBrandCellClickListener != null) {
                    onSearchBrandCellClickListener.onPostClicked(brand.brandPosts.get(2));
                }
            }
        });

    }

    /**
     * Passing null stops forwarding; clicks are then ignored.
     */
    public void setOnSearchBrandCellClickListener(OnSearchBrandCellClickListener onSearchBrandCellClickListener) {
        this.onSearchBrandCellClickListener = onSearchBrandCellClickListener;
    }

    /**
     * Callbacks for a row: the view-all button reports the whole brand, and a thumbnail reports
     * the single post it shows.
     */
    public interface OnSearchBrandCellClickListener {
        public void onViewAllButtonClicked(Brand brand);
        public void onPostClicked(Post post);
    }

    /**
     * Child views found once for each inflated row and reused every time that row is recycled.
     */
    private class SearchBrandCell {
        public TextView brandNameTextView;
        public Button viewAllButton;
        public ImageView firstPostImageView;
        public ImageView secondPostImageView;
        public ImageView thirdPostImageView;
    }
}
