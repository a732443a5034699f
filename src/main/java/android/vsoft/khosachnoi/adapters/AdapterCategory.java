/*
 * Supplies list rows for book categories, one text row per entry, reusing inflated rows through a
 * Holder stored as the view tag. The row whose position equals the shared static
 * Cache.positionCategorySelected gets a black background and all others the title-bar colour.
 */
package android.vsoft.khosachnoi.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.vsoft.khosachnoi.cache.Cache;
import android.vsoft.khosachnoi.objects.BookCategoryInfo;
import android.widget.BaseAdapter;
import android.widget.TextView;

import epapersmart.khosachnoi.R;

import java.util.ArrayList;

public class AdapterCategory extends BaseAdapter {

	private Context context;
	private ArrayList<BookCategoryInfo> array = new ArrayList<BookCategoryInfo>();
	private LayoutInflater li;

	public AdapterCategory(Context context, ArrayList<BookCategoryInfo> array1) {
		this.context = context;
		this.array = array1;
		li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return array.size();
	}

	@Override
	public Object getItem(int position) {
		// A position at or past the end returns null instead of throwing.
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

		// A fresh row is inflated and its Holder attached only when there is no view to reuse.
		if (v == null) {
			holder = new Holder();
			v = li.inflate(R.layout.layout_category_row, null, false);
			holder.tv = (TextView) v.findViewById(R.id.txt);
			v.setTag(holder);
		} else {
			holder = (Holder) v.getTag();
		}

		BookCategoryInfo item = array.get(position);
		if (holder != null && item != null) {
			holder.tv.setText(array.get(position).getCategoryName() + "");

			// The background is set on every bind so a reused row does not keep another row's
			// highlight.
			if (position == Cache.positionCategorySelected) {
				v.setBackgroundResource(R.color.black);
			} else {
				v.setBackgroundResource(R.color.bg_title_bar);
			}
		}

		return v;
	}

	public static class Holder {
		public TextView tv;
	}

}
