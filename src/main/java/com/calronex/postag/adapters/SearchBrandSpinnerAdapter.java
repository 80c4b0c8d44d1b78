package com.calronex.postag.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * Gender choices of the brand search spinner; each row is a TextView holding "Female" or "Male".
 */
public class SearchBrandSpinnerAdapter extends ArrayAdapter<String> {

    private static final String[] GENDERS = {"Female", "Male"};

    public SearchBrandSpinnerAdapter(Context context) {
        super(context, android.R.layout.simple_spinner_item, GENDERS);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }
}
