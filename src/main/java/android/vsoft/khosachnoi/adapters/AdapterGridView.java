/*
 * Binds book covers, titles and authors into grid cells, sizing each cover from the screen once,
 * at construction. Cover width is a fixed fraction of the display side chosen by orientation, and
 * height is 1.25 times that width. The width is also passed to SetImageOnline_Offline, which loads
 * each book's image into its cell. A book whose id matches the player's current book gets a green
 * title.
 */
package android.vsoft.khosachnoi.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.vsoft.khosachnoi.PlayerTabFragment;
import android.vsoft.khosachnoi.cache.Cache;
import android.vsoft.khosachnoi.objects.BookInfo;
import android.vsoft.khosachnoi.utils.SetImageOnline_Offline;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import epapersmart.khosachnoi.R;

import java.util.ArrayList;

public class AdapterGridView extends BaseAdapter {
	private ArrayList<BookInfo> list = new ArrayList<BookInfo>();
	private Context activity;
	private LayoutInflater inflater;
	private int widthScreen = 0;
	private int heightScreen = 0;
	private int orientation = 0;
	private SharedPreferences sp;
	private int widthImage;
	private int heightImage;
	private SetImageOnline_Offline setImageOnline;

	public AdapterGridView(Activity act, ArrayList<BookInfo> arr) {
		activity = act;
		list = arr;
		inflater = (LayoutInflater) act
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The screen size category comes from the "MyFileRef" preferences; a missing value reads
		// as 0.
		sp = act.getSharedPreferences("MyFileRef", Context.MODE_PRIVATE);
		widthScreen = act.getWindowManager().getDefaultDisplay().getWidth();
		heightScreen = act.getWindowManager().getDefaultDisplay().getHeight();
		orientation = act.getWindowManager().getDefaultDisplay()
				.getOrientation();

		// A tablet SIZE_SCREEN fits ten covers across the reference side; any other value fits
		// five.
		if (sp.getInt("SIZE_SCREEN", 0) == Cache.BIGGER_7_INCH
				|| sp.getInt("SIZE_SCREEN", 0) == Cache.EQUAN_7_INCH) {
			// In rotations 90 and 270 the display height is the device's natural width, so the
			// cover size is the same in either orientation.
			if (orientation == Surface.ROTATION_90
					|| orientation == Surface.ROTATION_270) {
				widthImage = heightScreen / 10;
			} else {
				widthImage = widthScreen / 10;
			}
		} else {
			if (orientation == Surface.ROTATION_90
					|| orientation == Surface.ROTATION_270) {
				widthImage = heightScreen / 5;
			} else {
				widthImage = widthScreen / 5;
			}
		}
		// Example: a phone 720 px wide in portrait gives 720 / 5 = 144 px wide and 180 px high; a
		// tablet 1280 px wide gives 128 by 160.
		heightImage = (int) (widthImage * 1.25);

		setImageOnline = new SetImageOnline_Offline(act, widthImage);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;

		View v = convertView;
		if (v == null) {
			v = inflater.inflate(R.layout.list_main_row, null);
			holder = new Holder();
			holder.imageView = (ImageView) v.findViewById(R.id.list_image);
			holder.imageView.setAnimation(null);
			holder.imgPlaying = (ImageView) v.findViewById(R.id.imgPlaying);
			holder.imgPlaying.setVisibility(View.GONE);
			holder.title = (TextView) v.findViewById(R.id.title);
			holder.author = (TextView) v.findViewById(R.id.artist);

			// The size is applied only when a cell is first inflated; reused cells already carry
			// it.
			if (heightImage > 0)
				holder.imageView.setLayoutParams(new LinearLayout.LayoutParams(
						widthImage, heightImage));

			v.setTag(holder);
		} else {
			holder = (Holder) v.getTag();
		}

		if (position < getCount()) {
			BookInfo ap = list.get(position);
			if (ap != null) {
				try {
					holder.title.setText(ap.getBookName());
					holder.author.setText("Tác giả: " + ap.getAuthor());

					setImageOnline.download(ap, holder.imageView);

					// The title colour is changed only while a book is loaded in the player; the
					// static PlayerTabFragment.book decides which cell is highlighted.
					if (PlayerTabFragment.book != null) {
						if (ap.getBookId() == PlayerTabFragment.book
								.getBookId()) {
							holder.title.setTextColor(Color.GREEN);
						} else {
							holder.title.setTextColor(Color.WHITE);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return v;
	}

	public final class Holder {
		public TextView title, author;
		public ImageView imageView, logoFree, imgPlaying;
	}

}
