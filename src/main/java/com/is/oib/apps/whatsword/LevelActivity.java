/*
 * Shows the difficulty menu, where four buttons each start GameActivity with a "level" extra from
 * 0 to 3 and a fifth button or the back key closes the screen with a slide animation. onCreate
 * reads the "playSound" setting and, only when it is on, builds a SoundPool and loads two click
 * samples, which playClickSound plays once a load has completed. matchScreenSizes runs after
 * setContentView and resizes the stick, logo and buttons as percentages of the display, then
 * derives one text size from the physical diagonal. onDestroy releases the pool.
 */
package com.is.oib.apps.whatsword;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.media.SoundPool.OnLoadCompleteListener;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class LevelActivity extends Activity {
	

	/**
	 * Stays null when sound is off, and both playClickSound and onDestroy check for that.
	 */
	private SoundPool soundPool = null;
	/**
	 * Sample ids returned by load in onCreate. They keep -1 when sound is off, but then the pool
	 * is null and nothing is played.
	 */
	private int menuSoundId = -1;
	private int backSoundId = -1;
	/**
	 * Set by the load listener on the first completion callback, whatever its sample id or status,
	 * and clicks stay silent until then.
	 */
	private boolean doneLoading = false;
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.level_activity);
		// The preference is read once here, so a changed setting applies only from the next
		// onCreate, and a missing key counts as on.
		SharedPreferences preferences = getSharedPreferences("settings", MODE_PRIVATE);
		boolean sound = preferences.getBoolean("playSound", true);
		
		if (sound) {
			// One stream at most, on the music stream, with source quality 0.
			soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
			if (soundPool != null) {
				soundPool.setOnLoadCompleteListener(new OnLoadCompleteListener() {
					
					public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
						doneLoading = true;
						
					}
				});
				
				// Loads run asynchronously, and the listener set just above reports their
				// completion.
				menuSoundId = soundPool.load(this, R.raw.main_menu_c, 1);
				backSoundId = soundPool.load(this, R.raw.back, 1);
			}
		}
		
		// Must follow setContentView, since it finds views by id and casts their params to
		// RelativeLayout.LayoutParams.
		matchScreenSizes();
	}
	
	private void matchScreenSizes() {
		// Raw pixel size of the default display, and each size below is a percentage of it: h =
		// 800 gives a stick of 444, buttons 64 high and top margins of 11 (800 / 100 * 1.388 =
		// 11.1, truncated).
		int w = this.getWindowManager().getDefaultDisplay().getWidth();
		int h = this.getWindowManager().getDefaultDisplay().getHeight();
		
		ImageView stick = (ImageView) findViewById(R.id.imageView1);
		Button easy_button = (Button) findViewById(R.id.easy_button);
		Button normal_button = (Button) findViewById(R.id.normal_button);
		Button hard_button = (Button) findViewById(R.id.hard_button);
		Button crazy_button = (Button) findViewById(R.id.crazy_button);
		Button back_button = (Button) findViewById(R.id.back_button);
		ImageView logo = (ImageView) findViewById(R.id.imageView2);
		
		// calculate heights
		int main_stick_height = (int) (h / 100.0F * 55.5F);
		
		int easy_button_height = (int) (h / 100.0F * 8.0F);
		int normal_button_height = (int) (h / 100.0F * 8.0F);
		int hard_button_height = (int) (h / 100.0F * 8.0F);
		int crazy_button_height = (int) (h / 100.0F * 8.0F);
		int back_button_height = (int) (h / 100.0F * 8.0F);
		
		int icon_app_height = (int) (h / 100.0F * 25.0F);
		
		int text_margins_top = (int) (h / 100.0F * 1.388F);
		
		int main_stick_margins_top = (int) (h / 100.0F * 5.5F);
		
		// calculate widths
		int interest_buttons_width = (int) (w / 100.0F * 20.3F);
		int easy_button_width = interest_buttons_width;
		int normal_button_width = interest_buttons_width;
		int hard_button_width = interest_buttons_width;
		int crazy_button_width = interest_buttons_width;
		int back_button_width = interest_buttons_width;
		
		int icon_app_width = (int) (w / 100.0F * 51.5F);
			
		// change them
		((RelativeLayout.LayoutParams) stick.getLayoutParams()).height = main_stick_height;
		
		((RelativeLayout.LayoutParams) easy_button.getLayoutParams()).width = easy_button_width;
		((RelativeLayout.LayoutParams) easy_button.getLayoutParams()).height = easy_button_height;
		((RelativeLayout.LayoutParams) easy_button.getLayoutParams()).setMargins(0, text_margins_top, 0, 0);
		
		((RelativeLayout.LayoutParams) normal_button.getLayoutParams()).width = normal_button_width;
		((RelativeLayout.LayoutParams) normal_button.getLayoutParams()).height = normal_button_height;
		((RelativeLayout.LayoutParams) normal_button.getLayoutParams()).setMargins(0, text_margins_top, 0, 0);
		
		((RelativeLayout.LayoutParams) hard_button.getLayoutParams()).width = hard_button_width;
		((RelativeLayout.LayoutParams) hard_button.getLayoutParams()).height = hard_button_height;
		((RelativeLayout.LayoutParams) hard_button.getLayoutParams()).setMargins(0, text_margins_top, 0, 0);
		
		((RelativeLayout.LayoutParams) crazy_button.getLayoutParams()).width = crazy_button_width;
		((RelativeLayout.LayoutParams) crazy_button.getLayoutParams()).height = crazy_button_height;
		((RelativeLayout.LayoutParams) crazy_button.getLayoutParams()).setMargins(0, text_margins_top, 0, 0);
		
		((RelativeLayout.LayoutParams) back_button.getLayoutParams()).width = back_button_width;
		((RelativeLayout.LayoutParams) back_button.getLayoutParams()).height = back_button_height;
		((RelativeLayout.LayoutParams) back_button.getLayoutParams()).setMargins(0, text_margins_top, 0, 0);
		
		((RelativeLayout.LayoutParams) logo.getLayoutParams()).width = icon_app_width;
		((RelativeLayout.LayoutParams) logo.getLayoutParams()).height = icon_app_height;
		((RelativeLayout.LayoutParams) logo.getLayoutParams()).setMargins(0, main_stick_margins_top, 0, 0);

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
	    //default 14 pt for smallest screen
	    int min_font_size = 14;
	    
	    // Each half inch above 3 inches adds 1.5 and each half inch below subtracts it: a 4.5 inch
	    // diagonal gives (4.5 - 3) / 0.5 = 3, so 14 + 4.5 = 18.5, truncated to 18, and a 2.5 inch
	    // one gives 12.
	    double grow_factor = (screenInches - 3.0d) / 0.5d;
	    int font_size = (int) (min_font_size + font_size_factor * grow_factor);
	    
	    // setTextSize with one argument takes scaled pixels.
	    easy_button.setTextSize(font_size);
	    normal_button.setTextSize(font_size);
	    hard_button.setTextSize(font_size);
	    crazy_button.setTextSize(font_size);
	    back_button.setTextSize(font_size);
		
	}

	/**
	 * Dispatches on the clicked view's id, and any id other than the four level buttons acts as
	 * the back button.
	 */
	public void onClick(View v) {
		if (v.getId() == R.id.easy_button) {
			// The "level" extra carries 0 to 3 in button order: easy, normal, hard, crazy.
			startActivity(new Intent(this, GameActivity.class).putExtra("level", 0));
			// overridePendingTransition must directly follow startActivity to replace the default
			// animation.
			overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			playClickSound(menuSoundId);
		} else if (v.getId() == R.id.normal_button) {
			startActivity(new Intent(this, GameActivity.class).putExtra("level", 1));
			overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			playClickSound(menuSoundId);
		} else if (v.getId() == R.id.hard_button) {
			startActivity(new Intent(this, GameActivity.class).putExtra("level", 2));
			overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			playClickSound(menuSoundId);
		} else if (v.getId() == R.id.crazy_button) {
			startActivity(new Intent(this, GameActivity.class).putExtra("level", 3));
			overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			playClickSound(menuSoundId);
		} else {
			exitAnimation();
			playClickSound(backSoundId);
		}
	}

	/**
	 * Finishes with a slide opposite to the one used when opening a level, and the transition call
	 * must come right after finish to take effect.
	 */
	private void exitAnimation() {
		finish();
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}
	
	/**
	 * Replaces the default back handling so the back key uses the same exit animation. super is
	 * not called because exitAnimation already finishes.
	 */
	@Override
	public void onBackPressed() {
		exitAnimation();
	}
	
	/**
	 * Plays the sample once at half volume on both channels with priority 0, no loop and normal
	 * rate. It stays silent until a load has completed, and any exception is swallowed so a click
	 * never fails because of sound.
	 */
	private void playClickSound(int id) {
		if (soundPool != null && doneLoading) {
			try {
				soundPool.play(id, 0.5f, 0.5f, 0, 0, 1f);
			} catch (Exception e) {}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// release the sound pool
		if (soundPool != null) {
			// Frees the pool's native resources.
			soundPool.release();

		}
		// Only requests a collection, which the runtime may ignore.
		Runtime.getRuntime().gc();
	}
}
