/*
 * Runs the four tabs of an audiobook player from one fragment class: playback controls, book
 * details, a chapter list with bulk download, and saved bookmarks. The tab is chosen by the
 * content string given to newInstance, which is kept across recreation. Tabs coordinate through
 * broadcasts: every instance registers one receiver for six actions, but each action is handled
 * only by the tab it targets. Shared state sits in static fields (the current book, its chapter
 * list, the player widgets) and in PlayerService's static book id and song index, so chapters
 * loaded by one tab are seen by the others. Playback always starts by sending PlayerService a
 * chapter index and a start position.
 */
package android.vsoft.khosachnoi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.vsoft.khosachnoi.adapters.BookmarkAdapter;
import android.vsoft.khosachnoi.adapters.PlaylistAdapter;
import android.vsoft.khosachnoi.cache.Cache;
import android.vsoft.khosachnoi.database.Database;
import android.vsoft.khosachnoi.objects.BookAudioInfo;
import android.vsoft.khosachnoi.objects.BookInfo;
import android.vsoft.khosachnoi.objects.Bookmark;
import android.vsoft.khosachnoi.player.PlayerService;
import android.vsoft.khosachnoi.utils.AudioDownload;
import android.vsoft.khosachnoi.utils.MyUtils;
import android.vsoft.khosachnoi.utils.SetImageOnline_Offline;
import android.vsoft.khosachnoi.webservices.WebServices;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;

import epapersmart.khosachnoi.R;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;

public final class PlayerTabFragment extends Fragment{

	/**
	 * Bundle key under which mContent survives recreation; onCreate reads it back only when
	 * present, so a fresh instance keeps what newInstance set.
	 */
	private static final String KEY_CONTENT = "TestFragment:Content";
	/**
	 * Selects the tab and must equal one of the PlayerTabActivity.CONTENT entries, otherwise
	 * onCreateView inflates nothing and returns whatever v holds, which is null on a fresh
	 * instance.
	 */
	private String mContent = "???";
	/**
	 * Root view of this tab; the receiver re-runs initDetail on it, and onStart registers the
	 * receiver again only when it is non-null.
	 */
	private View v = null;
	private Database db;
	private WebServices services;
	private SharedPreferences sp;
	private LayoutInflater inflater;
	/**
	 * Static, so it is shared by every tab instance: newInstance overwrites it for all tabs, and
	 * playing from a bookmark replaces it.
	 */
	public static BookInfo book = null;
	/**
	 * Chapter list shared by all tabs. InitTask, bookmark playback and initPlaylist (when it is
	 * empty) replace it as a whole, and the indices passed to playSong refer to positions in it.
	 */
	public static ArrayList<BookAudioInfo> audios = new ArrayList<BookAudioInfo>();
	public static final String TAG = PlayerTabFragment.class.getSimpleName();
	/**
	 * Set by playBook to true when the book to show differs from the one PlayerService last
	 * recorded.
	 */
	private boolean isNewPlay = false;

	// player
	public static ImageButton btnPlay;
	public static ImageButton btnForward;
	public static ImageButton btnBackward;
	public static ImageButton btnNext;
	public static ImageButton btnPrevious;
	public static ImageButton btnShare;
	public static ImageButton btnShuffle;
	public static ImageButton btnRepeat;
	public static ImageButton btnDownload;
	public static ImageButton btnBookmark;
	public static TextView chapterTitle;
	public static SeekBar songProgressBar;
	public static ProgressBar progressBar;
	public static TextView songTitle;
	public static TextView songCurrentDurationLabel;
	public static TextView songTotalDurationLabel;
	public static TextView txtBuffering;
	private File cacheDir;

	// detail
	private int[] ids = { R.id.txt1, R.id.txt2, R.id.txt3, R.id.txt4, R.id.txt5, R.id.txt6, R.id.txt7 };
	private TextView[] txt;
	private int widthScreen;
	private int heightScreen;
	/**
	 * Cover image size in pixels, computed off the main thread by initSizeImage and applied in
	 * initDetail's onPostExecute.
	 */
	private int widthLarge;
	private int heightLarge;
	private ImageView image;
	private int orientation;
	private SetImageOnline_Offline setImageLarge;

	// playlist
	private ListView lv;
	private ListView listSongLv;
	private ProgressBar pb;
	private PlaylistAdapter playlistAdapter;
	private Button btnDownloadAll;
	private LinearLayout linearAll;
	private TextView txtPercent;
	public final static int REQUEST_CODE = 100;

	// bookmark
	private BookmarkAdapter bookmarkAdapter;
	/**
	 * The bookmark click handler indexes into this list by row position, so it must be the same
	 * list the adapter was built from.
	 */
	private ArrayList<Bookmark> bookmarks = new ArrayList<Bookmark>();

	// player service
	public Intent playerService;

	// intent actions
	public static final String ACTION_CHANGE_SONG = "ACTION_CHANGE_SONG";
	public static final String ACTION_REFRESH_DETAIL = "ACTION_REFRESH_DETAIL";
	public static final String ACTION_REFRESH_PLAYLIST = "ACTION_REFRESH_PLAYLIST";
	public static final String ACTION_REFRESH_BOOKMARK = "ACTION_REFRESH_BOOKMARK";
	public static final String ACTION_PLAY_FROM_BOOKMARK = "ACTION_PLAY_FROM_BOOKMARK";
	public static final String ACTION_SHOW_INPUT_BOOKMARK_NOTE = "ACTION_SHOW_INPUT_BOOKMARK_NOTE";

	/**
	 * Soft references to the download bar views; setTextDownload checks each one for null before
	 * use.
	 */
	private SoftReference<Button> btnDownloadAllRef;
	private SoftReference<LinearLayout> linearAllRef;
	private SoftReference<ProgressBar> pbRef;
	private SoftReference<TextView> txtPercentRef;

	/**
	 * Sets mContent on the new instance but book on the class, so creating any tab switches the
	 * book for every tab.
	 */
	public static PlayerTabFragment newInstance(String content, BookInfo book) {
		PlayerTabFragment fragment = new PlayerTabFragment();
		fragment.mContent = content;
		PlayerTabFragment.book = book;
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if ((savedInstanceState != null) && savedInstanceState.containsKey(KEY_CONTENT)) {
			mContent = savedInstanceState.getString(KEY_CONTENT);
		}
		db = Database.getInstance(getActivity());
		services = new WebServices(getActivity());
		sp = getActivity().getSharedPreferences("MyFileRef", getActivity().MODE_PRIVATE);

		cacheDir = new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES), sp.getInt("userID", 0) + "");
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
		cacheDir = new File(cacheDir, "Images_AnPham");
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		if (mContent.equals(PlayerTabActivity.CONTENT[0])) {

			v = inflater.inflate(R.layout.activity_player, container, false);
			initPlayer(v);
			registerReceiver();
			Log.e(TAG, "player");

		} else if (mContent.equals(PlayerTabActivity.CONTENT[1])) {

			v = inflater.inflate(R.layout.activity_detail, container, false);
			initDetail(v);
			registerReceiver();
			Log.e(TAG, "detail");

		} else if (mContent.equals(PlayerTabActivity.CONTENT[2])) {

			v = inflater.inflate(R.layout.playlist, container, false);
			initPlaylist(v);
			registerReceiver();
			Log.e(TAG, "playlist");

		} else if (mContent.equals(PlayerTabActivity.CONTENT[3])) {

			// Reuses the playlist layout; initBookmark hides its download bar.
			v = inflater.inflate(R.layout.playlist, container, false);
			initBookmark(v);
			registerReceiver();
			Log.e(TAG, "bookmark");

		}

		return v;

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(KEY_CONTENT, mContent);
	}

	// -------------------------------------------PLAYER---------------------------------------------

	private void initPlayer(View v) {
		if (v != null) {
			initViews(v);
			playBook();
		}
	}

	/**
	 * Decides between resuming and loading. Example: book id 12, with PlayerService.currentBookID
	 * 12 and currentSongIndex 3, resumes through playSong(3, 0). With book id 7, the id and index
	 * are reset and InitTask loads the chapters and then plays index 0. With no book, playback
	 * resumes only if an index was already chosen.
	 */
	private void playBook() {
		if (book != null) {
			int id = PlayerService.currentBookID;
			if (book.getBookId() != id) {
				isNewPlay = true;
			} else {
				isNewPlay = false;
			}
		}
		if (book != null) {

			if (isNewPlay) {

				PlayerService.currentBookID = book.getBookId();
				PlayerService.currentSongIndex = -1;
				Cache.positionPlaylistSelected = 0;
				init();

			} else {

				// Same book but no chapter chosen yet (index -1) is handled like a new book.
				if (PlayerService.currentSongIndex >= 0) {
					playSong(PlayerService.currentSongIndex, 0);
				} else {
					PlayerService.currentBookID = book.getBookId();
					PlayerService.currentSongIndex = -1;
					Cache.positionPlaylistSelected = 0;
					init();
				}

			}

		} else {

			if (PlayerService.currentSongIndex >= 0) {
				playSong(PlayerService.currentSongIndex, 0);
			}
		}
	}

	/**
	 * Starts InitTask only when none exists or the previous one has finished; a call made while
	 * one is running is dropped, so chapters are never fetched twice at once.
	 */
	private void init() {
		if (task == null) {
			task = new InitTask();
			task.execute();
		} else if (task.getStatus() == AsyncTask.Status.FINISHED) {
			task = new InitTask();
			task.execute();
		}
	}

	private InitTask task;

	private void initViews(View v) {
		btnPlay = (ImageButton) v.findViewById(R.id.btnPlay);
		btnForward = (ImageButton) v.findViewById(R.id.btnForward);
		btnBackward = (ImageButton) v.findViewById(R.id.btnBackward);
		btnNext = (ImageButton) v.findViewById(R.id.btnNext);
		btnPrevious = (ImageButton) v.findViewById(R.id.btnPrevious);
		btnShare = (ImageButton) v.findViewById(R.id.btnShare);
		btnShuffle = (ImageButton) v.findViewById(R.id.btnShuffle);
		btnRepeat = (ImageButton) v.findViewById(R.id.btnRepeat);
		btnDownload = (ImageButton) v.findViewById(R.id.btnDownload);
		btnBookmark = (ImageButton) v.findViewById(R.id.btnBookmark);
		songProgressBar = (SeekBar) v.findViewById(R.id.songProgressBar);
		progressBar = (ProgressBar) v.findViewById(R.id.progressBar1);
		songTitle = (TextView) v.findViewById(R.id.songTitle);
		songCurrentDurationLabel = (TextView) v.findViewById(R.id.songCurrentDurationLabel);
		songTotalDurationLabel = (TextView) v.findViewById(R.id.songTotalDurationLabel);
		chapterTitle = (TextView) v.findViewById(R.id.chapterTitle);
		txtBuffering = (TextView) v.findViewById(R.id.txtBuffering);
		// Only the share button gets a listener in this fragment.
		btnShare.setOnClickListener(shareListener);
	}

	private View.OnClickListener shareListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnShare:
				String stringShare = "https://play.google.com/store/apps/details?id=epapersmart.khosachnoi";
				MyUtils.share(getActivity(), stringShare);
				break;

			}
		}
	};

	/**
	 * Starts PlayerService with the chapter index and start position, 0 for normal play or the
	 * saved position for a bookmark. The call is made on a background thread, and any exception,
	 * for example from getActivity returning null after detach, is printed and swallowed.
	 */
	private void playSong(final int currentSongIndex, final int bookmarkPosition) {
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				try {
					playerService = new Intent(getActivity(), PlayerService.class);
					playerService.putExtra("songIndex", currentSongIndex);
					playerService.putExtra("BOOKMARK_POSTION", bookmarkPosition);
					getActivity().startService(playerService);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

		}.execute();
	}

	/**
	 * Loads the chapter list for book. Online, it gets a token, derives a key from the cached
	 * credentials, fetches the list for the user and stores new rows. Offline, it reads the stored
	 * copy and flags a notice. onPostExecute publishes the list, refreshes the other tabs and
	 * plays the first chapter, or ends the activity when nothing was loaded.
	 */
	private class InitTask extends AsyncTask<Void, Void, Void> {

		private ProgressDialog dialog;
		private boolean isShowNotify = false;
		// Filled off the main thread and handed to audios in onPostExecute: the chapters tab reads
		// and sets audios on the main thread meanwhile, and could otherwise replace this list.
		private ArrayList<BookAudioInfo> list = new ArrayList<BookAudioInfo>();

		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(getActivity());
			dialog.setMessage("Đang kết nối với máy chủ...");
			// Touching outside only closes the dialog; the task keeps running because nothing here
			// ties the dialog to it.
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			Toast.makeText(getActivity(), "Đã dừng kết nối máy chủ", Toast.LENGTH_SHORT).show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			if (book != null) {
				if (MyUtils.checkInternetConnection(getActivity())) {
					String token = services.GetToken();
					String key = MyUtils.getKey(Cache.USERNAME, Cache.PASSWORD, token);
					// Read under "USER_ID", 0 when absent.
					int userID = sp.getInt("USER_ID", 0);
					list = services.GetBookAudioListForUser(book.getBookId(), userID, key);
					if (list.size() > 0) {
						for (int i = 0; i < list.size(); i++) {
							BookAudioInfo item = list.get(i);
							// Only chapters whose id is not yet stored are inserted, so repeated
							// loads add no duplicates and existing rows keep their old values.
							if (!db.isBookAudioInfoExists(item.getBookAudioId())) {
								db.insertBookAudioInfo(item);
							}
						}
					}
				} else {
					list = db.getListBookAudioInfo(book.getBookId());
					isShowNotify = true;
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			dialog.dismiss();
			super.onPostExecute(result);
			// Runs on the main thread, so the shared list is swapped only where the other tabs
			// read it.
			audios = list;
			if (audios != null && audios.size() > 0) {
				try {	
					getActivity().sendBroadcast(new Intent(ACTION_REFRESH_DETAIL));
					getActivity().sendBroadcast(new Intent(ACTION_REFRESH_PLAYLIST));
					// Broadcasts first so the detail and playlist tabs redraw with the new
					// chapters, then starts chapter 0 from the start.
					playSong(0, 0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// An empty result shows a toast and closes the activity; getActivity is null once
				// the fragment is detached, hence the check.
				FragmentActivity act = getActivity();
				if (act != null) {
					try {
						Toast.makeText(act, "Không liên lạc được với Server. Vui lòng thử lại!", Toast.LENGTH_SHORT).show();
						act.finish();
					} catch (Exception e) {
						if (act != null) {
							act.finish();
						}
						e.printStackTrace();
					}

				}
			}

			// The offline notice also appears when stored chapters were loaded and playback
			// started.
			if (isShowNotify) {
				MyUtils.showThongBao(getActivity());
			}

		}
	}

	/**
	 * One receiver per instance; null means it is not registered, and onStop sets it back to null
	 * after unregistering.
	 */
	private BroadcastReceiver receiver = null;

	/**
	 * Builds one receiver and registers it on the activity once per action. Every branch tests
	 * both the action and mContent, so a broadcast reaches every tab instance but only the
	 * matching tab acts on it.
	 */
	private void registerReceiver() {
		receiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {

				if (intent.getAction().equals(ACTION_CHANGE_SONG) && mContent.equals(PlayerTabActivity.CONTENT[0])) {
					Bundle b = intent.getExtras();
					if (b != null) {
						// getInt returns 0 when the extra is missing, so a bare broadcast plays
						// the first chapter.
						int index = b.getInt("SONG_INDEX");
						playSong(index, 0);
					}
				}

				if (intent.getAction().equals(ACTION_REFRESH_DETAIL) && mContent.equals(PlayerTabActivity.CONTENT[1])) {
					// detail
					if (v != null) {
						initDetail(v);
					}
				}

				if (intent.getAction().equals(ACTION_REFRESH_PLAYLIST) && mContent.equals(PlayerTabActivity.CONTENT[2])) {
					// playlist
					initDownloadAll();
					// The list is rebuilt only when this tab already made an adapter and a player
					// exists; it then scrolls to the chapter now playing.
					if (playlistAdapter != null) {
						if (PlayerService.mp != null) {
							Cache.positionPlaylistSelected = PlayerService.currentSongIndex;
							playlistAdapter = new PlaylistAdapter(getActivity(), audios);
							if (lv != null) {
								lv.setAdapter(playlistAdapter);
								lv.setSelection(Cache.positionPlaylistSelected);
							}
						}

					}
				}

				if (intent.getAction().equals(ACTION_REFRESH_BOOKMARK) && mContent.equals(PlayerTabActivity.CONTENT[3])) {
					// bookmark
					bookmarks = db.getListBookmark();
					bookmarkAdapter = new BookmarkAdapter(getActivity(), bookmarks);
					bookmarkAdapter.notifyDataSetChanged();
					if (lv != null) {
						lv.setAdapter(bookmarkAdapter);
					}
				}

				if (intent.getAction().equals(ACTION_PLAY_FROM_BOOKMARK) && mContent.equals(PlayerTabActivity.CONTENT[0])) {
					Bundle b = intent.getExtras();
					if (b != null) {
						final BookInfo bookInfo = (BookInfo) b.getSerializable("BOOK_INFO");
						final int bookAudioId = b.getInt("BOOK_AUDIO_ID");
						final int bookmarkPosition = b.getInt("BOOKMARK_POSTION", 0);

						// Works off the main thread and uses only chapters already stored locally,
						// so a book that was never loaded gets the toast instead of playback.
						new AsyncTask<Void, Void, Void>() {

							@Override
							protected Void doInBackground(Void[] params) {

								if (bookInfo != null) {
									ArrayList<BookAudioInfo> list = db.getListBookAudioInfo(bookInfo.getBookId());
									if (list.size() > 0) {
										// book
										book = bookInfo;

										// list songs
										audios = list;

										// refresh detail
										getActivity().sendBroadcast(new Intent(ACTION_REFRESH_DETAIL));

										// refresh playlist
										getActivity().sendBroadcast(new Intent(ACTION_REFRESH_PLAYLIST));

										// reset player and find the song index
										if (playerService != null) {
											// Stops the current playback before the service is
											// started with the bookmarked chapter.
											if (PlayerService.mp != null) {
												PlayerService.mp.reset();
											}
										}
										// Finds the bookmarked chapter by id. Example: stored ids
										// [501, 502, 503] with bookAudioId 503 give index 2; an id
										// that is not found falls back to 0, the first chapter.
										int index = 0;
										for (int i = 0; i < list.size(); i++) {
											if (list.get(i).getBookAudioId() == bookAudioId) {
												index = i;
												break;
											}
										}
										PlayerService.currentSongIndex = index;
										PlayerService.currentBookID = book.getBookId();

										// play
										playSong(PlayerService.currentSongIndex, bookmarkPosition);

									} else {
										// toasts must be shown from the UI thread
										getActivity().runOnUiThread(new Runnable() {
											@Override
											public void run() {
												Toast.makeText(getActivity(), "Sách chưa có trong thư viện", Toast.LENGTH_SHORT).show();
											}
										});
									}
								}
								return null;
							}
						}.execute();
					}
				}

				if (intent.getAction().equals(ACTION_SHOW_INPUT_BOOKMARK_NOTE) && mContent.equals(PlayerTabActivity.CONTENT[0])) {
					// isShowing keeps a second note dialog from opening on top of the first; both
					// buttons reset it.
					if (!isShowing) {
						Bundle b = intent.getExtras();
						if (b != null) {
							final BookAudioInfo item = (BookAudioInfo) b.getSerializable("BOOK_AUDIO_INFO");
							// The playing position sent with the broadcast becomes the saved
							// bookmark position.
							final int position = b.getInt("POSITION_PLAYING");
							builder = new AlertDialog.Builder(getActivity());
							builder.setTitle("Thêm ghi chú");
							final EditText input = new EditText(getActivity());
							input.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
							input.setMinLines(1);
							builder.setView(input);
							builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									note = input.getText().toString();
									db.insertBookmark(item, position, note);
									Toast.makeText(getActivity(), "Bookmark đã lưu thành công", Toast.LENGTH_SHORT).show();
									isShowing = false;

									// refresh list
									getActivity().sendBroadcast(new Intent("ACTION_REFRESH_BOOKMARK"));
								}
							});

							builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									Toast.makeText(getActivity(), "Bookmark đã hủy", Toast.LENGTH_SHORT).show();
									dialog.dismiss();
									isShowing = false;
								}
							});
							builder.show();
							isShowing = true;
						}
					}
				}
			}
		};
		// The same receiver object is registered under six separate filters, one per action.
		IntentFilter filter = new IntentFilter(ACTION_CHANGE_SONG);
		getActivity().registerReceiver(receiver, filter);
		filter = new IntentFilter(ACTION_REFRESH_DETAIL);
		getActivity().registerReceiver(receiver, filter);
		filter = new IntentFilter(ACTION_REFRESH_PLAYLIST);
		getActivity().registerReceiver(receiver, filter);
		filter = new IntentFilter(ACTION_REFRESH_BOOKMARK);
		getActivity().registerReceiver(receiver, filter);
		filter = new IntentFilter(ACTION_PLAY_FROM_BOOKMARK);
		getActivity().registerReceiver(receiver, filter);
		filter = new IntentFilter(ACTION_SHOW_INPUT_BOOKMARK_NOTE);
		getActivity().registerReceiver(receiver, filter);
	}

	// ------------------------------------DETAIL-----------------------------------------------
	private void initDetail(View v) {
		if (book != null) {
			new AsyncTask<Void, Void, Void>() {

				@Override
				protected void onPreExecute() {
					// get view
					widthScreen = getActivity().getWindowManager().getDefaultDisplay().getWidth();
					heightScreen = getActivity().getWindowManager().getDefaultDisplay().getHeight();
					// Immediately overwritten: only the value MyUtils.changeOrientation derives
					// from width and height is used.
					orientation = getActivity().getWindowManager().getDefaultDisplay().getOrientation();
					orientation = MyUtils.changeOrientation(widthScreen, heightScreen);
					image = (ImageView) v.findViewById(R.id.imageView1);
					txt = new TextView[ids.length];
					for (int i = 0; i < ids.length; i++) {
						txt[i] = (TextView) v.findViewById(ids[i]);
					}
					// detail
					txt[0].setText(book.getBookName());
					txt[1].setText(book.getPublishYear() + "");
					txt[2].setText(book.getAuthor());
					txt[3].setText(book.getTranslator());
					txt[4].setText(book.getReader());

					String descript = book.getSummary();
					String descript2 = book.getDescription();
					// Summary and description are rendered as HTML inside a wrapping div.
					txt[5].setText(Html.fromHtml("<div style=\"text-align-last:justify\"> " + descript + "</div>"));
					txt[6].setText(Html.fromHtml("<div style=\"text-align-last:justify\"> " + descript2 + "</div>"));

				}

				@Override
				protected Void doInBackground(Void[] params) {
					// get size
					initSizeImage();
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					// set size
					image.setLayoutParams(new LinearLayout.LayoutParams(widthLarge, heightLarge));
					setImageLarge = new SetImageOnline_Offline(getActivity(), widthLarge);
					// set url image
					setImageLarge.download(book, image);

				}
			}.execute();
		}
	}

	/**
	 * Landscape uses 4/10 of the screen width, e.g. 1280 gives 512. Portrait or square uses a
	 * third of the height on small or normal screens (1280 gives 426 after integer division) and
	 * half of it otherwise (640). The height then follows as width times Cache.ratio. The screen
	 * size class is read from the "SIZE_SCREEN" preference.
	 */
	private void initSizeImage() {
		if (orientation != Configuration.ORIENTATION_PORTRAIT && orientation != Configuration.ORIENTATION_SQUARE) {
			if ((sp.getInt("SIZE_SCREEN", 0) == Configuration.SCREENLAYOUT_SIZE_NORMAL) || (sp.getInt("SIZE_SCREEN", 0) == Configuration.SCREENLAYOUT_SIZE_SMALL)) {
				widthLarge = widthScreen * 4 / 10;
			} else {
				widthLarge = widthScreen * 4 / 10;
			}
		} else {
			if ((sp.getInt("SIZE_SCREEN", 0) == Configuration.SCREENLAYOUT_SIZE_NORMAL) || (sp.getInt("SIZE_SCREEN", 0) == Configuration.SCREENLAYOUT_SIZE_SMALL)) {
				widthLarge = heightScreen / 3;
			} else {
				widthLarge = heightScreen / 2;
			}
		}
		heightLarge = (int) (widthLarge * Cache.ratio);
	}

	// ------------------------------------- PLAYLIST
	// ---------------------------------------------------

	private void initPlaylist(View v) {

		lv = (ListView) v.findViewById(android.R.id.list);
		pb = (ProgressBar) v.findViewById(R.id.progressBarAll);
		txtPercent = (TextView) v.findViewById(R.id.txtPercent);
		btnDownloadAll = (Button) v.findViewById(R.id.btnDownloadAll);
		linearAll = (LinearLayout) v.findViewById(R.id.linearAll);
		pbRef = new SoftReference<ProgressBar>(pb);
		txtPercentRef = new SoftReference<TextView>(txtPercent);
		btnDownloadAllRef = new SoftReference<Button>(btnDownloadAll);
		linearAllRef = new SoftReference<LinearLayout>(linearAll);

		if (sp.getInt("USER_ID", 0) > 0) {
			linearAll.setVisibility(View.VISIBLE);
		} else {
			linearAll.setVisibility(View.GONE);
		}

		if (audios.size() == 0 && book != null) {
			audios = db.getListBookAudioInfo(book.getBookId());
		}
		playlistAdapter = new PlaylistAdapter(getActivity(), audios);
		lv.setAdapter(playlistAdapter);

		initDownloadAll();

		btnDownloadAll.setOnClickListener(downloadAllListener);
	}

	/**
	 * Marks every chapter whose file exists as downloaded and writes that to the database; it only
	 * ever sets the flag to true. It then updates the counter.
	 */
	private void initDownloadAll() {
		for (int i = 0; i < audios.size(); i++) {
			BookAudioInfo item = audios.get(i);
			if (AudioDownload.isFileExists(item.getFileName())) {
				item.setDownloaded(true);
				db.updateBookAudioInfo(item);
			}
		}
		setTextDownload();
	}

	View.OnClickListener downloadAllListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			if (MyUtils.checkInternetConnection(getActivity())) {
				Cache.audioQueue.clear();
				if (book != null) {
					ArrayList<BookAudioInfo> listNeedDownload = db.getListBookAudioInfo(book.getBookId(), false);
					for (BookAudioInfo b : listNeedDownload) {
						if (b.isHasPermission()) {
							Cache.audioQueue.add(b);
						}
					}
				}
				if (downloadTask == null) {
					downloadTask = new DownloadTask(getActivity(), Cache.audioQueue);
					downloadTask.execute();
				} else if (downloadTask.getStatus() == AsyncTask.Status.FINISHED) {
					downloadTask = new DownloadTask(getActivity(), Cache.audioQueue);
					downloadTask.execute();
				}

			} else {
				MyUtils.showThongBao(getActivity());
			}

		}
	};

	/**
	 * Counts downloads from the database and total chapters from the shared list. Example: 3 of 10
	 * shows 3/10 on the bar; when both counts are equal, including 0 of 0, the bar is hidden.
	 */
	private void setTextDownload() {
		if (book != null) {
			int downloaded = db.getNumberDownloaded(book.getBookId());
			int size = audios.size();
			if (txtPercentRef.get() != null) {
				txtPercentRef.get().setText("Đã tải " + downloaded + "/" + size + " file");
			}
			if (pbRef.get() != null) {
				pbRef.get().setMax(size);
				pbRef.get().setProgress(downloaded);
			}
			if ((downloaded == size)) {
				if (linearAllRef.get() != null) {
					linearAllRef.get().setVisibility(View.GONE);
				}
			}
		}
	}

	private DownloadTask downloadTask;

	/**
	 * Each task handles at most one chapter, the head of the queue, and removes it. onPostExecute
	 * then starts a new task on the same list while not cancelled and online, chaining until the
	 * queue is empty. The list passed in is Cache.audioQueue itself, not a copy.
	 */
	private class DownloadTask extends AsyncTask<Void, Integer, Void> {

		/**
		 * Overwritten by the constructor; the initializer only matters before it runs.
		 */
		private Activity activity = getActivity();

		public DownloadTask(Activity activity, ArrayList<BookAudioInfo> audioQueue) {
			super();
			this.audioQueue = audioQueue;
			this.activity = activity;
		}

		private ArrayList<BookAudioInfo> audioQueue = new ArrayList<BookAudioInfo>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// rename button
			btnDownloadAllRef.get().setText("Dừng");
			btnDownloadAllRef.get().setOnClickListener(stopListener);

		}

		private boolean isDownloaded = false;
		private BookAudioInfo item = null;

		@Override
		protected Void doInBackground(Void... params) {

			try {
				if (MyUtils.checkInternetConnection(activity)) {
					if (audioQueue.size() > 0) {
						item = audioQueue.get(0);
						if (item != null) {
							if (!AudioDownload.isFileExists(item.getFileName())) {
								boolean result = AudioDownload.DownloadFromUrl(item.getFileName());
								if (result) {
									Log.e("TAG", "Downloaded: " + item.getTitle());
									item.setDownloaded(true);
									db.updateBookAudioInfo(item);
									isDownloaded = true;
								}
								// a chapter that failed leaves the queue too, so the next one follows
								audioQueue.remove(0);
							} else {
								// A file that already exists is dropped from the queue without
								// touching its stored flag.
								audioQueue.remove(0);
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			setTextDownload();
			if (playlistAdapter != null) {
				playlistAdapter.notifyDataSetChanged();
			}
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Toast, list refresh and counter update happen only when this link actually
			// downloaded its chapter.
			if (isDownloaded) {
				if (activity != null) {
					Toast.makeText(activity, "Tải thành công: " + item.getTitle(), Toast.LENGTH_SHORT).show();
				}
				if (playlistAdapter != null) {
					playlistAdapter.notifyDataSetChanged();
				}
				setTextDownload();
			}
			if ((!isCancelled()) && (MyUtils.checkInternetConnection(activity))) {
				if (audioQueue.size() > 0) {
					// Each link is stored in downloadTask, so stopListener always cancels the link
					// that is currently running.
					downloadTask = new DownloadTask(activity, audioQueue);
					downloadTask.execute();
				}
			}

		}

	}

	/**
	 * Restores the label and listener, then cancels the running link with interruption; its
	 * onCancelled refreshes the counter and list. The queue is left as is, but the next
	 * download-all clears it.
	 */
	View.OnClickListener stopListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			btnDownloadAll.setText("Tải tất cả");
			btnDownloadAll.setOnClickListener(downloadAllListener);
			if (downloadTask != null) {
				downloadTask.cancel(true);
				downloadTask = null;
			}
		}
	};

	/**
	 * State of the bookmark note dialog built in the receiver.
	 */
	private String note = "";
	private AlertDialog.Builder builder = null;
	private boolean isShowing = false;

	// -------------------------------------BOOKMARK---------------------------------------------------------

	private void initBookmark(View v) {

		lv = (ListView) v.findViewById(android.R.id.list);
		linearAll = (LinearLayout) v.findViewById(R.id.linearAll);
		linearAll.setVisibility(View.GONE);

		Cache.positionBookmarkSelected = -1;

		bookmarks = db.getListBookmark();
		bookmarkAdapter = new BookmarkAdapter(getActivity(), bookmarks);
		lv.setAdapter(bookmarkAdapter);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bookmark bm = bookmarks.get(position);
				if (bm != null) {
					// A bookmark whose book is no longer stored leads to the not-found toast
					// instead of playback.
					BookInfo b = db.getBookInfo(bm.getBookId());
					if (b != null) {
						Intent intent = new Intent(ACTION_PLAY_FROM_BOOKMARK);
						intent.putExtra("BOOK_INFO", b);
						intent.putExtra("BOOK_AUDIO_ID", bm.getBookAudioId());
						intent.putExtra("BOOKMARK_POSTION", bm.getBookmarkPosition());
						getActivity().sendBroadcast(intent);

						// go to player
						Intent goToPlayerIntent = new Intent("ACTION_GO_TO_PLAYER");
						getActivity().sendBroadcast(goToPlayerIntent);

						if (Cache.positionBookmarkSelected != position) {
							Cache.positionBookmarkSelected = position;
							bookmarkAdapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(getActivity(), "Không tìm thấy dữ liệu.", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

	}

	@Override
	public void onStart() {
		super.onStart();
		// the receiver that onStop unregistered is registered again
		if (receiver == null && v != null) {
			registerReceiver();
		}
		try {
			EasyTracker.getInstance(getActivity()).activityStart(getActivity());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		try {
			if (receiver != null && getActivity() != null) {
				getActivity().unregisterReceiver(receiver);
				receiver = null;
			}
			EasyTracker.getInstance(getActivity()).activityStop(getActivity());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
