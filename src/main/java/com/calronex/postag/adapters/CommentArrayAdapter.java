/*
 * Binds a list of comments to list rows in reverse index order, reusing inflated rows through a
 * view holder stored as each row's tag. Each row shows a round profile image, an optional attached
 * image, a relative time, the username and the comment text, in which every @-word becomes a
 * tappable span. Profile taps, row long presses and taps on tagged names all go to one listener
 * set through setOnCommentClickListener, and nothing happens while it is unset. The context must
 * be an Activity, because getView casts it to get an inflater.
 */
package com.calronex.postag.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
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
import com.calronex.postag.models.Comment;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommentArrayAdapter extends ArrayAdapter<Comment> {
    private Context context;
    private int layoutResourceId;
    private ArrayList<Comment> commentArrayList;
    private OnCommentClickListener onCommentClickListener;

    /**
     * The base adapter gets no items, so the count and every lookup come from commentArrayList
     * through getCount and getView.
     */
    public CommentArrayAdapter(Context context, int resource, ArrayList<Comment> commentArrayList){
        super(context, resource);

        this.context = context;
        this.layoutResourceId = resource;
        this.commentArrayList = commentArrayList;
    }

    @Override
    public int getCount() {
        return this.commentArrayList.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        View row = convertView;

        // newest comments are shown first
        int reversePosition = (this.commentArrayList.size() - position) - 1;

        CommentCell commentCell;

        // A new row is inflated against the parent but not attached to it, and its holder goes
        // into the tag so reused rows skip the findViewById lookups.
        if(row == null){
            commentCell = new CommentCell();

            LayoutInflater inflater = ((Activity)this.context).getLayoutInflater();
            row = inflater.inflate(this.layoutResourceId, parent, false);

            commentCell.profileImageView = (ImageView)row.findViewById(R.id.cell_comment_imageView_profile);
            commentCell.commentImageView = (ImageView)row.findViewById(R.id.cell_comment_imageView_comment_image);
            commentCell.timeTextView = (TextView)row.findViewById(R.id.cell_comment_textView_time);
            commentCell.usernameTextView = (TextView)row.findViewById(R.id.cell_comment_textView_username);
            commentCell.commentTextView = (TextView)row.findViewById(R.id.cell_comment_textView_comment);

            row.setTag(commentCell);
        } else {
            commentCell = (CommentCell)row.getTag();
        }

        final Comment comment = this.commentArrayList.get(reversePosition);
        if(comment != null){
            ProfileImageCallback callback = new ProfileImageCallback(this.context,
                    R.drawable.img_profile_placeholder, commentCell.profileImageView);
            // A profile value containing "null" anywhere gets the placeholder; values containing
            // "facebook" or "twimg" are loaded as full URLs, and all others are treated as file
            // names under the media base URL.
            if(!comment.user.profileImage.contains("null")) {
                if (comment.user.profileImage.contains("facebook") || comment.user.profileImage.contains("twimg")) {
                    Picasso.with(this.context).load(comment.user.profileImage)
                            .transform(new CircleTransform())
                            .into(commentCell.profileImageView, callback);
                } else {
                    Picasso.with(this.context).load("https://media.example/files/" + comment.user.profileImage)
                            .transform(new CircleTransform())
                            .into(commentCell.profileImageView, callback);
                }
            } else {
                Picasso.with(this.context).load(R.drawable.img_profile_placeholder)
                        .transform(new CircleTransform())
                        .into(commentCell.profileImageView);
            }

            // Visibility is set in both branches because a reused row could still show the image
            // from the comment it held before.
            if(comment.commentImageUrl != null && comment.commentImageUrl.length() > 0){
                commentCell.commentImageView.setVisibility(View.VISIBLE);
                Picasso.with(this.context).load("https://media.example/files/" + comment.commentImageUrl)
                        .into(commentCell.commentImageView);
            } else {
                commentCell.commentImageView.setVisibility(View.GONE);
            }

            // The epoch is in seconds while Date takes milliseconds, so 1000 seconds becomes
            // 1,000,000 milliseconds.
            Date time = new Date(comment.commentEpoch * 1000);
            commentCell.timeTextView.setText(TimeStringConversion.getTimeString(time));
            commentCell.usernameTextView.setText(comment.user.username);
            addEffectAndClickListenerToComment(comment, commentCell.commentTextView);

            // Listeners are attached again on every bind so a reused row reports the comment it
            // now shows, not the one it was created for.
            commentCell.profileImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(onCommentClickListener != null){
                        onCommentClickListener.onCommentClicked(comment);
                    }
                }
            });

            row.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if(onCommentClickListener != null){
                        onCommentClickListener.onCommentLongClicked(comment);
                    }
                    // Returning true consumes the long press so no further long-click handling
                    // runs.
                    return true;
                }
            });
        }

        return row;
    }

    /**
     * Rebuilds the whole text as a new spannable on each bind, so spans from a previous comment
     * never carry over to a reused row.
     */
    private void addEffectAndClickListenerToComment(Comment comment, TextView commentTextView){
        // Without a link movement method the clickable spans would be drawn but would never
        // receive taps.
        commentTextView.setMovementMethod(LinkMovementMethod.getInstance());
        final int theme_color = context.getResources().getColor(R.color.theme_color_dark_orange);
        String message = comment.commentText;
        Spannable commentSpannable = new SpannableString(message);
        String patternString = "@(\\S+)";
        Pattern pattern = Pattern.compile(patternString);
        Matcher matcher = pattern.matcher(message);

        while(matcher.find()) {
            // get matched string
            final String taggedUser = matcher.group().replace(",", "");  // clicked string
            // For "hi @bob, ok" the match "@bob," starts at 3 and becomes "@bob" after comma
            // removal, so posStart is 4 and posEnd is 4 + 4 - 1 = 7.
            final int posStart = matcher.start() + 1;
            final int posEnd = posStart + taggedUser.length() - 1;
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if(onCommentClickListener != null){
                        // Dropping the leading "@" hands the listener "bob" for the example match.
                        onCommentClickListener.onUserInCommentClicked(taggedUser.substring(1));
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(theme_color);
                    ds.setUnderlineText(false); // set to false to remove underline
                }
            };

            // The span over characters 4 to 6 covers "bob" alone, leaving out the "@" and the
            // trailing comma.
            commentSpannable.setSpan(clickableSpan, posStart, posEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        commentTextView.setText(commentSpannable);
    }

    public void setOnCommentClickListener(OnCommentClickListener onCommentClickListener){
        this.onCommentClickListener = onCommentClickListener;
    }

    /**
     * Holds a row's child views so binding can set them directly on reuse.
     */
    public class CommentCell{
        public TextView timeTextView;
        public TextView usernameTextView;
        public TextView commentTextView;
        public ImageView profileImageView;
        public ImageView commentImageView;
    }

    /**
     * Receives a tagged name without its "@", or the comment whose profile image was tapped or
     * whose row was long-pressed.
     */
    public interface OnCommentClickListener{
        void onUserInCommentClicked(String username);
        void onCommentClicked(Comment comment);
        void onCommentLongClicked(Comment comment);
    }
}
