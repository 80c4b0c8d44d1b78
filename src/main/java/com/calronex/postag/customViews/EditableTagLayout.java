/*
 * A draggable image tag with two mirrored halves, each holding an edit field, a pulsing circle and
 * a shopping-bag button; only one half is visible at a time. After the first layout pass, a posted
 * runnable centres the tag on its anchor point, picks a side, and sets its margins. Touches on
 * either half's click view go to a gesture detector for long presses, then to moveTag, which drags
 * the tag within the image and switches halves when the tag's centre crosses the image midline.
 * Every user action goes to one optional listener.
 */
package com.calronex.postag.customViews;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calronex.postag.R;
import com.calronex.postag.models.Tag;

public class EditableTagLayout extends RelativeLayout {

    /**
     * Static, so every instance posts its first-layout positioning to the same main-thread
     * handler; it is created lazily by the first init.
     */
    private static Handler handler;

    private ImageView rightCircleImageView;
    private ImageView leftCircleImageView;

    private EditText rightTagEditText;
    private EditText leftTagEditText;

    private TextView rightPlusSign;
    private TextView leftPlusSign;

    private RelativeLayout rightShoppingBagRelativeLayout;
    private RelativeLayout leftShoppingBagRelativeLayout;

    private RelativeLayout rightRelativeLayout;
    private RelativeLayout leftRelativeLayout;

    private EditableTagLayoutListener editableTagLayoutListener;
    private boolean didLoad;

    /**
     * Raw touch position minus the tag's margins, recorded on ACTION_DOWN and used on each
     * ACTION_MOVE so the tag keeps the same offset under the finger.
     */
    private int xDelta, yDelta;

    /**
     * Anchor point in image pixels; positioning centres the tag horizontally on marginLeft and
     * uses marginTop as the top margin.
     */
    private int marginTop;
    private int marginLeft;
    /**
     * Width of the image the tag sits on; it bounds both horizontal and vertical dragging.
     */
    private int imageWidth;
    /**
     * Starts false and is only set during positioning, where it chooses which half is shown.
     */
    private boolean isPointingRight;

    private View leftClickView;
    private View rightClickView;

    /**
     * Model returned by getTag and passed to the shopping-bag callback; it is only set by the
     * five-argument constructor.
     */
    private Tag tag;

    /**
     * The only constructor that sets the anchor, image width and tag; the XML constructors leave
     * imageWidth at 0 and tag null.
     */
    public EditableTagLayout(Context context, int marginLeft, int marginTop, int imageWidth, Tag tag) {
        super(context);

        this.marginLeft = marginLeft;
        this.marginTop = marginTop;
        this.imageWidth = imageWidth;
        this.tag = tag;

        init(context);
    }

    public EditableTagLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EditableTagLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(final Context context) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Inflates with this view as parent and attachToRoot true, so the halves become children
        // of this layout and lookups run on the returned root.
        ViewGroup viewGroup = (ViewGroup) layoutInflater.inflate(R.layout.layout_editable_tag, this, true);

        // Left side
        leftPlusSign = (TextView) viewGroup.findViewById(R.id.editable_tag_left_textView_plus);
        leftTagEditText = (EditText) viewGroup.findViewById(R.id.editable_tag_left_editText);
        leftCircleImageView = (ImageView) viewGroup.findViewById(R.id.editable_tag_left_circleImageView);
        leftRelativeLayout = (RelativeLayout) viewGroup.findViewById(R.id.editable_tag_left_arrow_relativeLayout);
        leftShoppingBagRelativeLayout = (RelativeLayout) viewGroup.findViewById(R.id.editable_tag_left_relativeLayout_shoppingBag);
        leftClickView = viewGroup.findViewById(R.id.editable_tag_left_clickView);

        // Right side
        rightPlusSign = (TextView) viewGroup.findViewById(R.id.editable_tag_right_textView_plus);
        rightTagEditText = (EditText) viewGroup.findViewById(R.id.editable_tag_right_tagEditText);
        rightCircleImageView = (ImageView) viewGroup.findViewById(R.id.editable_tag_right_circleImageView);
        rightRelativeLayout = (RelativeLayout) viewGroup.findViewById(R.id.editable_tag_right_arrow_relativeLayout);
        rightShoppingBagRelativeLayout = (RelativeLayout) viewGroup.findViewById(R.id.editable_tag_right_relativeLayout_shoppingBag);
        rightClickView = viewGroup.findViewById(R.id.editable_tag_right_clickView);

        // The left half is visible by default until positioning or dragging switches sides.
        rightRelativeLayout.setVisibility(View.GONE);

        setupOnClickListener();
        setupEditTextKeyListener();
        setupTextWatcher();
        setupTouchListener();
        animateCircle(context);

        // Runs after the listeners are set up, but before onLayout can post the positioning
        // runnable, which needs the handler.
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
    }

    private void setupOnClickListener() {
        final EditableTagLayout layout = this;

        // Both halves report the same layout and tag, so callers cannot tell which button was
        // tapped.
        leftShoppingBagRelativeLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (editableTagLayoutListener != null) {
                    editableTagLayoutListener.onShoppingBagButtonClicked(layout, tag);
                }
            }
        });

        rightShoppingBagRelativeLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (editableTagLayoutListener != null) {
                    editableTagLayoutListener.onShoppingBagButtonClicked(layout, tag);
                }
            }
        });
    }

    private void setupEditTextKeyListener() {
        leftTagEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action is forwarded; other editor actions are ignored.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (editableTagLayoutListener != null) {
                        editableTagLayoutListener.onKeyboardEnterKeyClicked();
                    }
                }
                // Returning false leaves the action unconsumed, so the editor's default handling
                // for it still runs.
                return false;
            }
        });

        rightTagEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (editableTagLayoutListener != null) {
                        editableTagLayoutListener.onKeyboardEnterKeyClicked();
                    }
                }
                return false;
            }
        });

    }

    private void setupTextWatcher() {
        // Both fields report through the same callback. Copying text between halves in
        // enableOppositeEditText also fires the receiving field's watcher.
        leftTagEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable e) {
                if (editableTagLayoutListener != null) {
                    editableTagLayoutListener.onTagTextChanged(e.toString());
                }
            }
        });

        rightTagEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable e) {
                if (editableTagLayoutListener != null) {
                    editableTagLayoutListener.onTagTextChanged(e.toString());
                }
            }
        });
    }

    private void setupTouchListener() {
        final EditableTagLayout layout = this;
        // Detects long presses only; taps and drags are handled by moveTag.
        final GestureDetector gestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {

            @Override
            public void onLongPress(MotionEvent e) {
                super.onLongPress(e);

                if (editableTagLayoutListener != null) {
                    editableTagLayoutListener.onTagLongClicked(layout);
                }
            }
        });

        OnTouchListener onTouchListener = new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // The detector sees every event before moveTag, so a long press fires during a
                // hold that moveTag is also tracking.
                gestureDetector.onTouchEvent(event);
                return moveTag(event);
            }
        };

        leftClickView.setOnTouchListener(onTouchListener);
        rightClickView.setOnTouchListener(onTouchListener);
    }

    /**
     * Returns true for every event, so the click view keeps receiving the MOVE and UP events that
     * follow a DOWN.
     */
    private boolean moveTag(MotionEvent event) {
        final int X = (int) event.getRawX();
        final int Y = (int) event.getRawY();

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                RelativeLayout.LayoutParams layoutParams =
                        (RelativeLayout.LayoutParams) getLayoutParams();
                // For example, a touch at raw X 300 on a tag with leftMargin 120 gives xDelta 180,
                // so a later touch at X 350 puts the left edge at 170.
                xDelta = X - layoutParams.leftMargin;
                yDelta = Y - layoutParams.topMargin;
                break;
            }

            // Fires on every release, including at the end of a drag. Selecting all the text first
            // means typing replaces the current label.
            case MotionEvent.ACTION_UP:
                if (editableTagLayoutListener != null) {
                    getActiveEditText().selectAll();
                    editableTagLayoutListener.onTagClicked(this);
                }
                break;

            case MotionEvent.ACTION_MOVE:

                if (editableTagLayoutListener != null) {
                    // The tag moves only if its whole box stays inside the image; a move that
                    // would cross any edge is dropped rather than clamped. Nothing moves while no
                    // listener is set.
                    boolean isMarginLeftOffScreen = X - xDelta < 0;
                    boolean isMarginTopOffScreen = Y - yDelta < 0;
                    boolean isWidthOffScreen = X - xDelta + getWidth() > imageWidth;
                    // Height is also checked against imageWidth, so the allowed area is a square
                    // with sides of imageWidth.
                    boolean isHeightOffScreen = Y - yDelta + getHeight() > imageWidth;

                    int halfOfScreen = imageWidth / 2;
                    int marginLeft = X - xDelta;

                    if (!isMarginLeftOffScreen && !isMarginTopOffScreen && !isHeightOffScreen && !isWidthOffScreen) {
                        RelativeLayout.LayoutParams layoutParams =
                                (RelativeLayout.LayoutParams) getLayoutParams();

                        // If the left half is active and the centre moves into the left half of
                        // the image, the tag switches to the right half, and the reverse on the
                        // other side. With imageWidth 1000 and width 200, the left half switches
                        // once leftMargin drops below 400.
                        if (getActiveEditText().getId() == getLeftTagEditText().getId() && (getWidth() / 2 + marginLeft) < halfOfScreen) {
                            enableOppositeEditText();
                        }
                        else if (getActiveEditText().getId() == getRightTagEditText().getId() && (getWidth() / 2 + marginLeft) >= halfOfScreen) {
                            enableOppositeEditText();
                        }

                        // Changes the current LayoutParams object in place and passes it to the
                        // listener; this method does not call setLayoutParams.
                        layoutParams.leftMargin = X - xDelta;
                        layoutParams.topMargin = Y - yDelta;
                        layoutParams.rightMargin = 0;
                        layoutParams.bottomMargin = 0;

                        editableTagLayoutListener.onTagMove(this, layoutParams);
                    }

                }

                break;
        }
        return true;
    }

    private void animateCircle(Context context) {
        // load the animation
        Animation animation =
                AnimationUtils.loadAnimation(context, R.anim.pulse_animation);

        // Both circles share a single Animation instance, so they pulse in step.
        leftCircleImageView.startAnimation(animation);
        rightCircleImageView.startAnimation(animation);
    }

    public EditText getActiveEditText() {
        // The left field is active whenever the left half is visible; otherwise the right one is,
        // even when both halves are hidden.
        return leftRelativeLayout.getVisibility() == View.VISIBLE ? leftTagEditText : rightTagEditText;
    }

    public EditText getLeftTagEditText() {
        return leftTagEditText;
    }

    public EditText getRightTagEditText() {
        return rightTagEditText;
    }

    /**
     * Switches the visible half and moves the label across, so the shown text survives the switch.
     */
    public void enableOppositeEditText() {
        if (leftRelativeLayout.getVisibility() == View.VISIBLE) {
            // Empty text is not copied, so the half being shown keeps whatever text it held
            // before.
            if (leftTagEditText.getText().toString().length() > 0) {
                rightTagEditText.setText(leftTagEditText.getText().toString());
            }

            leftRelativeLayout.setVisibility(View.GONE);
            rightRelativeLayout.setVisibility(View.VISIBLE);
        }
        else {
            if (rightTagEditText.getText().toString().length() > 0) {
                leftTagEditText.setText(rightTagEditText.getText().toString());
            }

            rightRelativeLayout.setVisibility(View.GONE);
            leftRelativeLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Overrides View.getTag to return the model tag, so getTag ignores any object stored with
     * setTag.
     */
    @Override
    public Tag getTag() {
        return tag;
    }

    public void requestEditTextFocus() {
        getActiveEditText().requestFocus();
    }

    public void showShoppingBagButton(boolean isVisible) {
        if (isVisible) {
            leftShoppingBagRelativeLayout.setVisibility(View.VISIBLE);
            rightShoppingBagRelativeLayout.setVisibility(View.VISIBLE);
        }
        else {
            leftShoppingBagRelativeLayout.setVisibility(View.GONE);
            rightShoppingBagRelativeLayout.setVisibility(View.GONE);
        }
    }

    public void changeShoppingBagButtonStyle() {
        // Requires tag and its tagUrl to be non-null. A non-empty URL shows orange buttons with no
        // plus sign; an empty URL shows gray buttons with the plus sign.
        if (tag.tagUrl.length() > 0) {
            leftShoppingBagRelativeLayout.setBackgroundResource(R.drawable.bg_circle_orange);
            rightShoppingBagRelativeLayout.setBackgroundResource(R.drawable.bg_circle_orange);

            leftPlusSign.setVisibility(View.GONE);
            rightPlusSign.setVisibility(View.GONE);
        }
        else {
            leftShoppingBagRelativeLayout.setBackgroundResource(R.drawable.bg_circle_gray);
            rightShoppingBagRelativeLayout.setBackgroundResource(R.drawable.bg_circle_gray);

            leftPlusSign.setVisibility(View.VISIBLE);
            rightPlusSign.setVisibility(View.VISIBLE);
        }
    }

    public boolean isShoppingBagButtonEnabled() {
        // Both buttons normally change visibility together, so either one being visible counts as
        // enabled.
        return leftShoppingBagRelativeLayout.getVisibility() == View.VISIBLE || rightShoppingBagRelativeLayout.getVisibility() == View.VISIBLE;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // didLoad limits positioning to the first layout; posting defers it until the current
        // layout pass has finished and the measured width is known.
        if (!didLoad) {
            didLoad = true;
            handler.post(positionTagRunnable);
        }
    }

    private Runnable positionTagRunnable = new Runnable() {
        @Override
        public void run() {
            // Measured during the first layout; positioning depends on it to centre the tag and to
            // detect overflow.
            int tagWidth = getMeasuredWidth();

            int marginTop = EditableTagLayout.this.marginTop;

            // Centres the tag on the anchor. For example, an anchor at 40 with width 200 gives
            // -60.
            int marginLeft = EditableTagLayout.this.marginLeft - tagWidth / 2;


            // Check if marginLeft is at most half of imageWidth
            if (EditableTagLayout.this.marginLeft <= imageWidth / 2) {
                isPointingRight = true;
            }

            if (isPointingRight) {
                // Check if marginLeft starts off screen
                if (marginLeft < 0) {
                    // A left edge off the left side of the image is shifted right by one tag width
                    // and switched to the left half: -60 becomes 140.
                    marginLeft += tagWidth;
                    isPointingRight = false;
                }
            }
            else {
                // With imageWidth 1000, an anchor at 960 and width 200, the edge 860 overflows to
                // 1060, so it becomes 660 and uses the right half.
                if (marginLeft + tagWidth > imageWidth) {
                    isPointingRight = true;
                    marginLeft -= tagWidth;
                }
            }

            if (isPointingRight) {
                rightRelativeLayout.setVisibility(View.VISIBLE);
                leftRelativeLayout.setVisibility(View.GONE);
            }
            else {
                rightRelativeLayout.setVisibility(View.GONE);
                leftRelativeLayout.setVisibility(View.VISIBLE);
            }

            // Replaces any existing params with fresh WRAP_CONTENT ones, so only the left and top
            // margins are set.
            LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(marginLeft, marginTop, 0, 0);
            setLayoutParams(layoutParams);
        }
    };

    public void setEditableTagLayoutListener(EditableTagLayoutListener editableTagLayoutListener) {
        this.editableTagLayoutListener = editableTagLayoutListener;
    }

    /**
     * Every callback is guarded by a null check, so events that happen before a listener is set
     * are simply dropped.
     */
    public interface EditableTagLayoutListener {
        void onTagClicked(EditableTagLayout editableTagLayout);

        void onTagLongClicked(EditableTagLayout editableTagLayout);

        void onTagMove(EditableTagLayout editableTagLayout, RelativeLayout.LayoutParams layoutParams);

        void onShoppingBagButtonClicked(EditableTagLayout editableTagLayout, Tag tag);

        void onKeyboardEnterKeyClicked();

        void onTagTextChanged(String text);
    }
}
