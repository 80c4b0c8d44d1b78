/*
 * Lays the profile's posts out three per row, turning each list row into up to three rounded
 * thumbnails and reporting a tapped thumbnail's post to an optional listener. getCount reports
 * rows rather than posts. getView maps a row index to the first of its three posts, binds each
 * present post through loadPostImage and setupOnClickListener, and hides the slots past the end of
 * the list. The row holder lives in the view tag, so slot visibility is reset on every bind.
 */
package com.calronex.postag.adapters;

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

public class ProfileGridFeedArrayAdapter extends ArrayAdapter<Post> {

    // constant
    private static final int NUM_COLUMNS = 3;
    /**
     * Corner radius for every thumbnail, placeholders included.
     */
    private static final int round_radius = 30;

    // surrounding stuff
    private Context context;
    private int resource;

    // post data
    private ArrayList<Post> posts;

    // callback setup
    private OnGridFeedClickListener onGridFeedClickListener;


    /**
     * Stores the caller's list by reference and gives the base class none, so counts and rows come
     * only from posts; LayoutInflater.from lets any Context work here.
     */
    public ProfileGridFeedArrayAdapter( Context context, int resource, ArrayList<Post> posts ) {
        super( context, resource );

        this.context = context;
        this.resource = resource;
        this.posts = posts;
    }

    @Override
    public int getCount() {
        // Rounded-up division: 7 posts give ceil(7 / 3.0) = 3 rows, 6 give 2, and an empty list
        // gives 0.
        return (int) Math.ceil( this.posts.size() / (double) NUM_COLUMNS );
    }

    @Override
    public View getView( int position, View convertView, ViewGroup parent ) {
        View row = convertView;
        ProfileGridFeedCell cell;

        if ( row == null ) {
            // create new row; inflate it with the resource provided
            row = LayoutInflater.from( context ).inflate( this.resource, parent, false );

            // Layout components
            cell = new ProfileGridFeedCell();
            cell.firstFeedImageView = (ImageView) row.findViewById( R.id.cell_feed_grid_profile_imageView_firstPost );
            cell.secondFeedImageView = (ImageView) row.findViewById( R.id.cell_feed_grid_profile_imageView_secondPost );
            cell.thirdFeedImageView = (ImageView) row.findViewById( R.id.cell_feed_grid_profile_imageView_thirdPost );

            // store the holder with the view
            row.setTag( cell );

        } else {
            // cell exists; use existing cell object
            cell = (ProfileGridFeedCell) row.getTag();
        }

        // Post holders
        Post postOne, postTwo, postThree;

        // Index of this row's first post; e.g. row 2 of 7 posts starts at 6, so only the first
        // slot is filled and the second and third become INVISIBLE.
        final int currentPosition = position * NUM_COLUMNS;

        // check if this row has a first post
        if ( currentPosition < this.posts.size() ) {
            postOne = posts.get( currentPosition );
            this.loadPostImage( cell.firstFeedImageView, postOne );
            this.setupOnClickListener( cell.firstFeedImageView, postOne );

            // Each later slot is made VISIBLE again before binding because a recycled row may have
            // hidden it; missing slots use INVISIBLE, which still reserves layout space, unlike
            // GONE.
            if ( currentPosition + 1 < this.posts.size() ) {
                cell.secondFeedImageView.setVisibility( View.VISIBLE );
                postTwo = posts.get( currentPosition + 1 );
                this.loadPostImage( cell.secondFeedImageView, postTwo );
                this.setupOnClickListener( cell.secondFeedImageView, postTwo );

                if ( currentPosition + 2 < this.posts.size() ) {
                    cell.thirdFeedImageView.setVisibility( View.VISIBLE );
                    postThree = posts.get( currentPosition + 2 );
                    this.loadPostImage( cell.thirdFeedImageView, postThree );
                    this.setupOnClickListener( cell.thirdFeedImageView, postThree );

                } else {
                    // make sure that the image view is hidden due to the ui recycling
                    cell.thirdFeedImageView.setVisibility( View.INVISIBLE );
                }

            } else {
                // make sure that the image view is hidden due to the ui recycling
                cell.secondFeedImageView.setVisibility( View.INVISIBLE );
                cell.thirdFeedImageView.setVisibility( View.INVISIBLE );
            }
        }



        return row;
    }



    /**
     * postImage must be non-null; a value containing "null" gets the placeholder, one containing
     * "http" is loaded as a full URL, and anything else is appended to the uploads base URL. A
     * failed network load falls back to the placeholder in the same view.
     */
    private void loadPostImage ( final ImageView imageView, final Post post ){
        if ( !post.postImage.contains( "null" ) ) {
            Callback imageCallback = new Callback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onError() {
                    Picasso.with( context )
                            .load( R.drawable.img_profile_placeholder )
                            .transform( new RoundedTransformation( round_radius, 0 ) )
                            .into( imageView );
                }
            };

            // full urls are loaded directly, others come from the server
            if( post.postImage.contains( "http" ) ){
                // external url
                Picasso.with( context )
                        .load(post.postImage)
                        .transform( new RoundedTransformation( round_radius, 0 ) )
                        .into( imageView, imageCallback );
            }else {
                // stored on the server
                Picasso.with( context )
                        .load("https://images.example/uploads/" + post.postImage)
                        .transform( new RoundedTransformation( round_radius, 0 ) )
                        .into( imageView, imageCallback );
            }
        } else {
            // if the post has no image, put the default into the view
            Picasso.with( context )
                    .load( R.drawable.img_profile_placeholder )
                    .transform( new RoundedTransformation( round_radius, 0 ) )
                    .into( imageView );
        }
    }

    /**
     * Replaces any listener the recycled image view had, binding it to this post; the listener
     * field is read at click time, so one set later still receives taps.
     */
    private void setupOnClickListener ( ImageView imageView, final Post post ){
        imageView.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                if(onGridFeedClickListener != null)
                    onGridFeedClickListener.onGridFeedClick(post);
            }
        } );
    }


    public void setOnGridFeedClickListener(OnGridFeedClickListener listener){
        this.onGridFeedClickListener = listener;
    }


    // Inner class for layout components
    private class ProfileGridFeedCell {
        public ImageView firstFeedImageView;
        public ImageView secondFeedImageView;
        public ImageView thirdFeedImageView;
    }


    /**
     * Receives the Post of the tapped thumbnail, not a row index.
     */
    public interface OnGridFeedClickListener {
        void onGridFeedClick(Post post);
    }
}
