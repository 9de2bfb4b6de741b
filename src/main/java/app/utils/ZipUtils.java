/*
 * Extracts every entry of a zip file under a destination directory, creating subfolders as needed.
 */
package app.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtils {

	public void unzip(String zipFilePath, String destDirectoryPath) throws IOException {
		File destDirectory = new File(destDirectoryPath);
		try (ZipInputStream zipInputStream = new ZipInputStream(new FileInputStream(zipFilePath))) {
			ZipEntry entry;
			while ((entry = zipInputStream.getNextEntry()) != null) {
				File file = new File(destDirectory, entry.getName());
				// Both paths are normalized first, so an entry such as a/../../x that would land
				// outside the destination stops the whole extraction with IOException.
				if (!file.toPath().normalize().startsWith(destDirectory.toPath().normalize())) {
					throw new IOException("Zip entry outside the destination directory: " + entry.getName());
				}
				if (entry.isDirectory()) {
					file.mkdirs();
				} else {
					file.getParentFile().mkdirs();
					// Files.copy refuses to overwrite, so unzipping twice into one directory
					// throws FileAlreadyExistsException.
					Files.copy(zipInputStream, file.toPath());
				}
			}
		}
	}
}
