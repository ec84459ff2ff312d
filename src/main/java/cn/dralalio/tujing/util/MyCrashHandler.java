/*
 * Handles uncaught exceptions for the whole process once init() registers the single instance from
 * instance(). Each uncaught throwable is logged, its stack trace is appended with a timestamp to a
 * text file on external storage, and the process then exits with status 1.
 */
package cn.dralalio.tujing.util;

import android.os.Environment;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Date;

/**
 * 异常处理
 */
public class MyCrashHandler implements Thread.UncaughtExceptionHandler {

	private static MyCrashHandler crashHandler;
	
	/**
	 * 当UncaughtException发生时会转入该重写的方法来处理
	 */
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		FYLog.e("MyCrashHandler", "发生了未处理异常！！");
		Log.e("MyCrashHandler 下面是异常  ", ex+"");
		if (crashHandler != null) {
			FileOutputStream fos = null;
			PrintStream printStream = null;
			try {
				ex.printStackTrace();
				// The file is opened in append mode, so each crash adds a blank line, the date and
				// the trace after earlier entries. An IOException is only printed, and the exit
				// still follows.
				String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/huangmei_crash_log.txt";
				fos = new FileOutputStream(path, true);
				printStream = new PrintStream(fos);
				printStream.println();
				printStream.println(new Date());
				ex.printStackTrace(printStream);
				printStream.flush();
				printStream.close();
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
		// 记录后直接退出进程
		System.exit(1);
	}

	/**
	 * 注册为默认的未捕获异常处理器
	 */
	public void init() {
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	private MyCrashHandler() {

	}

	public static MyCrashHandler instance() {
		if (crashHandler == null) {
			synchronized (new Object()) {
				crashHandler = new MyCrashHandler();
			}
		}
		return crashHandler;
	}
}
