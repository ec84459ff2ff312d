/*
 * Static helpers for Android file work: creating, moving, copying, deleting, measuring and reading
 * files, trimming path strings, looking up MIME types, and building download and unpack locations.
 * Most methods rest on exists, isFile and delete, and cleanPath canonicalizes paths before
 * parents, names or ancestry are compared. Copying comes in four forms: path to path through a
 * buffer, stream to stream, file channel transfer, and stream to file. buildPath picks the app's
 * external files directory, or a hand-built path on external storage, and unZipMap unpacks an
 * archive into getUnzipPath through ZipUtil and then deletes the archive. Failures are mostly
 * logged through FYLog and returned as false, null or 0 rather than thrown.
 */
package cn.dralalio.tujing.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import cn.dralalio.tujing.cache.CacheFile;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 提供文件操作（创建、删除、重命名、复制等）工具方法
 * 
 */
public class FileUtil {
	
	public static final String TAG = "FileUtil";
	/**
	 * 16 KiB buffer shared by the path-to-path copy and read(InputStream).
	 */
	private static final int IO_BUFFER_SIZE = 16 * 1024;

	/**
	 * 创建指定路径的文件
	 * 父目录不存在时会一并创建
	 */
	public static boolean create(String absPath) {
		return create(absPath, false);
	}

	/**
	 * 创建指定路径的文件
	 * 父目录不存在时会一并创建
	 */
	public static boolean create(String absPath, boolean overwrite) {
		if (TextUtils.isEmpty(absPath)) {
			return false;
		}
		// Any existing entry counts as success, even a directory, so callers needing a regular
		// file must check isFile themselves.
		if (exists(absPath)) {
			return true;
		} else {
			String parentDir = getParent(absPath);
			// overwrite only affects the parent: a regular file sitting where the parent directory
			// should be is deleted when true, otherwise mkdirs fails and createNewFile then fails
			// too, giving false.
			mkdirs(parentDir, overwrite);
			boolean result = false;
			try {
				File srcApk = new File(absPath);
				result = srcApk.createNewFile();
			} catch (Exception e) {
				FYLog.e(TAG, "exception detail", e);
			}

			return result;
		}
	}
	
	public static boolean mkdirs(String absPath) {
		return mkdirs(absPath, false);
	}

	public static boolean mkdirs(String absPath, boolean overwrite) {
		File dir = new File(absPath);

		// A regular file at the target blocks directory creation; with overwrite it is removed,
		// otherwise the call fails at once.
		if (exists(absPath) && !isFolder(absPath)) {
			if (overwrite) {
				delete(dir);
			} else {
				return false;
			}
		}

		try {
			dir.mkdirs();
		} catch (Exception e) {
			FYLog.e(TAG, "exception detail", e);
		}
		// Success is judged by existence afterwards, so an already existing directory also yields
		// true.
		return exists(dir);
	}

	/**
	 * 移动文件到新路径
	 * 
	 * @params srcPath
	 * @params dstPath
	 * 
	 */
	public static boolean move(String srcPath, String dstPath) {
		return move(srcPath, dstPath, false);
	}

	/**
	 * 移动文件到新路径
	 * 
	 * @params srcPath
	 * @params dstPath
	 * @params overwrite 如果已经存在，是否覆盖
	 */
	public static boolean move(String srcPath, String dstPath, boolean overwrite) {
		if (TextUtils.isEmpty(srcPath)
				|| TextUtils.isEmpty(dstPath) ||
				!exists(srcPath)) {
			return false;
		}

		// With overwrite the destination is deleted before renaming, so if renameTo then fails the
		// old destination is already gone.
		if (exists(dstPath)) {
			if (overwrite) {
				delete(dstPath);
			} else {
				return false;
			}
		}

		boolean result = false;
		try {
			File srcFile = new File(srcPath);
			File newFile = new File(dstPath);
			// renameTo reports failure as false rather than throwing in most cases, so that return
			// value is the result.
			result = srcFile.renameTo(newFile);
		} catch (Exception e) {
			FYLog.e(TAG, "exception detail", e);
		}
		return result;
	}

	/**
	 * 删除整个文件目录
	 * 
	 */
	public static boolean delete(String absPath) {
		if (TextUtils.isEmpty(absPath)) {
			return false;
		}

		File file = new File(absPath);
		return delete(file);
	}

	/**
	 * 删除整个文件目录
	 * 
	 */
	public static boolean delete(File file) {
		// 文件不存在
		if (!exists(file)) {
			// A missing path counts as deleted, so deleting twice still returns true.
			return true;
		}

		if (file.isFile()) {
			return file.delete();
		}

		// 删除目录
		boolean result = true;
		// Children are removed before the directory, because File.delete only removes empty
		// directories. A directory that cannot be listed (null) fails with its own delete.
		File[] files = file.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			// &= keeps deleting the remaining children after one fails, while the final result
			// still reports that failure.
			result &= delete(files[i]);
		}
		result &= file.delete();
		FYLog.d(TAG, "deleteFile:" + file.getAbsolutePath() + " result:"
				+ result);
		return result;
	}

	/**
	 * 指定的文件是否存在
	 */
	public static boolean exists(String absPath) {
		if (TextUtils.isEmpty(absPath)) {
			return false;
		}
		File file = new File(absPath);
		return exists(file);
	}

	/**
	 * 指定的文件是否存在
	 */
	public static boolean exists(File file) {
		return file != null && file.exists();
	}

	/**
	 * 获取指定文件路径的父目录路径
	 * 父目录可能不存在
	 *
	 * 示例如下：
	 *   /aa/bb/cc.apk -> /aa/bb
	 *   /aa/bb/cc/ -> /aa/bb
	 *   /aa/bb/cc -> /aa/bb
	 *   /aa/bb -> /aa
	 */
	public static String getParent(String absPath) {
		if (TextUtils.isEmpty(absPath)) {
			return null;
		}
		
		// 清除路径字符串的开始和尾部/
		absPath = cleanPath(absPath);

		File dirFile = new File(absPath);
		return getParent(dirFile);
	}

	/**
	 * 获取指定文件路径的父目录路径
	 * 父目录可能不存在
	 */
	public static String getParent(File path) {
		// Returns null for a path with no parent, such as the filesystem root.
		return path == null ? null : path.getParent();
	}
	
	/**
	 * 判断childDir的目录是否位于fatherDir的下一级或多级
	 */
	public static boolean childOf(String childDir, String fatherDir) {
		if (TextUtils.isEmpty(childDir) || TextUtils.isEmpty(fatherDir)) {
			return false;
		}
		
		childDir = cleanPath(childDir);
		fatherDir = cleanPath(fatherDir);
		// The appended separator stops sibling prefixes from matching: child /a/bc against father
		// /a/b tests prefix /a/b/ and fails, while /a/b/c passes. Equal paths are not children of
		// each other.
		return childDir.startsWith(fatherDir + File.separator);
	}

	/**
	 * 返回文件夹包含的直接目录和文件的数量，不在子目录中递归。
	 * 
	 * @param filePath
	 * @return
	 */
	public static int childCount(String filePath) {
		if (exists(filePath)) {
			File f = new File(filePath);
			File[] files = f.listFiles();
			// listFiles gives null for a regular file or an unreadable directory, so both count as
			// 0.
			return files == null || files.length == 0 ? 0 : files.length;
		}
		return 0;
	}
	
	/**
	 * 清除路径字符串的开始和尾部/
	 * 
	 * 清除前: /aa/bb/cc/../../dd/ee/..
	 * 清除后: /aa/dd
	 */
	public static String cleanPath(String path) {
		if (!TextUtils.isEmpty(path)) {
			try {
				File file = new File(path);
				// Canonicalizing resolves . and .. and drops a trailing separator; if it throws,
				// the input comes back unchanged.
				path = file.getCanonicalPath();
			} catch (Exception e) {
				FYLog.e(TAG, "Exception", e);
			}
		}
		return path;
	}

	/**
	 * 返回文件路径的大小
	 * 如果是目录，则会递归的获取目录及其子目录中所有文件的大小之和。
	 */
	public static long size(String filePath) {
		if (filePath == null) {
			return 0L;
		}
		
		File file = new File(filePath);
		return size(file);
	}
	
	/**
	 * 递归的获得指定文件夹下的所有文件大小
	 */
	public static long size(File file) {
		if (!exists(file)) {
			return 0L;
		}

		long size = 0L;
		if (isFile(file)) {
			size = file.length();
		} else {
			File[] files = file.listFiles();
			if (files != null && files.length != 0) {
				for (File f : files) {
					// Directories add up their entries recursively; an empty or unreadable
					// directory contributes 0.
					size += size(f);
				}
			}
		}

		return size;
	}

	/**
	 * 将源文件复制到目标文件中
	 * 源文件必须存在，目标文件会被创建
	 */
	public static boolean copy(String srcFilePath, String dstFilePath) {
		return copy(srcFilePath, dstFilePath, false);
	}

	/**
	 * Not final, so changing it alters the buffer of both copy(InputStream, OutputStream) and
	 * copyToFile(InputStream, File).
	 */
	static int BUF_SIZE = 4096;
	/**
	 * Neither stream is closed or flushed, which stays the caller's job. Example: 10000 bytes read
	 * with a 4096 byte buffer come in chunks of 4096, 4096 and 1808, returning 10000.
	 */
	public static long copy(InputStream input, OutputStream output) throws IOException {

		byte[] bytes = new byte[BUF_SIZE];

		long byteCount = 0;
		for (;;) {
			int read = input.read(bytes);
			if (read == -1) break;

			output.write(bytes, 0, read);
			byteCount += read;
		}

		return byteCount;

	}

	/**
	 * 将源文件复制到目标文件中
	 * 源文件必须存在，目标文件会被创建
	 * 
	 * @param srcFilePath
	 * @param destFilePath
	 * @param removeOriginal 目标文件已存在时，是否先删除再复制
	 * @return
	 */
	public static boolean copy(String srcFilePath, String destFilePath, boolean removeOriginal) {
		// 0. 传入的文件路径判断
		if (TextUtils.isEmpty(srcFilePath)
				|| TextUtils.isEmpty(destFilePath)) {
			return false;
		}
		// 源路径与目标路径相同时视为成功
		if (srcFilePath.equals(destFilePath)) {
			// Identical path strings return true before checking that the source exists; different
			// strings naming the same file are not caught here.
			return true;
		}
		
		// 1. 需要源文件存在，目标文件不存在
		if (!exists(srcFilePath) || !isFile(srcFilePath)) {
			return false;
		}
		if (exists(destFilePath)) {
			if (removeOriginal) {
				delete(destFilePath);
			} else {
				return false;
			}
		}

		// 2. 创建目标文件，如果文件创建失败则直接返回失败
		if (!create(destFilePath)) {
			return false;
		}

		// 3. 开始拷贝文件
		FileInputStream in = null;
		FileOutputStream out;
		try {
			in = new FileInputStream(srcFilePath);
			out = new FileOutputStream(destFilePath);
		} catch (Exception e) {
			FYLog.e(TAG, "exception detail", e);
			// Only the input can be open here, because failure to open the output is the last step
			// of the try.
			try {
				if (in != null) in.close();
			} catch (IOException ee) {
				FYLog.e(TAG, "exception detail", ee);
			}
			return false;
		}

		// 4. 把in内容写到out中
		boolean result = true;
		try {
			byte[] buffer = new byte[IO_BUFFER_SIZE];
			int len = -1;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			out.flush();
		} catch (Exception e) {
			result = false;
			FYLog.e(TAG, "exception detail", e);
		} finally {
			try {
				in.close();
				out.close();
			} catch (Exception ee) {
				FYLog.e(TAG, "exception detail", ee);
			}
		}
		return result;
	}
	
	/**
	 * 获取文件目录的名字
	 * 
	 */
	public static String fileName(String absPath) {
		if (TextUtils.isEmpty(absPath)) {
			return null;
		}
		
		absPath = cleanPath(absPath);
		File file = new File(absPath);
		// Because the path is canonicalized first, /aa/bb/ gives bb and /aa/bb/.. gives aa.
		return file.getName();
	}
	
	/**
	 * 返回文件的后缀
	 * @param f
	 * @return
	 */
	public static String getExtension(File f) {
		return f == null ? null : getExtension(f.getName());
	}
	
	/**
	 * 根据文件名去获得后缀名
	 */
	public static String getExtension(String fileName) {
		if (TextUtils.isEmpty(fileName)) {
			return "";
		}
		
		String extension = "";

        int i = fileName.lastIndexOf('.');
        // The dot must not be the last character: a.tar.gz gives gz, name. gives an empty string,
        // and .bashrc gives bashrc.
        if (i >= 0 && i < fileName.length() - 1) {
            extension = fileName.substring(i + 1);
        }

        return extension;
	}
	
	/**
	 * 根据File来读取出Mime的类型
	 */
	public static String getMimeType(File file) {
		if (file == null) {
			return "*/*";
		}
		
		String fileName = file.getName();
		return getMimeType(fileName);
	}
	
	/**
	 * 根据文件名读取出文件类型
	 */
	public static String getMimeType(String fileUrl) {
		String type = null;
		String extension = MimeTypeMap.getFileExtensionFromUrl(fileUrl);
		// js is answered directly instead of through MimeTypeMap; other extensions use the
		// platform table and may yield null when unmapped.
		if ("js".equalsIgnoreCase(extension)) {
			type = "application/javascript";
		} else if (extension != null) {
			MimeTypeMap mime = MimeTypeMap.getSingleton();
			type = mime.getMimeTypeFromExtension(extension);
		}
		
		return type;
	}
	
	/**
	 * 目标文件是文件还是目录
	 */
	public static boolean isFile(String absPath) {
		if (!exists(absPath)) {
			return false;
		}
		
		File file = new File(absPath);
		return isFile(file);
	}

	/**
	 * 目标文件是文件还是目录
	 */
	public static boolean isFile(File file) {
		return file != null && file.isFile();
	}
	
	/**
	 * 目标是是否是目录
	 */
	public static boolean isFolder(String absPath) {
		if (!exists(absPath)) {
			return false;
		}
		
		File f = new File(absPath);
		return f.isDirectory();
	}
	
	public static String getFileName(String strFilePath) {
        if (TextUtils.isEmpty(strFilePath)) {
            return null;
        }

        int idx = strFilePath.lastIndexOf("/");
        // Only a slash after index 0 and before the end counts: /a/b.txt gives b.txt, while /x and
        // /a/ come back unchanged.
        if (idx > 0 && idx < strFilePath.length() - 1) {
            strFilePath = strFilePath.substring(idx + 1, strFilePath.length());
        }

        return strFilePath;
    }
	
	public static String getFileStem(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return null;
        }

        int idx = fileName.lastIndexOf(".");
        // A dot at index 0 or no dot gives an empty stem: photo.jpg gives photo, but .hidden and
        // noext both give an empty string.
        return idx > 0 ? fileName.substring(0, idx) : "";
    }
	
	/**
	 * 读取小型的纯文本文件，如果文件过大则不会返回。
	 * 
	 * @param filePath
	 * @return
	 */
	public static String getText(String filePath) {

		if (exists(filePath)) {
			File file = new File(filePath);
			int size = (int) file.length();
			// Files above 20 KB (20480 bytes) return null without being read.
			if (size <= 1024 * 20) {
				ByteArrayOutputStream baos = new ByteArrayOutputStream(size);
				BufferedInputStream bis = null;
				try {
					bis = new BufferedInputStream(new FileInputStream(file));

					byte[] buffer = new byte[1024];
					int readBytes = 0;

					while (-1 != (readBytes = bis.read(buffer, 0, 1024))) {
						baos.write(buffer, 0, readBytes);
					}
					bis.close();
					baos.close();
					// toString decodes with the platform default charset, unlike read, which
					// decodes as UTF-8.
					return baos.toString();

				} catch (Exception e) {
					FYLog.e(TAG, "exception detail", e);
					try {
						if (bis != null) bis.close();
					} catch (IOException ee) {
						FYLog.e(TAG, "exception detail", ee);
					}
				}
			}
		}
		return null;
	}


	/**
	 * Returns null when the file cannot be opened; the stream it opens is always closed here.
	 */
	public static final String read(String path) {
		InputStream inputStream = null;

		try {
			inputStream = new FileInputStream(path);
			return read(inputStream);
		} catch (Exception e) {
			FYLog.e(TAG, "Exception", e);
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (Exception e) {
					FYLog.e(TAG, "exception detail", e);
				}
			}
		}

		return null;
	}

	/**
	 * The stream is not closed here. A read error is logged and the text gathered so far is
	 * returned, so partial content can come back instead of null.
	 */
	public static final String read(InputStream inputStream) {

		if (inputStream == null) {
			return null;
		}

		StringBuilder writer = new StringBuilder();
		char[] buffer = new char[IO_BUFFER_SIZE];
		try {
			InputStreamReader reader = new InputStreamReader(inputStream, "UTF-8");
			int n;
			while ((n = reader.read(buffer, 0, buffer.length)) >= 0) {
				writer.append(new String(buffer, 0, n));
			}
		} catch (Exception e) {
			FYLog.e(TAG, "Exception", e);
		}

		return writer.toString();
	}

	/**
	 * 返回文件的最后修改时间，格式为yyyy/MM/dd HH:mm:ss
	 * @param path
	 * @return
	 */
	public static String getLastModified(String path) {
		String s = null;
		if (!exists(path)) {
			return null;
		}
		File f = new File(path);
		long time = f.lastModified();
		// A new formatter on each call means no formatter state is shared between threads; it uses
		// the default locale and time zone.
		SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		Date d = new Date(time);
		s = format.format(d);
		return s;
	}
	
	/**
	 * Opening failures, including a missing source, are caught as IOException and give false; the
	 * input stream is closed after the copy.
	 */
	public static boolean copyFile(File fromFile, File toFile) {
		try {
			FileInputStream in;
			in = new FileInputStream(fromFile);
			try {
				return copyToFile(in, toFile);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			FYLog.e(TAG, "", e);
		}
		return false;
	}
	
	/**
	 * An existing destination is deleted first; otherwise missing parent directories are created
	 * before opening the output.
	 */
	public static boolean copyToFile(FileInputStream inputStream, File destFile) {  
	    if (destFile.exists()) {  
	            destFile.delete();
	    } else {
	        File parent = destFile.getParentFile();
	        if (!parent.exists()) {    
	            parent.mkdirs();
	        }
	    }
	    FileOutputStream out = null;
	    try {
	        out = new FileOutputStream(destFile);  
	        FileChannel inChannel = inputStream.getChannel();  
	        FileChannel outChannel = out.getChannel();  
	        try {  
	            // Transfer starts at channel position 0, so the whole file is copied whatever the
	            // stream's current position.
	            inChannel.transferTo(0, inChannel.size(), outChannel);   
	        } catch (Throwable e) {  
	            // Channels are closed before rethrowing so the outer catch logs the error and
	            // returns false.
	            inChannel.close();
	            outChannel.close();
	            throw e;                  
	        } 
	        inChannel.close();
	        outChannel.close();
	        return true;  
	    } catch (Exception e) {
	        FYLog.e("FileUtils", "copy file error!", e);  
	    } finally {
	        if (out != null) {
	            try {
	                out.close();
	            } catch (Exception e) {    
	            }
	        }
	    }
	    return false;
	}

	/**
	 * Unlike the FileInputStream overload, this neither creates parent directories nor closes the
	 * input stream; the output is closed in finally.
	 */
	public static boolean copyToFile(InputStream input, File file) {
		if(file.exists()) {
			file.delete();
		}
		boolean sucess = false;
		try {
			FileOutputStream output = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[BUF_SIZE];
				int n = 0;
				while ((n = input.read(buffer)) >= 0) {
					output.write(buffer, 0, n);
				}
			} finally {
				output.close();
			}
			sucess = true;
		} catch (IOException e) {
			FYLog.e(TAG, "", e);
		}
		return sucess;
	}

	public static String getSDPath(){ 
		   String sdDir = null; 
		   // Only the MEDIA_MOUNTED state counts, so the result is null when external storage is
		   // absent or read-only.
		   boolean sdCardExist = Environment.getExternalStorageState()   
		                       .equals(android.os.Environment.MEDIA_MOUNTED);   //判断sd卡是否存在   
		   if(sdCardExist)   
		   {                               
		     sdDir = Environment.getExternalStorageDirectory().getPath();//获取跟目录   
		   }  
		   return sdDir; 
		}  
	public static boolean deleteFile(String desFile) {
		boolean result = true;
		try {
			// 路径作为单独参数传入，避免被拆分成多个参数
			String[] cmd = {"rm", "-r", String.valueOf(desFile)};

			Runtime runtime = Runtime.getRuntime();
			// exec starts rm without waiting for it; the fixed one second sleep gives it time to
			// run, and result is false only if starting the process or the sleep throws, not from
			// rm's exit status.
			runtime.exec(cmd);

			Thread.sleep(1000);

		} catch (Exception e) {
			FYLog.e(TAG, "", e);
			result = false;
		}
		FYLog.d(TAG, "deletePatch:" + desFile + " result:"
				+ result);
		return result;
	}

	public static String getDownloadPath(Context mContext, String url, String type) {

		// With no sub directory this yields the external files directory for tujing followed by
		// /downloads, or an empty string when no location can be found.
		String downloadDirectoryPath = buildPath(mContext, "tujing", "downloads", null);
		String downloadPath = "";
		if (!TextUtils.isEmpty(downloadDirectoryPath)
				&& !"/".equals(downloadDirectoryPath)) {
			// Result shape: download directory, then type, then url, each joined by a slash; url
			// is used as a path segment as it stands.
			String fileName = type + "/" + url;
			downloadPath = downloadDirectoryPath + "/" + fileName;
			FYLog.d(TAG, "getDownloadPath:" + downloadPath);
		}
		return downloadPath;
	}

	public static String getUnzipPath(Context mContext, String url, String type) {

		// The context is not used; the path is the cache root, then type and url, ending in a
		// slash.
		return CacheFile.POI_DATA_CACHE + "/" + type + "/" + url + "/";
	}

	private static String buildPath(Context context, String group,
	                                String child, String sub) {
		String path = "";
		// do/while(false) lets each failed check break out to the single return with an empty
		// path.
		do {
			if (context == null || TextUtils.isEmpty(group)
					|| TextUtils.isEmpty(child)) {
				break;
			}
			File rootDir = context.getExternalFilesDir(group);
			if (rootDir == null) {
				FYLog.w(TAG, "externalFilesDir is null");
				// When the platform gives no external files directory, the path is built by hand
				// under external storage root, ExtDataTunnel, files and the group name.
				String sdcard = getSDPath();
				if (TextUtils.isEmpty(sdcard)) {
					break;
				}

				StringBuilder builder = new StringBuilder();
				// 获取path失败，自己手工拼写外部存储路径

				builder.append(sdcard).append(File.separator).append("ExtDataTunnel")
						.append(File.separator).append("files")
						.append(File.separator).append(group);
				rootDir = new File(builder.toString());
			}
			String directoryPath = rootDir.getAbsolutePath();
			directoryPath = directoryPath + formatPath(sub);

			File fileDirectory = new File(directoryPath);
			if (!fileDirectory.isDirectory() || !fileDirectory.exists()) {
				// Only the base directory plus sub is created; the child segment appended below is
				// not created here.
				fileDirectory.mkdirs();
			}
			// child is appended without a separator, which works because formatPath always ends
			// its result with one.
			path = directoryPath + child;
		} while (false);
		return path;
	}

	/**
	 * Wraps the path in separators and collapses backslashes and repeated slashes: null gives /,
	 * a\b gives /a/b/, and x//y gives /x/y/.
	 */
	protected static String formatPath(String path) {
		if (TextUtils.isEmpty(path))
			return File.separator;
		path = File.separator + path + File.separator;
		path = path.replaceAll("\\\\{1,}", File.separator);
		path = path.replaceAll("\\/{2,}", File.separator);
		return path;
	}

	/**
	 * Static synchronized, so unzips through this method run one at a time, serialized on the
	 * FileUtil class lock shared with other synchronized static methods.
	 */
	public static synchronized boolean unZipMap(Context mContext, String zipFilePath, String url) {
		boolean isUnZipSuccess = false;
		try {

			//1. 入参的合法性校验
			if (TextUtils.isEmpty(zipFilePath)) {
				return isUnZipSuccess;
			}

			//2. 文件是否存在
			File zipFileObject = new File(zipFilePath);
			if (!zipFileObject.exists()) {
				FYLog.d(TAG, "installApp !file.exists()");
				return isUnZipSuccess;
			}
			//3. 指定解压的对应的安装完成目录
			String unzipDir = getUnzipPath(mContext, url, "mapzip");
			File appInstallDir = new File(unzipDir);
			
			FYLog.d(TAG, " appInstallDir:" + appInstallDir.getAbsolutePath());

			//4. 开始解压
			boolean unZipResult = ZipUtil.unZip(zipFilePath, unzipDir);
			FYLog.d(TAG, "unZipResult:" + unZipResult);

			//4.1 解压失败
			if (!unZipResult) {
				try {
					// The downloaded archive is deleted whether unpacking fails or succeeds, so a
					// failed unzip requires a fresh download.
					delete(zipFileObject);//删除下载的文件
				} catch (Exception deleteException) {
					FYLog.e(TAG, "installApp delete exception", deleteException);
					return isUnZipSuccess;
				}

				FYLog.e(TAG, "installApp !unZipResult || !isInstalled() return false");
				return isUnZipSuccess;
			}

			delete(zipFileObject);//删除下载的文件
			//7. 成功
			isUnZipSuccess = true;
		} catch (Exception globalException) {
			FYLog.e(TAG, "error", globalException);
		}
		return isUnZipSuccess;

	}


}
