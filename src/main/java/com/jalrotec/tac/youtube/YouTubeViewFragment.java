/*
 * Plays one YouTube video in an embedded player, given its ID and title in the arguments.
 * onCreateView starts player initialisation. Once the player reports ready, it loads the video
 * from the start and shows a title: first the one passed in, then the one the Data API returns.
 * Entering and leaving full screen hand the screen to FullScreenManager and show or hide a pause
 * action. The player pauses in onPause, and its view is released in onDestroyView.
 */
package com.jalrotec.tac.youtube;

import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.pierfrancescosoffritti.youtubeplayer.player.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.youtubeplayer.player.YouTubePlayer;
import com.pierfrancescosoffritti.youtubeplayer.player.YouTubePlayerFullScreenListener;
import com.pierfrancescosoffritti.youtubeplayer.player.YouTubePlayerInitListener;
import com.pierfrancescosoffritti.youtubeplayer.player.YouTubePlayerView;
import com.pierfrancescosoffritti.youtubeplayer.ui.PlayerUIController;
import com.jalrotec.tac.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class YouTubeViewFragment extends Fragment {

    private static final String ARG_VIDEO_URL = "video_url";
    private static final String ARG_VIDEO_TITLE = "video_title";
    /**
     * Read in onCreate; null when the fragment was made without arguments.
     */
    private String videoId, videoTitle;
    private YouTubePlayerView youTubePlayerView;
    private FullScreenManager fullScreenManager;
    /**
     * Assigned only in onReady, so onPause leaves a player that has not yet signalled ready
     * untouched.
     */
    private YouTubePlayer youTubePlayer;
    private Disposable titleRequest;

    public YouTubePlayerView getYouTubePlayerView() {
        return youTubePlayerView;
    }

    public static YouTubeViewFragment newInstance(String videoID, String videoTitle) {
        Bundle args = new Bundle();
        YouTubeViewFragment fragment = new YouTubeViewFragment();
        args.putString(ARG_VIDEO_URL, videoID);
        args.putString(ARG_VIDEO_TITLE, videoTitle);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            videoId = getArguments().getString(ARG_VIDEO_URL);
            videoTitle = getArguments().getString(ARG_VIDEO_TITLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_youtube, container, false);
        // An empty click listener makes the root clickable, so taps on blank areas stop here
        // instead of reaching views behind it.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        fullScreenManager = new FullScreenManager(getActivity());
        youTubePlayerView = view.findViewById(R.id.youtube_player_view);
        // The player's own full-screen button is hidden.
        youTubePlayerView.getPlayerUIController().showFullscreenButton(false);

        YouTubePlayerInitListener listener = new YouTubePlayerInitListener() {
            @Override
            public void onInitSuccess(final YouTubePlayer targetYouTubePlayer) {
                targetYouTubePlayer.addListener(new AbstractYouTubePlayerListener() {
                    @Override
                    public void onReady() {
                        youTubePlayer = targetYouTubePlayer;
                        // Starts the video at second 0 each time the player signals ready.
                        targetYouTubePlayer.loadVideo(videoId, 0);
                        setVideoTitle(youTubePlayerView.getPlayerUIController(), videoId);
                    }

                    @Override
                    public void onError(int error) {
                        super.onError(error);
                    }
                });
                // Registered on init success with the same player that the full-screen pause
                // action later targets.
                addFullScreenListenerToPlayer(targetYouTubePlayer);
            }
        };

        youTubePlayerView.initialize(listener, true);

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();

        if (youTubePlayer != null) {
            youTubePlayer.pause();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the player view created in onCreateView, each time its view goes, and drops
        // a title request still running for it.
        if (titleRequest != null)
            titleRequest.dispose();
        youTubePlayerView.release();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // An open player menu is closed whenever the configuration changes.
        youTubePlayerView.getPlayerUIController().getMenu().dismiss();
    }

    private void addCustomActionToPlayer(final YouTubePlayer youTubePlayer) {
        @SuppressWarnings("ConstantConditions")
        Drawable pauseIcon = ContextCompat.getDrawable(getActivity(), R.drawable.ic_pause_36dp);

        // The pause icon is set as the first custom action on entering full screen;
        // removeCustomActionFromPlayer only hides it again.
        youTubePlayerView.getPlayerUIController().setCustomAction1(pauseIcon, view -> {
            if (youTubePlayer != null)
                youTubePlayer.pause();
        });
    }

    private void removeCustomActionFromPlayer() {
        youTubePlayerView.getPlayerUIController().showCustomAction1(false);
    }

    private void addFullScreenListenerToPlayer(final YouTubePlayer youTubePlayer) {
        youTubePlayerView.addFullScreenListener(new YouTubePlayerFullScreenListener() {
            @Override
            public void onYouTubePlayerEnterFullScreen() {
                // The screen switches first, then the pause action is added to the player
                // controls.
                fullScreenManager.enterFullScreen();
                addCustomActionToPlayer(youTubePlayer);
            }

            @Override
            public void onYouTubePlayerExitFullScreen() {
                fullScreenManager.exitFullScreen();
                removeCustomActionFromPlayer();
            }
        });
    }

    private void setVideoTitle(PlayerUIController playerUIController, String videoID) {
        // The argument title shows at once. The API title replaces it when it arrives, and on
        // failure the argument title stays.
        playerUIController.setVideoTitle(videoTitle);
        titleRequest = YouTubeDataEndpoint.getVideoTitleFromYouTubeDataAPIs(videoID)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        playerUIController::setVideoTitle,
                        throwable -> Log.e(getClass().getSimpleName(), "Can't retrieve video title, are you connected to the internet?")
                );
    }

}
