package com.cloud.addressbook.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * 拍照或从相册选图后裁剪为头像。结果回到 activity 的 onActivityResult：300 拍照，301 裁剪，302 相册
 */
public class PictureCutUtil {
	private static final int TAKE_PICTURE = 300;
	private static final int CROP_PICTURE = 301;
	private static final int PICK_PICTURE = 302;
	private static final int ICON_SIZE = 300;
	private final Activity mActivity;
	/** 拍照得到的原图 */
	private final File mPhotoFile;
	/** 裁剪后的头像 */
	private final File mIconFile;

	public PictureCutUtil(Activity activity) {
		mActivity = activity;
		File dir = activity.getExternalCacheDir() != null ? activity.getExternalCacheDir() : activity.getCacheDir();
		// Fixed names, so each new photo or crop overwrites the previous one.
		mPhotoFile = new File(dir, "photo_temp.jpg");
		mIconFile = new File(dir, "icon_cut.jpg");
	}

	public void takePicture() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes the full image to this file, so the file, not the result intent, holds
		// the photo.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mPhotoFile));
		mActivity.startActivityForResult(intent, TAKE_PICTURE);
	}

	public void startIntentPicture() {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		mActivity.startActivityForResult(intent, PICK_PICTURE);
	}

	/**
	 * 裁剪刚拍的照片
	 */
	public void cropImage() {
		cropImageUri(Uri.fromFile(mPhotoFile));
	}

	public void cropImageUri(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// The crop activity needs read access to the source uri.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.putExtra("crop", "true");
		// A 1:1 crop scaled to ICON_SIZE, 300x300.
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", ICON_SIZE);
		intent.putExtra("outputY", ICON_SIZE);
		intent.putExtra("scale", true);
		// The result comes through the EXTRA_OUTPUT file rather than a bitmap inside the result
		// intent.
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mIconFile));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		mActivity.startActivityForResult(intent, CROP_PICTURE);
	}

	public String getIconFilePath() {
		return mIconFile.getAbsolutePath();
	}

	/**
	 * 裁剪完成后删除拍照的原图（path 为要留下的裁剪结果）
	 */
	public void deleteCutpic(String path) {
		// Nothing is deleted when the path to keep is the photo file itself.
		if (!mPhotoFile.getAbsolutePath().equals(path)) {
			mPhotoFile.delete();
		}
	}

	/**
	 * 头像上传后删除裁剪结果
	 */
	public void deletePic() {
		mIconFile.delete();
	}
}
