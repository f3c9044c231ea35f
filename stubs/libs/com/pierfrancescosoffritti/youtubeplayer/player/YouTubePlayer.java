// Stand-in for the old android-youtube-player library, which no registry serves: see stubs/README.md.
package com.pierfrancescosoffritti.youtubeplayer.player;

/** The player that a {@link YouTubePlayerView} hands to its init listener. */
public interface YouTubePlayer {
    void addListener(AbstractYouTubePlayerListener listener);

    void loadVideo(String videoId, float startSeconds);

    void pause();
}
