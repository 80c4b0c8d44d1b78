/*
 * Dialog sign-up form that takes a username, an email, a password entered twice and an optional
 * profile photo. Clicks go to a listener set by the host: Add Photo is forwarded as-is, while Next
 * forwards the values only after validation and shows a toast otherwise. The host supplies the
 * chosen photo through setProfileImage, which stores its string for onNextClicked and shows a
 * circular preview; with no photo set, null is passed.
 */
package com.calronex.postag.fragments;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarevan.lib.util.StringUtils;
import com.calronex.postag.MyApp;
import com.calronex.postag.R;
import com.calronex.postag.helpers.CircularImage;

public class SignUpFragment extends BaseFragment {
    private ImageView addPhotoImageView;
    private TextView nextTextView, addPhotoTextView;
    private EditText usernameEditText, emailEditText, passwordEditText, passwordAgainEditText;
    /**
     * Stays null until setProfileImage runs and is passed unchanged to onNextClicked.
     */
    private String profileImage;

    private OnSignUpFragmentClickListener onSignUpFragmentClickListener;

    public interface OnSignUpFragmentClickListener {
        void onAddPhotoClicked();
        void onNextClicked(String username, String email, String password, String profileImage);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // remove the title bar of the fragment
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        View rootView = inflater.inflate(R.layout.fragment_sign_up, container, false);

        // initialize edit text view
        usernameEditText = (EditText) rootView.findViewById(R.id.fragment_sign_up_editText_username);
        emailEditText = (EditText) rootView.findViewById(R.id.fragment_sign_up_editText_email);
        passwordEditText = (EditText) rootView.findViewById(R.id.fragment_sign_up_editText_password);
        passwordAgainEditText = (EditText) rootView.findViewById(R.id.fragment_sign_up_editText_password_again);

        // initialize image view && text view
        addPhotoImageView = (ImageView) rootView.findViewById(R.id.fragment_sign_up_imageView_add_photo);
        nextTextView = (TextView) rootView.findViewById(R.id.fragment_sign_up_textView_next);
        addPhotoTextView = (TextView) rootView.findViewById(R.id.fragment_sign_up_textView_add_photo);

        // initialize on click listener
        initializeOnClickListener();

        return rootView;
    }

    /**
     * Called from onCreateView after the views are bound; calling it earlier would dereference
     * null views.
     */
    public void initializeOnClickListener() {
        // when user clicked add photo image view
        addPhotoImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onSignUpFragmentClickListener != null) {
                    onSignUpFragmentClickListener.onAddPhotoClicked();
                }
            }
        });

        // when user clicked next, validate the input and pass it to the listener
        nextTextView.setOnClickListener(new View.OnClickListener() {
            // Checks run in order (all filled, email format, passwords match) and only the first
            // failure is reported, e.g. a blank username with a bad email shows only the
            // empty-fields toast.
            @Override
            public void onClick(View v) {
                // validation
                if (usernameEditText.getText().length() > 0 &&
                        emailEditText.getText().length() > 0 &&
                        passwordEditText.getText().length() > 0 &&
                        passwordAgainEditText.getText().length() > 0) {
                    if (StringUtils.isValidEmail(emailEditText.getText().toString())) {
                        // Exact string comparison: whitespace and case count, and there is no
                        // length rule beyond non-empty.
                        if (passwordEditText.getText().toString().equals(passwordAgainEditText.getText().toString())) {
                            // With no listener set, valid input is dropped silently.
                            if (onSignUpFragmentClickListener != null) {
                                onSignUpFragmentClickListener.onNextClicked(usernameEditText.getText().toString(),
                                        emailEditText.getText().toString(), passwordEditText.getText().toString(), profileImage);
                            }
                        } else {
                            // if password does not match
                            showToast("Error: passwords do not match");
                        }
                    } else {
                        // invalid email
                        showToast("Error: invalid email");
                    }
                } else {
                    // missing fields
                    showToast("Error: all fields cannot be empty");
                }
            }
        });
    }

    /**
     * Needs the view to exist, since it writes to views bound in onCreateView; the string is kept
     * as given while only the displayed bitmap is rounded.
     */
    public void setProfileImage(Bitmap bitmap, String profileImage) {
        this.profileImage = profileImage;
        bitmap = CircularImage.makeCircularImageBitmap(bitmap);
        BitmapDrawable bitmapDrawable = new BitmapDrawable(MyApp.getContext().getResources(), bitmap);
        addPhotoImageView.setImageDrawable(bitmapDrawable);
        // INVISIBLE rather than GONE keeps the label's space, so the layout does not shift under
        // the photo.
        addPhotoTextView.setVisibility(View.INVISIBLE);
    }

    /** Setters start here **/

    public void setOnSignUpFragmentClickListener(OnSignUpFragmentClickListener onSignUpFragmentClickListener) {
        this.onSignUpFragmentClickListener = onSignUpFragmentClickListener;
    }
}
