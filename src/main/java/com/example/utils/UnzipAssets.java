/*
 * Unpacks a zip from the APK's assets into the app's private files directory, recreating entry
 * paths as subfolders and overwriting same-named files; any IOException stops the extraction and
 * is only logged.
 */
package com.example.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class UnzipAssets {
	private static final String TAG = "UnzipAssets";

	/** 把 assets 里的 zip 解压到应用的 files 目录 */
	public static void releaseData(Context context, String assetName) {
		File outDir = context.getFilesDir();
		try (ZipInputStream zip = new ZipInputStream(context.getAssets().open(assetName))) {
			byte[] buffer = new byte[8192];
			ZipEntry entry;
			while ((entry = zip.getNextEntry()) != null) {
				File target = new File(outDir, entry.getName());
				if (entry.isDirectory()) {
					target.mkdirs();
					continue;
				}
				// Parents are made for files too, since an archive need not list a directory entry
				// before its files.
				target.getParentFile().mkdirs();
				try (OutputStream out = new FileOutputStream(target)) {
					int n;
					// getNextEntry limits reads to the current entry, so -1 here marks that
					// entry's end, not the archive's.
					while ((n = zip.read(buffer)) != -1) {
						out.write(buffer, 0, n);
					}
				}
			}
		} catch (IOException e) {
			Log.e(TAG, "releaseData " + assetName + " failed", e);
		}
	}
}
