/*
 * Lists saved bookmarks, reusing rows through a Holder stored as the view tag. Each row shows the
 * book name, then the chapter audio name with the saved position as mm:ss, then an optional note
 * that is hidden when empty. The row at the shared static Cache.positionBookmarkSelected gets a
 * black background.
 */
package android.vsoft.khosachnoi.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.vsoft.khosachnoi.cache.Cache;
import android.vsoft.khosachnoi.objects.Bookmark;
import android.widget.BaseAdapter;
import android.widget.TextView;

import epapersmart.khosachnoi.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class BookmarkAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Millisecond unit sizes used by getTime to split a position into minutes and seconds.
	 */
	final int HOUR = 3600 * 1000;
	final int MINUTE = 60 * 1000;
	final int SECOND = 1000;
	private ArrayList<Bookmark> array = new ArrayList<Bookmark>();
	private LayoutInflater li;

	public BookmarkAdapter(Context context, ArrayList<Bookmark> array1) {
		this.context = context;
		this.array = array1;
		li = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return array.size();
	}

	@Override
	public Object getItem(int position) {
		if (position < getCount())
			return array.get(position);
		return null;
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
			holder = new Holder();
			v = li.inflate(R.layout.bookmark_row, null, false);
			holder.txt1 = (TextView) v.findViewById(R.id.txt1);
			holder.txt2 = (TextView) v.findViewById(R.id.txt2);
			holder.txt3 = (TextView) v.findViewById(R.id.txt3);
			v.setTag(holder);
		} else {
			holder = (Holder) v.getTag();
		}

		Bookmark item = array.get(position);
		if (holder != null && item != null) {
			holder.txt1.setText(item.getBookName() + "");
			holder.txt2.setText(item.getBookAudioName() + " - "
					+ getTime(item.getBookmarkPosition()));

			holder.txt3.setText(item.getBookmarkNote() + "");
			// An empty note hides the third line; setting visibility both ways keeps reused rows
			// correct.
			if (item.getBookmarkNote().equals(""))
				holder.txt3.setVisibility(View.GONE);
			else
				holder.txt3.setVisibility(View.VISIBLE);

			// The background is reset on every bind so a reused row does not keep a stale
			// highlight.
			if (position == Cache.positionBookmarkSelected) {
				v.setBackgroundResource(R.color.black);
			} else {
				v.setBackgroundResource(R.color.bg_title_bar);
			}
		}

		return v;
	}

	// Formats a position in milliseconds as mm:ss
	private String getTime(int number) {
		// Hours are dropped by the modulo. For example, 3,725,000 ms gives 125,000 % 3,600,000 → 2
		// minutes and 5,000 → 5 seconds, so the text is "2:5".
		String data = "";
		int minutes = (number % HOUR) / MINUTE;
		int seconds = (number % MINUTE) / SECOND;
		data += minutes + ":" + seconds;
		SimpleDateFormat formatShort = new SimpleDateFormat("mm:ss",
				Locale.getDefault());
		try {
			// Parsing and reformatting with "mm:ss" pads each field, turning "2:5" into "02:05";
			// if parsing fails, the unpadded text is returned.
			data = formatShort.format(formatShort.parse(data));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return data;
	}

	public static class Holder {
		public TextView txt1, txt2, txt3;
	}

}
