/*
 * Writes a Bitmap to an image file named "save" plus the given name plus an extension. The file
 * goes to external storage when CheckUtil.hasSdcard reports one, otherwise to the app's private
 * space. Both saveBitmap overloads turn their input into a CompressFormat and an extension and
 * pass them to savePic. savePic then picks the extension from the CompressFormat alone and returns
 * the file path.
 */
package com.cloud.addressbook.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileCopyUtil {
	/**
	 * 按压缩格式保存图片
	 */
	public String saveBitmap(Context context,Bitmap bitmap, CompressFormat compressFormat,String format,String saveNmae)throws IOException {
		String nameFormat=null;
		// A format other than these three leaves nameFormat null, so savePic sees an empty
		// extension and returns null.
		if (compressFormat==CompressFormat.PNG) {
			nameFormat=".png";
		}else if (compressFormat==CompressFormat.JPEG) {
			nameFormat=".jpeg";
		}else if (compressFormat==CompressFormat.WEBP) {
			nameFormat=".webp";
		}
		String savedBitmapPicName = savePic(context,bitmap, compressFormat, nameFormat,saveNmae);
		return savedBitmapPicName;
	}
	/**
	 * 按格式字符串保存图片
	 */
	public String saveBitmap(Context context,Bitmap bitmap,String format,String saveNmae)throws IOException {
		CompressFormat compressFormat = null;
		// Matching is case-sensitive: "JPG" matches nothing, compressFormat stays null and the
		// result is null.
		if ("png".equals(format)) {
			compressFormat=CompressFormat.PNG;
		}else if ("jpeg".equals(format)||"jpg".equals(format)) {
			compressFormat=CompressFormat.JPEG;
		}else if ("webp".equals(format)) {
			compressFormat=	CompressFormat.WEBP;
		}
		String savedBitmapPicName = savePic(context,bitmap, compressFormat, "."+format,saveNmae);
		return savedBitmapPicName;
	}
	/**
	 * 保存文件
	 * @param context
	 * @param bitmap
	 * @param compressFormat
	 * @param fmt
	 * @param saveNmae 
	 * @return 图片的保存位置；格式或图片为空、后缀为空时返回null
	 */
	private String savePic(Context context,Bitmap bitmap,
			CompressFormat compressFormat,String fmt,String saveNmae) {
		File f = null;
		String picPath = null;
		if (compressFormat == null || bitmap == null) return picPath;
		LocalFile localFile=new LocalFile();
		if (!TextUtils.isEmpty(fmt)) {
			boolean hasSdcard=CheckUtil.hasSdcard();
			// The extension is rewritten from the format, so "jpg" still saves as ".jpeg"; the
			// caller's fmt only has to be non-empty.
			if (compressFormat==CompressFormat.PNG) {
				fmt=".png";
			}else if (compressFormat==CompressFormat.JPEG) {
				fmt=".jpeg";
			}else if (compressFormat==CompressFormat.WEBP) {
				fmt=".webp";
			}
			if (hasSdcard) {
				// For saveNmae "avatar" and PNG the name is "saveavatar.png".
				picPath = localFile.createSDPathFile(context, "save"+saveNmae +fmt);				
			}else {
				picPath = localFile.createAppPathFile(context, "save"+saveNmae + fmt);
			}
			 f = new File(picPath);
			FileOutputStream fOut = null;
			try {
				if (!f.exists()) {
					f.createNewFile();
				} else {
					f.delete();
					f.createNewFile();
				}
				fOut = new FileOutputStream(f);
				// Quality 100 is the maximum; PNG is lossless and ignores it.
				bitmap.compress(compressFormat, 100, fOut);
				fOut.flush();
				fOut.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// The path is returned even when writing failed, since the exceptions above are only
			// printed.
			picPath = f.getPath();
		}
		return picPath;
	}
}
