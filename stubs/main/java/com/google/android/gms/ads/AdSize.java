// Stand-in for the Google Mobile Ads SDK (play-services-ads, not served by any registry): a
// plain stand-in that serves no ad. Ad sizes, of which the app uses only BANNER.
package com.google.android.gms.ads;

public final class AdSize {
	public static final AdSize BANNER = new AdSize();

	private AdSize() {
	}
}
