/*
 * Downloads the body of a URL into a local file, in external storage or in the app's private
 * space, and reports progress to an optional listener. getNetFile and getServerProperty download
 * on the calling thread into the private file "config.txt", then read it back as one joined string
 * or as Properties. startDownLoad runs the same download on a new thread. The listener is a single
 * shared field read by every download, so set it before a download starts; its callbacks run on
 * whichever thread performs the download.
 */
package com.cloud.addressbook.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.cloud.addressbook.util.logutil.LogUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Properties;

/**
 * 实现文件下载功能
 */
public class DownLoadFileOnline {
	protected static final String TAG = "DownLoadFileOnline";
	private Context mContext;
	/**
	 * Read buffer size of 10240 bytes, the most one read call can fill.
	 */
	private final int BYTE_LENGTH = 1024 * 10;
	/**
	 * Five seconds in milliseconds, applied only as the read timeout of the connection.
	 */
	private final int TIMEOUT = 5 * 1000;
	private DownLoadingListener mDownLoadingListener;
	protected static final String APP_FULL_NAME = "CloudContact.apk";
	private int fileCounter = 0;

	public DownLoadFileOnline(Context context) {
		mContext = context;
	}

	/**
	 * 获取不带任何格式的联网数据流
	 */
	public StringBuilder getNetFile(String urlFile) {
		// Every call reuses this name, so each download overwrites the previous config.txt.
		String fileName = "config.txt";
		BufferedReader reader = null;
		StringBuilder stringLine = new StringBuilder();
		String tempString = null;
		try {
			File file = downLoad(urlFile, fileName, false, false);// 创建该下载文件到应用程序的私有空间
			reader = new BufferedReader(new FileReader(file));
			int line = 1;
			// readLine drops line terminators, so lines are joined with no separator: "a\nb"
			// becomes "ab".
			while ((tempString = reader.readLine()) != null) {
				stringLine.append(tempString);
				line++;
			}
			reader.close();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// On an I/O failure this returns whatever was appended before it, possibly an empty
		// builder.
		return stringLine;
	}

	/**
	 * 获取一个Properties格式的配置文件
	 */
	public Properties getServerProperty(String urlFile) {
		String fileName = "config.txt";
		Properties prop = null;
		try {
			File file = downLoad(urlFile, fileName, false, false);
			// If the URL cannot be parsed, downLoad returns null, getPath throws, and the catch
			// below leaves prop null.
			prop = PropertyUtil.loadConfig(mContext, file.getPath());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return prop;
	}

	/**
	 * 获取应用程序名称
	 */
	public String getApplicationName() {
		ApplicationInfo applicationInfo = null;
		PackageManager packageManager = null;
		try {
			packageManager = mContext.getApplicationContext()
					.getPackageManager();
			applicationInfo = packageManager.getApplicationInfo(
					mContext.getPackageName(), 0);
		} catch (final PackageManager.NameNotFoundException e) {
		}
		// Gives the label the package manager reports for this app's own package.
		String applicationName = (String) packageManager
				.getApplicationLabel(applicationInfo);
		return applicationName;
	}

	/**
	 * 设置下载进度监听
	 */
	public void setOnDownLoadingListener(DownLoadingListener downLoadingListener) {
		this.mDownLoadingListener = downLoadingListener;
	}

	/**
	 * 在新线程中开始下载
	 */
	public void startDownLoad(final String urlFile, final String fileName,
			final boolean isSDCard, final boolean derictSave) {
		// The File returned by downLoad is discarded here, so a background download reports its
		// result only through the listener.
		Thread downLoad = new Thread() {
			@Override
			public void run() {
				downLoad(urlFile, fileName, isSDCard, derictSave);
			}
		};
		downLoad.start();
	}

	/**
	 * 根据URL下载文件
	 */
	private File downLoad(String urlFile, String fileName, boolean isSDCard,
			boolean directSave) {
		LogUtil.showE("file download url-----"+urlFile);
		File file = null;
		String filePath = "";
		LocalFile localFile = new LocalFile();
		// isSDCard chooses external storage; otherwise the file goes into the app's private space.
		if (isSDCard) {// 存在SDCard卡创建文件存储空间
			filePath = localFile.createSDPathFile(mContext, fileName);
		} else {// 创建该下载文件到应用程序的私有空间
			filePath = localFile.createAppPathFile(mContext, fileName);
		}
		try {
			URL url = new URL(urlFile);
			LogUtil.showE(TAG+"---url:"+url);
			// With directSave the path from LocalFile is the target itself; otherwise fileName is
			// appended under that path.
			if (directSave) {
				file = new File(filePath);
			} else {
				file = new File(filePath + File.separator + fileName);
			}
			URLConnection urlConnection = url.openConnection();
			// The content length is the denominator of every percentage reported below.
			long fileLength = urlConnection.getContentLength(); // 获取文件长度
			urlConnection.setReadTimeout(TIMEOUT);
			InputStream inputStream = urlConnection.getInputStream();
			FileOutputStream fs = new FileOutputStream(file);
			int byteread = 0; // 每次读取的字节数
			long totalLength = 0; // 当前读取数量
			byte[] buffer = new byte[BYTE_LENGTH];// 读取缓冲区
			long startTime = System.currentTimeMillis(), endTime = 0;
			if (mDownLoadingListener != null)
				mDownLoadingListener.onConnected(fileLength);
			while ((byteread = inputStream.read(buffer)) != -1) {
				totalLength += byteread;
				fs.write(buffer, 0, byteread); // 写入文件
				if (mDownLoadingListener != null) {
					endTime = System.currentTimeMillis();
					// Progress is reported at most once per 100 ms, so a 250 ms download produces
					// about two intermediate callbacks.
					if (endTime - startTime >= 100) {// 两次间隔0.1s反馈信息
						startTime = endTime;
						// Percentage is bytes so far times 100 over the length, e.g. 5120 of 20480
						// bytes gives 25.
						mDownLoadingListener
								.onProgress((int) (totalLength * 100 / fileLength),
										totalLength, fileLength);
					}
				}
			}
			// One more report after the loop, because the last chunks may fall inside the 100 ms
			// window and never be reported.
			if (mDownLoadingListener != null) {
				// 显示100%
				mDownLoadingListener.onProgress(
						(int) (totalLength * 100 / fileLength), totalLength,
						fileLength);
				mDownLoadingListener.onSuccess(file);		
			}
			fs.close();
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception, from URL parsing through writing, is reported as onError.
			if (mDownLoadingListener != null)
				mDownLoadingListener.onError();
		}
		// Null only if the URL failed to parse before the File was built; after a later failure
		// the partly written File is still returned.
		return file;
	}

	/**
	 * 下载监听：连接成功、百分比、已下载长度、总长度、成功与失败
	 */
	public interface DownLoadingListener {
		void onConnected(long fileLength);

		void onProgress(int percent, long downloadLength, long fileLength);

		void onSuccess(File file);

		void onError();
	}
}
