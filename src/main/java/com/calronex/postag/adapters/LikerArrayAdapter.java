/*
 * Shows the users who liked something as rows with a round profile picture, username, short
 * elapsed time and a follow button, and forwards follow-button and row taps to an optional
 * listener by position. getView inflates a row once and keeps its LikerCell holder in the view
 * tag. It then rebinds every view and both click listeners from the Like at that position. The
 * follow button's visibility and image depend on comparing the liker with UserManager's current
 * user and on the liker's isFollowing flag.
 */
package com.calronex.postag.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.calronex.postag.R;
import com.calronex.postag.helpers.CircleTransform;
import com.calronex.postag.helpers.ProfileImageCallback;
import com.calronex.postag.helpers.TimeStringConversion;
import com.calronex.postag.managers.UserManager;
import com.calronex.postag.models.Like;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Date;

public class LikerArrayAdapter extends ArrayAdapter<Like> {

    private Context context;
    private int layoutResourceId;

    // data object
    private ArrayList<Like> likeArrayList;

    // callback listener
    private OnLikerCellClickListener onLikerCellClickListener;


    /**
     * Keeps the caller's list by reference and gives the base class none, so getCount and getView
     * read only likeArrayList; context must be an Activity for the inflater cast in getView.
     */
    public LikerArrayAdapter( Context context, int layoutResourceId, ArrayList<Like> likeArrayList ) {
        super( context, layoutResourceId );
        this.context = context;
        this.layoutResourceId = layoutResourceId;
        this.likeArrayList = likeArrayList;
    }

    @Override
    public int getCount() {
        return likeArrayList.size();
    }

    @Override
    public View getView( final int position, View convertView, ViewGroup parent ) {
        View row = convertView;
        LikerCell cell;
        if ( row == null ) {
            cell = new LikerCell();

            LayoutInflater layoutInflater = ( (Activity) this.context ).getLayoutInflater();
            row = layoutInflater.inflate( this.layoutResourceId, parent, false );

            // Setup view references
            cell.profileImageView = (ImageView) row.findViewById( R.id.cell_liker_imageView_profile );
            cell.usernameTextView = (TextView) row.findViewById( R.id.cell_liker_textView_username );
            cell.timeTextView = (TextView) row.findViewById( R.id.cell_liker_textView_time );
            cell.followImageButton = (ImageButton) row.findViewById( R.id.cell_liker_imageButton_follow );

            row.setTag( cell );
        } else
            cell = (LikerCell) row.getTag();


        Like like = likeArrayList.get( position );
        // A null entry skips all binding, so a recycled row keeps whatever it showed and the
        // listeners it had before.
        if ( like != null ) {
            // Insert data into views
            String profileImagePath = like.user.profileImage;
            // like.user and its profileImage must be non-null; a path containing "null" gets the
            // placeholder, one containing "facebook" or "twimg" is loaded as given, and any other
            // is appended to the uploads base URL, each cropped to a circle.
            ProfileImageCallback profileImageCallback = new ProfileImageCallback( this.context, R.drawable.img_profile_placeholder, cell.profileImageView );

            // Load profile image
            if ( !profileImagePath.contains( "null" ) ) {

                // images from social networks are loaded directly, others come from the server
                if( profileImagePath.contains( "facebook" ) || profileImagePath.contains( "twimg" ) ){
                    // from social networks
                    Picasso.with( this.context )
                            .load( profileImagePath )
                            .transform( new CircleTransform() )
                            .into( cell.profileImageView, profileImageCallback );
                }else {
                    // stored on the server
                    Picasso.with( this.context )
                            .load("https://images.example/uploads/" + profileImagePath)
                            .transform( new CircleTransform() )
                            .into( cell.profileImageView, profileImageCallback );
                }
            } else {
                // The placeholder load passes no callback, unlike the two network loads, which
                // report to profileImageCallback.
                Picasso.with( this.context )
                        .load( R.drawable.img_profile_placeholder )
                        .transform( new CircleTransform() )
                        .into( cell.profileImageView );
            }

            // Populate bottom detail where needed
            if ( like.user.userId == UserManager.getInstance().currentUser.userId )
                cell.followImageButton.setVisibility( View.GONE );
            else {
                // recycled rows may have the button hidden
                cell.followImageButton.setVisibility( View.VISIBLE );
                // we care if the user is already following
                if ( like.user.isFollowing == 1 )
                    cell.followImageButton.setImageResource( R.drawable.btn_following_on );
                else
                    cell.followImageButton.setImageResource( R.drawable.btn_following_off );
            }

            // Time string and conversion, then assignment
            Date creationDate = new Date( like.likeEpoch * 1000 );
            // likeEpoch is multiplied by 1000 above because Date takes milliseconds; replacing
            // every " ago" shortens the returned string, e.g. "2 hours ago" becomes "2 hours".
            String time = TimeStringConversion.getTimeString( creationDate );
            cell.timeTextView.setText( time.replace( " ago", "" ) );

            cell.usernameTextView.setText( like.user.username );

            // click listener for triggered follow button in cell
            cell.followImageButton.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View v ) {
                    if(onLikerCellClickListener != null){
                        // Only the position is passed, so the listener must look the Like up in
                        // the same list it gave this adapter; the position is captured per bind,
                        // so a recycled button reports the row it was last bound to.
                        onLikerCellClickListener.onFollowButtonClicked(position);
                    }
                }
            } );

            // Click listener for whole cell
            row.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View v ) {
                    if(onLikerCellClickListener != null)
                        onLikerCellClickListener.onLikeClicked(position);
                }
            } );
        }

        return row;
    }



    public void setOnLikerCellClickListener(OnLikerCellClickListener listener){
        this.onLikerCellClickListener = listener;
    }

    // Inner cell class
    public class LikerCell {
        public ImageView profileImageView;
        public TextView usernameTextView;
        public TextView timeTextView;
        public ImageButton followImageButton;
    }


    /**
     * Both callbacks receive the adapter position: onFollowButtonClicked for the follow button,
     * onLikeClicked for a tap anywhere else on the row.
     */
    public interface OnLikerCellClickListener {
        void onFollowButtonClicked( int position );
        void onLikeClicked (int position );
    }
}
