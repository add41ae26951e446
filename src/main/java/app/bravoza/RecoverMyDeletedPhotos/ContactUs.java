/*
 * Shows the contact_us layout as a screen; it keeps no state and handles no input.
 */
package app.bravoza.RecoverMyDeletedPhotos;

import android.app.Activity;
import android.os.Bundle;

public class ContactUs extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_us);
	}
}
