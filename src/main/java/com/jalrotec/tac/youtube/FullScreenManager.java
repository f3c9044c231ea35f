/*
 * Toggles the activity's window between immersive full screen and normal system bars. Each call
 * overwrites the decor view's whole flag set, so the two calls can repeat in any order.
 */
package com.jalrotec.tac.youtube;

import android.app.Activity;
import android.view.View;

/**
 * Hides the status and navigation bars while the player is in full screen.
 */
public class FullScreenManager {

    private final Activity activity;

    public FullScreenManager(Activity activity) {
        this.activity = activity;
    }

    public void enterFullScreen() {
        View decorView = activity.getWindow().getDecorView();
        // The layout flags keep content laid out under the bars so it does not jump. Sticky
        // immersive hides bars again after a swipe reveals them.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    public void exitFullScreen() {
        View decorView = activity.getWindow().getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }
}
