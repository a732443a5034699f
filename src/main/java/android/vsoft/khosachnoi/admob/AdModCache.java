/*
 * Holds constant key strings and the preferences file name "MyFileRef", the same name
 * PlaylistAdapter opens.
 */
package android.vsoft.khosachnoi.admob;

public class AdModCache {

    public static final String APP_VERSION = "APP_VERSION";
    public static String OBJECT_ADSMOB = "OBJECT_ADSMOB";
    public static String WIDTH_HINH = "WIDTH_HINH";
    public static String HEIGHT_HINH = "HEIGHT_HINH";
    public static String INCH = "INCH";

    public static final String SHARED_REFERENCES_FILE = "MyFileRef";
}
