package com.dradevik.wxapi;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * 分享: the platform's share sheet (no social SDK).
 */
public class ShareUtil {

	/**
	 * Offers title, text and link to the apps that take ACTION_SEND, with the image when
	 * imagePath names an existing file.
	 */
	public static void showShare(Context context, String title, String text, String imagePath, String url) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TITLE, title);
		intent.putExtra(Intent.EXTRA_TEXT, text + " " + url);
		File image = imagePath == null || imagePath.length() == 0 ? null : new File(imagePath);
		if (image != null && image.exists()) {
			intent.setType("image/*");
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(image));
		} else {
			intent.setType("text/plain");
		}
		context.startActivity(Intent.createChooser(intent, title));
	}
}
