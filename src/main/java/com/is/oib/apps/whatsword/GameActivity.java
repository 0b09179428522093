/*
 * Runs the screen of a letter-guessing round: each tap on a keyboard button reveals matching
 * letters of a hidden word or costs a life, and every lost life shifts a crocodile image by a
 * fixed step. All game state (word, life, score, gold, timer, sound) lives in a bound GameService.
 * onCreate binds to the service, starting it if needed, and registers two receivers: one redraws
 * the answer table and keyboard, and the other redraws the countdown clock and, while the
 * crocodile lives, keeps life no higher than the remaining seconds. Letter taps, inventory items
 * and the well-done prompt change service state and then redraw through rebuildTable, buildTable
 * and AnimateCrocViaLife, which opens the game-over popup at zero life. Methods that read
 * servicePointer need the service connection to have arrived first, and userWantToExit decides
 * whether leaving the screen turns the service into a foreground service or stops it.
 */
package com.is.oib.apps.whatsword;

import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;
import com.facebook.widget.ProfilePictureView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class GameActivity extends Activity 
{
	/**
	 * Created once in establishConnection before bindService uses it; the same object is handed to
	 * unbindService in onDestroy.
	 */
	private ServiceConnection serviceConnection = null;
	/**
	 * The bound service holding word, life, score, timer and sound state. It stays null until
	 * onServiceConnected runs, which Android delivers on the main thread only after onCreate has
	 * returned, so code reached from onCreate cannot use it.
	 */
	private GameService servicePointer = null;
	/**
	 * Becomes true only when the exit button's opening animation ends, and false only when its
	 * closing animation ends, so the menu button sees the old state while an animation is still
	 * running.
	 */
	private boolean isMenuOpened  = false;
	private ImageView croc = null;
	private ImageView man = null;
	/**
	 * Set by every deliberate exit path: the exit menu button, back press, and both game-over
	 * buttons. onPause reads it to skip the foreground notification, and onDestroy reads it to
	 * stop the service.
	 */
	private boolean userWantToExit = false;
	private BroadcastReceiver buildReceiver = null;
	private BroadcastReceiver timeReceiver = null;
	private PopupWindow gameOverPopup = null;
	/**
	 * Rebuilt from scratch each time the inventory opens or an item is used, so the counts and
	 * disabled states it shows come from the preferences and service at that moment.
	 */
	private PopupWindow inventoryPopup = null;
	/**
	 * Pixel sizes set once in supportMultiScreenSizes from the window size. CROC_* is the normal
	 * crocodile size and CROC2_* the larger one; AnimateCrocViaLife switches between them by
	 * remaining life.
	 */
	private int CROC_WIDTH = 0;
	private int CROC_HEIGHT = 0;
	/**
	 * Answer-letter width, the gap after each letter, and the wider gap before a word break, all
	 * derived from window width and read by buildTable for every letter.
	 */
	private int ANSWER_LETTER_WIDTH = 0;
	private int ANSWER_LETTER_SIDE_MARGIN = 0;
	private int ANSWER_LETTER_SPACE_MARGIN = 0;
	/**
	 * Text size for score, description and answer letters, grown with the physical screen diagonal
	 * in supportMultiScreenSizes.
	 */
	private float AVRG_TEXT_SIZE = 0;
	private int CROC2_WIDTH = 0;
	private int CROC2_HEIGHT = 0;
	/**
	 * Four digit images in display order: tens of minutes, minutes, tens of seconds, seconds.
	 * updateTimeGraphics fills them by index.
	 */
	private ImageView [] clockViews = new ImageView[4];
	/**
	 * Receives the activity lifecycle calls below so the Facebook SDK session and login flow
	 * follow the activity's state.
	 */
	private UiLifecycleHelper uiHelper = null;
	/**
	 * Set only by showGameOverPopup and never cleared in this class; onCharClick returns at once
	 * while it is true, so a finished round accepts no more guesses, including clue reveals.
	 */
	private boolean isGameOver = false;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        // The layout must be set first because every findViewById below, including the clock views
        // and supportMultiScreenSizes, reads views from it.
        setContentView(R.layout.game_layout);
        
        clockViews[0] = (ImageView)this.findViewById(R.id.tens_minutes);
        clockViews[1] = (ImageView)this.findViewById(R.id.minutes);
        clockViews[2] = (ImageView)this.findViewById(R.id.tends_seconds);
        clockViews[3] = (ImageView)this.findViewById(R.id.seconds);
        
        // The connection must exist before bindService receives it. Binding with flag 0 does not
        // create the service, so when it is not yet running the startService call below creates it
        // and the pending bind then connects.
        establishConnection();
        bindService(new Intent(this,GameService.class), serviceConnection, 0);
        if(!GameService.isRunning)
        {
        	//Start service only if it is not started up till now.
        	Intent i = new Intent(this,GameService.class);
        	// The level extra is forwarded only when the launching intent carries one; otherwise
        	// the service intent has no level extra.
        	if(this.getIntent().hasExtra("level"))
        	{
        		//Pass the chosen level on to the service.
        		i.putExtra("level", this.getIntent().getIntExtra("level",0));
        	}
        	this.startService(i);
        }
        croc = (ImageView)this.findViewById(R.id.croc);
        man = (ImageView)this.findViewById(R.id.man);
		//Build table receiver initialize:
		buildReceiver = new BroadcastReceiver()
	    {
	      @Override 
	      public void onReceive(Context context, Intent intent) 
	      {
	        rebuildTable();
	      }
	    };
	    
	    timeReceiver = new BroadcastReceiver()
	    {
	      @Override 
	      public void onReceive(Context context, Intent intent) 
	      {
	        // The "time" extra is the remaining time in seconds; a broadcast without it is treated
	        // as 0, which with a dead crocodile opens the game-over popup.
	        updateTimeGraphics(intent.getIntExtra("time", 0));
	      }
	    };
        
        // The two action strings are the only link between the service's broadcasts and these
        // redraws; both registrations are undone in onDestroy.
        registerReceiver(buildReceiver, new IntentFilter("com.is.oib.apps.whatsword.rebuildTable"));
        registerReceiver(timeReceiver, new IntentFilter("com.is.oib.apps.whatsword.RefreshTime"));
        
        // Runs before the service connects, which is why it sizes views from the window and the
        // default Locale only.
        supportMultiScreenSizes();
        
        // Created with no status callback; each lifecycle method below forwards its call to it.
        uiHelper = new UiLifecycleHelper(this, null);
        uiHelper.onCreate(savedInstanceState);
    }
	
	/**
	 * Builds a fresh inventory view with one button per owned item in a row of five equal squares
	 * over the panel image. For a 1280-px window: panel 512 px wide and 110 px tall, blankSpace
	 * 10, squareSize 100, icon 88 and squareMargin 12, so the first icon sits 11 px from the
	 * panel's left and top edges and the second 111 px from the left.
	 */
	private View getInitializedInventoryWindow() 
	{
		View window = getLayoutInflater().inflate(R.layout.inventory_window, null,false);
		ImageView panel = (ImageView)window.findViewById(R.id.imageView1); //The panel of the items on screen
		// Counts are kept in the "inventory" preferences under the item index written as a string
		// ("0" for the first item); a missing key reads as 0.
		final int items_no = this.getResources().getStringArray(R.array.items_title).length;
		SharedPreferences sp = this.getSharedPreferences("inventory", MODE_PRIVATE);
		int pos = 0;
		int windowWidth = this.getWindowManager().getDefaultDisplay().getWidth();
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)panel.getLayoutParams();
		// Panel width is 40% of the window width and every other size below is derived from it, so
		// changing this percentage rescales the whole row.
		int panelWidth = (int)(windowWidth / 100f * 40);
		layoutParams.width = panelWidth;
		((RelativeLayout.LayoutParams)panel.getLayoutParams()).height = (int)(panelWidth / 100f * 21.5);//The picture height in relative to the width
		int blankSpace = (int)(panelWidth / 100f * 1.96f);
		int squareSize = (int)((panelWidth-blankSpace) / 5f);
		int iconSize = (int)(squareSize / 100f * 88); //The icon image is almost all the square size.
		int squareMargin = squareSize-iconSize;
		// pos advances only for owned items, so icons pack left with no gaps: owning only items 0
		// and 3 puts them in squares 0 and 1.
		for(int i = 0; i < items_no-2; i++) //The last two items are not shown here.
		{
			int amount = sp.getInt(String.valueOf(i), 0);
			if(amount == 0)
				continue;
			Button en = new Button(this); //The element.
			//Set the proper image of the element:
			en.setBackgroundResource((i == 0 ? R.drawable.whirlpool_selector :
				i == 1 ? R.drawable.gun_selector :
				i == 2 ? R.drawable.clock_selector :
					i == 3 ? R.drawable.clue_selector :
						R.drawable.engine_selector));
			// A disabled button keeps its image but gets no count text or color and fires no
			// click. The clock item is blocked when getGameLevel() returns 0, and the whirlpool
			// also after the gun has killed the crocodile.
			if( ( ( i == 0 && (servicePointer.isUsedWhirlpool() || servicePointer.isCrocDied)) || //can't use whirlpool with dead croc
					(i == 1 && servicePointer.isUsedGun()) || //can't use gun twice
					(i == 3 && servicePointer.isUsedClue()) || //can't use clue twice
					(i == 2 && servicePointer.getGameLevel() == 0) ) ) //can't use clock in level 1
			{
				en.setEnabled(false);
			}
			else
			{
				//Text size depends on the panel width.
				en.setTextSize((panelWidth <= 400 ? 11 : panelWidth <= 600 ? 12 : panelWidth <= 800 ? 13 : 14));
				en.setText("X" + amount);
				en.setTextColor(Color.argb(255, 235, 85, 0));//The color is orange
			}
			// Buttons are anchored to the panel image's top-left corner and placed by margins, so
			// they are added to the panel's RelativeLayout parent, not to the image.
			RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(iconSize,iconSize);
			p.addRule(RelativeLayout.ALIGN_TOP,panel.getId());
			p.addRule(RelativeLayout.ALIGN_LEFT,panel.getId());
			p.setMargins(blankSpace /2+squareMargin/2+pos*squareSize, blankSpace /2+squareMargin/2, 0, 0);
			((RelativeLayout)panel.getParent()).addView(en,p);
			// The listener captures this copy, so each button keeps its own item index after the
			// loop moves on.
			final int temp = i;
			pos++; //Next position for the next element.
			
			en.setOnClickListener(new OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					// Single-use flags are set before anything else so the window rebuilt below
					// already shows these items disabled; the clock and engine set no flag here.
					if(temp == 0) //Whirlpool
					{
						servicePointer.setUsedWhirlpool();
					}
					else if(temp == 1) //Gun
					{
						servicePointer.setUsedGun();
					}
					else if(temp == 3) //Clue
					{
						servicePointer.setUsedClue();
					}
					//Update inventory
					SharedPreferences.Editor editor = sp.edit();
					// The count is re-read at click time instead of using the captured amount, and
					// commit writes synchronously, so the window built a few lines below already
					// reads the lowered count.
					int newAmount = sp.getInt(String.valueOf(temp), 0)-1;
					editor.putInt(String.valueOf(temp), newAmount);
					editor.commit();
					
					// Applied after the stored count drops; the effect may change life, the timer,
					// the visible letters or the current word.
					useItemMethod(temp); //Use the given item.
					//Recreate the whole window and dismiss the previous one.
					PopupWindow tempPop = new PopupWindow(getInitializedInventoryWindow(),LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
					tempPop.setOutsideTouchable(true);
					tempPop.setTouchable(true);
					tempPop.showAtLocation(man, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
					SystemClock.sleep(10);
					while(!tempPop.isShowing()){SystemClock.sleep(10);} //Wait until it's showing for sure.
					inventoryPopup.dismiss();
					inventoryPopup = tempPop;
					// If the item completed or skipped the word, showWellDoneText already ran
					// inside useItemMethod, when only the old popup existed; this check closes the
					// new one as well.
					if(findViewById(R.id.welldone).getVisibility() == View.VISIBLE)
					{
						inventoryPopup.dismiss();
					}
				}
			});
		}
		return window;
	}
	
	/**
	 * This method engines all types of active items in the game, for example it knows that whirlpool will return your life,
	 * while gun will kill the crocodile etc.
	 * @param index - the index of the item which we will use.
	 */
	private void useItemMethod(int index) 
	{
		// Whirlpool adds 3 life capped at MAX_LIFE, then moves the crocodile back. Example: with a
		// MAX_LIFE of 6, life 5 becomes 8 and is cut to 6.
		if(index == 0) //whirlpool
		{
			servicePointer.playSound(GameService.whirlpoolSoundId);
			servicePointer.currentLife += 3;
			if(servicePointer.currentLife > servicePointer.MAX_LIFE)
			{
				servicePointer.currentLife = servicePointer.MAX_LIFE;
			}
			AnimateCrocViaLife();
		}
		else if(index == 1) //gun
		{
			servicePointer.playSound(GameService.gunSoundId);
			// Once isCrocDied is set, AnimateCrocViaLife only hides the crocodile,
			// updateTimeGraphics stops cutting life to the clock and ends the round when time runs
			// out, and the inventory disables the whirlpool.
			servicePointer.isCrocDied = true;
			man.setImageResource(R.drawable.normal_boat);
			croc.setVisibility(View.INVISIBLE);
		}
		else if(index == 2) //clock
		{
			try
			{
				servicePointer.playSound(GameService.timeSoundId);
				// The timer is held paused while 30 seconds are added, up to its maximum, and the
				// life restore below is done, then resumed as the last step of the block.
				servicePointer.getTimer().pauseTimer(); //Pause timer until we finish to add 30 seconds.
				servicePointer.getTimer().addTimeUptoMax(30); //Add 30 seconds.
				// Life cut by updateTimeGraphics to match the clock is given back only with a live
				// crocodile, a getGameLevel() of 1 and a pending cut, and the pending amount is
				// then cleared. Example: a cut from 5 to 3 banked 2, so life returns to 5, capped
				// at MAX_LIFE.
				if(!servicePointer.isCrocDied && servicePointer.getGameLevel() == 1 && servicePointer.shouldRestoreLifeAtClockTime)
				{
					servicePointer.currentLife += servicePointer.lifeToRestore; 
					if(servicePointer.currentLife > servicePointer.MAX_LIFE)
					{
						servicePointer.currentLife = servicePointer.MAX_LIFE;
					}
					AnimateCrocViaLife();
					servicePointer.shouldRestoreLifeAtClockTime = false;
					servicePointer.lifeToRestore = 0;
				}
				// With a dead crocodile the boat image is reset, replacing the sad boat that
				// updateTimeGraphics shows at one second left.
				if(servicePointer.isCrocDied)
				{
					man.setImageResource(R.drawable.normal_boat);
				}
				servicePointer.getTimer().resumeTimer(); //Continue the timer thread.
			}
			catch (Exception ex) 
			{
				ex.printStackTrace();
			}
		}
		else if(index == 3) //clue
		{
			// Clue: every position whose character isMoreOfCharExist reports true becomes a
			// candidate, so a letter appearing three times is three times as likely to be picked.
			// The chosen character goes through markLetterByChar to onCharClick, scoring exactly
			// like a tap.
			servicePointer.playSound(GameService.secretSoundId);
			WordData word = servicePointer.getCurrentWord();
			Random random = new Random();
			List<Integer> indexes = new ArrayList<Integer>();
			for(int i = 0; i < word.getWordSize(); i++)
			{
				if(word.isMoreOfCharExist(word.getWord().charAt(i)))
					indexes.add(i);
			}
			// nextInt needs a positive bound, so this step requires at least one candidate
			// position in the current word.
			int temp = random.nextInt(indexes.size());
			markLetterByChar(word.getWord().charAt(indexes.get(temp)));
			rebuildTable();
		}
		else if(index == 4) //engine
	    {
			// Engine: with the timer paused, the word is marked skipped and the service advances
			// with skipLevel; the letter buttons are then made clickable, as the well-done
			// handlers do after skipLevel.
			servicePointer.playSound(GameService.engineSoundId);
	    	//Pause timer until we finish to jump level.
	    	if(servicePointer.getTimer() != null)
	    	{
	    		servicePointer.getTimer().pauseTimer();
	    	}
	    	servicePointer.getCurrentWord().setSkipThatWord();
			servicePointer.skipLevel();
			setButtonsClickable(true);
			if(servicePointer.getTimer() != null)
	    	{
	    		servicePointer.getTimer().resumeTimer(); //Continue the timer thread.
	    	}
	    }
	}
	
	/**
	 * Turns a character into its keyboard button by alphabet position and passes that view to
	 * onCharClick, so clue reveals use the same scoring path as taps.
	 */
	private void markLetterByChar(char c)
	{
		int letterToPass = 0;
		if(servicePointer.getLanguage().equals("iw"))
		{
			// Counts code points from 1488 up to c, leaving out the five listed ones. Example: a
			// character three code points above 1488 with none of the excluded values below it
			// gives 3.
			for(int i = 1488; i < c; i++) //1488 is the Unicode number for 'א' in Hebrew; final letter forms are skipped.
				 if(i != 1503 && i != 1501 && i!= 1498 && i != 1509 && i != 1507)
					 letterToPass++;
			LinearLayout panel;
			// Positions 0–11 sit in panel1, and 12 and up in panel2, rebased to 0. Example:
			// position 3 in panel1 selects child count-1-3.
			if(letterToPass > 11)
			{
				letterToPass -= 12;
				panel = (LinearLayout)this.findViewById(R.id.panel2);
			}
			else
			{
				panel = (LinearLayout)this.findViewById(R.id.panel1);
			}
			onCharClick(panel.getChildAt(panel.getChildCount()-1-letterToPass)); //In Hebrew, view from right to left.
			return;
		}
		else
		{
			// Example: 'c' gives 2, the third child of panel1; 'p' gives 15, which is above 13, so
			// it becomes child 1 of panel2. Any other character gives an index outside the panels.
			if(c >= 'A' && c <= 'Z') //In case upper.
				letterToPass = c - 65; //65 is A in the Ascii table.
			else //In case lower.
				letterToPass = c - 97; //97 is a in the Ascii table.
			LinearLayout panel;
			if(letterToPass > 13) //The first panel holds 14 letters.
			{
				letterToPass -= 14;
				panel = (LinearLayout)this.findViewById(R.id.panel2);
			}
			else
			{
				panel = (LinearLayout)this.findViewById(R.id.panel1);
			}
			onCharClick(panel.getChildAt(letterToPass)); //In English, view from left to right.
		}
	}
	 
	/**
	 * Convert value from DP to pixel.
	 * @param dp - the DP value. 
	 * @param dpi - the DPI value.
	 * @return float value - The value converted to pixel.
	 */
	private float dpToPixel(int dp, int dpi) 
	{
		// Scales by dpi/160, the Android baseline density: 10 dp at 320 dpi is 20 px. The time
		// panel margin is the only caller.
		return dp * ((float)dpi / 160);
	}
	
	/**
	 * Updating the time graphics
	 * @param time - The remaining time.
	 */
	private void updateTimeGraphics(int time)
	{
		// Example for 125 seconds: TM 0, minutes 2, TS 0, seconds 5, so the digits read 0 2 0 5.
		// Each digit's image comes from the service's getHashTime map; any exception, including a
		// failed lookup, is caught and printed, and the remaining steps are skipped.
		try
		{
			int TM = time/600;
			int minutes = time/60;
			int TS = (time%60)/10;
			int seconds = (time%60)%10;
			clockViews[0].setImageResource(servicePointer.getHashTime().get(TM));
			clockViews[1].setImageResource(servicePointer.getHashTime().get(minutes));
			clockViews[2].setImageResource(servicePointer.getHashTime().get(TS));
			clockViews[3].setImageResource(servicePointer.getHashTime().get(seconds));
			// The time panel is shown on the first update that gets this far, so the clock stays
			// hidden until the service first reports a time.
			if(((LinearLayout)clockViews[0].getParent()).getVisibility() == View.INVISIBLE)
			{
				((LinearLayout)clockViews[0].getParent()).setVisibility(View.VISIBLE);
			}
			//We need to keep the lifetime the same as the clock time, therefore we might need to restore life to player.
			if(!servicePointer.isCrocDied)
			{
				// While the crocodile lives, life may not exceed the remaining seconds. Example:
				// life 5 with 3 seconds left sets life to 3, adds 2 to lifeToRestore and raises
				// the flag, so a clock item can return those 2 in useItemMethod.
				if(time < servicePointer.currentLife)
				{
					servicePointer.lifeToRestore += (servicePointer.currentLife-time); 
					servicePointer.currentLife = time;
					AnimateCrocViaLife();
					servicePointer.shouldRestoreLifeAtClockTime = true;
				}
			}
			else //Croc died
			{
				// With the crocodile dead, only the clock can end the round: the boat turns sad at
				// 1 second and the game-over popup opens at 0.
				if(time == 1)
				{
					man.setImageResource(R.drawable.sad_boat);
				}
				else if(time == 0)
				{
					showGameOverPopup();
				}
			}
		}
		catch (Exception ex) 
		{
			ex.printStackTrace();
		}
	}
	
	/**
	 * Support different screen sizes
	 */
	@SuppressWarnings("deprecation")
	private void supportMultiScreenSizes()
	{
		// Sizes each fixed game view as a percentage of the window's pixel size so proportions
		// hold on any screen; croc, answer-letter and text sizes are also kept in fields for later
		// redraws.
		int windowWidth = this.getWindowManager().getDefaultDisplay().getWidth();
		int windowHeight = this.getWindowManager().getDefaultDisplay().getHeight();
		int dpi = this.getResources().getDisplayMetrics().densityDpi;
		
		ImageView man = (ImageView)this.findViewById(R.id.man);
		ImageView croc = (ImageView)this.findViewById(R.id.croc);
		LinearLayout panel1 = (LinearLayout)this.findViewById(R.id.panel1);
		LinearLayout panel2 = (LinearLayout)this.findViewById(R.id.panel2);
		LinearLayout answer_panel1 = (LinearLayout)this.findViewById(R.id.answer_panel1);
		LinearLayout answer_panel2 = (LinearLayout)this.findViewById(R.id.answer_panel2);
		TextView score = (TextView)this.findViewById(R.id.score_text);
		ImageView score_title = (ImageView)this.findViewById(R.id.imageView1);
		TextView gold = (TextView)this.findViewById(R.id.gold_text);
		ImageView gold_title = (ImageView)this.findViewById(R.id.goldImage);
		LinearLayout describationPanel = (LinearLayout)this.findViewById(R.id.describationPanel);
		TextView describationText = (TextView)this.findViewById(R.id.describationText);
		Button menuButton = (Button)this.findViewById(R.id.menu_button);
		Button musicButton = (Button)this.findViewById(R.id.music_menu_b);
		Button soundButton = (Button)this.findViewById(R.id.sound_menu_b);
		Button exitButton = (Button)this.findViewById(R.id.exit_menu_b);
		Button inventoryButton = (Button)this.findViewById(R.id.inventory_button);
		ImageView welldoneImage = (ImageView)this.findViewById(R.id.welldone);
		ImageView arrow = (ImageView)this.findViewById(R.id.arrow);
		ImageView TM = (ImageView)this.findViewById(R.id.tens_minutes);
		ImageView minutes = (ImageView)this.findViewById(R.id.minutes);
		ImageView TS = (ImageView)this.findViewById(R.id.tends_seconds);
		ImageView seconds = (ImageView)this.findViewById(R.id.seconds);
		ImageView dots = (ImageView)this.findViewById(R.id.dots);
		LinearLayout time_panel = (LinearLayout)this.findViewById(R.id.time_panel);
		ViewFlipper scoreLogo = (ViewFlipper)this.findViewById(R.id.double_score_passive);
		
		// Example for a 1280×720 window: the man is 259×140 px and the crocodile 179×118 px, the
		// values stored in CROC_WIDTH and CROC_HEIGHT.
		man.getLayoutParams().width = (int)((windowWidth/100f) * 20.3f);
		man.getLayoutParams().height = (int)((windowHeight/100f) * 19.5f);
		
		croc.getLayoutParams().width = CROC_WIDTH = (int)((windowWidth/100f) * 14);
		croc.getLayoutParams().height = CROC_HEIGHT = (int)((windowHeight/100f) * 16.5f);
		
		((RelativeLayout.LayoutParams)panel1.getLayoutParams()).setMargins(0, 0, 0, (int)((windowWidth/100f) * 0.625f));
		((RelativeLayout.LayoutParams)panel2.getLayoutParams()).setMargins(0, 0, 0, (int)((windowHeight/100f) * 18));
		
		// Keyboard buttons are 5.5% of window width square with a 0.625% left margin: 70 px and 8
		// px on a 1280-px window.
		int letterSize = (int)((windowWidth/100f) * 5.5f);
		for(int i = 0; i < panel1.getChildCount(); i++)
		{
			panel1.getChildAt(i).getLayoutParams().width = letterSize;
			panel1.getChildAt(i).getLayoutParams().height = letterSize;
			((LinearLayout.LayoutParams)panel1.getChildAt(i).getLayoutParams()).setMargins((int)((windowWidth/100f) * 0.625f), 0, 0, 0);
		}
		for(int i = 0; i < panel2.getChildCount(); i++)
		{
			panel2.getChildAt(i).getLayoutParams().width = letterSize;
			panel2.getChildAt(i).getLayoutParams().height = letterSize;
			((LinearLayout.LayoutParams)panel2.getChildAt(i).getLayoutParams()).setMargins((int)((windowWidth/100f) * 0.625f), 0, 0, 0);
		}
		answer_panel1.getLayoutParams().height = (int)((windowHeight/100f) * 9.78f);
		answer_panel2.getLayoutParams().height = (int)((windowHeight/100f) * 9.78f);
		((RelativeLayout.LayoutParams)answer_panel2.getLayoutParams()).setMargins(0, 0, 0, (int)((windowHeight/100f) * 8.34f));
		
		// On a 1280-px window these are 40, 20 and 80 px.
		ANSWER_LETTER_WIDTH = (int)((windowWidth/100f) * 3.125f);
		ANSWER_LETTER_SIDE_MARGIN = (int)((windowWidth/100f) * 1.57f);
		ANSWER_LETTER_SPACE_MARGIN = (int)((windowWidth/100f) * 6.25f);
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Diagonal in inches from each axis's pixel count divided by its physical dpi.
		double x = Math.pow(dm.widthPixels/dm.xdpi,2);
		double y = Math.pow(dm.heightPixels/dm.ydpi,2);
		double screenInches = Math.sqrt(x+y);
		
		// Text grows 1.5 sp per half inch over 3 inches: a 3-inch diagonal gives 16, 5 inches
		// gives 22, and 2 inches gives 13.
		AVRG_TEXT_SIZE = 16;
		AVRG_TEXT_SIZE += (1.5f * ((screenInches-3) / 0.5)); 
		score.setTextSize(AVRG_TEXT_SIZE);
		gold.setTextSize(AVRG_TEXT_SIZE-1);
		
		// Hebrew title images get their own proportions: the score title is 8.3% of height tall
		// and three times as wide, otherwise 7.2% tall and 3.3 times as wide.
		if(Locale.getDefault().getLanguage().equals("iw"))
		{
			int Hsize = (int)((windowHeight/100f) * 8.3f);
			score_title.getLayoutParams().height = Hsize;
			score_title.getLayoutParams().width = Hsize * 3;
			
			Hsize = (int)((windowHeight/100f) * 7.5f);
			gold_title.getLayoutParams().height = Hsize;
			gold_title.getLayoutParams().width = (int)((Hsize * 2.2f));
		}
		else
		{
			int Hsize = (int)((windowHeight/100f) * 7.2f);
			score_title.getLayoutParams().height = Hsize;
			score_title.getLayoutParams().width = (int)((Hsize * 3.3f));
			
			Hsize = (int)((windowHeight/100f) * 6.5f);
			gold_title.getLayoutParams().height = Hsize;
			gold_title.getLayoutParams().width = (int)((Hsize * 2.9f));
		}
		
		// tm is 1% of window height in pixels and is then passed through dpToPixel: 720 px height
		// at 320 dpi gives tm 7 and a 14 px top margin.
		int tm = (int)((windowHeight/100f) * 1);
		((RelativeLayout.LayoutParams)time_panel.getLayoutParams()).setMargins(0, (int)dpToPixel(tm,dpi), 0, 0);
		
		// The large crocodile size is only stored here; AnimateCrocViaLife applies it at one life
		// left.
		CROC2_WIDTH = (int)((windowWidth/100f) * 17);
		CROC2_HEIGHT = (int)((windowHeight/100f) * 25);
		
		((RelativeLayout.LayoutParams)describationPanel.getLayoutParams()).setMargins(0, 0, 0, (int)((windowHeight/100f) * 8.34f));
		describationText.setTextSize(AVRG_TEXT_SIZE);
		
		// Menu, music, sound, exit and inventory buttons share one square size of 7% width; the
		// menu animations move them by multiples of their width, so their travel scales with this
		// value.
		int menuSize = (int)((windowWidth/100f) * 7);
		menuButton.getLayoutParams().width = menuSize;
		menuButton.getLayoutParams().height = menuSize;
		musicButton.getLayoutParams().width = menuSize;
		musicButton.getLayoutParams().height = menuSize;
		soundButton.getLayoutParams().width = menuSize;
		soundButton.getLayoutParams().height = menuSize;
		exitButton.getLayoutParams().width = menuSize;
		exitButton.getLayoutParams().height = menuSize;
		inventoryButton.getLayoutParams().width = menuSize;
		inventoryButton.getLayoutParams().height = menuSize;
		
		welldoneImage.getLayoutParams().width = (int)((windowWidth/100f ) * 19.5f);
		welldoneImage.getLayoutParams().height = (Locale.getDefault().getLanguage().equals("iw") ? 
				(int)((windowHeight/100f) * 17.2f) : 
					(int)((windowHeight/100f) * 13.8f));
		arrow.getLayoutParams().width = arrow.getLayoutParams().height = (int)((windowWidth/100f ) * 4.7f);
		
		// Clock digits are 2.34% of window width wide and 1.5 times that tall: 29×43 px on a
		// 1280-px window.
		int w = (int)((windowWidth/100f) * 2.34f); 
		int h = (int)(w * 1.5); //image size
		TM.getLayoutParams().width = minutes.getLayoutParams().width = TS.getLayoutParams().width = seconds.getLayoutParams().width = dots.getLayoutParams().width = w;
		TM.getLayoutParams().height = minutes.getLayoutParams().height = TS.getLayoutParams().height = seconds.getLayoutParams().height = dots.getLayoutParams().height = h;
		
		scoreLogo.getLayoutParams().width = scoreLogo.getLayoutParams().height = (int)((windowHeight/100f) * 8.0f);
	}
	
    /**
     * Establish connection with service, for gaining its pointer.
     */
    private void establishConnection()
    {
    	// Disconnection, which happens when the service's process goes away, finishes the
    	// activity. Connection stores the service and starts music if enabled; the rest of the
    	// activity relies on this callback having run, and onResume waits for it.
    	serviceConnection = new ServiceConnection()
    	{
			@Override
			public void onServiceDisconnected(ComponentName name) 
			{
				finish();
			}
			
			@Override
			public void onServiceConnected(ComponentName name, IBinder service)
			{
				servicePointer = ((GameService.ServiceBinder)service).getService();
				if(servicePointer.mediaPlayer != null && servicePointer.isMusicOn) 
				{
					try
					{
						servicePointer.mediaPlayer.start(); //Start music
					}
					catch (Exception ex) 
					{
						ex.printStackTrace();
					}
				}
			}
		};
    }
    
    /**
     * Animates the crocodile according to the life left.
     */
    private void AnimateCrocViaLife()
	{
		// Draws the crocodile from the service's life values: with a dead crocodile it is only
		// hidden, otherwise it moves one fixed step per lost life. Example: if the first right
		// edges were 900 for the crocodile and 300 for the man and MAX_LIFE were 6, movement is
		// 100, and life 4 gives counter 2 and a right margin of 200.
		if(servicePointer.isCrocDied)
		{
			croc.setVisibility(View.INVISIBLE);
			return;
		}
		croc.setVisibility(View.VISIBLE);
		// Starting positions are kept in the service, -1 meaning unset, so they are captured once
		// and later margin changes do not alter the step size. getRight returns 0 before layout,
		// so the capture depends on the views having been laid out.
		if(servicePointer.croc_first_margin == -1 || servicePointer.man_first_margin == -1) 
		{
			servicePointer.croc_first_margin = croc.getRight();
			servicePointer.man_first_margin = man.getRight();
		}
		int movement = (servicePointer.croc_first_margin - servicePointer.man_first_margin) / servicePointer.MAX_LIFE;
		int counter = 0;
		// counter ends as MAX_LIFE minus currentLife, or 0 when life is at or above the maximum.
		for(int i = servicePointer.MAX_LIFE; i > servicePointer.currentLife; i--)
			counter++;
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)croc.getLayoutParams();
		// One life left switches to the larger crocodile image and size and a sad boat; more than
		// one restores the normal image, size and boat.
		if(servicePointer.currentLife == 1) 
		{
			lp.width = CROC2_WIDTH;
			lp.height = CROC2_HEIGHT;
			croc.setImageResource(R.drawable.croc2);
			man.setImageResource(R.drawable.sad_boat);
		}
		else if(servicePointer.currentLife > 1)
		{
			lp.width = CROC_WIDTH; 
			lp.height = CROC_HEIGHT;
			croc.setImageResource(R.drawable.croc1);
			man.setImageResource(R.drawable.normal_boat);
		}
		// At zero life the method returns before setting the margin, so the hidden crocodile keeps
		// its last position.
		if(servicePointer.currentLife == 0) 
		{
			croc.setVisibility(View.INVISIBLE); //Croc is dead (ate the man) - make him invisible.
			man.setImageResource(R.drawable.died_man); //Lets draw the man as died too.
			showGameOverPopup();
			return;
		}
		lp.rightMargin = counter * movement;
		croc.setLayoutParams(lp);
	}
    
    /**
     * True only for an active Facebook session that is open; it chooses the game-over layout and
     * guards score posting.
     */
    private boolean isConnectedToFacebook()
    {
    	Session session = Session.getActiveSession();
        return (session != null && session.isOpened());
    }
    
    /**
     * The game is over, show the user a popup with his score and gold result and
     * store the totals in the shared preferences.
     */
    private void showGameOverPopup()
    {
    	// isGameOver blocks further letter clicks, and keeps a popup built again (a rebuild at zero
    	// life) from banking the round's gold twice. The timer is closed for good, not just paused.
    	boolean wasOver = isGameOver;
    	isGameOver = true;
    	if(servicePointer.getTimer() != null)
    		servicePointer.getTimer().forceClose();
    	// A connected player gets a layout with a profile picture and a score-table button; the
    	// picture is filled by an asynchronous "me" request and stays empty if that request
    	// returns an error.
    	if(isConnectedToFacebook())
    	{
    		 gameOverPopup = new PopupWindow(getLayoutInflater().inflate(R.layout.game_over_window_loggenin, null, false),
        		        LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
    		
			final ProfilePictureView face = (ProfilePictureView)gameOverPopup.getContentView().findViewById(R.id.face);
    		Session session = Session.getActiveSession();
    		Request.newMeRequest(session, new Request.GraphUserCallback() 
    		{
	    	    @Override
	    	    public void onCompleted(GraphUser user, Response response) 
	    	    {
	    	        if(response.getError() == null) 
	    	        {
	    	            face.setProfileId(user.getId());
	    	        }
	    	    }
	    	}).executeAsync();
    		// Opening the score table counts as a deliberate exit, so onDestroy also stops the
    		// service.
    		gameOverPopup.getContentView().findViewById(R.id.score_table).setOnClickListener(new OnClickListener() 
    		{
				@Override
				public void onClick(View v) 
				{
					servicePointer.playSound(GameService.click2SoundId);
            		Intent i = new Intent(GameActivity.this,ScoreActivity.class);
	            	startActivity(i);
					gameOverPopup.dismiss();
					userWantToExit = true;
              		finish();
				}
			});
    	}
    	else
    	{
    		 // A player without a session gets a layout with a login button that asks for publish
    		 // permission. isFacebookFirstTime is raised so that a game over with an open session
    		 // can push the stored best score.
    		 gameOverPopup = new PopupWindow(getLayoutInflater().inflate(R.layout.game_over_window, null, false),
		        LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
    		 LoginButton login = (LoginButton)gameOverPopup.getContentView().findViewById(R.id.authButton);
    		 login.setPublishPermissions("publish_actions");
    		 servicePointer.isFacebookFirstTime = true;
    	}
        TextView score = (TextView)gameOverPopup.getContentView().findViewById(R.id.scoreText);
        TextView gold = (TextView)gameOverPopup.getContentView().findViewById(R.id.goldText);
        // Score and gold shown are this round's values from the service; a new-best suffix may be
        // appended below.
        score.setText(this.getResources().getString(R.string.score_text) + servicePointer.score);
        gold.setText(this.getResources().getString(R.string.gold_text) + servicePointer.gold);
        
        //Record the amount of gold and score on shared preferences
        SharedPreferences sp = this.getSharedPreferences("inventory", MODE_PRIVATE);
        // Gold accumulates across rounds as a long under "money", and wasOver adds 0 on a repeat
        // call. Example: stored 120 plus round gold 30 writes 150; a second popup for the same
        // round writes 150 again.
        long totalGold = sp.getLong("money",0) + (wasOver ? 0 : servicePointer.gold);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong("money", totalGold);
        // Only a round score strictly higher than the stored int replaces it, gets the new-score
        // suffix and is posted; an equal score falls to the branch below.
        if(sp.getInt("score", 0) < servicePointer.score)
        {
        	editor.putInt("score", servicePointer.score);
        	score.setText(score.getText() + this.getResources().getString(R.string.new_score_text));
        	publishNewScore(servicePointer.score);
        }
        else if(servicePointer.isFacebookFirstTime) //Push the score to facebook.
        {
        	publishNewScore(sp.getInt("score", 0));
        }
        // apply writes in the background but updates the in-memory preferences at once, so a
        // repeat call in the same round already reads the new totals.
        editor.apply();
        gameOverPopup.setAnimationStyle(android.R.style.Animation_Toast);
        // Outside taps do not close the popup, and as a focusable window it takes key input, so
        // play resumes only through its buttons.
        gameOverPopup.setOutsideTouchable(false);
	    gameOverPopup.setFocusable(true);
        gameOverPopup.setTouchable(true);
        
        gameOverPopup.getContentView().findViewById(R.id.exit_button).setOnClickListener(new OnClickListener() 
        {
			@Override
			public void onClick(View v) 
			{
				servicePointer.playSound(GameService.clickSoundId);
				gameOverPopup.dismiss();
				userWantToExit = true;
          		finish();
			}
       });
        // man supplies the window token; Gravity.CENTER places the full-screen popup at the screen
        // center.
        gameOverPopup.showAtLocation(man, Gravity.CENTER, 0, 0);
    }
    
    /**
     * Posts a score to the Graph API "me/scores" path, but only with an open session. Without
     * publish_actions the session is closed and a message shown instead, so isConnectedToFacebook
     * is false afterwards. The reply arrives asynchronously, and only an error is reported, in a
     * long toast.
     */
    private void publishNewScore(int score)
    {
    	if(isConnectedToFacebook())
		{
			Session session = Session.getActiveSession();
			if(!session.isPermissionGranted("publish_actions"))
			{
				session.close();
				Toast.makeText(GameActivity.this, this.getResources().getString(R.string.facebook_permission_na), Toast.LENGTH_LONG).show();
			}
			else
			{
				Bundle params = new Bundle();
				params.putInt("score", score);
				/* make the API call */
				Request request = new Request(
								      session,
								      "me/scores",
								      params,
								      HttpMethod.POST,
								      new Request.Callback() 
									  {
										@Override
										public void onCompleted(Response response) 
										{
											if(response.getError() != null)
											{
												Toast.makeText(GameActivity.this, "Couldn't save score on facebook (" + response.getError().getErrorMessage() + ")", Toast.LENGTH_LONG).show();
											}
										}
										
									});
				request.executeAsync();
			}
		}
    }
    
    /**
     * Show inventory popup when user clicks the inventory button
     */
    private void showInventoryPopup()
    {
		// Needs inventoryPopup to exist already; onClick builds a new one right before calling
		// this. Outside taps dismiss it.
		inventoryPopup.setAnimationStyle(android.R.style.Animation_Dialog);
		inventoryPopup.setOutsideTouchable(true);
        inventoryPopup.setTouchable(true);
        inventoryPopup.showAtLocation(man, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
    }
	
	
	/**
	 * Full redraw used by the rebuild broadcast, each letter tap, the clue item and resumeCode.
	 * The answer panels are emptied because buildTable only appends. A showing game-over popup is
	 * dismissed, and if life is still 0, AnimateCrocViaLife inside buildTable opens it again.
	 */
	private void rebuildTable()
	{
		LinearLayout panel1 = (LinearLayout)this.findViewById(R.id.answer_panel1);
		LinearLayout panel2 = (LinearLayout)this.findViewById(R.id.answer_panel2);
		panel1.removeAllViews();
		panel2.removeAllViews();
		if(gameOverPopup != null && gameOverPopup.isShowing())
			gameOverPopup.dismiss();
		buildTable();
	}
	
	private void buildTable()
	{
		WordData word = servicePointer.getCurrentWord();
		LinearLayout panel1 = (LinearLayout)this.findViewById(R.id.answer_panel1);
		LinearLayout panel2 = (LinearLayout)this.findViewById(R.id.answer_panel2);
		boolean newLine = false;
		// Example: "ICE CREAM" puts every letter in answer_panel1 with a wider gap after the E;
		// "ICE2CREAM" puts ICE in panel1 and CREAM in panel2, and the '2' itself is never drawn.
		for(int i=0; i<word.getWordSize(); i++)
		{
			if(word.getCharAt(i) != ' ')
			{
				if(word.getCharAt(i)=='2')
				{
					newLine = true;
					continue;
				}
				LinearLayout ll = (LinearLayout)getLayoutInflater().inflate(R.layout.answer_letter,null,false);
				TextView letter = (TextView)ll.findViewById(R.id.textView1);
				letter.getLayoutParams().width = ANSWER_LETTER_WIDTH;
				letter.setTextSize(AVRG_TEXT_SIZE);
				((LinearLayout.LayoutParams)letter.getLayoutParams()).setMargins(0, 0, ANSWER_LETTER_SIDE_MARGIN, 0);
				// A letter stays blank until its character is made visible or its index known; at
				// zero life the whole word is shown.
				if(word.isVisible(word.getCharAt(i)) || word.isIndexKnown(i) || servicePointer.currentLife == 0) //Show chars that user marked or The user lost the game
					letter.setText(String.valueOf(word.getCharAt(i)));
				if(i+1<word.getWordSize() && word.getCharAt(i+1)==' ')
					((LinearLayout.LayoutParams)letter.getLayoutParams()).rightMargin = ANSWER_LETTER_SPACE_MARGIN;
				// The TextView is detached from its inflated wrapper because a view can have only
				// one parent; the wrapper is dropped.
				ll.removeView(letter);
				if(!newLine)
					panel1.addView(letter);
				else
					panel2.addView(letter);
			}
		}
		// Each lettersList entry redraws its own keyboard button, found by id, so the 'V' and 'X'
		// statuses set in onCharClick appear here.
		for(int i=0; i<servicePointer.lettersList.length; i++)
		{
				Button temp = (Button)findViewById(servicePointer.lettersList[i].getId());
				servicePointer.lettersList[i].initializeGraphics(temp);
		}
		//Update life:
		AnimateCrocViaLife();
		
		//Update score
		TextView tv = (TextView)this.findViewById(R.id.score_text);
		tv.setText(servicePointer.score+"");
		
		TextView gtv = (TextView)this.findViewById(R.id.gold_text);
		gtv.setText(servicePointer.gold+"");
		
		TextView desc = (TextView)this.findViewById(R.id.describationText);
		desc.setText(word.getDescribationText());
		
		// A completed word pauses the timer and shows the well-done prompt unless the round is
		// lost.
		if(servicePointer.getCurrentWord().isWordCompleted()) //Word is completed.
		{
			showWellDoneText();
		}
		
		//Update double score
		ViewFlipper dsv = (ViewFlipper)this.findViewById(R.id.double_score_passive);
		// The double-score icon follows the service flag on every redraw.
		dsv.setVisibility((servicePointer.hasDoubleScore ? View.VISIBLE : View.INVISIBLE));
	}
	
	/**
	 * Covers every child of both keyboard panels; false blocks guesses under the well-done prompt,
	 * true restores them after a skip.
	 */
	private void setButtonsClickable(boolean status)
	{
		LinearLayout panel1 = (LinearLayout)this.findViewById(R.id.panel1);
		LinearLayout panel2 = (LinearLayout)this.findViewById(R.id.panel2);
		for(int i = 0; i < panel1.getChildCount(); i++)
		{
			panel1.getChildAt(i).setClickable(status);
		}
		for(int i = 0; i < panel2.getChildCount(); i++)
		{
			panel2.getChildAt(i).setClickable(status);
		}
	}
	
	/**
	 * Pauses the timer in all cases. The prompt is skipped when life is 0 with a live crocodile,
	 * the lost state in which AnimateCrocViaLife has already opened the game-over popup.
	 */
	private void showWellDoneText()
	{
		if(servicePointer.getTimer() != null)
    		servicePointer.getTimer().pauseTimer();
		if(servicePointer.isCrocDied || servicePointer.currentLife != 0)
		{
			//Animate the boat:
			man.setImageResource(R.drawable.normal_boat);
			if(inventoryPopup != null && inventoryPopup.isShowing())
				inventoryPopup.dismiss();
			final ImageView well = (ImageView)this.findViewById(R.id.welldone);
			final ImageView arrow = (ImageView)this.findViewById(R.id.arrow);
			if(servicePointer.getLanguage().equals("iw"))
			{
				// getWellTextNO picks one of three images: 0, 1, and any other value for the
				// third. Hebrew has its own image set, and its arrow animation runs the other way.
				well.setImageResource(servicePointer.getWellTextNO() == 0 ? R.drawable.well1 : (servicePointer.getWellTextNO() == 1 ? R.drawable.well2 : R.drawable.well3));
			}
			else
			{
				well.setImageResource(servicePointer.getWellTextNO() == 0 ? R.drawable.welldone1 : (servicePointer.getWellTextNO() == 1 ? R.drawable.welldone2 : R.drawable.welldone3));
			}
			well.setVisibility(View.VISIBLE); 
			arrow.setVisibility(View.VISIBLE);
			arrow.startAnimation(servicePointer.getLanguage().equals("iw") ? 
					AnimationUtils.loadAnimation(this, R.anim.translate_arrow_left)
					: AnimationUtils.loadAnimation(this, R.anim.translate_arrow_right));
			setButtonsClickable(false);
			// Tapping the image or the arrow does the same: hide both, stop the arrow animation,
			// advance with skipLevel, make the letters clickable and resume the timer.
			well.setOnClickListener(new OnClickListener() 
			{
					@Override
					public void onClick(View v) 
					{
						well.setVisibility(View.INVISIBLE);
						arrow.setAnimation(null);
						arrow.setVisibility(View.INVISIBLE);
						servicePointer.skipLevel();
						setButtonsClickable(true);
						if(servicePointer.getTimer() != null)
				    		servicePointer.getTimer().resumeTimer();
					}
			});
			arrow.setOnClickListener(new OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					well.setVisibility(View.INVISIBLE);
					arrow.setAnimation(null);
					arrow.setVisibility(View.INVISIBLE);
					servicePointer.skipLevel();
					setButtonsClickable(true);
					if(servicePointer.getTimer() != null)
			    		servicePointer.getTimer().resumeTimer();
				}
			});
		}
	}
	
	/**
	 * Builds the notification that onPause shows when the service goes to the foreground. Tapping
	 * it returns to GameActivity, and CLEAR_TOP with SINGLE_TOP reuse an existing instance instead
	 * of stacking a second one.
	 */
	private Notification makeNotification()
	{
		Notification n = new Notification();
		
		PendingIntent contentIntent = PendingIntent.getActivity(this, 1, 
				new Intent(this,GameActivity.class)
				.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
				.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
	    n.icon = R.drawable.launcher;
	    n.contentIntent = contentIntent;
	    n.setLatestEventInfo(this, this.getResources().getString(R.string.app_name), this.getResources().getString(R.string.background_string_text), contentIntent);
	    n.tickerText = this.getResources().getString(R.string.app_name);
		return n;
	}
	
	/**
	 * Handles a keyboard tap, also reached from markLetterByChar for clues. Each button owns a
	 * lettersList slot by position, button_a 0 through button_z 25. A hit calls addRankOf, makes
	 * the letter visible and marks the slot 'V'; a miss marks 'X' and costs one life. Every case
	 * ends in rebuildTable, which moves the crocodile and may show well done or game over.
	 */
	public void onCharClick(View v)
	{
		// After game over nothing below runs, so neither life nor rank changes once the popup is
		// up.
		if(isGameOver)
			return;
		servicePointer.playSound(GameService.clickSoundId);
		switch(v.getId())
		{
			case R.id.button_a:
				// Hebrew buttons test one letter each in alphabet order. In English the ids do not
				// match the letters: button_a tests l/L, button_b k/K, and so on down to button_l
				// testing a/A; both cases are checked and revealed.
				if(servicePointer.getLanguage().equals("iw"))
				{
					if(servicePointer.getCurrentWord().isMoreOfCharExist('א'))
					{
						servicePointer.addRankOf('א');
						servicePointer.getCurrentWord().addVisibleChar('א'); //Show it on the letter.
						servicePointer.lettersList[0].setStatus('V');
					}
					else
					{
						servicePointer.lettersList[0].setStatus('X');
						servicePointer.currentLife--;
					}
					rebuildTable();
				}
				else
				{
					if(!servicePointer.getCurrentWord().isMoreOfCharExist('l') && !servicePointer.getCurrentWord().isMoreOfCharExist('L'))
					{
						servicePointer.lettersList[0].setStatus('X');
						servicePointer.currentLife--;
					}
					else
					{
						servicePointer.addRankOf('l');
						servicePointer.addRankOf('L');
						servicePointer.getCurrentWord().addVisibleChar('l'); //Show it on the letter.
						servicePointer.getCurrentWord().addVisibleChar('L'); //Show it on the letter.
						servicePointer.lettersList[0].setStatus('V');
					}
					rebuildTable();
				}
				break;
			case R.id.button_b:
				if(servicePointer.getLanguage().equals("iw"))
				{
					if(servicePointer.getCurrentWord().isMoreOfCharExist('ב'))
					{
						servicePointer.addRankOf('ב');
						servicePointer.getCurrentWord().addVisibleChar('ב'); //Show it on the letter.
						servicePointer.lettersList[1].setStatus('V');
					}
					else
					{
						servicePointer.lettersList[1].setStatus('X');
						servicePointer.currentLife--;
					}
					rebuildTable();
				}
				else
				{
					if(!servicePointer.getCurrentWord().isMoreOfCharExist('k') && !servicePointer.getCurrentWord().isMoreOfCharExist('K'))
					{
						servicePointer.lettersList[1].setStatus('X');
						servicePointer.currentLife--;
					}
					else
					{
						servicePointer.addRankOf('k');
						servicePointer.addRankOf('K');
						servicePointer.getCurrentWord().addVisibleChar('k'); //Show it on the letter.
						servicePointer.getCurrentWord().addVisibleChar('K'); //Show it on the letter.
						servicePointer.lettersList[1].setStatus('V');
					}
					rebuildTable();
				}
				break;
			case R.id.button_c:
				if(servicePointer.getLanguage().equals("iw"))
				{
					if(servicePointer.getCurrentWord().isMoreOfCharExist('ג'))
					{
						servicePointer.addRankOf('ג');
						servicePointer.getCurrentWord().addVisibleChar('ג'); //Show it on the letter.
						servicePointer.lettersList[2].setStatus('V');
					}
					else
					{
						servicePointer.lettersList[2].setStatus('X');
						servicePointer.currentLife--;
					}
					rebuildTable();
				}
				else
				{
					if(!servicePointer.getCurrentWord().isMoreOfCharExist('j') && !servicePointer.getCurrentWord().isMoreOfCharExist('J'))
					{
						servicePointer.lettersList[2].setStatus('X');
						servicePointer.currentLife--;
					}
					else
					{
						servicePointer.addRankOf('j');
						servicePointer.addRankOf('J');
						servicePointer.getCurrentWord().addVisibleChar('j'); //Show it on the letter.
						servicePointer.getCurrentWord().addVisibleChar('J');
						servicePointer.lettersList[2].setStatus('V');
					}
					rebuildTable();
				}
				break;
			case R.id.button_d:
				if(servicePointer.getLanguage().equals("iw"))
				{
					if(servicePointer.getCurrentWord().isMoreOfCharExist('ד'))
					{
						servicePointer.addRankOf('ד');
						servicePointer.getCurrentWord().addVisibleChar('ד'); //Show it on the letter.
						servicePointer.lettersList[3].setStatus('V');
					}
					else
					{
						servicePointer.lettersList[3].setStatus('X');
						servicePointer.currentLife--;
					}
					rebuildTable();
				}
				else
				{
					if(!servicePointer.getCurrentWord().isMoreOfCharExist('i') && !servicePointer.getCurrentWord().isMoreOfCharExist('I'))
					{
						servicePointer.lettersList[3].setStatus('X');
						servicePointer.currentLife--;
					}
					else
					{
						servicePointer.addRankOf('i');
						servicePointer.addRankOf('I');
						servicePointer.getCurrentWord().addVisibleChar('i'); //Show it on the letter.
						servicePointer.getCurrentWord().addVisibleChar('I');
						servicePointer.lettersList[3].setStatus('V');
					}
					rebuildTable();
				}
				break;
			case R.id.button_e:
				if(servicePointer.getLanguage().equals("iw"))
				{
					if(servicePointer.getCurrentWord().isMoreOfCharExist('ה'))
					{
						servicePointer.addRankOf('ה');
						servicePointer.getCurrentWord().addVisibleChar('ה'); //Show it on the letter.
						servicePointer.lettersList[4].setStatus('V');
					}
					else
					{
						servicePointer.lettersList[4].setStatus('X');
						servicePointer.currentLife--;
					}
					rebuildTable();
				}
				else
				{
					if(!servicePointer.getCurrentWord().isMoreOfCharExist('h') && !servicePointer.getCurrentWord().isMoreOfCharExist('H'))
					{
						servicePointer.lettersList[4].setStatus('X');
						servicePointer.currentLife--;
					}
					else
					{
						servicePointer.addRankOf('h');
						servicePointer.addRankOf('H');
						servicePointer.getCurrentWord().addVisibleChar('h'); //Show it on the letter.
						servicePointer.getCurrentWord().addVisibleChar('H');
						servicePointer.lettersList[4].setStatus('V');
					}
					rebuildTable();
				}
				break;
			case R.id.button_f:
				if(servicePointer.getLanguage().equals("iw"))
				{
					if(servicePointer.getCurrentWord().isMoreOfCharExist('ו'))
					{
						servicePointer.addRankOf('ו');
						servicePointer.getCurrentWord().addVisibleChar('ו'); //Show it on the letter.
						servicePointer.lettersList[5].setStatus('V');
					}
					else
					{
						servicePointer.lettersList[5].setStatus('X');
						servicePointer.currentLife--;
					}
					rebuildTable();
				}
				else
				{
					if(!servicePointer.getCurrentWord().isMoreOfCharExist('g') && !servicePointer.getCurrentWord().isMoreOfCharExist('G'))
					{
						servicePointer.lettersList[5].setStatus('X');
						servicePointer.currentLife--;
					}
					else
					{
						servicePointer.addRankOf('g');
						servicePointer.addRankOf('G');
						servicePointer.getCurrentWord().addVisibleChar('g'); //Show it on the letter.
						servicePointer.getCurrentWord().addVisibleChar('G');
						servicePointer.lettersList[5].setStatus('V');
					}
					rebuildTable();
				}
				break;
			case R.id.button_g:
				if(servicePointer.getLanguage().equals("iw"))
				{
					if(servicePointer.getCurrentWord().isMoreOfCharExist('ז'))
					{
						servicePointer.addRankOf('ז');
						servicePointer.getCurrentWord().addVisibleChar('ז'); //Show it on the letter.
						servicePointer.lettersList[6].setStatus('V');
					}
					else
					{
						servicePointer.lettersList[6].setStatus('X');
						servicePointer.currentLife--;
					}
					rebuildTable();
				}
				else
				{
					if(!servicePointer.getCurrentWord().isMoreOfCharExist('f') && !servicePointer.getCurrentWord().isMoreOfCharExist('F'))
					{
						servicePointer.lettersList[6].setStatus('X');
						servicePointer.currentLife--;
					}
					else
					{
						servicePointer.addRankOf('f');
						servicePointer.addRankOf('F');
						servicePointer.getCurrentWord().addVisibleChar('f'); //Show it on the letter.
						servicePointer.getCurrentWord().addVisibleChar('F');
						servicePointer.lettersList[6].setStatus('V');
					}
					rebuildTable();
				}
				break;
			case R.id.button_h:
				if(servicePointer.getLanguage().equals("iw"))
				{
					if(servicePointer.getCurrentWord().isMoreOfCharExist('ח'))
					{
						servicePointer.addRankOf('ח');
						servicePointer.getCurrentWord().addVisibleChar('ח'); //Show it on the letter.
						servicePointer.lettersList[7].setStatus('V');
					}
					else
					{
						servicePointer.lettersList[7].setStatus('X');
						servicePointer.currentLife--;
					}
					rebuildTable();
				}
				else
				{
					if(!servicePointer.getCurrentWord().isMoreOfCharExist('e') && !servicePointer.getCurrentWord().isMoreOfCharExist('E'))
					{
						servicePointer.lettersList[7].setStatus('X');
						servicePointer.currentLife--;
					}
					else
					{
						servicePointer.addRankOf('e');
						servicePointer.addRankOf('E');
						servicePointer.getCurrentWord().addVisibleChar('e'); //Show it on the letter.
						servicePointer.getCurrentWord().addVisibleChar('E');
						servicePointer.lettersList[7].setStatus('V');
					}
					rebuildTable();
				}
				break;
			case R.id.button_i:
				if(servicePointer.getLanguage().equals("iw"))
				{
					if(servicePointer.getCurrentWord().isMoreOfCharExist('ט'))
					{
						servicePointer.addRankOf('ט');
						servicePointer.getCurrentWord().addVisibleChar('ט'); //Show it on the letter.
						servicePointer.lettersList[8].setStatus('V');
					}
					else
					{
						servicePointer.lettersList[8].setStatus('X');
						servicePointer.currentLife--;
					}
					rebuildTable();
				}
				else
				{
					if(!servicePointer.getCurrentWord().isMoreOfCharExist('d') && !servicePointer.getCurrentWord().isMoreOfCharExist('D'))
					{
						servicePointer.lettersList[8].setStatus('X');
						servicePointer.currentLife--;
					}
					else
					{
						servicePointer.addRankOf('d');
						servicePointer.addRankOf('D');
						servicePointer.getCurrentWord().addVisibleChar('d'); //Show it on the letter.
						servicePointer.getCurrentWord().addVisibleChar('D');
						servicePointer.lettersList[8].setStatus('V');
					}
					rebuildTable();
				}
				break;
			case R.id.button_j:
				if(servicePointer.getLanguage().equals("iw"))
				{
					if(servicePointer.getCurrentWord().isMoreOfCharExist('י'))
					{
						servicePointer.addRankOf('י');
						servicePointer.getCurrentWord().addVisibleChar('י'); //Show it on the letter.
						servicePointer.lettersList[9].setStatus('V');
					}
					else
					{
						servicePointer.lettersList[9].setStatus('X');
						servicePointer.currentLife--;
					}
					rebuildTable();
				}
				else
				{
					if(!servicePointer.getCurrentWord().isMoreOfCharExist('c') && !servicePointer.getCurrentWord().isMoreOfCharExist('C'))
					{
						servicePointer.lettersList[9].setStatus('X');
						servicePointer.currentLife--;
					}
					else
					{
						servicePointer.addRankOf('c');
						servicePointer.addRankOf('C');
						servicePointer.getCurrentWord().addVisibleChar('c'); //Show it on the letter.
						servicePointer.getCurrentWord().addVisibleChar('C');
						servicePointer.lettersList[9].setStatus('V');
					}
					rebuildTable();
				}
				break;
			// The Hebrew buttons here and for button_m, button_n, button_q and button_r accept
			// either of two letter forms and reveal both.
			case R.id.button_k:
				if(servicePointer.getLanguage().equals("iw"))
				{
					if(servicePointer.getCurrentWord().isMoreOfCharExist('כ') || servicePointer.getCurrentWord().isMoreOfCharExist('ך'))
					{
						servicePointer.addRankOf('כ');
						servicePointer.addRankOf('ך');
						servicePointer.getCurrentWord().addVisibleChar('כ'); //Show it on the letter.
						servicePointer.getCurrentWord().addVisibleChar('ך');
						servicePointer.lettersList[10].setStatus('V');
					}
					else
					{
						servicePointer.lettersList[10].setStatus('X');
						servicePointer.currentLife--;
					}
					rebuildTable();
				}
				else
				{
					if(!servicePointer.getCurrentWord().isMoreOfCharExist('b') && !servicePointer.getCurrentWord().isMoreOfCharExist('B'))
					{
						servicePointer.lettersList[10].setStatus('X');
						servicePointer.currentLife--;
					}
					else
					{
						servicePointer.addRankOf('b');
						servicePointer.addRankOf('B');
						servicePointer.getCurrentWord().addVisibleChar('b'); //Show it on the letter.
						servicePointer.getCurrentWord().addVisibleChar('B');
						servicePointer.lettersList[10].setStatus('V');
					}
					rebuildTable();
				}
				break;
			case R.id.button_l:
				if(servicePointer.getLanguage().equals("iw"))
				{
					if(servicePointer.getCurrentWord().isMoreOfCharExist('ל'))
					{
						servicePointer.addRankOf('ל');
						servicePointer.getCurrentWord().addVisibleChar('ל'); //Show it on the letter.
						servicePointer.lettersList[11].setStatus('V');
					}
					else
					{
						servicePointer.lettersList[11].setStatus('X');
						servicePointer.currentLife--;
					}
					rebuildTable();
				}
				else
				{
					if(!servicePointer.getCurrentWord().isMoreOfCharExist('a') && !servicePointer.getCurrentWord().isMoreOfCharExist('A'))
					{
						servicePointer.lettersList[11].setStatus('X');
						servicePointer.currentLife--;
					}
					else
					{
						servicePointer.addRankOf('a');
						servicePointer.addRankOf('A');
						servicePointer.getCurrentWord().addVisibleChar('a'); //Show it on the letter.
						servicePointer.getCurrentWord().addVisibleChar('A');
						servicePointer.lettersList[11].setStatus('V');
					}
					rebuildTable();
				}
				break;
			case R.id.button_m:
				if(servicePointer.getLanguage().equals("iw"))
				{
					if(servicePointer.getCurrentWord().isMoreOfCharExist('מ') || servicePointer.getCurrentWord().isMoreOfCharExist('ם'))
					{
						servicePointer.addRankOf('מ');
						servicePointer.addRankOf('ם');
						servicePointer.getCurrentWord().addVisibleChar('מ'); //Show it on the letter.
						servicePointer.getCurrentWord().addVisibleChar('ם');
						servicePointer.lettersList[12].setStatus('V');
					}
					else
					{
						servicePointer.lettersList[12].setStatus('X');
						servicePointer.currentLife--;
					}
					rebuildTable();
				}
				else
				{
					// In English button_m tests x/X and button_n w/W, then button_o through
					// button_v test v down to o.
					if(!servicePointer.getCurrentWord().isMoreOfCharExist('x') && !servicePointer.getCurrentWord().isMoreOfCharExist('X'))
					{
						servicePointer.lettersList[12].setStatus('X');
						servicePointer.currentLife--;
					}
					else
					{
						servicePointer.addRankOf('x');
						servicePointer.addRankOf('X');
						servicePointer.getCurrentWord().addVisibleChar('x'); //Show it on the letter.
						servicePointer.getCurrentWord().addVisibleChar('X');
						servicePointer.lettersList[12].setStatus('V');
					}
					rebuildTable();
				}
				break;
			case R.id.button_n:
				if(servicePointer.getLanguage().equals("iw"))
				{
					if(servicePointer.getCurrentWord().isMoreOfCharExist('נ') || servicePointer.getCurrentWord().isMoreOfCharExist('ן'))
					{
						servicePointer.addRankOf('נ');
						servicePointer.addRankOf('ן');
						servicePointer.getCurrentWord().addVisibleChar('נ'); //Show it on the letter.
						servicePointer.getCurrentWord().addVisibleChar('ן');
						servicePointer.lettersList[13].setStatus('V');
					}
					else
					{
						servicePointer.lettersList[13].setStatus('X');
						servicePointer.currentLife--;
					}
					rebuildTable();
				}
				else
				{
					if(!servicePointer.getCurrentWord().isMoreOfCharExist('w') && !servicePointer.getCurrentWord().isMoreOfCharExist('W'))
					{
						servicePointer.lettersList[13].setStatus('X');
						servicePointer.currentLife--;
					}
					else
					{
						servicePointer.addRankOf('w');
						servicePointer.addRankOf('W');
						servicePointer.getCurrentWord().addVisibleChar('w'); //Show it on the letter.
						servicePointer.getCurrentWord().addVisibleChar('W');
						servicePointer.lettersList[13].setStatus('V');
					}
					rebuildTable();
				}
				break;
			case R.id.button_o:
				if(servicePointer.getLanguage().equals("iw"))
				{
					if(servicePointer.getCurrentWord().isMoreOfCharExist('ס'))
					{
						servicePointer.addRankOf('ס');
						servicePointer.getCurrentWord().addVisibleChar('ס'); //Show it on the letter.
						servicePointer.lettersList[14].setStatus('V');
					}
					else
					{
						servicePointer.lettersList[14].setStatus('X');
						servicePointer.currentLife--;
					}
					rebuildTable();
				}
				else
				{
					if(!servicePointer.getCurrentWord().isMoreOfCharExist('v') && !servicePointer.getCurrentWord().isMoreOfCharExist('V'))
					{
						servicePointer.lettersList[14].setStatus('X');
						servicePointer.currentLife--;
					}
					else
					{
						servicePointer.addRankOf('v');
						servicePointer.addRankOf('V');
						servicePointer.getCurrentWord().addVisibleChar('v'); //Show it on the letter.
						servicePointer.getCurrentWord().addVisibleChar('V');
						servicePointer.lettersList[14].setStatus('V');
					}
					rebuildTable();
				}
				break;
			case R.id.button_p:
				if(servicePointer.getLanguage().equals("iw"))
				{
					if(servicePointer.getCurrentWord().isMoreOfCharExist('ע'))
					{
						servicePointer.addRankOf('ע');
						servicePointer.getCurrentWord().addVisibleChar('ע'); //Show it on the letter.
						servicePointer.lettersList[15].setStatus('V');
					}
					else
					{
						servicePointer.lettersList[15].setStatus('X');
						servicePointer.currentLife--;
					}
					rebuildTable();
				}
				else
				{
					if(!servicePointer.getCurrentWord().isMoreOfCharExist('u') && !servicePointer.getCurrentWord().isMoreOfCharExist('U'))
					{
						servicePointer.lettersList[15].setStatus('X');
						servicePointer.currentLife--;
					}
					else
					{
						servicePointer.addRankOf('u');
						servicePointer.addRankOf('U');
						servicePointer.getCurrentWord().addVisibleChar('u'); //Show it on the letter.
						servicePointer.getCurrentWord().addVisibleChar('U');
						servicePointer.lettersList[15].setStatus('V');
					}
					rebuildTable();
				}
				break;
			case R.id.button_q:
				if(servicePointer.getLanguage().equals("iw"))
				{
					if(servicePointer.getCurrentWord().isMoreOfCharExist('פ') || servicePointer.getCurrentWord().isMoreOfCharExist('ף'))
					{
						servicePointer.addRankOf('פ');
						servicePointer.addRankOf('ף');
						servicePointer.getCurrentWord().addVisibleChar('פ'); //Show it on the letter.
						servicePointer.getCurrentWord().addVisibleChar('ף');
						servicePointer.lettersList[16].setStatus('V');
					}
					else
					{
						servicePointer.lettersList[16].setStatus('X');
						servicePointer.currentLife--;						
					}
					rebuildTable();
				}
				else
				{
					if(!servicePointer.getCurrentWord().isMoreOfCharExist('t') && !servicePointer.getCurrentWord().isMoreOfCharExist('T'))
					{
						servicePointer.lettersList[16].setStatus('X');
						servicePointer.currentLife--;
					}
					else
					{
						servicePointer.addRankOf('t');
						servicePointer.addRankOf('T');
						servicePointer.getCurrentWord().addVisibleChar('t'); //Show it on the letter.
						servicePointer.getCurrentWord().addVisibleChar('T');
						servicePointer.lettersList[16].setStatus('V');
					}
					rebuildTable();
				}
				break;
			case R.id.button_r:
				if(servicePointer.getLanguage().equals("iw"))
				{
					if(servicePointer.getCurrentWord().isMoreOfCharExist('צ') || servicePointer.getCurrentWord().isMoreOfCharExist('ץ'))
					{
						servicePointer.addRankOf('צ');
						servicePointer.addRankOf('ץ');
						servicePointer.getCurrentWord().addVisibleChar('צ'); //Show it on the letter.
						servicePointer.getCurrentWord().addVisibleChar('ץ');
						servicePointer.lettersList[17].setStatus('V');
					}
					else
					{
						servicePointer.lettersList[17].setStatus('X');
						servicePointer.currentLife--;						
					}
					rebuildTable();
				}
				else
				{
					if(!servicePointer.getCurrentWord().isMoreOfCharExist('s') && !servicePointer.getCurrentWord().isMoreOfCharExist('S'))
					{
						servicePointer.lettersList[17].setStatus('X');
						servicePointer.currentLife--;
					}
					else
					{
						servicePointer.addRankOf('s');
						servicePointer.addRankOf('S');
						servicePointer.getCurrentWord().addVisibleChar('s'); //Show it on the letter.
						servicePointer.getCurrentWord().addVisibleChar('S');
						servicePointer.lettersList[17].setStatus('V');
					}
					rebuildTable();
				}
				break;
			case R.id.button_s:
				if(servicePointer.getLanguage().equals("iw"))
				{
					if(servicePointer.getCurrentWord().isMoreOfCharExist('ק'))
					{
						servicePointer.addRankOf('ק');
						servicePointer.getCurrentWord().addVisibleChar('ק'); //Show it on the letter.
						servicePointer.lettersList[18].setStatus('V');
					}
					else
					{
						servicePointer.lettersList[18].setStatus('X');
						servicePointer.currentLife--;						
					}
					rebuildTable();
				}
				else
				{
					if(!servicePointer.getCurrentWord().isMoreOfCharExist('r') && !servicePointer.getCurrentWord().isMoreOfCharExist('R'))
					{
						servicePointer.lettersList[18].setStatus('X');
						servicePointer.currentLife--;
					}
					else
					{
						servicePointer.addRankOf('r');
						servicePointer.addRankOf('R');
						servicePointer.getCurrentWord().addVisibleChar('r'); //Show it on the letter.
						servicePointer.getCurrentWord().addVisibleChar('R');
						servicePointer.lettersList[18].setStatus('V');
					}
					rebuildTable();
				}
				break;
			case R.id.button_t:
				if(servicePointer.getLanguage().equals("iw"))
				{
					if(servicePointer.getCurrentWord().isMoreOfCharExist('ר'))
					{
						servicePointer.addRankOf('ר');
						servicePointer.getCurrentWord().addVisibleChar('ר'); //Show it on the letter.
						servicePointer.lettersList[19].setStatus('V');
					}
					else
					{
						servicePointer.lettersList[19].setStatus('X');
						servicePointer.currentLife--;						
					}
					rebuildTable();
				}
				else
				{
					if(!servicePointer.getCurrentWord().isMoreOfCharExist('q') && !servicePointer.getCurrentWord().isMoreOfCharExist('Q'))
					{
						servicePointer.lettersList[19].setStatus('X');
						servicePointer.currentLife--;						
					}
					else
					{
						servicePointer.addRankOf('q');
						servicePointer.addRankOf('Q');
						servicePointer.getCurrentWord().addVisibleChar('q'); //Show it on the letter.
						servicePointer.getCurrentWord().addVisibleChar('Q');
						servicePointer.lettersList[19].setStatus('V');
					}
					rebuildTable();
				}
				break;
			case R.id.button_u:
				if(servicePointer.getLanguage().equals("iw"))
				{
					if(servicePointer.getCurrentWord().isMoreOfCharExist('ש'))
					{
						servicePointer.addRankOf('ש');
						servicePointer.getCurrentWord().addVisibleChar('ש'); //Show it on the letter.
						servicePointer.lettersList[20].setStatus('V');
					}
					else
					{
						servicePointer.lettersList[20].setStatus('X');
						servicePointer.currentLife--;						
					}
					rebuildTable();
				}
				else
				{
					if(!servicePointer.getCurrentWord().isMoreOfCharExist('p') && !servicePointer.getCurrentWord().isMoreOfCharExist('P'))
					{
						servicePointer.lettersList[20].setStatus('X');
						servicePointer.currentLife--;						
					}
					else
					{
						servicePointer.addRankOf('p');
						servicePointer.addRankOf('P');
						servicePointer.getCurrentWord().addVisibleChar('p'); //Show it on the letter.
						servicePointer.getCurrentWord().addVisibleChar('P');
						servicePointer.lettersList[20].setStatus('V');
					}
					rebuildTable();
				}
				break;
			case R.id.button_v:
				if(servicePointer.getLanguage().equals("iw"))
				{
					if(servicePointer.getCurrentWord().isMoreOfCharExist('ת'))
					{
						servicePointer.addRankOf('ת');
						servicePointer.getCurrentWord().addVisibleChar('ת'); //Show it on the letter.
						servicePointer.lettersList[21].setStatus('V');
					}
					else
					{
						servicePointer.lettersList[21].setStatus('X');
						servicePointer.currentLife--;						
					}
					rebuildTable();
				}
				else
				{
					if(!servicePointer.getCurrentWord().isMoreOfCharExist('o') && !servicePointer.getCurrentWord().isMoreOfCharExist('O'))
					{
						servicePointer.lettersList[21].setStatus('X');
						servicePointer.currentLife--;						
					}
					else
					{
						servicePointer.addRankOf('o');
						servicePointer.addRankOf('O');
						servicePointer.getCurrentWord().addVisibleChar('o'); //Show it on the letter.
						servicePointer.getCurrentWord().addVisibleChar('O');
						servicePointer.lettersList[21].setStatus('V');
					}
					rebuildTable();
				}
				break;
			// button_w through button_z have no language check: they always test m, n, y and z in
			// both cases and use slots 22–25.
			case R.id.button_w:
				if(!servicePointer.getCurrentWord().isMoreOfCharExist('m') && !servicePointer.getCurrentWord().isMoreOfCharExist('M'))
				{
					servicePointer.lettersList[22].setStatus('X');
					servicePointer.currentLife--;						
				}
				else
				{
					servicePointer.addRankOf('m');
					servicePointer.addRankOf('M');
					servicePointer.getCurrentWord().addVisibleChar('m'); //Show it on the letter.
					servicePointer.getCurrentWord().addVisibleChar('M');
					servicePointer.lettersList[22].setStatus('V');
				}
				rebuildTable();
				break;
			case R.id.button_x:
				if(!servicePointer.getCurrentWord().isMoreOfCharExist('n') && !servicePointer.getCurrentWord().isMoreOfCharExist('N'))
				{
					servicePointer.lettersList[23].setStatus('X');
					servicePointer.currentLife--;						
				}
				else
				{
					servicePointer.addRankOf('n');
					servicePointer.addRankOf('N');
					servicePointer.getCurrentWord().addVisibleChar('n'); //Show it on the letter.
					servicePointer.getCurrentWord().addVisibleChar('N');
					servicePointer.lettersList[23].setStatus('V');
				}
				rebuildTable();
				break;
			case R.id.button_y:
				if(!servicePointer.getCurrentWord().isMoreOfCharExist('y') && !servicePointer.getCurrentWord().isMoreOfCharExist('Y'))
				{
					servicePointer.lettersList[24].setStatus('X');
					servicePointer.currentLife--;						
				}
				else
				{
					servicePointer.addRankOf('y');
					servicePointer.addRankOf('Y');
					servicePointer.getCurrentWord().addVisibleChar('y'); //Show it on the letter.
					servicePointer.getCurrentWord().addVisibleChar('Y');
					servicePointer.lettersList[24].setStatus('V');
				}
				rebuildTable();
				break;
			case R.id.button_z:
				if(!servicePointer.getCurrentWord().isMoreOfCharExist('z') && !servicePointer.getCurrentWord().isMoreOfCharExist('Z'))
				{
					servicePointer.lettersList[25].setStatus('X');
					servicePointer.currentLife--;						
				}
				else
				{
					servicePointer.addRankOf('z');
					servicePointer.addRankOf('Z');
					servicePointer.getCurrentWord().addVisibleChar('z'); //Show it on the letter.
					servicePointer.getCurrentWord().addVisibleChar('Z');
					servicePointer.lettersList[25].setStatus('V');
				}
				rebuildTable();
				break;
		}
	}
    
    /**
     * Routes taps from the menu button, its three sub-buttons and the inventory button. Opening
     * the menu fans the music, sound and exit buttons out from the menu button and shifts the
     * inventory button sideways; closeMenuAnimation reverses each move.
     */
    public void onClick(View v)
    {
    	if(v.getId()==R.id.menu_button)
    	{
    		// The inventory is closed whenever the menu is toggled.
    		if(inventoryPopup != null && inventoryPopup.isShowing())
    		{
    			inventoryPopup.dismiss();
    		}
    		if(isMenuOpened) //Close the menu
    		{
    			closeMenuAnimation();
			}
    		else //Open the menu
    		{
    			final Button b = (Button)findViewById(R.id.music_menu_b);
    			final Button b2 = (Button)findViewById(R.id.sound_menu_b);
    			final Button b3 = (Button)findViewById(R.id.exit_menu_b);
    			final Button invent = (Button)findViewById(R.id.inventory_button);
    			// Sub-button images are set from the service flags before they appear, so they
    			// match the current sound and music state.
    			b2.setBackgroundResource((servicePointer.isSoundOn) ? R.drawable.sound_on_backfround : R.drawable.sound_off_backfround);
    			b.setBackgroundResource((servicePointer.isMusicOn) ? R.drawable.music_on_background : R.drawable.music_off_background);
    			RotateAnimation ra = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
    			ra.setDuration(150);
    			TranslateAnimation ta1;
    			// Offsets are multiples of each button's own size: music moves 1.5 widths
    			// sideways, sound 1.2 sideways and 1.2 down, exit 1.5 down. Hebrew mirrors the
    			// sideways direction.
    			if(servicePointer.getLanguage().equals("iw"))
    				ta1 = new TranslateAnimation(Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,1.5f,Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,0) ;
    			else
    				ta1 = new TranslateAnimation(Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,-1.5f,Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,0) ;
    			ta1.setDuration(150);
    			TranslateAnimation ta2;
    			if(servicePointer.getLanguage().equals("iw"))
    				ta2 = new TranslateAnimation(Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,1.2f,Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,1.2f) ;
    			else
    				ta2 = new TranslateAnimation(Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,-1.2f,Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,1.2f) ;
    			ta2.setDuration(150);
    			TranslateAnimation ta3 = new TranslateAnimation(Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,1.5f ) ;
    			ta3.setDuration(150);
    			AnimationSet set = new AnimationSet(true);
    			set.addAnimation(ra);
    			set.addAnimation(ta1);
    			// View animations move only the drawing, not the touch area, so each end handler
    			// moves the button's real margin to where the translate ended and then makes it
    			// clickable.
    			set.setAnimationListener(new AnimationListener() 
    			{
					@Override
					public void onAnimationStart(Animation animation) 
					{
						b.setVisibility(View.VISIBLE);
					}
					@Override
					public void onAnimationRepeat(Animation animation) {}
					@Override
					public void onAnimationEnd(Animation animation) 
					{
						Animation animation1 = new TranslateAnimation(0,0,0,0);
						animation1.setDuration(1); //Make the animation effect faster.
						b.startAnimation(animation1);
						RelativeLayout.LayoutParams ll = (RelativeLayout.LayoutParams)b.getLayoutParams();
						if(servicePointer.getLanguage().equals("iw"))
							ll.leftMargin = (int)(b.getWidth() * 1.5f);
						else
							ll.rightMargin = (int)(b.getWidth() * 1.5f);
						b.setLayoutParams(ll);
						b.setClickable(true);
					}
    			});
    			AnimationSet set2 = new AnimationSet(true);
    			set2.addAnimation(ra);
    			set2.addAnimation(ta2);
    			set2.setAnimationListener(new AnimationListener() 
    			{
					@Override
					public void onAnimationStart(Animation animation) 
					{
						b2.setVisibility(View.VISIBLE);
					}
					@Override
					public void onAnimationRepeat(Animation animation) {}
					@Override
					public void onAnimationEnd(Animation animation) 
					{
						Animation animation1 = new TranslateAnimation(0,0,0,0);
						animation1.setDuration(1); //Make the animation effect faster.
						b2.startAnimation(animation1);
						RelativeLayout.LayoutParams ll = (RelativeLayout.LayoutParams)b2.getLayoutParams();
						if(servicePointer.getLanguage().equals("iw"))
							ll.leftMargin = (int)(b2.getWidth() * 1.2f);
						else
							ll.rightMargin = (int)(b2.getWidth() * 1.2f);
						ll.topMargin = (int)(b2.getWidth() * 1.2f);
						b2.setLayoutParams(ll);
						b2.setClickable(true);
					}
    			});
    			AnimationSet set3 = new AnimationSet(true);
    			set3.addAnimation(ra);
    			set3.addAnimation(ta3);
    			set3.setAnimationListener(new AnimationListener() 
    			{
					@Override
					public void onAnimationStart(Animation animation) 
					{
						b3.setVisibility(View.VISIBLE);
					}

					@Override
					public void onAnimationRepeat(Animation animation) {}

					@Override
					public void onAnimationEnd(Animation animation) 
					{
						Animation animation1 = new TranslateAnimation(0,0,0,0);
						animation1.setDuration(1); //Make the animation effect faster.
						b3.startAnimation(animation1);
						RelativeLayout.LayoutParams ll = (RelativeLayout.LayoutParams)b3.getLayoutParams();
						// Uses the music button's width; all menu buttons share the size set in
						// supportMultiScreenSizes, so this equals b3's width.
						ll.topMargin = (int)(b.getWidth() * 1.5f);
						b3.setLayoutParams(ll);
						isMenuOpened = true;
						b3.setClickable(true);
					}
    			});
    			AnimationSet set4 = new AnimationSet(true);
    			set4.addAnimation(ra);
    			set4.addAnimation(ta1);
    			set4.setAnimationListener(new AnimationListener() 
    			{
					@Override
					public void onAnimationStart(Animation animation) 
					{
						invent.setClickable(false);
					}
					@Override
					public void onAnimationRepeat(Animation animation) {}
					@Override
					public void onAnimationEnd(Animation animation) 
					{
						Animation animation1 = new TranslateAnimation(0,0,0,0);
						animation1.setDuration(1); //Make the animation effect faster.
						invent.startAnimation(animation1);
						// The inventory margin is added to rather than set, and closeMenuAnimation
						// subtracts the same amount, so each close undoes what the open added.
						RelativeLayout.LayoutParams ll = (RelativeLayout.LayoutParams)invent.getLayoutParams();
						if(servicePointer.getLanguage().equals("iw"))
							ll.leftMargin += (int)(invent.getWidth() * 1.5f);
						else
							ll.rightMargin += (int)(invent.getWidth() * 1.5f);
						invent.setLayoutParams(ll);
						invent.setClickable(true);
					}
    			});
    			servicePointer.playSound(GameService.menuSoundId);
    			b.startAnimation(set);
    			b2.startAnimation(set2);
    			b3.startAnimation(set3);
    			invent.startAnimation(set4);
    		}
    	}
    	else if(v.getId()==R.id.sound_menu_b)
    	{
    		// Sound and music toggles update the service and swap the button image to match the
    		// new flag.
    		servicePointer.setSound(!servicePointer.isSoundOn);
    		v.setBackgroundResource((servicePointer.isSoundOn) ? R.drawable.sound_on_backfround : R.drawable.sound_off_backfround);
    		servicePointer.playSound(GameService.click2SoundId);
    	}
    	else if(v.getId()==R.id.music_menu_b)
    	{
    		servicePointer.setMusic(!servicePointer.isMusicOn);
    		v.setBackgroundResource((servicePointer.isMusicOn) ? R.drawable.music_on_background : R.drawable.music_off_background);
    		servicePointer.playSound(GameService.click2SoundId);
    	}
    	else if(v.getId()==R.id.exit_menu_b)
    	{
    		servicePointer.playSound(GameService.click2SoundId);
    		// Marking the exit before finish makes onPause skip the foreground notification and
    		// onDestroy stop the service.
    		userWantToExit = true;
    		finish();
    	}
    	else if(v.getId() == R.id.inventory_button)
    	{
    		servicePointer.playSound(GameService.click2SoundId);
    		// A second tap closes the inventory. It opens only while the well-done image is
    		// hidden, built fresh so counts and disabled items are current.
    		if(inventoryPopup != null && inventoryPopup.isShowing())
    		{
    			inventoryPopup.dismiss(); //Already showing, dismiss the pop.
    		}
    		else if(((ImageView)findViewById(R.id.welldone)).getVisibility() != View.VISIBLE)
    		{
    			inventoryPopup = new PopupWindow(getInitializedInventoryWindow(),LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
    			showInventoryPopup();
    		}
    	}
    }
    
    /**
     * Only the double-score icon is handled; it toasts the remaining time text from the service's
     * item timer thread when that thread exists.
     */
    public void onPassiveItemClick(View v)
    {
    	if(v.getId() == R.id.double_score_passive)
    	{
    		if(servicePointer != null && servicePointer.itemsTimerThread != null)
    		{
    			String s = servicePointer.itemsTimerThread.getDoubleScoreClockTime();
    			Toast.makeText(this, "Time Left: " +s, Toast.LENGTH_LONG).show();
    		}
    	}
    }
    
    /**
     * Reverses the opening in onClick at 100 ms per move: each button rotates back and slides
     * toward the menu button, then its margin is reduced by the same multiple of its width and it
     * is hidden. The inventory button stays visible and clickable. Nothing happens unless the menu
     * is marked open.
     */
    private void closeMenuAnimation() 
    {
    	if(isMenuOpened) 
    	{
			final Button b = (Button)findViewById(R.id.music_menu_b);
			final Button b2 = (Button)findViewById(R.id.sound_menu_b);
			final Button b3 = (Button)findViewById(R.id.exit_menu_b);
			final Button invent = (Button)findViewById(R.id.inventory_button);
			RotateAnimation ra = new RotateAnimation(360, 0, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			ra.setDuration(100);
			TranslateAnimation ta1;
			if(servicePointer.getLanguage().equals("iw"))
				ta1 = new TranslateAnimation(Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,-1.5f,Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,0) ;
			else
				ta1 = new TranslateAnimation(Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,1.5f,Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,0) ;
			ta1.setDuration(100);
			TranslateAnimation ta2;
			if(servicePointer.getLanguage().equals("iw"))
				ta2 = new TranslateAnimation(Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,-1.2f,Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,-1.2f) ;
			else
				ta2 = new TranslateAnimation(Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,1.2f,Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,-1.2f) ;
			ta2.setDuration(100);
			TranslateAnimation ta3 = new TranslateAnimation(Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,-1.5f ) ;
			ta3.setDuration(100);
			AnimationSet set = new AnimationSet(true);
			set.addAnimation(ra);
			set.addAnimation(ta1);
			set.setAnimationListener(new AnimationListener() 
			{
				@Override
				public void onAnimationStart(Animation animation) 
				{
					b.setClickable(false);
				}
				@Override
				public void onAnimationRepeat(Animation animation) {}
				@Override
				public void onAnimationEnd(Animation animation) 
				{
					RelativeLayout.LayoutParams ll = (RelativeLayout.LayoutParams)b.getLayoutParams();
					if(servicePointer.getLanguage().equals("iw"))
						ll.leftMargin = (int)(ll.leftMargin - b.getWidth() * 1.5f);
					else
						ll.rightMargin = (int)(ll.rightMargin - b.getWidth() * 1.5f);
					b.setLayoutParams(ll);
					b.setVisibility(View.INVISIBLE);
				}
			});
			AnimationSet set2 = new AnimationSet(true);
			set2.addAnimation(ra);
			set2.addAnimation(ta2);
			set2.setAnimationListener(new AnimationListener() 
			{
				@Override
				public void onAnimationStart(Animation animation) 
				{
					b2.setClickable(false);
				}
				@Override
				public void onAnimationRepeat(Animation animation) {}
				@Override
				public void onAnimationEnd(Animation animation) {
				RelativeLayout.LayoutParams ll = (RelativeLayout.LayoutParams)b2.getLayoutParams();
				if(servicePointer.getLanguage().equals("iw"))
					ll.leftMargin = (int)(ll.leftMargin - b2.getWidth() * 1.2f);
				else
					ll.rightMargin = (int)(ll.rightMargin - b2.getWidth() * 1.2f);
				ll.topMargin = (int)(ll.topMargin - b2.getWidth() * 1.2f);
				b2.setLayoutParams(ll);
				b2.setVisibility(View.INVISIBLE);
				}
			});
			AnimationSet set3 = new AnimationSet(true);
			set3.addAnimation(ra);
			set3.addAnimation(ta3);
			set3.setAnimationListener(new AnimationListener() 
			{
				@Override
				public void onAnimationStart(Animation animation) 
				{
					b3.setClickable(false);
				}
				@Override
				public void onAnimationRepeat(Animation animation) {}
				@Override
				public void onAnimationEnd(Animation animation) 
				{
					RelativeLayout.LayoutParams ll = (RelativeLayout.LayoutParams)b3.getLayoutParams();
					ll.topMargin = (int)(ll.topMargin - b3.getWidth() * 1.5f);
					b3.setLayoutParams(ll);
					b3.setVisibility(View.INVISIBLE);
					// isMenuOpened clears only here, at the end of the exit button's close
					// animation.
					isMenuOpened = false;
				}
			});
			AnimationSet set4 = new AnimationSet(true);
			set4.addAnimation(ra);
			set4.addAnimation(ta1);
			set4.setAnimationListener(new AnimationListener() 
			{
				@Override
				public void onAnimationStart(Animation animation) 
				{
					invent.setClickable(false);
				}
				@Override
				public void onAnimationRepeat(Animation animation) {}
				@Override
				public void onAnimationEnd(Animation animation) 
				{
					RelativeLayout.LayoutParams ll = (RelativeLayout.LayoutParams)invent.getLayoutParams();
					if(servicePointer.getLanguage().equals("iw"))
						ll.leftMargin = (int)(ll.leftMargin - invent.getWidth() * 1.5f);
					else
						ll.rightMargin = (int)(ll.rightMargin - invent.getWidth() * 1.5f);
					invent.setLayoutParams(ll);
					invent.setClickable(true);
				}
			});
			servicePointer.playSound(GameService.menuSoundId);
			b.startAnimation(set);
			b2.startAnimation(set2);
			b3.startAnimation(set3);
			invent.startAnimation(set4);
		}
	}
	
	/**
	 * Forwarded so a Facebook login started from the game-over popup can complete its session.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
        super.onActivityResult(requestCode, resultCode, data);
        uiHelper.onActivityResult(requestCode, resultCode, data);
    }
	
	@Override
	public void onBackPressed() 
	{
		// Back first closes an open menu; only a back press with the menu closed counts as a
		// deliberate exit.
		if(isMenuOpened)
		{
			closeMenuAnimation();
		}
		else
		{
			userWantToExit = true;
			super.onBackPressed();
		}
	}

	/**
	 * Undoes onPause: leaves foreground state and removes its notification, redraws from the
	 * service, and resumes timer and music. Needs servicePointer set, which onResume ensures.
	 */
	protected void resumeCode()
	{
		servicePointer.stopForeground(true);
		rebuildTable();
		if(servicePointer.getTimer() != null)
		{
			servicePointer.getTimer().resumeTimer();
		}
		if(servicePointer.isMusicOn && servicePointer.mediaPlayer != null) 
		{
			servicePointer.mediaPlayer.start();
		}
		uiHelper.onResume();
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		// If the service has not connected yet, a background thread polls every 10 ms until
		// onServiceConnected fills servicePointer, then posts resumeCode to the UI thread, the
		// only thread allowed to touch views.
		if(servicePointer != null)
			resumeCode();
		else /*The service pointer is not ready yet, so wait until the service is bound.*/
		{
			new Thread(new Runnable() 
			{
				@Override
				public void run() 
				{
					while(servicePointer == null) {SystemClock.sleep(10);}
					//Go to the UI thread to rebuild table
					runOnUiThread(new Runnable() 
					{
						@Override
						public void run() 
						{
							resumeCode();
						}
					});
				}
			}).start();
		}
	}
	
	@Override
	protected void onPause() 
	{
		super.onPause();
		uiHelper.onPause();
		// Before the connection arrives there is no timer or music to pause.
		if(servicePointer == null)
		{
			return; //Can't go further.
		}
		// Leaving without exiting, such as going home, pauses the timer and music and makes the
		// service foreground with notification id 92, which makes the system far less likely to
		// kill it while hidden. A deliberate exit skips this because onDestroy stops the service.
		if(!userWantToExit)
		{
			if(servicePointer.getTimer() != null)
			{
				servicePointer.getTimer().pauseTimer();
			}
			servicePointer.startForeground(92, makeNotification());
			if(servicePointer.isMusicOn && servicePointer.mediaPlayer != null) 
			{
				try 
				{
					servicePointer.mediaPlayer.pause();
				} 
				catch (Exception ex) 
				{
					ex.printStackTrace();
				}
			}
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) 
	{
	    super.onSaveInstanceState(outState);
	    // Lets the Facebook SDK save its session state alongside the activity's.
	    uiHelper.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onStop() 
	{
		super.onStop();
		// If life is still 0 on return, resumeCode's redraw opens the popup again, and wasOver
		// keeps its gold from being added twice.
		if(gameOverPopup != null && gameOverPopup.isShowing()) //Dismiss it to prevent leaks.
			gameOverPopup.dismiss();
	}
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		// Unbinding alone does not end a started service, so it outlives the activity unless the
		// player chose to exit. Both receivers are unregistered here because they were registered
		// in onCreate.
		if(serviceConnection != null)
			unbindService(serviceConnection); //Unbind from the service if we are.
		if(userWantToExit) //Stop the service
		{
			if(servicePointer != null)
				servicePointer.stopSelf();
		}
		if(buildReceiver != null)
			unregisterReceiver(buildReceiver);
		if(timeReceiver != null)
			unregisterReceiver(timeReceiver);
		uiHelper.onDestroy();
		Runtime.getRuntime().gc();//Request a garbage collection.
	}
}
