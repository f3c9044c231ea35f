package com.jalrotec.tac.api.error;

/**
 * An error that the server described, handed to AsyncCallback.onError(ErrorEntity, Throwable).
 */
public class ErrorEntity {

	public final String message;

	public ErrorEntity(String message) {
		this.message = message;
	}
}
