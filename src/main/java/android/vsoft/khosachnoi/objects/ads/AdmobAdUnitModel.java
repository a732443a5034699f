/*
 * Serializable pair of an ad unit id and a banner flag, reachable through public fields or
 * matching getters and setters.
 */
package android.vsoft.khosachnoi.objects.ads;

import java.io.Serializable;

public class AdmobAdUnitModel implements Serializable{
	public String AdUnitId;
	public boolean IsBannerAd;
	public String getAdUnitId() {
		return AdUnitId;
	}
	public void setAdUnitId(String adUnitId) {
		AdUnitId = adUnitId;
	}
	public boolean isIsBannerAd() {
		return IsBannerAd;
	}
	public void setIsBannerAd(boolean isBannerAd) {
		IsBannerAd = isBannerAd;
	}
	
}
