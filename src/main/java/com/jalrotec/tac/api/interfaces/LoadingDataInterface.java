/*
 * Exposes the view group a screen uses to hold its progress indicator.
 */
package com.jalrotec.tac.api.interfaces;

import android.view.ViewGroup;

public interface LoadingDataInterface {
    ViewGroup getProgressBarContainer();
}
