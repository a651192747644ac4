package com.jaldezo.ltfbapush.main;

/**
 * Result of a push-library request: the server's response body, or an error code with its message.
 */
public interface LTFBACallback {

	void onLTFBACallbackFailed(String errorCode, String errorMessage);

	void onLTFBACallbackSuccess(String response);
}
