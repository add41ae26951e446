package app.bravoza.RecoverMyDeletedPhotos.engines;

import android.os.Environment;
import android.os.StatFs;

public class StorageSpace {

	/**
	 * free space of external storage, in KB.
	 */
	public static long getAvailableSpaceInKB() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		// Multiply before dividing, in long: 250000 blocks of 4096 bytes is 1024000000 bytes,
		// which divides to 1000000 KB.
		return stat.getAvailableBlocksLong() * stat.getBlockSizeLong() / 1024;
	}

	/**
	 * free space of external storage, in MB.
	 */
	public static long getAvailableSpaceInMB() {
		// This rounds down: 2047 KB gives 1 MB.
		return getAvailableSpaceInKB() / 1024;
	}
}
