/*
 * Adds up an array of file sizes on a background thread and reports to a listener on the UI
 * thread. The listener gets onStart before the work, one onProcess call for each size added, and
 * then onFinish with the total. The total keeps whatever unit the caller stored the sizes in, and
 * an empty array gives 0.
 */
package app.bravoza.RecoverMyDeletedPhotos.engines;

import android.content.Context;
import android.os.AsyncTask;

/**
 * adds up the sizes of all files to back up, in the background.
 */
public class AvailableStorageAsyncTask extends AsyncTask<Void, Void, Double> {

	public interface AvailableStorageListener {
		void onStart();

		void onProcess();

		void onFinish(double sizeOfAllFiles);
	}

	private AvailableStorageListener listener;
	private double[] sizeAllFile;

	public AvailableStorageAsyncTask(Context context, AvailableStorageListener listener, double[] sizeAllFile) {
		this.listener = listener;
		this.sizeAllFile = sizeAllFile;
	}

	@Override
	protected void onPreExecute() {
		listener.onStart();
	}

	@Override
	protected Double doInBackground(Void... params) {
		double total = 0;
		for (double size : sizeAllFile) {
			total += size;
			publishProgress();
		}
		return total;
	}

	@Override
	protected void onProgressUpdate(Void... values) {
		listener.onProcess();
	}

	@Override
	protected void onPostExecute(Double total) {
		listener.onFinish(total);
	}
}
