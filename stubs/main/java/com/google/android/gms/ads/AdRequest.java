// Stand-in for the Google Mobile Ads SDK (play-services-ads, not served by any registry): a
// plain stand-in that serves no ad. An ad request, built with new AdRequest.Builder().build().
package com.google.android.gms.ads;

public final class AdRequest {
	private AdRequest() {
	}

	public static final class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
