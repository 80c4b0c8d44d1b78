/*
 * Last step of creating a post: shows the tagged image that CreatePostActivity handed over through
 * the static fields and lets the user give the post a title. Posting sends the post through
 * CreatePostClient; on success the new post's id goes to BaseActivity.newPostId, so the feed puts
 * the post on top, and RESULT_OK closes CreatePostActivity too. A failure is shown and the user
 * can try again.
 */
package com.calronex.postag.activities.createpost;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.drarevan.lib.clients.BaseClient;
import com.calronex.postag.R;
import com.calronex.postag.activities.BaseActivity;
import com.calronex.postag.clients.CreatePostClient;
import com.calronex.postag.models.Post;

public class CreatePostDescriptionActivity extends BaseActivity
{
    /**
     * Set by CreatePostActivity before it opens this screen: the post with its uploaded image and
     * tags, and the square bitmap of that image.
     */
    public static Post CURRENT_POST;
    public static Bitmap POST_IMAGE_BITMAP;

    private ImageView postImageView;
    private EditText titleEditText;

    private CreatePostClient createPostClient;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_post_description);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        postImageView = (ImageView) findViewById(R.id.activity_create_post_description_imageView_post);
        titleEditText = (EditText) findViewById(R.id.activity_create_post_description_editText_title);

        postImageView.setImageBitmap(POST_IMAGE_BITMAP);

        initClient();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Up arrow: back to tagging, the post is not sent.
        finish();
        return super.onOptionsItemSelected(item);
    }

    private void initClient()
    {
        createPostClient = new CreatePostClient(new BaseClient.ClientListener<Post>()
        {
            @Override
            public void didExecuteWithResult(Post result)
            {
                dismissProgressDialog();

                // The feed reads this on its next refresh and puts the new post on top.
                newPostId = result.postId;

                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void didFail(String errorMessage)
            {
                dismissProgressDialog();
                showToast(errorMessage);
            }
        });
    }

    public void onPostButtonClicked(View v)
    {
        hideSoftKeyboard();

        CURRENT_POST.postTitle = titleEditText.getText().toString();

        showProgressDialog("Posting...");
        createPostClient.createPost(CURRENT_POST);
    }
}
