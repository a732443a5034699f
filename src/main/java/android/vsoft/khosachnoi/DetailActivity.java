/*
 * Shows the details of one book passed in the launching Intent under "BOOK_INFO": seven text views
 * take its fields, the description is rendered from HTML, and a cover image is sized and
 * downloaded. onCreate must read the screen size, orientation and preferences before initSizeImage
 * runs. The book must be set first too, since the online ratio is read from its avatar. The
 * computed widthLarge and heightLarge then size both the ImageView and the downloader.
 */
package android.vsoft.khosachnoi;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.vsoft.khosachnoi.cache.Cache;
import android.vsoft.khosachnoi.objects.BookInfo;
import android.vsoft.khosachnoi.utils.MyUtils;
import android.vsoft.khosachnoi.utils.SetImageOnline_Offline;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import epapersmart.khosachnoi.R;

public class DetailActivity extends Activity {
	/**
	 * Order matters: onCreate fills index 0 with the name, then year, author, translator, reader
	 * and summary, and index 6 with the description.
	 */
	private int[] ids = { R.id.txt1, R.id.txt2, R.id.txt3, R.id.txt4,
			R.id.txt5, R.id.txt6, R.id.txt7 };
	private int widthScreen, heightScreen, widthLarge, heightLarge;

	private TextView[]txt;
	private BookInfo book;
	private SetImageOnline_Offline  setImageLarge;
	private int orientation;
 
	private ImageView image;
	private SharedPreferences sp;
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail);
		sp = getSharedPreferences("MyFileRef",
				MODE_PRIVATE);
		widthScreen = getWindowManager().getDefaultDisplay().getWidth();
		heightScreen = getWindowManager().getDefaultDisplay().getHeight();
		orientation = getWindowManager().getDefaultDisplay().getOrientation();
		// The display's own rotation is overwritten; initSizeImage tests the value
		// MyUtils.changeOrientation derives from the width and height.
		orientation = MyUtils.changeOrientation(widthScreen, heightScreen);
		image = (ImageView)findViewById(R.id.imageView1); 
		txt = new TextView[ids.length];
		for (int i = 0; i < ids.length; i++) {
			txt[i] = (TextView) findViewById(ids[i]);
		}

		// get book info

		Bundle b = getIntent().getExtras();
		if (b != null) {
			book = (BookInfo) b.getSerializable("BOOK_INFO");
			if (book != null) {
				txt[0].setText(book.getBookName());
				// Concatenating with an empty string makes the year a string, so it is shown as
				// text.
				txt[1].setText(book.getPublishYear() + "");
				txt[2].setText(book.getAuthor());
				txt[3].setText(book.getTranslator());
				txt[4].setText(book.getReader());
				txt[5].setText(book.getSummary());
 
				txt[6].setText(Html.fromHtml(book.getDescription()));

				initSizeImage();

				image.setLayoutParams(new LinearLayout.LayoutParams(
						widthLarge, heightLarge));
				// The downloader is given the same width used for the layout params.
				setImageLarge = new SetImageOnline_Offline(this, widthLarge);
				setImageLarge.download(book, image);

			}
		}
	}
	 
	private void initSizeImage() {
		if (orientation == 1 || orientation == 3) {
 
		 
			// SIZE_SCREEN is written by LoadingActivity (phone, small tablet or tablet) and reads
			// as a phone when missing. With heightScreen 1200, the tablets give 400 and a phone
			// gives 600.
			if (sp.getInt("SIZE_SCREEN", 0) == Cache.BIGGER_7_INCH
					|| sp.getInt("SIZE_SCREEN", 0) == Cache.EQUAN_7_INCH)
				widthLarge = heightScreen / 3;
			else
				widthLarge = heightScreen / 2;
			
		} else {

			if (sp.getInt("SIZE_SCREEN", 0) == Cache.BIGGER_7_INCH
					|| sp.getInt("SIZE_SCREEN", 0) == Cache.EQUAN_7_INCH)
				widthLarge = widthScreen * 4 / 10;
			else
				widthLarge = widthScreen * 4 / 10;
		}

		// height follows the aspect ratio of the online image, or offline that of the covers shown
		heightLarge = (int) (widthLarge * Cache.ratio);
		// When online, the avatar's ratio replaces the default: widthLarge 400 with ratio 1.5
		// gives heightLarge 600.
		if (MyUtils.checkInternetConnection(this)) {
			if (book != null) {
				double r = MyUtils.getRatioImageOnline(book.getAvatar(), this);
				heightLarge = (int) (widthLarge * r);
			 

			}

		}

	}

}
