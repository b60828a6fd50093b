package com.cloud.addressbook.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * SD 卡文件操作，dir 为相对 SD 卡根目录的路径，如 "/addressbook/phone_belong"
 */
public class FileUtils {
	private static File sdDir(String dir) {
		// dir is resolved under the SD root even when it starts with "/".
		return new File(Environment.getExternalStorageDirectory(), dir);
	}

	/**
	 * 在 SD 卡上建文件（目录不存在时一并建立）
	 */
	public static File createSDFile(String dir, String fileName) throws IOException {
		File folder = sdDir(dir);
		folder.mkdirs();
		File file = new File(folder, fileName);
		// An existing file is kept. Its content is truncated only when a FileOutputStream opens
		// it.
		file.createNewFile();
		return file;
	}

	/**
	 * 文件存在时返回它，否则为 null
	 */
	public static File getExistsFile(String dir, String fileName) {
		File file = new File(sdDir(dir), fileName);
		return file.exists() ? file : null;
	}

	public static void renameFile(String oldPath, String newPath) {
		File file = new File(oldPath);
		if (file.exists()) {
			// The renameTo result is ignored, so a failed rename is silent.
			file.renameTo(new File(newPath));
		}
	}

	/**
	 * 把 assets 中的文件复制到 SD 卡的 dir/fileName
	 */
	public static void copyBigDataToSD(Context context, String assetName, String dir, String fileName)
			throws IOException {
		InputStream in = context.getAssets().open(assetName);
		try {
			copy(in, new FileOutputStream(createSDFile(dir, fileName)));
		} finally {
			in.close();
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
		} finally {
			// Only out is closed, never in; UnZipFolder relies on this so zis stays open for the
			// next entry.
			out.close();
		}
	}

	/**
	 * 解压 zipPath 到目录 outDir
	 */
	public static void UnZipFolder(String zipPath, String outDir) throws IOException {
		File root = new File(outDir);
		ZipInputStream zis = new ZipInputStream(new FileInputStream(zipPath));
		try {
			ZipEntry entry;
			while ((entry = zis.getNextEntry()) != null) {
				File target = new File(root, entry.getName());
				String targetPath = target.getCanonicalPath();
				String rootPath = root.getCanonicalPath();
				// Entries that resolve outside outDir, such as ones with "../", are rejected
				// before anything is written. The separator suffix stops a sibling like outDir2
				// from matching.
				if (!targetPath.equals(rootPath) && !targetPath.startsWith(rootPath + File.separator)) {
					throw new IOException("Zip entry outside output directory: " + entry.getName());
				}
				if (entry.isDirectory()) {
					target.mkdirs();
					continue;
				}
				// File entries may come without a preceding directory entry, so the parent is
				// created here.
				target.getParentFile().mkdirs();
				copy(zis, new FileOutputStream(target));
			}
		} finally {
			zis.close();
		}
	}
}
