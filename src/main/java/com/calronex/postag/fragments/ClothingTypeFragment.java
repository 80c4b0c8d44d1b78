/*
 * Dialog asking the user to pick one of eight clothing categories, each image button reporting a
 * fixed ClothingType to the listener. A flag tells a pick apart from any other way the dialog
 * closes: it starts true, a button tap clears it, and onDismiss reports a cancel only while it is
 * still true. Tapping a button does not dismiss the dialog here; closing it is left to the
 * listener or the user.
 */
package com.calronex.postag.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.calronex.postag.R;
import com.calronex.postag.models.ClothingType;

public class ClothingTypeFragment extends BaseFragment {

    private OnClothingTypeClickListener onClothingTypeClickListener;
    private boolean dismissedByUser;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.TransparentBackgroundDialogTheme);
        // Counts as a cancel until a type is picked.
        dismissedByUser = true;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // After a pick, later dismissals stay silent, so the listener is not told of a cancel once
        // it has received a type.
        if (onClothingTypeClickListener != null && dismissedByUser)
            onClothingTypeClickListener.onUserCanceled();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View mainView = inflater.inflate(R.layout.fragment_clothing_type, container, false);

        //find view elements
        ImageButton topImageButton = (ImageButton) mainView.findViewById(R.id.fragment_clothing_type_imageButton_top);
        ImageButton bottomImageButton = (ImageButton) mainView.findViewById(R.id.fragment_clothing_type_imageButton_bottom);
        ImageButton jacketImageButton = (ImageButton) mainView.findViewById(R.id.fragment_clothing_type_imageButton_coat);
        ImageButton dressImageButton = (ImageButton) mainView.findViewById(R.id.fragment_clothing_type_imageButton_dress);
        ImageButton bagImageButton = (ImageButton) mainView.findViewById(R.id.fragment_clothing_type_imageButton_bag);
        ImageButton shoeImageButton = (ImageButton) mainView.findViewById(R.id.fragment_clothing_type_imageButton_shoe);
        ImageButton accessoryImageButton = (ImageButton) mainView.findViewById(R.id.fragment_clothing_type_imageButton_accessory);
        ImageButton otherImageButton = (ImageButton) mainView.findViewById(R.id.fragment_clothing_type_imageButton_other);

        //setup onClickListeners
        setupOnClickListener(topImageButton, ClothingType.CLOTHING_TYPE_TOP);
        setupOnClickListener(bottomImageButton, ClothingType.CLOTHING_TYPE_BOTTOM);
        setupOnClickListener(jacketImageButton, ClothingType.CLOTHING_TYPE_JACKET);
        setupOnClickListener(dressImageButton, ClothingType.CLOTHING_TYPE_DRESS);
        setupOnClickListener(bagImageButton, ClothingType.CLOTHING_TYPE_BAG);
        setupOnClickListener(shoeImageButton, ClothingType.CLOTHING_TYPE_SHOE);
        // The accessory button reports CLOTHING_TYPE_JEWELRY and the coat button
        // CLOTHING_TYPE_JACKET.
        setupOnClickListener(accessoryImageButton, ClothingType.CLOTHING_TYPE_JEWELRY);
        setupOnClickListener(otherImageButton, ClothingType.CLOTHING_TYPE_OTHER);

        return mainView;
    }

    private void setupOnClickListener(ImageButton imageButton, final ClothingType type) {
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cleared before the callback, so a listener that dismisses the dialog
                // synchronously reaches onDismiss with the flag already false and no cancel is
                // reported.
                dismissedByUser = false;

                if (onClothingTypeClickListener != null)
                    onClothingTypeClickListener.onTypeClicked(type);
            }
        });
    }

    public void setOnClothingTypeClickListener(OnClothingTypeClickListener onClothingTypeClickListener) {
        this.onClothingTypeClickListener = onClothingTypeClickListener;
    }

    public interface OnClothingTypeClickListener {

        void onTypeClicked(ClothingType type);

        void onUserCanceled();
    }
}
