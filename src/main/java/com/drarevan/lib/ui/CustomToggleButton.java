package com.drarevan.lib.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ToggleButton;

import com.drarevan.lib.util.FontCacheUtils;

/**
 * This class allows for the loading of custom TrueType fonts to the ToggleButton view in code or in XML.
 * To use in XML use: {@code <...CustomToggleButton
 *                                 ...
 *                                 fontFile="[fontInAssetsFontsFolder.ttf]" />}.
 */

public class CustomToggleButton extends ToggleButton {
	
	public CustomToggleButton(Context context) {
		super(context);
		baseInit(null);
	}

	public CustomToggleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		baseInit(attrs);
	}


	public CustomToggleButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		baseInit(attrs);
	}

	private void baseInit(AttributeSet attrs) {
		if(attrs != null) {
			FontCacheUtils.loadAndSetCustomTypeface(this.getContext(), attrs, this);
		}
	}
	
}
