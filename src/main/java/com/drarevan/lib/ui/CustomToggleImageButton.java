package com.drarevan.lib.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

/**
 * This class allows the user to select the image resources for the selected and not selected state of the button
 * through setImagesForSelectionStates and toggle the selected boolean to the button.
 */

public class CustomToggleImageButton extends ImageButton implements View.OnTouchListener {

	/**
	 * This private member represents the drawable resource id used for when the button is selected.
	 */
	private int selectedResID = -1;
	/**
	 * This private member represents the drawable resource id used for when this button is not selected.
	 */
	private int unSelectedResID = -1;
	
	/**
	 * This private member represents the boolean for if this button is selected.
	 */
	private boolean isSelected = false;

	/**
	 * This private member represents the option to not allow toggling on tap and have to set the isSelected boolean.
	 */
	private boolean willChangeImageOnTap = false;

	/**
	 * Superclass Constructor with context
	 * @param context
	 */
	public CustomToggleImageButton(Context context) {
		super(context);
		init();
	}

	/**
	 * Superclass Constructor with context, AttributeSet
	 * @param context
	 * @param attrs
	 */
	public CustomToggleImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * Superclass Constructor with context, AttributeSet and int
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public CustomToggleImageButton(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init(){
		super.setOnTouchListener(this);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch(event.getAction()){
			case MotionEvent.ACTION_DOWN : 
				this.setColorFilter(Color.argb(150, 0, 0, 0));
				break;
			case MotionEvent.ACTION_UP :
				this.setColorFilter(Color.argb(0, 155, 155, 155));
				if(this.willChangeImageOnTap){
					this.isSelected = !isSelected;
					updateBtnImgState();
				}
				break;
			case MotionEvent.ACTION_CANCEL :
				this.setColorFilter(Color.argb(0, 155, 155, 155));
				break;
			default :
		}
		return super.onTouchEvent(event);
	}
	
	/**
	 * This method allows us to handle changing the color filter when this button is enabled or disabled.
	 */
	@Override 
	public void setEnabled(boolean enable){
		super.setEnabled(enable);
		if(enable){
			this.setColorFilter(Color.argb(0, 155, 155, 155));
		}else{
			this.setColorFilter(Color.argb(150, 0, 0, 0));
		}
	}

	/**
	 * This method allows the user to give the resource IDs for when the button will display in either it's selected or not selected states.
	 * It will update the button with the not selected image assuming that the isSelected boolean is set to false.
	 * @param selectedResID is the drawable resource id to use when this button is selected.
	 * @param unSelectedResID is the drawable resource id to use when this button is not selected.
	 */
	public void setImagesForSelectionStates(int selectedResID, int unSelectedResID){
		this.selectedResID = selectedResID;
		this.unSelectedResID = unSelectedResID;
		updateBtnImgState();
	}
	
	/**
	 * This method allows the user to set whether or not this button is selected or not selected and change the drawable based on which boolean is decided.
	 * @param selectionState is the boolean for if this button should be set to selected or not.
	 */
	public void setIsSelected(boolean selectionState){
		this.isSelected = selectionState;
		updateBtnImgState();
	}
	 
	/**
	 * This getter method allows the user to get if this button is selected or not.
	 * @return a boolean if this button is selected or not.
	 */
	public boolean getIsSelected(){
		return this.isSelected;
	}
	
	/**
	 * @see {#willChangeImageOnTap}
	 */
	public void setWillChangeImageOnTap(boolean isOn){
		this.willChangeImageOnTap = isOn;
	}
	
	/**
	 * This private method is used for checking the selection state and setting the correct image on the button.
	 */
	private void updateBtnImgState(){
		if(this.isSelected){
			this.setImageResource(selectedResID);
		}else{
			this.setImageResource(unSelectedResID);
		}
	}

}
