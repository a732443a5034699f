/*
 * Holds the placement id and name in public fields, filled straight from the JSON without
 * accessors.
 */
package android.vsoft.khosachnoi.objects.ads;

import java.io.Serializable;

/**
 * Where an ad is placed, in the JSON's PlacementId and PlacementName members.
 */
public class PlacementModel implements Serializable {
	public int PlacementId;
	public String PlacementName;
}
