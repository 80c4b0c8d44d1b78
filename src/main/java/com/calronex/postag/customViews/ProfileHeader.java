/*
 * A profile header that inflates its layout into itself and exposes the profile image, text fields
 * and buttons as public fields for callers to fill in. Clicks on the find-users, follow, grid and
 * list buttons, and on the followers and following areas, are forwarded to one optional
 * OnProfileHeaderClickListener. Each handler reads the listener when the click happens, so it can
 * be set at any point after construction.
 */
package com.calronex.postag.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calronex.postag.R;

public class ProfileHeader extends RelativeLayout {

    /**
     * These are public and assigned once in init; callers set their content directly, and the
     * header itself never writes any values into them.
     */
    public ImageView profileImageView;
    public TextView bioTextView;
    public TextView usernameTextView;
    public TextView timeTextView;
    public TextView numFollowersTextView;
    public TextView numFollowingTextView;
    public TextView numPostsTextView;

    /**
     * Has no direct handle beyond click forwarding; what the tap does is decided entirely by the
     * listener.
     */
    public Button findUsersButton;
    public ImageButton followImageButton;

    public ImageButton gridViewImageButton;
    public ImageButton listViewImageButton;

    /**
     * Null until set; every click handler checks it, so taps made before setting it are ignored.
     */
    private OnProfileHeaderClickListener onProfileHeaderClickListener;

    public ProfileHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ProfileHeader(Context context) {
        super(context);
        init(context);
    }

    public ProfileHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Every constructor calls this, so views inflated from XML and views built in code are wired
     * up the same way.
     */
    private void init(Context context) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Inflating with attachToRoot true makes the header's children direct children of this
        // layout; the lookups then search the returned root.
        ViewGroup viewGroup = (ViewGroup) layoutInflater.inflate(R.layout.header_profile, this, true);

        profileImageView = (ImageView) viewGroup.findViewById(R.id.header_profile_imageView_profile);
        usernameTextView = (TextView) viewGroup.findViewById(R.id.header_profile_textView_username);
        bioTextView = (TextView) viewGroup.findViewById(R.id.header_profile_textView_bio);
        timeTextView = (TextView) viewGroup.findViewById(R.id.header_profile_textView_time);

        numFollowersTextView = (TextView) viewGroup.findViewById(R.id.header_profile_textView_number_followers);
        numFollowingTextView = (TextView) viewGroup.findViewById(R.id.header_profile_textView_number_following);
        numPostsTextView  = (TextView) viewGroup.findViewById(R.id.header_profile_textView_number_posts);

        findUsersButton = (Button) viewGroup.findViewById(R.id.header_profile_button_find_users);
        followImageButton = (ImageButton) viewGroup.findViewById(R.id.header_profile_imageButton_follow);

        gridViewImageButton = (ImageButton) viewGroup.findViewById(R.id.header_profile_imageButton_view_grid);
        listViewImageButton = (ImageButton) viewGroup.findViewById(R.id.header_profile_imageButton_view_list);

        // These areas are kept only as locals, since they matter only as click targets for the
        // follower and following counts.
        RelativeLayout followersRelativeLayout = (RelativeLayout) viewGroup.findViewById(R.id.header_profile_relativeLayout_followers_area);
        RelativeLayout followingRelativeLayout = (RelativeLayout) viewGroup.findViewById(R.id.header_profile_relativeLayout_following_area);

        // Must run after the buttons are looked up; otherwise their fields would still be null
        // here.
        initializeOnClickListener();

        // Taps anywhere in the following area report the same event as tapping the count, giving a
        // larger touch target.
        followingRelativeLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onProfileHeaderClickListener != null) {
                    onProfileHeaderClickListener.onFollowingClicked();
                }
            }
        });

        followersRelativeLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onProfileHeaderClickListener != null) {
                    onProfileHeaderClickListener.onFollowerClicked();
                }
            }
        });
    }

    private void initializeOnClickListener() {
        findUsersButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onProfileHeaderClickListener != null) {
                    onProfileHeaderClickListener.onFindUsersButtonClicked();
                }
            }
        });

        followImageButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onProfileHeaderClickListener != null) {
                    onProfileHeaderClickListener.onFollowButtonClicked();
                }
            }
        });

        gridViewImageButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onProfileHeaderClickListener != null) {
                    onProfileHeaderClickListener.onGridViewButtonClicked();
                }
            }
        });

        listViewImageButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onProfileHeaderClickListener != null) {
                    onProfileHeaderClickListener.onListViewButtonClicked();
                }
            }
        });
    }

    /**
     * Replaces any earlier listener; passing null turns off every click callback.
     */
    public void setOnProfileHeaderClickListener(OnProfileHeaderClickListener onProfileHeaderClickListener) {
        this.onProfileHeaderClickListener = onProfileHeaderClickListener;
    }

    /**
     * The callbacks carry no arguments, so the receiver has to know which profile the header is
     * showing.
     */
    public interface OnProfileHeaderClickListener {
        void onFindUsersButtonClicked();
        void onFollowButtonClicked();
        void onGridViewButtonClicked();
        void onListViewButtonClicked();
        void onFollowingClicked();
        void onFollowerClicked();
    }
}
