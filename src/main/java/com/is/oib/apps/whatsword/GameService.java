package com.is.oib.apps.whatsword;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class GameService extends Service {

	// Indicator if the Service is already started
	protected volatile static boolean isRunning = false;

	// Defining Audio variables
	protected static int clickSoundId = -1; // change current letter status
	protected static int click2SoundId = -1; // start level
	protected static int menuSoundId = -1; // in activity menu
	protected static int whirlpoolSoundId = -1; // use whirlpool
	protected static int gunSoundId = -1; // use gun
	protected static int timeSoundId = -1; // add time
	protected static int secretSoundId = -1; // use clue
	protected static int engineSoundId = -1; // use engine

	// Letters structure array
	protected LetterStatus[] lettersList = null;

	// Defining current word
	private WordData currentWord = null;

	// Locale Language
	private String language = null;

	// Constants life
	protected int MAX_LIFE = 7;

	// Member life
	protected volatile int currentLife = MAX_LIFE;

	// Indicator if the croc died
	protected volatile boolean isCrocDied = false;
	protected int croc_first_margin = -1;
	protected int man_first_margin = -1;

	// Scoring & gold system
	protected int score = 0;
	protected long gold = 0;
	private int SCORE_PER_LETTER = 5;
	private int GOLD_PER_LETTER = 5;

	// Defining Music player
	protected MediaPlayer mediaPlayer = null;

	// Some members to control game attributes
	protected boolean isSoundOn = true;
	protected boolean isMusicOn = false;

	// Defining the Array list
	protected List<WordData> wordsList = null;

	// The game thread
	private GameThread gameThread = null;
	private volatile boolean userStillNotSkipped = true;

	// Variable to hold the randomized value of the well text
	private int wellText = 0;

	// Timer
	private TimerThread timerThread = null;
	private HashMap<Integer, Integer> timeHash = new HashMap<Integer, Integer>(); // used to render image to appropriate number on the timer

	// Current level
	private int gameLevel = 0;

	// Indicator for using items
	private volatile boolean usedWhirlpool = false;
	private volatile boolean usedGun = false;
	private volatile boolean usedClue = false;
	protected volatile boolean shouldRestoreLifeAtClockTime = false;
	protected volatile int lifeToRestore = 0;
	protected volatile boolean hasDoubleScore = false;

	// variable to declare double score duration
	protected ItemsTimer itemsTimerThread = null;

	// A flag indicating if the user now logged with facebook for the first time
	protected boolean isFacebookFirstTime = false;

	// Sound Pool stuff
	private SoundPool soundPool = null;
	private boolean doneLoadingSound = false;

	// Override the onStartCommand
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// Setting
		isRunning = true;
		// Getting the level ID
		gameLevel = intent.getIntExtra("level", 0);

		// get settings
		this.initializeSettings();

		// initializing the Sound Pool
		initializeSound();

		// initializing Timer
		initializeHashTime();

		// Loading the Arrays of words of Hebrew and English
		wordsList = new ArrayList<WordData>();
		// Filled before the letters and timers exist; the game thread picks from this list, so an
		// empty words resource would make nextInt throw on the first round.
		initializeWordsArray();

		// Getting the Locale Language
		language = Locale.getDefault().getLanguage();

		// Creating the list of buttons that are exist for current language
		initializeLetters();

		// Starting music play
		mediaPlayer = MediaPlayer.create(GameService.this, R.raw.music1);
		if (mediaPlayer != null)
			mediaPlayer.setLooping(true);
		else
			isMusicOn = false;

		// Creating the Timer thread
		if (gameLevel == 0) { // Easy
			// Easy level creates no TimerThread, so timerThread stays null and every caller must
			// check it before use.
			SCORE_PER_LETTER = 4;
			GOLD_PER_LETTER = 7;
			MAX_LIFE = 13;
		}
		else if (gameLevel == 1) { // Medium

			// The value is in seconds; the timer decrements before broadcasting, so the first
			// value shown is one less, 120.
			timerThread = new TimerThread(121);

			SCORE_PER_LETTER = 7;
			GOLD_PER_LETTER = 11;
			MAX_LIFE = 11;
		}
		else if (gameLevel == 2) { // Intense

			timerThread = new TimerThread(61);

			SCORE_PER_LETTER = 13;
			GOLD_PER_LETTER = 17;
			MAX_LIFE = 8;
		}
		else { // Hard

			timerThread = new TimerThread(41);

			SCORE_PER_LETTER = 20;
			GOLD_PER_LETTER = 25;
			MAX_LIFE = 5;
		}

		// Initializing the Items Timer
		prepareItemsTimer();

		// creating the game thread
		gameThread = new GameThread();
		// The game thread starts only after MAX_LIFE is set for the level, because resetRound
		// copies MAX_LIFE into currentLife at the start of each round.
		gameThread.execute();

		// Not sticky: if the process is killed the service is not recreated, and since
		// onStartCommand reads the intent extras, a null intent would fail here.
		return START_NOT_STICKY;
	}

	// Initializing the sounds
	@SuppressWarnings("deprecation")
	private void initializeSound() {

		soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);

		if (soundPool != null) {

			// The listener is attached before the load calls, so no sample finishes unheard.
			soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {

				@Override
				public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
					doneLoadingSound = true;
				}
			});

			menuSoundId = soundPool.load(GameService.this, R.raw.menu_c, 1);
			clickSoundId = soundPool.load(GameService.this, R.raw.click, 1);
			click2SoundId = soundPool.load(GameService.this, R.raw.click2, 1);
			whirlpoolSoundId = soundPool.load(GameService.this, R.raw.whirlpool, 1);
			gunSoundId = soundPool.load(GameService.this, R.raw.gun, 1);
			timeSoundId = soundPool.load(GameService.this, R.raw.add, 1);
			engineSoundId = soundPool.load(GameService.this, R.raw.engine, 1);
			secretSoundId = soundPool.load(GameService.this, R.raw.secret, 1);
		}
	}

	// Playing a loaded sound if sound is enabled
	protected void playSound(int id) {
		// Playback is skipped until the first load completes; one finished sample sets the flag,
		// so later sounds may still be loading when play is called.
		if (soundPool != null && isSoundOn && doneLoadingSound)
			try {
				soundPool.play(id, 0.5f, 0.5f, 0, 0, 1f);
			} catch (Exception ex) {

			}
	}

	// Getting shared preferences
	private void initializeSettings() {

		SharedPreferences sp = getSharedPreferences("settings", MODE_PRIVATE);
		isSoundOn = sp.getBoolean("playSound", true);
		isMusicOn = sp.getBoolean("playMusic", true);
	}

	protected void setSound(boolean b) {
		isSoundOn = b;
		SharedPreferences sp = getSharedPreferences("settings", MODE_PRIVATE);
		sp.edit().putBoolean("playSound", b).apply();
	}

	protected void setMusic(boolean b) {
		isMusicOn = b;

		// With no player the music flag is forced off and the preference is left as it was.
		if (mediaPlayer == null) {
			isMusicOn = false;
			return;
		}

		if (b)
			mediaPlayer.start();
		else {
			mediaPlayer.pause();
			// Seeking to the start after a pause makes music restart from the beginning when it is
			// turned on again.
			mediaPlayer.seekTo(0);
		}
		SharedPreferences sp = getSharedPreferences("settings", MODE_PRIVATE);
		sp.edit().putBoolean("playMusic", b).apply();
	}

	private void prepareItemsTimer() {

		SharedPreferences sp = getSharedPreferences("inventory", MODE_PRIVATE);

		// Pull user inventory for double score item, and pass to the class
		// in order to start a timer

		String temp = sp.getString("double_score", "null");

		if (temp.equals("null"))
			return;

		// The stored value has the form "last/total" in epoch milliseconds; a value without a
		// slash makes indexOf return -1 and substring throw.
		long doubleScoreLastTime = Long.parseLong(temp.substring(0, temp.indexOf("/")));
		long doubleScoreTotalTime = Long.parseLong(temp.substring(temp.indexOf("/") + 1, temp.length()));

		// Double score applies only when now lies between the last saved time and the end time, so
		// a clock set back before the last save cancels it.
		if ((System.currentTimeMillis() < doubleScoreLastTime) || (System.currentTimeMillis() > doubleScoreTotalTime))
			return;

		hasDoubleScore = true;

		// The timer rewrites the same preference once a minute, so the first half of the value
		// keeps moving toward the end time.
		itemsTimerThread = new ItemsTimer(sp, doubleScoreTotalTime);
		itemsTimerThread.start();
	}

	// Item usage flags
	public boolean isUsedWhirlpool() {
		return usedWhirlpool;
	}

	public boolean isUsedGun() {
		return usedGun;
	}

	public boolean isUsedClue() {
		return usedClue;
	}

	public void setUsedWhirlpool() {
		usedWhirlpool = true;
	}

	public void setUsedGun() {
		usedGun = true;
	}

	public void setUsedClue() {
		usedClue = true;
	}

	public int getGameLevel() {
		return gameLevel;
	}

	// Timer hash time
	private void initializeHashTime() {
		timeHash.put(0, R.drawable.zero);
		timeHash.put(1, R.drawable.one);
		timeHash.put(2, R.drawable.two);
		timeHash.put(3, R.drawable.three);
		timeHash.put(4, R.drawable.four);
		timeHash.put(5, R.drawable.five);
		timeHash.put(6, R.drawable.six);
		timeHash.put(7, R.drawable.seven);
		timeHash.put(8, R.drawable.eight);
		timeHash.put(9, R.drawable.nine);
	}

	public HashMap<Integer, Integer> getHashTime() {
		return timeHash;
	}

	// Words array
	private void initializeWordsArray() {

		// Loading words
		String[] wordsTemp = getResources().getStringArray(R.array.words);

		String[] describationTemp = getResources().getStringArray(R.array.describation);

		// preparing the word data
		for (int i = 0; i < wordsTemp.length; i++) {
			// The two string arrays are paired by index, so the description array must be at least
			// as long as the words array or this throws.
			wordsList.add(new WordData(wordsTemp[i], describationTemp[i]));
		}
	}

	// Language getter
	protected String getLanguage() {
		return language;
	}

	// Scoring && Gold
	protected void addRankOf(char c) {

		// Each unknown position holding the letter scores separately, so a letter appearing twice
		// scores twice; at Hard with double score that is 2 x 40 = 80 score and 50 gold.
		for (int i = 0; i < currentWord.getWordSize(); i++)
			if (currentWord.getCharAt(i) == c && (!(currentWord.isIndexKnown(i)))) {
				score += SCORE_PER_LETTER;
				if (hasDoubleScore)
					score += SCORE_PER_LETTER;
				gold += GOLD_PER_LETTER;
			}
	}

	// Skip level
	protected void skipLevel() {
		// Skipping the current word but without lose lives nor gain score nor
		// gold
		userStillNotSkipped = false;
	}

	private void initializeLetters() {
		// Hebrew uses 22 buttons and every other language uses 26; the button ids button_a and
		// onward are shared, so layouts must hold the buttons used by both sets.
		if (language.equals("iw")) {
			lettersList = new LetterStatus[22];
			lettersList[0] = new LetterStatus(R.id.button_a, 'N', R.drawable.alef_selector, R.drawable.alef_x, R.drawable.alef_v);
			lettersList[1] = new LetterStatus(R.id.button_b, 'N', R.drawable.bet_selector, R.drawable.bet_x, R.drawable.bet_v);
			lettersList[2] = new LetterStatus(R.id.button_c, 'N', R.drawable.gimel_selector, R.drawable.gimel_x, R.drawable.gimel_v);
			lettersList[3] = new LetterStatus(R.id.button_d, 'N', R.drawable.daled_selector, R.drawable.daled_x, R.drawable.daled_v);
			lettersList[4] = new LetterStatus(R.id.button_e, 'N', R.drawable.hea_selector, R.drawable.hea_x, R.drawable.hea_v);
			lettersList[5] = new LetterStatus(R.id.button_f, 'N', R.drawable.vav_selector, R.drawable.vav_x, R.drawable.vav_v);
			lettersList[6] = new LetterStatus(R.id.button_g, 'N', R.drawable.zain_selector, R.drawable.zain_x, R.drawable.zain_v);
			lettersList[7] = new LetterStatus(R.id.button_h, 'N', R.drawable.het_selector, R.drawable.het_x, R.drawable.het_v);
			lettersList[8] = new LetterStatus(R.id.button_i, 'N', R.drawable.tet_selector, R.drawable.tet_x, R.drawable.tet_v);
			lettersList[9] = new LetterStatus(R.id.button_j, 'N', R.drawable.yud_selector, R.drawable.yud_x, R.drawable.yud_v);
			lettersList[10] = new LetterStatus(R.id.button_k, 'N', R.drawable.kaf_selector, R.drawable.kaf_x, R.drawable.kaf_v);
			lettersList[11] = new LetterStatus(R.id.button_l, 'N', R.drawable.lamed_selector, R.drawable.lamed_x, R.drawable.lamed_v);
			lettersList[12] = new LetterStatus(R.id.button_m, 'N', R.drawable.mem_selector, R.drawable.mem_x, R.drawable.mem_v);
			lettersList[13] = new LetterStatus(R.id.button_n, 'N', R.drawable.nun_selector, R.drawable.nun_x, R.drawable.nun_v);
			lettersList[14] = new LetterStatus(R.id.button_o, 'N', R.drawable.sameh_selector, R.drawable.sameh_x, R.drawable.sameh_v);
			lettersList[15] = new LetterStatus(R.id.button_p, 'N', R.drawable.hhh_selector, R.drawable.hhh_x, R.drawable.hhh_v);
			lettersList[16] = new LetterStatus(R.id.button_q, 'N', R.drawable.pe_selector, R.drawable.pe_x, R.drawable.pe_v);
			lettersList[17] = new LetterStatus(R.id.button_r, 'N', R.drawable.zadik_selector, R.drawable.zadik_x, R.drawable.zadik_v);
			lettersList[18] = new LetterStatus(R.id.button_s, 'N', R.drawable.kuf_selector, R.drawable.kuf_x, R.drawable.kuf_v);
			lettersList[19] = new LetterStatus(R.id.button_t, 'N', R.drawable.resh_selector, R.drawable.resh_x, R.drawable.resh_v);
			lettersList[20] = new LetterStatus(R.id.button_u, 'N', R.drawable.shin_selector, R.drawable.shin_x, R.drawable.shin_v);
			lettersList[21] = new LetterStatus(R.id.button_v, 'N', R.drawable.taf_selector, R.drawable.taf_x, R.drawable.taf_v);
		}
		else {
			lettersList = new LetterStatus[26];

			lettersList[0] = new LetterStatus(R.id.button_a, 'N', R.drawable.l_selecter, R.drawable.l_x, R.drawable.l_v);
			lettersList[1] = new LetterStatus(R.id.button_b, 'N', R.drawable.k_selecter, R.drawable.k_x, R.drawable.k_v);
			lettersList[2] = new LetterStatus(R.id.button_c, 'N', R.drawable.j_selecter, R.drawable.j_x, R.drawable.j_v);
			lettersList[3] = new LetterStatus(R.id.button_d, 'N', R.drawable.i_selecter, R.drawable.i_x, R.drawable.i_v);
			lettersList[4] = new LetterStatus(R.id.button_e, 'N', R.drawable.h_selecter, R.drawable.h_x, R.drawable.h_v);
			lettersList[5] = new LetterStatus(R.id.button_f, 'N', R.drawable.g_selecter, R.drawable.g_x, R.drawable.g_v);
			lettersList[6] = new LetterStatus(R.id.button_g, 'N', R.drawable.f_selecter, R.drawable.f_x, R.drawable.f_v);
			lettersList[7] = new LetterStatus(R.id.button_h, 'N', R.drawable.e_selecter, R.drawable.e_x, R.drawable.e_v);
			lettersList[8] = new LetterStatus(R.id.button_i, 'N', R.drawable.d_selecter, R.drawable.d_x, R.drawable.d_v);
			lettersList[9] = new LetterStatus(R.id.button_j, 'N', R.drawable.c_selecter, R.drawable.c_x, R.drawable.c_v);
			lettersList[10] = new LetterStatus(R.id.button_k, 'N', R.drawable.b_selecter, R.drawable.b_x, R.drawable.b_v);
			lettersList[11] = new LetterStatus(R.id.button_l, 'N', R.drawable.a_selecter, R.drawable.a_x, R.drawable.a_v);
			lettersList[12] = new LetterStatus(R.id.button_m, 'N', R.drawable.x_selecter, R.drawable.x_x, R.drawable.x_v);
			lettersList[13] = new LetterStatus(R.id.button_n, 'N', R.drawable.w_selecter, R.drawable.w_x, R.drawable.w_v);
			lettersList[14] = new LetterStatus(R.id.button_o, 'N', R.drawable.v_selecter, R.drawable.v_x, R.drawable.v_v);
			lettersList[15] = new LetterStatus(R.id.button_p, 'N', R.drawable.u_selecter, R.drawable.u_x, R.drawable.u_v);
			lettersList[16] = new LetterStatus(R.id.button_q, 'N', R.drawable.t_selecter, R.drawable.t_x, R.drawable.t_v);
			lettersList[17] = new LetterStatus(R.id.button_r, 'N', R.drawable.s_selecter, R.drawable.s_x, R.drawable.s_v);
			lettersList[18] = new LetterStatus(R.id.button_s, 'N', R.drawable.r_selecter, R.drawable.r_x, R.drawable.r_v);
			lettersList[19] = new LetterStatus(R.id.button_t, 'N', R.drawable.q_selecter, R.drawable.q_x, R.drawable.q_v);
			lettersList[20] = new LetterStatus(R.id.button_u, 'N', R.drawable.p_selecter, R.drawable.p_x, R.drawable.p_v);
			lettersList[21] = new LetterStatus(R.id.button_v, 'N', R.drawable.o_selecter, R.drawable.o_x, R.drawable.o_v);
			lettersList[22] = new LetterStatus(R.id.button_w, 'N', R.drawable.m_selecter, R.drawable.m_x, R.drawable.m_v);
			lettersList[23] = new LetterStatus(R.id.button_x, 'N', R.drawable.n_selecter, R.drawable.n_x, R.drawable.n_v);
			lettersList[24] = new LetterStatus(R.id.button_y, 'N', R.drawable.y_selecter, R.drawable.y_x, R.drawable.y_v);
			lettersList[25] = new LetterStatus(R.id.button_z, 'N', R.drawable.z_selecter, R.drawable.z_x, R.drawable.z_v);
		}
	}

	// resetRound
	private void resetRound() {

		for (int i = 0; i < lettersList.length; i++) {
			// Every letter goes back to the normal state, so its button becomes clickable again
			// when the graphics are rebuilt.
			lettersList[i].setStatus('N');
		}
		currentLife = MAX_LIFE;

		// Randomize text for well
		randomizeWellText();

		// Resetting timer
		if (timerThread != null) timerThread.resetTime();

		// disable items
		usedWhirlpool = false;
		// The gun flag is not cleared here, so it stays set across rounds once used.
		usedClue = false;

		// no more life back in the same round of game
		shouldRestoreLifeAtClockTime = false;
		lifeToRestore = 0;

		isCrocDied = false;
	}

	// Getting current word
	public WordData getCurrentWord() {
		return currentWord;
	}

	// randomize text in game for well
	private void randomizeWellText() {
		// The bound is exclusive, so the value is 0, 1 or 2.
		wellText = (new Random()).nextInt(3); // Randomize number between 0 to 2
	}

	public int getWellTextNO() {
		return wellText;
	}

	// Time getter
	public TimerThread getTimer() {
		return timerThread;
	}

	// On destroy ...
	@Override
	public void onDestroy() {
		super.onDestroy();

		// Killing music player
		if (mediaPlayer != null) mediaPlayer.release();

		// Killing the game thread
		if (gameThread != null) gameThread.stop();

		// Killing the Timer Thread
		if (timerThread != null) timerThread.forceClose();

		// killing the items timer
		if (itemsTimerThread != null) itemsTimerThread.forceStop();

		if (soundPool != null) {
			try {
				soundPool.release();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		// wait up to 3 seconds for the threads to finish
		int counter = 0;
		// Polls every 100 ms and gives up after 3000 ms, so the service can finish while a thread
		// is still alive.
		while (true) {
			if (
					((gameThread != null) && gameThread.isRunning()) ||
					((timerThread != null) && timerThread.isProccessing()) ||
					((itemsTimerThread != null) && itemsTimerThread.isRunning())
			) {
				SystemClock.sleep(100);
				counter += 100;
				if (counter >= 3000) break;
			} else break;
		}

		// now it's mean the service is no longer running
		isRunning = false;
	}

	@Override
	public IBinder onBind(Intent i) {
		return new ServiceBinder();
	}

	// Implementing binder class
	public class ServiceBinder extends Binder {
		public GameService getService() {
			return GameService.this;
		}
	}

	// Picks words and waits for each round to end
	protected class GameThread extends AsyncTask<Void, Void, Void> {

		private volatile boolean isCanceled = false;

		private volatile boolean running = false;

		public GameThread() {
			isCanceled = false;
			running = false;
		}

		@Override
		protected Void doInBackground(Void... values) {

			running = true;

			Random random = new Random();

			if (timerThread != null) timerThread.start();

			while (true) {

				// Getting random index
				int i = random.nextInt(wordsList.size());

				// updating flag
				userStillNotSkipped = true;

				// Updating current word
				currentWord = wordsList.get(i);

				// Resetting round
				resetRound();

				// Informing Main activity for letters buttons to rebuild
				sendBroadcast(new Intent("com.is.oib.apps.whatsword.rebuildTable"));

				// Game loop - waits until the current word is completed
				while ((!currentWord.isWordCompleted()) && (!isCanceled))
					// no need to do anything here - just to stop the loop here , no
					// time consummation
					SystemClock.sleep(1000);

				// Checked before removal so a cancelled round leaves the word in the list.
				if (isCanceled) break;

				// A case that user guess/cancel the last word
				// Removing the current word from list
				wordsList.remove(i);

				// Waiting for user to skip level
				while ((currentWord.isWordCompleted()) && (userStillNotSkipped) && (!isCanceled)) SystemClock.sleep(500);

				if (isCanceled) break;

				// Refilling the list
				if (wordsList.isEmpty()) initializeWordsArray();
			}

			running = false;

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
		}

		// used on the onDestroy method
		public void stop() {
			isCanceled = true;
		}

		public boolean isRunning() {
			return running;
		}
	}

	// timer thread
	protected class TimerThread extends Thread {

		private int MAX_TIME = 0;
		private int time = 0;
		private volatile int status = 0;

		// True while the run loop is active
		private volatile boolean running = false;

		// constructor
		public TimerThread(int time) {
			super("Timer Thread");
			MAX_TIME = time;
			resetTime();
			running = false;
		}

		// Time controlling
		public void resetTime() {
			time = MAX_TIME;
		}

		// Adding time without exceeding the maximum
		protected void addTimeUptoMax(int seconds) {
			time += seconds;

			// Added seconds are capped at the level's starting time, so extra time can never go
			// above, for example, 61 on the Intense level.
			if (time > MAX_TIME) time = MAX_TIME;
		}

		// Run loop
		@Override
		public void run() {

			running = true;

			// While the thread still alive
			while (status != 2) {

				// Sleep 1 sec
				SystemClock.sleep(1000);

				// Time is decremented even while paused, because the pause wait comes after this
				// decrement.
				time--;

				if (status == 0) {
					sendBroadcast(new Intent("com.is.oib.apps.whatsword.RefreshTime").putExtra("time", time));
				}

				// Waiting for the thread to resume
				while (status == 1) SystemClock.sleep(100);

				// Waiting for thread to pause or to complete
				while (time == 0 && status != 2) SystemClock.sleep(10);
			}

			running = false;
		}

		// Pausing the thread
		public void pauseTimer() {
			status = 1;
		}

		// kill the timer
		public void forceClose() {
			status = 2;
		}

		// Resume timer
		public void resumeTimer() {
			status = 0;
		}

		// Checking if the timer running
		public boolean isRunning() {
			return status == 0;
		}

		// Getting the status
		public int getStatus() {
			return status;
		}

		// Used to inform if the another thread still on proccess or its finished his work
		public boolean isProccessing() {
			return running;
		}
	}

	// Items timer thread
	protected class ItemsTimer extends Thread {

		private long doubleScoreTotalTime = 0;
		private SharedPreferences sp = null;
		private volatile boolean stop = false;

		private volatile boolean running = false;

		// constructor
		public ItemsTimer(SharedPreferences sp, long totalTime) {
			this.sp = sp;
			this.doubleScoreTotalTime = totalTime;
			running = false;
		}

		// The run loop
		@Override
		public void run() {

			running = true;

			long currentTime = System.currentTimeMillis();

			// Elapsed time comes from adding the loop counters, not from reading the clock again,
			// so time spent asleep or in other delays is not counted.
			while (currentTime < doubleScoreTotalTime && !stop) {

				int counter = 0;

				while (counter < 60000 && !stop) { // counter for 1 minute
					SystemClock.sleep(100);

					counter += 100;
				}

				currentTime += counter;

				// Saved as "now/total" each minute, in the format prepareItemsTimer parses on the
				// next start.
				sp.edit().putString("double_score", (currentTime + "/" + doubleScoreTotalTime)).commit();
			}

			// double score time is over or the timer was stopped
			hasDoubleScore = false;

			// On a forced stop nothing is broadcast, since the service is being destroyed.
			if (!stop) sendBroadcast(new Intent("com.is.oib.apps.whatsword.rebuildTable"));

			running = false;
		}

		// Force close
		private void forceStop() {
			stop = true;
		}

		// Getting status
		public boolean isRunning() {
			return running;
		}

		protected String getDoubleScoreClockTime() {

			long timeLeft = doubleScoreTotalTime - System.currentTimeMillis();

			if (timeLeft <= 0) return "00:00:00";

			// calculating time

			timeLeft = timeLeft / 1000; // getting how much seconds left

			// Fields are not zero-padded; for example 3725 seconds gives "1:2:5".
			int h = (int) (timeLeft / 3600);
			timeLeft -= h * 3600;

			int m = (int) (timeLeft / 60);
			timeLeft -= m * 60;

			return h + ":" + m + ":" + timeLeft;
		}
	}
}
