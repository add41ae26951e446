// Stand-in for the AdMob SDK's native express ad view: the ad service is not rebuilt here. It is
// an empty view that layouts can inflate; loadAd shows no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;

public class NativeExpressAdView extends AdView {

	public NativeExpressAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
