/*
 * Writes a list of files into one zip archive on a background thread and tells a listener when it
 * starts, after each file, and how it ended. Each entry is named by the file's path with one
 * leading slash removed, so /sdcard/DCIM/a.jpg becomes sdcard/DCIM/a.jpg. RestoreAsyncTask later
 * rebuilds that path under its extract folder and reuses copy. Any IOException ends in
 * onCancelError. A cancel ends in onCancel instead of onPostExecute.
 */
package app.bravoza.RecoverMyDeletedPhotos.engines;

import android.content.Context;
import android.os.AsyncTask;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * writes every file into one zip, each entry named by the file's path.
 */
public class BackUpAsyncTask extends AsyncTask<Void, Void, Boolean> {

	public interface BackUpListener {
		void onBackUpStart();

		void onProcess();

		void onFinish();

		void onCancel();

		void onCancelError();
	}

	private BackUpListener listener;
	private String[] pathAllFile;
	private String fileCompress;

	public BackUpAsyncTask(Context context, BackUpListener listener, String[] pathAllFile, String fileCompress) {
		this.listener = listener;
		this.pathAllFile = pathAllFile;
		this.fileCompress = fileCompress;
	}

	@Override
	protected void onPreExecute() {
		listener.onBackUpStart();
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		// Try-with-resources closes the zip even on a cancel or an error, which writes whatever
		// entries were finished.
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(fileCompress))) {
			for (String path : pathAllFile) {
				// Checked before each file, so a cancel stops between files and never in the
				// middle of an entry.
				if (isCancelled())
					break;
				// Removing the leading slash keeps the entry name relative to the archive.
				zip.putNextEntry(new ZipEntry(path.replaceFirst("^/", "")));
				try (InputStream in = new FileInputStream(path)) {
					copy(in, zip);
				}
				zip.closeEntry();
				publishProgress();
			}
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Copies until read returns -1 (end of stream). It leaves both streams open, and the caller
	 * closes them.
	 */
	static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int count;
		while ((count = in.read(buffer)) > 0) {
			out.write(buffer, 0, count);
		}
	}

	@Override
	protected void onProgressUpdate(Void... values) {
		listener.onProcess();
	}

	@Override
	protected void onPostExecute(Boolean success) {
		if (success)
			listener.onFinish();
		else
			listener.onCancelError();
	}

	@Override
	protected void onCancelled() {
		listener.onCancel();
	}
}
