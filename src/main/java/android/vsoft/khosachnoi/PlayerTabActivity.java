/*
 * Shows a four-tab pager for the book passed in the launching intent under "BOOK_INFO", with one
 * PlayerTabFragment per tab title. A receiver registered for two broadcasts either closes the
 * activity or jumps back to the first tab. When the device is online, it reads a cached ad
 * provider and fills the same layout container with either an AdMob banner or a rotating series of
 * image ads. The rotation is driven by a Timer whose task only posts to a Handler, so view updates
 * happen on the handler's thread. onDestroy cancels the timer, unregisters the receiver and
 * destroys the banner.
 */
package android.vsoft.khosachnoi;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.vsoft.khosachnoi.admob.AdModCache;
import android.vsoft.khosachnoi.admob.AdModUtils;
import android.vsoft.khosachnoi.objects.BookInfo;
import android.vsoft.khosachnoi.objects.ads.AdmobAdUnitModel;
import android.vsoft.khosachnoi.objects.ads.AdsModel;
import android.vsoft.khosachnoi.objects.ads.AdsProviderModel;
import android.vsoft.khosachnoi.utils.MyUtils;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.loopj.android.image.SmartImageView;
import com.viewpagerindicator.TabPageIndicator;

import epapersmart.khosachnoi.R;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class PlayerTabActivity extends FragmentActivity {
	private Activity activity = this;
	public final static String ACTION_GO_TO_PLAYER = "ACTION_GO_TO_PLAYER";
	public final static String ACTION_FINISH = "ACTION_FINISH_PlayerTabActivity";
	private BroadcastReceiver receiver = null;

	private ViewPager pager;
	private TabPageIndicator indicator;
	/**
	 * Tab titles; the adapter maps each pager position to one entry and hands the same string to
	 * its fragment.
	 */
	public final static String[] CONTENT = new String[] { "Đang phát", "Chi tiết",
			"Các chương", "Đánh dấu" };
	private BookInfo book;

	private AdView mAdView;
	private LinearLayout linear;
	private boolean isAdmod = true;
	private SmartImageView image;
	/**
	 * List the handler rotates through; setupEpapersmart replaces it, and until then it is empty.
	 */
	ArrayList<AdsModel> Ads = new ArrayList<AdsModel>();
	private Timer timer;
	/**
	 * Index of the image ad currently shown; setupEpapersmart resets it to -1 so the first tick
	 * lands on 0.
	 */
	private int itemNumber;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tabs);

		Bundle b = this.getIntent().getExtras();
		if (b != null) {
			book = (BookInfo) b.getSerializable("BOOK_INFO");
			// Without a book no pager is built and no receiver is registered, so receiver stays
			// null and onDestroy skips unregistering; ad setup below still runs.
			if (book != null) {
				FragmentPagerAdapter adapter = new TabPlayerAdapter(
						getSupportFragmentManager());

				pager = (ViewPager) findViewById(R.id.pager);
				pager.setAdapter(adapter);
				// With four tabs, a limit of 4 keeps every fragment attached while the user
				// swipes.
				pager.setOffscreenPageLimit(4);

				indicator = (TabPageIndicator) findViewById(R.id.indicator);
				indicator.setViewPager(pager);

				registerReceiver();
			} else {
				Toast.makeText(getApplicationContext(), "Not found book",
						Toast.LENGTH_SHORT).show();
			}
		}

		if (MyUtils.checkInternetConnection(activity)) {
			// The background step returns at once; the ad setup happens in onPreExecute, which
			// runs on the calling thread before it, so views can be touched there.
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
	}

	private void registerReceiver() {
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// One receiver is registered under two filters, so it checks the action itself.
				if (intent.getAction().equals(PlayerTabActivity.ACTION_FINISH)) {
					PlayerTabActivity.this.finish();
				}
				if (intent.getAction()
						.equals(PlayerTabActivity.ACTION_GO_TO_PLAYER)) {
					// indicator is set before registerReceiver is called, so it is non-null here.
					indicator.setCurrentItem(0);
				}
			}
		};

		registerReceiver(receiver,
				new IntentFilter(PlayerTabActivity.ACTION_GO_TO_PLAYER));

		registerReceiver(receiver,
				new IntentFilter(PlayerTabActivity.ACTION_FINISH));
	}

	@Override
	public void onPause() {
		if (mAdView != null)
			mAdView.pause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mAdView != null)
			mAdView.resume();
	}

	/** Called before the activity is destroyed. */
	@Override
	protected void onDestroy() {
		if (receiver != null)
			unregisterReceiver(receiver);
		if (mAdView != null)
			mAdView.destroy();
		// Cancelling stops the timer from posting further ticks to the handler after the activity
		// is gone.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Picks the ad source from the cached provider: the image-ad provider starts the rotation, the
	 * AdMob provider loads a banner with the first ad unit id, and a null provider or any other id
	 * shows no ads.
	 */
	private void setUpQuangCao() {
		String ADMOB_AD_UNIT_ID = "";
		AdsProviderModel provider = (AdsProviderModel) AdModUtils
				.loadListFromFile(this, AdModCache.OBJECT_ADSMOB);
		if (provider != null) {
			int provider_id = provider.getProviderId();
			if (provider_id == AdsProviderModel.PROVIDER_EPAPERSMART) {
				isAdmod = false;
				// This local list shadows the field; setupEpapersmart stores it into the field.
				ArrayList<AdsModel> Ads = provider.getAds();
				if (Ads != null && Ads.size() > 0) {
					setupEpapersmart(Ads);
				}
			} else if (provider_id == AdsProviderModel.PROVIDER_ADMOD) {
				isAdmod = true;
				ArrayList<AdmobAdUnitModel> AdmobAdUnits = provider
						.getAdmobAdUnits();
				if (AdmobAdUnits.size() > 0) {
					ADMOB_AD_UNIT_ID = AdmobAdUnits.get(0).getAdUnitId();
					if (!TextUtils.isEmpty(ADMOB_AD_UNIT_ID)) {
						setupAdmod(ADMOB_AD_UNIT_ID);
					}
				}
			}
		}
	}

	/**
	 * The container stays hidden until onAdLoaded makes it visible, so a failed load never shows
	 * an empty strip.
	 */
	private void setupAdmod(String banner_ad_unit_id) {
		linear = (LinearLayout) findViewById(R.id.linearAdmod);
		mAdView = new AdView(this);
		mAdView.setAdUnitId(banner_ad_unit_id);
		mAdView.setAdSize(AdSize.BANNER);
		mAdView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				linear.setVisibility(View.VISIBLE);
			}
		});
		linear.addView(mAdView);
		linear.setVisibility(View.GONE);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
	}

	/**
	 * The first tick fires after 2 s and then every 6 s; with three ads, indices 0, 1, 2, 0 appear
	 * at 2 s, 8 s, 14 s and 20 s.
	 */
	private void setupEpapersmart(ArrayList<AdsModel> Ads) {
		itemNumber = -1;
		this.Ads = Ads;
		linear = (LinearLayout) findViewById(R.id.linearAdmod);
		linear.setVisibility(View.GONE);
		image = new SmartImageView(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				(int) (getResources().getDimension(R.dimen.ad_width)),
				(int) (getResources().getDimension(R.dimen.ad_height)));
		params.gravity = Gravity.CENTER;
		image.setLayoutParams(params);
		linear.addView(image);
		timer = new Timer();
		timer.schedule(new ScheduledTaskWithHandeler(), 2000, 6000);
	}

	/**
	 * On each tick, shows the container and advances to the next ad when online; offline, it hides
	 * the container and leaves the index unchanged.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (MyUtils.checkInternetConnection(activity)) {
				linear.setVisibility(View.VISIBLE);
				// Wraps around: with three ads and itemNumber 2, 3 < 3 fails and the index resets
				// to 0.
				if ((itemNumber + 1) < Ads.size()) {
					itemNumber += 1;
				} else {
					itemNumber = 0;
				}

				final AdsModel model = Ads.get(itemNumber);
				if (model != null) {
					// Only image ads are shown: the content is loaded as an image URL, and a
					// click opens the link in a browser. Other types leave the previous image in
					// place.
					if (model.getAdTypeId() == AdsModel.AD_TYPE_IMAGE) {
						image.setImageUrl(model.getContent());
						image.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent browserIntent = new Intent(
										Intent.ACTION_VIEW, Uri.parse(model
												.getLinkUrl()));
								startActivity(browserIntent);
							}
						});
					}
				}
			} else {
				linear.setVisibility(View.GONE);
			}
		}
	};

	/**
	 * run executes on the timer's own thread; it only posts an empty message, so the handler does
	 * the view work.
	 */
	class ScheduledTaskWithHandeler extends TimerTask {
		@Override
		public void run() {
			handler.sendEmptyMessage(0);
		}
	}

	/**
	 * Creates one fragment per tab with its title and the current book; the modulo keeps the title
	 * index inside CONTENT.
	 */
	class TabPlayerAdapter extends FragmentPagerAdapter {

		public TabPlayerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return PlayerTabFragment.newInstance(
					CONTENT[position % CONTENT.length], book);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return CONTENT[position % CONTENT.length].toUpperCase();
		}

		@Override
		public int getCount() {
			return CONTENT.length;
		}
	}
}
