/*
 * Lazily created singleton that routes data requests to AppHttpUtils. Each request first asks
 * AppCore for connectivity and, when offline, reports the error to the callback synchronously.
 */
package com.jalrotec.tac.app;

import com.jalrotec.tac.api.network.AppHttpUtils;

import java.util.Map;

public class DataSource {

	private static DataSource instance;

	public static DataSource getInstance() {
		if(instance == null) {
			instance = new DataSource();
		}
		return instance;
	}

	private DataSource() {
	}

	public void getData(AsyncCallback<String> asyncCallback, String urlString) {
		// When there is no connection, no request is made and the callback gets the error at once.
		if (isOnline()) {
			AppHttpUtils.executeGetRequest(urlString, asyncCallback, false);
		} else {
			asyncCallback.onError("No network connection.", null);
		}
	}

	/**
	 * Sends a POST with params; offline, the callback gets the same "No network connection." error
	 * without a request.
	 */
	public void getGooglePhotos(String urlString, Map<String, String> params, AsyncCallback<String> asyncCallback) {
		if (isOnline()) {
			AppHttpUtils.executePostRequest(urlString, params, asyncCallback);
		} else {
			asyncCallback.onError("No network connection.", null);
		}
	}

	/**
	 * False before AppCore.init has run, since AppCore then has no context.
	 */
	public boolean isOnline() {
		return AppCore.getInstance().isAnyConnectionAvailable();
	}
}
