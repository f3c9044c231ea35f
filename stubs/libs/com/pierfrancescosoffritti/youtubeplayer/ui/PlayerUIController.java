// Stand-in for the old android-youtube-player library, which no registry serves: see stubs/README.md.
package com.pierfrancescosoffritti.youtubeplayer.ui;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.pierfrancescosoffritti.youtubeplayer.player.YouTubePlayerView;

/** The player's controls: the stand-in shows only the title. */
public class PlayerUIController {

    /** The player's options menu. */
    public interface Menu {
        void dismiss();
    }

    private final YouTubePlayerView view;

    public PlayerUIController(YouTubePlayerView view) {
        this.view = view;
    }

    public void setVideoTitle(String title) {
        view.setTitle(title);
    }

    public void showFullscreenButton(boolean show) {
    }

    public Menu getMenu() {
        return () -> { };
    }

    public void setCustomAction1(Drawable icon, View.OnClickListener listener) {
    }

    public void showCustomAction1(boolean show) {
    }
}
