package com.drarevan.lib.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import com.drarevan.lib.R;

/**
 * This class allows the user to set an image on a button.  If the user sets the "onPressedImage" drawable, that image 
 * will show up on the button instead of a translucent version of the standard image, otherwise a translucent version of the
 * normal image will appear.
 */

public class CustomImageButton extends ImageButton implements View.OnTouchListener {

	/**
	 * This private member represents the color filter to use when this button is not pressed...duh
	 */
	private static final int NORMAL_COLOR = Color.argb(0, 255, 255, 255);
	
	/**
	 * This private member represents the color filter that is used to change the image looks of this button
	 * when it is disabled.
	 */
	private static final int DISABLED_COLOR = Color.argb(150, 0, 0, 0);
	/**
	 * This private member represents the default drawable for this button (ie the non pressed drawable).
	 */
	private Drawable normalDrawable;
	
	/**
	 * This private member represents the drawable for when the button is depressed.
	 */
	private Drawable depressedDrawable;
	
	private boolean hasDepressedDrawable;

	/**
	 * Superclass Constructor with context
	 * @param context
	 */
	public CustomImageButton(Context context) {
		super(context);
		init(null);
	}

	/**
	 * Superclass Constructor with context, AttributeSet and int
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public CustomImageButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}

	/**
	 * Superclass Constructor with context, AttributeSet
	 * @param context
	 * @param attrs
	 */
	public CustomImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}
	
	/**
	 * Method to initialize members.
	 * @param attrs
	 */
	private void init(AttributeSet attrs) {
		super.setOnTouchListener(this);
		normalDrawable = this.getDrawable();
		hasDepressedDrawable = false;
		if(attrs != null) {		
		// Get the related attribute values
	    TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ImageButton);
	    depressedDrawable = a.getDrawable(R.styleable.ImageButton_onPressedImage);
	    // Release the TypedArray so that it can be reused.
	    a.recycle();
	    
	    hasDepressedDrawable = (depressedDrawable != null);
		}
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		if(enabled) {
			this.setColorFilter(NORMAL_COLOR);
		}
		else {
			this.setColorFilter(DISABLED_COLOR);
		}
	}

	/**
	 * View.OnTouchListener override so we can change the look of the button when it is being pressed
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch(event.getAction()){
			case MotionEvent.ACTION_DOWN:
				if(hasDepressedDrawable){
					normalDrawable = this.getDrawable();
					this.setImageDrawable(depressedDrawable);
				}else{
					// first lock to DISABLED color
					this.setColorFilter(DISABLED_COLOR);
				}
			break;
			// Release our lock on the disabled look
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if(hasDepressedDrawable){
					this.setImageDrawable(normalDrawable);
				}else{
					this.setColorFilter(NORMAL_COLOR);
				}
			break;
		}
		return super.onTouchEvent(event);
	}
}
