package com.calronex.postag.helpers;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

/* Callback class that loads a fallback drawable when the profile image fails to load */
public class ProfileImageCallback implements Callback
{
    private Context context;
    private int imageDrawableId;
    private ImageView imageView;

    public ProfileImageCallback(Context _context, int imageDrawable, ImageView imgView)
    {
        context = _context;
        imageDrawableId = imageDrawable;
        imageView = imgView;
    }
    @Override
    public void onSuccess() {/* Do nothing */}
    @Override
    public void onError()
    {
        Picasso.with(context)
                .load(imageDrawableId)
                .transform(new CircleTransform())
                .into(imageView);
    }
}
