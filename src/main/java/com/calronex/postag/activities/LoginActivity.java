/*
 * Runs the login screen, which offers email sign-in, Facebook and Twitter login, and account
 * creation through a sign-up dialog. Each of these first shows a terms-of-service dialog, and only
 * its I Agree button starts the request. Results come back through LoginClient, whose success
 * handler stores the user in UserManager and moves on to the feed or tutorial, or first to a
 * subscription page for premium sign-ups. A sign-up photo passes through a chain of activity
 * results: camera or gallery, then EXIF rotation and a square crop, then decoding and upload, and
 * the uploaded name is handed back to the sign-up fragment. The isPremiumUser, imageUri and
 * croppedImageUri fields carry state between these steps.
 */
package com.calronex.postag.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;

import com.drarevan.lib.RatePopup;
import com.drarevan.lib.clients.BaseClient;
import com.drarevan.lib.util.BitmapUtils;
import com.drarevan.lib.util.StorageUtils;
import com.drarevan.lib.util.StringUtils;
import com.facebook.Session;
import com.calronex.postag.R;
import com.calronex.postag.activities.feed.FeedActivity;
import com.calronex.postag.clients.LoginClient;
import com.calronex.postag.clients.SaveImageClient;
import com.calronex.postag.fragments.SignUpFragment;
import com.calronex.postag.managers.FacebookManager;
import com.calronex.postag.managers.TwitterManager;
import com.calronex.postag.managers.UserManager;
import com.calronex.postag.models.FacebookMethodType;
import com.calronex.postag.models.User;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

/**
 * Acts as the listener for the Facebook and Twitter managers and for the sign-up fragment, so
 * their callbacks all land on this activity.
 */
public class LoginActivity extends BaseActivity implements FacebookManager.FacebookListener,
        SignUpFragment.OnSignUpFragmentClickListener, TwitterManager.TwitterListener {
    private SignUpFragment signUpFragment;
    private EditText emailEditText;
    private EditText passwordEditText;
    private LoginClient loginClient;
    /**
     * Source image for the sign-up photo. takePhoto sets it before the camera opens, and
     * onActivityResult sets it for gallery picks; rotation may replace it with a new media URI.
     */
    private Uri imageUri;
    /**
     * Result of the crop step. It is cleared at the start of each crop so that saveImage falls
     * back to imageUri when no crop result arrives.
     */
    private Uri croppedImageUri;
    /**
     * Set by the two create-account buttons and reset to false for every non-sign-up login on I
     * Agree, so only a sign-up started from the premium button opens the subscription page after
     * success.
     */
    private Boolean isPremiumUser = false;

    /**
     * The request codes must stay distinct from each other and from the Facebook session code,
     * because onActivityResult matches them in an if-chain and sends any unmatched successful
     * result to the Twitter button.
     */
    private static final int ADVERTISER_REQUEST_CODE = 444;
    private static final int TAKE_PHOTO_REQUEST_CODE = 452;
    private static final int GALLERY_REQUEST_CODE = 118;
    private static final int PIC_CROP = 333;
    private static final String ARG_LINK_TYPE = "LinkType";
    private static final String SHOW_TUTORIAL_VIDEO = "ShowTutorialVideo";
    private static final String LINK_TYPE_PRIVACY_POLICY = "PrivacyPolicy";
    private static final String LINK_TYPE_TERMS_OF_SERVICE = "TermsOfService";

    /**
     * Tells the shared I Agree handler in showPrivacyAlertDialog which request to start.
     */
    private enum LOGIN_TYPE{
        LOGIN_TYPE_EMAIL,
        LOGIN_TYPE_FACEBOOK,
        LOGIN_TYPE_TWITTER,
        LOGIN_TYPE_SIGN_UP
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);
        emailEditText = (EditText) findViewById(R.id.activity_login_editText_email);
        passwordEditText = (EditText) findViewById(R.id.activity_login_editText_password);

        // A new activity instance always starts with this field null, so one fragment is created
        // per activity and then reused by both create-account buttons.
        if (signUpFragment == null) {
            signUpFragment = new SignUpFragment();
        }
        signUpFragment.setOnSignUpFragmentClickListener(this);

        // Facebook's listener is registered here, while Twitter's is registered only when its
        // button is clicked.
        FacebookManager.getInstance().setFacebookListener(this);
        initClient();

        //If the user is already logged in then take them to the feed
        if(UserManager.getInstance().currentUser != null){
            // The listeners and client are set up before this check, yet the activity finishes
            // immediately when a session already exists.
            launchActivity(FeedActivity.class);
            finish();
        }

        //Set up the rate popup dialog
        RatePopup.setupRatePopup("Postag", "https://server.example/Postag/Rate.php",
                "com.calronex.postag", 15);
    }

    @Override
    public void onBackPressed() {
        //Back navigation is disabled on the login screen
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed result is ignored except for the subscription page, whose return
        // always continues to the feed.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == TAKE_PHOTO_REQUEST_CODE || requestCode == GALLERY_REQUEST_CODE) {
                if (requestCode == GALLERY_REQUEST_CODE) {
                    if (!data.getDataString().contains("content://media")) {
                        try {
                            String newUriString = "content://media/external/images/media/" + data.getDataString().split("%3A")[1];
                            imageUri = Uri.parse(newUriString);
                        }catch (Exception e){
                            showToast("Cannot open the selected image from gallery");
                            return;
                        }
                    } else {
                        imageUri = data.getData();
                    }
                }
                // A camera result needs no URI handling here, because imageUri already points at
                // the row takePhoto inserted for the camera output.
                performCrop();
            }
            else if (requestCode == PIC_CROP) {
                // Some crop activities return the result as data, while others return a file path
                // in the action string. If neither is present, croppedImageUri stays null and
                // saveImage uses the uncropped image.
                if (data.getData() != null) {
                    croppedImageUri = data.getData();
                } else {
                    if (data.getAction() != null) {
                        croppedImageUri = Uri.fromFile(new File(data.getAction()));
                    }
                }

                saveImage();
            }
            else if (requestCode == Session.DEFAULT_AUTHORIZE_ACTIVITY_CODE) {
                Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
            }
            else if(requestCode == ADVERTISER_REQUEST_CODE){
                loadFeedScreen();
            }
            else {
                // Every other successful result is assumed to belong to the Twitter login flow.
                TwitterManager.getInstance().getTwitterLoginButton().onActivityResult(requestCode, resultCode, data);
            }
        }
        else if(requestCode == ADVERTISER_REQUEST_CODE){
            loadFeedScreen();
        }

        super.onActivityResult(requestCode, resultCode, data);
        // Every result, handled or not, closes any progress dialog that is showing.
        dismissProgressDialog();
    }

    private void initClient() {
        // One client serves email login, Facebook, Twitter and account creation, so a success from
        // any of them follows the same path: store the user, then go to the subscription page or
        // the feed.
        loginClient = new LoginClient(new BaseClient.ClientListener<User>() {
            @Override
            public void didExecuteWithResult(User result) {
                dismissProgressDialog();
                UserManager.getInstance().loggedInUser(result);

                if(isPremiumUser){
                    //Open the subscription page
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://server.example/Postag/sub.php"));
                    // Opened for a result so that returning from the browser reaches the
                    // ADVERTISER_REQUEST_CODE branch and then loadFeedScreen.
                    startActivityForResult(browserIntent, ADVERTISER_REQUEST_CODE);
                }
                else{
                    loadFeedScreen();
                }
            }

            @Override
            public void didFail(String errorMessage) {
                dismissProgressDialog();
                showToast(errorMessage);
            }
        });
    }

    public void loadFeedScreen(){
        // Finishing removes the login screen from the back stack after the switch.
        launchActivity(shouldShowVideoTutorial() ? VideoTutorialActivity.class : FeedActivity.class);
        finish();
    }

    private boolean shouldShowVideoTutorial(){
        SharedPreferences sharedPreferences = getSharedPreferences("com.calronex.postag", MODE_PRIVATE);
        // Returns true when the key has never been written, so the tutorial shows by default.
        return sharedPreferences.getBoolean(SHOW_TUTORIAL_VIDEO, true);
    }

    public void onSignInClicked(View v) {
        // Both fields must be non-empty; if either is empty, the toast is shown instead.
        if (emailEditText.getText().length() > 0 && passwordEditText.getText().length() > 0) {
            showPrivacyAlertDialog(LOGIN_TYPE.LOGIN_TYPE_EMAIL, emailEditText.getText().toString(), passwordEditText.getText().toString(),
                    null, null);
        } else {
            showToast("Both fields cannot be empty");
        }
    }

    public void onCreateAccountClicked(View v) {
        // The visibility check stops a double tap from showing the same fragment twice.
        if (!signUpFragment.isVisible()) {
            isPremiumUser = false;
            signUpFragment.show(getSupportFragmentManager(), null);
        }
    }

    public void onCreatePremiumAccountClicked(View v) {
        if (!signUpFragment.isVisible()) {
            isPremiumUser = true;
            signUpFragment.show(getSupportFragmentManager(), null);
        }
    }

    public void onFacebookLoginClicked(View v) {
        showPrivacyAlertDialog(LOGIN_TYPE.LOGIN_TYPE_FACEBOOK, null, null, null, null);
    }

    public void onTwitterLoginClicked(View v) {
        TwitterManager.getInstance().setTwitterListener(this);
        showPrivacyAlertDialog(LOGIN_TYPE.LOGIN_TYPE_TWITTER, null, null, null, null);
    }

    /**
     * Called by FacebookManager after the session opens; the profile is forwarded to the server
     * login, whose result reaches the handler set up in initClient.
     */
    @Override
    public void onFacebookLoggedIn(String fbId, String email, String name, String username, String gender) {
        loginClient.loginWithFacebook(fbId, username, name, gender, email);
    }

    @Override
    public void onFacebookFriendsLoaded(ArrayList<String> friends) {
    }

    @Override
    public void onFacebookRequestFailure(String errorMessage) {
        dismissProgressDialog();
        showToast(errorMessage);
    }

    @Override
    public void onFacebookFriendsSyncSuccess() {
    }

    @Override
    public void onFacebookFriendsSyncFailure(String errorMessage) {
    }

    @Override
    public void onTwitterLoggedIn(String userId, String username, String profileImageUrl) {
        loginClient.loginWithTwitter(userId, username, profileImageUrl);
    }

    @Override
    public void onTwitterRequestFailure(String errorMessage) {
        dismissProgressDialog();
        showToast(errorMessage);
    }

    /**
     * Called by the sign-up fragment with the collected details; the account is created only after
     * the terms dialog is accepted.
     */
    @Override
    public void onNextClicked(String username, String email, String password, String profileImage) {
        showPrivacyAlertDialog(LOGIN_TYPE.LOGIN_TYPE_SIGN_UP, email, password, username, profileImage);
    }

    @Override
    public void onAddPhotoClicked() {
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(this);
        builderSingle.setTitle("Select Image From...");
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_singlechoice);
        arrayAdapter.add("Camera");
        arrayAdapter.add("Gallery");

        builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Positions 0 and 1 follow the order in which Camera and Gallery were added to the
                // adapter.
                switch (which) {
                    case 0:
                        takePhoto();
                        break;
                    case 1:
                        openGallery();
                        break;
                }
            }
        });
        builderSingle.show();
    }

    private void takePhoto() {
        ContentValues values = new ContentValues();
        // Inserting an empty media row gives the camera a URI to write the full-size photo to, so
        // the result intent carries no image data.
        imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(intent, TAKE_PHOTO_REQUEST_CODE);
    }

    private void openGallery() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), GALLERY_REQUEST_CODE);
    }

    private void performCrop() {
        // Clearing the previous crop result here stops saveImage from uploading a stale crop when
        // this crop returns nothing.
        croppedImageUri = null; // a crop of an earlier image is not this one's
        try {
            // The image is rotated upright before cropping so the crop box matches what the user
            // sees.
            imageUri = rotateAndSaveImageIfNeeded(imageUri);

            Intent cropIntent = new Intent("com.android.camera.action.CROP");
            cropIntent.setDataAndType(imageUri, "image/*");
            cropIntent.putExtra("crop", "true");
            // Requests a 1:1 crop scaled to 640 by 640 pixels.
            cropIntent.putExtra("aspectX", 1);
            cropIntent.putExtra("aspectY", 1);
            cropIntent.putExtra("outputX", 640);
            cropIntent.putExtra("outputY", 640);
            cropIntent.putExtra("return-data", croppedImageUri);
            startActivityForResult(cropIntent, PIC_CROP);
        } catch (ActivityNotFoundException anfe) {
            // If no activity handles the crop action, the uncropped image is uploaded directly.
            saveImage();
        }
    }

    /**
     * Reads the EXIF orientation and, for a 90, 180 or 270 degree tag, saves an upright copy as a
     * new media image and returns its URI. Any other tag value leaves rotation at 0 and returns
     * the input unchanged, as does an IOException.
     */
    private Uri rotateAndSaveImageIfNeeded(Uri image) {
        Bitmap imageBitmap;
        try {
            imageBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);
            String realPath = StorageUtils.getImagePathFromUri(image, getContentResolver());
            int orientation = new ExifInterface(realPath).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);

            int rotationInDegrees = 0;
            switch (orientation) {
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

            if (rotationInDegrees != 0) {
                imageBitmap = BitmapUtils.rotateBitmap(imageBitmap, rotationInDegrees);
                String path = MediaStore.Images.Media.insertImage(getContentResolver(), imageBitmap, "Temp_Image", null);
                image = Uri.parse(path);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return image;
    }

    private void saveImage() {
        try {
            // Prefers the cropped result and falls back to the original image.
            Uri finalImageUri = null;
            if (croppedImageUri != null) {
                finalImageUri = croppedImageUri;
            } else {
                finalImageUri = imageUri;
            }
            Bitmap photoBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(),
                    finalImageUri);

            // A second orientation pass is applied to the chosen image, which may be a crop file
            // that was never rotated.
            photoBitmap = BitmapUtils.rotateBitmapIfNecessary(StorageUtils.getImagePathFromUri(finalImageUri, getContentResolver()),
                    photoBitmap, getContentResolver());

            Random random = new Random();
            // The cast binds before the modulo, so the value lies between -999 and 999 and may be
            // negative.
            int randomInteger = (int) random.nextLong() % 1000;
            uploadImage(photoBitmap, randomInteger);
        } catch (Exception e) {
            Log.e("Error", e.toString());
            showToast(e.toString());
        }
    }

    /**
     * The bitmap is kept so that, on success, the fragment can show it locally together with the
     * name the server returned.
     */
    private void uploadImage(final Bitmap image, int randomNum) {
        String name = StringUtils.timestampFilename(Integer.toString(randomNum), ".jpg");
        new SaveImageClient(new BaseClient.ClientListener<String>() {
            @Override
            public void didExecuteWithResult(String result) {
                signUpFragment.setProfileImage(image, result);
            }

            @Override
            public void didFail(String errorMessage) {
                dismissProgressDialog();
                showToast(errorMessage);
            }
        }).saveImage(new User(), image, name);
    }

    private void showPrivacyAlertDialog(final LOGIN_TYPE type, final String email, final String password, final String username, final String profileImage) {
        AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
        builder.setTitle("Terms of Service");
        builder.setMessage("By Logging in below, you agree to the Postag terms of service");

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        builder.setNeutralButton("View Policy", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                intent.putExtra(ARG_LINK_TYPE, LINK_TYPE_TERMS_OF_SERVICE);
                launchActivityWithExtras(PrivacyWebViewActivity.class, intent);
            }
        });

        // Captured because `this` inside the click listener refers to the listener, while
        // openFacebookSession needs the activity.
        final LoginActivity loginActivity = this;

        builder.setPositiveButton("I Agree", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Clears the premium flag left by an earlier create-account click, so a plain
                // login never opens the subscription page.
                if (type != LOGIN_TYPE.LOGIN_TYPE_SIGN_UP) isPremiumUser = false;
                switch (type) {
                    case LOGIN_TYPE_EMAIL:
                        loginClient.login(email, password);
                        showProgressDialog("Logging in...");
                        break;
                    case LOGIN_TYPE_FACEBOOK:
                        showProgressDialog("Facebook Logging in...");
                        // The Facebook result comes back through onActivityResult, and the profile
                        // then arrives through onFacebookLoggedIn.
                        FacebookManager.getInstance().openFacebookSession(loginActivity, FacebookMethodType.LOGIN);
                        break;
                    case LOGIN_TYPE_TWITTER:
                        showProgressDialog("Twitter Logging in...");
                        TwitterManager.getInstance().requestTwitterAuth();
                        break;
                    case LOGIN_TYPE_SIGN_UP:
                        showProgressDialog("Creating account...");
                        loginClient.create(username, email, password, profileImage);
                        break;
                }
            }
        });

        builder.create();
        builder.show();
    }
}
