package app.bravoza.RecoverMyDeletedPhotos;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicInteger;

import mediastore.MediaStoreProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The start. Robolectric is this app's host: this class does the device's part (its media store, its
 * external storage and that storage's free space), launches the activity named by -Dactivity (default
 * MainActivity), taps the views named in -Dtap (ids, comma-separated) one after another on the screen in
 * front, and prints that screen after the launch and after each tap.
 * -Dstorage=FOLDER serves FOLDER as the external storage (default: an empty one of Robolectric's);
 * -DfreeMB=N sets its free space (default: the free space of this machine's disk).
 * Run: mvn -B -q test -Dtest=AppStart -Dactivity=MainActivity -Dtap=backup_btn
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		// This must come before setUpDevice, because the free space is registered for the storage
		// folder set here.
		if (System.getProperty("storage") != null)
			ShadowEnvironment.setExternalStorageDirectory(Paths.get(System.getProperty("storage")).toAbsolutePath());
		Long freeMB = Long.getLong("freeMB");
		// The shift turns MB into bytes: 5 gives 5242880.
		setUpDevice(freeMB != null ? freeMB << 20 : Environment.getExternalStorageDirectory().getUsableSpace());

		Class<?> first = Class.forName(getClass().getPackage().getName() + "." + System.getProperty("activity", "MainActivity"));
		Activity front = Robolectric.buildActivity(first.asSubclass(Activity.class)).setup().get();
		show(front);
		// An empty -Dtap splits into one empty id, which is skipped.
		for (String id : System.getProperty("tap", "").split(",")) {
			if (!id.isEmpty()) {
				System.out.println("tap " + id);
				front = tap(front, id);
				show(front);
			}
		}
	}

	/** background tasks started and not yet finished: settle() waits for them. */
	private static final AtomicInteger tasks = new AtomicInteger();

	/** the device's part: its media store, and the free space of its external storage. */
	static void setUpDevice(long freeBytes) {
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		// Each task is counted from the moment it is queued until it ends, so settle() can wait
		// for background work. Tasks still run one at a time on the serial executor.
		ShadowPausedAsyncTask.overrideExecutor(task -> {
			tasks.incrementAndGet();
			AsyncTask.SERIAL_EXECUTOR.execute(() -> {
				try {
					task.run();
				} finally {
					tasks.decrementAndGet();
				}
			});
		});
		// This rounds down to whole blocks. The block count must fit an int, or the cast wraps.
		int blocks = (int) (freeBytes / ShadowStatFs.BLOCK_SIZE);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), blocks, blocks, blocks);
	}

	/** taps the view with that id, follows the screen the tap opens and lets the work it starts finish. */
	static Activity tap(Activity front, String id) throws Exception {
		front.findViewById(front.getResources().getIdentifier(id, "id", front.getPackageName())).performClick();
		// This takes the oldest started activity not yet taken, and removes it from the queue.
		Intent next = shadowOf(front).getNextStartedActivity();
		if (next != null) {
			Class<?> screen = Class.forName(next.getComponent().getClassName());
			front = Robolectric.buildActivity(screen.asSubclass(Activity.class), next).setup().get();
		}
		// This runs after the new screen is built, so work started by its setup also finishes.
		settle();
		return front;
	}

	/** runs the main looper until it and the background tasks are idle (60 s at most). */
	static void settle() throws InterruptedException {
		// 3000 rounds with a 20 ms sleep bound the wait to about 60 s. After that it returns
		// without failing.
		for (int i = 0; i < 3000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			// Both are checked because a finished task posts its result to the main looper, which
			// then needs another idle.
			if (tasks.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle())
				return;
			Thread.sleep(20);
		}
	}

	/** the message of the dialog showing, or null. */
	static String dialogMessage() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Only an AlertDialog still showing counts; a dismissed one gives null.
		if (dialog instanceof AlertDialog && dialog.isShowing())
			return String.valueOf(shadowOf((AlertDialog) dialog).getMessage());
		return null;
	}

	static void show(Activity front) {
		System.out.println("screen: " + front.getClass().getSimpleName());
		showTexts(front.findViewById(android.R.id.content));
		if (dialogMessage() != null)
			System.out.println("  dialog: " + dialogMessage());
	}

	private static void showTexts(View view) {
		// Button comes before TextView because a Button is a TextView.
		if (view instanceof Button)
			System.out.println("  button " + view.getResources().getResourceEntryName(view.getId()) + ": " + ((Button) view).getText());
		else if (view instanceof TextView)
			System.out.println("  text: " + ((TextView) view).getText());
		else if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				showTexts(((ViewGroup) view).getChildAt(i));
	}
}
