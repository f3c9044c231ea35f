package com.jalrotec.tac.api.network;

import android.os.Handler;
import android.os.Looper;

import com.jalrotec.tac.app.AsyncCallback;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs HttpBase's requests off the main thread and hands the body, or the failure, to the callback
 * on the main thread.
 */
public abstract class AppHttpUtils extends HttpBase {

	private static final ExecutorService executor = Executors.newCachedThreadPool();
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * @param defaultEncoding true reads the body in HttpBase's default encoding, false as UTF-8
	 */
	public static void executeGetRequest(final String url, final AsyncCallback<String> callback, final boolean defaultEncoding) {
		execute(() -> executeGetHttpRequest(url, defaultEncoding ? null : "UTF-8"), callback);
	}

	public static void executePostRequest(final String url, final Map<String, String> params, final AsyncCallback<String> callback) {
		execute(() -> executePostHttpRequest(url, params), callback);
	}

	private static void execute(final Callable<String> request, final AsyncCallback<String> callback) {
		executor.execute(() -> {
			try {
				final String result = request.call();
				mainHandler.post(() -> callback.onResult(result));
			}
			catch (final Exception e) {
				mainHandler.post(() -> callback.onError(String.valueOf(e.getMessage()), e));
			}
		});
	}
}
