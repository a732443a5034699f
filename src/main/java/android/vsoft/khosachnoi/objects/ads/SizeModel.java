/*
 * Public fields named after the JSON members; both stay 0 until filled.
 */
package android.vsoft.khosachnoi.objects.ads;

import java.io.Serializable;

/**
 * Size of an ad, in the JSON's Width and Height members.
 */
public class SizeModel implements Serializable {
	public int Width;
	public int Height;
}
