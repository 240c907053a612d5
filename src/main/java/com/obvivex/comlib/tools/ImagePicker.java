/*
 * Lets the host activity pick an image from the gallery and reports the path of a compressed copy
 * back through CommUtils. openPhoto asks for storage permission, then starts the system picker
 * from the activity given to init. The instance is created with new rather than launched, so the
 * host must forward the picker's result to this singleton's onActivityResult. That method resolves
 * the Uri to a path, compresses the image into the external cache and posts a JSON result on the
 * GL thread through runResultExc.
 */
package com.obvivex.comlib.tools;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;

import com.obvivex.comlib.CommUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class ImagePicker extends Activity {
    private Activity mContext = null;

    private static ImagePicker sInstance = null;
    /**
     * One shared instance, created on first use; init must be called on it before openPhoto.
     */
    public static ImagePicker getInstance() {
        if(sInstance == null) {
            sInstance = new ImagePicker();
        }
        return sInstance;
    }

    public void init(Activity ctx) {
        mContext = ctx;
    }

    private static final String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * The request does not block, so openPhoto goes on to start the picker before the user
     * answers.
     */
    public void verifyStoragePermissions() {
        int permission = ActivityCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(mContext, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
        }
    }

    public static void openPhoto() {
        getInstance().verifyStoragePermissions();
        // Picks from the external MediaStore images collection, limited to image types; the result
        // returns under REQUEST_PHOTO_STORAGE (2).
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        getInstance().mContext.startActivityForResult(intent, REQUEST_PHOTO_STORAGE);
    }

    /**
     * Builds {"name","result","path"} on the GL thread and passes it to CommUtils.onExcuteResult;
     * nothing is sent when path is null.
     */
    public void runResultExc(final String name, final String result, final String path) {
        try {
            Runnable runnable = new Runnable() {
                public void run() {
                    if(path != null) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("name", name);
                            jsonObject.put("result", result);
                            jsonObject.put("path", path);

                            CommUtils.onExcuteResult(jsonObject.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            };
            CommUtils.runOnGlThread(runnable);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    private static final int REQUEST_PHOTO_STORAGE = 2;
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Handles only the picker's own request code with a successful result that carries data;
        // cancellations and other requests are ignored.
        if(requestCode == REQUEST_PHOTO_STORAGE && resultCode == RESULT_OK && null != data) {
            Uri uri = data.getData();
            if(uri != null) {
                String realPath = CommUtils.getRealFilePath(mContext, uri);
                // Downsampled by a power of two against 1334 wide by 750 tall, and written as
                // sgs_temp.jpeg in the external cache, replacing the previous pick.
                File file = CommUtils.compressImage(realPath, 1334, 750, "sgs_temp.jpeg");
                if(file.exists()) {
                    // report the compressed image path on the GL thread
                    runResultExc("ImagePickerEvent", "success", file.getAbsolutePath());
                }
            }
        }
    }
}
