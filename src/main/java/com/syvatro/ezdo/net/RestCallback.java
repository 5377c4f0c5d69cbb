/*
 * Receives either the result or the error of one asynchronous REST call.
 */
package com.syvatro.ezdo.net;

public interface RestCallback<T> {
	void onFailed(Throwable error);

	void onSuccess(T data);
}
