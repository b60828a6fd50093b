package com.cloud.addressbook.util;

import android.annotation.TargetApi;
import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Properties;

public class PropertyUtil {

	/**
	 * 以UTF-8编码从指定文件读取Properties配置
	 */
	@TargetApi(9)
	public static Properties loadConfig(Context context, String file) {
		Properties properties = new Properties();
		// Set only once the reader exists, so the finally block never closes a reader that failed
		// to open.
		boolean shouldClose = false;
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(new File(file)), "UTF-8"));
			shouldClose = true;
			properties.load(reader);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (shouldClose) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Never null: a missing or unreadable file yields an empty Properties, and a parse error
		// keeps whatever was read before it.
		return properties;
	}
	
	/**
	 * 将Properties写入指定文件，覆盖原有内容
	 */
	public static void saveConfig(Context context, String file, Properties properties) {
		FileOutputStream es = null;

		try {
			// Append is false, so the file is truncated before writing.
			es = new FileOutputStream(file, false);
			// The empty comment still writes a bare comment line and a date line before the
			// entries.
			properties.store(es, "");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (es != null) {
				try {
					es.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
