/*
 * Extracts zip archives from a stream or a file into a destination given as a path prefix, copying
 * through an 8 KB buffer. Each entry's canonical path is checked against a base directory, and
 * entries outside it are logged and skipped. Returns true unless an exception stops extraction;
 * files already written stay on disk.
 */
package cn.dralalio.tujing.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * zip文件处理的相关参考代码
 * 
 */
public class ZipUtil {
	
	public static final String TAG = "ZipUtil";
	
	public static boolean unZip(InputStream isUnZip, String destPath){
		boolean unZipState = false;
		ZipInputStream zipIn = null;
		FileOutputStream out = null;
		try {
			zipIn = new ZipInputStream(new BufferedInputStream(isUnZip));
			ZipEntry entry = null;
			byte[] buf = new byte[8 * 1024];
			int num;
			unZipState = true;
			String basePath = getBaseDir(destPath).getCanonicalPath();
			while ((entry = zipIn.getNextEntry()) != null) {
				// The entry path is plain concatenation, so "/data/out/" puts "a.txt" in
				// /data/out, while "/data/out" writes /data/outa.txt.
				File file = new File(destPath + entry.getName());
				if (!isInside(basePath, file)) {
					FYLog.e(TAG, "skip entry outside destination: " + entry.getName());
					continue;
				}
				if (entry.isDirectory()) {
					file.mkdirs();
				} else {
					File parent = file.getParentFile();
					if (!parent.exists())
						parent.mkdirs();

					out = new FileOutputStream(file);
					while ((num = zipIn.read(buf)) > 0)
						out.write(buf, 0, num);
					out.close();
				}
			}
		} catch (Exception e) {
			unZipState = false;
		} finally{
			try {
				if(out != null)
					out.close();
				if(zipIn != null){
					zipIn.closeEntry();
					zipIn.close();
				}
			} catch (IOException e) {
				FYLog.e(TAG, "exception", e);
			}
		}
		return unZipState;
	}
	
	/**
	 * With a trailing separator the destination itself is the base; otherwise its parent is,
	 * because concatenated names land beside it. Null or empty gives the working directory.
	 */
	private static File getBaseDir(String destPath) {
		if (destPath == null || destPath.isEmpty()) {
			return new File(".");
		}
		File base = new File(destPath);
		if (destPath.endsWith("/") || destPath.endsWith(File.separator)) {
			return base;
		}
		File parent = base.getAbsoluteFile().getParentFile();
		return parent != null ? parent : base;
	}

	/**
	 * A separator is appended before the prefix test, so base /data/out does not admit
	 * /data/outside/f.
	 */
	private static boolean isInside(String basePath, File file) throws IOException {
		String filePath = file.getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return filePath.equals(basePath) || filePath.startsWith(prefix);
	}

	/**
	 * A missing file is logged and gives false.
	 */
	public static boolean unZip(String unZipfileName, String destPath){
		boolean unZipState = false;
        FileInputStream isUnZip = null;
		try {
            isUnZip = new FileInputStream(unZipfileName);
            unZipState = unZip(isUnZip, destPath);
        } catch (FileNotFoundException e) {
			FYLog.e(TAG, "exception", e);
		}
		return unZipState;
	}
}
