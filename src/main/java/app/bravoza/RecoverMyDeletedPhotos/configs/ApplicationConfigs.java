package app.bravoza.RecoverMyDeletedPhotos.configs;

import android.os.Environment;

public class ApplicationConfigs {

	// the app's folder on external storage, e.g. /mnt/sdcard/RecoverMyDeletedPhotos
	public static String defaultDirectory = Environment.getExternalStorageDirectory().getPath() + "/RecoverMyDeletedPhotos";

	// the backup of all photos
	public static String dir_Compress = defaultDirectory + "/backup.zip";

	// the folder a restore unpacks the backup into
	public static String dir_Extract = defaultDirectory + "/restore";
}
