/*
 * Lists the books of one category in a grid beside a category list that slides in and out.
 * onCreate starts InitTask, which reads categories from the local database or, when none are
 * stored and the device is online, fetches and stores them. It then loads the books of the
 * category at Cache.positionPlaylistSelected through getBooks. GetBooksTask fetches that
 * category's books online or reads stored books offline and puts them in the grid. Choosing a
 * category reloads the grid; choosing a book stores it if new and opens PlayerUIActivity with it
 * under "BOOK_INFO".
 */
package android.vsoft.khosachnoi;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.vsoft.khosachnoi.adapters.AdapterCategory;
import android.vsoft.khosachnoi.adapters.AdapterGridView;
import android.vsoft.khosachnoi.cache.Cache;
import android.vsoft.khosachnoi.database.Database;
import android.vsoft.khosachnoi.objects.BookCategoryInfo;
import android.vsoft.khosachnoi.objects.BookInfo;
import android.vsoft.khosachnoi.player.PlayerUIActivity;
import android.vsoft.khosachnoi.swipe.ActivitySwipeDetector;
import android.vsoft.khosachnoi.swipe.SwipeInterface;
import android.vsoft.khosachnoi.utils.MyUtils;
import android.vsoft.khosachnoi.webservices.WebServices;
import android.vsoft.khosachnoi.widgets.MyProgressDialog;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import epapersmart.khosachnoi.R;

import java.util.ArrayList;

public class ListActivity extends Activity implements SwipeInterface {

	public static final String TAG = "MainActivity";
	/**
	 * True only between onStart and onStop of this screen; being static, it is shared by every
	 * instance.
	 */
	public static boolean isExists = false;
	private WebServices services;
	private ListView listMain, listRight;
	private ImageView btnShowHide;
	private AdapterGridView adapterGrid;
	private AdapterCategory adapterCategory;
	private InitTask initTask;
	private Activity activity;
	private ArrayList<BookCategoryInfo> categories = new ArrayList< BookCategoryInfo>();

	private ArrayList<BookInfo> bookInfos = new ArrayList<BookInfo>();
 
	private Animation animation;
	private Database db;
	private SharedPreferences sp;
	
 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_playlist);
		activity = this;
		services = new WebServices(this);
		sp = activity.getSharedPreferences("MyFileRef",
				MODE_PRIVATE);
		db = Database.getInstance(activity);
		btnShowHide = (ImageView) findViewById(R.id.btnShowHide);
		listMain = (ListView) findViewById(R.id.listMain);
		listMain.setOnTouchListener(new ActivitySwipeDetector(this));
		listRight = (ListView) findViewById(R.id.listRight);
		 
		init();
		// InitTask's onPostExecute runs on the UI thread only after onCreate returns, so it reads
		// this 0 and loads the first category.
		Cache.positionPlaylistSelected = 0;

		listRight.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Tapping the category already selected does nothing; offline, a notice is shown
				// and the selection and highlight stay as they were.
				if (Cache.positionPlaylistSelected != position) {
					if (MyUtils.checkInternetConnection(activity)) {
						Cache.positionPlaylistSelected = position;
						adapterCategory.notifyDataSetChanged();
						// The list can only be tapped while it is visible, so this toggle slides
						// it away.
						controlShowList();
						int categoryID = categories.get(position)
								.getBookCategoryId();
						getBooks(categoryID);
						
					} else {
						MyUtils.showThongBao(activity);
					}
				}
			}
		});
		btnShowHide.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) { 
				controlShowList();

			}
		});

		listMain.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The book is read from the grid shown, which an empty result leaves in place.
				BookInfo book = (BookInfo) parent.getItemAtPosition(position);
				if (book != null) {
					// insert record
					if (!db.isBookInfoExists(book.getBookId()))
						db.insertBookInfo(book);
					Intent intent = new Intent(activity, PlayerUIActivity.class);
					intent.putExtra("BOOK_INFO", book);
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * A new InitTask starts only if none exists or the last one has finished; a call made while
	 * one runs is dropped.
	 */
	private void init() { 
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
	 * Toggles the category list: when hidden it slides in with right_to_left, otherwise it slides
	 * out with left_to_right and becomes invisible.
	 */
	private void controlShowList() {
		if (listRight.getVisibility() == View.INVISIBLE) {
			animation = AnimationUtils.loadAnimation(activity,  R.anim.right_to_left);
			listRight.startAnimation(animation);
			listRight.setVisibility(View.VISIBLE);
		} else {
			animation = AnimationUtils.loadAnimation(activity,  R.anim.left_to_right);
			listRight.startAnimation(animation);
			listRight.setVisibility(View.INVISIBLE);
		}

	}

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
 

				// Runs off the UI thread and replaces the shared categories list that
				// onPostExecute and the category click listener index.
				categories = db.getListBookCategoryInfo();

			 	 if (categories.size() == 0) {
					if (MyUtils.checkInternetConnection(activity)) {

						// Each web call needs a key built from the fixed Cache credentials and a
						// fresh token.
						String token = services.GetToken();
						String key = MyUtils.getKey(Cache.USERNAME,
								Cache.PASSWORD, token);
						categories = services
								.GetBookCategoryList_Level_2(key);
						if (categories.size() > 0) {
							
							// Only categories whose id is not already stored are inserted.
							for (BookCategoryInfo item : categories) {
								if (!db.isBookCategoryInfoExists(item
										.getBookCategoryId()))
									db.insertBookCategoryInfo(item);
							}
						}

					} else {
						// This is the offline case with nothing stored; the notice must wait for
						// onPostExecute, which runs on the UI thread.
						isShowNotify = true;
					}
				}
			  

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// With no categories, neither list gets an adapter and no books load, but the dialog
			// is still dismissed.
			if (categories.size()>0) {
				adapterCategory = new AdapterCategory(activity, categories);
				listRight.setAdapter(adapterCategory); 
				int categoryID = categories.get(Cache.positionPlaylistSelected).getBookCategoryId();
				getBooks(categoryID);
				
			}
			dialog.dismiss();
			if (isShowNotify) {
				MyUtils.showThongBao(activity);
			}
		}
	}

	@Override
	public void left2right(View v) {
		controlShowList();
	}

	@Override
	public void right2left(View v) {

	}

	@Override
	public void top2bottom(View v) {

	}

	@Override
	public void bottom2top(View v) {

	}
	 

	private GetBooksTask bookTask;

	/**
	 * This uses the same guard as init: while a GetBooksTask runs, a request for another category
	 * is dropped, not queued.
	 */
	private void getBooks(int categoryID) {

		if (bookTask == null) {
			bookTask = new GetBooksTask();
			bookTask.execute(categoryID);
		} else {
			if (bookTask.getStatus() == AsyncTask.Status.FINISHED) {
				bookTask = new GetBooksTask();
				bookTask.execute(categoryID);
			}
		}
	}

	private class GetBooksTask extends AsyncTask<Integer, Void, Void> {
		private MyProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new MyProgressDialog(activity);
			dialog.show();
		}

		@Override
		protected Void doInBackground(Integer... params) {
			int categoryID = params[0];
			if (MyUtils.checkInternetConnection(activity)) {

				String token = services.GetToken();
				String key = MyUtils.getKey(Cache.USERNAME, Cache.PASSWORD,
						token);
				bookInfos = services.GetBookListByCategory(categoryID, 1,
						100, key);
			} else {
				//offline
				bookInfos = db.getListBookInfo(-1);
				
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Each non-empty result gets a new adapter rather than updating the old one.
			if (bookInfos.size() > 0) {
				adapterGrid = new AdapterGridView(activity, bookInfos);
				listMain.setAdapter(adapterGrid);
			} 
			
			dialog.dismiss();
		}
	}

	@Override
	protected void onStart() { 
		super.onStart();
		isExists =true;
	}

	@Override
	protected void onStop() { 
		super.onStop();
		isExists =false;
	}
}
