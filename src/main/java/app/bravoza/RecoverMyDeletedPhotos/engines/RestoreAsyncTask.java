/*
 * Unpacks the backup zip on a background thread, in the zip's entry order. Each entry is written
 * under the extract folder, and a listener hears when the work starts, after each entry, and how
 * it ended. A cancel is checked before each entry, so the loop stops between entries and the task
 * ends in onCancel. A file that is not a zip, a failed write, or an entry whose name resolves
 * outside the extract folder ends in onRestoreError, and entries already written stay on disk.
 */
package app.bravoza.RecoverMyDeletedPhotos.engines;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * writes every entry of the backup zip into the extract folder, under the entry's name; an entry whose name leads
 * out of that folder stops the restore with an error.
 */
public class RestoreAsyncTask extends AsyncTask<Void, Void, Boolean> {

	public interface RestoreListener {
		void onRestoreStart();

		void onProcess();

		void onFinish();

		void onCancel();

		void onRestoreError();
	}

	private RestoreListener listener;
	private File fileCompress;
	private File fileExtract;

	public RestoreAsyncTask(Context context, RestoreListener listener, File fileCompress, File fileExtract) {
		this.listener = listener;
		this.fileCompress = fileCompress;
		this.fileExtract = fileExtract;
	}

	@Override
	protected void onPreExecute() {
		listener.onRestoreStart();
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		// A file that is no valid zip makes this constructor throw ZipException, which is an
		// IOException, so the task returns false.
		try (ZipFile zip = new ZipFile(fileCompress)) {
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements() && !isCancelled()) {
				ZipEntry entry = entries.nextElement();
				File file = new File(fileExtract, entry.getName());
				// The canonical path resolves any "..": with extract /s/restore, the entry
				// "../a.jpg" becomes /s/a.jpg and is rejected. The trailing separator stops a
				// sibling such as /s/restore2/x from passing the prefix test.
				if (!file.getCanonicalPath().startsWith(fileExtract.getCanonicalPath() + File.separator))
					throw new IOException("entry outside the extract folder: " + entry.getName());
				// Creates the folders that the entry name implies, for example sdcard/DCIM/Camera
				// under the extract folder.
				file.getParentFile().mkdirs();
				try (InputStream in = zip.getInputStream(entry); OutputStream out = new FileOutputStream(file)) {
					BackUpAsyncTask.copy(in, out);
				}
				publishProgress();
			}
			return true;
		} catch (IOException e) {
			return false;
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
			listener.onRestoreError();
	}

	@Override
	protected void onCancelled() {
		listener.onCancel();
	}
}
