/*
 * Runs the startup screen. onCreate sorts the display by its diagonal into a SIZE_SCREEN class in
 * the "MyFileRef" preferences, stores a default user, starts a background fetch of ad settings
 * into a file, and sets up a full-screen AdMob ad from the settings already in that file. Three
 * paths lead on to MainActivity through goToKQ: a 10-second timer, the ad's listener when the ad
 * fails or closes, and onResume after a pause. interstitialCanceled stops a late ad from showing,
 * and goToKQ's isFinishing check lets only the first path open the next screen.
 */
package android.vsoft.khosachnoi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.vsoft.khosachnoi.admob.AdModCache;
import android.vsoft.khosachnoi.admob.AdModUtils;
import android.vsoft.khosachnoi.cache.Cache;
import android.vsoft.khosachnoi.objects.ads.AdmobAdUnitModel;
import android.vsoft.khosachnoi.objects.ads.AdsModel;
import android.vsoft.khosachnoi.objects.ads.AdsProviderModel;
import android.vsoft.khosachnoi.objects.ads.ReturnResult;
import android.vsoft.khosachnoi.utils.FontsOverride;
import android.vsoft.khosachnoi.utils.MyUtils;
import android.vsoft.khosachnoi.webservices.WebServices;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.loopj.android.image.SmartImageView;

import epapersmart.khosachnoi.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class LoadingActivity extends Activity {

	public static final String LOGIN_BY_FACEBOOK = "LOGIN_BY_FACEBOOK";
	public static final String LOGIN_BY_GOOGLE = "LOGIN_BY_GOOGLE";
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;
	private boolean isLogin = false;
	private int widthScreen, heightScreen, orientation, densityDPI;
	int widthImage, heightImage;

	private ImageView image;
	private float density;
	private File cacheDir;
	private Timer waitTimer;
	private MediaPlayer mp;
	private Context context = this;
	int itemNumber;
	AdView mAdView;
	Timer timer;
	 
	RelativeLayout relaAdsMob;
	SmartImageView imageAdsMob;
	ArrayList<AdsModel> Ads = new ArrayList<AdsModel>();
	/**
	 * Static so that requestNewInterstitial can reach it from other screens; it is null until
	 * setupAdmodFullBanner runs and again after onDestroy.
	 */
	public static InterstitialAd mInterstitialAd;
	public static String android_id = "";
	/**
	 * Set once the timer fires or the screen pauses; after that, onAdLoaded no longer shows the
	 * ad, and onResume moves on unless an ad is loaded.
	 */
	private boolean interstitialCanceled = false;

	/**
	 * Streams the fixed URL through mp on the music stream; playback starts in the prepared
	 * listener, and setup errors are only printed.
	 */
	private void testYoutube() {
		String url ="https://r8---sn-8pxuuxa-nbol7.googlevideo.com/videoplayback?signature=C2CF17A28989EF617EA07C1EAAC9DDEF063D155C.ACA43DDA54024F9AD67DA6CCDFFF015025D3E7A9&source=youtube&upn=QTiNPweSPTA&ipbits=0&pcm2cms=yes&fexp=9408086%2C9408494%2C9412858%2C9416126%2C9418405%2C9419452%2C9419542%2C9420452%2C9422596%2C9423662%2C9426472%2C9426484%2C9426538%2C9427000%2C9427159&lmt=1453126757665196&sparams=dur%2Cid%2Cinitcwndbps%2Cip%2Cipbits%2Citag%2Clmt%2Cmime%2Cmm%2Cmn%2Cms%2Cmv%2Cpcm2cms%2Cpl%2Crequiressl%2Csource%2Cupn%2Cexpire&mn=sn-8pxuuxa-nbol7&ip=203.0.113.230&mm=31&requiressl=yes&ms=au&itag=17&pl=20&mt=1453532938&dur=2761.084&id=o-AN7Vnj7KtdkzIOFTQGP6DYDFb9wlTxW4Y2XKx7QbO3Ik&mime=video%2F3gpp&initcwndbps=1628750&expire=1453554653&sver=3&mv=m&key=yt6";
		 
		mp = new MediaPlayer();
		mp.reset();
		mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
 
		try {

			mp.setDataSource(url);
			mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer mp) {
					
					mp.start();
				}
			});
			// Returns at once and prepares in the background, so start has to wait for the
			// listener.
			mp.prepareAsync();
		} catch (IllegalArgumentException e) {
			 
			e.printStackTrace();
		} catch (SecurityException e) {
 
			e.printStackTrace();
		} catch (IllegalStateException e) {
 
			e.printStackTrace();
		} catch (IOException e) { 
			e.printStackTrace();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// the ad and its listener hold this screen, so they are let go with it
		mInterstitialAd = null;
		// mp is set only by testYoutube, so it may be null here.
		if (mp != null) {
			mp.stop();
			mp.release();
			mp = null;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String font ="fonts/StreetSlab.ttf";
		FontsOverride.setDefaultFont(this, "MONOSPACE", font);
		setContentView(R.layout.layout_startup_screen);
		image = (ImageView)findViewById(R.id.imageView1); 

		widthScreen = getWindowManager().getDefaultDisplay().getWidth();
		heightScreen = getWindowManager().getDefaultDisplay().getHeight();
		orientation = getWindowManager().getDefaultDisplay().getOrientation();
		// The display's rotation is overwritten by the value derived from width and height;
		// setupImageLoading tests it against the Surface rotations.
		orientation = MyUtils.changeOrientation(widthScreen, heightScreen);
		density = getResources().getDisplayMetrics().density;
		densityDPI = getResources().getDisplayMetrics().densityDpi;

		sp = getSharedPreferences("MyFileRef", MODE_PRIVATE);
		int width, height, dens;

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		height = dm.heightPixels;
		dens = dm.densityDpi;
		// Diagonal in inches. For 1080x1920 at 480 dpi, the sides are 2.25 and 4, giving about
		// 4.59 inches, the phone class.
		double wi = (double) width / dens;
		double hi = (double) height / dens;
		double x = Math.pow(wi, 2);
		double y = Math.pow(hi, 2);
		double screenInches = Math.sqrt(x + y);

		// store the screen size class: phone, small tablet or tablet
		if (screenInches < 5) {
			editor = sp.edit();
			editor.putInt("SIZE_SCREEN", Cache.SMALLER_7_INCH);
			editor.commit();
		} else if (screenInches >= 5 && screenInches <= 7) {
			editor = sp.edit();
			editor.putInt("SIZE_SCREEN", Cache.EQUAN_7_INCH);
			editor.commit();
		} else if (screenInches > 7) {
			editor = sp.edit();
			editor.putInt("SIZE_SCREEN", Cache.BIGGER_7_INCH);
			editor.commit();
		}
		// Overwrites USER_ID and EMAIL with fixed values on every launch.
		setInitUserId();
		// setUpQuangCao runs right after execute and does not wait for this task, so it may read
		// settings saved on an earlier launch; any failure here is only printed.
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {

				try {
					WebServices services = new WebServices(
							getApplicationContext());
					ReturnResult result = services
							.GetAdsProvideList(WebServices.TYPE_BANNER_AND_FULLSCREEN);
					if (result != null) {
						if (result.getData() != null) {
							AdsProviderModel model = (AdsProviderModel) result
									.getData();
							if (model != null) {
								AdModUtils.writeListToFile(context, model,
										AdModCache.OBJECT_ADSMOB);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}
		}.execute();

		setUpQuangCao();
	}

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	/**
	 * Reads the logo's size without decoding its pixels. It sets the target width to two thirds of
	 * the screen width at rotation 0 or 180, or of the height otherwise, keeps the logo's aspect
	 * ratio, then decodes with the factor from getScale. With width 1080 and a 1000x500 logo, the
	 * target is 720x360. The screen fields and orientation must be set first.
	 */
	private Bitmap setupImageLoading() {
		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(getResources(), R.drawable.logo, o);

		// Resolution
		int ow = o.outWidth;
		int oh = o.outHeight;
		float r = (float) ow / oh;

		if (orientation == Surface.ROTATION_0
				|| orientation == Surface.ROTATION_180) {
			widthImage = widthScreen * 2 / 3;
			heightImage = (int) (widthImage / r);
		} else {
			widthImage = heightScreen * 2 / 3;
			heightImage = (int) (widthImage / r);
		}

		Bitmap b = null;

		// Decode bitmap with inSampleSize set
		o.inJustDecodeBounds = false;
		o.inSampleSize = getScale(ow, oh);
		b = BitmapFactory.decodeResource(getResources(), R.drawable.logo, o);
		return b;
	}

	/**
	 * Picks a sample factor by dividing the shorter side by its target, then raising it until the
	 * pixel count is at most twice the target area. For 2000x1000 to 720x360, 1000/360 rounds to 3
	 * and 2,000,000/9 is under 518,400, so 3 is returned; a source within the target returns 1.
	 */
	private int getScale(int width_tmp, int height_tmp) {
		int reqWidth = widthImage;
		int reqHeight = heightImage;

		int scale = 1;
		if (width_tmp > reqWidth || height_tmp > reqHeight) {
			if (width_tmp > height_tmp) {
				scale = Math.round((float) height_tmp / reqHeight);
			} else {
				scale = Math.round((float) width_tmp / reqWidth);
			}
			float totalPixels = width_tmp * height_tmp;
			final float totalReqPixelsCap = reqWidth * reqHeight * 2;

			while (totalPixels / (scale * scale) > totalReqPixelsCap) {
				scale++;
			}

		}
		return scale;
	}

	private void setInitUserId() {
		int freeUserId = 100;
		editor = sp.edit();
		editor.putInt("USER_ID", freeUserId);
		editor.putString("EMAIL", "freeuser@mail.example");
		editor.commit();
	}

 
	/**
	 * An ad is set up only if settings were saved before, the device is online, the provider is
	 * AdMob and there is at least one unit; the waiting timer is started in every case.
	 */
	private void setUpQuangCao() {
		android_id = Settings.Secure.getString(getContentResolver(),
				Settings.Secure.ANDROID_ID);
		AdsProviderModel adsProviderModel = (AdsProviderModel) AdModUtils
				.loadListFromFile(LoadingActivity.this,
						AdModCache.OBJECT_ADSMOB);
		if (adsProviderModel != null) {

			if (MyUtils.checkInternetConnection(context)) {
				// Only the AdMob provider is handled.
				if (adsProviderModel.getProviderId() == AdsProviderModel.PROVIDER_ADMOD) {
					ArrayList<AdmobAdUnitModel> AdmobAdUnits = adsProviderModel
							.getAdmobAdUnits();
					if (AdmobAdUnits.size() > 0) {
						String fullscreen_ad_unit_id = "";
						// Keeps the id of the last non-banner unit in the list.
						for (int i = 0; i < AdmobAdUnits.size(); i++) {
							AdmobAdUnitModel m = AdmobAdUnits.get(i);
							if (m != null) { 

								if (m.isIsBannerAd()) {
									m.getAdUnitId();
								} else {
									fullscreen_ad_unit_id = m.getAdUnitId();
								}

							}
						}

						// the built-in unit id always replaces the one from the server
						fullscreen_ad_unit_id = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";

						if (!TextUtils.isEmpty(fullscreen_ad_unit_id))
							setupAdmodFullBanner(fullscreen_ad_unit_id);

					}

				}
			}
		}

		// go on to the main screen if no ad has shown within 10 seconds
		waitTimer = new Timer();
		waitTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				// Set before posting so that an ad loading after this point is not shown over the
				// next screen; the Timer runs on its own thread, hence runOnUiThread.
				interstitialCanceled = true;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						goToKQ();
					}
				});

			}
		}, 10000);

	}

 
	/**
	 * Creates the shared interstitial, attaches the listener that decides when to leave, and
	 * starts the first load.
	 */
	private void setupAdmodFullBanner(String banner_ad_unit_id) {
		// Create an ad.
		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId(banner_ad_unit_id);
		mInterstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				// Cancelling the timer keeps it from leaving while the ad is on screen; the screen
				// moves on from onAdClosed instead.
				if (!interstitialCanceled) {
					if (waitTimer != null) {
						waitTimer.cancel();
					}
					mInterstitialAd.show();
				}
			}

			@Override
			public void onAdClosed() {
				super.onAdClosed();
				// Starts loading another ad into the shared field before this screen finishes.
				requestNewInterstitial();
				goToKQ();

			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);
				goToKQ();
			}
		});
		requestNewInterstitial();
	}

	private void goToKQ() {
		// onResume and the ad's listener may both move on; only the first opens the main screen.
		if (isFinishing())
			return;
		Intent i = new Intent(this, MainActivity.class);
		startActivity(i);
		finish();
	}

	 

	/**
	 * Static so other screens can reload. It does nothing until setupAdmodFullBanner has created
	 * the ad, nor after this screen is destroyed.
	 */
	public static void requestNewInterstitial() {
		try {
			if (mInterstitialAd != null) {
				AdRequest adRequest = new AdRequest.Builder().build();
				mInterstitialAd.loadAd(adRequest);
			}

		} catch (Exception e) {
		 
			e.printStackTrace();
		}

	}

	@Override
	protected void onPause() {
		// Pausing stops the timer and marks the ad cancelled, so nothing is shown or opened while
		// away; onResume then decides.
		waitTimer.cancel();
		interstitialCanceled = true;
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// On the first resume nothing is cancelled yet, so unless an ad is already loaded the
		// screen waits. After a pause, a loaded ad is shown and the screen is left through
		// onAdClosed; otherwise it moves on at once.
		if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
			mInterstitialAd.show();
		} else if (interstitialCanceled) {
			goToKQ();
		}

	}

}
