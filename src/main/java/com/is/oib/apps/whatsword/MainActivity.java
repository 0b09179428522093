/*
 * Runs the title menu, where Play opens LevelActivity, the store and score buttons open their
 * screens with vertical slides, and a rate button opens the market page for this package. The exit
 * button or back key closes the activity and may show an AppBrain interstitial. onCreate
 * initialises AppBrain, builds a one-stream SoundPool only if the "playSound" preference is on,
 * sizes the views from the display, and then gives the more button to AppBrain's offer wall
 * listener. playClickSound rereads the preference on each click, so turning sound off later
 * silences clicks, while turning it on later has no effect until a new onCreate builds the pool.
 */
package com.is.oib.apps.whatsword;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.media.SoundPool.OnLoadCompleteListener;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.appbrain.AdService;
import com.appbrain.AppBrain;

public class MainActivity extends Activity {

	/**
	 * Null when sound was off at creation, and each user checks for that.
	 */
	private SoundPool soundPool = null;
	private int menuSoundId = -1;
	/**
	 * Set by the listener on the first completed load, regardless of status.
	 */
	private boolean doneLoading = false;


	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		
		// Initialises the ad SDK before getAds is called at the end of onCreate.
		AppBrain.init(this);

		if (isPlaySound()) {
			soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
			if (soundPool != null) {
				soundPool.setOnLoadCompleteListener(new OnLoadCompleteListener() {

					public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
						doneLoading = true;

					}
				});

				menuSoundId = soundPool.load(this, R.raw.main_menu_c, 1);
			}
		}

		// Runs after setContentView because it finds views by id and casts their params to
		// RelativeLayout.LayoutParams.
		matchScreenSizes();
		
		
		AdService ads = AppBrain.getAds();
		Button more_button = (Button) findViewById(R.id.more_button);
		// AppBrain attaches its own click listener to the more button.
		ads.setOfferWallClickListener(this, more_button);
	}

	private void matchScreenSizes() {
		int w = this.getWindowManager().getDefaultDisplay().getWidth();
		int h = this.getWindowManager().getDefaultDisplay().getHeight();

		ImageView stick = (ImageView) findViewById(R.id.imageView1);
		ImageView stick2 = (ImageView) findViewById(R.id.stic2);
		ImageView stick3 = (ImageView) findViewById(R.id.stic3);
		Button play_button = (Button) findViewById(R.id.play_button);
		Button store_button = (Button) findViewById(R.id.store_button);
		Button score_button = (Button) findViewById(R.id.score_button);
		ImageView logo = (ImageView) findViewById(R.id.imageView2);
		Button more_button = (Button) findViewById(R.id.more_button);
		Button exit_button = (Button) findViewById(R.id.exit_button);
		Button rate_button = (Button) findViewById(R.id.rate_button);
		
		// Side panels are inset by 12.5% of the width, panel2 from the left and panel3 from the
		// right, so w = 1280 gives 160 pixels.
		RelativeLayout panel2 = (RelativeLayout) findViewById(R.id.panel2);
		RelativeLayout panel3 = (RelativeLayout) findViewById(R.id.panel3);

		// calculate panel margins
		int panel2_margin_left = (int) (w / 100.0F * 12.5F);
		int panel3_margin_right = (int) (w / 100.0F * 12.5F);
		
		// calculate heights
		int main_stick_height = (int) (h / 100.0F * 55.5F);
		int stic2_height = (int) (h / 100.0F * 37.5F);
		// 19.4 has no F suffix, so this product is computed in double, and the cast truncates it
		// the same way.
		int stic3_height = (int) (h / 100.0F * 19.4);
		
		// Top row buttons take 11% of the height and 23.5% of the width, and the bottom row takes
		// 9.8% and 22%: with h = 720 and w = 1280 that is 79 by 300 and 70 by 281.
		int play_button_height = (int) (h / 100.0F * 11.0F);
		int store_button_height = (int) (h / 100.0F * 11.0F);
		int score_button_height = (int) (h / 100.0F * 11.0F);
		
		int more_button_height = (int) (h / 100.0F * 9.8F);
		int exit_button_height = (int) (h / 100.0F * 9.8F);
		int rate_button_height = (int) (h / 100.0F * 9.8F);
		
		int icon_app_height = (int) (h / 100.0F * 25.0F);
		
		// Shared top margin of 1.388% of the height, so h = 720 gives 9.99, truncated to 9.
		int text_margins_top = (int) (h / 100.0F * 1.388F);
		
		int main_stick_margins_top = (int) (h / 100.0F * 5.5F);

		// calculate widths
		int play_button_width = (int) (w / 100.0F * 23.5F);
		int store_button_width = (int) (w / 100.0F * 23.5F);
		int score_button_width = (int) (w / 100.0F * 23.5F);
		
		int more_button_width = (int) (w / 100.0F * 22.0F);
		int exit_button_width = (int) (w / 100.0F * 22.0F);
		int rate_button_width = (int) (w / 100.0F * 22.0F);
		
		int icon_app_width = (int) (w / 100.0F * 51.5F);

		// change them
		((RelativeLayout.LayoutParams) stick.getLayoutParams()).height = main_stick_height;

		((RelativeLayout.LayoutParams) panel2.getLayoutParams()).setMargins(panel2_margin_left, 0, 0, 0);
		((RelativeLayout.LayoutParams) panel3.getLayoutParams()).setMargins(0, 0, panel3_margin_right, 0);
		
		((RelativeLayout.LayoutParams) stick2.getLayoutParams()).height = stic2_height;
		((RelativeLayout.LayoutParams) stick3.getLayoutParams()).height = stic3_height;
		
		((RelativeLayout.LayoutParams) play_button.getLayoutParams()).width = play_button_width;
		((RelativeLayout.LayoutParams) play_button.getLayoutParams()).height = play_button_height;
		((RelativeLayout.LayoutParams) play_button.getLayoutParams()).setMargins(0, text_margins_top, 0, 0);
		
		((RelativeLayout.LayoutParams) store_button.getLayoutParams()).width = store_button_width;
		((RelativeLayout.LayoutParams) store_button.getLayoutParams()).height = store_button_height;
		((RelativeLayout.LayoutParams) store_button.getLayoutParams()).setMargins(0, text_margins_top, 0, 0);
		
		((RelativeLayout.LayoutParams) score_button.getLayoutParams()).width = score_button_width;
		((RelativeLayout.LayoutParams) score_button.getLayoutParams()).height = score_button_height;
		((RelativeLayout.LayoutParams) score_button.getLayoutParams()).setMargins(0, text_margins_top, 0, 0);
		
		((RelativeLayout.LayoutParams) logo.getLayoutParams()).width = icon_app_width;
		((RelativeLayout.LayoutParams) logo.getLayoutParams()).height = icon_app_height;
		((RelativeLayout.LayoutParams) logo.getLayoutParams()).setMargins(0, main_stick_margins_top, 0, 0);
		
		((RelativeLayout.LayoutParams) more_button.getLayoutParams()).width = more_button_width;
		((RelativeLayout.LayoutParams) more_button.getLayoutParams()).height = more_button_height;
		((RelativeLayout.LayoutParams) more_button.getLayoutParams()).setMargins(0, text_margins_top, 0, 0);
		
		((RelativeLayout.LayoutParams) exit_button.getLayoutParams()).width = exit_button_width;
		((RelativeLayout.LayoutParams) exit_button.getLayoutParams()).height = exit_button_height;
		((RelativeLayout.LayoutParams) exit_button.getLayoutParams()).setMargins(0, text_margins_top, 0, 0);
		
		((RelativeLayout.LayoutParams) rate_button.getLayoutParams()).width = rate_button_width;
		((RelativeLayout.LayoutParams) rate_button.getLayoutParams()).height = rate_button_height;
		((RelativeLayout.LayoutParams) rate_button.getLayoutParams()).setMargins(0, text_margins_top, 0, 0);
		
		
		
		//font size
		//determine screen size
		DisplayMetrics dm = new DisplayMetrics();
	    // The physical diagonal in inches comes from the pixel count over the dots per inch on
	    // each axis.
	    this.getWindowManager().getDefaultDisplay().getMetrics(dm);
	     
	    double x = Math.pow(dm.widthPixels/dm.xdpi,2);
	    double y = Math.pow(dm.heightPixels/dm.ydpi,2);
	    double screenInches = Math.sqrt(x+y);

	    //calculate font size
	    double font_size_factor = 1.5d;
	    //default 15 pt for smallest screen
	    int min_font_size = 15;
	    
	    // Each half inch above 3 inches adds 1.5: a 5 inch diagonal gives (5 - 3) / 0.5 = 4, so 15
	    // + 6 = 21, and the bottom row gets 20.
	    double grow_factor = (screenInches - 3.0d) / 0.5d;
	    int font_size = (int) (min_font_size + font_size_factor * grow_factor);
	    
	    play_button.setTextSize(font_size);
	    store_button.setTextSize(font_size);
	    score_button.setTextSize(font_size);
	    more_button.setTextSize(font_size - 1);
	    exit_button.setTextSize(font_size - 1);
	    rate_button.setTextSize(font_size - 1);
		

	}

	public void onClick(View v) {
		if (v.getId() == R.id.play_button) {
			// While the static GameService.isRunning flag is true, a Play click does nothing, not
			// even the sound.
			if (!GameService.isRunning) {
				// NO_HISTORY keeps LevelActivity out of the back stack once the user leaves it, so
				// backing out of a game skips the level menu.
				startActivity(new Intent(this, LevelActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY));
				overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
				playClickSound();
			}
		} else if (v.getId() == R.id.store_button) {
			startActivity(new Intent(this, ShopActivity.class));
			overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_up);
			playClickSound();
		} else if (v.getId() == R.id.score_button) {
			startActivity(new Intent(this, ScoreActivity.class));
			overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down);
			playClickSound();
		} else if (v.getId() == R.id.more_button) {
			// handled by the offer wall click listener set in onCreate
		} else if (v.getId() == R.id.rate_button) {
			playClickSound();
			// The market scheme asks an app store for this package's page, and the catch shows a
			// toast when no installed app handles it.
			Uri uri = Uri.parse("market://details?id=" + getPackageName());
			Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
			try {
				startActivity(goToMarket);
			} catch (Exception e) {
				Toast.makeText(this, "Couldn't launch the market", Toast.LENGTH_SHORT).show();
			}
		}
		else {
			// Any other id, including the exit button, plays the click and goes back, which
			// finishes this activity.
			playClickSound();
			onBackPressed();
		}
	}
	
	/**
	 * Reads the setting on every call and defaults to on when the key is missing.
	 */
	private boolean isPlaySound() {
		SharedPreferences preferences = getSharedPreferences("settings", MODE_PRIVATE);
		return preferences.getBoolean("playSound", true);
	}
	
	/**
	 * Needs the pool, a completed load and the setting still on. It plays once at half volume with
	 * no loop and normal rate, and swallows any exception.
	 */
	private void playClickSound() {
		if (soundPool != null && doneLoading && isPlaySound()) {
			try {
				soundPool.play(menuSoundId, 0.5f, 0.5f, 0, 0, 1f);
			} catch (Exception e) {}
		}
	}
	
	@Override
	public void onBackPressed() {
		// Default back handling finishes the activity, and the interstitial is shown only when
		// that leaves it finishing.
		super.onBackPressed();
		if (this.isFinishing())
			AppBrain.getAds().showInterstitial(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// release the sound pool
		if (soundPool != null) {
			// Frees the pool's native resources.
			soundPool.release();

		}

		// Only requests a collection, which the runtime may skip.
		Runtime.getRuntime().gc();
	}
}
