/*
 * Serializable record of one ad unit: an id string and a boolean IsBannerAd flag, reachable as
 * public fields or through getters and setters.
 */
package android.vsoft.khosachnoi.admob;

import java.io.Serializable;

public class AdmobAdUnitModel implements Serializable {

    public String AdUnitId;
    public boolean IsBannerAd;

    public String getAdUnitId() {
	return AdUnitId;
    }

    public void setAdUnitId(String adUnitId) {
	this.AdUnitId = adUnitId;
    }

    public boolean isIsBannerAd() {
	return IsBannerAd;
    }

    public void setIsBannerAd(boolean isBannerAd) {
	this.IsBannerAd = isBannerAd;
    }
}
