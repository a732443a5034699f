/*
 * Runs the main screen, where two action-bar tabs switch the central list between books fetched
 * through WebServices, with a category drawer, and books stored in the local Database. Selecting a
 * tab installs the list, search and drawer listeners. Each load runs in an AsyncTask that fills a
 * shared field (categories, bookInfosOnline or bookInfosOffline) in the background and binds it to
 * listMain in onPostExecute. Tapping a book saves its id in preferences, may show an interstitial
 * ad, then opens PlayerTabActivity. At start-up it also sets up a banner or rotating image ad from
 * a cached provider model, registers a login broadcast receiver and checks the server for a newer
 * app version.
 */
package android.vsoft.khosachnoi;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.vsoft.khosachnoi.adapters.AdapterCategory;
import android.vsoft.khosachnoi.adapters.AdapterGridView;
import android.vsoft.khosachnoi.admob.AdModCache;
import android.vsoft.khosachnoi.admob.AdModUtils;
import android.vsoft.khosachnoi.cache.Cache;
import android.vsoft.khosachnoi.database.Database;
import android.vsoft.khosachnoi.login.LoginActivity;
import android.vsoft.khosachnoi.objects.AppVersionModel;
import android.vsoft.khosachnoi.objects.BookAudioInfo;
import android.vsoft.khosachnoi.objects.BookCategoryInfo;
import android.vsoft.khosachnoi.objects.BookInfo;
import android.vsoft.khosachnoi.objects.ads.AdmobAdUnitModel;
import android.vsoft.khosachnoi.objects.ads.AdsModel;
import android.vsoft.khosachnoi.objects.ads.AdsProviderModel;
import android.vsoft.khosachnoi.objects.ads.ReturnResult;
import android.vsoft.khosachnoi.player.PlayerService;
import android.vsoft.khosachnoi.swipe.ActivitySwipeDetector;
import android.vsoft.khosachnoi.swipe.SwipeInterface;
import android.vsoft.khosachnoi.utils.AudioDownload;
import android.vsoft.khosachnoi.utils.MyUtils;
import android.vsoft.khosachnoi.webservices.WebServices;
import android.vsoft.khosachnoi.widgets.MyProgressDialog;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.R;
import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.loopj.android.image.SmartImageView;

import java.util.ArrayList;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends SherlockActivity implements ActionBar.TabListener,
		SwipeInterface {

	public static final String TAG = "MainActivity";
	/**
	 * Static flag, set true in onStart and false in onStop, so it tells whether this screen is
	 * currently started.
	 */
	public static boolean isExists = false;
	/**
	 * Category rows for the right-hand drawer. Positions 0 to 2 are handled as the three favourite
	 * lists, and later positions by their category id.
	 */
	private ArrayList<BookCategoryInfo> categories = new ArrayList<BookCategoryInfo>();
	/**
	 * Last online result, shared by GetBooksTask, GetBooksFavoriteTask and SearchTask. It is
	 * written on background threads and read in onPostExecute.
	 */
	private ArrayList<BookInfo> bookInfosOnline = new ArrayList<BookInfo>();
	// The category bookInfosOnline was loaded for; -1 once favourites or a search replaced it.
	private int categoryIdOnline = -1;
	/**
	 * Books from the database. SearchTask filters this list in place.
	 */
	private ArrayList<BookInfo> bookInfosOffline = new ArrayList<BookInfo>();
	private ListView listMain, listRight;
	private ImageView btnSearch, btnShowSearch;
	private EditText txtSearch;
	/**
	 * Both fields hold this activity, which the anonymous listeners and tasks use as their
	 * Context.
	 */
	private Activity activity = this;
	private Activity context = this;
	private Animation animation;
	private LinearLayout layout1, layout2;
	private WebServices services;
	/**
	 * Book from the latest tap. It is compared with the next tap so the interstitial is skipped
	 * when the same book is chosen again.
	 */
	private BookInfo bookSelected = null;
	private SharedPreferences sp;
	private Database db;
	/**
	 * These strings serve both as tab labels and as the values onTabSelected compares against, so
	 * changing one text also changes the match.
	 */
	public static final String CLOUD = "KHO SÁCH";
	public static final String DEVICE = "THƯ VIỆN";
	MenuInflater inflater;
	private ImageView btnShowHide;
	private TextView txtLogin;
	private AdapterGridView adapterGrid;
	/**
	 * Boolean extra read from the LoginActivity result.
	 */
	public static final String IS_LOGIN_SUCCESS = "IS_LOGIN_SUCCESS";
	public static final int REQUEST_CODE = 1;
	public static final String ACTION_LOGIN = "ACTION_LOGIN";
	/**
	 * Created in registerReceiver and unregistered in onDestroy.
	 */
	private BroadcastReceiver receiver = null;

	private GetAppVersionTask taskGetAppVersion;

	// QuangCao
	// Admod
	private LinearLayout linear;
	private AdView mAdView;
	private InterstitialAd mInterstitialAd;
	/**
	 * Set by setUpQuangCao: false for the in-house provider, true for AdMob.
	 */
	private boolean isAdmod = true;
	// EPaperSmart
	ArrayList<AdsModel> Ads = new ArrayList<AdsModel>();
	/**
	 * Index of the image ad currently shown in Ads. It starts at -1, so the first tick shows index
	 * 0.
	 */
	private int itemNumber;
	private SmartImageView image;
	private Timer timer;
	/**
	 * Created while the activity is constructed, so messages sent from the Timer thread are
	 * handled on that thread and may touch views.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (MyUtils.checkInternetConnection(activity)) {
				// hien thi
				linear.setVisibility(View.VISIBLE);
				// Advances round-robin. Example with 3 ads: -1, 0, 1, 2, then back to 0.
				if (itemNumber + 1 < Ads.size())
					itemNumber += 1;
				else
					itemNumber = 0;

				final AdsModel model = Ads.get(itemNumber);

				if (model != null) {
					// Only an image ad is drawn, with a click-through link. Any other type
					// leaves the previous image and link in place.
					if (model.getAdTypeId() == AdsModel.AD_TYPE_IMAGE) {
						// loadimage
						image.setImageUrl(model.getContent());

						image.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Opens the ad's link in whatever app handles ACTION_VIEW for that
								// URI.
								Intent browserIntent = new Intent(
										Intent.ACTION_VIEW, Uri.parse(model
												.getLinkUrl()));
								startActivity(browserIntent);

							}
						});
					}
				}
			} else {
				// an
				linear.setVisibility(View.GONE);
			}
		}
	};

	// END QUANG CAO

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate and setContentView so it applies to the window
		// and the tab action bar.
		setTheme(R.style.Theme_Sherlock);
		super.onCreate(savedInstanceState);
		setContentView(epapersmart.khosachnoi.R.layout.main);
		services = new WebServices(this);
		// Holds USER_ID (above 0 counts as signed in), BOOK_ID and APP_VERSION, as used in this
		// class.
		sp = activity.getSharedPreferences("MyFileRef", Context.MODE_PRIVATE);
		db = Database.getInstance(activity);

		// Register
		registerReceiver();

		listMain = (ListView) findViewById(epapersmart.khosachnoi.R.id.listMain);
		// A swipe on the list calls back into the SwipeInterface methods below. Only left2right
		// acts, and it closes the drawer.
		listMain.setOnTouchListener(new ActivitySwipeDetector(this));
		layout1 = (LinearLayout) findViewById(epapersmart.khosachnoi.R.id.library_control_bar);
		layout2 = (LinearLayout) findViewById(epapersmart.khosachnoi.R.id.linearSearch);
		btnShowSearch = (ImageView) findViewById(epapersmart.khosachnoi.R.id.btnShowSearch);
		btnSearch = (ImageView) findViewById(epapersmart.khosachnoi.R.id.btnSearch);
		txtSearch = (EditText) findViewById(epapersmart.khosachnoi.R.id.txtSearch);
		txtLogin = (TextView) findViewById(epapersmart.khosachnoi.R.id.txtLogin);
		// A stored USER_ID above 0 counts as signed in, which hides the sign-in text.
		if (sp.getInt("USER_ID", 0) > 0) {
			// An button
			txtLogin.setVisibility(View.GONE);
		} else {
			// Hien button
			txtLogin.setVisibility(View.VISIBLE);
		}

		getSupportActionBar().setNavigationMode(
				ActionBar.NAVIGATION_MODE_TABS);
		ActionBar.Tab tab = getSupportActionBar().newTab();
		tab.setText(CLOUD);
		tab.setTabListener(this);
		getSupportActionBar().addTab(tab);

		ActionBar.Tab tab2 = getSupportActionBar().newTab();
		tab2.setText(DEVICE);
		tab2.setTabListener(this);
		getSupportActionBar().addTab(tab2);

		// Starts on the online tab only when a connection is available; otherwise it starts on the
		// device tab.
		if (MyUtils.checkInternetConnection(activity))
			getSupportActionBar().selectTab(tab);
		else
			getSupportActionBar().selectTab(tab2);

		txtLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this,
						LoginActivity.class);
				// The result comes back in onActivityResult under REQUEST_CODE.
				startActivityForResult(intent, REQUEST_CODE);
			}
		});

		// The AsyncTask does no background work. setUpQuangCao runs in onPreExecute, which
		// executes on the UI thread, so the ad views are created there.
		if (MyUtils.checkInternetConnection(activity)) {
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					setUpQuangCao();
				}

				@Override
				protected Void doInBackground(Void... params) {
					return null;
				}
			}.execute();

		}

		// Does anything only with a connection; see getAdsAndCheckAppVersion.
		getAdsAndCheckAppVersion();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a result carrying IS_LOGIN_SUCCESS true hides the sign-in text. A missing intent, a
		// missing bundle or a false flag leaves the text as it is.
		if (requestCode == REQUEST_CODE) {
			if (data != null) {
				Bundle b = data.getExtras();
				if (b != null) {
					boolean isLoginSuccess = b.getBoolean(IS_LOGIN_SUCCESS);
					if (isLoginSuccess) {
						txtLogin.setVisibility(View.GONE);
					}
				}
			}

		}
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		// The tab's label decides the mode. The listeners below capture it, so they act for this
		// tab until the next selection installs new ones.
		final String selected = tab.getText().toString();
		// Clears the list first so the previous tab's books are not shown while the new load runs.
		listMain.setAdapter(null);
		if (selected.equals(CLOUD)) {
			// kiem tra ket noi
			if (MyUtils.checkInternetConnection(activity)) {
				// Hien button sort
				initRightList();

				// Shows the control bar and hides the search bar; btnShowSearch swaps them back.
				layout1.setVisibility(View.VISIBLE);
				layout2.setVisibility(View.GONE);
				btnShowHide = (ImageView) findViewById(epapersmart.khosachnoi.R.id.button_sort);
				btnShowHide.setVisibility(View.VISIBLE);
				listRight = (ListView) findViewById(epapersmart.khosachnoi.R.id.listRight);
				listRight.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						// Tapping the category that is already selected does nothing.
						if (Cache.positionCategorySelected != position) {
							if (MyUtils.checkInternetConnection(activity)) {
								// Cache.positionCategorySelected is static, so the choice survives
								// re-selecting the tab and InitTask.onPostExecute reuses it.
								Cache.positionCategorySelected = position;
								adapterCategory.notifyDataSetChanged();
								controlShowList();
								// Positions 0, 1 and 2 load the favourite lists through
								// getBooksFavorite. Any other position loads its category, with at
								// most 100 books.
								switch (position) {
								case 0: {
									getBooksFavorite(position);
									break;
								}
								case 1: {
									getBooksFavorite(position);
									break;
								}
								case 2: {
									getBooksFavorite(position);
									break;
								}
								default: {
									int categoryID = categories.get(position)
											.getBookCategoryId();
									getBooks(categoryID, false);
									break;
								}
								}
							} else
								MyUtils.showThongBao(activity);
						}
					}
				});

				btnShowHide.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						controlShowList();
					}
				});
			} else {
				MyUtils.showThongBao(activity);
			}

		} else {
			// The device tab hides the control bar and the drawer button and shows the search bar.
			layout1.setVisibility(View.GONE);
			layout2.setVisibility(View.VISIBLE);
			btnShowHide = (ImageView) findViewById(epapersmart.khosachnoi.R.id.button_sort);
			btnShowHide.setVisibility(View.GONE);
			// Hien button search
			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			closeList();
			// The -1 id is ignored when reading from the database; every stored book is loaded.
			getBooks(-1, true);

			listMain.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view,
						final int position, long id) {
					// The book is read from the list shown, which a search that finds nothing
					// leaves in place.
					BookInfo book = (BookInfo) parent.getItemAtPosition(position);
					confirmDelete(book);
					return true;
				}
			});
		}

		listMain.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// This field belongs to the listener instance, so it is kept between taps.
			private BookInfo newBook = null;

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				if (selected.equals(CLOUD)) {
					// The book is read from the list shown, which a search that finds nothing
					// leaves in place.
					newBook = (BookInfo) parent.getItemAtPosition(position);

					// While the drawer is open, a tap only closes it and opens no book.
					if (listRight.getVisibility() == View.VISIBLE) {
						animation = AnimationUtils
								.loadAnimation(
										activity,
										epapersmart.khosachnoi.R.anim.left_to_right);
						listRight.startAnimation(animation);
						listRight.setVisibility(View.INVISIBLE);
						return;
					}
				} else {
					newBook = (BookInfo) parent.getItemAtPosition(position);
				}

				// isTheSame is true only when both books are non-null and have equal ids. Example:
				// tapping book 42 twice in a row gives true on the second tap.
				boolean isTheSame = false;
				if (bookSelected != null && newBook != null) {
					if (bookSelected.getBookId() == newBook.getBookId()) {
						isTheSame = true;
					}
				}
				bookSelected = newBook;
				if (bookSelected != null) {
					// BOOK_ID is saved before any ad or navigation happens.
					SharedPreferences.Editor editor = sp.edit();
					editor.putInt("BOOK_ID", bookSelected.getBookId());
					editor.commit();

					// Check login
					if (sp.getInt("USER_ID", 0) > 0) {
						// For a signed-in user, the book is copied into the database once, keyed
						// by its id.
						if (!db.isBookInfoExists(bookSelected.getBookId())) {
							db.insertBookInfo(bookSelected);
						}
					}

					// define ratio
					ImageView img = (ImageView) v
							.findViewById(epapersmart.khosachnoi.R.id.list_image);
					// Ratio of the cover as drawn, read from the tapped row's image view. Example:
					// 120 wide by 180 high gives 1.5. A width of 0 gives Infinity or NaN, since
					// the division is on doubles.
					double w = img.getWidth();
					double h = img.getHeight();
					Cache.ratio = h / w;

					// Tinh toan quang cao
					if (mInterstitialAd != null
							&& mInterstitialAd.isLoaded()) {
						// When an interstitial is loaded, about half of the taps on a different
						// book show it. The book then opens from onAdClosed instead of here.
						if (isShowAds()) {
							if (isTheSame) {
								gotoKQ();
							} else {
								Intent intent = new Intent(context,
										PlayerService.class);
								// Stops PlayerService before the ad plays.
								stopService(intent);
								mInterstitialAd.show();
							}
						} else {
							gotoKQ();
						}
					} else {
						gotoKQ();
					}
				}
			}
		});

		listMain.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Any change of scroll state, including the start of a scroll, closes the drawer.
				closeList();
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});

		btnShowSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				layout1.setVisibility(View.GONE);
				layout2.setVisibility(View.VISIBLE);
			}
		});
		btnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// On the online tab the search goes to the server and the control bar returns. On
				// the device tab the stored list is filtered locally.
				if (selected.equals(CLOUD)) {
					searchByKeyword(txtSearch.getText().toString(), false);
					layout1.setVisibility(View.VISIBLE);
					layout2.setVisibility(View.GONE);
				} else
					searchByKeyword(txtSearch.getText().toString(), true);
				MyUtils.hideKeyboard(activity);
			}
		});
	}

	/**
	 * Opens PlayerTabActivity with bookSelected as the BOOK_INFO extra. Does nothing while no book
	 * is selected.
	 */
	private void gotoKQ() {
		// Start new activity
		if (bookSelected != null) {
			Intent intent = new Intent(activity, PlayerTabActivity.class);
			intent.putExtra("BOOK_INFO", bookSelected);
			startActivity(intent);
		}
	}

	/**
	 * Draws a number from 1 to 10 and shows the ad for odd numbers, which is 5 of the 10 values, a
	 * one-in-two chance. Example: 7 shows the ad, 4 does not.
	 */
	private boolean isShowAds() {
		boolean isShow = false;
		int min = 1;
		int max = 10;
		int number = new Random().nextInt(max) + min;

		if (number % 2 != 0) {
			isShow = true;
		}
		Log.d("TEST", "IS_SHOW_AD = " + isShow);
		return isShow;
	}

	/**
	 * Asks before deleting a stored book together with its audio records, bookmarks and downloaded
	 * files, then reloads the device list.
	 */
	private void confirmDelete(final BookInfo book) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("Xóa download");

		final TextView input = new TextView(context);
		input.setText("Xóa : " + book.getBookName() + "?");
		input.setPadding(10, 10, 10, 10);
		builder.setView(input);

		// The audio list is read before deletion because deleteAllBookAudioInfo removes the rows
		// that name the files to delete.
		final ArrayList<BookAudioInfo> audios = db
				.getListBookAudioInfo(book.getBookId());

		builder.setPositiveButton("Xóa",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						db.deleteAllBookAudioInfo(book.getBookId());
						db.deleteAllBookmarks(book.getBookId());
						db.deleteBookInfo(book.getBookId());

						for (BookAudioInfo item : audios) {
							AudioDownload.deleteFileExists(item.getFileName());
						}

						// Reloads the device tab's list so the deleted book disappears.
						getBooks(-1, true);
						Toast.makeText(context,
								"Xóa thành công " + book.getBookName(),
								Toast.LENGTH_SHORT).show();
					}
				});
		builder.setNegativeButton("Không",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Toast.makeText(context, "Bookmark đã hủy",
								Toast.LENGTH_SHORT).show();
						dialog.dismiss();
					}
				});
		builder.show();
	}

	private InitTask initTask;

	/**
	 * Starts a category load unless one is still running. A call made during a run is dropped.
	 */
	private void initRightList() {
		if (initTask == null) {
			initTask = new InitTask();
			initTask.execute();
		} else {
			if (initTask.getStatus() == AsyncTask.Status.FINISHED) {
				initTask = new InitTask();
				initTask.execute();
			}
		}
	}

	/**
	 * Toggles the drawer. If it is invisible, it becomes visible with the right-to-left animation;
	 * otherwise it is hidden with the left-to-right one. A missing animation resource is logged
	 * and the visibility still changes.
	 */
	private void controlShowList() {
		// Show and hide listView
		if (listRight != null && listRight.getVisibility() == View.INVISIBLE) {
			try {
				animation = AnimationUtils
						.loadAnimation(activity,
								epapersmart.khosachnoi.R.anim.right_to_left);
				listRight.startAnimation(animation);
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			}
			listRight.setVisibility(View.VISIBLE);
		} else {
			try {
				animation = AnimationUtils
						.loadAnimation(activity,
								epapersmart.khosachnoi.R.anim.left_to_right);
				listRight.startAnimation(animation);
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			}
			listRight.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Hides the drawer only when it is visible, so repeated calls from scroll events replay no
	 * animation.
	 */
	private void closeList() {
		if (listRight != null) {
			if (listRight.getVisibility() == View.VISIBLE) {
				animation = AnimationUtils.loadAnimation(activity,
						epapersmart.khosachnoi.R.anim.left_to_right);
				listRight.startAnimation(animation);
				listRight.setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	public void bottom2top(View v) {
	}

	@Override
	public void left2right(View v) {
		closeList();
	}

	@Override
	public void right2left(View v) {
	}

	@Override
	public void top2bottom(View v) {
	}

	private GetBooksTask bookTask;

	/**
	 * Unlike the other loaders, this cancels a running task and replaces it, so only the latest
	 * request binds its list. AsyncTask skips onPostExecute for a cancelled task.
	 */
	private void getBooks(int categoryID, boolean isGetFromDatabase) {
		if (bookTask == null) {
			bookTask = new GetBooksTask(isGetFromDatabase);
			bookTask.execute(categoryID);
		} else {
			if (bookTask.getStatus() != AsyncTask.Status.FINISHED)
				bookTask.cancel(true);
			bookTask = new GetBooksTask(isGetFromDatabase);
			bookTask.execute(categoryID);
		}
	}

	private GetBooksFavoriteTask favoriteTask;

	/**
	 * A request made while a favourite load is still running is dropped rather than queued.
	 */
	private void getBooksFavorite(int position) {
		if (favoriteTask == null) {
			favoriteTask = new GetBooksFavoriteTask();
			favoriteTask.execute(position);
		} else {
			if (favoriteTask.getStatus() == AsyncTask.Status.FINISHED) {
				favoriteTask = new GetBooksFavoriteTask();
				favoriteTask.execute(position);
			}
		}
	}

	private SearchTask searchTask;

	/**
	 * A blank or whitespace-only keyword shows a toast instead. Each call starts a new SearchTask
	 * without waiting for an earlier one.
	 */
	private void searchByKeyword(String keyword, boolean isGetFromDatabase) {
		if (!keyword.trim().equals("")) {
			if (searchTask == null) {
				searchTask = new SearchTask(isGetFromDatabase);
				searchTask.execute(keyword);
			} else {
				searchTask = new SearchTask(isGetFromDatabase);
				searchTask.execute(keyword);
			}
		} else {
			Toast.makeText(activity, "Vui lòng nhập từ khóa",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Set in InitTask.onPostExecute. The drawer click handler calls notifyDataSetChanged on it to
	 * redraw the selection.
	 */
	private AdapterCategory adapterCategory;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(
				epapersmart.khosachnoi.R.menu.activity_menu_app, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Items not handled here go to the superclass, and its result is returned.
		boolean result = true;
		switch (item.getItemId()) {
		case epapersmart.khosachnoi.R.id.menu_contact:
			contact();
			break;
		case epapersmart.khosachnoi.R.id.menu_about: {
			Intent intent = new Intent(this, AboutActivity.class);
			startActivity(intent);
			break;
		}
		case epapersmart.khosachnoi.R.id.menu_share: {
			String stringShare = "https://play.google.com/store/apps/details?id=epapersmart.khosachnoi";
			MyUtils.share(this, stringShare);
			break;
		}
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}

		return result;
	}

	/**
	 * Shows a contact dialog whose single button opens a mail composer through ACTION_SEND with a
	 * fixed recipient and subject.
	 */
	private void contact() {
		TextView tv = new TextView(activity);
		tv.setText(" Liên hệ với Cư sỉ Trần Văn Minh ");
		tv.setPadding(15, 15, 15, 15);
		new AlertDialog.Builder(this)
				.setTitle("Liên hệ")
				.setView(tv)
				.setNegativeButton("Email",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								String recipient = "lienhe@mail.example";

								Intent result = new Intent(Intent.ACTION_SEND);
								result.setType("plain/text");
								result.putExtra(Intent.EXTRA_EMAIL,
										new String[] { recipient });
								result.putExtra(Intent.EXTRA_SUBJECT,
										"Nhà hảo tâm Kho Sách Nói");
								result.putExtra(Intent.EXTRA_TEXT, "");

								startActivity(result);
							}
						}).show();

	}

	/**
	 * Any ACTION_LOGIN broadcast opens LoginActivity when no user is stored; it is ignored for a
	 * signed-in user.
	 */
	private void registerReceiver() {
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals(ACTION_LOGIN)) {
					if (sp.getInt("USER_ID", 0) == 0) {
						// Dang nhap
						Intent intent1 = new Intent(MainActivity.this,
								LoginActivity.class);
						startActivityForResult(intent1, REQUEST_CODE);
					}
				}
			}
		};
		registerReceiver(receiver, new IntentFilter(ACTION_LOGIN));
	}

	@Override
	public void onStart() {
		super.onStart();
		isExists = true;
		// Analytics tracking is started here and stopped in onStop, so the two calls stay paired.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		isExists = false;
		EasyTracker.getInstance(this).activityStop(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		// The banner is paused and resumed together with the activity.
		if (mAdView != null)
			mAdView.pause();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Redraws the current grid without reloading its data.
		if (adapterGrid != null)
			adapterGrid.notifyDataSetChanged();

		if (mAdView != null)
			mAdView.resume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases what onCreate set up: the receiver, the banner and the ad rotation timer.
		if (receiver != null)
			unregisterReceiver(receiver);
		if (mAdView != null)
			mAdView.destroy();
		if (timer != null)
			timer.cancel();
	}

	/**
	 * The in-house provider selects its image ads, and the AdMob provider a banner. Other ids,
	 * or no cached model, show no ads. Any exception is swallowed so that ad setup cannot stop
	 * onCreate.
	 */
	private void setUpQuangCao() {
		try {
			AdsProviderModel model = (AdsProviderModel) AdModUtils
					.loadListFromFile(this, AdModCache.OBJECT_ADSMOB);
			if (model != null) {
				int type = model.getProviderId();
				if (type == AdsProviderModel.PROVIDER_EPAPERSMART) {
					isAdmod = false;

					ArrayList<AdsModel> Ads = model.getAds();
					if (Ads == null || Ads.size() <= 0)
						return;

					setupEpapersmart(Ads);
				} else if (type == AdsProviderModel.PROVIDER_ADMOD) {
					isAdmod = true;

					String banner_ad_unit_id = "";

					ArrayList<AdmobAdUnitModel> AdmobAdUnits = model
							.getAdmobAdUnits();
					if (AdmobAdUnits.size() <= 0)
						return;

					// Only the last banner unit in the list is kept. Example: units banner A,
					// fullscreen B and banner C give C.
					for (int i = 0; i < AdmobAdUnits.size(); i++) {
						AdmobAdUnitModel m = AdmobAdUnits.get(i);
						if (m != null) {
							if (m.isIsBannerAd()) {
								banner_ad_unit_id = m.getAdUnitId();
							} else {
								// Fullbanner
								String fullscreen_ad_unit_id = m.getAdUnitId();
							}
						}
					}

					// With no banner id, the ad area is left as laid out.
					if (!TextUtils.isEmpty(banner_ad_unit_id)) {
						setupAdmod(banner_ad_unit_id);
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void setUpQuangCaoDebug() {
		try {
			AdsProviderModel model = (AdsProviderModel) AdModUtils
					.loadListFromFile(this, AdModCache.OBJECT_ADSMOB);
			if (model != null) {
				isAdmod = true;

				String banner_ad_unit_id = "ca-app-pub-3940256099942544/6300978111";
				String fullscreen_ad_unit_id = "ca-app-pub-3940256099942544/1033173712";

				if (!TextUtils.isEmpty(banner_ad_unit_id)) {
					setupAdmod(banner_ad_unit_id);
				}
				if (!TextUtils.isEmpty(fullscreen_ad_unit_id)) {
					setupAdmodFullBanner(fullscreen_ad_unit_id);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Adds a standard-size banner to the ad container. The container is made visible only in
	 * onAdLoaded.
	 */
	private void setupAdmod(String banner_ad_unit_id) {
		linear = (LinearLayout) findViewById(epapersmart.khosachnoi.R.id.linearAdmod);
		mAdView = new AdView(context);
		mAdView.setAdUnitId(banner_ad_unit_id);
		mAdView.setAdSize(AdSize.BANNER);
		linear.addView(mAdView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);

		mAdView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				linear.setVisibility(View.VISIBLE);
				super.onAdLoaded();
			}
		});
	}

	/**
	 * The interstitial is reloaded each time it closes, and closing it opens the selected book.
	 */
	private void setupAdmodFullBanner(String banner_ad_unit_id) {
		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId(banner_ad_unit_id);

		mInterstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				requestNewInterstitial();
				gotoKQ();
			}
		});

		requestNewInterstitial();
	}

	private void requestNewInterstitial() {
		AdRequest adRequest = new AdRequest.Builder().build();
		if (mInterstitialAd != null)
			mInterstitialAd.loadAd(adRequest);
	}

	/**
	 * Shows the image ads in rotation. The container starts hidden, and the Handler fills and
	 * shows it on each timer tick while online.
	 */
	private void setupEpapersmart(ArrayList<AdsModel> list) {
		itemNumber = -1;
		Ads = list;

		linear = (LinearLayout) findViewById(epapersmart.khosachnoi.R.id.linearAdmod);
		linear.setVisibility(View.GONE);
		image = new SmartImageView(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				(int) getResources().getDimension(
						epapersmart.khosachnoi.R.dimen.ad_width),
				(int) getResources().getDimension(
						epapersmart.khosachnoi.R.dimen.ad_height));
		params.gravity = Gravity.CENTER;
		image.setLayoutParams(params);
		linear.addView(image);

		// gan du lieu
		timer = new Timer();
		// The first tick comes after 2 seconds and then every 5 seconds. Ticks run on the Timer
		// thread and are passed to handler.
		timer.schedule(new ScheduledTaskWithHandeler(), 2000, 5 * 1000);
	}

	class ScheduledTaskWithHandeler extends TimerTask {

		@Override
		public void run() {
			handler.sendEmptyMessage(0);
		}
	}

	/**
	 * Loads the drawer categories from the database first, and from the server only when the
	 * database holds none, then selects the remembered position.
	 */
	private class InitTask extends AsyncTask<Void, Void, Void> {

		private MyProgressDialog dialog;
		private boolean isShowNotify = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new MyProgressDialog(activity);
			dialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// categories is replaced on the background thread. With an empty database and no
			// connection, it stays empty and isShowNotify is set.
			categories = db.getListBookCategoryInfo();
			if (categories.size() == 0) {
				if (MyUtils.checkInternetConnection(activity)) {
					String token = services.GetToken();
					String key = MyUtils.getKey(Cache.USERNAME, Cache.PASSWORD,
							token);

					// Server categories are saved, skipping ids already present, so the next run
					// reads them from the database.
					categories = services.GetBookCategoryList_Level_2(key);

					if (categories.size() > 0) {
						for (BookCategoryInfo item : categories) {
							if (!db.isBookCategoryInfoExists(item
									.getBookCategoryId())) {
								db.insertBookCategoryInfo(item);
							}
						}
					}
				} else {
					isShowNotify = true;
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// Show list
			if (categories.size() > 0) {
				// The list is bound only while online. Offline, the dialog is dismissed and no
				// books are loaded.
				if (MyUtils.checkInternetConnection(activity)) {
					adapterCategory = new AdapterCategory(activity, categories);
					listRight.setAdapter(adapterCategory);

					// Same dispatch as the drawer click: positions 0 to 2 load the favourite
					// lists, and the others load by category id.
					switch (Cache.positionCategorySelected) {
					case 0: {
						getBooksFavorite(Cache.positionCategorySelected);
						break;
					}
					case 1: {
						getBooksFavorite(Cache.positionCategorySelected);
						break;
					}
					case 2: {
						getBooksFavorite(Cache.positionCategorySelected);
						break;
					}
					default: {
						int categoryID = categories.get(
								Cache.positionCategorySelected)
								.getBookCategoryId();
						getBooks(categoryID, false);
						break;
					}
					}
				}
			}
			dialog.dismiss();
			if (isShowNotify) {
				MyUtils.showThongBao(activity);
			}

		}
	}

	/**
	 * Loads either all stored books or one category from the server into the shared fields, then
	 * binds a new AdapterGridView.
	 */
	private class GetBooksTask extends AsyncTask<Integer, Void, Void> {
		private ProgressDialog dialog;
		boolean isGetFromDatabase = true;

		public GetBooksTask(boolean isGetFromDatabase) {
			this.isGetFromDatabase = isGetFromDatabase;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new ProgressDialog(context);
			dialog.setMessage("Đang đọc dữ liệu...");
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
			// Clears the list for the duration of the load.
			listMain.setAdapter(null);
		}

		@Override
		protected Void doInBackground(Integer... params) {
			if (isGetFromDatabase) {
				// Reads every stored book, whatever category id was passed.
				bookInfosOffline = db.getListBookInfo(-1);
			} else {
				int categoryID = params[0];

				// Skips the network call when the list already holds this category. Example:
				// choosing category 7 twice in a row reuses the loaded list.
				boolean isQuery = true;
				if (bookInfosOnline.size() > 0) {
					if (categoryID == categoryIdOnline) {
						isQuery = false;
					}
				}

				if (isQuery) {
					// Offline, bookInfosOnline keeps its previous contents, which are shown again.
					if (MyUtils.checkInternetConnection(activity)) {
						String token = services.GetToken();
						String key = MyUtils.getKey(Cache.USERNAME,
								Cache.PASSWORD, token);
						// Requests page 1 with up to 100 books.
						bookInfosOnline = services.GetBookListByCategory(
								categoryID, 1, 100, key);
						categoryIdOnline = categoryID;
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			dialog.dismiss();
			super.onPostExecute(result);
			if (isGetFromDatabase) {
				adapterGrid = new AdapterGridView(activity, bookInfosOffline);
				listMain.setAdapter(adapterGrid);
			} else {
				adapterGrid = new AdapterGridView(activity, bookInfosOnline);
				listMain.setAdapter(adapterGrid);
			}
		}
	}

	/**
	 * Loads one of the three server lists for drawer positions 0, 1 and 2, with 20 books each.
	 */
	private class GetBooksFavoriteTask extends AsyncTask<Integer, Void, Void> {

		private ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new ProgressDialog(context);
			dialog.setMessage("Đang đọc dữ liệu...");
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
		}

		@Override
		protected Void doInBackground(Integer... params) {
			int position = params[0];
			if (MyUtils.checkInternetConnection(activity)) {
				String token = services.GetToken();
				String key = MyUtils.getKey(Cache.USERNAME, Cache.PASSWORD,
						token);
				// Reset so a later category load never mistakes this list for a cached category.
				categoryIdOnline = -1;
				// Any other position leaves bookInfosOnline unchanged.
				switch (position) {
				case 0: {
					bookInfosOnline = services.GetHotBook(1, 20, key);
					break;
				}
				case 1: {
					bookInfosOnline = services.GetTopViewBook(1, 20, key);
					break;
				}
				case 2: {
					bookInfosOnline = services.GetTopLikeBook(1, 20, key);
					break;
				}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Binding and dismissal are wrapped separately so that a failure in one does not skip
			// the other.
			try {
				adapterGrid = new AdapterGridView(activity, bookInfosOnline);
				listMain.setAdapter(adapterGrid);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			// Dismiss dialog
			try {
				if (dialog != null)
					dialog.dismiss();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Filters the stored books by keyword, or asks the server, then binds the result only if it is
	 * non-empty.
	 */
	private class SearchTask extends AsyncTask<String, Void, Void> {
		private ProgressDialog dialog;

		boolean isGetFromDatabase = true;

		public SearchTask(boolean isGetFromDatabase) {
			this.isGetFromDatabase = isGetFromDatabase;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new ProgressDialog(context);
			dialog.setMessage("Đang đọc dữ liệu...");
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
		}

		@Override
		protected Void doInBackground(String... params) {
			String keyword = params[0];
			try {
				if (isGetFromDatabase) {
					bookInfosOffline = db.getListBookInfo(-1);
					// Removing at index i shifts the next book into slot i, so i is stepped back
					// to test that slot too. Book names and the keyword are compared after
					// getUnsignedString and lower-casing.
					for (int i = 0; i < bookInfosOffline.size(); i++) {
						BookInfo b = bookInfosOffline.get(i);
						if (!MyUtils.getUnsignedString(b.getBookName())
								.toLowerCase().contains(MyUtils.getUnsignedString(keyword).toLowerCase())) {
							// Loai bo phan tu
							bookInfosOffline.remove(b);
							i--;
						}
					}
				} else {
					// The server search returns page 1 with up to 20 books.
					if (MyUtils.checkInternetConnection(activity)) {
						String token = services.GetToken();
						String key = MyUtils.getKey(Cache.USERNAME,
								Cache.PASSWORD, token);
						bookInfosOnline = services.GetBookListBySearchKeyword(
								keyword, 1, 20, key);
						categoryIdOnline = -1;
					}
				}
			} catch (Exception ex) {
				// Any exception is logged, and onPostExecute still runs with whatever lists are
				// current.
				ex.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (isGetFromDatabase) {
				if (bookInfosOffline.size() > 0) {
					adapterGrid = new AdapterGridView(activity,
							bookInfosOffline);
					listMain.setAdapter(adapterGrid);
				} else {
					// When nothing is found, the previous list stays on screen.
					Toast.makeText(activity, "Không tìm thấy!", Toast.LENGTH_SHORT).show();
				}
			} else {
				if (bookInfosOnline.size() > 0) {
					adapterGrid = new AdapterGridView(activity, bookInfosOnline);
					listMain.setAdapter(adapterGrid);
				} else {
					Toast.makeText(activity, "Không tìm thấy!", Toast.LENGTH_SHORT).show();
				}
			}
			dialog.dismiss();
		}
	}

	/**
	 * Starts only with a connection, and not while an earlier check is still running.
	 */
	private void getAdsAndCheckAppVersion() {
		if (MyUtils.checkInternetConnection(this)) {
			if (taskGetAppVersion == null) {
				taskGetAppVersion = new GetAppVersionTask();
				taskGetAppVersion.execute();
			} else {
				if (taskGetAppVersion.getStatus() == AsyncTask.Status.FINISHED) {
					taskGetAppVersion = new GetAppVersionTask();
					taskGetAppVersion.execute();
				}
			}
		}
	}

	/**
	 * Fetches the server's version record, stores it under APP_VERSION and passes it to
	 * showDialogUpdate. The version reaches onPostExecute through av rather than the task result,
	 * and av stays null when the call fails or reports an error code.
	 */
	public class GetAppVersionTask extends
			AsyncTask<Void, Void, ReturnResult> {
		AppVersionModel av;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected ReturnResult doInBackground(Void... voids) {
			ReturnResult returnResultAdsList = null;
			// check version
			ReturnResult returnResultAppVersion = services.getAppVersion();
			// Proceeds only for a non-null result with error code 0 and non-null data.
			if (returnResultAppVersion != null) {
				if (returnResultAppVersion.getErrorCode() == 0) {
					if (returnResultAppVersion.getData() != null) {
						av = (AppVersionModel) returnResultAppVersion.getData();
						// luu version
						SharedPreferences.Editor editor = sp.edit();
						editor.putInt("APP_VERSION", av.getVersion());
						editor.commit();
					}
				}
			}
			return returnResultAdsList;
		}

		@Override
		protected void onPostExecute(ReturnResult objAdmob) {
			super.onPostExecute(objAdmob);
			showDialogUpdate(av);
		}
	}

	/**
	 * Returns the installed versionCode, or 0 if the package lookup fails.
	 */
	public int getVersion() {
		int version = 0;
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			version = pInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e1) {
		}
		return version;
	}

	/**
	 * Offers an update only when the server version is positive and higher than the installed one.
	 * Example: server 12 with installed 10 shows the dialog; server 10 shows nothing.
	 */
	private void showDialogUpdate(AppVersionModel version) {
		if (version != null) {
			if (version.getVersion() > 0) {
				int currrentVersion = getVersion();

				if (version.getVersion() <= currrentVersion)
					return;

				// A required update gets a dialog with only the update button and no outside-touch
				// dismissal. The optional one adds an exit button and can be closed by an outside
				// touch.
				if (version.isNeedUpdate()) {
					// Alert dialog
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
							context);
					alertDialogBuilder.setTitle(epapersmart.khosachnoi.R.string.notify);
					alertDialogBuilder.setMessage(epapersmart.khosachnoi.R.string.confirm_update_notify).setCancelable(false)
							.setPositiveButton(epapersmart.khosachnoi.R.string.update, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									// Opens the store listing for this package by its market URI.
									Uri marketUri = Uri.parse("market://details?id=" + getPackageName());
									Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
									startActivity(marketIntent);
									dialog.dismiss();
								}
							});
					AlertDialog alertDialog = alertDialogBuilder.create();
					alertDialog.setCanceledOnTouchOutside(false);
					alertDialog.show();
				} else {
					// Alert dialog
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
							context);
					alertDialogBuilder.setTitle(epapersmart.khosachnoi.R.string.notify);
					alertDialogBuilder.setMessage(epapersmart.khosachnoi.R.string.confirm_update_notify).setCancelable(false)
							.setPositiveButton(epapersmart.khosachnoi.R.string.update, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									Uri marketUri = Uri.parse("market://details?id=" + getPackageName());
									Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
									startActivity(marketIntent);
									dialog.dismiss();
								}
							}).setNegativeButton(epapersmart.khosachnoi.R.string.exit, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.cancel();
								}
							});
					AlertDialog alertDialog = alertDialogBuilder.create();
					alertDialog.setCanceledOnTouchOutside(true);
					alertDialog.show();
				}
			}
		}
	}
}
