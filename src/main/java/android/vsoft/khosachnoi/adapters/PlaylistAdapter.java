/*
 * Binds a list of BookAudioInfo items to playlist rows and turns taps into broadcasts. Tapping a
 * permitted title sends ACTION_CHANGE_SONG with its index. Tapping a locked one sends ACTION_LOGIN
 * when no user id is stored. For logged-in users, each row's button either queues the item in the
 * shared Cache.audioQueue for download or deletes its stored file after confirmation. A chain of
 * DownloadTask runs drains that queue one head item at a time, restarting itself while items
 * remain and the device is online.
 */
package android.vsoft.khosachnoi.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.vsoft.khosachnoi.cache.Cache;
import android.vsoft.khosachnoi.database.Database;
import android.vsoft.khosachnoi.objects.BookAudioInfo;
import android.vsoft.khosachnoi.utils.AudioDownload;
import android.vsoft.khosachnoi.utils.MyUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import epapersmart.khosachnoi.R;

import java.util.ArrayList;

public class PlaylistAdapter extends BaseAdapter {
    private ArrayList<BookAudioInfo> array = new ArrayList<BookAudioInfo>();
    private LayoutInflater li;
    private Activity context;
    private Database db;
    private Holder holder;
    private SharedPreferences sp;

    /**
     * The caller's list object is kept, so later changes to it show after notifyDataSetChanged.
     * Login state is read only here, from a stored USER_ID above 0, and is not refreshed
     * afterwards.
     */
    public PlaylistAdapter(Activity context, ArrayList<BookAudioInfo> array) {
	this.context = context;
	this.array = array;
	db = Database.getInstance(context);
	li = (LayoutInflater) context
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	sp = context.getSharedPreferences("MyFileRef", Context.MODE_PRIVATE);
	if (sp.getInt("USER_ID", 0) > 0) {
	    isLogin = true;
	}
    }

    @Override
    public int getCount() {
	return array.size();
    }

    @Override
    public Object getItem(int position) {
	// Positions at or past the end give null; a negative position still reaches ArrayList.get and
	// throws.
	return (position < getCount() ? array.get(position) : null);
    }

    @Override
    public long getItemId(int position) {
	return position;
    }

    private boolean isLogin = false;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
	View v = convertView;

	if (v == null) {
	    holder = new Holder();
	    v = li.inflate(R.layout.playlist_row, null, false);
	    holder.tv = (TextView) v.findViewById(R.id.txt);
	    holder.btnDownload = (Button) v.findViewById(R.id.btnDownload);
	    holder.imgPlay = (ImageView) v.findViewById(R.id.imgPlay);

	    v.setTag(holder);
	} else {
	    holder = (Holder) v.getTag();
	}

	final BookAudioInfo item = array.get(position);

	if (holder != null && item != null) {
	    holder.tv.setText(item.getTitle() + "");
	    holder.tv.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
		    if (item.isHasPermission()) {
			// neu bai hat thuoc ve ban thi lam binh thuong
			int songIndex = position;
			// Storing the index in Cache lets every row compare against it on redraw, so
			// notifyDataSetChanged below moves the highlight and play icon to this row.
			Cache.positionPlaylistSelected = position;
			Intent intent = new Intent("ACTION_CHANGE_SONG");
			intent.putExtra("SONG_INDEX", songIndex);
			context.sendBroadcast(intent);

			notifyDataSetChanged();
		    } else {// bai hat ko su dung nua => goi dang nhap
			// Only a stored id of exactly 0, the default, prompts login; a locked item tapped by a
			// logged-in user does nothing.
			if (sp.getInt("USER_ID", 0) == 0) {
			    Toast.makeText(context,
				    "Đăng nhập để được nghe nhiều hơn",
				    Toast.LENGTH_SHORT).show();
			    Intent intent = new Intent("ACTION_LOGIN");
			    context.sendBroadcast(intent);
			}
		    }
		}
	    });

	    if (position == Cache.positionPlaylistSelected) {
		v.setBackgroundResource(R.color.black);
		holder.imgPlay.setVisibility(View.VISIBLE);
	    } else {
		v.setBackgroundResource(R.color.bg_title_bar);
		holder.imgPlay.setVisibility(View.INVISIBLE);
	    }

	    // kiem tra xem mp3 da duoc tai ve may chua?
	    if (isLogin) {// neu da login
		if (!AudioDownload.isFileExists(item.getFileName())) {

		    holder.btnDownload.setVisibility(View.VISIBLE);
		    holder.btnDownload.setText("Tải");

		    holder.btnDownload.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			    if (MyUtils.checkInternetConnection(context)) {
				// The item is queued before the task check, so it is not lost while a download
				// runs. With queue [A] in progress, tapping B makes it [A, B] and shows the wait
				// toast, and the task for A starts a new task for B in onPostExecute.
				Cache.audioQueue.add(item);

				// A new task starts only when none exists or the last one has FINISHED, so one
				// adapter never starts a second chain beside a running one.
				if (task == null) {
				    task = new DownloadTask();
				    task.execute();
				} else {
				    if (task.getStatus() == AsyncTask.Status.FINISHED) {
					task = new DownloadTask();
					task.execute();
				    } else {
					Toast.makeText(context,
						"Downloading....please wait!",
						Toast.LENGTH_SHORT).show();
				    }
				}

				notifyDataSetChanged();
			    } else {// NO INTERNET
				MyUtils.showThongBao(context);
			    }
			}
		    });

		} else {
		    holder.btnDownload.setText("Xóa");

		    holder.btnDownload.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			    confirmDelete(item);
			}
		    });
		}

		// Runs after both branches, so a queued item shows the in-progress label with no click
		// action, even if its file now exists.
		if (Cache.audioQueue.contains(item)) {
		    holder.btnDownload.setText("Đang tải");
		    holder.btnDownload.setOnClickListener(null);
		}
	    } else {// chua login
		holder.btnDownload.setVisibility(View.GONE);
	    }

	    // neu bai hat nay su dung duoc
	    if (item.isHasPermission()) {
		holder.tv.setTextColor(Color.WHITE);
		holder.btnDownload.setVisibility(isLogin ? View.VISIBLE : View.GONE);
	    } else {
		holder.tv.setTextColor(Color.GRAY);
		holder.btnDownload.setVisibility(View.GONE);
	    }
	}

	return v;
    }

    /**
     * OK clears the downloaded flag in the database before deleting the file, then redraws so the
     * row offers download again. Cancel only shows a toast and dismisses.
     */
    private void confirmDelete(final BookAudioInfo item) {
	AlertDialog.Builder builder = new AlertDialog.Builder(context);
	builder.setTitle("Xóa download");
	final TextView input = new TextView(context);
	input.setText("Xóa : " + item.getTitle() + "?");
	builder.setView(input);

	builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
	    @Override
	    public void onClick(DialogInterface dialog, int which) {

		item.setDownloaded(false);
		db.updateBookAudioInfo(item);
		// xoa file da tai ve
		AudioDownload.deleteFileExists(item.getFileName());

		notifyDataSetChanged();
		Toast.makeText(context, "Xóa thành công", Toast.LENGTH_SHORT)
			.show();
	    }
	});
	builder.setNegativeButton("Cancel",
		new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
			Toast.makeText(context, "Bookmark đã hủy",
				Toast.LENGTH_SHORT).show();
			dialog.dismiss();
		    }
		});

	builder.show();
    }

    public static class Holder {
	private Button btnDownload;
	private ImageView imgPlay;
	public TextView tv;
    }

    /**
     * Latest task of the download chain. onPostExecute replaces it with the next one, and the
     * click handler reads its status.
     */
    private DownloadTask task;

    private class DownloadTask extends AsyncTask<Void, Integer, Void> {
	private BookAudioInfo item = null;
	/**
	 * Set only on a successful download; onPostExecute reads it to decide on the success toast and
	 * redraw.
	 */
	private boolean isDownloaded = false;

	@Override
	protected void onPreExecute() {
	    Toast.makeText(context, "Đang tải...", Toast.LENGTH_SHORT).show();
	    super.onPreExecute();
	}

	@Override
	protected Void doInBackground(Void... params) {
	    // When offline or the queue is empty, nothing is taken or removed, so items stay queued
	    // for a later run.
	    if (MyUtils.checkInternetConnection(context)
		    && Cache.audioQueue.size() > 0) {
		// The head is removed after the download, whether it succeeded or failed, or when its
		// file already exists, so the next run goes on to the next item.
		item = Cache.audioQueue.get(0);// lay item dau tien de tai

		if (item != null) {
		    if (!AudioDownload.isFileExists(item.getFileName())) {

			boolean result = AudioDownload.DownloadFromUrl(item
				.getFileName());
			if (result == true) {
			    Log.e("TAG", "Downloaded: " + item.getTitle());
			    item.setDownloaded(true);
			    db.updateBookAudioInfo(item);

			    isDownloaded = true;// to show toast
			}

			// xoa item do ra khoi hang doi
			if (Cache.audioQueue.size() > 0) {
			    Cache.audioQueue.remove(0);
			}
		    } else {
			if (Cache.audioQueue.size() > 0) {
			    Cache.audioQueue.remove(0);
			}
		    }
		}
	    }

	    return null;
	}

	@Override
	protected void onPostExecute(Void result) {
	    super.onPostExecute(result);
	    if (isDownloaded) {
		Toast.makeText(context, "Tải thành công: " + item.getTitle(),
			Toast.LENGTH_SHORT).show();

		notifyDataSetChanged();
	    }

	    // neu con item trong queue thi goi tiep
	    if (MyUtils.checkInternetConnection(context)
		    && Cache.audioQueue.size() > 0) {
		task = new DownloadTask();
		task.execute();
	    }
	}
    }
}
