package com.jalrotec.tac.app;

import com.jalrotec.tac.api.error.ErrorEntity;

import java.util.List;

/**
 * Defines the outcome of an asynchronous call in a more general way.
 * <p>
 * Designed to give an app a general way to handle asynchronous calls without too much concern
 * over what methods and type of returned content.
 */
public abstract class AsyncCallback<T> {

	/**
	 * Opaque to this class: only stored and returned.
	 */
	private Object meta;

	public void setMeta(Object meta) {
		this.meta = meta;
	}

	public AsyncCallback() {
	}

	public AsyncCallback(Object meta) {
		setMeta(meta);
	}

	public Object getMeta() {
		return meta;
	}

	/**
	 * Notifies the callback of a successful result.
	 */
	public void onResult() {
		// Don't have to be overridden, they can. But can be more error specific as desired.
	}

	/**
	 * Notifies the callback that a list of results has been returned. The first result is dispatched,
	 * or onResult() is called if the list is empty.
	 * @param result The list of results.
	 */
	public void onResult(List<T> result) {
		// Only the first element is delivered; the rest are ignored.
		if (result != null && result.size() > 0) {
			// result.get(0) is of type T, so this calls the single-result overload.
			onResult(result.get(0));
		}
		else {
			onResult();
		}
	}

	/**
	 * Notifies the callback of a successful single result.
	 * @param result The result, of template type T.
	 */
	public void onResult(T result) {
		// Default chain: a non-null result goes to onResult(), a null one to onError(String,
		// Throwable). A subclass that overrides this method bypasses the chain.
		if (result != null) {
			onResult();
		}
		else {
			// If null, send error.
			onError("Results is null", null);
		}
	}

	/**
	 * Notifies the callback of an error/exception.
	 * @param error A string describing the error.
	 * @param t The exception. Note that this value may be null since the error may be unrelated to an exception.
	 */
	public void onError(String error, Throwable t) {
		// Don't have to be overridden, they can. But can be more error specific as desired.
	}

	/**
	 * Notifies the callback of an error/exception.
	 * @param errorEntity The ErrorEntity.
	 * @param t The exception. Note that this value may be null since the error may be unrelated to an exception.
	 */
	public void onError(ErrorEntity errorEntity, Throwable t) {
		// Don't have to be overridden, they can. But can be more error specific as desired.
	}

}
