/*
 * A search result popup with four fixed text rows that shows the first up to four strings of a
 * list, hiding unused rows. setDataList stores the list and calls refreshData, which fills and
 * shows a row for each entry and sets the rest to GONE. Tapping a row passes that row's current
 * text to the optional result listener.
 */
package com.calronex.postag.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calronex.postag.R;

import java.util.ArrayList;

public class SearchPopup extends RelativeLayout {

    /**
     * Starts as an empty list; refreshData only reads it when setDataList is called, so the rows
     * show the layout's own state until then.
     */
    private ArrayList<String> dataList;

    /**
     * Null until set; the row click handlers check it at tap time.
     */
    private OnResultClickListener onResultClickListener;

    private TextView resultTextViewOne;
    private TextView resultTextViewTwo;
    private TextView resultTextViewThree;
    private TextView resultTextViewFour;

    public SearchPopup(Context context) {
        super(context);
        baseInit(context);
    }

    public SearchPopup(Context context, AttributeSet attrs) {
        super(context, attrs);
        baseInit(context);
    }

    public SearchPopup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        baseInit(context);
    }

    /**
     * Every constructor calls this, so XML-inflated and code-built popups get the same rows and
     * handlers.
     */
    private void baseInit(Context context) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        ViewGroup viewGroup = (ViewGroup) layoutInflater.inflate(R.layout.popup_search, this, true);

        resultTextViewOne = (TextView) viewGroup.findViewById(R.id.popup_search_textView_resultOne);
        resultTextViewTwo = (TextView) viewGroup.findViewById(R.id.popup_search_textView_resultTwo);
        resultTextViewThree = (TextView) viewGroup.findViewById(R.id.popup_search_textView_resultThree);
        resultTextViewFour = (TextView) viewGroup.findViewById(R.id.popup_search_textView_resultFour);

        // Each row reports its displayed text rather than a list entry, so the callback matches
        // what the user sees even if the list has since changed.
        resultTextViewOne.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onResultClickListener != null) {
                    onResultClickListener.onSearchResultClicked(resultTextViewOne.getText().toString());
                }
            }
        });

        resultTextViewTwo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onResultClickListener != null) {
                    onResultClickListener.onSearchResultClicked(resultTextViewTwo.getText().toString());
                }
            }
        });

        resultTextViewThree.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onResultClickListener != null) {
                    onResultClickListener.onSearchResultClicked(resultTextViewThree.getText().toString());
                }
            }
        });

        resultTextViewFour.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onResultClickListener != null) {
                    onResultClickListener.onSearchResultClicked(resultTextViewFour.getText().toString());
                }
            }
        });

        dataList = new ArrayList<>();
    }

    /**
     * Keeps a reference to the caller's list rather than a copy; the rows only update again on the
     * next call. The list must not be null, because refreshData calls size on it.
     */
    public void setDataList(ArrayList<String> dataList) {
        this.dataList = dataList;

        refreshData();
    }

    /**
     * Only the first four entries are shown; extra ones are ignored. For example, a list of six
     * fills all four rows in order and drops the last two.
     */
    private void refreshData() {
        // An empty list hides all four rows; their old text stays set, but they are hidden.
        if (dataList.size() == 0) {
            resultTextViewOne.setVisibility(GONE);
            resultTextViewTwo.setVisibility(GONE);
            resultTextViewThree.setVisibility(GONE);
            resultTextViewFour.setVisibility(GONE);
        }
        else if (dataList.size() == 1) {
            resultTextViewOne.setText(dataList.get(0));

            resultTextViewOne.setVisibility(VISIBLE);
            resultTextViewTwo.setVisibility(GONE);
            resultTextViewThree.setVisibility(GONE);
            resultTextViewFour.setVisibility(GONE);
        }
        else if (dataList.size() == 2) {
            resultTextViewOne.setText(dataList.get(0));
            resultTextViewTwo.setText(dataList.get(1));

            resultTextViewOne.setVisibility(VISIBLE);
            resultTextViewTwo.setVisibility(VISIBLE);
            resultTextViewThree.setVisibility(GONE);
            resultTextViewFour.setVisibility(GONE);
        }
        else if (dataList.size() == 3) {
            resultTextViewOne.setText(dataList.get(0));
            resultTextViewTwo.setText(dataList.get(1));
            resultTextViewThree.setText(dataList.get(2));

            resultTextViewOne.setVisibility(VISIBLE);
            resultTextViewTwo.setVisibility(VISIBLE);
            resultTextViewThree.setVisibility(VISIBLE);
            resultTextViewFour.setVisibility(GONE);
        }
        else if (dataList.size() >= 4) {
            resultTextViewOne.setText(dataList.get(0));
            resultTextViewTwo.setText(dataList.get(1));
            resultTextViewThree.setText(dataList.get(2));
            resultTextViewFour.setText(dataList.get(3));

            resultTextViewOne.setVisibility(VISIBLE);
            resultTextViewTwo.setVisibility(VISIBLE);
            resultTextViewThree.setVisibility(VISIBLE);
            resultTextViewFour.setVisibility(VISIBLE);
        }
    }

    public void setOnResultClickListener(OnResultClickListener onResultClickListener) {
        this.onResultClickListener = onResultClickListener;
    }

    /**
     * Gets the plain text of the tapped row; the empty or full state of the list is not reported.
     */
    public interface OnResultClickListener {
        void onSearchResultClicked(String result);
    }
}
