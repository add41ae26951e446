/*
 * Runs the backup and restore screens end to end under Robolectric, on a real folder that serves
 * as external storage. Each test taps a button through AppStart.tap, which waits for the
 * background tasks, and then compares the dialog message with the app's string resources. Some
 * tests also check the zip or the restored files. setUp empties the folder and registers the media
 * store, the task executor and 1 GiB of free space before each test.
 */
package app.bravoza.RecoverMyDeletedPhotos;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import app.bravoza.RecoverMyDeletedPhotos.configs.ApplicationConfigs;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class BackupRestoreTest {

	/**
	 * 1 GiB free is far more than the photos need, so the room check passes unless a test sets a
	 * smaller value.
	 */
	private static final long FREE_BYTES = 1L << 30;
	private File storage;
	private Map<File, byte[]> photos = new LinkedHashMap<>();

	/**
	 * ApplicationConfigs keeps the external storage of the test that loaded it: every test uses that folder, emptied.
	 */
	@Before
	public void setUp() throws Exception {
		storage = new File(ApplicationConfigs.defaultDirectory).getParentFile();
		if (storage.exists())
			try (Stream<File> files = Files.walk(storage.toPath()).map(p -> p.toFile())) {
				// Deleting in reverse path order removes children before their folders, because
				// File.delete fails on a folder that is not empty.
				files.sorted(Comparator.reverseOrder()).forEach(File::delete);
			}
		storage.mkdirs();
		// The media store and StatFs then read this same folder.
		ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
		AppStart.setUpDevice(FREE_BYTES);
	}

	/** three photos of different sizes, two of one name in two folders, and a file that is no photo. */
	private void writePhotos() throws Exception {
		// Seed 1 gives the same sizes and bytes on every run.
		Random random = new Random(1);
		for (String name : new String[] { "DCIM/Camera/a.jpg", "DCIM/Camera/b.png", "Pictures/a.jpg" }) {
			// Each photo is 1000 to 9999 bytes long.
			byte[] bytes = new byte[1000 + random.nextInt(9000)];
			random.nextBytes(bytes);
			File photo = new File(storage, name);
			photo.getParentFile().mkdirs();
			Files.write(photo.toPath(), bytes);
			photos.put(photo, bytes);
		}
		// A one-byte file that is not an image; the entry count checked below shows that it is not
		// backed up.
		Files.write(new File(storage, "notes.txt").toPath(), new byte[] { 1 });
	}

	private String tap(Class<? extends Activity> screen, String button) throws Exception {
		AppStart.tap(Robolectric.buildActivity(screen).setup().get(), button);
		return AppStart.dialogMessage();
	}

	private String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	@Test
	public void backupZipsEveryPhoto() throws Exception {
		writePhotos();
		// AppStart.tap waits for the background work to finish, so the dialog shows the final
		// message.
		assertEquals(string(R.string.msg_complete_backup), tap(BackupMenu.class, "btn_backup"));
		try (ZipFile zip = new ZipFile(ApplicationConfigs.dir_Compress)) {
			// Three entries for three photos. The two a.jpg files do not clash because entries are
			// named by full path.
			assertEquals(photos.size(), zip.size());
			for (Map.Entry<File, byte[]> photo : photos.entrySet())
				assertArrayEquals(photo.getValue(), zip.getInputStream(zip.getEntry(photo.getKey().getPath().substring(1))).readAllBytes());
		}
	}

	@Test
	public void backupNeedsRoomForPhotosAndTheFreeSpaceToKeep() throws Exception {
		writePhotos();
		double photosKB = 0;
		for (byte[] bytes : photos.values())
			photosKB += bytes.length / 1024.0;
		// 10000 KB free: more than the photos need, but not with the 10000 KB that must stay free
		AppStart.setUpDevice(10000 * 1024);
		// 10000 KB is 10240000 bytes, or 2500 blocks of 4096 bytes, which is 10000 KB and so 9
		// whole MB (10000/1024, rounded down). The photos total under 30 KB, which prints as MB
		// with two decimals.
		assertEquals(String.format(string(R.string.msg_space_unavailable), 9L, String.format("%1$.2f", photosKB / 1024)),
				tap(BackupMenu.class, "btn_backup"));
		// The room check fails before any zip is written.
		assertFalse(new File(ApplicationConfigs.dir_Compress).exists());
	}

	@Test
	public void backupCancelledFromTheProgressDialog() throws Exception {
		writePhotos();
		List<Runnable> tasks = new ArrayList<>();
		// Tasks are queued instead of run, so the test chooses what runs. The backup task stays
		// queued, which lets the cancel arrive before any file is written.
		ShadowPausedAsyncTask.overrideExecutor(tasks::add);
		Robolectric.buildActivity(BackupMenu.class).setup().get().findViewById(R.id.btn_backup).performClick();
		tasks.remove(0).run(); // the check for room
		// Delivers the room check's result on the main thread, which opens the progress dialog.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		AlertDialog progress = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(string(R.string.msg_wait_backup), Shadows.shadowOf(progress).getMessage().toString());
		progress.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertEquals(string(R.string.msg_cancel_backup), AppStart.dialogMessage());
	}

	@Test
	public void backupThatCannotWriteTheZipSaysSo() throws Exception {
		writePhotos();
		// A folder at the zip's path makes FileOutputStream throw, so the backup takes its
		// IOException path.
		new File(ApplicationConfigs.dir_Compress).mkdirs();
		assertEquals(string(R.string.msg_cancel_backup_problem), tap(BackupMenu.class, "btn_backup"));
	}

	@Test
	public void restoreUnpacksTheBackup() throws Exception {
		writePhotos();
		tap(BackupMenu.class, "btn_backup");
		// Deleting the originals shows that the restored bytes come from the zip.
		for (File photo : photos.keySet())
			photo.delete();
		assertEquals(string(R.string.msg_complete_restore), tap(RestoreMenu.class, "btn_restore"));
		for (Map.Entry<File, byte[]> photo : photos.entrySet())
			assertArrayEquals(photo.getValue(), Files.readAllBytes(new File(ApplicationConfigs.dir_Extract, photo.getKey().getPath()).toPath()));
	}

	@Test
	public void restoreWithoutBackupAsksForOne() throws Exception {
		// setUp has emptied the storage, so no backup zip exists.
		assertEquals(string(R.string.msg_select_backup), tap(RestoreMenu.class, "btn_restore"));
	}

	@Test
	public void restoreOfABrokenZipSaysSo() throws Exception {
		new File(ApplicationConfigs.defaultDirectory).mkdirs();
		// These bytes are not a zip, so opening the archive fails.
		Files.write(new File(ApplicationConfigs.dir_Compress).toPath(), "not a zip".getBytes());
		assertEquals(string(R.string.msg_cancel_restore_problem), tap(RestoreMenu.class, "btn_restore"));
	}

	@Test
	public void restoreKeepsEveryEntryInTheExtractFolder() throws Exception {
		new File(ApplicationConfigs.defaultDirectory).mkdirs();
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(ApplicationConfigs.dir_Compress))) {
			// "../a.jpg" resolves to defaultDirectory/a.jpg, one level above the restore folder.
			for (String name : new String[] { "DCIM/a.jpg", "../a.jpg" }) {
				zip.putNextEntry(new ZipEntry(name));
				zip.write(1);
			}
		}
		assertEquals(string(R.string.msg_cancel_restore_problem), tap(RestoreMenu.class, "btn_restore"));
		// The entry that leads out of the folder is never written.
		assertFalse(new File(ApplicationConfigs.defaultDirectory, "a.jpg").exists());
	}
}
