/*
 * Caches Typeface objects loaded from the app's assets/fonts folder and applies them to TextViews,
 * taking the font name either directly or from a fontFile XML attribute. The cache is a static
 * synchronized Hashtable keyed by file name. Each font is loaded once per process, and failed
 * loads are not stored, so they are retried on the next request.
 */
package com.drarevan.lib.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

import com.drarevan.lib.R;

import java.util.Hashtable;

public class FontCacheUtils {
    private static final String LOG_TAG = "FontCache";

    private static final Hashtable<String, Typeface> fontCache = new Hashtable<String, Typeface>();

    /**
     * Returns the cached font or loads "fonts/" plus the name, so "title.ttf" loads
     * "fonts/title.ttf". Any load failure returns null.
     */
    public static Typeface getTypeface(final Context context, final String font) {
        Typeface tf = fontCache.get(font);
        if(tf == null) {
            try {
                tf = Typeface.createFromAsset(context.getAssets(), "fonts/" + font);
            }
            catch (Exception e) {
                return null;
            }
            fontCache.put(font, tf);
        }
        return tf;
    }

    public static void loadAndSetCustomTypeface(final Context context, final AttributeSet attributeSet, final TextView textView)
    {
        if( context != null && attributeSet != null && textView != null ) {
            // The TypedArray must be recycled whatever happens, hence the finally below.
            TypedArray a = context.obtainStyledAttributes(attributeSet, R.styleable.TextView);
            try {
                final String customFontAssetName = a.getString(R.styleable.TextView_fontFile);
                loadAndSetCustomTypeface(context, customFontAssetName, textView);
            } finally {
                a.recycle();
            }
        }
    }
    /**
     * A null or empty name does nothing. In the layout editor's edit mode nothing is loaded, so
     * previews keep the default font.
     */
    public static void loadAndSetCustomTypeface(final Context context, final String file_name, final TextView textView)
    {
        if( file_name != null && !file_name.equals("") ) {
            if(!textView.isInEditMode()) {
                Typeface tf = getTypeface(context, file_name);
                if(tf != null){
                    textView.setTypeface(tf);
                }
                else{
                    Log.w(LOG_TAG, "Unable to load Custom Font: " + file_name);
                }
            }
        }
    }
}
