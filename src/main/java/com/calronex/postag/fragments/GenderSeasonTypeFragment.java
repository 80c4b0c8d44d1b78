/*
 * Dialog that shows a clothing category and lets the user choose a gender and a season, then
 * confirm with OK. The category arrives as an enum ordinal in the arguments; it sets only the
 * header image and, for tops and bottoms, shows the season buttons. Two boolean fields hold the
 * selections, and each button pair's on/off images are swapped to match. The OK tap turns the
 * flags into GenderType and SeasonType for the listener. A dismiss counts as a cancel only if OK
 * was never tapped.
 */
package com.calronex.postag.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.calronex.postag.R;
import com.calronex.postag.models.ClothingType;
import com.calronex.postag.models.GenderType;
import com.calronex.postag.models.SeasonType;

public class GenderSeasonTypeFragment extends BaseFragment {

    /**
     * Key for the ClothingType ordinal, read with getInt and used to index ClothingType.values();
     * a missing key reads as 0, the first constant.
     */
    public static final String ARG_CLOTHING_TYPE = "ClothingType";

    private OnGenderSeasonTypeClickListener onGenderSeasonTypeClickListener;
    /**
     * Selections live in fields rather than in the views; initVariables sets the defaults only in
     * onCreate.
     */
    private boolean isMaleSelected, isSpringSummerSelected, dismissedByUser;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.TransparentBackgroundDialogTheme);
        initVariables();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (onGenderSeasonTypeClickListener != null && dismissedByUser)
            onGenderSeasonTypeClickListener.onUserCanceled();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View mainView = inflater.inflate(R.layout.fragment_gender_season_type, container, false);

        //find view elements
        ImageView clothingTypeImageView = (ImageView) mainView.findViewById(R.id.fragment_gender_season_type_imageView_clothingType);
        final ImageButton maleImageButton = (ImageButton) mainView.findViewById(R.id.fragment_gender_season_type_imageButton_male);
        final ImageButton femaleImageButton = (ImageButton) mainView.findViewById(R.id.fragment_gender_season_type_imageButton_female);
        final ImageButton springSummerImageButton = (ImageButton) mainView.findViewById(R.id.fragment_gender_season_type_imageButton_springSummer);
        final ImageButton autumnWinterImageButton = (ImageButton) mainView.findViewById(R.id.fragment_gender_season_type_imageButton_autumnWinter);
        ImageButton okImageButton = (ImageButton) mainView.findViewById(R.id.fragment_gender_season_type_imageButton_ok);

        //get clothing type and refresh the UI for it
        int typeInt = getArguments().getInt(ARG_CLOTHING_TYPE);
        // Arguments must be set before the view is created; an ordinal outside the enum's range
        // throws ArrayIndexOutOfBoundsException.
        ClothingType type = ClothingType.values()[typeInt];
        // The views are passed in because this fragment keeps no view fields.
        refreshUI(type, clothingTypeImageView, springSummerImageButton, autumnWinterImageButton);


        // Each pair acts as a radio group: a tap on the already-selected button is ignored;
        // otherwise the flag flips and both images swap.
        maleImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isMaleSelected) {
                    isMaleSelected = true;
                    maleImageButton.setImageResource(R.drawable.btn_tag_male_on);
                    femaleImageButton.setImageResource(R.drawable.btn_tag_female_off);
                }
            }
        });

        femaleImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isMaleSelected) {
                    isMaleSelected = false;
                    maleImageButton.setImageResource(R.drawable.btn_tag_male_off);
                    femaleImageButton.setImageResource(R.drawable.btn_tag_female_on);
                }
            }
        });

        springSummerImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isSpringSummerSelected) {
                    isSpringSummerSelected = true;
                    springSummerImageButton.setImageResource(R.drawable.btn_tag_springsummer_on);
                    autumnWinterImageButton.setImageResource(R.drawable.btn_tag_autumswinter_off);
                }
            }
        });

        autumnWinterImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isSpringSummerSelected) {
                    isSpringSummerSelected = false;
                    springSummerImageButton.setImageResource(R.drawable.btn_tag_springsummer_off);
                    autumnWinterImageButton.setImageResource(R.drawable.btn_tag_autumswinter_on);
                }
            }
        });

        okImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cleared even without a listener, and before the callback, so a synchronous
                // dismiss from the listener is not reported as a cancel.
                dismissedByUser = false;

                if (onGenderSeasonTypeClickListener != null) {
                    GenderType selectedGender = getSelectedGenderType();
                    SeasonType selectedSeason = getSelectedSeasonType();
                    onGenderSeasonTypeClickListener.onOkButtonClicked(selectedGender, selectedSeason);
                }
            }
        });

        return mainView;
    }

    /**
     * Defaults: male, spring/summer, and a pending cancel until OK is tapped.
     */
    private void initVariables() {
        isMaleSelected = true;
        isSpringSummerSelected = true;
        dismissedByUser = true;
    }

    private void refreshUI(ClothingType type,
                               ImageView clothingTypeImageView,
                               ImageButton springSummerImageButton,
                               ImageButton autumnWinterImageButton) {
        // Only tops and bottoms make the season buttons visible; for other categories their
        // visibility stays as the layout defines it. The OK handler still reports
        // isSpringSummerSelected, which keeps its spring/summer default unless a season button is
        // tapped.
        switch (type) {
            case CLOTHING_TYPE_TOP:
                clothingTypeImageView.setImageResource(R.drawable.btn_tag_top);
                springSummerImageButton.setVisibility(View.VISIBLE);
                autumnWinterImageButton.setVisibility(View.VISIBLE);
                break;
            case CLOTHING_TYPE_BOTTOM:
                clothingTypeImageView.setImageResource(R.drawable.btn_tag_bottoms);
                springSummerImageButton.setVisibility(View.VISIBLE);
                autumnWinterImageButton.setVisibility(View.VISIBLE);
                break;
            case CLOTHING_TYPE_JACKET:
                clothingTypeImageView.setImageResource(R.drawable.btn_tag_coat);
                break;
            case CLOTHING_TYPE_DRESS:
                clothingTypeImageView.setImageResource(R.drawable.btn_tag_dress);
                break;
            case CLOTHING_TYPE_BAG:
                clothingTypeImageView.setImageResource(R.drawable.btn_tag_bag);
                break;
            case CLOTHING_TYPE_SHOE:
                clothingTypeImageView.setImageResource(R.drawable.btn_tag_shoes);
                break;
            case CLOTHING_TYPE_JEWELRY:
                clothingTypeImageView.setImageResource(R.drawable.btn_tag_accessory);
                break;
            case CLOTHING_TYPE_OTHER:
                clothingTypeImageView.setImageResource(R.drawable.btn_tag_other);
                break;
        }
    }

    /**
     * Read at OK time from the last taps, e.g. tapping female then OK gives GENDER_FEMALE with
     * SEASON_SPRING_SUMMER if no season was tapped.
     */
    private GenderType getSelectedGenderType() {
        return isMaleSelected ? GenderType.GENDER_MALE : GenderType.GENDER_FEMALE;
    }

    private SeasonType getSelectedSeasonType() {
        return isSpringSummerSelected ? SeasonType.SEASON_SPRING_SUMMER : SeasonType.SEASON_FALL_WINTER;
    }

    public void setOnGenderSeasonTypeClickListener(OnGenderSeasonTypeClickListener onGenderSeasonTypeClickListener) {
        this.onGenderSeasonTypeClickListener = onGenderSeasonTypeClickListener;
    }

    public interface OnGenderSeasonTypeClickListener {

        void onOkButtonClicked(GenderType gender, SeasonType season);

        void onUserCanceled();
    }
}
