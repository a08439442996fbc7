/*
 * Checks whether external storage is mounted, and creates directory paths including any missing
 * parents.
 */
package com.talrivan.vcard.util;

import android.os.Environment;

import java.io.File;

public class FileUtils {

	public static boolean isSdcardExist() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static void createDirFile(String dir) {
		new File(dir).mkdirs();
	}
}
