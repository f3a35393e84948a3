/*
 * Writes debug-only log lines to logcat and to a rotating set of six text files on external
 * storage, and can dump logcat into the app's files directory, zip it and upload it. Every log
 * method is gated by debugMode, read once when the class loads. Each log method resolves the
 * caller's class, method and line into static fields, prints to logcat, then passes a formatted
 * line to appendToLogFile. init() should run before logging, since pathRoot stays null until it
 * sets it and every log file path is built from pathRoot. sendLogger works on a new thread and
 * hands off to sendLogFile, which zips the dump and calls logFileUpload.
 */
package com.talsafen.sfly.utils;

import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.talsafen.sfly.SFlyApplication;
import com.talsafen.sfly.dnsconfig.ZipUtils;
import com.talsafen.sfly.manager.LoginState;
import com.hisign.http.okhttp.HttpUploader;
import com.hisign.http.okhttp.callback.UploadCallback;
import com.squareup.okhttp.Request;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Logger2 {
	/**
	 * When false, every log method returns without doing anything, and init() skips creating the
	 * log directory.
	 */
	private static boolean debugMode = CommonUtils.isApkDebugable();

	/**
	 * These are overwritten by resolveCaller on each log call and read straight after it; -10000
	 * marks that no caller frame was found.
	 */
	private static String callerClassName = "";
	private static String callerMethodName = "";
	private static int callerLineNumber = -10000;

	private static String pathRoot;
	/**
	 * writeCount counts appends since the last rotation check; logFileIndex selects the current
	 * file in logFileNames, from 0 to 5.
	 */
	private static int writeCount = 0;
	private static int logFileIndex = 0;

	/**
	 * The length of this array sets the rotation cycle, because the index wraps at
	 * logFileNames.length - 1.
	 */
	private static String[] logFileNames = { "sFly_log0.txt", "sFly_log1.txt",
			"sFly_log2.txt", "sFly_log3.txt", "sFly_log4.txt", "sFly_log5.txt" };

	public static void init() {
		// getPathRoot only picks the external storage path if log0 already exists there, so on a
		// fresh install the fixed fallback path is used.
		pathRoot = getPathRoot();
		logFileNames = new String[] { "sFly_log0.txt", "sFly_log1.txt",
				"sFly_log2.txt", "sFly_log3.txt", "sFly_log4.txt",
				"sFly_log5.txt" };
		if (debugMode) {
			logI("mPathRoot:" + pathRoot);
			File file = new File(pathRoot);
			if (!file.exists()) {
				file.mkdir();
			}
		}
	}

	/**
	 * Both results end with a slash, because callers append file names directly to the returned
	 * path.
	 */
	public static String getPathRoot() {
		String mSdCardPath = Environment.getExternalStorageDirectory()
				.getPath().toString();
		File file = new File(mSdCardPath + "/sFly/sFlyLog/" + logFileNames[0]);
		if (file.exists())
			return mSdCardPath + "/sFly/sFlyLog/";
		else
			return "/mnt/sdcard/sFly/sFlyLog/";
	}

	public static void logV(String logString) {
		if (debugMode) {
			// This must run before the strings are built, since the caller fields are shared
			// static state that the next log call overwrites.
			resolveCaller();

			Log.v("sFlyLogger", "[[( sFlyLogger )" + callerClassName + "::"
					+ callerMethodName + "::" + callerLineNumber + "]] "
					+ logString);

			String writeToFileString = "[[( sFlyLogger )" + callerClassName
					+ "::" + callerMethodName + "::" + callerLineNumber + "]] "
					+ logString;

			appendToLogFile(writeToFileString);
		}
	}

	public static void logD(String logString) {
		if (debugMode) {
			resolveCaller();

			Log.d("sFlyLogger", "[[( sFlyLogger )" + callerClassName + "::"
					+ callerMethodName + "::" + callerLineNumber + "]] "
					+ logString);

			String writeToFileString = "[[( sFlyLogger )" + callerClassName
					+ "::" + callerMethodName + "::" + callerLineNumber + "]] "
					+ logString;

			appendToLogFile(writeToFileString);
		}
	}

	public static void logE(String logString, Exception e) {
		if (debugMode) {
			resolveCaller();

			Log.e("sFlyLogger", "[[( sFlyLogger )" + callerClassName + "::"
					+ callerMethodName + "::" + callerLineNumber + "]] "
					+ logString, e);

			// The exception is passed only to logcat; the file line carries just the message and
			// the caller prefix.
			String writeToFileString = "[[( sFlyLogger )" + callerClassName
					+ "::" + callerMethodName + "::" + callerLineNumber + "]] "
					+ logString;

			appendToLogFile(writeToFileString);
		}
	}

	public static void logI(String logString) {
		// A null message is skipped entirely, whereas logV and logD would concatenate it as the
		// text "null".
		if (logString != null) {
			if (debugMode) {
				resolveCaller();
				int maxLogSize = 4000;
				int strLength = 0;
				// For example, a 9,000-character string prints as three entries starting at
				// offsets 0, 4000 and 8000, with the offset in the tag; the last chunk, which ends
				// the string, uses the second tag. Short strings go out in one entry tagged
				// "resinfo" with no caller prefix.
				if (logString.length() > maxLogSize) {
					// logcat truncates long entries, so print in chunks
					while (strLength < logString.length()) {
						int end = strLength + maxLogSize;
						if (end < logString.length()) {
							Log.i("sFlyLoggerTAG rescounter "
									+ strLength,
									logString.substring(strLength, end));
						} else {
							Log.i("sFlyLogger rescounter "
									+ strLength,
									logString.substring(strLength,
											logString.length()));
						}
						strLength = end;
					}
				} else {
					Log.i("resinfo", logString);
				}

				// The file copy always holds the whole message on a single line, however long it
				// is, with the caller prefix.
				String writeToFileString = "[[( sFlyLogger )"
						+ callerClassName + "::" + callerMethodName + "::"
						+ callerLineNumber + "]] " + logString;

				appendToLogFile(writeToFileString);
			}
		}
	}

	/**
	 * Finds the first Logger2 frame in a fresh stack trace, then takes the first later frame from
	 * any other class as the caller, so nested Logger2 frames such as logI and resolveCaller are
	 * skipped. If no such frame exists, the class and method stay empty and the line stays -10000.
	 */
	private static void resolveCaller() {
		callerClassName = "";
		callerMethodName = "";

		Throwable throwable = new Throwable();
		StackTraceElement[] ste = throwable.getStackTrace();

		int caller = 0;
		for (caller = 0; caller < ste.length; caller++) {
			if (ste[caller].getClassName().equals(
					Logger2.class.getName()) == true) {
				break;
			}

		}
		callerLineNumber = -10000;
		for (int i = caller; i < ste.length; i++) {
			StackTraceElement elem = ste[i];
			String clsName = elem.getClassName();
			if (clsName.equals(Logger2.class.getName()) != true) {
				callerClassName = clsName;
				callerMethodName = elem.getMethodName();
				callerLineNumber = elem.getLineNumber();
				break;
			}
		}
	}

	/**
	 * Checks rotation only once per 1000 writes. If the current file has reached 5,000,000 bytes,
	 * the index advances and wraps from 5 to 0. The file after the new one is then deleted, e.g.
	 * moving to log3 deletes log4, and log3 is created. This only appends to a file that already
	 * exists; if it is missing, the line is reported to logcat and dropped.
	 */
	private static void appendToLogFile(String writeStr) {
		FileWriter fWriter = null;
		try {
			writeCount++;
			if (writeCount > 1000) {
				File logFileOldNext = new File(
						pathRoot + logFileNames[logFileIndex]);
				if (logFileOldNext.exists()) {
					if (getFileLength(logFileOldNext) >= 5000 * 1000L) {
						logFileIndex++;
						if (logFileIndex > logFileNames.length - 1) {
							logFileIndex = 0;
						}
						logFileOldNext = new File(
								pathRoot + logFileNames[nextLogIndex(logFileIndex)]);
						if (logFileOldNext.exists()) {
							logFileOldNext.delete();
						}
						// The new file has to be created here, because the append step below
						// writes only to a file that already exists.
						new File(pathRoot + logFileNames[logFileIndex]).createNewFile();
					}
				}
				// The counter resets whether or not a rotation happened, so the size is checked
				// again only after another 1000 writes.
				writeCount = 0;
			}
			SFlyApplication.getInstance().getAppContext().getFilesDir();
			File logFile = new File(pathRoot + logFileNames[logFileIndex]);

			Log.i("sFlyLogger", "mPathRoot=" + pathRoot);
			if (logFile.exists() == true) {
				// The file is opened in append mode and closed after each line, so every call
				// reopens it.
				fWriter = new FileWriter(
						pathRoot + logFileNames[logFileIndex], true);
				fWriter.write(writeStr + "\n");
				fWriter.close();
			} else {
				Log.i("sFlyLogger", "sd path ="
						+ Environment.getExternalStorageDirectory().getPath()
								.toString());
				Log.i("sFlyLogger", "can not create file " + pathRoot
						+ logFileNames[logFileIndex]);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the size reported by File.length(), or 0 if the file does not exist or an exception
	 * is thrown.
	 */
	private static long getFileLength(File file) {
		FileInputStream fis = null;
		if (file.exists()) {
			try {
				fis = new FileInputStream(file);
				long length = file.length();
				return length;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (null != fis) {
					try {
						fis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return 0;
	}

	/**
	 * Wraps past the last name; with six names, 5 gives 0 and 2 gives 3.
	 */
	private static int nextLogIndex(int curIndex) {
		curIndex = curIndex + 1;
		if (curIndex > logFileNames.length - 1)
			return 0;
		else
			return curIndex;
	}

	/**
	 * The work runs on a new thread so the logcat dump, zip and upload stay off the caller's
	 * thread. sendFileName names the dump in the app's files directory, and zipFileName names the
	 * archive written beside it.
	 */
	public static void sendLogger(final String sendFileName,
			final String zipFileName) {
		new Thread() {
			@Override
			public void run() {
				try {
					File file = SFlyApplication.getInstance().getFilesDir();
					File logFile = new File(file + "/" + sendFileName);
					// Any earlier dump with the same name is deleted before logcat writes a new
					// one.
					if (logFile.exists()) {
						logFile.delete();
					}

					ArrayList<String> cmds = new ArrayList<String>();
					cmds.add("logcat");
					cmds.add("-d");
					cmds.add("-v");
					cmds.add("time");
					cmds.add("-f");
					cmds.add(file.getPath());
					// -d dumps the current buffer and exits, -v time adds timestamps, and -f
					// writes to the dump file; any lines still read from stdout are relayed
					// through logI.
					Process logcat = Runtime.getRuntime().exec(
							new String[] { "logcat", "-d", "-v", "time", "-f",
									logFile.getPath() });
					BufferedReader br = new BufferedReader(
							new InputStreamReader(logcat.getInputStream()));
					StringBuilder log = new StringBuilder();
					String line;
					while ((line = br.readLine()) != null) {
						Logger2.logI("logToFileError log = " + line);
						log.append(line + "\n");
					}
					// Reached only after the read loop ends, that is, once logcat's output stream
					// has closed.
					sendLogFile(sendFileName, zipFileName);
				} catch (Exception e) {
					e.printStackTrace();
					Log.e("sFlyLogger", "logToFileError can not create file ", e);
				}
			}
		}.start();
	}

	/**
	 * Zips the dump into the files directory and uploads the archive. On the first upload error it
	 * starts one more upload with the same URL and file, and each outcome of either attempt shows
	 * a toast.
	 */
	private static void sendLogFile(final String sendFileName,
			final String zipFileName) {
		final File file = SFlyApplication.getInstance().getFilesDir();
		File logFile = new File(file + "/" + sendFileName);

		Log.i("sFlyLogger", "logToFileError sendFile " + zipFileName + "         "
				+ logFile.length());
		try {
			ZipUtils.zip(logFile.getPath(), file.getPath() + "/" + zipFileName);

			logFileUpload(ApiConstants.LOG_UPLOAD_URL, file.getPath() + "/" + zipFileName,
					zipFileName, new UploadCallback() {
						@Override
						public void onError(Request request, Exception ex) {
							Log.i("sFlyLogger",
									"logToFileError  fileUpload(),error = "
											+ request + ex.getMessage());
							// retry the upload once
							logFileUpload(
									ApiConstants.LOG_UPLOAD_URL,
									file.getPath() + "/" + zipFileName,
									zipFileName, new UploadCallback() {
										@Override
										public void onError(Request request,
												Exception ex) {
											Log.i("sFlyLogger",
													"logToFileError  fileUpload(),error = "
															+ request
															+ ex.getMessage());
                                            Toast.makeText(SFlyApplication.getInstance().getAppContext(), "Send log to hangzhou false", Toast.LENGTH_SHORT).show();
										}

										@Override
										public void onResponse(String response) {
                                            Toast.makeText(SFlyApplication.getInstance().getAppContext(), "Send log to hangzhou true", Toast.LENGTH_SHORT).show();
											Log.i("sFlyLogger",
													"logToFileError  fileUpload(),result = "
															+ response);
										}
									});
                            Toast.makeText(SFlyApplication.getInstance().getAppContext(), "Send log to Germany false", Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onResponse(String response) {
                            Toast.makeText(SFlyApplication.getInstance().getAppContext(), "Send log to Germany true", Toast.LENGTH_SHORT).show();
                            Log.i("sFlyLogger",
									"logToFileError  fileUpload(),result = "
											+ response);
						}
					});

			Log.i("sFlyLogger", "logToFileError sendFile ");
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("sFlyLogger", "logToFileError sendFile error====", e);
		}
	}

	/**
	 * Appends "?id=" plus the login UUID to the URL and then the current time in milliseconds. It
	 * posts the file as a multipart part named "log", with an octet-stream Content-Type header,
	 * and the callback receives the result.
	 */
	public static void logFileUpload(String actionUrl, String uploadFilePath,
			String newFileName, UploadCallback callback) {
		actionUrl += "?id=" + LoginState.getInstance().getUUID();
		actionUrl += System.currentTimeMillis();
		Log.i("sFlyLogger", "logToFileErrorrequest fileUpload(),filePath = "
				+ actionUrl + "|" + uploadFilePath);
		File file = new File(uploadFilePath);

		Map<String, String> headersMap = new HashMap<String, String>();
		headersMap.put("Content-Type", "octet-stream");
		HttpUploader.post().addFile("log", file.getName(), file).url(actionUrl)
				.headers(headersMap)
				.addHeader("Content-Type", "octet-stream").build()
				.execute(callback);
	}
}
