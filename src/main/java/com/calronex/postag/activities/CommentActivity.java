/*
 * Shows the comments of one post, lets the user add a comment with an optional photo, and lets
 * them remove their own comments. Each server call goes through a client object built once in
 * initClients, and its listener callbacks update commentArrayList, the list adapter and the busy
 * flags isLoadingComments, isAddingComment and isLoadingUsers. Posting runs as a chain: an
 * optional image upload, then addComment, then a fetch of page 0 whose callback closes the
 * progress dialog. A photo comes from the camera or gallery, then goes through rotation and crop
 * via onActivityResult into imageBitmap. Typing a word after @ fetches matching usernames for the
 * autocomplete list.
 */
package com.calronex.postag.activities;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.drarevan.lib.clients.BaseClient;
import com.drarevan.lib.util.BitmapUtils;
import com.drarevan.lib.util.StorageUtils;
import com.drarevan.lib.util.StringUtils;
import com.calronex.postag.R;
import com.calronex.postag.activities.profile.ProfileActivity;
import com.calronex.postag.adapters.CommentArrayAdapter;
import com.calronex.postag.clients.CommentClient;
import com.calronex.postag.clients.DeleteCommentClient;
import com.calronex.postag.clients.FetchCommentClient;
import com.calronex.postag.clients.FetchUserClient;
import com.calronex.postag.clients.FetchUsersClient;
import com.calronex.postag.clients.SaveImageClient;
import com.calronex.postag.customViews.DelayMultiAutoCompleteTextView;
import com.calronex.postag.helpers.AtTokenizer;
import com.calronex.postag.managers.UserManager;
import com.calronex.postag.models.Comment;
import com.calronex.postag.models.User;
import com.calronex.postag.utils.AppUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * An activity for viewing and adding new comments.
 */
public class CommentActivity extends BaseActivity
        implements CommentArrayAdapter.OnCommentClickListener,
        SwipeRefreshLayout.OnRefreshListener {

    private CommentClient addCommentClient;
    private FetchCommentClient fetchCommentClient;
    private DeleteCommentClient deleteCommentClient;
    private FetchUserClient fetchUserClient;
    private FetchUsersClient fetchUsersClient;

    private SwipeRefreshLayout commentListSwipeRefreshLayout;
    private ListView commentListView;
    private CommentArrayAdapter commentArrayAdapter;
    private ArrayList<Comment> commentArrayList;
    private ImageView cameraImageView;
    private DelayMultiAutoCompleteTextView commentEditText;

    /**
     * Text of the comment being posted, kept until a fetched comment with the same text is found
     * and placed at the top of the list.
     */
    private String newComment;
    /**
     * Id of the comment whose deletion is in flight; -1 means none, and the delete callback looks
     * the row up by this id.
     */
    private int commentIdToRemove;
    /**
     * Next page to request when the user swipes; recomputed from the list size after every
     * successful fetch.
     */
    private int currentPage;
    private int postId;
    /**
     * When true, the next successful fetch scrolls the list to its last row once and then clears
     * the flag.
     */
    private boolean shouldScrollToTheBottom;
    /**
     * Guards fetches: the auto refresh and the swipe handler skip or cancel while it is true, and
     * both fetch callbacks clear it.
     */
    private boolean isLoadingComments;
    private boolean isAddingComment;

    private Handler autoRefreshHandler;
    private Runnable autoRefresh;

    /**
     * The three request codes tell onActivityResult which started activity is returning.
     */
    private final static int TAKE_PHOTO_REQUEST_CODE = 452;
    private final static int GALLERY_REQUEST_CODE = 118;
    private static final int PIC_CROP = 333;
    private Uri imageUri;
    private Uri croppedImageUri;
    /**
     * Photo to attach to the next comment; a non-null value makes onPostButtonClicked upload it
     * before posting.
     */
    private Bitmap imageBitmap;

    /**
     * Public static flag raised after any successful add or delete; nothing in this class resets
     * it to false.
     */
    public static boolean COMMENT_HAS_UPDATES = false;

    private ArrayAdapter<String> adapter;
    private Boolean isLoadingUsers = false;

    public String previousSearchKey = "";

    private ArrayList<User> users = new ArrayList<>();

    /**
     * Starts as one empty entry so the first autocomplete adapter has an array; replaced by
     * usernames after each user search.
     */
    private String users_array[] = {""};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Looked up before initView, which attaches the tokenizer, adapter and text watcher to
        // this view.
        commentEditText = findViewById(R.id.activity_comment_editText_comment);

        initView();

        commentListView = findViewById(R.id.activity_comment_listView);
        commentListSwipeRefreshLayout = findViewById(R.id.activity_comment_swipeRefreshLayout);
        cameraImageView = findViewById(R.id.activity_comment_imageView_camera);
        commentListSwipeRefreshLayout.setColorSchemeColors(Color.WHITE);
        commentListSwipeRefreshLayout.setProgressBackgroundColorSchemeResource(R.color.theme_color_dark_orange);

        // Must run after the list view and swipe layout are found, because it sets the list
        // adapter and the refresh listener on them.
        initializeVariables();
        initClients();

        // The first load runs after a one second delay with the spinner shown; initClients has
        // already created fetchCommentClient by then.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                commentListSwipeRefreshLayout.setRefreshing(true);
                isLoadingComments = true;
                fetchCommentClient.fetchCommentsFor(UserManager.getInstance().currentUser, postId, currentPage);
            }
        }, 1000);


    }

    /**
     * Allows one user search at a time: while a search is running, keys typed in the meantime are
     * dropped, not queued.
     */
    public void makeServerCall(String search_key) {
        if (!this.isLoadingUsers) {
            Log.d("APP", "server call, search key = " + search_key);
            this.isLoadingUsers = true;
            fetchUsersClient.fetchMatchingUserSearch(UserManager.getInstance().currentUser, search_key);

            Log.d("APP", "Refreshed adapter dataset");
        }
    }

    /**
     * Sets up @-mention autocomplete: the AtTokenizer decides which part of the text is completed,
     * and the adapter offers usernames.
     */
    public void initView() {
        adapter = new ArrayAdapter<>
                (this, R.layout.comment_autosuggest_list, users_array);
        commentEditText.setTokenizer(new AtTokenizer());
        commentEditText.setAdapter(adapter);

        commentEditText.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {

            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // Only the last space-separated word is checked, and only the part after its last
                // @ becomes the search key. For "hi @jo" the words are "hi" and "@jo"; splitting
                // "@jo" on @ gives "" and "jo", so the key is "jo".
                String tempArr[] = s.toString().split(" ");
                if (tempArr.length == 0) return; // only spaces typed: no word to look at
                String stringArr[] = tempArr[tempArr.length - 1].split("@");

                // A word with no @ splits into one part, so no search runs.
                if (stringArr.length > 1) {

                    String currentString = stringArr[stringArr.length - 1];
                    currentString = currentString.trim();
                    int previousStringLength = previousSearchKey.length();
                    int currentStringLength = currentString.length();

                    // A new search is skipped only when the key still begins with
                    // previousSearchKey: with "jo" stored, "joh" sends nothing while "ja" sends a
                    // search. While previousSearchKey is empty, as it starts, the else branch
                    // sends every key.
                    if (previousStringLength > 0 && currentStringLength >= previousStringLength) {
                        String currentSubstring = currentString.subSequence(0,
                                previousStringLength).toString();
                        if (!currentSubstring.equals(previousSearchKey)) {
                            makeServerCall(currentString);
                        }
                    } else {
                        makeServerCall(currentString);
                    }
                }
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The first auto refresh runs five seconds after each resume, and onPause cancels it.
        autoRefreshHandler.postDelayed(autoRefresh, 5000);
        // After a logout the list is emptied and reloaded from page 0 so it reflects the current
        // user.
        if (userLoggedOut) {
            // If the user logged out, refresh the comment list
            userLoggedOut = false;
            commentListSwipeRefreshLayout.setRefreshing(true);
            commentArrayList.clear();
            currentPage = 0;
            isLoadingComments = true;
            fetchCommentClient.fetchCommentsFor(UserManager.getInstance().currentUser, postId, currentPage);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        autoRefreshHandler.removeCallbacks(autoRefresh);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result other than RESULT_OK, including a cancelled picker or crop, leaves the state
        // unchanged.
        if (resultCode != RESULT_OK) {
            // if cancelled
            return;
        }

        // For a camera result imageUri was already set in takePhoto; only a gallery result has to
        // fill it from the returned data.
        if (requestCode == TAKE_PHOTO_REQUEST_CODE || requestCode == GALLERY_REQUEST_CODE) {
            //if camera photo activity results or gallery activity results

            if (requestCode == GALLERY_REQUEST_CODE) {
                // turn the picked item into a media store uri
                if (data.getDataString().contains("content://media")) {
                    imageUri = data.getData();
                } else {
                    try {
                        String newUriString = "content://media/external/images/media/" + data.getDataString().split("%3A")[1];
                        imageUri = Uri.parse(newUriString);
                    } catch (Exception e) {
                        showToast("Cannot open the selected image from gallery");
                        return;
                    }
                }
            }

            performCrop();

        } else if (requestCode == PIC_CROP) {

            // get the location of the cropped image
            if (data.getData() != null) {
                // The crop result's location comes from the data URI or, failing that, from a file
                // path carried in the action. If neither is set, croppedImageUri stays null and
                // saveImage falls back to imageUri.
                croppedImageUri = data.getData();
            } else if (data.getAction() != null) {
                croppedImageUri = Uri.fromFile(new File(data.getAction()));
            }
            saveImage();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item closes the activity; the only item set up here is the home-up arrow.
        finish();
        return super.onOptionsItemSelected(item);
    }


    private void initializeVariables() {
        isLoadingComments = false;
        isAddingComment = false;
        shouldScrollToTheBottom = true;

        newComment = "";
        commentIdToRemove = -1;

        // Defaults to -1 when the starting intent carries no PostId extra.
        postId = getIntent().getIntExtra("PostId", -1);
        currentPage = 0;

        autoRefreshHandler = new Handler();
        // Each run fetches page 0 unless a load is already in progress, then always posts itself
        // again five seconds later, so the cycle continues until onPause removes it.
        autoRefresh = new Runnable() {
            @Override
            public void run() {
                if (!isLoadingComments) {
                    isLoadingComments = true;
                    fetchCommentClient.fetchCommentsFor(UserManager.getInstance().currentUser, postId, 0);
                }
                autoRefreshHandler.postDelayed(autoRefresh, 5000);
            }
        };

        commentArrayList = new ArrayList<>();
        // The adapter wraps commentArrayList itself, so the callbacks change that list and then
        // call notifyDataSetChanged.
        commentArrayAdapter = new CommentArrayAdapter(this, R.layout.cell_comment, commentArrayList);
        commentListView.setAdapter(commentArrayAdapter);
        commentArrayAdapter.setOnCommentClickListener(this);
        commentListSwipeRefreshLayout.setOnRefreshListener(this);
    }


    private void initClients() {
        deleteCommentClient = new DeleteCommentClient(new BaseClient.ClientListener<String>() {
            @Override
            public void didExecuteWithResult(String data) {
                COMMENT_HAS_UPDATES = true;

                // Removes only the first row whose id matches the pending deletion, then resets
                // the pending id to -1.
                for (int i = 0; i < commentArrayList.size(); i++) {
                    if (commentArrayList.get(i).commentId == commentIdToRemove) {
                        commentArrayList.remove(i);
                        break;
                    }
                }

                commentIdToRemove = -1;
                commentArrayAdapter.notifyDataSetChanged();
                dismissProgressDialog();
            }

            @Override
            public void didFail(String errorMessage) {
                dismissProgressDialog();
                showToast(errorMessage);
            }
        });


        addCommentClient = new CommentClient(new BaseClient.ClientListener<String>() {
            @Override
            public void didExecuteWithResult(String data) {
                COMMENT_HAS_UPDATES = true;

                // On success the photo preview, attached bitmap and input text are cleared, and
                // page 0 is fetched. That fetch's callback puts the new comment on top and closes
                // the "Saving..." dialog, which is why this branch does not close it.
                isAddingComment = false;
                cameraImageView.setImageResource(R.drawable.btn_nav_camera_off);
                imageBitmap = null;
                commentEditText.setText("");
                isLoadingComments = true;
                fetchCommentClient.fetchCommentsFor(UserManager.getInstance().currentUser, postId, 0);
            }

            @Override
            public void didFail(String errorMessage) {
                isAddingComment = false;
                dismissProgressDialog();
                showToast(errorMessage);
            }
        });

        fetchCommentClient = new FetchCommentClient(new BaseClient.ClientListener<ArrayList<Comment>>() {
            @Override
            public void didExecuteWithResult(ArrayList<Comment> data) {
                // Merges the fetched page into the list. Comments already present, as judged by
                // Comment.equals, are skipped. A comment whose text equals newComment goes to
                // index 0 and clears newComment, and all others are appended.
                for (Comment comment : data) {
                    if (!commentArrayList.contains(comment)) {
                        if (comment.commentText.equals(newComment)) {

                            synchronized (commentArrayList) {
                                commentArrayList.add(0, comment);

                            }

                            newComment = "";
                        } else {
                            synchronized (commentArrayList) {

                                commentArrayList.add(comment);

                            }
                        }
                    }
                }
                commentArrayAdapter.notifyDataSetChanged();
                if (shouldScrollToTheBottom) {
                    commentListView.setSelection(commentArrayAdapter.getCount() - 1);
                    shouldScrollToTheBottom = false;
                }
                isLoadingComments = false;
                // Treats the list as pages of ten: with 25 comments (24 / 10) + 1 = 3, with 10 it
                // is 1 and with 11 it is 2.
                currentPage = (commentArrayList.size() - 1) / 10 + 1;
                commentListSwipeRefreshLayout.setRefreshing(false);

                dismissProgressDialog();
            }

            @Override
            public void didFail(String errorMessage) {
                isLoadingComments = false;
                commentListSwipeRefreshLayout.setRefreshing(false);
                dismissProgressDialog();
                showToast(errorMessage);
            }
        });

        fetchUserClient = new FetchUserClient(new BaseClient.ClientListener<User>() {
            @Override
            public void didExecuteWithResult(User data) {
                dismissProgressDialog();
                // A userId above 0 counts as found; the profile screen is opened by username.
                if (data.userId > 0) {
                    Intent intent = new Intent(CommentActivity.this, ProfileActivity.class);
                    intent.putExtra("Username", data.username);
                    startActivity(intent);
                } else {
                    showToast("User not found!");
                }
            }

            @Override
            public void didFail(String errorMessage) {
                dismissProgressDialog();
                showToast(errorMessage);
            }
        });

        fetchUsersClient = new FetchUsersClient(new BaseClient.ClientListener<ArrayList<User>>() {

            @Override
            public void didExecuteWithResult(ArrayList<User> data) {
                // Rebuilds the autocomplete from the search result: usernames are copied into a
                // new array and a new adapter replaces the old one on the input field.
                users = data;
                int size = users.size();
                users_array = new String[size];

                for (int i = 0; i < size; i++) {
                    users_array[i] = users.get(i).username;
                }
                adapter = new ArrayAdapter<>
                        (CommentActivity.this, R.layout.comment_autosuggest_list, users_array);

                commentEditText.setAdapter(adapter);

                isLoadingUsers = false;
                Log.d("APP", "server call completed with " + users.size() + " records");
            }

            @Override
            public void didFail(String errorMessage) {

                // Clearing the flag on failure lets the next keystroke start a new search.
                isLoadingUsers = false;
                showToast(errorMessage);
            }
        });

    }

    public void onCameraClicked(View v) {
        showPhotoTakingOptionsWindow();
    }

    public void onPostButtonClicked(View v) {
        // Blocks a second post while one is being saved and rejects empty text.
        if (!isAddingComment) {
            if (commentEditText.getText().toString().length() > 0) {
                hideSoftKeyboard();

                isAddingComment = true;
                shouldScrollToTheBottom = true;

                // newComment is stored in the converted form, which is the form sent to the server
                // and later compared against fetched comment text.
                newComment = AppUtils.convertToUTF8ForEmojiSupport(commentEditText.getText().toString());

                // Generate a unique comment code based on user ID and timestamp
                final String commentCode = UserManager.getInstance().currentUser.userId +
                        Long.toString((System.currentTimeMillis()/1000L - 978350400L));

                showProgressDialog("Saving...");
                // With a photo attached, the comment is posted only after the upload succeeds,
                // using the URL it returns; without one, the image URL is sent as an empty string.
                if (imageBitmap != null) {

                    uploadImage(imageBitmap, commentCode);

                } else {
                    addCommentClient.addComment(UserManager.getInstance().currentUser, this.postId, this.newComment, commentCode, "");
                }
            } else {
                showToast("Please enter comment");
            }
        } else {
            showToast("Please wait until last comment is saved");
        }
    }

    private void uploadImage(final Bitmap image, final String commentCode) {
        // The upload file name is built from the user id with a ".jpg" suffix.
        String name = StringUtils.timestampFilename(Integer.toString(UserManager.getInstance().currentUser.userId), ".jpg");
        SaveImageClient siClient = new SaveImageClient(new BaseClient.ClientListener<String>() {
            @Override
            public void didExecuteWithResult(String url) {
                addCommentClient.addComment(UserManager.getInstance().currentUser, postId, newComment, commentCode, url);
            }

            @Override
            public void didFail(String errorMessage) {
                // A failed upload ends the chain here: the busy flag is cleared so the user can
                // try again, and the comment is not posted.
                isAddingComment = false;
                dismissProgressDialog();
                showToast(errorMessage);
            }
        });

        siClient.saveImage(UserManager.getInstance().currentUser, image, name);


    }

    private void showPhotoTakingOptionsWindow() {
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(CommentActivity.this);
        builderSingle.setTitle("Select Image From...");

        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(
                CommentActivity.this,
                android.R.layout.select_dialog_singlechoice);
        arrayAdapter.add("Camera");
        arrayAdapter.add("Gallery");

        builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The positions match the order the entries were added: 0 is Camera, 1 is Gallery.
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
        // Inserts an empty media store entry so the camera app writes the photo to that URI;
        // onActivityResult later reads it from imageUri.
        imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(intent, TAKE_PHOTO_REQUEST_CODE);

    }

    /**
     * Lets the user pick any image through a chooser; the result arrives with
     * GALLERY_REQUEST_CODE.
     */
    private void openGallery() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), GALLERY_REQUEST_CODE);
    }

    private void performCrop() {
        croppedImageUri = null; // a crop of an earlier image is not this one's
        //take care of exceptions
        try {

            //rotate and save the image if needed from previous activity
            imageUri = rotateAndSaveImageIfNeeded(imageUri);

            //call the standard crop action intent (the user device may not support it)
            Intent cropIntent = new Intent("com.android.camera.action.CROP");

            //indicate image type and Uri
            cropIntent.setDataAndType(imageUri, "image/*");

            //set crop properties
            cropIntent.putExtra("crop", "true");

            //indicate aspect ratio
            cropIntent.putExtra("aspectX", 1);
            cropIntent.putExtra("aspectY", 1);

            //indicate output size
            cropIntent.putExtra("outputX", 640);
            cropIntent.putExtra("outputY", 640);

            cropIntent.putExtra("return-data", croppedImageUri);

            //start the activity - we handle returning in onActivityResult
            startActivityForResult(cropIntent, PIC_CROP);
        } catch (ActivityNotFoundException anfe) {
            // no crop activity available: the image is used uncropped
            saveImage();
        }
    }

    /**
     * Reads the EXIF orientation and maps the 90, 180 and 270 degree values to a rotation; normal,
     * flipped or missing orientation leave it at 0 and the URI is returned unchanged. For
     * ORIENTATION_ROTATE_90 the bitmap is rotated by 90 degrees, stored as a new media store
     * image, and that image's URI is returned.
     */
    private Uri rotateAndSaveImageIfNeeded(Uri image) {
        try {
            // The bitmap is read from the imageUri field, which performCrop passes in as the image
            // argument.
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);
            String path = StorageUtils.getImagePathFromUri(image, getContentResolver());

            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);

            int rotationInDegrees = 0;
            switch (orientation) {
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
                default:
                    break;
            }
            if (rotationInDegrees != 0) {
                bitmap = BitmapUtils.rotateBitmap(bitmap, rotationInDegrees);
                String tempPath = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, "Temp_Image", null);
                image = Uri.parse(tempPath);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return image;
    }

    /**
     * Loads the chosen image into imageBitmap and shows it on the camera button as a preview. A
     * cropped image is used at its cropped size; the uncropped image is scaled to 640 by 640
     * without filtering. Both are rotated upright if their metadata requires it. Any failure is
     * logged and shown as a toast.
     */
    private void saveImage() {
        try {
            if (croppedImageUri != null) {
                imageBitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), croppedImageUri);
                imageBitmap = BitmapUtils.rotateBitmapIfNecessary(StorageUtils.getImagePathFromUri(croppedImageUri, this.getContentResolver()), imageBitmap, this.getContentResolver());
            } else {
                imageBitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), imageUri);
                imageBitmap = BitmapUtils.rotateBitmapIfNecessary(StorageUtils.getImagePathFromUri(imageUri, this.getContentResolver()), imageBitmap, this.getContentResolver());
                imageBitmap = Bitmap.createScaledBitmap(imageBitmap, 640, 640, false);
            }
            cameraImageView.setImageBitmap(imageBitmap);
        } catch (Exception e) {
            Log.e("Error", e.toString());
            showToast(e.toString());
        }
    }

    /*
     *  CommentArrayAdapter.OnCommentClickListener.
     */

    @Override
    public void onCommentClicked(Comment comment) {
        // Opens the profile of the comment's author by user id.
        Intent intent = new Intent(this, ProfileActivity.class);
        intent.putExtra("UserId", comment.user.userId);
        startActivity(intent);
    }

    @Override
    public void onCommentLongClicked(Comment comment) {
        // Only the current user's own comments offer removal on long press; long presses on
        // others' comments do nothing.
        if (comment.user.userId == UserManager.getInstance().currentUser.userId) {
            showRemoveCommentPopUp(comment);
        }
    }

    @Override
    public void onUserInCommentClicked(String username) {

        // Looks the tagged user up by name; the fetchUserClient callback closes the dialog and
        // opens the profile or shows "User not found!".
        showProgressDialog("Loading...");
        fetchUserClient.fetchUserTaggedWithName(username);
    }


    private void showRemoveCommentPopUp(final Comment comment) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Remove the comment?");
        builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                showProgressDialog("Deleting");
                // Set before the request so the delete callback knows which row to remove from the
                // list.
                commentIdToRemove = comment.commentId;
                deleteCommentClient.deleteComment(comment.user, comment.commentId, comment.commentCode);
            }
        });
        builder.create();
        builder.show();
    }


    /*
     *  SwipeRefreshLayout.OnRefreshListener
     */

    @Override
    public void onRefresh() {
        // A swipe asks for the next page at currentPage. If a load is already running, the spinner
        // is stopped at once, since no callback from this swipe would stop it.
        if (!isLoadingComments) {
            // If not already refreshing, fetch more comments
            isLoadingComments = true;
            showProgressDialog("Loading more...");
            fetchCommentClient.fetchCommentsFor(UserManager.getInstance().currentUser, this.postId, this.currentPage);
        } else {
            commentListSwipeRefreshLayout.setRefreshing(false);
        }
    }
}
