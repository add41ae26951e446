// Stand-in for the AdMob SDK's AdRequest: the ad service is not rebuilt here. It lets the app
// build its requests; no request is sent and no ad is served.
package com.google.android.gms.ads;

public class AdRequest {

	public static final String DEVICE_ID_EMULATOR = "emulator";

	public static class Builder {

		/**
		 * The id is dropped here; AdMob's builder keeps it.
		 */
		public Builder addTestDevice(String deviceId) {
			return this;
		}

		public Builder addKeyword(String keyword) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
