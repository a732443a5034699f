// Stand-in for the Google Mobile Ads SDK (play-services-ads, not served by any registry): a
// plain stand-in that serves no ad. The callbacks the app overrides; all do nothing here.
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdLoaded() {
	}

	public void onAdClosed() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}
}
