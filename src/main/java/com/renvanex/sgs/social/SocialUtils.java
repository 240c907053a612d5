package com.renvanex.sgs.social;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import com.renvanex.sgs.Qh360SdkHelper;
import com.obvivex.comlib.CommUtils;
import com.obvivex.comlib.R;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import java.io.File;
import java.io.IOException;

public class SocialUtils {
	public static void shareToSocial(final int sourceType, String shareTitle, String shareText, String shareUrl, String imagePath, int targetType) {
		// Both start as success (0 and an empty message); only a catch block or the missing-app
		// path changes them before the finally block reports them.
		int resultCode = 0;
		String resultMessage = "";
		
            if (!TextUtils.isEmpty(imagePath) && sourceType == 200) {
                
                File newFile = CommUtils.compressImage(imagePath, 1334, 750,
                        "sgs_share_temp.jpeg");
                // The path is replaced only when the returned file exists; if getCanonicalPath
                // throws, the original path stays in use.
                if (newFile.exists()) {
                    try {
                        imagePath = newFile.getCanonicalPath();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            if (sourceType ==  100) {
                imagePath = null;
            }
            
            // Facebook uses the decoded bitmap, Twitter the Uri and Line the raw path string, so
            // all three come from this one path.
            Bitmap shareBitmap = BitmapFactory.decodeFile(imagePath);
            Uri shareUri = imagePath == null ? null : Uri.parse(imagePath);
            
			switch (targetType) {
				// Twitter
				case 1:
				{
				    try {
	                    // The tweet text is the app_name string resource, not shareText.
	                    TweetComposer.Builder builder = new TweetComposer.Builder(Qh360SdkHelper.sActivity)
			           .text(Qh360SdkHelper.sActivity.getString(R.string.app_name))
			           .image(shareUri);
	                    builder.show();
	                } catch (Exception e) {
	                    resultCode = -1;
	                    resultMessage = e.getMessage();
	                } finally {
	                    // Runs on success and on exception alike, so the caller gets exactly one
	                    // result for this target.
	                    Qh360SdkHelper.callShareResult(resultCode, resultMessage, targetType);
	                }
					break;
				}
				// Line
				case 2:
				{
				    try {
	                    if (CommUtils.checkApkExist(Qh360SdkHelper.sActivity, "jp.naver.line.android")) {
	                        String lineUrl = "line://msg/image/"+imagePath;

	                        Intent shareIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(lineUrl));

	                        Qh360SdkHelper.sActivity.startActivity(shareIntent);
	                    } else {
	                        String errorStr = "The Line app is not installed yet.";
	                        // -2 marks a missing Line app, distinct from -1 for an exception.
	                        resultCode = -2;
	                        resultMessage = errorStr;
	                        CommUtils.showTips(errorStr);
	                    }
	                } catch (Exception e) {
	                    resultCode = -1;
	                    resultMessage = e.getMessage();
	                } finally {
	                    Qh360SdkHelper.callShareResult(resultCode, resultMessage, targetType);
	                }
					break;
				}
				// Facebook
				case 3:
				{
					try {
			            SharePhoto photo = new SharePhoto.Builder()
			                    .setBitmap(shareBitmap)
			                    .build();
			            SharePhotoContent content = new SharePhotoContent.Builder()
			                    .addPhoto(photo)
			                    .build();
			            Qh360SdkHelper.shareDialog.show(content, ShareDialog.Mode.AUTOMATIC);
	                } catch (Exception e) {
	                    resultCode = -1;
	                    resultMessage = e.getMessage();
	                } finally {
	                    Qh360SdkHelper.callShareResult(resultCode, resultMessage, targetType);
	                }

					break;
				}
        		// Unknown target types report no result at all.
        		default:
        		{
        			break;
        		}
    		}
        }

	public static void turnToQQGroup(String shareUrl) {
		// If no app handles the URL, startActivity throws ActivityNotFoundException, which is not
		// caught here.
		Qh360SdkHelper.sActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(shareUrl)));
	}
}
