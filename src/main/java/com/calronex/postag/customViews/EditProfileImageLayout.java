/*
 * A RelativeLayout that inflates popup_edit_profile_image into itself and wires its five buttons
 * so that each reports a different EditProfileFragmentItemType through a single optional listener.
 * All three constructors call initializeUI, so the view works both when built in code and when
 * inflated from XML. Clicks are ignored until a listener is set with the setter; the owner then
 * decides what to do based on the reported type.
 */
package com.calronex.postag.customViews;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.calronex.postag.R;
import com.calronex.postag.models.EditProfileFragmentItemType;

public class EditProfileImageLayout extends RelativeLayout {

    /**
     * Null until the setter is called; it is read at click time, so a listener set later still
     * applies to buttons that are already wired.
     */
    private OnEditProfileImageFragmentClickListener onEditProfileImageFragmentClickListener;

    public EditProfileImageLayout(Context context) {
        super(context);
        initializeUI(context);
    }

    public EditProfileImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeUI(context);
    }

    public EditProfileImageLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initializeUI(context);
    }

    public void initializeUI(Context context){

        // The context must be an Activity, or this cast throws ClassCastException.
        LayoutInflater inflater = ((Activity)context).getLayoutInflater();
        // With attachToRoot set to true, the inflated views become children of this layout and the
        // returned view is this layout, so the lookups below search its own children.
        View v = inflater.inflate(R.layout.popup_edit_profile_image, this, true);

        Button removeImageButton = (Button)v.findViewById(R.id.layout_edit_profile_image_button_remove);
        Button facebookImageButton = (Button)v.findViewById(R.id.layout_edit_profile_image_button_facebook);
        Button twitterImageButton = (Button)v.findViewById(R.id.layout_edit_profile_image_button_twitter);
        Button takePhotoImageButton = (Button)v.findViewById(R.id.layout_edit_profile_image_button_take_photo);
        Button galleryImageButton = (Button)v.findViewById(R.id.layout_edit_profile_image_button_gallery);

        // Each handler checks the listener when the click happens, so a click with no listener set
        // does nothing.
        removeImageButton.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                if (onEditProfileImageFragmentClickListener != null)
                {
                    onEditProfileImageFragmentClickListener.onFragmentItemClicked(EditProfileFragmentItemType.EDIT_PROFILE_FRAGMENT_ITEM_TYPE_REMOVE);
                }
            }
        });

        facebookImageButton.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                if (onEditProfileImageFragmentClickListener != null)
                {
                    onEditProfileImageFragmentClickListener.onFragmentItemClicked(EditProfileFragmentItemType.EDIT_PROFILE_FRAGMENT_ITEM_TYPE_FACEBOOK);
                }
            }
        });

        twitterImageButton.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                if (onEditProfileImageFragmentClickListener != null)
                {
                    onEditProfileImageFragmentClickListener.onFragmentItemClicked(EditProfileFragmentItemType.EDIT_PROFILE_FRAGMENT_ITEM_TYPE_TWITTER);
                }
            }
        });

        takePhotoImageButton.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                if (onEditProfileImageFragmentClickListener != null)
                {
                    onEditProfileImageFragmentClickListener.onFragmentItemClicked(EditProfileFragmentItemType.EDIT_PROFILE_FRAGMENT_ITEM_TYPE_TAKE_PHOTO);
                }
            }
        });

        galleryImageButton.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                if (onEditProfileImageFragmentClickListener != null)
                {
                    onEditProfileImageFragmentClickListener.onFragmentItemClicked(EditProfileFragmentItemType.EDIT_PROFILE_FRAGMENT_ITEM_TYPE_GALLERY);

                }
            }
        });

    }

    /**
     * Passing null stops further click reports.
     */
    public void setOnEditProfileImageFragmentClickListener(OnEditProfileImageFragmentClickListener onEditProfileImageFragmentClickListener){
        this.onEditProfileImageFragmentClickListener = onEditProfileImageFragmentClickListener;
    }

    /**
     * Callback through which the layout reports which of the five options was chosen.
     */
    public interface OnEditProfileImageFragmentClickListener{
        public void onFragmentItemClicked(EditProfileFragmentItemType type);
    }
}
