/*
 * Static UI and file helpers: a loading dialog, toasts, a network check that warns, hiding the
 * keyboard, and unpacking or copying assets. The toast overloads all end in one Toast call.
 */
package com.dradevik.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.dradevik.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Utils {

	/**
	 * Shows a modal loading dialog and returns it. Back cancels it, which dismisses it.
	 */
	public static Dialog showProcessDialog(Context context) {
		Dialog dialog = new Dialog(context, R.style.Theme_Light_ProcessDialog_Blue);
		dialog.setContentView(R.layout.process_dialog);
		// The caller owns the returned dialog and must dismiss it; a touch outside does not cancel
		// it.
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		return dialog;
	}

	public static void toast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * isFront is the caller's "in front" flag. The toast shows either way: results such as the
	 * payment outcome arrive in onActivityResult, before the screen is in front again.
	 */
	public static void toast(Context context, String text, boolean isFront) {
		toast(context, text, isFront, Toast.LENGTH_SHORT);
	}

	public static void toast(Context context, int resId, boolean isFront) {
		toast(context, context.getString(resId), isFront, Toast.LENGTH_SHORT);
	}

	public static void toast(Context context, String text, boolean isFront, int duration) {
		Toast.makeText(context, text, duration).show();
	}

	public static void toast(Context context, int resId, boolean isFront, int duration) {
		toast(context, context.getString(resId), isFront, duration);
	}

	/**
	 * Warns when there is no connection.
	 */
	public static boolean isNetworkAvailable(Context context) {
		boolean available = DefaultTools.isAccessNetwork(context);
		if (!available) {
			DefaultTools.netErrorToBack(context);
		}
		return available;
	}

	public static void hideSoftKeyBoard(Activity activity) {
		View view = activity.getCurrentFocus();
		if (view == null) {
			// With nothing focused, the decor view still supplies a window token for hiding the
			// keyboard.
			view = activity.getWindow().getDecorView();
		}
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * Unpacks the zip asset into the app's databases directory.
	 */
	public static void UnZipFolder(String zipAssetName, Context context) throws Exception {
		// The parent of any database path is the app's databases folder, so entries land there
		// with their relative paths.
		File outDir = context.getDatabasePath(zipAssetName).getParentFile();
		ZipInputStream zis = new ZipInputStream(context.getAssets().open(zipAssetName));
		try {
			byte[] buffer = new byte[4096];
			ZipEntry entry;
			while ((entry = zis.getNextEntry()) != null) {
				File out = new File(outDir, entry.getName());
				if (entry.isDirectory()) {
					out.mkdirs();
					continue;
				}
				out.getParentFile().mkdirs();
				FileOutputStream fos = new FileOutputStream(out);
				int len;
				// At the end of the current entry, read returns -1, so each inner loop copies
				// exactly one entry. An existing file of the same name is overwritten.
				while ((len = zis.read(buffer)) != -1) {
					fos.write(buffer, 0, len);
				}
				fos.close();
			}
		} finally {
			zis.close();
		}
	}

	/**
	 * Copies the asset to destDir + assetName.
	 */
	public static boolean retrieveApkFromAssets(String assetName, String destDir, Context context) {
		try {
			// The whole asset is read into memory before anything is written.
			byte[] data = Tools.readStream(context.getAssets().open(assetName));
			// destDir is not created here. A missing folder makes the write throw, and the method
			// then returns false.
			FileOutputStream fos = new FileOutputStream(new File(destDir, assetName));
			fos.write(data);
			fos.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
