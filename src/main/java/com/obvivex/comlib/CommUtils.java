/*
 * Static helpers that a host activity registers through init. The other helpers then read the
 * shared sContext activity and sHelper callback. Results meant for the callback go through
 * onExcuteResult, onExcuteHandlerResult or runOnGlThread, and each does nothing while sHelper is
 * null. For images, getRealFilePath turns a picked Uri into a file path; compressImage then uses
 * calculateInSampleSize to decode a downsampled bitmap and rewrite it as a JPEG in the external
 * cache. Other helpers request runtime permissions, read manifest meta-data, and check for or
 * launch other installed packages.
 */
package com.obvivex.comlib;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.obvivex.comlib.helper.IHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class CommUtils
{
    /**
     * Request codes passed to requestPermissions so the activity's permission callback can tell a
     * location answer (4) from a photo answer (5); CheckAudioPermission uses 3 and ImagePicker
     * uses 1.
     */
    private static final int MY_PERMISSIONS_REQUEST_LOCATION = 4;
    private static final int MY_PERMISSIONS_REQUEST_PHOTO = 5;

    /**
     * Shared activity set by init. showTips, compressImage, the permission helpers and
     * getAndroidChannelId use it without a null check, so init must run before any of them.
     */
    public static Activity sContext;
    public static IHelper sHelper;

    /**
     * Must be called before any helper that touches sContext or sHelper; a later call replaces
     * both for every caller.
     */
    public static void init(Activity ctx, IHelper helper) {
        sContext = ctx;
        sHelper = helper;
    }

    public static void onExcuteResult(String result) {
        if(sHelper != null) {
            sHelper.onExcuteResult(result);
        }
    }

    public static void onExcuteHandlerResult(int code, String result) {
        if(sHelper != null) {
            sHelper.onExcuteHandlerResult(code, result);
        }
    }

    public static void runOnGlThread(Runnable runnable) {
        if (sHelper != null) {
            sHelper.runOnGlThread(runnable);
        }
    }

    /**
     * Toasts must be shown from the UI thread, so the call is posted through runOnUiThread; this
     * lets callers on other threads, such as the GL thread, use it.
     */
    public static void showTips(final String tips) {
        sContext.runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(sContext, tips, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Returns null for a null uri, for schemes other than file and content, and when the content
     * query finds no row or no DATA column.
     */
    public static String getRealFilePath(final Context context, final Uri uri) {
        if (null == uri) {
            return null;
        }

        final String scheme = uri.getScheme();
        String data = null;
        // A Uri without a scheme is taken as a plain path.
        if (scheme == null) {
            data = uri.getPath();
        } else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            data = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            // Content uris are resolved by asking the provider for the MediaStore DATA column,
            // which holds the file path.
            Cursor cursor = context.getContentResolver().query(uri, new String[]{android.provider.MediaStore.Images.ImageColumns.DATA}, null, null, null);
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(android.provider.MediaStore.Images.ImageColumns.DATA);
                    if (index > -1) {
                        data = cursor.getString(index);
                    }
                }
                cursor.close();
            }
        }
        return data;
    }

    /**
     * maxWidth and maxHeight only choose a power-of-two sample size, so the output can be larger
     * than them; the JPEG is written at quality 100.
     */
    public static File compressImage(String filePath, int maxWidth, int maxHeight, String outFileName){
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, the decode returns no bitmap and only fills outWidth and
        // outHeight, which calculateInSampleSize reads.
        options.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);

        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inSampleSize = calculateInSampleSize(options, maxWidth, maxHeight);

        // The second decode produces the real bitmap, downsampled by inSampleSize; it is null if
        // the file cannot be decoded, and then no file is written.
        options.inJustDecodeBounds = false;
        bitmap = BitmapFactory.decodeFile(filePath, options);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        if (bitmap != null)
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

        // The output goes to a fixed name in the external cache, so each call replaces the
        // previous file. The File is returned even when decoding or writing failed, so callers
        // must check exists().
        File outFile = new File(sContext.getExternalCacheDir(), outFileName);
        try {
            if (outFile.exists()) {
                outFile.delete();
            }

            if (bitmap != null && outFile.createNewFile()) {
                FileOutputStream fos = new FileOutputStream(outFile);
                byte[] buffer = baos.toByteArray();
                try {
                    fos.write(buffer, 0, buffer.length);
                } finally {
                    fos.close();
                }
                baos.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return outFile;
    }

    /**
     * Doubles the sample size while halving again would still leave both dimensions at or above
     * the request. For a 4000 by 3000 source and a 1334 by 750 request, the half sizes are 2000 by
     * 1500. At 1, 2000 >= 1334 and 1500 >= 750, so the size becomes 2. At 2, 1000 < 1334 ends the
     * loop, giving 2 and a 2000 by 1500 decode. Sources already within the request keep 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight){
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            while ((halfHeight / inSampleSize) >= reqHeight
                    && (halfWidth / inSampleSize) >= reqWidth){
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Returns true when the permission is denied, and false below API 23, where permissions are
     * granted at install time.
     */
    public static boolean checkPermission(String permission)
    {
        if(Build.VERSION.SDK_INT < 23) {
            return false;
        }

        int permissionCheck = ContextCompat.checkSelfPermission(sContext,
                permission);
        return (permissionCheck == PackageManager.PERMISSION_DENIED);
    }

    /**
     * permissions is a comma-separated list, and entries are not trimmed. If any entry is denied,
     * the whole list is requested under the given code; otherwise nothing is requested.
     */
    public static void CheckPermissions(int code, String permissions) {
        String[] permissionArray = permissions.split(",");
        boolean denied = false;
        for (String permission : permissionArray) {
            denied |= checkPermission(permission);
        }
        if(true != denied) {
            return;
        }
        ActivityCompat.requestPermissions(sContext, permissionArray, code);
    }

    /**
     * Returns 1 after requesting RECORD_AUDIO under request code 3, and 0 when it is already
     * granted; the user's answer arrives later in the activity's permission callback.
     */
    public static int CheckAudioPermission() {
        int permissionCheck = ContextCompat.checkSelfPermission(sContext, Manifest.permission.RECORD_AUDIO);

        if (permissionCheck != PackageManager.PERMISSION_GRANTED)
        {
            ActivityCompat.requestPermissions(sContext, new String[] { Manifest.permission.RECORD_AUDIO }, 3);
            return 1;
        }
        else
        {
            return 0;
        }
    }

    /**
     * Acts only on API 23 and up, and requests both location permissions together if either one is
     * missing.
     */
    public static void CheckLocationPermission() {
        if(true != showCheckPermissions()) {
            return;
        }

        if (ContextCompat.checkSelfPermission(sContext,
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(sContext,
                Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(sContext,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                    MY_PERMISSIONS_REQUEST_LOCATION);
        }
    }

    /**
     * Requests WRITE_EXTERNAL_STORAGE on API 23 and up when it is not already granted.
     */
    public static void CheckPhotoPermission() {
        if(true != showCheckPermissions()) {
            return;
        }

        if (ContextCompat.checkSelfPermission(sContext,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(sContext,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    MY_PERMISSIONS_REQUEST_PHOTO);
        }
    }

    public static boolean showCheckPermissions() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * Reads a manifest meta-data string and trims it. Returns null before init, for a missing key,
     * or when the lookup throws, including when the app has no meta-data bundle.
     */
    public static String getMetaData(String key) {
        if (sContext == null) {
            return null;
        }
        String data = null;
        try {
            PackageManager pm = sContext.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(sContext.getPackageName(), PackageManager.GET_META_DATA);
            data = appInfo.metaData.getString(key);
            if (data != null) {
                data = data.trim();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return data;
    }

    public static int getNativeVersion() {
        return VersionCode;
    }

    private static final int VersionCode = 1;

    /**
     * 取得渠道id
     */
    public static int getAndroidChannelId() {
        // Reads the integer CHANNEL meta-data entry; 0 remains when the entry is absent, is not an
        // Integer, or the lookup throws.
        int sgs_channel = 0;
        try {
            PackageManager pm = sContext.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(sContext.getPackageName(), PackageManager.GET_META_DATA);
            Object value = appInfo.metaData.get("CHANNEL");
            if (value != null) {
                sgs_channel = (Integer) value;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.i("commutils get sgs_channel", "channelId=" + sgs_channel);

        return sgs_channel;
    }

    /**
     * Extracts the payload string from jsonStr and sends {"name":"update_payload","param":payload}
     * to the helper on the GL thread. If jsonStr is not valid JSON or has no payload key, an empty
     * payload is still sent.
     */
    public static void disPatchPayLoadEvent(String jsonStr) {
        String payload = "";
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            payload = jsonObj.getString("payload");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // The anonymous Runnable can only capture final locals, hence the copy.
            final String finalPayload = payload;
            Runnable runnable = new Runnable() {
                public void run() {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("name", "update_payload");
                        jsonObject.put("param", finalPayload);

                        sHelper.onExcuteResult(jsonObject.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            };
            runOnGlThread(runnable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports every function code as disabled.
     */
    public static boolean checkFuncEnable(int funcCode) {
        return false;
    }

    /**
     * check the application is exist
     * */
    public static boolean checkApkExist(Context context, String packageName)
    {
        // Empty or null names return false without a lookup.
        if (TextUtils.isEmpty(packageName))
            return false;
        try
        {
            // getApplicationInfo throws NameNotFoundException for an unknown package, which maps
            // to false.
            context.getPackageManager().getApplicationInfo(packageName,
                    PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        }
        catch (NameNotFoundException e)
        {
            return false;
        }
    }

    /**
     * jump to application
     * */
    public static boolean goToApp(Context context, String packageName)
    {
        // Returns false when the package is not found or has no launch activity.
        if (checkApkExist(context, packageName))
        {
            Intent intent = context.getPackageManager()
                    .getLaunchIntentForPackage(packageName);
            if (intent == null)
                return false;
            context.startActivity(intent);
            return true;
        }
        return false;
    }
}
