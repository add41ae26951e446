/*
 * Checks screen navigation under Robolectric. Each of the three main screens must open the backup,
 * restore and contact screens from its buttons, and the contact screen must show its message.
 */
package app.bravoza.RecoverMyDeletedPhotos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	@Test
	public void mainScreenOpensBackupRestoreAndContactUs() throws Exception {
		assertOpensEveryScreen(MainActivity.class);
	}

	@Test
	public void otherMainScreensOpenBackupRestoreAndContactUs() throws Exception {
		assertOpensEveryScreen(MainActivity_admob_startapp.class);
		assertOpensEveryScreen(MainActivity_startapp_only.class);
	}

	@Test
	public void contactUsShowsItsText() {
		Activity contactUs = Robolectric.buildActivity(ContactUs.class).setup().get();
		// The cast holds only while the contact_us layout's first view is a TextView.
		TextView text = (TextView) ((ViewGroup) contactUs.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(contactUs.getString(R.string.msg_contact_us), text.getText().toString());
	}

	private void assertOpensEveryScreen(Class<? extends Activity> mainScreen) throws Exception {
		Activity main = Robolectric.buildActivity(mainScreen).setup().get();
		// AppStart.tap returns the screen built from the intent the tap started, while main stays
		// the original activity, so all three taps start from the same screen.
		assertTrue(AppStart.tap(main, "backup_btn") instanceof BackupMenu);
		assertTrue(AppStart.tap(main, "btn_restore") instanceof RestoreMenu);
		assertTrue(AppStart.tap(main, "btn_contactus") instanceof ContactUs);
	}
}
