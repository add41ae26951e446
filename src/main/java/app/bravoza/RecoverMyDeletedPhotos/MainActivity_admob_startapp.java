/*
 * Shows a main menu whose three buttons open the backup, restore and contact screens, and sets up
 * StartApp and AdMob ads when it is created. It also holds an image backup and restore flow.
 * onInitPrepareFindData fills parallel path and size arrays from the MediaStore image table.
 * ActivityManagement(CHECK_AVAILABLE) then runs a space check, and its listener starts BACKUP only
 * when the files fit. The backup and restore listeners share one progress dialog and report each
 * outcome in an alert.
 */
package app.bravoza.RecoverMyDeletedPhotos;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;

import app.bravoza.RecoverMyDeletedPhotos.configs.ApplicationConfigs;
import app.bravoza.RecoverMyDeletedPhotos.engines.AvailableStorageAsyncTask;
import app.bravoza.RecoverMyDeletedPhotos.engines.BackUpAsyncTask;
import app.bravoza.RecoverMyDeletedPhotos.engines.RestoreAsyncTask;
import app.bravoza.RecoverMyDeletedPhotos.engines.StorageSpace;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.NativeExpressAdView;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;
import com.startapp.android.publish.splash.SplashConfig;

import java.io.File;

public class MainActivity_admob_startapp extends Activity {

	/**
	 * Task references are kept so that the Cancel button on the progress dialog can cancel the
	 * running task and clear the field.
	 */
	private AvailableStorageAsyncTask checkSpaceTask;
	private BackUpAsyncTask backUpTask;
	private RestoreAsyncTask restoreTask;
	private InterstitialAd intAd;
	/**
	 * Shared by the backup and restore listeners; each start callback replaces it with a new
	 * dialog.
	 */
	private ProgressDialog progress;
	private String fileExtract, fileCompress, defaultDir, titleMessage;
	/**
	 * Extra free space, in KB, that isCheckAvailableStorage requires beyond the total size of the
	 * files.
	 */
	private int wantFreeSpace;

	/**
	 * pathAllFile and sizeAllFile are parallel arrays indexed by cursor position, with sizes in
	 * KB; both stay null until onInitPrepareFindData runs.
	 */
	private String[] pathAllFile;
	private double[] sizeAllFile;
	private String[] projection = new String[] {
			MediaStore.Images.Media.DATA, MediaStore.Images.Media.SIZE
	};

	/**
	 * Created at field initialisation with this activity; the lifecycle methods at the end forward
	 * onResume, onPause and back presses to it.
	 */
	private StartAppAd startAppAd = new StartAppAd(this);

	/**
	 * Must run before ActivityManagement, because the tasks and path checks read these fields.
	 */
	private void initConfigs() {
		fileExtract = ApplicationConfigs.dir_Extract;
		fileCompress = ApplicationConfigs.dir_Compress;
		defaultDir = ApplicationConfigs.defaultDirectory;
		wantFreeSpace = 10000;
		titleMessage = getResources().getString(R.string.msg_title);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		  // The SDK is initialised before the splash is requested so the splash can use the
		  // configured id.
		  StartAppSDK.init(this, getString(R.string.startapp_id), true);
		  StartAppAd.showSplash(this, savedInstanceState, 
		          new SplashConfig()
		              .setTheme(SplashConfig.Theme.GLOOMY)
		              .setLogo(R.drawable.logo)
		              .setAppName(getString(R.string.app_name))
		          );
		
		// The layout must be set before showAdmobFullScreen, which looks up the ad views by id.
		setContentView(R.layout.activity_main);
		initConfigs();
		showAdmobFullScreen();

		findViewById(R.id.backup_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(MainActivity_admob_startapp.this, BackupMenu.class);
				startActivity(i);
			}
		});

		findViewById(R.id.btn_restore).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(MainActivity_admob_startapp.this, RestoreMenu.class);
				startActivity(i);
			}
		});

		findViewById(R.id.btn_contactus).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(MainActivity_admob_startapp.this, ContactUs.class);
				startActivity(i);
			}
		});
	}

	/**
	 * Reads every image row into the arrays, using managedQuery so the activity manages the
	 * cursor; if there are no images, both arrays are empty.
	 */
	public void onInitPrepareFindData() {
		Cursor imagecursor = managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				projection, // Which columns to return
				null, // Which rows to return
				null, // Selection arguments (none)
				null // Ordering
				);

		int image_column_index = imagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		int image_size_column_index = imagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE);

		int amountItem = imagecursor.getCount();
		pathAllFile = new String[amountItem];
		sizeAllFile = new double[amountItem];

		for (int i = 0; i < amountItem; i++) {
			imagecursor.moveToPosition(i);
			pathAllFile[i] = imagecursor.getString(image_column_index);
			// Converts bytes to KB, e.g. 2048000 bytes becomes 2000.0.
			sizeAllFile[i] = imagecursor.getDouble(image_size_column_index) / 1024;
			Log.i("", "Data: " + pathAllFile[i] + " | Size:" + sizeAllFile[i]);
		}
	}

	private enum MANAGE_APP {
		CHECK_AVAILABLE, BACKUP, RESTORE
	}

	/**
	 * CHECK_AVAILABLE does not back up directly: the backup starts from onCheckAvailable.onFinish
	 * once the space test passes. BACKUP needs the default directory to exist or be creatable, and
	 * RESTORE needs the compressed file to exist; otherwise an alert is shown instead.
	 */
	public void ActivityManagement(MANAGE_APP wayOfManage) {
		switch (wayOfManage) {
			case CHECK_AVAILABLE:
				checkSpaceTask = new AvailableStorageAsyncTask(this,
						onCheckAvailable, sizeAllFile);
				checkSpaceTask.execute();
				break;
			case BACKUP:
				if (isCheckStoragePath()) {
					backUpTask = new BackUpAsyncTask(this, onBackup, pathAllFile,
							fileCompress);
					backUpTask.execute();
				} else {
					alertMessageDialog(titleMessage, getString(R.string.msg_not_exist_path_backup));
				}
				break;
			case RESTORE:
				if (isCheckCompressExist()) {
					restoreTask = new RestoreAsyncTask(this, onRestore, new File(fileCompress),
							new File(fileExtract));
					restoreTask.execute();
				} else {
					alertMessageDialog(titleMessage, getString(R.string.msg_not_exist_path_restore));
				}
				break;
		}
	}

	public boolean isCheckBackupExist() {
		File backupResult = new File(fileCompress);
		return backupResult.exists();
	}

	/**
	 * Shows desc in a dialog whose OK button dismisses it.
	 */
	public void alertMessageDialog(String title, String desc) {
		new AlertDialog.Builder(MainActivity_admob_startapp.this)
				.setMessage(desc)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (dialog != null) {
							dialog.dismiss();
						}

					}
				})
				.show();
	}

	/**
	 * onFinish receives the total size in KB and either chains to BACKUP or reports both sizes in
	 * MB. The required size is formatted to two decimals, e.g. 5120 KB is shown as 5.00.
	 */
	public AvailableStorageAsyncTask.AvailableStorageListener onCheckAvailable = new AvailableStorageAsyncTask.AvailableStorageListener() {

		@Override
		public void onStart() {

		}

		@Override
		public void onProcess() {

		}

		@Override
		public void onFinish(double sizeOfAllKB) {
			if (isCheckAvailableStorage(sizeOfAllKB))
				ActivityManagement(MANAGE_APP.BACKUP);
			else {
				alertMessageDialog(titleMessage, String.format(getString(R.string.msg_space_unavailable), StorageSpace.getAvailableSpaceInMB(), String.format("%1$.2f", sizeOfAllKB/1024)));
			}

		}
	};

	/**
	 * The comparison is strict. For example, 50000 KB of files plus the 10000 KB margin needs more
	 * than 60000 KB available; exactly 60000 KB fails.
	 */
	public boolean isCheckAvailableStorage(double sizeOfAllFile) {
		if (wantFreeSpace + sizeOfAllFile < StorageSpace.getAvailableSpaceInKB())
			return true;
		else
			return false;
	}

	public BackUpAsyncTask.BackUpListener onBackup = new BackUpAsyncTask.BackUpListener() {

		@Override
		public void onBackUpStart() {
			// The dialog is not cancelable by back or outside touch, so its Cancel button is the
			// only way to stop the backup. That button calls cancel(true) on the task and clears
			// the reference.
			progress = new ProgressDialog(MainActivity_admob_startapp.this);
			progress.setMessage(getString(R.string.msg_wait_backup));
			progress.setCancelable(false);
			progress.setButton(DialogInterface.BUTTON_NEGATIVE, getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (dialog != null) {
						dialog.dismiss();
					}
					if (backUpTask != null) {
						backUpTask.cancel(true);
						backUpTask = null;
					}

				}
			});
			progress.show();
		}

		@Override
		public void onProcess() {
		}

		@Override
		public void onFinish() {
			// progress is null-checked because the finish callbacks may run without onBackUpStart
			// having created a dialog.
			if (progress != null)
				progress.dismiss();

			alertMessageDialog(titleMessage, getString(R.string.msg_complete_backup));
		}

		// onCancel and onCancelError differ only in the message shown after the dialog is
		// dismissed.
		@Override
		public void onCancel() {
			if (progress != null)
				progress.dismiss();

			alertMessageDialog(titleMessage, getString(R.string.msg_cancel_backup));
		}

		@Override
		public void onCancelError() {
			if (progress != null)
				progress.dismiss();

			alertMessageDialog(titleMessage, getString(R.string.msg_cancel_backup_problem));
		}

	};

	/**
	 * Returns true if the directory already exists. Otherwise it returns the result of mkdir,
	 * which creates only the last path element, so a missing parent makes it false.
	 */
	public boolean isCheckStoragePath() {
		File folder = new File(defaultDir);
		boolean success = true;
		if (!folder.exists()) {
			success = folder.mkdir();
		}
		return success;
	}

	public boolean isCheckCompressExist() {
		File folder = new File(fileCompress);
		return folder.exists();
	}

	/**
	 * Mirrors onBackup: a non-cancelable progress dialog whose Cancel button stops restoreTask,
	 * then an alert for finish, cancel or error.
	 */
	public RestoreAsyncTask.RestoreListener onRestore = new RestoreAsyncTask.RestoreListener() {

		@Override
		public void onRestoreStart() {
			progress = new ProgressDialog(MainActivity_admob_startapp.this);
			progress.setMessage(getString(R.string.msg_wait_restore));
			progress.setCancelable(false);
			progress.setButton(DialogInterface.BUTTON_NEGATIVE, getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (dialog != null) {
						dialog.dismiss();
					}
					if (restoreTask != null) {
						restoreTask.cancel(true);
						restoreTask = null;
					}

				}
			});
			progress.show();
		}

		@Override
		public void onProcess() {
		}

		@Override
		public void onFinish() {
			if (progress != null)
				progress.dismiss();

			alertMessageDialog(titleMessage, getString(R.string.msg_complete_restore));
		}

		@Override
		public void onCancel() {
			if (progress != null)
				progress.dismiss();
			alertMessageDialog(titleMessage, getString(R.string.msg_cancel_restore));
		}

		@Override
		public void onRestoreError() {
			if (progress != null)
				progress.dismiss();
			alertMessageDialog(titleMessage, getString(R.string.msg_cancel_restore_problem));
		}
	};

	/**
	 * Loads the banner with emulator test-device and keyword targeting, and loads the native
	 * express ad with a plain request.
	 */
	public void showAdmobFullScreen() {
		// Create an ad request. Check logcat output for the hashed device ID to
		// get test ads on a physical device. e.g.
		// "Use AdRequest.Builder.addTestDevice("ABCDEF012345") to get test ads on this device."
		AdRequest adRequest = new AdRequest.Builder()
				// Add admob test ids
				.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
				.addTestDevice("")
				// Add key words
				.addKeyword("recovery")
				.addKeyword("backup")
				.addKeyword("restore")
				.build();

		AdView mAdView = findViewById(R.id.adview);
		mAdView.loadAd(adRequest);

		NativeExpressAdView adView = findViewById(R.id.adView);
		AdRequest request = new AdRequest.Builder().build();
		adView.loadAd(request);

	}

	@Override
	public void onResume() {
		super.onResume();
		startAppAd.onResume();
	}
	
	@Override
    public void onPause() {
        super.onPause();
        startAppAd.onPause();
    }
	
	/**
	 * StartApp is notified before super.onBackPressed finishes the activity.
	 */
	@Override
	public void onBackPressed() {
		startAppAd.onBackPressed();
		super.onBackPressed();
	}

}
