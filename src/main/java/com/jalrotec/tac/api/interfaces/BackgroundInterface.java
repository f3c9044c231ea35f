/*
 * Contract for screens with a downloadable background: URL access, the target view, and a
 * loaded-bitmap callback.
 */
package com.jalrotec.tac.api.interfaces;

import android.graphics.Bitmap;
import android.view.View;

public interface BackgroundInterface {
    void loadBackground();
    String getBackgroundURL();
    void setBackgroundURL(String uri);
    View getBackgroundView();
    void onBackgroundLoaded(String albumLink, Bitmap bitmap);
}
