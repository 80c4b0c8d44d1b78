/*
 * Inflates the tutorial popup layout into this view and forwards taps on its OK button to an
 * optional listener set by the host. All three constructors run the same setup, and a tap before
 * any listener is set does nothing.
 */
package com.calronex.postag.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.calronex.postag.R;

public class TutorialPopup extends RelativeLayout {

    private OnButtonClickListener onButtonClickListener;

    public TutorialPopup(Context context) {
        super(context);
        baseInit(context);
    }

    public TutorialPopup(Context context, AttributeSet attrs) {
        super(context, attrs);
        baseInit(context);
    }

    public TutorialPopup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        baseInit(context);
    }

    public void baseInit(Context context) {
        View mainView = LayoutInflater.from(context).inflate(R.layout.popup_tutorial, this, true);

        //find view elements
        Button okButton = (Button) mainView.findViewById(R.id.popup_tutorial_button);
        okButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so one set after construction still gets
                // later taps.
                if (onButtonClickListener != null)
                    onButtonClickListener.onOkButtonClicked();
            }
        });
    }

    public void setOnButtonClickListener(OnButtonClickListener onButtonClickListener) {
        this.onButtonClickListener = onButtonClickListener;
    }

    public interface OnButtonClickListener {

        void onOkButtonClicked();
    }
}
