package com.calronex.postag.helpers;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

/* Picasso transformation that shows an image as a circle, e.g. profile images */
public class CircleTransform implements Transformation
{
    @Override
    public Bitmap transform(Bitmap source)
    {
        Bitmap bitmap = CircularImage.makeCircularImageBitmap(source);

        // Picasso expects the source to be recycled when a new bitmap is returned
        if (bitmap != source)
            source.recycle();

        return bitmap;
    }

    @Override
    public String key()
    {
        return "circle";
    }
}
