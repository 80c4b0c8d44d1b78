/*
 * Shows each user as a list row with a circular profile picture, a username and a follow toggle
 * that reflects isFollowing. getView reuses recycled rows through a UserCell tag, binds the user,
 * and attaches handlers that pass row taps and follow taps to an optional OnUserCellClickListener.
 * A follow tap with a listener set also sends a local "NumFollowChanged" broadcast that receivers
 * registered under that action can react to. The row for the current user, read from the
 * UserManager singleton, gets no follow button.
 */
package com.calronex.postag.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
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
import com.calronex.postag.managers.UserManager;
import com.calronex.postag.models.User;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class UsersListArrayAdapter extends ArrayAdapter<User> {

    private Context context;
    private int resource;
    private ArrayList<User> users;
    private OnUserCellClickListener onUserCellClickListener;

    public UsersListArrayAdapter(Context context, int resource, ArrayList<User> users) {
        // Also hands the list to super, yet getCount still reads the field directly.
        super(context, resource, users);

        this.context = context;
        this.resource = resource;
        this.users = users;
    }

    @Override
    public int getCount() { return users.size(); }

    /**
     * position is final so that the follow handler can pass it on to the listener.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View row = convertView;
        UserCell cell;

        if (row == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(this.resource, parent, false);

            cell = new UserCell();
            cell.profileImageView = (ImageView) row.findViewById(R.id.cell_user_imageView_profile);
            cell.usernameTextView = (TextView) row.findViewById(R.id.cell_user_textView_username);
            cell.followImageButton = (ImageButton) row.findViewById(R.id.cell_user_imageButton_follow);

            row.setTag(cell);
        }
        else {
            cell = (UserCell) row.getTag();
        }

        final User user = users.get(position);

        // Picasso replaces any pending request on a recycled ImageView, so an image still loading
        // for the row's earlier user cannot land here.
        this.loadProfileImage(user, cell);

        cell.usernameTextView.setText(user.username);

        // Needs UserManager's currentUser to be non-null. Other rows reset the button to VISIBLE,
        // because a recycled row may have been hidden as the current user's.
        if (user.userId == UserManager.getInstance().currentUser.userId) {
            cell.followImageButton.setVisibility(View.GONE);
        }
        else {
            cell.followImageButton.setVisibility(View.VISIBLE);

            // Only 0 shows the off icon; any other value shows the on icon.
            if (user.isFollowing == 0) {
                cell.followImageButton.setImageResource(R.drawable.btn_following_off);
            }
            else {
                cell.followImageButton.setImageResource(R.drawable.btn_following_on);
            }
        }

        // Replaced on every bind so that a tap reports the user now shown, not the one the
        // recycled row held before.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onUserCellClickListener != null) {
                    onUserCellClickListener.onItemClicked(user);
                }
            }
        });

        cell.followImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onUserCellClickListener != null) {
                    onUserCellClickListener.onFollowButtonClicked(user, position);


                    // Sent only after the listener callback, and only when a listener is set; the
                    // intent has no extras, only its action, and LocalBroadcastManager keeps it
                    // inside the app process.
                    Intent intent = new Intent("NumFollowChanged");
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                }
            }
        });

        return row;
    }

    private void loadProfileImage(User user, UserCell userCell) {

        String profileImagePath = user.profileImage;

        // Shows the placeholder through the callback; it is attached only to network loads, not to
        // the placeholder load below.
        ProfileImageCallback profileImageCallback =
                new ProfileImageCallback(this.context, R.drawable.img_profile_placeholder, userCell.profileImageView);

        // The literal substring "null" marks a user without a picture, and that case loads the
        // placeholder drawable directly. Otherwise, a path containing either of two host markers
        // loads as given, and anything else is appended to the fixed media base URL, so "u/1.jpg"
        // becomes that base followed by "u/1.jpg".
        if (!profileImagePath.contains("null")) {

            if (profileImagePath.contains("facebook") || profileImagePath.contains("twimg")) {
                Picasso.with(this.context)
                        .load(profileImagePath)
                        .transform(new CircleTransform())
                        .into(userCell.profileImageView, profileImageCallback);
            } else {
                Picasso.with(this.context)
                        .load("https://media.example/Postag/" + profileImagePath)
                        .transform(new CircleTransform())
                        .into(userCell.profileImageView, profileImageCallback);
            }
        }
        else {
            Picasso.with(this.context)
                    .load(R.drawable.img_profile_placeholder)
                    .transform(new CircleTransform())
                    .into(userCell.profileImageView);
        }

    }

    /**
     * Null is accepted; taps are then ignored and no broadcast is sent.
     */
    public void setOnUserCellClickListener(OnUserCellClickListener onUserCellClickListener) {
        this.onUserCellClickListener = onUserCellClickListener;
    }

    /**
     * Child views looked up once for each inflated row and kept as its tag.
     */
    public class UserCell {
        public ImageView profileImageView;
        public TextView usernameTextView;
        public ImageButton followImageButton;
    }

    /**
     * onFollowButtonClicked also receives the row position, so the caller can find the affected
     * list entry.
     */
    public interface OnUserCellClickListener {
        public void onFollowButtonClicked(User user, int position);
        public void onItemClicked(User user);
    }
}
