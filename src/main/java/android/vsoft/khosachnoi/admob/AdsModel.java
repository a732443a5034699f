/*
 * Serializable record of one ad: id, name, content and link, a SizeModel, a type given both as a
 * numeric AdTypeId and a string AdType, and a placement given both as PlacementId and a
 * PlacementModel. Fields are public and also exposed through plain getters and setters. No setter
 * checks values or keeps the paired fields in step.
 */
package android.vsoft.khosachnoi.admob;

import android.vsoft.khosachnoi.objects.ads.PlacementModel;
import android.vsoft.khosachnoi.objects.ads.SizeModel;

import java.io.Serializable;

public class AdsModel implements Serializable {
    public long AdId;
    public String AdName;
    public int AdTypeId;
    public String AdType;
    public String Content;
    public String LinkUrl;
    public SizeModel Size;
    public int PlacementId;
    public PlacementModel Placement;

    /**
     * Integer codes 1 to 3 named for image, video and text. Nothing in this class compares
     * AdTypeId against them.
     */
    public static final int AD_TYPE_IMAGE = 1;
    public static final int AD_TYPE_VIDEO = 2;
    public static final int AD_TYPE_TEXT = 3;

    public long getAdId() {
	return AdId;
    }

    public void setAdId(long adId) {
	this.AdId = adId;
    }

    public String getAdName() {
	return AdName;
    }

    public void setAdName(String adName) {
	this.AdName = adName;
    }

    public int getAdTypeId() {
	return AdTypeId;
    }

    public void setAdTypeId(int adTypeId) {
	this.AdTypeId = adTypeId;
    }

    public String getAdType() {
	return AdType;
    }

    public void setAdType(String adType) {
	this.AdType = adType;
    }

    public String getContent() {
	return Content;
    }

    public void setContent(String content) {
	this.Content = content;
    }

    public String getLinkUrl() {
	return LinkUrl;
    }

    public void setLinkUrl(String linkUrl) {
	this.LinkUrl = linkUrl;
    }

    public SizeModel getSize() {
	return Size;
    }

    public void setSize(SizeModel size) {
	this.Size = size;
    }

    public int getPlacementId() {
	return PlacementId;
    }

    public void setPlacementId(int placementId) {
	this.PlacementId = placementId;
    }

    public PlacementModel getPlacement() {
	return Placement;
    }

    public void setPlacement(PlacementModel placement) {
	this.Placement = placement;
    }

}
