/*
 * Stand-in for the Facebook SDK's FacebookCallback: the three outcomes of a login.
 */
package com.facebook;

public interface FacebookCallback<T> {
	void onSuccess(T result);

	void onCancel();

	void onError(FacebookException error);
}
