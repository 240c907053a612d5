/*
 * Stand-in for the Twitter Kit's Twitter entry point: the stand-in needs no set-up, so
 * initialize does nothing.
 */
package com.twitter.sdk.android.core;

public class Twitter {
	public static void initialize(TwitterConfig config) {
	}
}
