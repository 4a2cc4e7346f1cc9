/*
 * Receives a request's raw reply body or an error message.
 */
package com.yx.shakeface.http;

public interface RequestCallback {
    void onSuccess(String data);
	void onFailure(String errorMsg);
}
