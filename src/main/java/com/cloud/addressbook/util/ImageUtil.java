package com.cloud.addressbook.util;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片文件的读取、保存
 */
public class ImageUtil {
	/**
	 * Uri 对应的文件路径，取不到时为 null
	 */
	public static String getRealPathFromURI(Uri uri, Activity activity) {
		// file URIs carry the path. Other URIs are looked up through the MediaStore DATA column.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = activity.getContentResolver().query(uri, projection, null, null, null);
		if (cursor == null) {
			return null;
		}
		try {
			// An empty cursor gives null. getColumnIndexOrThrow throws if the provider lacks the
			// column.
			return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow(projection[0])) : null;
		} finally {
			cursor.close();
		}
	}

	/**
	 * 原图地址：服务器每个图片只存一种尺寸，原图即该地址
	 */
	public static String getOriginImagePath(String path) {
		return CheckUtil.checkNull(path);
	}

	/**
	 * 读取图片文件；scale 为 true 时按屏幕宽度缩小采样
	 */
	public static Bitmap filePathToBitmap(String path, Activity activity, boolean scale) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		if (scale) {
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			int width = activity.getResources().getDisplayMetrics().widthPixels;
			int sample = 1;
			// Power-of-two sampling while the halved width still reaches the screen width. A
			// 4000px image on a 1080px screen gets sample 2 and decodes 2000px wide.
			while (options.outWidth / (sample * 2) >= width) {
				sample *= 2;
			}
			options.inSampleSize = sample;
			options.inJustDecodeBounds = false;
		}
		return BitmapFactory.decodeFile(path, options);
	}

	public static void saveImageToLocal(Bitmap bitmap, String path) {
		if (bitmap == null) {
			return;
		}
		try {
			FileOutputStream out = new FileOutputStream(path);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
