/*
 * Stand-in for the Twitter Kit's TwitterAuthConfig: the app's key and secret, which the stand-in
 * does not need and does not keep.
 */
package com.twitter.sdk.android.core;

public class TwitterAuthConfig {
	public TwitterAuthConfig(String consumerKey, String consumerSecret) {
	}
}
