// Stand-in for the old android-youtube-player library, which no registry serves: see stubs/README.md.
package com.pierfrancescosoffritti.youtubeplayer.player;

/** Player events; the stand-in only ever reports ready. */
public abstract class AbstractYouTubePlayerListener {
    public void onReady() {
    }

    public void onError(int error) {
    }
}
