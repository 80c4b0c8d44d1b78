/*
 * Binds a list of Post objects to feed rows, reusing inflated rows through a FeedCell holder kept
 * in each row's tag. getView fills the text, time and premium markers, then calls helper loaders
 * for the author image, post image, like icon, liker avatars and up to two comments, and last
 * wires click handlers that all forward to one OnPostClickListener. Tag overlays are built only
 * after the post image finishes loading, because their positions depend on the image view's
 * measured size. A like click changes the shared Post in place and redraws the count, icon and
 * liker avatars at once, without waiting for a reload.
 */
package com.calronex.postag.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calronex.postag.R;
import com.calronex.postag.customViews.TagLayout;
import com.calronex.postag.helpers.CircleTransform;
import com.calronex.postag.helpers.ProfileImageCallback;
import com.calronex.postag.helpers.RoundedTransformation;
import com.calronex.postag.helpers.TimeStringConversion;
import com.calronex.postag.managers.UserManager;
import com.calronex.postag.models.Comment;
import com.calronex.postag.models.Like;
import com.calronex.postag.models.Post;
import com.calronex.postag.models.Tag;
import com.calronex.postag.models.User;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * FeedArrayAdapter for showing a list of posts.
 */
public class FeedArrayAdapter extends ArrayAdapter<Post> {

    /**
     * Used both for Picasso and resources and, in getView, cast to Activity to get a layout
     * inflater, so it must be an Activity.
     */
    private Context context;
    private int layoutResourceId;
    /**
     * Holds the caller's list itself; like toggles and tag visibility are written straight onto
     * these Post objects.
     */
    private ArrayList<Post> postsArrayList;
    /**
     * Null until setOnPostClickListener is called; every click handler checks it, so with no
     * listener set, clicks do nothing.
     */
    private OnPostClickListener onPostClickListener;

    /**
     * Corner radius handed to RoundedTransformation for every post image load.
     */
    private static final int roundedImageRadius = 30;

    /**
     * The list is not passed to the superclass constructor, so the superclass keeps its own empty
     * list and the row count has to come from postsArrayList.
     */
    public FeedArrayAdapter(Context context, int layoutResourceId, ArrayList<Post> postsArrayList) {
        super(context, layoutResourceId);
        this.context = context;
        this.layoutResourceId = layoutResourceId;
        this.postsArrayList = postsArrayList;
    }

    /**
     * Counts the stored list, not the superclass's list, so adding or removing posts in the
     * caller's list changes the row count once the adapter is told to refresh.
     */
    @Override
    public int getCount() {
        return postsArrayList.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A non-null convertView is a recycled row that already carries its FeedCell in its tag,
        // so the findViewById lookups below run only once per inflated row.
        View row = convertView;
        FeedCell cell;
        if(row == null)
        {
            LayoutInflater layoutInflater = ((Activity)context).getLayoutInflater();
            // Passing the parent with attachToRoot false lets the row's layout params be resolved
            // against the list without adding the row to it here.
            row = layoutInflater.inflate(layoutResourceId, parent, false);
            cell = new FeedCell();
            cell.shareImageButton = (ImageButton)row.findViewById(R.id.cell_feed_imageButton_share);
            cell.moreImageButton = (ImageButton)row.findViewById(R.id.cell_feed_imageButton_more);
            cell.settingsImageButton = (ImageButton)row.findViewById(R.id.cell_feed_imageButton_settings);
            cell.userProfileImageView = (ImageView)row.findViewById(R.id.cell_feed_imageView_header_profileImage);
            cell.postImageView = (ImageView)row.findViewById(R.id.cell_feed_imageView_post);
            cell.likeImageView = (ImageView)row.findViewById(R.id.cell_feed_imageView_like);
            cell.shoppingBagIconImageView = (ImageView)row.findViewById(R.id.cell_feed_imageView_shoppingBagIcon);
            cell.headerRelativeLayout = (RelativeLayout)row.findViewById(R.id.cell_feed_relativeLayout_header);
            cell.commentRelativeLayout = (RelativeLayout)row.findViewById(R.id.cell_feed_relativeLayout_comment);
            cell.userCommentsRelativeLayout = (RelativeLayout)row.findViewById(R.id.cell_feed_relativeLayout_user_comments);
            cell.likerRelativeLayout = (RelativeLayout)row.findViewById(R.id.cell_feed_relativeLayout_liker_profile_images);
            cell.tagsRelativeLayout = (RelativeLayout)row.findViewById(R.id.cell_feed_relativeLayout_tags);
            cell.postTitleRelativeLayout = (RelativeLayout)row.findViewById(R.id.cell_feed_relativeLayout_post_description);
            cell.likeRelativeLayout = (RelativeLayout)row.findViewById(R.id.cell_feed_relativeLayout_like);
            cell.likeLoadingProcessCircle = (RelativeLayout)row.findViewById(R.id.like_loading_process_circle);
            cell.usernameTextView = (TextView)row.findViewById(R.id.cell_feed_textView_header_username);
            cell.postTitleTextView = (TextView)row.findViewById(R.id.cell_feed_textView_post_title);
            cell.numCommentsTextView = (TextView)row.findViewById(R.id.cell_feed_textView_number_comments);
            cell.numLikesTextView = (TextView)row.findViewById(R.id.cell_feed_textView_number_likes);
            cell.firstCommentTextView = (TextView)row.findViewById(R.id.cell_feed_textView_first_comment);
            cell.secondCommentTextView = (TextView)row.findViewById(R.id.cell_feed_textView_second_comment);
            cell.viewCommentTextView = (TextView)row.findViewById(R.id.cell_feed_textView_viewComment);
            cell.postTimeTextView = (TextView)row.findViewById(R.id.cell_feed_textView_post_time);
            cell.sponsoredTextView = (TextView)row.findViewById(R.id.cell_feed_textView_sponsored);
            cell.likerProfileImageLinearLayout = (LinearLayout)row.findViewById(R.id.cell_feed_linearLayout_liker_profile_images);

            // Storing the holder in the tag is what lets the else branch below recover it when
            // this row is recycled.
            row.setTag(cell);
        }

        else
        {
            cell = (FeedCell) row.getTag();
        }


        // Guards against a position past the end of the list; in that case the row is returned
        // with whatever content it had before.
        if(position < postsArrayList.size())
        {
            final Post post = postsArrayList.get(position);
            if(post != null){

                cell.usernameTextView.setText(post.user.username);
                cell.postTitleTextView.setText(post.postTitle);
                cell.numCommentsTextView.setText(Integer.toString(post.numComments));
                cell.numLikesTextView.setText(Integer.toString(post.numLikes));

                //reset
                cell.likeImageView.setVisibility(View.VISIBLE);
                // A recycled row may still show the like-loading state left over from an earlier
                // post, so the like icon and count are made visible again and the loading circle
                // hidden on every bind.
                cell.numLikesTextView.setVisibility(View.VISIBLE);
                cell.likeLoadingProcessCircle.setVisibility(View.INVISIBLE);

                //conversion epoch time - date
                Date postDate = new Date(post.postEpoch * 1000);
                // postEpoch is in seconds, and multiplying by 1000 gives the milliseconds Date
                // expects.
                String timeString = TimeStringConversion.getTimeString(postDate);
                // The time label in the layout already supplies the suffix, so it is stripped from
                // the converted string.
                timeString = timeString.replace(" ago",""); //already has " ago" labelled
                cell.postTimeTextView.setText(timeString);

                // Only a value of exactly 1 counts as premium; any other value hides both the
                // shopping bag icon and the sponsored label.
                if(post.user.hasPremiumAccount==1){
                    cell.shoppingBagIconImageView.setVisibility(View.VISIBLE);
                    cell.sponsoredTextView.setVisibility(View.VISIBLE);
                }else{
                    cell.shoppingBagIconImageView.setVisibility(View.GONE);
                    cell.sponsoredTextView.setVisibility(View.GONE);
                }

                // Order matters only for the post image: its load callback is what later draws the
                // tags, so loadTags is never called directly from here.
                loadUserProfileImage(post, cell);
                loadPostImage(post, cell);
                loadLikeImage(post, cell);
                loadLikersProfileImages(post, cell);
                loadComments(post, cell);
                // Listeners are set on every bind rather than once at inflation, so a recycled
                // row's handlers point at the current post and position.
                setCellOnClickListener(post, cell, position);
            }
        }
        return row;
    }


    /**
     * Chooses the image source from the path text: a path containing "null" gets the placeholder,
     * a path containing either of two external host markers is loaded as a full URL, and any other
     * path is treated as relative and prefixed with the app's image base. All three are cropped to
     * a circle.
     */
    private void loadUserProfileImage(Post post, final FeedCell cell) {
        // Given the placeholder resource and the target view along with the context, and attached
        // only to the two network loads.
        ProfileImageCallback profileImageCallback = new ProfileImageCallback(context, R.drawable.img_profile_placeholder, cell.userProfileImageView);

        String profileImagePath = post.user.profileImage;
        // Checks for the text "null" anywhere in the path, so a missing image arrives as that text
        // rather than as a Java null.
        if(!profileImagePath.contains("null")){
            if(profileImagePath.contains("facebook") || profileImagePath.contains("twimg"))
                Picasso.with(context).load(profileImagePath).transform(new CircleTransform()).into(cell.userProfileImageView, profileImageCallback);
            else Picasso.with(context).load("https://app.example/images/"+profileImagePath).transform(new CircleTransform()).into(cell.userProfileImageView, profileImageCallback);
        }else{
            //don't keep old cached image, so set placeholder image directly
            Picasso.with(context).load(R.drawable.img_profile_placeholder).transform(new CircleTransform()).into(cell.userProfileImageView);
        }
    }

    /**
     * Loads the post image with rounded corners, then, on success, checks the loaded view's shape;
     * a full path is detected by the text "http", anything else gets the image base prefixed.
     * Every success and error route ends in loadTags, so tags are drawn whether or not the image
     * arrives.
     */
    private void loadPostImage(final Post post, final FeedCell cell) {
        Callback callback = new Callback()
        {
            @Override
            public void onSuccess() {
                // A view wider than tall is made square: for example a 1080 by 720 view gets its
                // layout height set to 1080, and the image is loaded again so it fills the new
                // size.
                if(cell.postImageView.getWidth() > cell.postImageView.getHeight()){
                    Callback squaredImageCallback = new Callback()
                    {
                        @Override
                        public void onSuccess() {
                            // Tags are placed only after the second load, so loadTags reads the
                            // view height after the square resize.
                            loadTags(post, cell);
                        }
                        @Override
                        public void onError() {
                            loadTags(post, cell);
                        }
                    };

                    // Writes the layout params directly; the following Picasso load into the same
                    // view is what shows the image at the new size.
                    cell.postImageView.getLayoutParams().height = cell.postImageView.getWidth();

                    if(post.postImage.contains("http"))
                        Picasso.with(context).load(post.postImage).transform(new RoundedTransformation(roundedImageRadius, 0)).into(cell.postImageView, squaredImageCallback);
                    else Picasso.with(context).load("https://app.example/images/"+post.postImage).transform(new RoundedTransformation(roundedImageRadius, 0)).into(cell.postImageView, squaredImageCallback);
                }

                else{
                    loadTags(post, cell);
                }
            }
            @Override
            public void onError() {
                loadTags(post, cell);
            }
        };
        if(post.postImage.contains("http"))
            Picasso.with(context).load(post.postImage).transform(new RoundedTransformation(roundedImageRadius, 0)).into(cell.postImageView, callback);
        else Picasso.with(context).load("https://app.example/images/"+post.postImage).transform(new RoundedTransformation(roundedImageRadius, 0)).into(cell.postImageView, callback);
    }

    /**
     * Rebuilds the tag overlay from scratch each time so tags from a recycled row never remain,
     * and switches the header background to match whether tags are showing.
     */
    private void loadTags(Post post, final FeedCell cell) {
        //load tags
        if(post.showingTags){
            cell.tagsRelativeLayout.removeAllViews();
            cell.headerRelativeLayout.setBackgroundResource(R.drawable.bg_header_on);
            cell.tagsRelativeLayout.setVisibility(View.VISIBLE);

            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(metrics);
            // Horizontal positions use the screen width, not the image view width, while vertical
            // positions use the image view's current height.
            final int width = metrics.widthPixels;
            final int height = cell.postImageView.getHeight();

            for (final Tag tag : post.tags) {
                // tagX and tagY are fractions of the image area: with tagX 0.25 on a 1080 pixel
                // wide screen the tag's left margin is 270, and with tagY 0.5 on a 1080 pixel tall
                // view its top margin is 540. The casts below truncate any fraction of a pixel.
                double tagMarginLeft = tag.tagX * width;
                double tagMarginTop = tag.tagY * height;
                TagLayout tagLayout = new TagLayout(context, (int) tagMarginLeft, (int) tagMarginTop, width);
                tagLayout.setTagText(tag.tagText);
                // Only tags with a non-empty URL show a shopping bag button; tagUrl must not be
                // null here.
                if(tag.tagUrl.length() > 0)
                    tagLayout.showShoppingBagButton(true);
                else
                    tagLayout.showShoppingBagButton(false);

                // Both left and right bag buttons get the same handler, so either side reports the
                // same tag, whichever one the TagLayout shows.
                tagLayout.getLeftShoppingBagImageButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(onPostClickListener != null)
                            onPostClickListener.onShoppingBagButtonClicked(tag);
                    }
                });

                tagLayout.getRightShoppingBagImageButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(onPostClickListener != null)
                            onPostClickListener.onShoppingBagButtonClicked(tag);
                    }
                });

                // A click on the tag body is reported separately from a click on its bag buttons.
                tagLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(onPostClickListener != null)
                            onPostClickListener.onTagClicked(tag);
                    }
                });

                cell.tagsRelativeLayout.addView(tagLayout);

            }

        }else{
            // Clearing the views as well as hiding them keeps a later show from stacking new tags
            // on top of old ones.
            cell.tagsRelativeLayout.removeAllViews();
            cell.headerRelativeLayout.setBackgroundResource(R.drawable.bg_header_off);
            cell.tagsRelativeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Only a value of exactly 1 shows the liked icon; any other value shows the unliked icon.
     */
    private void loadLikeImage(Post post, final FeedCell cell) {
        if(post.hasLiked == 1) cell.likeImageView.setImageResource(R.drawable.icon_like_on);
        else cell.likeImageView.setImageResource(R.drawable.icon_like_off);
    }

    /**
     * Rebuilds the liker avatar strip from post.likes, one clickable frame per like, in list
     * order.
     */
    private void loadLikersProfileImages(Post post, final FeedCell cell) {
        // With no likes the whole liker section is hidden; its old child views are left in place
        // but are not visible.
        if(post.likes.size() > 0){
            cell.likerProfileImageLinearLayout.removeAllViews();
            cell.moreImageButton.setVisibility(View.VISIBLE);
            cell.likerRelativeLayout.setVisibility(View.VISIBLE);

            for (final Like like : post.likes) {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // The right margin spaces the avatars apart; it is read from resources on each
                // loop pass.
                int marginRight = (int)context.getResources().getDimension(R.dimen.cell_feed_marginRight_liker_image);
                layoutParams.setMargins(0, 0, marginRight, 0);

                LinearLayout profileFrameLinearLayout = new LinearLayout(context);
                profileFrameLinearLayout.setLayoutParams(layoutParams);
                profileFrameLinearLayout.setGravity(Gravity.CENTER);
                profileFrameLinearLayout.setClickable(true);
                // The frame around each avatar is the click target and reports that liker's user
                // to the listener.
                profileFrameLinearLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(onPostClickListener != null)
                            onPostClickListener.onProfileImageClicked(like.user);
                    }
                });

                ImageView likerProfileImageView = new ImageView(context);
                int imageViewSize = (int) context.getResources().getDimension(R.dimen.profileImage_size_feed_screen_liker);
                ViewGroup.LayoutParams imageViewLayoutParams = new ViewGroup.LayoutParams(imageViewSize, imageViewSize);
                likerProfileImageView.setLayoutParams(imageViewLayoutParams);
                // CENTER_CROP fills the square view before the circle transform is applied by
                // Picasso.
                likerProfileImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

                String profileImagePath = like.user.profileImage;
                ProfileImageCallback profileImageCallback = new ProfileImageCallback(context, R.drawable.img_profile_placeholder, likerProfileImageView);
                // Uses the same path rules as the author image: "null" gives the placeholder, a
                // host marker means a full URL, and anything else gets the image base prefixed.
                if(!profileImagePath.contains("null")){
                    if(profileImagePath.contains("facebook") || profileImagePath.contains("twimg"))
                        Picasso.with(context).load(profileImagePath).transform(new CircleTransform()).into(likerProfileImageView, profileImageCallback);
                    else Picasso.with(context).load("https://app.example/images/"+profileImagePath).transform(new CircleTransform()).into(likerProfileImageView, profileImageCallback);
                }else{
                    //don't keep old cached image, so set placeholder image directly
                    Picasso.with(context).load(R.drawable.img_profile_placeholder).transform(new CircleTransform()).into(likerProfileImageView);
                }

                profileFrameLinearLayout.addView(likerProfileImageView);
                cell.likerProfileImageLinearLayout.addView(profileFrameLinearLayout);
            }
        }else{
            cell.likerRelativeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Each handler captures this bind's post, cell and position, and each one does nothing if no
     * listener has been set.
     */
    private void setCellOnClickListener(final Post post, final FeedCell cell, final int position) {

        cell.shareImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onPostClickListener != null)
                    onPostClickListener.onShareClicked(post);
            }
        });
        cell.moreImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(onPostClickListener != null)
                    onPostClickListener.onMoreClicked(post);
            }
        });
        cell.userProfileImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onPostClickListener != null)
                    onPostClickListener.onProfileImageClicked(post.user);
            }
        });
        cell.postImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only flips the post's flag before reporting the click; the overlay changes when
                // the row is bound again and loadTags reads the new flag.
                post.showingTags = !post.showingTags;
                //toggle tag visibility
                if(onPostClickListener != null)
                    onPostClickListener.onPostImageClicked(post);
            }
        });
        cell.likeRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is told first, then the row is updated at once; with no listener
                // neither the callback nor the local update happens.
                if(onPostClickListener != null){
                    onPostClickListener.onLikeClicked(post, position);
                    instantlyUpdateLikersInfo(post, cell);
                }
            }
        });

        // The header and the title area both report the same post click.
        cell.headerRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onPostClickListener != null)
                    onPostClickListener.onPostClicked(post);
            }
        });

        // The comment area and the view comments text both report the same comment click.
        cell.commentRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onPostClickListener != null)
                    onPostClickListener.onCommentClicked(post);
            }
        });

        cell.viewCommentTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onPostClickListener != null)
                    onPostClickListener.onCommentClicked(post);
            }
        });

        cell.settingsImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onPostClickListener != null)
                    onPostClickListener.onSettingsClicked(post, position);
            }
        });

        cell.postTitleRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onPostClickListener != null)
                    onPostClickListener.onPostClicked(post);
            }
        });
    }

    /**
     * Shows at most the first two comments; both a positive comment count and a non-empty comments
     * list are required, otherwise the whole comment section is hidden.
     */
    private void loadComments(Post post, FeedCell cell) {
        if(post.numComments > 0 && post.comments.size() > 0){
            cell.userCommentsRelativeLayout.setVisibility(View.VISIBLE);
            Comment comment1 = post.comments.get(0);
            addEffectAndClickListenerToComment(comment1, cell.firstCommentTextView);
            // With exactly one comment the second line is hidden so a recycled row does not keep
            // an older second comment.
            if(post.comments.size() == 1){
                cell.secondCommentTextView.setVisibility(View.GONE);
            }
            else{
                cell.secondCommentTextView.setVisibility(View.VISIBLE);
                Comment comment2 = post.comments.get(1);
                addEffectAndClickListenerToComment(comment2, cell.secondCommentTextView);
            }
        }
        else{
            cell.userCommentsRelativeLayout.setVisibility(View.GONE);
        }
    }

    private void addEffectAndClickListenerToComment(final Comment comment, TextView commentTextView) {
        commentTextView.setMovementMethod(LinkMovementMethod.getInstance());
        final String username = comment.user.username;
        String original_message = comment.commentText;
        String new_message = username + " " + original_message;
        int theme_color = context.getResources().getColor(R.color.theme_color_dark_orange);

        Spannable spannable = new SpannableString(new_message);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if(onPostClickListener != null)
                    onPostClickListener.onUserInCommentClicked(username);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // link color
                ds.setColor(theme_color);
                ds.setUnderlineText(false);
            }
        };
        // The author span always starts at index 0; for the author name "ann" it covers indices 0
        // to 3, exclusive.
        spannable.setSpan(clickableSpan, 0, username.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


        // Matches an @ followed by one or more non-space characters, so trailing punctuation such
        // as a comma is captured with the name.
        String patternString = "@(\\S+)";
        Pattern p = Pattern.compile(patternString);
        Matcher m = p.matcher(new_message);

        // Each match gets its own span and handler; a mention in the author name's position could
        // also match if the name contains @.
        while (m.find()) { //make each @username mention clickable
            final String tag = m.group();
            // Removes commas from the match so the span and the reported name leave them out.
            String mention = tag.replace(",", ""); //remove the "," in case existence
            // The span skips the @: for "ann hi @bob, ok" the match "@bob," starts at 7, mention
            // becomes "@bob", posStart is 8, and posEnd is 4 + 8 - 1 = 11, so the span covers
            // "bob".
            int posStart = m.start() + 1; //+1 prevent from capturing "@"
            int posEnd = mention.length() + posStart - 1;

            clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // Reports the mention without its leading @, "bob" in that example.
                    if(onPostClickListener != null)
                        onPostClickListener.onUserInCommentClicked(mention.substring(1));
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // link color
                    ds.setColor(theme_color);
                    ds.setUnderlineText(false);
                }
            };
            spannable.setSpan(clickableSpan, posStart, posEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        commentTextView.setText(spannable);
    }

    /**
     * Flips the like state locally: a post with hasLiked 0 and 4 likes becomes hasLiked 1 with 5
     * likes, and a liked post goes back to 0 and one less. The count, icon and avatars are then
     * redrawn from the changed Post.
     */
    private void instantlyUpdateLikersInfo(Post post, FeedCell cell) {
        // Any value other than 1 counts as not liked, so it is treated as a new like.
        if(post.hasLiked != 1){
            post.hasLiked = 1; //like
            post.numLikes++;
        }else{
            post.hasLiked = 0; //unlike
            post.numLikes--;
        }
        cell.numLikesTextView.setText(Integer.toString(post.numLikes));
        instantlyUpdateLikeImage(post, cell);
        instantlyUpdateLikerProfileImages(post, cell);
    }

    /**
     * Simply reuses loadLikeImage, which reads the already flipped hasLiked value.
     */
    private void instantlyUpdateLikeImage(Post post, FeedCell cell) {
        loadLikeImage(post, cell);
    }

    /**
     * Runs after the toggle, so hasLiked not equal to 1 here means the user has just unliked: the
     * first like whose user id equals the current user's id is removed. Otherwise a new Like for
     * the current user is appended, and the avatar strip is rebuilt.
     */
    private void instantlyUpdateLikerProfileImages(Post post, FeedCell cell) {
        if(post.hasLiked != 1){
            for(Like like : post.likes){
                if(like.user.userId == UserManager.getInstance().currentUser.userId){
                    post.likes.remove(like);
                    // Leaving the loop right after the removal is required; continuing a for-each
                    // loop over an ArrayList after removing from it would throw
                    // ConcurrentModificationException.
                    break;
                }
            }
        }else{
            Like like = new Like(post.postId, UserManager.getInstance().currentUser);
            post.likes.add(like);
        }
        loadLikersProfileImages(post, cell);
    }

    /**
     * View holder for one row; its fields are filled once when the row is inflated and reused on
     * every later bind of that row.
     */
    private class FeedCell
    {
        public ImageButton shareImageButton;
        public ImageButton moreImageButton;
        public ImageButton settingsImageButton;
        public ImageView postImageView;
        public ImageView likeImageView;
        public ImageView shoppingBagIconImageView;

        public ImageView userProfileImageView;
        public RelativeLayout likeRelativeLayout;
        public RelativeLayout headerRelativeLayout;
        public RelativeLayout commentRelativeLayout;
        public RelativeLayout userCommentsRelativeLayout;
        public RelativeLayout tagsRelativeLayout;
        public RelativeLayout postTitleRelativeLayout;
        public RelativeLayout likerRelativeLayout;
        /**
         * A loading indicator that getView hides on every bind; nothing in this adapter shows it.
         */
        public RelativeLayout likeLoadingProcessCircle;
        public TextView sponsoredTextView;

        public TextView usernameTextView;
        public TextView postTitleTextView;
        public TextView numCommentsTextView;
        public TextView numLikesTextView;

        public TextView firstCommentTextView;
        public TextView secondCommentTextView;
        public TextView viewCommentTextView;

        public TextView postTimeTextView;

        public LinearLayout likerProfileImageLinearLayout;

    }

    /**
     * Receives every user action from the feed rows; the position arguments are the adapter
     * positions captured when the row was bound.
     */
    public interface OnPostClickListener {
        void onPostImageClicked(Post post);
        void onLikeClicked(Post post, int position);
        void onProfileImageClicked(User user);
        void onMoreClicked(Post post);
        void onShareClicked(Post post);
        void onSettingsClicked(Post post, int position);
        void onTagClicked(Tag tag);
        void onShoppingBagButtonClicked(Tag tag);
        void onPostClicked(Post post);
        void onUserInCommentClicked(String username);
        void onCommentClicked(Post post);
    }

    /**
     * Can be called at any time; rows already bound see the new listener on their next click
     * because handlers read the field when clicked.
     */
    public void setOnPostClickListener(OnPostClickListener onPostClickListener){
        this.onPostClickListener = onPostClickListener;
    }

}
