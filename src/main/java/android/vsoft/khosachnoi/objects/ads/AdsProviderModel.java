/*
 * Serializable group of ads under one provider, holding a provider id and name plus two lists:
 * generic AdsModel entries and AdMob ad units.
 */
package android.vsoft.khosachnoi.objects.ads;

import java.io.Serializable;
import java.util.ArrayList;

public class AdsProviderModel implements Serializable {
	public int ProviderId;
	public String ProviderName;
	/**
	 * Both lists start empty rather than null, so callers can add or iterate without a null check
	 * unless a setter replaces them with null.
	 */
	public ArrayList<AdsModel> Ads = new ArrayList<AdsModel>();
	public ArrayList<AdmobAdUnitModel> AdmobAdUnits = new ArrayList<AdmobAdUnitModel>();

	public final static int PROVIDER_EPAPERSMART = 1;
	public final static int PROVIDER_ADMOD = 2;

	public int getProviderId() {
		return ProviderId;
	}

	public void setProviderId(int providerId) {
		ProviderId = providerId;
	}

	public String getProviderName() {
		return ProviderName;
	}

	public void setProviderName(String providerName) {
		ProviderName = providerName;
	}

	public ArrayList<AdsModel> getAds() {
		return Ads;
	}

	public void setAds(ArrayList<AdsModel> ads) {
		Ads = ads;
	}

	public ArrayList<AdmobAdUnitModel> getAdmobAdUnits() {
		return AdmobAdUnits;
	}

	public void setAdmobAdUnits(ArrayList<AdmobAdUnitModel> admobAdUnits) {
		AdmobAdUnits = admobAdUnits;
	}

}
