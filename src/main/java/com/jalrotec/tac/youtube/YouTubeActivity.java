package com.jalrotec.tac.youtube;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Plays one video: the extras "video_url" (a video id) and "video_title" go to YouTubeViewFragment.
 */
public class YouTubeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a re-creation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            String videoId = getIntent().getStringExtra("video_url");
            String videoTitle = getIntent().getStringExtra("video_title");
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, YouTubeViewFragment.newInstance(videoId, videoTitle))
                    .commit();
        }
    }
}
