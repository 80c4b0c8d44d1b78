/*
 * Binds a list of posts to single-image grid cells, one post per cell, loading each post's picture
 * through Picasso with rounded corners and reporting cell taps to an optional listener. getView
 * reuses the row's GridFeedCell holder stored in the view tag. It then picks an image source (the
 * placeholder, a social-network URL used as given, or a path appended to the uploads base URL) and
 * rebinds the click listener to the current post on every call. The post list is held by
 * reference, so changes the caller makes to it appear once the adapter is notified.
 */
package com.calronex.postag.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.calronex.postag.R;
import com.calronex.postag.helpers.RoundedTransformation;
import com.calronex.postag.models.Post;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class FeedArrayAdapter_Grid extends ArrayAdapter<Post> {

    /**
     * Corner radius passed to RoundedTransformation for every image this adapter loads,
     * placeholders included.
     */
    private static final int round_radius = 30;

    private Context context;

    private ArrayList<Post> postArrayList;
    private int layoutResourceId;

    private OnGridFeedCellClickListener onGridFeedCellClickListener;


    /**
     * The base ArrayAdapter is given no items, so getCount and getView read only postArrayList;
     * context must be an Activity because getView casts it to get the inflater.
     */
    public FeedArrayAdapter_Grid( Context context, int _resource, ArrayList<Post> posts ) {
        super( context, _resource );

        this.context = context;
        this.postArrayList = posts;
        this.layoutResourceId = _resource;
    }

    @Override
    public int getCount() {
        return this.postArrayList.size();
    }

    @Override
    public View getView( int position, View convertView, ViewGroup parent ) {
        View row = convertView;
        GridFeedCell cell;

        if ( row == null ) {
            // get the view
            LayoutInflater inflater = ( (Activity) this.context ).getLayoutInflater();
            row = inflater.inflate( this.layoutResourceId, parent, false );

            // setup the ui components
            cell = new GridFeedCell();
            cell.postImageView = (ImageView) row.findViewById( R.id.cell_feed_grid_imageView_post );

            // store
            row.setTag( cell );

        } else {
            // cell exists; use existing cell object
            cell = (GridFeedCell) row.getTag();
        }

        // set the data
        final Post post = this.postArrayList.get( position );

        // postImage must be non-null; any value containing the text "null" anywhere is treated as
        // having no image and gets the placeholder.
        if ( !post.postImage.contains( "null" ) ) {
            Callback imageCallback = new Callback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onError() {
                    // When a network load fails, the same view gets the placeholder with the same
                    // rounding, so failed and missing images look alike.
                    Picasso.with( context )
                            .load( R.drawable.img_profile_placeholder )
                            .transform( new RoundedTransformation( round_radius, 0 ) )
                            .into(cell.postImageView);
                }
            };

            // images from social networks are loaded directly, others come from the server
            if( post.postImage.contains( "facebook" ) || post.postImage.contains( "twimg" ) ){
                // from social networks
                Picasso.with( context )
                        .load(post.postImage)
                        .transform( new RoundedTransformation( round_radius, 0 ) )
                        .into( cell.postImageView, imageCallback );
            }else {
                // stored on the server
                Picasso.with( context )
                        .load("https://images.example/uploads/" + post.postImage)
                        .transform( new RoundedTransformation( round_radius, 0 ) )
                        .into( cell.postImageView, imageCallback );
            }

        } else {
            // if the post has no image, put the default into the view
            Picasso.with( context )
                    .load( R.drawable.img_profile_placeholder )
                    .transform( new RoundedTransformation( round_radius, 0 ) )
                    .into( cell.postImageView );
        }

        // if the grid cell is clicked we should go into the post full view
        row.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                // The listener field is read at click time, so a listener set after binding still
                // receives taps; with none set, taps do nothing.
                if(onGridFeedCellClickListener != null){
                    onGridFeedCellClickListener.onGridFeedCellClicked(post);
                }
            }
        } );

        // return the row view
        return row;
    }


    public void setOnGridFeedCellClickListener(OnGridFeedCellClickListener listener){
        this.onGridFeedCellClickListener = listener;
    }


    // Internal Classes: View Cell Holder
    private class GridFeedCell {
        public ImageView postImageView;
    }


    public interface OnGridFeedCellClickListener {
        void onGridFeedCellClicked(Post post);
    }
}
