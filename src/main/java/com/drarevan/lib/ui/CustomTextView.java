package com.drarevan.lib.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.drarevan.lib.util.FontCacheUtils;

/**
 * This class allows for the loading of custom TrueType fonts to the TextView in code or in XML.
 * To use in XML use: {@code <...CustomTextView
 *                                 ...
 *                                 fontFile="[fontInAssetsFontsFolder.ttf]" />}.
 */

public class CustomTextView extends TextView {
	
	public CustomTextView(Context context) {
		super(context);
		baseInit(null);
	}

	public CustomTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		baseInit(attrs);
	}

	public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		baseInit(attrs);
	}

	private void baseInit(AttributeSet attrs) {
		if(attrs != null) {
			FontCacheUtils.loadAndSetCustomTypeface(this.getContext(), attrs, this);
		}
	}
	
	/**
	 * This public method allows developers to store and share references to fonts and apply them to a 
	 * CustomTextView.  Use this to have all of your custom fonts referenced and called by their file path
	 * 
	 * @param fontPath is the assets path of the font file.
	 */
	public void setCustomTypeface(String fontPath){
		if(fontPath!=null){
			FontCacheUtils.loadAndSetCustomTypeface(this.getContext(), fontPath, this);
		}
	}
}
