/*
 * Restore screen: it loads its layout and configuration, shows a banner ad, and wires a single
 * restore button. A press first checks that the backup folder at fileCompress exists, then calls
 * ActivityManagement with RESTORE, which starts RestoreAsyncTask from fileCompress into
 * fileExtract. The onRestore listener shows a cancelable progress dialog and reports completion,
 * cancellation or error through alertMessageDialog. The class also carries the space-check and
 * backup path (CHECK_AVAILABLE leading to BACKUP), which depends on onInitPrepareFindData having
 * filled the path and size arrays first.
 */
package app.bravoza.RecoverMyDeletedPhotos;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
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

import java.io.File;

public class RestoreMenu extends Activity {

	/**
	 * Steps understood by ActivityManagement; only RESTORE is started by this screen's button.
	 */
	private enum MANAGE_APP {
		CHECK_AVAILABLE, BACKUP, RESTORE
	}
	
	private String defaultDir;
	private String fileExtract, fileCompress;
	/**
	 * Margin in KB added to the image total by isCheckAvailableStorage.
	 */
	private int wantFreeSpace;
	private String[] projection = { MediaStore.Images.Media.DATA,
			MediaStore.Images.Media.SIZE };
	/**
	 * Paired by index with sizeAllFile; sizes are kept in KB.
	 */
	private String[] pathAllFile;
	private double[] sizeAllFile;
	/**
	 * Held so the Cancel button in the progress dialog can stop the matching task.
	 */
	private BackUpAsyncTask backUpTask;
	private RestoreAsyncTask restoreTask;
	private AvailableStorageAsyncTask checkSpaceTask;
	/**
	 * One dialog field shared by backup and restore callbacks; each start overwrites it.
	 */
	private ProgressDialog progress;

	private String titleMessage;

	/**
	 * init variables used in this method.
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
		setContentView(R.layout.restore_menu);
		// Must run before the restore button can be pressed, since the click reads fileCompress.
		initConfigs();
		// Called after setContentView because it looks up the ad view from this layout.
		showAdmobBanner();
		findViewById(R.id.btn_restore).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Two different messages are possible: this one when no backup folder
						// exists at click time, and the RESTORE branch's own message if its check
						// fails.
						if (isCheckBackupExist()) {
							ActivityManagement(MANAGE_APP.RESTORE);
						} else {
							// if there is no backup is in compress folder. stop
							// the restore & notice him
							alertMessageDialog(titleMessage, getString(R.string.msg_select_backup));
						}
					}
				});
	}

	/**
	 * prepare path & size all file. Contents in data are path, size files.
	 */
	public void onInitPrepareFindData() {
		// Queries every external image row with path and byte size; the managed cursor follows the
		// activity's lifecycle.
		Cursor cursor = managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 
				projection, null, null, null);

		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		int size_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE);

		// find total size of file
		int counter = cursor.getCount();

		pathAllFile = new String[counter];
		sizeAllFile = new double[counter];

		for (int i = 0; i < counter; i++) {
			cursor.moveToPosition(i);
			pathAllFile[i] = cursor.getString(column_index);
			// Byte size divided by 1024, e.g. 1048576 bytes is stored as 1024.0 KB.
			sizeAllFile[i] = cursor.getDouble(size_index) / 1024.0f;

			Log.i("", "Data: " + pathAllFile[i] + " | Size:" + sizeAllFile[i]);
		}
	}

	/**
	 * used in Check Available Listener.
	 */
	public AvailableStorageAsyncTask.AvailableStorageListener onCheckAvailable = new AvailableStorageAsyncTask.AvailableStorageListener() {

		@Override
		public void onStart() {
		}

		@Override
		public void onProcess() {

		}

		@Override
		public void onFinish(double sizeOfAllFile) {
			// Continues to BACKUP only when the reported total plus the margin fits into free
			// storage.
			if (isCheckAvailableStorage(sizeOfAllFile)) {
				// Have enough space to backup the need to be backed up images.

				// So, we will implement to backup on folder.
				ActivityManagement(MANAGE_APP.BACKUP);

			} else {
				// Shows free space in MB and the required size converted from KB to MB with two
				// decimals.
				String messageSpace = String.format(
						getString(R.string.msg_space_unavailable),
						StorageSpace.getAvailableSpaceInMB(), String.format("%1$.2f", sizeOfAllFile / 1024.0));
				alertMessageDialog(titleMessage, messageSpace);
			}
		}
	};

	/**
	 * define trasfer task.
	 * 
	 * @param wayOfManage
	 */
	public void ActivityManagement(MANAGE_APP wayOfManage) {
		switch (wayOfManage) {
		case CHECK_AVAILABLE:
			checkSpaceTask = new AvailableStorageAsyncTask(this, onCheckAvailable, sizeAllFile);
			checkSpaceTask.execute();
			break;
		case BACKUP:

			if (isCheckStoragePath()) {

				// Backs up the gathered image paths into fileCompress after the default directory
				// is confirmed or created.
				backUpTask = new BackUpAsyncTask(this, onBackup, pathAllFile, fileCompress);
				backUpTask.execute();

			} else {
				alertMessageDialog(titleMessage, getString(R.string.msg_not_exist_path_backup));
			}
			break;

		case RESTORE:

			if (isCheckCompressExist()) {
				// Files wrap the backup source and the extraction target; the task reports through
				// onRestore.
				restoreTask = new RestoreAsyncTask(this, onRestore,
						new File(fileCompress), new File(fileExtract));
				restoreTask.execute();
			} else {
				alertMessageDialog(titleMessage, getString(R.string.msg_not_exist_path_restore));
			}

			break;
		}
	}

	/**
	 * check, there is a backup in the folder?
	 * 
	 * @return true if the backup location exists
	 */
	public boolean isCheckBackupExist() {
		File backUpFolder = new File(fileCompress);
		return backUpFolder.exists();
	}

	/**
	 * used in BackUP Listener.
	 */
	public BackUpAsyncTask.BackUpListener onBackup = new BackUpAsyncTask.BackUpListener() {
		@Override
		public void onBackUpStart() {
			// A fresh dialog per backup start, locked against back-press dismissal.
			progress = new ProgressDialog(RestoreMenu.this);
			progress.setMessage(getString(R.string.msg_wait_backup));
			progress.setCancelable(false);
			progress.setButton(ProgressDialog.BUTTON_NEGATIVE, getString(android.R.string.cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (dialog != null)
								dialog.dismiss();
							if (backUpTask != null) {
								backUpTask.cancel(true);
								// Dropping the reference after cancel(true) keeps repeated Cancel
								// presses from acting twice.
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
			if (progress != null)
				progress.dismiss();
			
			alertMessageDialog(titleMessage, getString(R.string.msg_complete_backup));
		}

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
	 * used in Restore Listener.
	 */
	public RestoreAsyncTask.RestoreListener onRestore = new RestoreAsyncTask.RestoreListener() {
		@Override
		public void onRestoreStart() {
			// Restore progress dialog; the Cancel button is the only way to stop the task from
			// here.
			progress = new ProgressDialog(RestoreMenu.this);
			progress.setMessage(getString(R.string.msg_wait_restore));
			progress.setCancelable(false);
			progress.setButton(ProgressDialog.BUTTON_NEGATIVE, getString(android.R.string.cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (dialog != null)
								dialog.dismiss();
							if (restoreTask != null) {
								restoreTask.cancel(true);
								// The task is asked to stop and then forgotten, so a later press
								// finds null.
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
			// Closes the progress dialog if one was created, then reports success.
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
			// Error path closes progress the same way before showing the problem message.
			if (progress != null)
				progress.dismiss();

			alertMessageDialog(titleMessage, getString(R.string.msg_cancel_restore_problem));
		}
	};

	/**
	 * simple dialog. The title is not shown.
	 * 
	 * @param title
	 * @param desc
	 */
	public void alertMessageDialog(String title, String desc) {
		// Shows only desc with an OK button that closes the dialog.
		new AlertDialog.Builder(this)
				.setMessage(desc)
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (dialog != null)
									dialog.dismiss();
							}
						}).show();
	}

	/**
	 * Check available storage with files size. if available storage < files
	 * size. It cannot backup the files.
	 * 
	 * @param sizeOfAllFile
	 * @return boolean result
	 */
	public boolean isCheckAvailableStorage(double sizeOfAllFile) {

		// True only when free space in KB is strictly greater than the total plus 10000; e.g.
		// 30000 KB of images needs more than 40000 KB free.
		if ((wantFreeSpace + sizeOfAllFile) < StorageSpace
				.getAvailableSpaceInKB()) {
			return true;
		}
		return false;
	}

	/**
	 * check make a file & id automatically create
	 */
	public boolean isCheckStoragePath() {
		File file = new File(defaultDir);
		if (!file.exists()) {
			// Creates only the final directory level; a missing parent or failed creation yields
			// false.
			return file.mkdir();
		}
		return true;
	}

	public boolean isCheckCompressExist() {
		// Same existence test as isCheckBackupExist, used as the RESTORE branch's guard.
		File file = new File(fileCompress);
		if (file.exists()) {
			return true;
		} else
			return false;
	}

	/**
	 * Builds a request with the emulator registered as a test device and three keywords, then
	 * loads it into the layout's ad view.
	 */
	public void showAdmobBanner() {
		// Create an ad request. Check your logcat output for the hashed device
		// ID to get test ads on a physical device.
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
				.addTestDevice("")
				.addKeyword("recovery").addKeyword("backup")
				.addKeyword("restore").build();

		// Start loading the ad in the background.
		AdView mAdView = findViewById(R.id.adview);
		mAdView.loadAd(adRequest);
	}

}
