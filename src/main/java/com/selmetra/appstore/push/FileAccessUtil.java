package com.selmetra.appstore.push;

import android.os.Environment;

import com.seltenex.tool.MainApplication;

import java.io.File;

public class FileAccessUtil {

	/** Makes a folder of that name on external storage, or in the files folder when there is none. */
	public static String createDir(String name) {
		File root = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				? Environment.getExternalStorageDirectory() : MainApplication.getContext().getFilesDir();
		File dir = new File(root, name);
		dir.mkdirs();
		return dir.getAbsolutePath();
	}
}
