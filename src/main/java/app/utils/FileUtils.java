/*
 * Static file helpers: extension extraction, recursive listing and deletion, and move or copy that
 * replace an existing target and print I/O errors instead of throwing them.
 */
package app.utils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;

public class FileUtils {

	public static String getFileExtension(String fileName) {
		// The extension is the text after the last dot: "a.tar.gz" gives "gz", and a name with no
		// dot gives "".
		int dotIndex = fileName.lastIndexOf('.');
		return dotIndex < 0 ? "" : fileName.substring(dotIndex + 1);
	}

	/**
	 * Collects leaves only: listFiles is null for a plain file, which is then added, while
	 * directories are walked but never added themselves.
	 */
	public static void getFilesRecursive(ArrayList<File> files, File file) {
		File[] children = file.listFiles();
		if (children == null) {
			files.add(file);
			return;
		}
		for (File child : children) {
			getFilesRecursive(files, child);
		}
	}

	public static void delete(File file) {
		file.delete();
	}

	/**
	 * Children are removed first because File.delete fails on a non-empty directory; failures are
	 * not reported.
	 */
	public static void deleteRecursive(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteRecursive(child);
			}
		}
		file.delete();
	}

	public static void move(String sourcePath, String targetPath) {
		try {
			Files.move(Paths.get(sourcePath), Paths.get(targetPath), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns false instead of throwing when the copy fails.
	 */
	public static boolean copy(String sourcePath, String targetPath) {
		try {
			Files.copy(Paths.get(sourcePath), Paths.get(targetPath), StandardCopyOption.REPLACE_EXISTING);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
}
