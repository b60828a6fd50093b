package com.cloud.addressbook.util;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 未捕获异常时把堆栈写入应用目录下的 crash 文件夹，再交给系统默认处理
 */
public class CustomCrashHandler implements Thread.UncaughtExceptionHandler {
	private static final String TAG = "CustomCrashHandler";
	private static CustomCrashHandler mInstance;
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	private Context mContext;

	public static synchronized CustomCrashHandler getInstance() {
		if (mInstance == null) {
			mInstance = new CustomCrashHandler();
		}
		return mInstance;
	}

	public void setCustomCrashHanler(Context context) {
		mContext = context;
		// The previous default handler is kept so the crash still reaches it after the log is
		// written.
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			File dir = new File(mContext.getExternalFilesDir(null), "crash");
			dir.mkdirs();
			// Names are crash_yyyyMMdd_HHmmss.log, and FileWriter overwrites, so two crashes in
			// the same second leave only the last trace.
			String time = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date());
			PrintWriter writer = new PrintWriter(new FileWriter(new File(dir, "crash_" + time + ".log")));
			writer.println(thread.getName());
			ex.printStackTrace(writer);
			writer.close();
		} catch (Exception e) {
			Log.e(TAG, "保存崩溃日志失败", e);
		}
		// Runs even when saving failed, because the catch above swallows the error.
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
