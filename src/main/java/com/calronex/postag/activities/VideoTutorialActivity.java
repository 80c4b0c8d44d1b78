/*
 * Plays the bundled tutorial video and then moves to the feed. Finishing the video and tapping it
 * end the same way: both clear the ShowTutorialVideo preference, start FeedActivity and close this
 * activity.
 */
package com.calronex.postag.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.VideoView;

import com.calronex.postag.R;
import com.calronex.postag.activities.feed.FeedActivity;

public class VideoTutorialActivity extends Activity {

    /**
     * Preference key set to false once the tutorial has been watched or skipped.
     */
    private static final String SHOW_TUTORIAL_VIDEO = "ShowTutorialVideo";

    private VideoView tutorialVideoVideoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_tutorial);

        tutorialVideoVideoView = (VideoView) findViewById(R.id.activity_video_tutorial_videoView);

        tutorialVideoVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                removeShowTutorialFromPreference();
                Intent intent = new Intent(VideoTutorialActivity.this, FeedActivity.class);
                startActivity(intent);
                finish();
            }
        });

        // Points the player at the raw resource through an android.resource URI built from the
        // package name and resource id.
        String uriPath = "android.resource://" + getPackageName() + "/" + R.raw.appvideo;
        tutorialVideoVideoView.setVideoURI(Uri.parse(uriPath));
        tutorialVideoVideoView.start();
    }

    private void removeShowTutorialFromPreference(){
        // Clear the flag so the tutorial video is not shown again
        SharedPreferences preference = getSharedPreferences("com.calronex.postag", MODE_PRIVATE);
        SharedPreferences.Editor editor = preference.edit();
        editor.putBoolean(SHOW_TUTORIAL_VIDEO, false);
        // apply writes asynchronously, so the activity can finish without waiting for disk.
        editor.apply();
    }

    /**
     * Skips the tutorial: stops playback if it is still running, then follows the same path as
     * completion.
     */
    public void onVideoClicked(View view){
        if(tutorialVideoVideoView.isPlaying()){
            tutorialVideoVideoView.stopPlayback();
        }
        removeShowTutorialFromPreference();
        Intent intent = new Intent(VideoTutorialActivity.this, FeedActivity.class);
        startActivity(intent);
        finish();
    }
}
