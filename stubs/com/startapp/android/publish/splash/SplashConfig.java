// Stand-in for the StartApp SDK's splash settings: the ad service is not rebuilt here. It takes
// the settings the app gives; no splash is shown.
package com.startapp.android.publish.splash;

public class SplashConfig {

	public enum Theme {
		GLOOMY
	}

	public SplashConfig setTheme(Theme theme) {
		return this;
	}

	public SplashConfig setLogo(int logo) {
		return this;
	}

	public SplashConfig setAppName(String appName) {
		return this;
	}
}
