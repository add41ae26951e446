// Stand-in for the AdMob SDK's full-screen ad: the ad service is not rebuilt here. The app only
// declares a field of this type.
package com.google.android.gms.ads;

public class InterstitialAd {
}
