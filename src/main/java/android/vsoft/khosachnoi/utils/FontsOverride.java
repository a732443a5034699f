/*
 * Creates a Typeface from an asset and writes it by reflection into the named static field of
 * Typeface, so views that later use that default face show the new font.
 */
package android.vsoft.khosachnoi.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.lang.reflect.Field;

/**
 * Replaces one of Typeface's static default faces (e.g. MONOSPACE) with a font from the assets,
 * so every view using that face shows the app's font.
 */
public class FontsOverride {

	public static void setDefaultFont(Context context, String staticTypefaceFieldName,
			String fontAssetName) {
		try {
			Typeface regular = Typeface.createFromAsset(context.getAssets(), fontAssetName);
			Field field = Typeface.class.getDeclaredField(staticTypefaceFieldName);
			field.setAccessible(true);
			// The target is null because the field is static; a wrong field name or a missing
			// asset is only printed and leaves the old face in place.
			field.set(null, regular);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
