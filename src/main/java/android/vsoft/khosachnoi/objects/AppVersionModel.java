/*
 * Holds the server's latest version number and whether an update is required, read through plain
 * getters.
 */
package android.vsoft.khosachnoi.objects;

/**
 * Data of GetAppVersion, read by gson: the field names are the JSON member names.
 */
public class AppVersionModel {
	public int Version;
	public boolean NeedUpdate;

	public int getVersion() {
		return Version;
	}

	public boolean isNeedUpdate() {
		return NeedUpdate;
	}
}
