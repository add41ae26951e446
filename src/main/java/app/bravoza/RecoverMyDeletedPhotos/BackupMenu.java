/*
 * Runs the photo backup screen: pressing the backup button loads the path and size of every
 * external image from the media store into two parallel arrays, then starts an asynchronous space
 * check. When that check finishes, the total size plus a fixed margin is compared with free
 * storage, and if there is room the backup directory is ensured and the paths go to a backup task.
 * Backup and restore tasks report back through listener fields that open a non-cancellable
 * progress dialog, close it, and show an alert on finish, cancel or error. The two arrays must be
 * filled before the space check starts, and one progress field is shared by the backup and restore
 * listeners.
 */
package app.bravoza.RecoverMyDeletedPhotos;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore.Images.Media;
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

public class BackupMenu extends Activity {
     /**
      * Image paths from the DATA column; index i matches sizeAllFile[i]. This stays null until
      * onInitPrepareFindData runs on the first backup click.
      */
     private String[] pathAllFile;
     /**
      * Sizes in KB (bytes divided by 1024), at the same index as pathAllFile; for example 2048
      * bytes is stored as 2.0.
      */
     private double[] sizeAllFile;

     //***Backupfile***
     private String fileCompress ;
     private String fileExtract;
     private String defaultDir;
     /**
      * Safety margin in KB added to the total backup size before it is compared with free space in
      * isCheckAvailableStorage.
      */
     private int wantFreeSpace;
     private String titleMessage;

     //***Context Data***
     private AvailableStorageAsyncTask checkSpaceTask;
     private BackUpAsyncTask backUpTask;
     private RestoreAsyncTask restoreTask;
     /**
      * One dialog reference used by both the backup and restore listeners; each start callback
      * replaces it with a new dialog.
      */
     private ProgressDialog progress;

     /**
      * Only the file path and byte size columns are read from the media store.
      */
     private String[] projection = new String[] { Media.DATA, Media.SIZE};
     /**
      * Selects which step ActivityManagement runs: CHECK_AVAILABLE leads to BACKUP through
      * onCheckAvailable, and RESTORE stands alone.
      */
     private enum MANAGE_APP {
          CHECK_AVAILABLE, BACKUP, RESTORE
     };

     /**
      * Copies the backup, extract and default directory paths from ApplicationConfigs. onCreate
      * calls it, so every later step reads these fields after they are set.
      */
     private void initConfigs() {
          // ** backup file
          this.fileExtract = ApplicationConfigs.dir_Extract;
          this.fileCompress = ApplicationConfigs.dir_Compress;
          this.defaultDir = ApplicationConfigs.defaultDirectory;
          this.wantFreeSpace = 10000;
          this.titleMessage = getResources().getString(R.string.msg_title);
     }
     @Override
     public void onCreate(Bundle savedInstanceState) {
          super.onCreate(savedInstanceState);
          setContentView(R.layout.backup_menu);
          /**
           * 1. initialize data & configuration of application. 2. prepare
           * variable data
           */
          this.initConfigs();

          // Called after setContentView because showAdmobBanner looks up the ad view in the
          // inflated layout.
          showAdmobBanner();

          (findViewById(R.id.btn_backup)).setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                    // ** perform backup procedure function
                    onInitPrepareFindData();
                    // The data must be prepared first because the space-check task is built with
                    // sizeAllFile, which would still be null on the first click.
                    ActivityManagement(MANAGE_APP.CHECK_AVAILABLE);
               }
          });
     }

     /**
      * This function for initialize an array of all file object data that we need
      * to check.
      * 
      * @return void
      * */
     public void onInitPrepareFindData() {
          // The query has no selection, so every external image row is returned. The managed
          // cursor follows the activity lifecycle and is not closed here.
          Cursor cursor = managedQuery(Media.EXTERNAL_CONTENT_URI,
                  this.projection, null, null, null);
          int columnDataIndex, columnSizeIndex, amountItem;
          columnDataIndex = cursor
                  .getColumnIndexOrThrow(Media.DATA);
          columnSizeIndex = cursor
                  .getColumnIndexOrThrow(Media.SIZE);

          // With no images the count is 0, both arrays have length 0 and the loop is skipped.
          amountItem = cursor.getCount();
          this.pathAllFile = new String[amountItem];
          this.sizeAllFile = new double[amountItem];
          for (int i = 0; i < amountItem; i++) {
               cursor.moveToPosition(i);
               this.pathAllFile[i] = cursor.getString(columnDataIndex);
               // Converts bytes to KB; for example 1,572,864 bytes becomes 1536.0.
               this.sizeAllFile[i] = cursor.getDouble(columnSizeIndex)/1024;
               Log.i("", "Data: " + this.pathAllFile[i] + " | Size:" + this.sizeAllFile[i]);
          }
     }

     /***
      * This function is like controller for application for moving from
      * activity to activity If someone have to add the activity then you
      * should be add abstract of data object in MANAGE_APP to control
      * management
      * 
      * @param wayOfManage
      * @return void
      * */
     public void ActivityManagement(MANAGE_APP wayOfManage) {
          switch (wayOfManage) {
          case CHECK_AVAILABLE:
               // Task 1: create task and do work for check memory status and
               // available space.
               this.checkSpaceTask = new AvailableStorageAsyncTask(this, this.onCheckAvailable, this.sizeAllFile);
               // Runs asynchronously, so the backup decision is made later in
               // onCheckAvailable.onFinish, not here.
               this.checkSpaceTask.execute();
               break;
          case BACKUP:
               // Task 2: if condition of Available Space is true. we will start
               // to do task backup
               if (isCheckStoragePath()) {
                    this.backUpTask = new BackUpAsyncTask(this, this.onBackup, this.pathAllFile, this.fileCompress);
                    this.backUpTask.execute();
               } else {
                    this.alertMessageDialog(this.titleMessage,
                            getString(R.string.msg_not_exist_path_backup));
               };
               break;
          case RESTORE:
               // This activity will perform work for compress at restore
               if (isCheckCompressExist()) {
                    // Restore runs only when the archive at fileCompress exists, and extracts it
                    // to fileExtract.
                    this.restoreTask = new RestoreAsyncTask(this, this.onRestore, new File(this.fileCompress), new File(this.fileExtract));
                    restoreTask.execute();
               } else {
                    alertMessageDialog(this.titleMessage,
                            getString(R.string.msg_not_exist_path_restore));
               }
               break;
          }
     }

     /***
      * This function will check that the backup file exists.
      * 
      * @return boolean
      * */

     public boolean isCheckBackupExist() {
          // Returns true when anything exists at the archive path, whether file or directory.
          return (new File(fileCompress)).exists();
     }

     /**
      * Shows desc in a dialog with a single OK button that dismisses it.
      */
     public void alertMessageDialog(String title, String desc) {
          new AlertDialog.Builder(this).setMessage(desc)
                  .setPositiveButton(android.R.string.ok,
                          new DialogInterface.OnClickListener() {
                               @Override
                               public void onClick(DialogInterface dialog, int which) {
                                    if (dialog != null)
                                         dialog.dismiss();
                               }
                          }).show();
     }

     public boolean isCheckAvailableStorage(double sizeOfAllFile) {
          //Check available storage and new size of all files that our program will backup.
          return ((sizeOfAllFile + wantFreeSpace) < StorageSpace.getAvailableSpaceInKB() ? true: false);
     }

     /**
      * Returns true when defaultDir already exists. Otherwise it returns the result of File.mkdir,
      * which creates only the last path segment and gives false if parent folders are missing.
      */
     public boolean isCheckStoragePath() {
          // Example : mnt/sdcard/
          File folder = new File(defaultDir);
          boolean success = true;
          if (!folder.exists()) {
               success = folder.mkdir();
          }
          return success;
     }

     public boolean isCheckCompressExist() {
          // Example: mnt/sdcard/*.zip
          File folder = new File(fileCompress);
          return folder.exists();
     }

     /**
      * This function implement of thread status
      */
     public AvailableStorageAsyncTask.AvailableStorageListener onCheckAvailable = new AvailableStorageAsyncTask.AvailableStorageListener() {
          @Override
          public void onStart() {
          }

          @Override
          public void onProcess() {
          }

          @Override
          public void onFinish(double sizeOfAllFiles) {
               if (isCheckAvailableStorage(sizeOfAllFiles)) {
                    ActivityManagement(MANAGE_APP.BACKUP);
               } else {
                    // The message shows free space in MB and the total size in MB with two
                    // decimals; for example 3072 KB becomes "3.00".
                    alertMessageDialog(titleMessage,
                            String.format(
                                    getString(R.string.msg_space_unavailable),
                                    StorageSpace.getAvailableSpaceInMB(),
                                    String.format("%1$.2f", (sizeOfAllFiles / 1024))));
               }
          }
     };

     public BackUpAsyncTask.BackUpListener onBackup = new BackUpAsyncTask.BackUpListener() {
          @Override
          public void onBackUpStart() {
               // A new dialog is built on each start. Because it is not cancellable, the Back key
               // cannot close it, and only the cancel button can.
               progress = new ProgressDialog(BackupMenu.this);
               progress.setMessage(getString(R.string.msg_wait_backup));
               progress.setCancelable(false);
               progress.setButton(ProgressDialog.BUTTON_NEGATIVE,
                       getString(android.R.string.cancel),
                       new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                 if (dialog != null)
                                      dialog.dismiss();
                                 // Nulling the task after cancel(true) stops a second click from
                                 // cancelling it again.
                                 if (BackupMenu.this.backUpTask != null) {
                                      BackupMenu.this.backUpTask.cancel(true);
                                      BackupMenu.this.backUpTask = null;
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
               // The null check covers an end callback arriving before any start callback has
               // created a dialog.
               if (progress != null) {
                    progress.dismiss();
               }
               alertMessageDialog(titleMessage,
                       BackupMenu.this
                               .getString(R.string.msg_complete_backup));
          }

          @Override
          public void onCancel() {
               if (progress != null) {
                    progress.dismiss();
               }
               alertMessageDialog(titleMessage,
                       BackupMenu.this
                               .getString(R.string.msg_cancel_backup));
          }

          @Override
          public void onCancelError() {
               if (progress != null) {
                    progress.dismiss();
               }
               alertMessageDialog(titleMessage,
                       BackupMenu.this
                               .getString(R.string.msg_cancel_backup_problem));
          }
     };

     public RestoreAsyncTask.RestoreListener onRestore = new RestoreAsyncTask.RestoreListener() {
          @Override
          public void onRestoreStart() {
               // Same flow as the backup dialog, but the cancel button targets restoreTask.
               progress = new ProgressDialog(BackupMenu.this);
               progress.setMessage(getString(R.string.msg_wait_restore));
               progress.setCancelable(false);
               progress.setButton(ProgressDialog.BUTTON_NEGATIVE,
                       getString(android.R.string.cancel),
                       new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                 if (dialog != null)
                                      dialog.dismiss();
                                 // Cancels the restore task and then clears the reference, so a
                                 // repeated click does nothing.
                                 if (BackupMenu.this.restoreTask != null) {
                                      BackupMenu.this.restoreTask.cancel(true);
                                      BackupMenu.this.restoreTask = null;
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
               if (progress != null) {
                    progress.dismiss();
               }
               alertMessageDialog(titleMessage, BackupMenu.this.getString(R.string.msg_complete_restore));
          }

          @Override
          public void onCancel() {
               if (progress != null) {
                    progress.dismiss();
               }
               alertMessageDialog(titleMessage, BackupMenu.this.getString(R.string.msg_cancel_restore));
          }

          @Override
          public void onRestoreError() {
               if (progress != null) {
                    progress.dismiss();
               }
               alertMessageDialog(titleMessage, BackupMenu.this.getString(R.string.msg_cancel_restore_problem));
          }
     };

     /**
      * Builds an ad request that marks the emulator as a test device and adds recovery, backup and
      * restore keywords, then loads it into the layout's adview.
      */
     public void showAdmobBanner() {
          AdRequest adRequest = new AdRequest.Builder()
                  .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                  .addTestDevice("")
                  .addKeyword("recovery")
                  .addKeyword("backup")
                  .addKeyword("restore")
                  .build();
          AdView mAdView = findViewById(R.id.adview);
          mAdView.loadAd(adRequest);
     }

}
