package com.drarevan.lib.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.drarevan.lib.util.FontCacheUtils;

/**
 * This class allows for the loading of custom TrueType fonts to the CheckBox view in code or in XML.
 * To use in XML use: {@code <...CustomCheckBox
 *                                 ...
 *                                 fontFile="[fontInAssetsFontsFolder.ttf]" />}.
 */

public class CustomCheckBox extends CheckBox {
	
	public CustomCheckBox(Context context) {
		super(context);
		baseInit(null);
	}

	public CustomCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		baseInit(attrs);
	}

	public CustomCheckBox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		baseInit(attrs);
	}

	private void baseInit(AttributeSet attrs) {
		if(attrs != null) {
			FontCacheUtils.loadAndSetCustomTypeface(this.getContext(), attrs, this);
		}
	}
}
