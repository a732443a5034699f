/*
 * Keeps app-wide state in static fields of the Application subclass, so every screen reads and
 * writes the same BookAudioInfo lists, selected positions and constant keys without passing them
 * around.
 */
package android.vsoft.khosachnoi.cache;

import android.app.Application;
import android.vsoft.khosachnoi.objects.BookAudioInfo;

import java.util.ArrayList;

public class Cache extends Application {
	public static double ratio = 1;
	public static final String FOLDER_NAME = "BookAudios";

	public final static int SCREEN_DEFAULT = 0;
	/**
	 * SCREEN_DEFAULT and SMALLER_7_INCH share the value 0, so a stored 0 reads as either one.
	 */
	public final static int SMALLER_7_INCH = 0;
	public final static int EQUAN_7_INCH = 1;
	public final static int BIGGER_7_INCH = 2;
	public static final String SHARED_REFERENCES_FILE = "MyFileRef";
	public static final String IS_FIRST = "IS_FIRST";
	public static final String SIZE_SCREEN = "SIZE_SCREEN";
	public static String USERNAME = "Whatever";
	public static String PASSWORD = "YOUR_SERVICE_PASSWORD";
	public static final String SERVICE_RETURN = "SERVICE_RETURN";
	public static ArrayList<BookAudioInfo> audios1 = new ArrayList<BookAudioInfo>();
	public static int positionCategorySelected = 0;
	public static int positionPlaylistSelected = 0;
	/**
	 * Starts at -1, while the category and playlist positions start at 0.
	 */
	public static int positionBookmarkSelected = -1;
	public static ArrayList<BookAudioInfo> audioQueue = new ArrayList<BookAudioInfo>();
}
