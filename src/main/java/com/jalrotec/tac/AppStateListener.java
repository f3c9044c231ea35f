package com.jalrotec.tac;

/**
 * Told to replay the stored app state (the last opened screen path) once its screen is attached.
 */
public interface AppStateListener {

	void onAppStateCall();
}
