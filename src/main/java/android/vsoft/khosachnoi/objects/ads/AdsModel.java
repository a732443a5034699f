/*
 * Serializable record of one ad, each part held as a public field with a bean getter and setter:
 * its id, its name, its type as both text and a numeric id, its content, its link, its size and
 * its placement. The placement is held both as a numeric id and as a full PlacementModel, and
 * nothing here keeps the two in step.
 */
package android.vsoft.khosachnoi.objects.ads;

import java.io.Serializable;

public class AdsModel implements Serializable{
	public long AdId;
	public String AdName;
	public String AdType;
	public int AdTypeId;
	public String Content;
	public String LinkUrl;
	public SizeModel Size;
	public int PlacementId;
	public PlacementModel Placement;
	
	/**
	 * Known values for AdTypeId; the class never checks AdTypeId against them, so any int can be
	 * stored.
	 */
	public final static int  AD_TYPE_IMAGE = 1;
	public final static int  AD_TYPE_VIDEO = 2;
	public final static int  AD_TYPE_TEXT = 3;
	public long getAdId() {
		return AdId;
	}
	public void setAdId(long adId) {
		AdId = adId;
	}
	public String getAdName() {
		return AdName;
	}
	public void setAdName(String adName) {
		AdName = adName;
	}
	public int getAdTypeId() {
		return AdTypeId;
	}
	public void setAdTypeId(int adTypeId) {
		AdTypeId = adTypeId;
	}
	public String getAdType() {
		return AdType;
	}
	public void setAdType(String adType) {
		AdType = adType;
	}
	public String getContent() {
		return Content;
	}
	public void setContent(String content) {
		Content = content;
	}
	public String getLinkUrl() {
		return LinkUrl;
	}
	public void setLinkUrl(String linkUrl) {
		LinkUrl = linkUrl;
	}
	public SizeModel getSize() {
		return Size;
	}
	public void setSize(SizeModel size) {
		Size = size;
	}
	public int getPlacementId() {
		return PlacementId;
	}
	public void setPlacementId(int placementId) {
		PlacementId = placementId;
	}
	public PlacementModel getPlacement() {
		return Placement;
	}
	public void setPlacement(PlacementModel placement) {
		Placement = placement;
	}
	
	
	
}
