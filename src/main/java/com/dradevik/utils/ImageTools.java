package com.dradevik.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;

public class ImageTools {

	/**
	 * Saves the bitmap as dirPath/fileName.png, creating the folder. Returns the file's absolute
	 * path, or "" when it could not be written.
	 */
	public static String savePhotoToSDCard(Bitmap photoBitmap, String dirPath, String fileName) {
		File dir = new File(dirPath);
		dir.mkdirs();
		File file = new File(dir, fileName + ".png");
		try {
			FileOutputStream fos = new FileOutputStream(file);
			try {
				if (!photoBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)) {
					return "";
				}
			} finally {
				fos.close();
			}
			return file.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
