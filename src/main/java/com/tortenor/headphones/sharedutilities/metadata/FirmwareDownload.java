/*
 * Downloads the firmware zip for one fixed model into the app cache and unpacks the files
 * FirmwareInfo requires. download finds the model's node through DeviceMetadata and returns early
 * if cache/Firmware/Px/<latest title> already has every required file. Otherwise it saves the zip
 * beside that directory, extracts the missing names and broadcasts FIRMWARE_DOWNLOADED once the
 * set is complete. I/O failures end the attempt without notice, and a zip that lacks a required
 * name leads to the firmware folder being emptied.
 */
package com.tortenor.headphones.sharedutilities.metadata;

import android.content.Context;
import android.content.Intent;

import com.tortenor.cache.PackageNode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class FirmwareDownload {

    private static FirmwareDownload instance;

    private final WeakReference<Context> contextRef;

    private FirmwareDownload(Context context) {
        this.contextRef = new WeakReference<>(context.getApplicationContext());
    }

    public static FirmwareDownload getInstance() {
        if (instance == null) {
            throw new RuntimeException("FirmwareDownload had not been initialised. Call init passing in context");
        }
        return instance;
    }

    /**
     * Returns null once the context is gone. A failed mkdirs is ignored, so the File is returned
     * even if the directory does not exist.
     */
    private static File getFirmwareDirectory(WeakReference<Context> contextRef, String directoryName) {
		Context context = contextRef.get();
		if (context == null) {
			return null;
		}

		File file = new File(context.getCacheDir(), "/Firmware/Px/" + directoryName);
		if (!file.exists() && file.mkdirs()) {
			// No-op
		}
		return file;
    }

    public static void init(Context context) {
        synchronized (FirmwareDownload.class) {
            if (instance == null) {
                instance = new FirmwareDownload(context.getApplicationContext());
            }
        }
    }

    private void unpackIfMissing(final String zipPath, final String directoryPath) {

		// A mutable copy, since extractZip removes each name it writes; any name left afterwards
		// was not found in the zip.
		List<String> filesToExtract = new ArrayList<>(FirmwareInfo.requiredFiles);

		if (!FirmwareInfo.hasRequiredFiles(new File(directoryPath))) {
			extractZip(directoryPath, filesToExtract, zipPath);
		}

		if (!filesToExtract.isEmpty()) {
			clearFirmwareDirectory(this.contextRef);
		}
	}

    private void writeZipEntry(String directoryPath, String file, ZipInputStream zip) {
        // Copies the zip's current entry in 1 KB chunks until read reports its end; an empty name
        // writes nothing.
        byte[] buffer = new byte[1024];
        do {
            if (file.isEmpty()) {
				break;
			}

            File fileToWrite = new File(directoryPath + "/" + file);

            try {
				try (FileOutputStream fos = new FileOutputStream(fileToWrite)) {
					int count;

					while ((count = zip.read(buffer)) > 0) {
						fos.write(buffer, 0, count);
					}
					zip.closeEntry();
				} catch (FileNotFoundException e) {
					return;
				}
			} catch (IOException e) {
				// A file cut short is not kept, so it is never taken for a complete one.
				fileToWrite.delete();
                return;
            }
        } while (false);
    }

	private void extractZip(String outputDirectoryPath, List<String> filesToExtract, String zipPath) {
		do {
			try (ZipInputStream zip = new ZipInputStream(new FileInputStream(zipPath))) {
				ZipEntry entry;

				while ((entry = zip.getNextEntry()) != null) {
					if (filesToExtract.isEmpty()) {
						break;
					}

					String fileName;
					// Entries are flattened to their last path segment, so "pkg/fw/csr.dfu" is
					// written as "csr.dfu" directly in the output directory.
					if (entry.getName().lastIndexOf("/") >= 0) {
						fileName = entry.getName().substring(entry.getName().lastIndexOf("/") + 1);
					} else {
						fileName = entry.getName();
					}

					if (filesToExtract.contains(fileName)) {
						writeZipEntry(outputDirectoryPath, fileName, zip);

						// Removing the name makes a later entry with the same name be skipped, and
						// lets the loop stop once every required file is written.
						filesToExtract.remove(fileName);
					}
				}
			} catch (IOException e) {
                return;
            }
        } while (false);
    }

    private static void clearFirmwareDirectory(WeakReference<Context> contextRef) {
		Context context = contextRef.get();
		if (context == null) {
			return;
        }

		try {
			File file = new File(context.getCacheDir(), "/Firmware/Px/");
			if (file.isDirectory()) {
				// File.delete removes only files and empty directories. A null listing raises the
				// NullPointerException caught below.
				for (String fileName : file.list()) {
					if (!new File(file, fileName).delete()) {
						// No-op
					}
				}
			}

			file.listFiles();
		} catch (NullPointerException | SecurityException e) {
			return;
		}
	}

    final void download() {

		PackageNode node;
		FirmwareInfo info;

		// init returns the existing instance when there is one; the context only matters on first
		// creation.
		node = DeviceMetadata.init(this.contextRef.get()).findDeviceByModel("6");
		info = new FirmwareInfo(node);
		if (info.getDownloadUrl() == null) {
			return;
        }

		String directoryName = info.getLatestTitle();
		File directory = getFirmwareDirectory(this.contextRef, directoryName);
		if (directory == null || FirmwareInfo.hasRequiredFiles(directory)) {
			return;
        }

		String zipPath = String.format("%s.zip", directory.getAbsolutePath());
		File zipFile = new File(zipPath);

		try (FileOutputStream output = new FileOutputStream(zipFile)) {
			URL url = new URL(info.getDownloadUrl());
			URLConnection connection = url.openConnection();
			InputStream input = connection.getInputStream();
			byte[] data = new byte[1024];

			int count;
			while ((count = input.read(data)) > 0) {
				output.write(data, 0, count);
			}

			input.close();
			// The zip must be fully flushed and closed before unpackIfMissing reopens it for
			// reading.
			output.close();

			unpackIfMissing(zipPath, directory.getAbsolutePath());

			if (FirmwareInfo.hasRequiredFiles(directory)) {
				Context context = this.contextRef.get();
				if (context != null) {
					context.sendBroadcast(new Intent().setAction("com.tortenor.headphones.FIRMWARE_DOWNLOADED"));
				}
			}
        } catch (IOException e) {
            return;
        }
    }
}
