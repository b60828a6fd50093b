/*
 * Creates empty files under a cloudcontact folder, in app storage or on mounted external storage,
 * making the parent folder first and returning the resulting path.
 */
package com.cloud.addressbook.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class LocalFile {

	private static final String APP_DIR_PATH = "data/cloudcontact/";
	private static final String SDCARD_DIR_PATH = "/cloudcontact/";
	public String createAppPathFile(Context context, String fileName){
	    String createFilePath = null;
		String path = context.getApplicationContext().getFilesDir().getAbsolutePath();
		// The suffix is joined to the files-directory path by plain concatenation, with no
		// separator inserted.
		String filePath = path + APP_DIR_PATH;
		File filepathdir = new File(filePath);
		if(!filepathdir.exists()){
			filepathdir.mkdirs();			
		}
		File file = new File(filePath +fileName);
		try {
			// createNewFile returns false without error for an existing file, so that path is
			// still returned; only an IOException leaves the result null.
			file.createNewFile();
			createFilePath = filePath +fileName;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return createFilePath;
	}
	
	public String createSDPathFile(Context context, String fileName){
        boolean sdCardExist = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
        String createFilePath;
        if (sdCardExist) {
            File sdDir = null;
            sdDir = Environment.getExternalStorageDirectory();// 获取跟目录
            String filePath = sdDir.getAbsolutePath()+getSdcardDirPath();
            String dirPath = filePath;
            // Only the first segment becomes a folder: "img/a.jpg" gives folder …/cloudcontact/img
            // and file …/cloudcontact/img/a.jpg.
            String[] paths = fileName.split("/");
            if (paths.length>1) {
                dirPath = filePath +fileName.split("/")[0];
            }
            File filepathdir = new File(dirPath);
            createFilePath =filePath+fileName;
            if(!filepathdir.exists()){
                filepathdir.mkdirs();           
            }
            File file = new File(createFilePath);
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }else{
           // Without mounted storage no file is created and the app files directory path itself is
           // returned.
           String  path = context.getApplicationContext().getFilesDir().getAbsolutePath();
           createFilePath = path;
        }
        return createFilePath;
    }
	
	
	public static String getSdcardDirPath(){
		return SDCARD_DIR_PATH;
	}
	
}
