/*
 * Stand-in for the Facebook SDK's ShareDialog: show starts the Facebook app's share screen, an
 * ACTION_SEND Intent for package PACKAGE, type image/*, carrying the photo's bitmap in
 * EXTRA_BITMAP. Like the real SDK it throws a FacebookException for a photo without a bitmap.
 * The mode is not used.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.FacebookException;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;

public class ShareDialog {
	public enum Mode { AUTOMATIC, NATIVE, WEB, FEED }

	public static final String PACKAGE = "com.facebook.katana";
	public static final String EXTRA_BITMAP = "com.facebook.stub.BITMAP";

	private final Activity activity;

	public ShareDialog(Activity activity) {
		this.activity = activity;
	}

	public void show(SharePhotoContent content, Mode mode) {
		Intent intent = new Intent(Intent.ACTION_SEND).setPackage(PACKAGE).setType("image/*");
		for (SharePhoto photo : content.getPhotos()) {
			if (photo.getBitmap() == null) {
				throw new FacebookException("SharePhoto does not have a Bitmap");
			}
			intent.putExtra(EXTRA_BITMAP, photo.getBitmap());
		}
		activity.startActivity(intent);
	}
}
