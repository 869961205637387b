/*
 * Plays one local video from the path extra with the standard play, pause and seek controls,
 * starting as soon as the screen is set up; back just finishes.
 */
package com.renvotec.raven.activities;

import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.renvotec.raven.R;
import com.renvotec.raven.constants.Constants;

/**
 * Plays the downloaded chat video named by the "path" extra.
 */
public class VideoPlayActivity extends BaseActivity {

    private VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_play);
        initViews();
        setValues();
    }

    @Override
    protected void initViews() {
        videoView = findViewById(R.id.videoView);
        super.initViews();
    }

    @Override
    protected void setValues() {
        // The controller is attached to this view before the path is given.
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoPath(getIntent().getStringExtra(Constants.Bundle.PATH));
        // Calling start before the video is prepared is allowed; VideoView begins playback once
        // preparation completes.
        videoView.start();
        super.setValues();
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
