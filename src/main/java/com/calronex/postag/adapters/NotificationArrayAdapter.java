/*
 * Lists alerts as rows with the sender's round profile picture, a message whose leading username
 * is bold and tinted, and an elapsed-time string, and forwards taps and long presses to an
 * optional listener. getView inflates each row once and keeps a NotificationCell holder in its
 * tag. It then rebinds image, text, time and both listeners from the Alert at that position.
 * addEffectToAlertMessage builds the styled text from alertText and the length of the alert user's
 * username.
 */
package com.calronex.postag.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calronex.postag.R;
import com.calronex.postag.helpers.CircleTransform;
import com.calronex.postag.helpers.ProfileImageCallback;
import com.calronex.postag.helpers.TimeStringConversion;
import com.calronex.postag.models.Alert;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Date;

public class NotificationArrayAdapter extends ArrayAdapter<Alert> {

    private Context context;
    private int layoutResourceId;

    // data object
    private ArrayList<Alert> notificationArrayList;

    // callback listener
    private OnNotificationClickedListener onNotificationClickedListener;


    /**
     * The base class is given no items; getCount and getView read only the caller's list held
     * here, and context must be an Activity because getView casts it for the inflater.
     */
    public NotificationArrayAdapter( Context context, int layoutResourceId, ArrayList<Alert> newsfeedAlerts ) {
        super( context, layoutResourceId );

        this.context = context;
        this.layoutResourceId = layoutResourceId;
        this.notificationArrayList = newsfeedAlerts;

    }

    @Override
    public int getCount() {
        return notificationArrayList.size();
    }

    @Override
    public View getView( int position, View convertView, ViewGroup parent ) {
        View row = convertView;
        NotificationCell notificationCell;

        // If the object is null we will construct one to be used
        if ( row == null ) {
            // Create UI object
            LayoutInflater inflater = ( (Activity) this.context ).getLayoutInflater();
            row = inflater.inflate( this.layoutResourceId, parent, false );

            notificationCell = new NotificationCell();
            notificationCell.profileImageView = (ImageView) row.findViewById( R.id.cell_notification_imageView_profile );
            notificationCell.messageTextView = (TextView) row.findViewById( R.id.cell_notification_textView_message );
            notificationCell.timeTextView = (TextView) row.findViewById( R.id.cell_notification_textView_time );

            row.setTag( notificationCell );

        } else {
            // cell exists; use existing cell object
            notificationCell = (NotificationCell) row.getTag();
        }

        // object containing data for ui generation
        final Alert notification = notificationArrayList.get( position );
        // A null alert skips binding, leaving a recycled row with its earlier content and
        // listeners.
        if ( notification != null ) {
            // Image
            if ( notification.user.profileImage != null ) {
                // With a null profileImage nothing is loaded and the view keeps what a recycled
                // row last showed; a value containing "null" gets the placeholder, one containing
                // "facebook" or "twimg" loads as given, and any other is appended to the uploads
                // base URL.
                ProfileImageCallback profileImageCallback = new ProfileImageCallback( context, R.drawable.img_profile_placeholder, notificationCell.profileImageView );

                // Load profile image
                if ( !notification.user.profileImage.contains( "null" ) ) {

                    // images from social networks are loaded directly, others come from the server
                    if( notification.user.profileImage.contains( "facebook" ) || notification.user.profileImage.contains( "twimg" ) ){
                        // from social networks
                        Picasso.with(context)
                                .load(notification.user.profileImage)
                                .transform(new CircleTransform())
                                .into(notificationCell.profileImageView, profileImageCallback);
                    }else {
                        // stored on the server
                        Picasso.with(context)
                                .load("https://images.example/uploads/" + notification.user.profileImage)
                                .transform(new CircleTransform())
                                .into(notificationCell.profileImageView, profileImageCallback);
                    }
                } else {
                    // Unlike the liker adapter, the placeholder load here also reports to
                    // profileImageCallback.
                    Picasso.with( context )
                            .load( R.drawable.img_profile_placeholder )
                            .transform( new CircleTransform() )
                            .into( notificationCell.profileImageView, profileImageCallback );
                }
            }

            notificationCell.messageTextView.setText( this.addEffectToAlertMessage( notification ) );

            // alertEpoch is treated as seconds and scaled to the milliseconds Date expects.
            final Date tempDate = new Date( notification.alertEpoch * 1000 );
            notificationCell.timeTextView.setText( TimeStringConversion.getTimeString( tempDate ) );


            // Listeners
            row.setOnLongClickListener( new View.OnLongClickListener() {
                @Override
                public boolean onLongClick( View v ) {
                    if ( onNotificationClickedListener != null ) {
                        onNotificationClickedListener.onNotificationLongClicked( notification, position );
                    }
                    // Returning true consumes the long press, so the row's normal click does not
                    // also fire after it.
                    return true;
                }
            } );

            row.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View v ) {
                    if ( onNotificationClickedListener != null ) {
                        onNotificationClickedListener.onNotificationClicked( notification );
                    }
                }
            } );
        }


        return row;
    }


    /**
     * The first username.length() characters of alertText are taken as the name whatever they
     * contain, and rejoining them with the rest reproduces alertText unchanged. For example,
     * username "ana" with alertText "ana liked your post" gives spans over 0 to 4, styling "ana "
     * including the following space. alertText must be longer than the username, or substring or
     * setSpan throws.
     */
    private Spannable addEffectToAlertMessage( Alert alert ) {
        String username = alert.alertText.substring( 0, alert.user.username.length() );
        String message = alert.alertText.substring( username.length() );

        String finalString = username + message;

        Spannable spanRange = new SpannableString( finalString );

        // getColor(int) resolves the color without a theme; both spans use
        // SPAN_EXCLUSIVE_EXCLUSIVE, so text inserted at their edges is not styled.
        int theme_color = this.context.getResources().getColor( R.color.notification_name );

        spanRange.setSpan( new StyleSpan( android.graphics.Typeface.BOLD ), 0, username.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
        spanRange.setSpan( new ForegroundColorSpan( theme_color ), 0, username.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );

        return spanRange;
    }




    public void setOnNotificationClickedListener( OnNotificationClickedListener listener ) {
        this.onNotificationClickedListener = listener;
    }


    // Inner cell class
    private static class NotificationCell {
        public ImageView profileImageView;
        public TextView messageTextView;
        public TextView timeTextView;
    }


    // Inner call back interface
    public interface OnNotificationClickedListener {
        /**
         * onNotificationClicked gets only the Alert; onNotificationLongClicked also gets its
         * adapter position.
         */
        void onNotificationClicked( Alert alert );
        void onNotificationLongClicked( Alert alert, int position );
    }
}
