// Stand-in for the old android-youtube-player library, which no registry serves: see stubs/README.md.
// It plays nothing: it shows the id of the video it was asked to play and the title it was given.
package com.pierfrancescosoffritti.youtubeplayer.player;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pierfrancescosoffritti.youtubeplayer.ui.PlayerUIController;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the requested video id and title as text with a play or pause mark, and hands itself to
 * init and ready listeners on a later message-loop turn instead of loading a real player.
 */
public class YouTubePlayerView extends FrameLayout implements YouTubePlayer {

    private final TextView screen;
    private final PlayerUIController controller = new PlayerUIController(this);
    private final List<YouTubePlayerFullScreenListener> fullScreenListeners = new ArrayList<>();
    private String videoId = "", title = "";
    private boolean playing;

    public YouTubePlayerView(Context context) {
        this(context, null);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        screen = new TextView(context);
        screen.setTextColor(Color.WHITE);
        screen.setGravity(Gravity.CENTER);
        addView(screen, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void initialize(YouTubePlayerInitListener listener, boolean handleNetworkEvents) {
        post(() -> listener.onInitSuccess(this));
    }

    @Override
    public void addListener(AbstractYouTubePlayerListener listener) {
        post(listener::onReady);
    }

    @Override
    public void loadVideo(String videoId, float startSeconds) {
        // startSeconds is ignored here, while the library starts playback at that offset.
        this.videoId = videoId;
        playing = true;
        show();
    }

    @Override
    public void pause() {
        playing = false;
        show();
    }

    public void setTitle(String title) {
        this.title = title == null ? "" : title;
        show();
    }

    private void show() {
        screen.setText((playing ? "\u25B6 " : "\u275A\u275A ") + videoId + "\n" + title);
    }

    public PlayerUIController getPlayerUIController() {
        return controller;
    }

    public void enterFullScreen() {
        for (YouTubePlayerFullScreenListener l : fullScreenListeners) l.onYouTubePlayerEnterFullScreen();
    }

    public void addFullScreenListener(YouTubePlayerFullScreenListener listener) {
        fullScreenListeners.add(listener);
    }

    public void release() {
        playing = false;
    }
}
