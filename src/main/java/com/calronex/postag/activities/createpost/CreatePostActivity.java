/*
 * Lets the user take or pick a photo, rotate it upright and crop it to a square, upload it, then
 * place brand tags on it before handing the post to CreatePostDescriptionActivity. An image moves
 * from takePhoto or openGallery to onActivityResult, then to performCrop (EXIF rotation, then the
 * system crop intent). It comes back through onActivityResult or the CropHandler callbacks to
 * saveImage and uploadImage, and a successful upload sets post.postImage, which is what allows
 * tagging. Each touch on the image starts a tag that goes through the clothing-type dialog and
 * then the gender/season dialog, and currentTagLayout is shared across those callbacks. Text typed
 * into a tag drives a brand suggestion popup, and onNextButtonClicked turns tag positions into
 * image-relative fractions and passes post and bitmap on through static fields.
 */
package com.calronex.postag.activities.createpost;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.drarevan.lib.clients.BaseClient;
import com.drarevan.lib.util.BitmapUtils;
import com.drarevan.lib.util.StorageUtils;
import com.drarevan.lib.util.StringUtils;
import com.calronex.postag.R;
import com.calronex.postag.activities.BaseActivity;
import com.calronex.postag.activities.ImageCropLib.CropHandler;
import com.calronex.postag.activities.ImageCropLib.CropHelper;
import com.calronex.postag.activities.ImageCropLib.CropParams;
import com.calronex.postag.clients.SaveImageClient;
import com.calronex.postag.customViews.EditableTagLayout;
import com.calronex.postag.customViews.SearchPopup;
import com.calronex.postag.customViews.TutorialPopup;
import com.calronex.postag.fragments.ClothingTypeFragment;
import com.calronex.postag.fragments.GenderSeasonTypeFragment;
import com.calronex.postag.helpers.RoundCornerImageView;
import com.calronex.postag.helpers.RoundedTransformation;
import com.calronex.postag.managers.GeneralInfoManager;
import com.calronex.postag.managers.UserManager;
import com.calronex.postag.models.Brand;
import com.calronex.postag.models.ClothingType;
import com.calronex.postag.models.GenderType;
import com.calronex.postag.models.GeneralInfo;
import com.calronex.postag.models.Post;
import com.calronex.postag.models.SeasonType;
import com.calronex.postag.models.Tag;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * The activity is the listener for its own tutorial and search popups, both type dialogs and every
 * tag view, and is the CropHandler for the crop helper, so every user step comes back here as a
 * callback.
 */
public class CreatePostActivity extends BaseActivity implements TutorialPopup.OnButtonClickListener, ClothingTypeFragment.OnClothingTypeClickListener, GenderSeasonTypeFragment.OnGenderSeasonTypeClickListener, SearchPopup.OnResultClickListener, EditableTagLayout.EditableTagLayoutListener, CropHandler
{
    /**
     * Preference key in the "com.calronex.postag" shared preferences file; a missing value reads as
     * true, so the tutorial keeps appearing until its OK button stores false.
     */
    private static final String SHOW_TUTORIAL_POP_UP = "ShowTutorialPopup";
    /**
     * Bundle key under which onTypeClicked passes the chosen clothing type's int value to
     * GenderSeasonTypeFragment.
     */
    private static final String ARG_CLOTHING_TYPE = "ClothingType";

    /**
     * These request codes only need to differ from one another, because onActivityResult
     * dispatches on them.
     */
    private static final int TAKE_PHOTO_REQUEST_CODE = 452;
    private static final int GALLERY_REQUEST_CODE = 118;
    private static final int PIC_CROP_CODE = 333;
    private static final int CREATE_POST_CODE = 1130;

    private PopupWindow tutorialPopupWindow, searchPopupWindow;
    private RelativeLayout tagsRelativeLayout;

    /**
     * Tag being created right now; set by initTagLayout and read by onTypeClicked, onUserCanceled
     * and the gender/season OK callback, so those callbacks rely on a touch on the image having
     * come first.
     */
    private EditableTagLayout currentTagLayout;

    private RoundCornerImageView postImageView;

    private ImageButton nextImageButton;

    private ClothingTypeFragment clothingTypeFragment;
    private GenderSeasonTypeFragment genderSeasonTypeFragment;

    /**
     * imageUri holds the camera or gallery image (replaced by a rotated copy when needed);
     * croppedImageUri, when non-null, takes precedence over it in saveImage.
     */
    private Uri imageUri, croppedImageUri;

    private Post post;

    /**
     * When true, the next onTagTextChanged call that finds matches updates the list without
     * reopening the popup, then clears the flag.
     */
    private boolean hideSearchResult;

    /**
     * Square bitmap the width of the screen, built by saveImage and handed to the description
     * screen in onNextButtonClicked.
     */
    private Bitmap imageBitmap;

    private MenuItem clearAllMenuItem;

    /**
     * Crop settings given to the crop helper through getCropParams; its uri names the cached crop
     * file that onDestroy deletes.
     */
    CropParams mCropParams = new CropParams();

    /**
     * Anchor view below which the brand suggestion popup drops down.
     */
    private LinearLayout searchPopupWindowViewHolder;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_post);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        searchPopupWindowViewHolder = (LinearLayout) findViewById(R.id.activity_create_post_linearLayout_searchResultPlaceHolder);

        postImageView = (RoundCornerImageView) findViewById(R.id.activity_create_post_imageView_post);
        nextImageButton = (ImageButton) findViewById(R.id.activity_create_post_imageButton_next);
        tagsRelativeLayout = (RelativeLayout) findViewById(R.id.activity_create_post_relativeLayout_tag);

        // Runs after the views are bound, because initVariables attaches a touch listener to
        // postImageView and builds popups that later calls depend on.
        initVariables();
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        // Closes the keyboard and the suggestion popup so neither stays up over another screen.
        hideSoftKeyboard();

        if (searchPopupWindow.isShowing())
            searchPopupWindow.dismiss();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        if (tutorialPopupWindow != null && tutorialPopupWindow.isShowing())
            tutorialPopupWindow.dismiss();

        if (searchPopupWindow != null && searchPopupWindow.isShowing())
            searchPopupWindow.dismiss();

        if(genderSeasonTypeFragment != null && genderSeasonTypeFragment.isVisible())
            genderSeasonTypeFragment.dismiss();

        if(clothingTypeFragment != null && clothingTypeFragment.isVisible())
            clothingTypeFragment.dismiss();

        if (getCropParams() != null)
        {
            // Deletes the crop helper's cached file for this screen's crop parameters.
            CropHelper.clearCachedCropFile(getCropParams().uri);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_create_post, menu);

        clearAllMenuItem = menu.findItem(R.id.menu_create_post_clear_all);
        // Hidden until saveImage succeeds, because there is nothing to clear before an image
        // exists.
        clearAllMenuItem.setVisible(false);

        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Cancelled results are ignored, so the current image and tags stay as they were.
        if (resultCode == RESULT_OK)
        {
            switch (requestCode)
            {
                case TAKE_PHOTO_REQUEST_CODE:
                // For the camera, imageUri was already set by takePhoto before launch, so only the
                // gallery case assigns it here.
                case GALLERY_REQUEST_CODE:

                    if (requestCode == GALLERY_REQUEST_CODE)
                    {
                        // Rebuild a media store uri from the id after "%3A" when the result is not one already
                        if(!data.getDataString().contains("content://media"))
                        {
                            try
                            {
                                String newUriString = "content://media/external/images/media/"
                                        + data.getDataString().split("%3A")[1];
                                imageUri = Uri.parse(newUriString);
                            }
                            catch (Exception e)
                            {
                                // On failure nothing is cropped, so the earlier image stays.
                                showToast("Cannot open the selected image from gallery");
                                break;
                            }
                        }
                        else
                        {
                            imageUri = data.getData();
                        }
                    }

                    // Both sources continue into rotation and cropping; the crop result comes back
                    // under PIC_CROP_CODE.
                    performCrop();
                    break;

                case PIC_CROP_CODE:

                    // The crop activity may return a content uri or a file path in the action
                    // string; with neither, croppedImageUri stays null (performCrop cleared it)
                    // and saveImage falls back to imageUri.
                    if(data.getData() != null)
                    {
                        croppedImageUri = data.getData();
                    }
                    else if(data.getAction() != null)
                    {
                        croppedImageUri = Uri.fromFile(new File(data.getAction()));
                    }

                    saveImage();
                    break;

                // RESULT_OK from the description screen means the post flow is done, so this
                // screen closes too.
                case CREATE_POST_CODE:
                    finish();
                    break;
            }


        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.menu_create_post_clear_all:
                showRemoveAllAlert();
                break;

            // Every other item, including the Up arrow enabled in onCreate, closes the screen.
            default:
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    private void showRemoveAllAlert()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Clear All");
        builder.setMessage("Are you sure?");
        builder.setPositiveButton("YES", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Runs only after the user confirms, since it drops every tag and the image at
                // once.
                removeAllTagsAndImage();
            }
        });
        builder.setNegativeButton("NO", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {

            }
        });
        builder.create();
        builder.show();
    }

    /**
     * Setting post to a fresh Post whose postImage is null makes onPostImageClicked refuse new
     * tags until another image is uploaded.
     */
    private void removeAllTagsAndImage()
    {
        hideSoftKeyboard();

        if (searchPopupWindow.isShowing())
            searchPopupWindow.dismiss();

        tagsRelativeLayout.removeAllViews();
        postImageView.setImageBitmap(null);
        post = new Post();
        post.postImage = null;

        clearAllMenuItem.setVisible(false);
        nextImageButton.setVisibility(View.GONE);
    }

    private void initVariables()
    {
        // Starts with suggestions allowed to open as soon as text matches a brand.
        hideSearchResult = false;

        initPopupWindow();
        initFragment();

        postImageView.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Only the initial press creates a tag, so a drag does not add one per move event;
                // returning false leaves the event unconsumed.
                if(event.getAction()== MotionEvent.ACTION_DOWN)
                {
                    onPostImageClicked(v, event);
                }

                return false;
            }
        });

        // Refreshes the shared brand list that feeds suggestions and the brand id matching in
        // onNextButtonClicked.
        GeneralInfoManager.getInstance().refreshInfo();
    }

    private void initPopupWindow()
    {
        // The tutorial popup is built only while the preference says to show it, so
        // tutorialPopupWindow can stay null.
        if(shouldShowTutorialPopup())
        {
            TutorialPopup tutorialPopup = new TutorialPopup(this);
            tutorialPopup.setOnButtonClickListener(this);
            tutorialPopupWindow = new PopupWindow(tutorialPopup, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        SearchPopup searchPopup = new SearchPopup(this);
        searchPopup.setOnResultClickListener(this);
        // The suggestion popup is built on every run, and the other methods call
        // searchPopupWindow.isShowing without a null check.
        searchPopupWindow = new PopupWindow(searchPopup, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private void initFragment()
    {
        // Both dialogs are created once and reused for every tag, with this activity as their
        // listener.
        clothingTypeFragment = new ClothingTypeFragment();
        clothingTypeFragment.setOnClothingTypeClickListener(this);

        genderSeasonTypeFragment = new GenderSeasonTypeFragment();
        genderSeasonTypeFragment.setOnGenderSeasonTypeClickListener(this);
    }

    private boolean shouldShowTutorialPopup()
    {
        // Defaults to true, so a fresh install shows the tutorial.
        return getSharedPreferences("com.calronex.postag", MODE_PRIVATE).getBoolean(SHOW_TUTORIAL_POP_UP, true);
    }

    public void onPostImageClicked(View v, MotionEvent event)
    {
        hideSoftKeyboard();

        if (searchPopupWindow.isShowing())
            searchPopupWindow.dismiss();

        // postImage is set only when the upload succeeds, so tags can be placed only after the
        // server has the image.
        if(post != null && post.postImage != null)
        {
            initTagLayout(event);

            // The isVisible check keeps a second tap from showing the dialog twice.
            if(!clothingTypeFragment.isVisible())
                clothingTypeFragment.show(getSupportFragmentManager(), null);
        }
        else
        {
            showToast("Please add an image first");
        }
    }

    private void initTagLayout(MotionEvent event)
    {
        // Touch coordinates are relative to postImageView; the tag layout positions itself from
        // them and the image width.
        int x = (int) event.getX();
        int y = (int) event.getY();

        int imageWidth = postImageView.getWidth();

        Tag tag = new Tag();

        currentTagLayout = new EditableTagLayout(this, x, y, imageWidth, tag);

        // Only accounts with hasPremiumAccount equal to 1 get the shopping bag button for
        // attaching a product URL.
        if(UserManager.getInstance().currentUser.hasPremiumAccount == 1)
            currentTagLayout.showShoppingBagButton(true);
        else
            currentTagLayout.showShoppingBagButton(false);


        currentTagLayout.setEditableTagLayoutListener(this);
        // Adding the view to tagsRelativeLayout is what makes the tag count for
        // onNextButtonClicked, Clear All and tag deletion.
        tagsRelativeLayout.addView(currentTagLayout);
    }

    public void onPhotoLibraryButtonClicked(View v)
    {
        openGallery();
    }

    public void onCameraButtonClicked(View v)
    {
        takePhoto();
    }

    public void onNextButtonClicked(View v)
    {
        if(tagsRelativeLayout.getChildCount() > 0)
        {
            post.tags.clear();
            // Tags whose active text field is empty are skipped without a message.
            for(int i = 0; i < tagsRelativeLayout.getChildCount(); i++)
            {
                EditableTagLayout childView = (EditableTagLayout) tagsRelativeLayout.getChildAt(i);

                String tagText = childView.getActiveEditText().getText().toString();

                if(tagText.length() > 0)
                {
                    childView.getTag().tagText = tagText;

                    // The brand match is exact and case-sensitive; with no match the tag's brandId
                    // keeps its existing value.
                    for(Brand brand : GeneralInfoManager.getInstance().generalInfo.brands)
                    {
                        if(brand.brandText.equals(tagText))
                        {
                            childView.getTag().brandId = brand.brandId;
                            break;
                        }
                    }

                    RelativeLayout.LayoutParams layoutParams = ((RelativeLayout.LayoutParams) childView.getLayoutParams());

                    // A tag typed on its left-side field is anchored at its left margin minus half
                    // its width, otherwise at its right edge minus half its width, then divided by
                    // the image width.
                    if(childView.getActiveEditText().getId() == childView.getLeftTagEditText().getId())
                    {
                        childView.getTag().tagX = (layoutParams.leftMargin - childView.getWidth()/2.0)/postImageView.getWidth();
                    }
                    else
                    {
                        childView.getTag().tagX = (layoutParams.leftMargin + childView.getWidth() - childView.getWidth()/2.0)/postImageView.getWidth();
                    }

                    // Vertical anchor is the middle of the active field.
                    childView.getTag().tagY = ((double) layoutParams.topMargin + childView.getActiveEditText().getHeight()/2)/postImageView.getHeight();

                    post.tags.add(childView.getTag());
                }
            }

            // Every tag may have been skipped for empty text, hence the second check after the
            // loop.
            if(post.tags.size() > 0)
            {
                // The next screen reads the post and bitmap from these static fields rather than
                // from the intent.
                CreatePostDescriptionActivity.CURRENT_POST = post;
                CreatePostDescriptionActivity.POST_IMAGE_BITMAP = imageBitmap;

                launchActivityForResult(CreatePostDescriptionActivity.class, CREATE_POST_CODE);
            }
            else
            {
                showToast("Please add at least one tag!");
            }
        }
        else
        {
            showToast("Please add at least 1 tag!");
        }
    }

    @Override
    public void onOkButtonClicked()
    {
        // Storing false stops later visits from building or showing the tutorial.
        if(shouldShowTutorialPopup())
        {
            SharedPreferences sharedPreferences = getSharedPreferences("com.calronex.postag", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean(SHOW_TUTORIAL_POP_UP, false);
            editor.apply();
        }

        if (tutorialPopupWindow.isShowing())
            tutorialPopupWindow.dismiss();
    }

    @Override
    public void onTypeClicked(ClothingType type)
    {
        // Relies on currentTagLayout having been set by the touch that opened this dialog.
        currentTagLayout.getTag().clothingType = type;

        clothingTypeFragment.dismiss();

        Bundle args = new Bundle();
        // The clothing type goes to the gender/season dialog through its arguments bundle.
        args.putInt(ARG_CLOTHING_TYPE, type.getType());
        genderSeasonTypeFragment.setArguments(args);

        if(!genderSeasonTypeFragment.isVisible())
            genderSeasonTypeFragment.show(getSupportFragmentManager(), null);
    }

    @Override
    public void onUserCanceled()
    {
        // Removing the half-made tag view keeps it out of onNextButtonClicked.
        tagsRelativeLayout.removeView(currentTagLayout);
        currentTagLayout = null;
    }

    @Override
    public void onOkButtonClicked(GenderType genderType, SeasonType seasonType)
    {
        currentTagLayout.getTag().genderType = genderType;
        currentTagLayout.getTag().seasonType = seasonType;

        genderSeasonTypeFragment.dismiss();

        // A tag that has finished both dialogs makes the Next button available.
        if(nextImageButton.getVisibility() != View.VISIBLE)
            nextImageButton.setVisibility(View.VISIBLE);

        // Focus plus a forced keyboard lets the user type the brand name right away.
        currentTagLayout.requestEditTextFocus();

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    @Override
    public void onSearchResultClicked(String brandText)
    {
        hideSoftKeyboard();

        if (searchPopupWindow.isShowing())
            searchPopupWindow.dismiss();

        // Set so that the next text change with matches, such as the field being filled with the
        // chosen brand, does not reopen the popup.
        hideSearchResult = true;

        // Only a brand present in the shared list is written, into whichever tag's active field
        // currently has focus.
        for(Brand b : GeneralInfoManager.getInstance().generalInfo.brands)
        {
            if (b.brandText.equals(brandText))
            {
                for (int i = 0; i < tagsRelativeLayout.getChildCount(); i++)
                {
                    EditableTagLayout childView = (EditableTagLayout) tagsRelativeLayout.getChildAt(i);

                    if (childView.getActiveEditText().isFocused())
                    {
                        childView.getActiveEditText().setText(b.brandText);
                        break;
                    }
                }

                break;
            }
        }
    }

    @Override
    public void onShoppingBagButtonClicked(final EditableTagLayout editableTagLayout, final Tag tag)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Enter Product URL");

        final EditText editText = new EditText(this);
        editText.setTextColor(Color.BLACK);

        if(tag.tagUrl.length() > 0)
            editText.append(tag.tagUrl);
        else
            editText.append("http://");

        builder.setView(editText);

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {

            }
        });

        builder.setPositiveButton("Save", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                if(editText.getText().length() > 0 && !editText.getText().toString().equals("http://"))
                {
                    if(editText.getText().toString().startsWith("http://") || editText.getText().toString().startsWith("https://"))
                    {
                        tag.tagUrl = editText.getText().toString();
                    }
                    else
                    {
                        tag.tagUrl = "http://" + editText.getText().toString();
                    }

                    // Called on both save branches so the button style follows whether the tag now
                    // has a URL.
                    editableTagLayout.changeShoppingBagButtonStyle();
                }
                else
                {
                    tag.tagUrl = "";
                    editableTagLayout.changeShoppingBagButtonStyle();
                    showToast("Invalid URL");
                }
            }
        });

        // The Open button is offered only when the tag already had a URL when the dialog opened.
        if(tag.tagUrl.length() > 0)
        {
            builder.setNeutralButton("Open", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    if(editText.getText().length() > 0 && !editText.getText().toString().equals("http://"))
                    {
                        String urlString = editText.getText().toString();

                        if(!urlString.startsWith("http://") && !urlString.startsWith("https://"))
                        {
                            urlString = "http://" + urlString;
                        }

                        // Hands the current field text, prefixed the same way as on Save, to
                        // whatever app handles ACTION_VIEW.
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlString));
                        startActivity(browserIntent);
                    }
                    else
                    {
                        showToast("Invalid URL");
                    }
                }
            });
        }

        builder.create();
        builder.show();
    }

    @Override
    public void onTagLongClicked(EditableTagLayout editableTagLayout)
    {
        showDeleteTagAlert(editableTagLayout);
    }

    private void showDeleteTagAlert(final View view)
    {
        if (searchPopupWindow.isShowing())
            searchPopupWindow.dismiss();

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Delete Tag?");
        builder.setPositiveButton("Delete", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Removal and the Next button update run on the UI thread, because they change
                // views.
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        hideSoftKeyboard();

                        tagsRelativeLayout.removeView(view);

                        // With no tags left there is nothing to submit, so Next is hidden again.
                        if(tagsRelativeLayout.getChildCount() <= 0)
                            nextImageButton.setVisibility(View.GONE);
                    }
                });
            }
        });

        builder.setNegativeButton("NO", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                hideSoftKeyboard();
            }
        });

        builder.create();
        builder.show();
    }

    @Override
    public void onTagTextChanged(String text)
    {
        // Empty text falls through to dismissing the popup.
        if (text.length() > 0)
        {
            ArrayList<String> result = findSimilarBrand(text);

            if(result.size() > 0)
            {
                ((SearchPopup) searchPopupWindow.getContentView()).setDataList(result);

                // The popup opens only when it is not already showing and has not been suppressed
                // by a just-chosen result.
                if(!searchPopupWindow.isShowing() && !hideSearchResult)
                    searchPopupWindow.showAsDropDown(searchPopupWindowViewHolder);

                if(hideSearchResult)
                    hideSearchResult = false;

                return;
            }
        }

        if (searchPopupWindow.isShowing())
            searchPopupWindow.dismiss();
    }

    /**
     * Case-sensitive substring match, e.g. "Ni" matches "Nike" but "ni" does not; an empty brand
     * list yields an empty result.
     */
    private ArrayList<String> findSimilarBrand(String searchText)
    {
        GeneralInfo generalInfo = GeneralInfoManager.getInstance().generalInfo;
        ArrayList<String> result;

        if (generalInfo.brands.size() > 0)
        {
            result = new ArrayList<>();

            for (Brand brand : generalInfo.brands)
            {
                if (brand.brandText.contains(searchText))
                    result.add(brand.brandText);
            }
        }
        else
        {
            result = new ArrayList<>();
        }

        return result;
    }

    @Override
    public void onTagMove(EditableTagLayout editableTagLayout, RelativeLayout.LayoutParams layoutParams)
    {
        hideSoftKeyboard();

        if(searchPopupWindow.isShowing())
            searchPopupWindow.dismiss();

        // The position lives only in these layout params; onNextButtonClicked later reads their
        // margins to compute tagX and tagY.
        editableTagLayout.setLayoutParams(layoutParams);
    }

    @Override
    public void onTagClicked(EditableTagLayout editableTagLayout)
    {
        // Focuses the field the tag currently types into and toggles the keyboard so the user can
        // edit it.
        editableTagLayout.getActiveEditText().requestFocus();

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    @Override
    public void onKeyboardEnterKeyClicked()
    {
        // Enter ends typing, so the suggestion list is closed.
        if(searchPopupWindow.isShowing())
            searchPopupWindow.dismiss();
    }

    private void takePhoto()
    {
        ContentValues values = new ContentValues();
        // An empty MediaStore row supplies the uri the camera app writes the photo to, which is
        // why the camera result does not reassign imageUri.
        imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(intent, TAKE_PHOTO_REQUEST_CODE);
    }

    private void openGallery()
    {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // Shows a chooser over every app that can return an image.
        startActivityForResult(Intent.createChooser(intent,"Select Picture"), GALLERY_REQUEST_CODE);
    }

    private void performCrop()
    {
        // A crop of an earlier image is not this one's.
        croppedImageUri = null;
        try
        {
            //Rotate and save the rotated image if needed.
            imageUri = rotateAndSaveImageIfNeeded(imageUri);

            //call the standard crop action intent (the user device may not support it)
            Intent cropIntent = new Intent("com.android.camera.action.CROP");

            //indicate image type and Uri
            cropIntent.setDataAndType(imageUri, "image/*");

            //set crop properties
            cropIntent.putExtra("crop", "true");

            //indicate aspect of desired crop
            cropIntent.putExtra("aspectX", 1);
            cropIntent.putExtra("aspectY", 1);

            cropIntent.putExtra("return-data", croppedImageUri);

            //start the activity - we handle returning in onActivityResult

            startActivityForResult(cropIntent, PIC_CROP_CODE);
        }
        //respond to users whose devices do not support the crop action
        catch(ActivityNotFoundException anfe)
        {
            // Without a crop activity the rotated image is saved as is; saveImage uses imageUri
            // when croppedImageUri is null.
            saveImage();
        }
    }

    private Uri rotateAndSaveImageIfNeeded(Uri image)
    {
        try
        {
            // Decodes from the imageUri field, which at the only call site is the same uri passed
            // in as image.
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), imageUri);
            // ExifInterface is built from a file path, so the content uri is resolved to one
            // first.
            String realPath = StorageUtils.getImagePathFromUri(image, getContentResolver());
            ExifInterface exif = new ExifInterface(realPath);

            // A missing tag reads as 0, and flipped or transposed orientations also leave rotation
            // at 0, so those images come back unchanged.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
            int rotationInDegrees = 0;

            switch (orientation)
            {
                case ExifInterface.ORIENTATION_NORMAL:
                    rotationInDegrees = 0;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotationInDegrees = 90;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotationInDegrees = 180;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotationInDegrees = 270;
                    break;
            }

            // A rotated copy is inserted into MediaStore and its uri replaces the input.
            if(rotationInDegrees != 0)
            {
                bitmap = BitmapUtils.rotateBitmap(bitmap, rotationInDegrees);
                String path = MediaStore.Images.Media.insertImage(this.getContentResolver(), bitmap,"Temp_Image",null);
                image = Uri.parse(path);
            }
        }
        catch (IOException e)
        {
            // On a read failure the original uri is returned, so cropping goes ahead on the
            // unrotated image.
            e.printStackTrace();
        }

        return image;
    }

    private void saveImage()
    {
        try
        {
            Uri finalImageUri;

            // Prefers the cropped result and falls back to the uncropped image.
            if (croppedImageUri != null)
            {
                finalImageUri = croppedImageUri;
            }
            else
            {
                finalImageUri = imageUri;
            }

            InputStream inputStream = getContentResolver().openInputStream(finalImageUri);
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
            // The library's rotation check is applied to the decoded bitmap using the final file's
            // path.
            bitmap = BitmapUtils.rotateBitmapIfNecessary(StorageUtils.getImagePathFromUri(finalImageUri, getContentResolver()), bitmap, getContentResolver());

            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);

            // Scaled to a square as wide as the screen, whatever the source aspect ratio.
            imageBitmap = Bitmap.createScaledBitmap(bitmap, dm.widthPixels, dm.widthPixels, false);

            // A new Post has no image name until the upload returns, so tagging is blocked while
            // it runs.
            post = new Post();
            post.postImage = null;
            uploadImage(imageBitmap);

            // The tutorial is shown centred over the image while the preference is still true.
            if(shouldShowTutorialPopup())
                tutorialPopupWindow.showAtLocation(postImageView, Gravity.CENTER, 0, 0);

            // An image now exists, so Clear All becomes available.
            if(!clearAllMenuItem.isVisible())
                clearAllMenuItem.setVisible(true);
        }
        catch (Exception e)
        {
            // Any failure, from opening the stream to scaling, is logged and its text shown to the
            // user.
            Log.e("Error", e.toString());
            showToast(e.toString());
        }
    }

    private void uploadImage(Bitmap image)
    {
        final CreatePostActivity activity = this;
        // The file name is built from a timestamp and the current user id with a .jpg suffix.
        String imageName = StringUtils.timestampFilename(Integer.toString(UserManager.getInstance().currentUser.userId), ".jpg");

        // The progress dialog stays up until one of the two callbacks below dismisses it.
        showProgressDialog("Saving...");
        SaveImageClient client = new SaveImageClient(new BaseClient.ClientListener<String>()
        {
            @Override
            public void didExecuteWithResult(String result)
            {
                // Storing the server's name is what lets onPostImageClicked accept taps and gives
                // the post its image.
                post.postImage = result;

                // The view shows the uploaded copy, loaded from the fixed image base address plus
                // the returned name, with rounded corners.
                Picasso.with(activity).load("https://images.example/posts/" + result).transform(new RoundedTransformation(30, 0)).into(postImageView);

                dismissProgressDialog();
            }

            @Override
            public void didFail(String errorMessage)
            {
                // On failure post.postImage stays null, so tagging stays blocked until another
                // image is saved; the tags placed on the earlier image go with it.
                removeAllTagsAndImage();
                dismissProgressDialog();
                showToast(errorMessage);
            }
        });

        client.saveImage(UserManager.getInstance().currentUser, image, imageName);
    }


    @Override
    public void onPhotoCropped(Uri uri)
    {
        // Path used by the crop helper; it ends the same way as the crop intent result in
        // onActivityResult.
        croppedImageUri = uri;
        saveImage();
    }

    @Override
    public void onCropCancel()
    {
        // Nothing else changes on cancel, so the previous image, if any, stays in place.
        Toast.makeText(this, "Crop canceled!", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onCropFailed(String message)
    {
        Toast.makeText(this, "Crop failed:" + message, Toast.LENGTH_LONG).show();
    }

    @Override
    public CropParams getCropParams()
    {
        // Returns the field created with the activity, so the crop helper and onDestroy work on
        // the same uri.
        return mCropParams;
    }

    @Override
    public Activity getContext()
    {
        // Gives the crop helper this activity to launch its screens from.
        return this;
    }
}
