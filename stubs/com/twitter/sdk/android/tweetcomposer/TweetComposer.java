/*
 * Stand-in for the Twitter Kit's TweetComposer: show starts the Twitter app's share screen, an
 * ACTION_SEND Intent for package PACKAGE with the text in EXTRA_TEXT and the image Uri, if any,
 * in EXTRA_STREAM (type image/*, else text/plain).
 */
package com.twitter.sdk.android.tweetcomposer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class TweetComposer {
	public static final String PACKAGE = "com.twitter.android";

	public static class Builder {
		private final Context context;
		private String text;
		private Uri image;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder text(String text) {
			this.text = text;
			return this;
		}

		public Builder image(Uri image) {
			this.image = image;
			return this;
		}

		public void show() {
			Intent intent = new Intent(Intent.ACTION_SEND).setPackage(PACKAGE)
					.setType(image != null ? "image/*" : "text/plain")
					.putExtra(Intent.EXTRA_TEXT, text);
			if (image != null) {
				intent.putExtra(Intent.EXTRA_STREAM, image);
			}
			context.startActivity(intent);
		}
	}
}
