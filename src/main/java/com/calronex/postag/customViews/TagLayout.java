/*
 * Shows a tag label with a pulsing circle pointing at one spot on an image, using two mirrored
 * variants from one inflated layout. Construction starts the pulse and hides the right variant.
 * After the first layout pass, a runnable posted on a shared main-thread handler reads the
 * measured sizes, picks a side, shows that variant only and sets margins that place the tag in its
 * parent. Text and shopping-bag visibility are written to both variants, so the chosen side always
 * matches.
 */
package com.calronex.postag.customViews;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calronex.postag.R;

public class TagLayout extends RelativeLayout {

    private ImageView leftCircleImageView, rightCircleImageView;
    private ImageButton leftShoppingBagImageButton, rightShoppingBagImageButton;
    private RelativeLayout leftRelativeLayout, rightRelativeLayout;
    private TextView leftTagTextView, rightTagTextView;

    private TagClickListener tagClickListener;
    /**
     * Tag point coordinates and image width in pixels, from the first constructor. The
     * attribute-set constructors leave all three at zero.
     */
    private int marginLeft, marginTop, imageWidth;
    private boolean isPointingRight;
    /**
     * Makes onLayout post the positioning once per instance, although setLayoutParams in the
     * runnable causes more layout passes.
     */
    private boolean didLoad;
    /**
     * Shared by every TagLayout and created lazily on the main looper, so the positioning runnable
     * runs on the UI thread.
     */
    private static Handler handler;


    public TagLayout(Context context, int marginLeft, int marginTop, int imageWidth) {
        super(context);
        this.marginLeft = marginLeft;
        this.marginTop = marginTop;
        this.imageWidth = imageWidth;
        init(context);
    }

    public TagLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TagLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    //region init tag

    private void init(Context context) {
        View mainView = LayoutInflater.from(context).inflate(R.layout.layout_tag, this, true);

        leftTagTextView = (TextView) mainView.findViewById(R.id.left_tagTextView);
        leftCircleImageView = (ImageView) mainView.findViewById(R.id.left_circleImageView);
        leftShoppingBagImageButton = (ImageButton) mainView.findViewById(R.id.left_imageButton_shoppingBag);
        leftRelativeLayout = (RelativeLayout) mainView.findViewById(R.id.left_arrow_relativeLayout);

        rightTagTextView = (TextView) mainView.findViewById(R.id.right_tagTextView);
        rightCircleImageView = (ImageView) mainView.findViewById(R.id.right_circleImageView);
        rightShoppingBagImageButton = (ImageButton) mainView.findViewById(R.id.right_imageButton_shoppingBag);
        rightRelativeLayout = (RelativeLayout) mainView.findViewById(R.id.right_arrow_relativeLayout);

        // Only the left variant starts visible; getActiveTextView and the circle-height checks
        // rely on this until positioning picks a side.
        rightRelativeLayout.setVisibility(View.GONE);

        animateCircle(context);

        //init handler on main thread
        if (handler == null)
            handler = new Handler(Looper.getMainLooper());
    }

    private void animateCircle(Context context) {
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.pulse_animation);

        //set animation
        leftCircleImageView.startAnimation(animation);
        rightCircleImageView.startAnimation(animation);
    }

    /**
     * Writes both text views, so the text is right whichever variant positioning later shows.
     */
    public void setTagText(String text) {
        leftTagTextView.setText(text);
        rightTagTextView.setText(text);
    }

    /**
     * Returns the left text view unless the left container is hidden, which happens only when
     * positioning chooses the right side.
     */
    public TextView getActiveTextView() {
        return leftRelativeLayout.getVisibility() == View.VISIBLE
                ? leftTagTextView : rightTagTextView;
    }

    public ImageButton getLeftShoppingBagImageButton() {
        return leftShoppingBagImageButton;
    }

    public ImageButton getRightShoppingBagImageButton() {
        return rightShoppingBagImageButton;
    }

    //show / hide shopping bag button
    public void showShoppingBagButton(boolean isVisible) {
        if (isVisible) {
            leftShoppingBagImageButton.setVisibility(View.VISIBLE);
            rightShoppingBagImageButton.setVisibility(View.VISIBLE);
        } else {
            leftShoppingBagImageButton.setVisibility(View.GONE);
            rightShoppingBagImageButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Posting defers the work until this layout pass ends, when measured width and child
        // heights hold real values, and keeps setLayoutParams out of onLayout.
        if (!didLoad) {
            didLoad = true;
            //position the tag once, after the first layout pass
            handler.post(positionTagRunnable);
        }
    }

    //endregion

    //region ShoppingBagClickListener

    public void setTagClickListener(TagClickListener listener) {
        this.tagClickListener = listener;
    }

    public interface TagClickListener {

        void onTagClicked();

        void onShoppingBagClicked();
    }

    //endregion

    private Runnable positionTagRunnable = new Runnable() {

        @Override
        public void run() {
            int tagWidth = getMeasuredWidth();
            // Vertical example: marginTop 400 with a 60-pixel-high text view gives 400 - 30 = 370.
            int cellMarginLeft, cellMarginTop;

            //center tag vertically on the tag position
            cellMarginTop = marginTop - getActiveTextView().getHeight() / 2;

            // Points in the left half of the image (integer division) get the tag on their right;
            // others get it on their left.
            if (marginLeft <= imageWidth / 2) { //put tag to right of tag position
                // Uses the circle laid out with a non-zero height, since the one inside a GONE
                // container measures zero.
                if (leftCircleImageView.getHeight() > 0)
                    //subtract half of tag width, add circleImage width
                    cellMarginLeft = marginLeft - tagWidth / 2 + leftCircleImageView.getWidth();
                else
                    cellMarginLeft = marginLeft - tagWidth / 2 + rightCircleImageView.getWidth();

                // Example: marginLeft 300, tagWidth 200, circle width 20 gives 300 - 100 + 20 =
                // 220.
                isPointingRight = true;
            } else {//put tag to left of tag position
                if (leftCircleImageView.getHeight() > 0)
                    //subtract half of tag width, and circleImage width
                    cellMarginLeft = marginLeft - tagWidth / 2 - leftCircleImageView.getWidth();
                else
                    cellMarginLeft = marginLeft - tagWidth / 2 - rightCircleImageView.getWidth();
            }

            //last check to make sure tag is in bounds
            if (isPointingRight) {
                //tag is to the right, check if tag moves of screen to left
                if (cellMarginLeft < 0) {
                    // Flips sides by one tag width: marginLeft 50, tagWidth 200, circle 20 gives
                    // -30, which becomes 170, pointing left.
                    cellMarginLeft += tagWidth;
                    isPointingRight = false;
                }
            } else {
                //tag is to the left, check if tag moves of screen to right
                if (cellMarginLeft + tagWidth > imageWidth) {
                    // Mirror case: marginLeft 950, imageWidth 1000, tagWidth 200, circle 20 gives
                    // 830; 830 + 200 exceeds 1000, so it becomes 630, pointing right.
                    isPointingRight = true;
                    cellMarginLeft -= tagWidth;
                }
            }

            if (isPointingRight) {
                rightRelativeLayout.setVisibility(View.VISIBLE);
                leftRelativeLayout.setVisibility(View.GONE);
            } else {
                rightRelativeLayout.setVisibility(View.GONE);
                leftRelativeLayout.setVisibility(View.VISIBLE);
            }

            // Fresh wrap-content params, so the tag's place comes only from the computed left and
            // top margins.
            RelativeLayout.LayoutParams params = new LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(cellMarginLeft, cellMarginTop, 0, 0);

            setLayoutParams(params);
        }
    };
}
