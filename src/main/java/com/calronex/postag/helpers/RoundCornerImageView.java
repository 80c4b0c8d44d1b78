package com.calronex.postag.helpers;

import android.content.Context;
import android.util.AttributeSet;

import com.drarevan.lib.ui.RoundedCornersImageView;

/* ImageView with rounded corners; the library's RoundedCornersImageView does the clipping */
public class RoundCornerImageView extends RoundedCornersImageView
{
    public RoundCornerImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
}
