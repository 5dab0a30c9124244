package com.zenmeria.tool;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Zip files for the log and route uploads and unpacks the banner zip.
 */
public class ZipHelper {

	/**
	 * Zips the files directly inside dir (not the output file itself, which may lie in dir) into
	 * out, each under its own name.
	 */
	public static void zip(File dir, File out) throws IOException {
		ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(out));
		try {
			File[] files = dir.listFiles();
			if (files != null) {
				for (File f : files) {
					if (f.isFile() && !f.getAbsolutePath().equals(out.getAbsolutePath())) {
						addEntry(zos, f);
					}
				}
			}
		} finally {
			zos.close();
		}
	}

	/**
	 * Zips the single file into out, under the file's name.
	 */
	public static void zip2(File file, File out) throws IOException {
		ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(out));
		try {
			addEntry(zos, file);
		} finally {
			zos.close();
		}
	}

	/**
	 * Extracts every file of the zip straight into destDir, by its bare name (the banner pictures
	 * are looked up there by name); folders inside the zip are not kept.
	 */
	public static void unzipForBannerOnly(File zip, File destDir) throws IOException {
		if (!destDir.isDirectory()) {
			destDir.mkdirs();
		}
		ZipInputStream zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(zip)));
		try {
			ZipEntry entry;
			while ((entry = zis.getNextEntry()) != null) {
				if (entry.isDirectory()) {
					continue;
				}
				String name = new File(entry.getName()).getName();
				if (name.length() == 0) {
					continue;
				}
				OutputStream os = new FileOutputStream(new File(destDir, name));
				try {
					copy(zis, os);
				} finally {
					os.close();
				}
			}
		} finally {
			zis.close();
		}
	}

	private static void addEntry(ZipOutputStream zos, File file) throws IOException {
		zos.putNextEntry(new ZipEntry(file.getName()));
		InputStream is = new FileInputStream(file);
		try {
			copy(is, zos);
		} finally {
			is.close();
		}
		zos.closeEntry();
	}

	private static void copy(InputStream is, OutputStream os) throws IOException {
		byte[] buffer = new byte[4096];
		int count;
		while ((count = is.read(buffer)) != -1) {
			os.write(buffer, 0, count);
		}
	}
}
