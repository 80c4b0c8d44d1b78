package com.drarevan.lib.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.drarevan.lib.util.FontCacheUtils;

/**
 * This class allows for the loading of custom TrueType fonts to the EditText view in code or in XML.
 * To use in XML use: {@code <...CustomEditText
 *                                 ...
 *                                 fontFile="[fontInAssetsFontsFolder.ttf]" />}.
 */

public class CustomEditText extends EditText {
  private static final String LOG_TAG = "CustomEditText";
	
  public CustomEditText(Context context) {
	super(context);
	baseInit(null);
  }
  
  public CustomEditText(Context context, AttributeSet attrs) {
	super(context, attrs);
	baseInit(attrs);
  }

  public CustomEditText(Context context, AttributeSet attrs, int defStyle) {
	super(context, attrs, defStyle);
	baseInit(attrs);
  }

  private void baseInit(AttributeSet attrs) {
	if(attrs != null) {
		FontCacheUtils.loadAndSetCustomTypeface(this.getContext(), attrs, this);
	}
  }
}
