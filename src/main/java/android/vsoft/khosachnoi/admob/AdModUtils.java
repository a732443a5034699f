/*
 * Stores one Serializable object in the app's private file storage with Java serialization and
 * reads it back by the same name. Both methods only print their errors, so callers never see an
 * exception and must handle a null read.
 */
package android.vsoft.khosachnoi.admob;

import android.content.Context;

import java.io.FileNotFoundException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Keeps a Serializable object (the ad configuration) in a private file of the app, so the next
 * launch can use it before the server answers.
 */
public class AdModUtils {

	/**
	 * Replaces any earlier file of that name; the object and everything it refers to must be
	 * Serializable, or the write fails and is only printed.
	 */
	public static void writeListToFile(Context context, Object object, String name) {
		try {
			ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput(name,
					Context.MODE_PRIVATE));
			try {
				out.writeObject(object);
			} finally {
				out.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The stored object, or null when the file is missing or cannot be read.
	 */
	public static Object loadListFromFile(Context context, String name) {
		try {
			ObjectInputStream in = new ObjectInputStream(context.openFileInput(name));
			try {
				// The result is a plain Object, so the caller casts it to the type that was
				// written under this name.
				return in.readObject();
			} finally {
				in.close();
			}
		} catch (FileNotFoundException e) {
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
