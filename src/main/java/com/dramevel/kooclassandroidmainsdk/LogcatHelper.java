/*
 * Copies this process's logcat output into a text file named Setp-rtclog.log. The first
 * getInstance call creates the single shared instance, which picks and creates the log folder and
 * records the process id. start() then launches a LogDumper thread that runs logcat, keeps the
 * lines containing that id and appends them to the file; stop() asks the thread to end. The folder
 * path sits in a static field that is read when each dumper is created.
 */
package com.dramevel.kooclassandroidmainsdk;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 输出日志到文本文件 Setp-rtclog.log
 */
public class LogcatHelper {
	private static LogcatHelper INSTANCE = null;
	private static String PATH_LOGCAT;
	private LogDumper mLogDumper = null;
	private int mPId;

	/**
	 * 初始化目录
	 */
	public void init(Context context) {
		// External storage is used only when its state is exactly MEDIA_MOUNTED; any other state,
		// such as read-only, falls back to the app's files directory.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {// 优先保存到SD卡中
			PATH_LOGCAT = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + File.separator + "DATASHOWJI";
		} else {// 如果SD卡不存在或无法使用，则保存到应用内部目录
			PATH_LOGCAT = context.getFilesDir().getAbsolutePath()
					+ File.separator + "DATASHOWJI";
		}
		File file = new File(PATH_LOGCAT);
		if (!file.exists()) {
			file.mkdirs();
		}
	}

	/**
	 * The context is used only on the first call, when the instance is built; later calls return
	 * the same object and ignore the argument.
	 */
	public static LogcatHelper getInstance(Context context) {
		if (INSTANCE == null) {
			INSTANCE = new LogcatHelper(context);
		}
		return INSTANCE;
	}

	private LogcatHelper(Context context) {
		init(context);
		mPId = android.os.Process.myPid();
	}

	/**
	 * Starts a dumper unless one is running (a Thread can be started only once); stop() clears it.
	 */
	public void start() {
		if (mLogDumper == null) {
			mLogDumper = new LogDumper(String.valueOf(mPId), PATH_LOGCAT);
			mLogDumper.start();
		}
	}

	public void stop() {
		if (mLogDumper != null) {
			mLogDumper.stopLogs();
			mLogDumper = null;
		}
	}

	private class LogDumper extends Thread {

		private Process logcatProc;
		private BufferedReader mReader = null;
		private boolean mRunning = true;
		String cmds = null;
		private String mPID;
		private FileOutputStream out = null;

		public LogDumper(String pid, String dir) {
			mPID = pid;
			try {
				// FileOutputStream without append mode truncates an existing file, so each new
				// dumper starts the log afresh; if opening fails, out stays null and lines are
				// still read but never written.
				out = new FileOutputStream(new File(dir, "Setp-rtclog.log"));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}

			/**
			 *
			 * 日志等级：*:v , *:d , *:w , *:e , *:f , *:s
			 *
			 * 显示当前mPID程序的 E和I等级的日志.
			 *
			 * */
			cmds = "logcat *:e *:i | grep \"(" + mPID + ")\"";
		}

		public void stopLogs() {
			// Only clears the flag: the thread leaves its loop once the blocking readLine returns
			// another line or the stream ends.
			mRunning = false;
		}

		@Override
		public void run() {
			try {
				logcatProc = Runtime.getRuntime().exec(cmds);
				mReader = new BufferedReader(new InputStreamReader(
						logcatProc.getInputStream()), 1024);
				String line = null;
				while (mRunning && (line = mReader.readLine()) != null) {
					// Rechecked after readLine returns, so a line that arrives after stopLogs is
					// not written.
					if (!mRunning) {
						break;
					}
					if (line.length() == 0) {
						continue;
					}
					if (out != null && line.contains(mPID)) {
						out.write(("rtclog  " + line + "\n").getBytes());
					}

				}

			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// The finally block ends the logcat process and closes the reader and the file,
				// whether the loop stopped on the flag, at end of stream or on an IOException.
				if (logcatProc != null) {
					logcatProc.destroy();
					logcatProc = null;
				}
				if (mReader != null) {
					try {
						mReader.close();
						mReader = null;
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					out = null;
				}

			}
		}

	}

}
