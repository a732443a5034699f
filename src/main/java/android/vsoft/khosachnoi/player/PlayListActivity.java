/*
 * Lists the titles of the chapters in PlayerTabFragment.audios, a static list shared with the
 * player, and hands the tapped index back to the caller. The titles are copied once, when the
 * screen is created, so the index is only valid while that list stays unchanged.
 */
package android.vsoft.khosachnoi.player;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.vsoft.khosachnoi.PlayerTabFragment;
import android.vsoft.khosachnoi.objects.BookAudioInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import epapersmart.khosachnoi.R;

import java.util.ArrayList;

/**
 * Chapter picker for PlayerUIActivity. A tap answers with the result code
 * PlayerUIActivity.REQUEST_CODE and the chapter's index in the "songIndex" extra.
 */
public class PlayListActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.playlist);
		// The download-all bar of the shared layout is not used here.
		LinearLayout linearAll = (LinearLayout) findViewById(R.id.linearAll);
		linearAll.setVisibility(View.GONE);

		// Titles are copied in list order, so row position 3 is index 3 in audios.
		ArrayList<String> titles = new ArrayList<String>();
		for (BookAudioInfo item : PlayerTabFragment.audios) {
			titles.add(item.getTitle());
		}
		ListView lv = (ListView) findViewById(android.R.id.list);
		lv.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, titles));
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				intent.putExtra("songIndex", position);
				// Success is signalled by this result code rather than RESULT_OK, so the caller
				// must compare resultCode with REQUEST_CODE.
				setResult(PlayerUIActivity.REQUEST_CODE, intent);
				finish();
			}
		});
	}
}
