package com.drarevan.lib.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.drarevan.lib.util.FontCacheUtils;

/**
 * This class allows for the loading of custom TrueType fonts to the Button view in code or in XML.
 * To use in XML use: {@code <...CustomButton
 *                                 ...
 *                                 fontFile="[fontInAssetsFontsFolder.ttf]" />}.
 */

public class CustomButton extends Button {

	public CustomButton(Context context) {
		super(context);
		baseInit(null);
	}

	public CustomButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		baseInit(attrs);
	}

	public CustomButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		baseInit(attrs);
	}

	private void baseInit(AttributeSet attrs) {
		if(attrs != null) {
			FontCacheUtils.loadAndSetCustomTypeface(this.getContext(), attrs, this);
		}
	}
}
