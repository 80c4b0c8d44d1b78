/*
 * Shows a single post on its own screen, reusing the feed cell layout. onCreate binds the views,
 * reads the post id from the launching intent and starts a fetch; the fetch listener then fills in
 * the header, image, tags, likers and the first two comments. A like is applied on screen at once
 * and sent in the background. The isLikingOrUnliking flag guards the one pending request, and the
 * failure path undoes the local change. Other actions either launch another activity or call one
 * of the network clients built in initClient, and two public static flags record changes made
 * here.
 */
package com.calronex.postag.activities.feed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarevan.lib.clients.BaseClient;
import com.calronex.postag.R;
import com.calronex.postag.activities.BaseActivity;
import com.calronex.postag.activities.BrandDetailActivity;
import com.calronex.postag.activities.CommentActivity;
import com.calronex.postag.activities.LikerActivity;
import com.calronex.postag.activities.profile.ProfileActivity;
import com.calronex.postag.clients.DeletePostClient;
import com.calronex.postag.clients.FetchPostClient;
import com.calronex.postag.clients.FetchUserClient;
import com.calronex.postag.clients.LikeClient;
import com.calronex.postag.clients.ReportClient;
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

import java.util.Date;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FeedDetailActivity extends BaseActivity {
    /**
     * Set to true after a like or unlike request succeeds; nothing in this class ever sets it back
     * to false, so it outlives this activity instance.
     */
    public static boolean POST_HAS_UPDATES = false;
    /**
     * Set only when the delete request succeeds, just before the screen finishes; like the flag
     * above, this class never clears it.
     */
    public static boolean POST_IS_DELETED = false;
    /**
     * onActivityResult compares against this code to tell a return from the comment screen apart
     * from any other result.
     */
    private static final int REQUEST_CODE_COMMENT = 287;

    private FetchPostClient fetchPostClient;
    private FetchUserClient fetchUserClient;
    private LikeClient likeClient;
    private DeletePostClient deletePostClient;
    private ReportClient reportClient;

    /**
     * Starts as a placeholder that holds only the id from the intent and is replaced by the
     * fetched post. The click listeners read this field at click time, so they act on the latest
     * fetched object.
     */
    private Post post;
    private ImageButton shareImageButton, moreImageButton, settingsImageButton;
    private ImageView userProfileImageView, postImageView, likeImageView, shoppingBagIconImageView;
    private RelativeLayout headerRelativeLayout, commentRelativeLayout, userCommentsRelativeLayout,
            likerRelativeLayout, tagsRelativeLayout, likeRelativeLayout, likeLoadingProcessCircle;
    private TextView usernameTextView, postTitleTextView, numCommentsTextView, numLikesTextView, firstCommentTextView,
            secondCommentTextView, viewCommentTextView, postTimeTextView, sponsoredTextView;
    private LinearLayout likerProfileImageLinearLayout;

    /**
     * refreshComments marks a refetch caused by comment changes, so the fetch listener updates
     * only the comment count and preview. isLikingOrUnliking is true while a like or unlike
     * request is pending.
     */
    private boolean refreshComments, isLikingOrUnliking;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The feed cell layout serves as the whole screen; every view below must be looked up
        // before initVariables, because setupOnClickListener attaches listeners to them.
        setContentView(R.layout.cell_feed);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        shareImageButton = (ImageButton) findViewById(R.id.cell_feed_imageButton_share);
        moreImageButton = (ImageButton) findViewById(R.id.cell_feed_imageButton_more);
        settingsImageButton = (ImageButton) findViewById(R.id.cell_feed_imageButton_settings);
        userProfileImageView = (ImageView) findViewById(R.id.cell_feed_imageView_header_profileImage);
        postImageView = (ImageView) findViewById(R.id.cell_feed_imageView_post);
        likeImageView = (ImageView) findViewById(R.id.cell_feed_imageView_like);
        shoppingBagIconImageView = (ImageView) findViewById(R.id.cell_feed_imageView_shoppingBagIcon);
        headerRelativeLayout = (RelativeLayout) findViewById(R.id.cell_feed_relativeLayout_header);
        commentRelativeLayout = (RelativeLayout) findViewById(R.id.cell_feed_relativeLayout_comment);
        userCommentsRelativeLayout = (RelativeLayout) findViewById(R.id.cell_feed_relativeLayout_user_comments);
        likerRelativeLayout = (RelativeLayout) findViewById(R.id.cell_feed_relativeLayout_liker_profile_images);
        tagsRelativeLayout = (RelativeLayout) findViewById(R.id.cell_feed_relativeLayout_tags);
        likeRelativeLayout = (RelativeLayout) findViewById(R.id.cell_feed_relativeLayout_like);
        usernameTextView = (TextView) findViewById(R.id.cell_feed_textView_header_username);
        postTitleTextView = (TextView) findViewById(R.id.cell_feed_textView_post_title);
        numCommentsTextView = (TextView) findViewById(R.id.cell_feed_textView_number_comments);
        numLikesTextView = (TextView) findViewById(R.id.cell_feed_textView_number_likes);
        firstCommentTextView = (TextView) findViewById(R.id.cell_feed_textView_first_comment);
        secondCommentTextView = (TextView) findViewById(R.id.cell_feed_textView_second_comment);
        viewCommentTextView = (TextView) findViewById(R.id.cell_feed_textView_viewComment);
        postTimeTextView = (TextView) findViewById(R.id.cell_feed_textView_post_time);
        sponsoredTextView = (TextView) findViewById(R.id.cell_feed_textView_sponsored);
        likerProfileImageLinearLayout = (LinearLayout) findViewById(R.id.cell_feed_linearLayout_liker_profile_images);
        likeLoadingProcessCircle = (RelativeLayout) findViewById(R.id.like_loading_process_circle);

        initVariables();
        initClient();
        showProgressDialog("Loading...");
        // The id comes from the placeholder post created in initVariables; the full post arrives
        // later in the fetchPostClient listener.
        fetchPostClient.fetchPost(post.postId);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A refetch happens only when the request code matches and the comment screen reports
        // changes through its static flag; all other results go straight to super.
        if (requestCode == REQUEST_CODE_COMMENT && CommentActivity.COMMENT_HAS_UPDATES) {
            showProgressDialog("Refreshing...");
            // Tells the fetch listener to refresh only the comments instead of rebuilding the
            // whole post.
            refreshComments = true;
            fetchPostClient.fetchPost(post.postId);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including the up arrow enabled in onCreate, simply closes the screen.
        finish();
        return super.onOptionsItemSelected(item);
    }

    private void initVariables() {
        // Yields -1 when the launching intent carries no PostId extra.
        int postId = getIntent().getIntExtra("PostId", -1);
        isLikingOrUnliking = false;
        post = new Post(postId);
        setupOnClickListener();
    }

    private void setupOnClickListener() {
        shareImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onShareClicked(post);
            }
        });
        moreImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMoreClicked(post);
            }
        });
        userProfileImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onProfileImageClicked(post.user);
            }
        });
        usernameTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onProfileImageClicked(post.user);
            }
        });
        postImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // post.showingTags holds the current overlay state. The branch reads the old value
                // to decide between hiding and showing, and the value is flipped only afterwards.
                if (post.showingTags) {
                    tagsRelativeLayout.setVisibility(View.GONE);
                    headerRelativeLayout.setBackgroundResource(R.drawable.bg_header_off);
                } else {
                    tagsRelativeLayout.setVisibility(View.VISIBLE);
                    headerRelativeLayout.setBackgroundResource(R.drawable.bg_header_on);
                }
                post.showingTags = !post.showingTags;
            }
        });
        likeRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Order matters: onLikeClicked reads post.hasLiked to choose add or remove before
                // instantlyUpdateLikersInfo flips it. For example, hasLiked 0 sends addLike, and
                // then the screen shows the post as liked with the count raised by one.
                onLikeClicked(post);
                instantlyUpdateLikersInfo(post);
            }
        });
        commentRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCommentClicked(post);
            }
        });
        viewCommentTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCommentClicked(post);
            }
        });
        settingsImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSettingsClicked(post);
            }
        });
    }

    private void initClient() {
        fetchPostClient = new FetchPostClient(new BaseClient.ClientListener<Post>() {
            @Override
            public void didExecuteWithResult(Post result) {
                post = result;
                // A returned post with id 0 is treated as not found and closes the screen after
                // dismissing the dialog.
                if (post.postId == 0) {
                    dismissProgressDialog();
                    finish();
                    showToast("Post not Found!");
                } else {
                    // This is the comment-only path set up by onActivityResult. It clears the flag
                    // so that later fetches rebuild the full post again.
                    if (refreshComments) {
                        refreshComments = false;
                        numCommentsTextView.setText(Integer.toString(post.numComments));
                        loadComments();
                    } else {
                        refreshPost();
                    }
                    // Only the value 1 shows the sponsored label and shopping bag icon; any other
                    // value hides both.
                    if (post.user.hasPremiumAccount == 1) {
                        shoppingBagIconImageView.setVisibility(View.VISIBLE);
                        sponsoredTextView.setVisibility(View.VISIBLE);
                    } else {
                        shoppingBagIconImageView.setVisibility(View.GONE);
                        sponsoredTextView.setVisibility(View.GONE);
                    }
                    dismissProgressDialog();
                }
            }

            @Override
            public void didFail(String errorMessage) {
                // Restores the like icon and count and hides the like spinner, the same view state
                // that refreshPost sets on success.
                likeImageView.setVisibility(View.VISIBLE);
                numLikesTextView.setVisibility(View.VISIBLE);
                likeLoadingProcessCircle.setVisibility(View.INVISIBLE);
                dismissProgressDialog();
                showToast(errorMessage);
            }
        });

        likeClient = new LikeClient(new BaseClient.ClientListener<String>() {
            @Override
            public void didExecuteWithResult(String result) {
                // The result counts only while the flag is still set, so a result that arrives
                // after a second tap has cleared the flag is ignored.
                if (isLikingOrUnliking) {
                    POST_HAS_UPDATES = true;
                    isLikingOrUnliking = false;
                    dismissProgressDialog();
                }
            }

            @Override
            public void didFail(String errorMessage) {
                dismissProgressDialog();
                showToast(errorMessage);
                // Undoes the change already shown on screen by toggling again; for example, a like
                // that raised the count from 10 to 11 returns it to 10 and removes the user's
                // avatar.
                if (isLikingOrUnliking) {
                    isLikingOrUnliking = false;
                    instantlyUpdateLikersInfo(post);
                }
            }
        });

        deletePostClient = new DeletePostClient(new BaseClient.ClientListener() {
            @Override
            public void didExecuteWithResult(Object result) {
                // The static flag is set before finishing, so it already holds true when this
                // screen closes.
                POST_IS_DELETED = true;
                finish();
                dismissProgressDialog();
            }

            @Override
            public void didFail(String errorMessage) {
                dismissProgressDialog();
                showToast(errorMessage);
            }
        });

        reportClient = new ReportClient(new BaseClient.ClientListener<String>() {
            @Override
            public void didExecuteWithResult(String result) {
                dismissProgressDialog();
                showToast(result);
            }

            @Override
            public void didFail(String errorMessage) {
                dismissProgressDialog();
                showToast(errorMessage);
            }
        });

        fetchUserClient = new FetchUserClient(new BaseClient.ClientListener<User>() {
            @Override
            public void didExecuteWithResult(User result) {
                dismissProgressDialog();
                // A user id of zero or below means no user matched the requested name.
                if (result.userId > 0) {
                    Intent intent = new Intent(FeedDetailActivity.this, ProfileActivity.class);
                    intent.putExtra("UserId", result.userId);
                    startActivity(intent);
                } else {
                    showToast("User not found!");
                }
            }
            @Override
            public void didFail(String errorMessage) {
                dismissProgressDialog();
                showToast(errorMessage);
            }
        });
    }

    private void refreshPost() {
        if (post != null) {
            usernameTextView.setText(post.user.username);
            postTitleTextView.setText(post.postTitle);
            numCommentsTextView.setText(Integer.toString(post.numComments));
            numLikesTextView.setText(Integer.toString(post.numLikes));
            likeImageView.setVisibility(View.VISIBLE);
            numLikesTextView.setVisibility(View.VISIBLE);
            likeLoadingProcessCircle.setVisibility(View.INVISIBLE);
            // postEpoch is multiplied by 1000, treating it as seconds, since Date expects
            // milliseconds.
            Date postDate = new Date(post.postEpoch * 1000);
            // Strips any " ago" text from the relative time string before it is shown.
            String timeString = TimeStringConversion.getTimeString(postDate).replace(" ago", "");
            postTimeTextView.setText(timeString);

            // Each of these loaders reads the freshly fetched post field; loadPostImage places the
            // tags only after the image has loaded.
            loadUserProfileImage();
            loadPostImage();
            loadLikeImage();
            loadLikersProfileImages();
            loadComments();
        }
    }

    private void loadUserProfileImage() {
        ProfileImageCallback profileImageCallback = new ProfileImageCallback(this,
                R.drawable.img_profile_placeholder, userProfileImageView);
        // A value containing "null" anywhere gets the placeholder without a callback. Values
        // containing either of the two host markers are loaded as full URLs, and anything else is
        // treated as a file name under the app's image base path.
        if (!post.user.profileImage.contains("null")) {
            if (post.user.profileImage.contains("facebook") || post.user.profileImage.contains("twimg")) {
                Picasso.with(this).load(post.user.profileImage).transform(new CircleTransform()).into(
                        userProfileImageView, profileImageCallback);
            } else {
                Picasso.with(this).load("https://cdn.images.example/Postag/" + post.user.profileImage).transform(
                        new CircleTransform()).into(userProfileImageView, profileImageCallback);
            }
        } else {
            Picasso.with(this).load(R.drawable.img_profile_placeholder).transform(new CircleTransform()).into(
                    userProfileImageView);
        }
    }

    private void loadPostImage() {
        final Context activity = this;
        Callback callback = new Callback() { //Use this callback to get the after-loaded image view width in order to align tags in right place
            @Override
            public void onSuccess() {
                // A landscape image has its height forced to its width and is loaded again, so the
                // tags are laid out on a square view. For example, a 1080x720 view gets height
                // 1080, reloads, and then calls loadTags.
                if (postImageView.getWidth() > postImageView.getHeight()) {
                    Callback secondCallback = new Callback() {
                        @Override
                        public void onSuccess() {
                            loadTags();
                        }

                        @Override
                        public void onError() {}
                    };
                    postImageView.getLayoutParams().height = postImageView.getWidth();
                    // A value containing "http" is used as a full URL; otherwise it is appended to
                    // the image base path.
                    if (post.postImage.contains("http")) {
                        Picasso.with(activity).load(post.postImage).transform(
                                new RoundedTransformation(20, 0)).into(
                                postImageView, secondCallback);
                    } else {
                        Picasso.with(activity).load("https://cdn.images.example/Postag/" + post.postImage).transform(
                                new RoundedTransformation(20, 0)).into(
                                postImageView, secondCallback);
                    }
                } else {
                    loadTags();
                }
            }

            @Override
            public void onError() {}
        };

        if (post.postImage.contains("http")) {
            Picasso.with(this).load(post.postImage).transform(
                    new RoundedTransformation(20, 0)).into(
                    postImageView, callback);
        } else {
            Picasso.with(this).load("https://cdn.images.example/Postag/" + post.postImage).transform(
                    new RoundedTransformation(20, 0)).into(
                    postImageView, callback);
        }
    }

    private void loadTags() {
        // Both coordinates are scaled by the width, since tagX and tagY are fractions of the image
        // side. For example, width 1000, tagX 0.25 and tagY 0.4 give margins of 250 and 400.
        int width = postImageView.getWidth();
        boolean hasPremium = post.user.hasPremiumAccount == 1;
        for (final Tag tag : post.tags) {
            double tagMarginLeft = (tag.tagX * width);
            double tagMarginTop = (tag.tagY * width);
            TagLayout tagLayout = new TagLayout(this, (int) tagMarginLeft, (int) tagMarginTop, width);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins((int) tagMarginLeft, (int) tagMarginTop, 0, 0);
            tagLayout.setLayoutParams(params);
            tagLayout.setTagText(tag.tagText);
            // The shopping bag button shows only for a premium author and a tag with a non-empty
            // URL.
            if (hasPremium && tag.tagUrl.length() > 0) {
                tagLayout.showShoppingBagButton(true);
            } else {
                tagLayout.showShoppingBagButton(false);
            }
            // Both bag buttons open the tag's URL, while a tap on the tag body opens the brand
            // detail screen.
            tagLayout.getLeftShoppingBagImageButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onShoppingBagButtonClicked(tag);
                }
            });
            tagLayout.getRightShoppingBagImageButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onShoppingBagButtonClicked(tag);
                }
            });
            tagLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTagClicked(tag);
                }
            });
            tagsRelativeLayout.addView(tagLayout);
        }
    }

    private void loadLikeImage() {
        if (post.hasLiked == 1) {
            likeImageView.setImageResource(R.drawable.icon_like_on);
        } else {
            likeImageView.setImageResource(R.drawable.icon_like_off);
        }
    }

    private void loadLikersProfileImages() {
        // With no likes the whole liker row is hidden, and the more button keeps its current
        // visibility.
        if (post.likes.size() <= 0) {
            likerRelativeLayout.setVisibility(View.GONE);
        } else {
            // Clears the old avatars first, because this runs again after every on-screen like
            // toggle; without it the avatars would pile up.
            likerProfileImageLinearLayout.removeAllViews();
            moreImageButton.setVisibility(View.VISIBLE);
            likerRelativeLayout.setVisibility(View.VISIBLE);
            for (final Like like : post.likes){
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                // The margin is read from a dimension resource, giving the spacing to the right of
                // each avatar.
                int paddingRight = (int) getResources().getDimension(R.dimen.cell_feed_marginRight_liker_image);
                layoutParams.setMargins(0, 0, paddingRight, 0);
                LinearLayout linearLayout = new LinearLayout(FeedDetailActivity.this);
                linearLayout.setLayoutParams(layoutParams);
                linearLayout.setGravity(Gravity.CENTER);
                linearLayout.setClickable(true);
                // Each avatar opens that liker's profile; onProfileImageClicked ignores the
                // current user's own avatar.
                linearLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onProfileImageClicked(like.user);
                    }
                });

                ImageView imageView = new ImageView(FeedDetailActivity.this);
                int imageViewSize = (int) getResources().getDimension(R.dimen.profileImage_size_feed_screen_liker);
                imageView.setLayoutParams(new ViewGroup.LayoutParams(imageViewSize, imageViewSize));
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

                // Uses the same URL rules as the header image: "null" gives the placeholder,
                // host-marker values load as full URLs, and others go under the base path.
                String profile_image = like.user.profileImage;
                ProfileImageCallback profileImageCallback = new ProfileImageCallback(this,
                        R.drawable.img_profile_placeholder, imageView);
                if (!profile_image.contains("null")) {
                    if (profile_image.contains("facebook") || profile_image.contains("twimg")) {
                        Picasso.with(this).load(profile_image).transform(new CircleTransform()).into(
                                imageView, profileImageCallback);
                    } else {
                        Picasso.with(this).load("https://cdn.images.example/Postag/" + profile_image).transform(
                                new CircleTransform()).into(imageView, profileImageCallback);
                    }
                } else {
                    Picasso.with(this).load(R.drawable.img_profile_placeholder).transform(
                            new CircleTransform()).into(imageView);
                }
                linearLayout.addView(imageView);
                likerProfileImageLinearLayout.addView(linearLayout);
            }
        }
    }

    private void loadComments() {
        // numComments alone decides how many previews show, so post.comments must hold at least
        // the first one or two entries. For example, numComments 5 shows entries 0 and 1 only.
        if (post.numComments == 0) {
            userCommentsRelativeLayout.setVisibility(View.GONE);
        } else {
            userCommentsRelativeLayout.setVisibility(View.VISIBLE);
            Comment firstComment = post.comments.get(0);
            addEffectAndClickListenerToComment(firstComment, firstCommentTextView);
            if (post.numComments == 1) {
                secondCommentTextView.setVisibility(View.GONE);
            } else {
                secondCommentTextView.setVisibility(View.VISIBLE);
                Comment secondComment = post.comments.get(1);
                addEffectAndClickListenerToComment(secondComment, secondCommentTextView);
            }
        }
    }

    private void addEffectAndClickListenerToComment(Comment comment, TextView commentTextView) {
        // LinkMovementMethod is needed for the ClickableSpans below to receive taps.
        commentTextView.setMovementMethod(LinkMovementMethod.getInstance());

        final String username = comment.user.username;
        String message = comment.commentText;

        String finalString = username + " " + message;
        final int theme_color = FeedDetailActivity.this.getResources().getColor(R.color.theme_color_dark_orange);

        Spannable spannable = new SpannableString(finalString);
        ClickableSpan cs = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                onUserInCommentClicked(username);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(theme_color);
                ds.setUnderlineText(false);
            }
        };
        // The author's name always sits at the start of the string, so its span runs from 0 to the
        // name length.
        int posStartOne = 0;
        int posEndOne = posStartOne + username.length();
        spannable.setSpan(cs, posStartOne, posEndOne, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Mentions are matched across the whole string. For example, "ann hi @bob, ok" matches
        // "@bob," at index 7.
        String patternString = "@(\\S+)";
        Pattern pattern = Pattern.compile(patternString);
        Matcher matcher = pattern.matcher(finalString);
        while (matcher.find()) {
            // Only commas are removed from the match; other trailing punctuation stays in the
            // name. In the example the match becomes "@bob", which has length 4.
            final String tagged_user = matcher.group().replace(",", "");
            int posStart = matcher.start() + 1;
            // posStart skips the "@", and posEnd is the start plus the cleaned length minus one.
            // In the example that is 8 to 11, so only "bob" is styled.
            int posEnd = posStart + tagged_user.length() - 1;
            ClickableSpan cs2 = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // Drops the leading "@" so the lookup receives the bare name.
                    onUserInCommentClicked(tagged_user.substring(1));
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(theme_color);
                    ds.setUnderlineText(false);
                }
            };
            spannable.setSpan(cs2, posStart, posEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        commentTextView.setText(spannable);
    }

    private void instantlyUpdateLikersInfo(Post post) {
        // Any value other than 1 counts as not liked, so the toggle always leaves either 0 or 1.
        if (post.hasLiked != 1) {
            post.hasLiked = 1;
            post.numLikes++;
        } else {
            post.hasLiked = 0;
            post.numLikes--;
        }
        numLikesTextView.setText(Integer.toString(post.numLikes));
        instantlyUpdateLikeImage();
        instantlyUpdateLikerProfileImages(post);
    }

    private void instantlyUpdateLikeImage() {
        loadLikeImage();
    }

    private void instantlyUpdateLikerProfileImages(Post post) {
        if (post.hasLiked != 1) {
            for (Like like : post.likes) {
                // Removes the first like by the current user. The break is required, because
                // continuing a for-each loop after remove would throw
                // ConcurrentModificationException.
                if (like.user.userId == UserManager.getInstance().currentUser.userId) {
                    post.likes.remove(like);
                    break;
                }
            }
        } else {
            // The new like is appended, so the user's avatar appears last in the row after
            // loadLikersProfileImages rebuilds it.
            Like newLike = new Like(post.postId, UserManager.getInstance().currentUser);
            post.likes.add(newLike);
        }
        loadLikersProfileImages();
    }

    public void onShareClicked(Post post) {
        String subject = "Check out Postag";
        String basicText = getResources().getString(R.string.sharing_message);
        String appStoreUrl = "http://203.0.113.10/Store/AppStore.php";
        // The share text is the sharing string resource followed by a store link.
        String text = basicText + appStoreUrl;
        String imageUrl;
        // The share image URL follows the same full-URL or base-path rule as loadPostImage.
        if (post.postImage.contains("http")) {
            imageUrl = post.postImage;
        } else {
            imageUrl = "https://cdn.images.example/Postag/" + post.postImage;
        }
        shareSheet(subject, text, imageUrl);
    }

    public void onMoreClicked(Post post) {
        Intent intent = new Intent();
        // The liker list screen receives only the post id.
        intent.putExtra("PostId", post.postId);
        launchActivityWithExtras(LikerActivity.class, intent);
    }

    public void onProfileImageClicked(User user) {
        // Taps on the current user's own avatar or name do nothing.
        if (user.userId != UserManager.getInstance().currentUser.userId) {
            Intent intent = new Intent(this, ProfileActivity.class);
            intent.putExtra("UserId", user.userId);
            startActivity(intent);
        }
    }

    public void onLikeClicked(Post post) {
        if (!isLikingOrUnliking) {
            isLikingOrUnliking = true;
            // Value 0 sends an add and 1 sends a remove; any other value sends nothing.
            switch (post.hasLiked) {
                case  0:
                    likeClient.addLike(UserManager.getInstance().currentUser, post.postId);
                    break;
                case 1:
                    likeClient.removeLike(UserManager.getInstance().currentUser, post.postId);
                    break;
                default:
                    dismissProgressDialog();
                    break;
            }
        } else {
            // A second tap while a request is pending cancels it. The caller's
            // instantlyUpdateLikersInfo then flips the screen back; for example, the first tap
            // moves 10 to 11, and an early second tap returns it to 10.
            isLikingOrUnliking = false;
            likeClient.cancelRequest();
        }
    }

    public void onCommentClicked(Post post) {
        Intent intent = new Intent();
        intent.putExtra("PostId", post.postId);
        // Started for a result, so onActivityResult can refresh the comment preview when this
        // screen returns.
        launchActivityForResultWithExtras(CommentActivity.class, intent, REQUEST_CODE_COMMENT);
    }

    public void onUserInCommentClicked(String username) {
        // The user's own name opens their profile directly, and the post author's name does
        // nothing. Any other name is looked up by name, and the fetchUserClient listener opens the
        // profile.
        if (username.equals(UserManager.getInstance().currentUser.username)) {
            Intent intent = new Intent(this, ProfileActivity.class);
            intent.putExtra("UserId", UserManager.getInstance().currentUser.userId);
            startActivity(intent);
        } else if (!username.equals(post.user.username)){
            showProgressDialog("Loading...");
            fetchUserClient.fetchUserTaggedWithName(username);
        }
    }

    public void onSettingsClicked(final Post post) {
        // The report dialog is for posts by other users; for the user's own post, a delete
        // confirmation is shown instead.
        if (post.user.userId != UserManager.getInstance().currentUser.userId) {
            showReportPopup(post);
        } else {
            AlertDialog.Builder deleteBuilder = new AlertDialog.Builder(this);
            deleteBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    //Do nothing
                }
            });
            deleteBuilder.setTitle("Delete Post?");
            deleteBuilder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    showProgressDialog("Deleting post...");
                    // On success, the deletePostClient listener sets POST_IS_DELETED and closes
                    // this screen.
                    deletePostClient.deletePost(post);
                }
            });
            deleteBuilder.create();
            deleteBuilder.show();
        }
    }

    public void onShoppingBagButtonClicked(Tag tag) {
        // The tag URL is opened by whatever app handles an ACTION_VIEW intent for it.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(tag.tagUrl));
        startActivity(browserIntent);
    }

    public void onTagClicked(Tag tag) {
        Intent intent = new Intent();
        intent.putExtra("BrandId", tag.brandId);
        intent.putExtra("TagText", tag.tagText);
        // The enum-like tag fields are passed as their getType codes rather than as objects.
        intent.putExtra("GenderType", tag.genderType.getType());
        intent.putExtra("SeasonType", tag.seasonType.getType());
        intent.putExtra("ClothingType", tag.clothingType.getType());
        launchActivityWithExtras(BrandDetailActivity.class, intent);
    }

    private void showReportPopup(final Post post) {
        final EditText inputEditText = new EditText(this);
        String message = "Why would you like to report this user or content?";
        AlertDialog.Builder reportBuilder = new AlertDialog.Builder(this);
        reportBuilder.setTitle("Report?");
        reportBuilder.setMessage(message);
        reportBuilder.setView(inputEditText);
        reportBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //Do nothing
            }
        });
        reportBuilder.setPositiveButton("Send", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String text = inputEditText.getText().toString();
                // Only text under 800 characters is sent; 800 or more shows a toast and sends
                // nothing.
                if (text.length() < 800) {
                    // The version stays empty if the package lookup fails, and the report is still
                    // sent.
                    String appVersion = "";
                    try {
                        PackageInfo pInfo = FeedDetailActivity.this.getPackageManager().getPackageInfo(
                                getPackageName(), 0);
                        appVersion = pInfo.versionName;
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    showProgressDialog("Reporting...");
                    // The report carries the current user, the post id, the typed reason, a fixed
                    // source label and the app version.
                    reportClient.report(UserManager.getInstance().currentUser, post.postId, text,
                            "Reporting From Post Screen", appVersion);
                } else {
                    showToast("Text too long");
                }
            }
        });
        reportBuilder.create();
        reportBuilder.show();
    }
}
