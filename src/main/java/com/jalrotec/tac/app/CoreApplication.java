/*
 * Application subclass that starts process-wide services when the process launches. It records
 * itself as the static instance, initializes AppCore with the application context, then sets up
 * permissions, the image loader, OneSignal and Google Analytics, the last two only when AppCore's
 * flags allow. Screen tracking goes through a single lazily created Tracker.
 */
package com.jalrotec.tac.app;

import android.util.Log;

import androidx.multidex.MultiDexApplication;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.onesignal.OneSignal;
import com.jalrotec.tac.R;

import net.ralphpina.permissionsmanager.PermissionsManager;

public class CoreApplication extends MultiDexApplication {

	private static GoogleAnalytics sAnalytics;

	private static CoreApplication instance;
	private static Tracker sTracker;

	/** @return Returns the instance of the CoreApplication. */
	public static CoreApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		// Assigned before super.onCreate so getInstance already returns this object while the rest
		// of start-up runs.
		CoreApplication.instance = this;
		super.onCreate();

		// Init core
		AppCore.getInstance().init(getApplicationContext());

		PermissionsManager.init(this);

		// Universal Image Loader: the photo album and the tutorial pages display through it.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));

		if(AppCore.enableOneSignal()) {
			OneSignal.startInit(this)
					.inFocusDisplaying(OneSignal.OSInFocusDisplayOption.InAppAlert)
					.unsubscribeWhenNotificationsAreDisabled(true)
					.init();
		}

		if (AppCore.enableGoogleAnalytics()) {
			sAnalytics = GoogleAnalytics.getInstance(this);
		}
	}

	/**
	 * Synchronized so two first calls cannot each create a Tracker; it relies on sAnalytics having
	 * been set in onCreate.
	 */
	public synchronized Tracker getDefaultTracker() {
		if (sTracker == null) {
			sTracker = sAnalytics.newTracker(R.xml.global_tracker);
		}

		return sTracker;
	}

	/**
	 * Each call logs the name, sets it on the shared tracker and sends one screen-view hit.
	 */
	public void trackScreenName(String screenName) {
		if (AppCore.enableGoogleAnalytics()) {
			Log.i("ScreenName", screenName);
			Tracker t = getDefaultTracker();
			t.setScreenName(screenName);
			t.send(new HitBuilders.ScreenViewBuilder().build());
		}
	}
}
