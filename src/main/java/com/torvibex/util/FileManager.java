/*
 * True only when path names an existing regular file; null or a directory gives false.
 */
package com.torvibex.util;

import java.io.File;

public class FileManager {

	public static boolean isFileExist(String path) {
		return path != null && new File(path).isFile();
	}
}
