/*
 * Serializable provider record grouping that provider's AdsModel list and AdmobAdUnitModel list.
 * Both lists start empty rather than null, but the setters store whatever list is passed, null
 * included.
 */
package android.vsoft.khosachnoi.admob;

import java.io.Serializable;
import java.util.ArrayList;

public class AdsProviderModel implements Serializable {

    public int ProviderId;
    public String ProviderName;
    public ArrayList<AdsModel> Ads = new ArrayList<AdsModel>();

    public ArrayList<AdmobAdUnitModel> AdmobAdUnits = new ArrayList<AdmobAdUnitModel>();

    /**
     * Provider codes 1 and 2; nothing here checks ProviderId against them.
     */
    public static final int PROVIDER_EPAPERSMART = 1;
    public static final int PROVIDER_ADMOD = 2;

    public int getProviderId() {
	return ProviderId;
    }

    public void setProviderId(int providerId) {
	this.ProviderId = providerId;
    }

    public String getProviderName() {
	return ProviderName;
    }

    public void setProviderName(String providerName) {
	this.ProviderName = providerName;
    }

    public ArrayList<AdsModel> getAds() {
	return Ads;
    }

    public void setAds(ArrayList<AdsModel> ads) {
	this.Ads = ads;
    }

    public ArrayList<AdmobAdUnitModel> getAdmobAdUnits() {
	return AdmobAdUnits;
    }

    public void setAdmobAdUnits(ArrayList<AdmobAdUnitModel> admobAdUnits) {
	this.AdmobAdUnits = admobAdUnits;
    }
}
