/*
 * Service that uploads every file under the directory named by the intent extra "directory". It
 * deletes each file whose upload returns HTTP 200, then removes empty subdirectories and stops
 * itself. onStartCommand reads the path on a worker thread, and listf collects the files
 * depth-first. UploadImageToServer.uploadFile sends each file, and emptyDirectories prunes the
 * tree afterwards.
 */
package com.ixraria.uploadservice;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.ixraria.utility.AppLog;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.HttpStatus;

public class UploadImageService extends Service {

	/**
	 * Written by the worker thread from the intent extra; onStart passes it as it stands, so it is
	 * null unless an earlier onStartCommand has set it.
	 */
	String path;

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.v("UploadImageService", "OnCreate");
	}

	@Override
	@Deprecated
	public void onStart(Intent intent, int startId) {
		startUploadingService(path);
		Log.v("UploadImageService", "OnStart Deprecated");
		super.onStart(intent, startId);
	}

	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {
		Log.v("UploadImageService", "OnStart Command");
		// A sticky restart passes a null intent, which names no directory to upload.
		if (intent == null) {
			stopUploadService();
			return START_NOT_STICKY;
		}
		Runnable r = new Runnable() {
			@Override
			public void run() {
				path = intent.getStringExtra("directory");
				Log.v("Directory Path", "Path : " + path);
				startUploadingService(path);
			}
		};
		Thread t = new Thread(r);
		t.start();
		// After a kill, a sticky restart delivers a null intent, which the check above turns into
		// an immediate stop.
		return START_STICKY;
	}

	private void startUploadingService(String directory) {

		ArrayList<File> arrayListFiles = new ArrayList<File>();
		// listf fills the list it is given and returns that same list.
		arrayListFiles = listf(directory, arrayListFiles);
		AppLog.writeLog("files size :" + arrayListFiles.size(), false);

		for (int i = 0; i < arrayListFiles.size(); i++) {
			int responseCode = UploadImageToServer.uploadFile(arrayListFiles.get(i).toString());
			Log.v("Response Id", "ID : " + responseCode);
			// Only SC_OK (200) counts as success; a file that gets any other code stays on disk
			// for a later run.
			if (responseCode == HttpStatus.SC_OK) {
				arrayListFiles.get(i).delete();
				AppLog.writeLog("upload to server success", false);
			}
		}

		// Passing false keeps the given directory itself, so only subdirectories can be removed.
		emptyDirectories(directory, false);

		stopUploadService();

		// The list still holds the deleted files, so this logs the same count as before the
		// uploads.
		AppLog.writeLog("files size :" + arrayListFiles.size(), false);

	}

	private void stopUploadService() {
		Log.v("StopService", "Stop Service Method");
		stopSelf();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.v("Destroy", "onDestroy");
	}

	/**
	 * Adds every regular file below directoryName to files, recursing into subdirectories. If
	 * listFiles returns null because the path is missing or is not a directory, files comes back
	 * unchanged.
	 */
	public ArrayList<File> listf(String directoryName, ArrayList<File> files) {
		File directory = new File(directoryName);

		// get all the files from a directory
		File[] fList = directory.listFiles();
		if (fList == null) {
			return files;
		}
		for (File file : fList) {
			if (file.isFile()) {
				files.add(file);
				Log.v("Images List", "F : " + file);
			}
			else if (file.isDirectory()) {
				listf(file.getAbsolutePath(), files);
			}
		}

		return files;
	}

	public void emptyDirectories(String directoryName, boolean canDeleteDir) {
		File directory = new File(directoryName);

		// get all the files from a directory
		File[] fList = directory.listFiles();
		if (fList == null) {
			return;
		}

		// A directory that has entries is never deleted in this call, even if its subdirectories
		// are; for example, with dir/a empty, emptyDirectories on dir deletes a, but dir stays
		// until a later call finds it empty.
		if (fList.length > 0) {
			for (File file : fList) {
				if (file.isDirectory()) {
					emptyDirectories(file.getAbsolutePath(), true);
				}
			}
		}
		else {
			Log.v("DIR DELETE", "DIR : " + directoryName);
			// The top-level call passes false and nested calls pass true, so only subdirectories
			// can be deleted.
			if (canDeleteDir) {
				boolean status = directory.delete();
				Log.v("DIR DELETE STATUS", "DIR : " + status);
			}
		}
	}

}
