/*
 * Builds the about screen from the layout's txtAbout view and fills it with the app name followed
 * by the installed package's version name.
 */
package android.vsoft.khosachnoi;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import epapersmart.khosachnoi.R;

/**
 * Shows the app's name and its installed version.
 */
public class AboutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		TextView txtAbout = (TextView) findViewById(R.id.txtAbout);

		// Stays empty when the package lookup fails, so the text then ends with the label and no
		// number.
		String version = "";
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		txtAbout.setText(getString(R.string.app_name) + "\nPhiên bản " + version);
	}
}
