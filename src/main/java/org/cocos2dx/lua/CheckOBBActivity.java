/*
 * Extracts the app's main OBB archive into the internal files directory once storage permission is
 * granted, showing progress, then starts AppActivity. onCreate records the OBB directory and asks
 * PermissionsManager for storage access, and both permission-result paths reach
 * onPermissionsResult. That method loads the splash views and runs unzipTheObb on a worker thread.
 * unzip posts the running byte count to mHandler, which turns it into a percentage of obbSizeLen,
 * the archive's total uncompressed size. A marker file written after a successful extraction makes
 * later launches go straight to AppActivity, and denials go to PermissionsManager.denied, which
 * shows a dialog that asks again.
 */
package org.cocos2dx.lua;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.Log;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.joker.annotation.PermissionsCustomRationale;
import com.joker.annotation.PermissionsDenied;
import com.joker.annotation.PermissionsGranted;
import com.joker.annotation.PermissionsNonRationale;
import com.joker.api.Permissions4M;
import com.playbest.sgsen.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class CheckOBBActivity extends Activity {

	/**
	 * Set in onCreate and read by the path helpers; being static, it holds whatever value an
	 * instance set last.
	 */
	public static String SGS_OBB_PATH = "";
	static String TAG = "Google Log";
	private TextView m_percent;
	private ProgressBar m_progressbar;
	/**
	 * Divisor for the progress percentage; unzipObb replaces it with the archive's total
	 * uncompressed size before extracting.
	 */
	public Long obbSizeLen = 1L;
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// unzip sends Messages without setting what, so they arrive with the default 0.
			// Example: 50,000,000 bytes written of a 200,000,000-byte total gives 25.0, shown as
			// "25.00%" and as 25 on the secondary progress bar.
			if (msg.what == 0) {
				// msg.obj holds a boxed double, the cumulative byte count across all entries so
				// far.
				double DUnZipPercent = ((double) msg.obj * 100 / obbSizeLen);
				int nUnZipPercent = (int) DUnZipPercent;
				m_progressbar.setSecondaryProgress(nUnZipPercent);
				String strPercent = String.format("Resource extracting %.2f%%", DUnZipPercent);
				m_percent.setText(strPercent);
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be set before any OBB path is built, since getVirtualObbFileFullpath and isHaveOBB
		// prefix it.
		SGS_OBB_PATH = this.getObbDir().getPath();
		this.setContentView(R.layout.activity_launch);
		// The outcome comes back through onRequestPermissionsResult and the annotated methods
		// below, with request code STORAGE.
		PermissionsManager.getInstance().requestPermissions(this,this,PermissionsManager.STORAGE
				,Manifest.permission.READ_EXTERNAL_STORAGE
				,Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	@Override
	protected void onDestroy() {
		PermissionsManager pm = PermissionsManager.getInstance();
		// Clears the singleton's references only while they still point at this activity, so a
		// newer activity's references survive.
		if (pm.activity == this) {
			pm.activity = null;
			pm.context = null;
		}
		super.onDestroy();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// Hands the result to Permissions4M, which can call back into granted, denied, rationale
		// or nonRationale.
		Permissions4M.onRequestPermissionsResult(this, requestCode, grantResults);
		// This path and the annotated granted() can both end in onPermissionsResult.
		if(grantResults.length > 0 && grantResults[ 0]==PackageManager.PERMISSION_GRANTED){
			onPermissionsResult(requestCode);
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
	@PermissionsGranted(PermissionsManager.STORAGE)
	public void granted(int requestCode){
		onPermissionsResult(requestCode);
	}
	@PermissionsDenied(PermissionsManager.STORAGE)
	public void denied(int requestCode){
		// Every negative outcome ends in the same PermissionsManager.denied dialog, which offers
		// to request again.
		PermissionsManager.getInstance().denied(requestCode,this);
	}
	@PermissionsCustomRationale(PermissionsManager.STORAGE)
	public void rationale(int requestCode){
		PermissionsManager.getInstance().denied(requestCode,this);
	}
	@PermissionsNonRationale(PermissionsManager.STORAGE)
	public void nonRationale(int requestCode,Intent fromSetting){
		PermissionsManager.getInstance().denied(requestCode,this);
	}
	public void onPermissionsResult(int requestCode) {
		switch (requestCode) {
			case PermissionsManager.STORAGE:
				// The views are only assigned below, so a second call after the first has started
				// returns here and starts no second extraction thread.
				if(m_percent != null && m_progressbar != null)
					return;
				ImageView imageView = findViewById(R.id.load_image);
				try {
					// A missing or unreadable background asset only loses the image; extraction
					// still goes ahead.
					Bitmap bm = BitmapFactory.decodeStream(this.getAssets().open("res/load_bg.jpg"));
					imageView.setImageBitmap(bm);
				} catch (IOException e) {
					e.printStackTrace();
				}
				m_percent = findViewById(R.id.load_percent);
				m_progressbar = findViewById(R.id.bottom_progressbar);
				// Extraction runs off the UI thread. The next activity starts on the UI thread
				// only after unzipTheObb returns, unless an extraction failed.
				Thread t = new Thread(new Runnable() {

					@Override
					public void run() {
						// Blocks this worker thread for the whole extraction; progress reaches the
						// UI only through mHandler.
						final boolean unzipped = unzipTheObb();
						Log.e(TAG, "unzip obb finish");
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// On failure the activity stays open and shows the failure text
								// instead of moving on.
								if (!unzipped) {
									m_percent.setText("Resource extracting failed");
									return;
								}
								Intent intent = new Intent(CheckOBBActivity.this, AppActivity.class);
								startActivity(intent);
								finish();
							}
						});
					}
				});
				t.start();
				break;
		}
	}

	private boolean unzipTheObb() {
		String obbFile = this.getVirtualObbFileFullpath();
		// The extraction target is the app's internal files directory.
		String cacheDir = this.getFilesDir().getAbsolutePath();
		return this.unzipObb(obbFile, cacheDir);
	}

	public String getVirtualObbFileFullpath() {
		// 虚拟obb完整文件名
		String _path = SGS_OBB_PATH + "/" + getObbFileName();
		Log.e("===_path===", _path);
		return _path;
	}

	public boolean isHaveOBB() {
		File _files = new File(SGS_OBB_PATH + "/" + getObbFileName());
		Log.e("===isExist===", _files.isFile() + "");
		return _files.isFile();
	}

	/**
	 * Example: versionCode 12 and package com.example.game give "main.12.com.example.game.obb".
	 * Returns an empty name if the package lookup fails.
	 */
	public String getObbFileName() {
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			String fileName = "main." + info.versionCode + "." + this.getPackageName() + ".obb";
			Log.e("===fileName===", fileName);
			return fileName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}

	/** Returns false when an extraction was started and failed. */
	private boolean unzipObb(String obbFile, String cacheDir) {
		File sgsObb = new File(obbFile);
		// The marker name is the OBB file name plus ".unziped"; its presence means an earlier
		// extraction completed.
		String sgsUnzip = getObbFileName() + ".unziped";
		File sgsUnzipFile = new File(cacheDir + sgsUnzip);
		// When the OBB is absent or the marker already exists, nothing is extracted and true is
		// returned.
		if (sgsObb.exists() && !sgsUnzipFile.exists()) {

			// Must run before unzip so the progress messages divide by the real total.
			obbSizeLen = getZipTrueSize(obbFile);
			File toPath = new File(cacheDir);
			toPath.mkdirs();

			// Calling mkdirs and then delete removes upd and res_hd entirely, directories
			// included, so files from an earlier extraction do not remain.
			File updPath = new File(cacheDir + "/upd/");
			updPath.mkdirs();
			delete(updPath);

			File resPath = new File(cacheDir + "/res_hd/");
			resPath.mkdirs();
			delete(resPath);
			Log.e(TAG, "delete com");

			try {
				unzip(sgsObb, toPath);
				// The marker is written only after unzip returns without throwing, so an
				// interrupted extraction runs again on the next launch.
				FileOutputStream fos = new FileOutputStream(sgsUnzipFile);
				fos.write(sgsUnzip.getBytes());
				fos.flush();
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
				// Whatever was already extracted is left in place.
				return false;
			}
		}
		return true;
	}

	public void unzip(File zipFile, File targetDirectory) throws IOException {
		ZipInputStream zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFile)));
		try {
			ZipEntry ze;
			int count;
			// 8192 * 125 = 1,024,000-byte copy buffer, reused for every entry.
			byte[] buffer = new byte[8192 * 125];
			// Running total across all entries, not reset per file.
			double totalLenth = 0;
			// The trailing separator makes the prefix test reject siblings: with target
			// "/data/files", an entry resolving to "/data/files2/x" does not match "/data/files/".
			String targetPath = targetDirectory.getCanonicalPath() + File.separator;
			while ((ze = zis.getNextEntry()) != null) {
				File file = new File(targetDirectory, ze.getName());
				// skip entries that would land outside the target directory
				if (!file.getCanonicalPath().startsWith(targetPath))
					continue;
				// A file entry needs its parent directory created; a directory entry needs the
				// entry itself.
				File dir = ze.isDirectory() ? file : file.getParentFile();
				Log.i(TAG, "unzip path ：" + ze.getName() + "");
				// FileNotFoundException is an IOException, so unzipObb catches it and reports
				// failure.
				if (!dir.isDirectory() && !dir.mkdirs())
					throw new FileNotFoundException("Failed to ensure directory: " + dir.getAbsolutePath());
				if (ze.isDirectory())
					continue;
				FileOutputStream fout = new FileOutputStream(file);
				try {
					// ZipInputStream.read returns -1 at the end of the current entry, not of the
					// whole archive.
					while ((count = zis.read(buffer)) != -1) {

						fout.write(buffer, 0, count);
						totalLenth += count;
					}
				} // reports progress and makes sure the file is closed,
					// even if an exception is thrown during the copy
				finally {
					// One progress message is sent per file entry, carrying the cumulative count.
					Message msg = new Message();
					msg.obj = totalLenth;
					mHandler.sendMessage(msg);
					fout.close();
				}

			}
		} finally {
			zis.close();
		}
	}

	/**
	 * Sums getSize of every entry, which is the uncompressed size; on IOException it returns the
	 * sum reached so far, 0 if opening failed.
	 */
	public static long getZipTrueSize(String obbFile) {
		long size = 0;
		try {
			ZipFile f = new ZipFile(obbFile);
			Log.i(TAG, "getZipTrueSize path ：" + f.getName() + "");
			Enumeration en = f.entries();
			while (en.hasMoreElements()) {
				size += ((ZipEntry) en.nextElement()).getSize();
			}
			f.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return size;
	}

	/**
	 * Depth-first: children are removed before their directory, because File.delete does not
	 * remove a non-empty directory. Delete results are ignored.
	 */
	public static void delete(File file) {
		if (file.isFile()) {
			file.delete();
			return;
		}

		if (file.isDirectory()) {
			File[] childFiles = file.listFiles();
			// listFiles returns null on an I/O error; the directory is then deleted directly.
			if (childFiles == null || childFiles.length == 0) {
				file.delete();
				return;
			}

			for (int i = 0; i < childFiles.length; i++) {
				delete(childFiles[i]);
			}
			file.delete();
		}
	}

}
