/*
 * Plays songs from a shared list through one MediaPlayer inside an Android service, driven by
 * intent actions (play, toggle, next, previous, seek, stop) that come from its own notification
 * buttons or other components. The current song's index is kept in the "NowSong" shared
 * preferences: each navigation reads it, picks a new index, and playSong prepares asynchronously,
 * then onPrepared starts playback, rebuilds the foreground notification and saves the index and
 * the playing flag. Preference listeners pick up shuffle, repeat, song list and equalizer values
 * written elsewhere, and a handler broadcasts elapsed and duration seconds locally every 250 ms.
 * Incoming or active calls and a headset unplug pause playback, and onDestroy releases the player,
 * equalizer, listeners and receiver.
 */
package production.robokishan.pmusic;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.Equalizer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.RemoteViews;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

/**
 * Acts as its own prepared, error and completion listener; initMusicPlayer registers this instance
 * for all three.
 */
public class Playbackservice extends Service implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {
	String TAG = "PlayBackservice";
	public static final String ACTION_PLAY = "production.robokishan.pmusic.action.ACTION_PLAY";
	public static final String ACTION_NEXT = "production.robokishan.pmusic.action.ACTION_NEXT";
	public static final String ACTION_PREVIOUS = "production.robokishan.pmusic.action.ACTION_PREVIOUS";
	public static final String ACTION_TOGGLE_PLAYBACK = "production.robokishan.pmusic.action.ACTION_TOGGLE_PLAYBACK";
	public static final String ACTION_STOP_FOREGROUND = "stop_forground_Service";
	/**
	 * Used both as an action and as the extra key holding the seek target in seconds.
	 */
	public static final String ACTION_UPDATE_SEEK = "production.robokishan.music.action.ACTION_UPDATE_SEEK";
	/**
	 * Preference key for a JSON array of Songs; the value "true" means no list has been stored.
	 */
	public static final String SONG_LIST = "production.robokishan.music.SONG_LIST";
	public static final String ACTION_unhandled = ACTION_PLAY;
	/**
	 * Key under which the player's audio session id is saved once, at creation.
	 */
	public static final String AUDIO_SESSIONID = "production.robokishan.pmusic.audioid";
	public static final String SOND_IDS = "production.robokishan.pmusic.songids";
	public static final String EQU_PRESET="production.robokishan.pmusic.EQU_PRESET";
	public static final String EQU_STATUS="production.robokishan.pmusic.equ_Status";
	/**
	 * Preference key for the index in song_list of the current song; reads as 0 when never saved.
	 */
	public static final String PREFERENCE_SONG_PLAYING = "PREFERENCE_SONG_PLAYING";
	/**
	 * Mirrors MediaPlayer.isPlaying, written by ChangeMediaplayerstat.
	 */
	public static final String IS_SONG_PLAYING = "IS_SONG_PLAYING";
	public static final String DURATION_SONG_TIME = "production.robokishan.music.intent.DURATION_SONG_TIME";
	public static final String ELAPSED_SONG_TIME = "production.robokishan.pmusic.intent.ELAPSED_SONG_TIME";

	public static final String SHUFFLE_KEY = "shuffle_toggle";
	public static final String REPEAT_KEY = "repeat_key";
	public static final String REPEAT_ALL = "repeat_all";
	/**
	 * Of the repeat values, only REPEAT_ONCE changes what onCompletion does.
	 */
	public static final String REPEAT_ONCE = "repeat_once";
	public static final String REPEAT_NO = "repeat_no";
	/**
	 * Static and updated by the preference listener; playNext reads it to choose a random index.
	 */
	public static Boolean SHUFFLE = false;
	static int currentapiVersion = android.os.Build.VERSION.SDK_INT;
	/**
	 * The last song chosen by playSong; the notification shows its title and artist.
	 */
	static Songs song;

	NotificationManager notificationManager;
	RemoteViews remoteview, compactRemoteview;
	LocalBroadcastManager broadcaster;
	/**
	 * Static, so every instance shares it; replaced as a whole by setSongList or by the SONG_LIST
	 * listener.
	 */
	private static ArrayList<Songs> song_list = new ArrayList<Songs>();
	private MediaPlayer media_player;
	private String repeat = "nothing";
	private int LastSong = 0;
	private int duration;
	private int elapsed;
	Notification not;
	/**
	 * True only after onPrepared and cleared by playSong before prepareAsync; it gates duration
	 * broadcasts, Toggle_playback's reload and onError's retry.
	 */
	private boolean mediaFlag = false;
	private int equPreset = 0;
	private boolean equalizerOnOff = false;
	Equalizer equalizer;
	boolean shuffle = false;
	Random rand;
	PhoneStateListener phoneStateListener;
	SharedPreferences playback_shared;
	SharedPreferences.Editor sharedPreferences_editor;
	SharedPreferences.OnSharedPreferenceChangeListener sharedListener;
	SharedPreferences.OnSharedPreferenceChangeListener equSharedStatus;
	SharedPreferences.OnSharedPreferenceChangeListener eqBand;
	private String song_name = "";
	public int song_id = 0;
	private HeadsetPlugReceiver headsetPlugReceiver;
	private Handler handler;
	private final int NOTIFY_ID = 1;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent, as delivered when the system recreates a sticky service, runs no action.
		if (intent != null) {
			String action = intent.getAction();
			// Reloads the saved index on every command, so ACTION_PLAY plays whatever position was
			// last saved.
			song_id = loadPlayingSongID();
			int currenttime = intent.getIntExtra(ACTION_UPDATE_SEEK, 0);

			switch (action) {
			case ACTION_PLAY:
				playSong(song_id);
				break;
			case ACTION_TOGGLE_PLAYBACK:
				Toggle_playback();
				break;
			case ACTION_NEXT:
				playNext();
				break;
			case ACTION_PREVIOUS:
				playPrev();
				break;
			case ACTION_UPDATE_SEEK:
				// Zero, also the default when the extra is absent, skips seeking; 42 seeks to
				// 42000 ms.
				if (currenttime != 0) {
					media_player.seekTo(currenttime * 1000);
				}

				break;
			// Pauses and refreshes the notification before dropping foreground status and stopping
			// the service.
			case ACTION_STOP_FOREGROUND:
				MediaPlayerpause();
				stopForeground(true);
				stopSelf();

				break;
			default:
				break;
			}
		}

		// START_STICKY has the system recreate the service after it is killed, calling this again
		// with a null intent.
		return START_STICKY;

	}

	@Override
	public void onCreate() {
		super.onCreate();

		// The order matters: the player exists before initMusicPlayer and saveAudioSession, the
		// equalizer needs its session id, and registerAllSharedPref reads the preferences and uses
		// the equalizer.
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		media_player = new MediaPlayer();
		playback_shared = getSharedPreferences("NowSong", MODE_PRIVATE);
		sharedPreferences_editor = playback_shared.edit();
		rand = new Random();
		initMusicPlayer();
		saveAudioSession();

		// Equalizer with priority 0 attached to this player's audio session.
		equalizer = new Equalizer(0, media_player.getAudioSessionId());

		broadcaster = LocalBroadcastManager.getInstance(this);
		registerAllSharedPref();
	}

	private void registerAllSharedPref() {
		handler = new Handler();

		phoneStateListener = new PhoneStateListener() {
			@Override
			public void onCallStateChanged(int state, String incomingNumber) {
				// Ringing and off-hook both pause; nothing resumes playback when the call ends.
				if (state == TelephonyManager.CALL_STATE_RINGING) {
					MediaPlayerpause();
				} else if (state == TelephonyManager.CALL_STATE_IDLE) {
					// Not in call: nothing to do
				} else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
					MediaPlayerpause();
				}
				super.onCallStateChanged(state, incomingNumber);
			}
		};

		TelephonyManager mgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (mgr != null) {
			try {
				// Any failure to register is swallowed so the service still starts.
				mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
			} catch (Exception ex) {
				// listening to call state is optional
			}
		}

		// -----send Broadcast----
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// ------------broadcast duration play time

				try {
					// Exceptions from querying the player are swallowed so the loop keeps running.
					sendElapsedTime();
					sendDurationTime();

				} catch (Exception ex) {

				}
				// Re-posts itself, giving about four elapsed and duration updates per second, until
				// onDestroy removes it.
				handler.postDelayed(this, 250);
			}
		}, 250);
		repeat = playback_shared.getString(REPEAT_KEY, repeat);
		// -----Equalizer----
		equalizerOnOff = playback_shared.getBoolean(EQU_STATUS, false);
		// Restores the saved repeat mode above and the equalizer state before the listeners are
		// attached. The preset is applied only when enabled.
		equalizer.setEnabled(equalizerOnOff);
		if (equalizer.getEnabled()) {
			equalizer.usePreset((short) playback_shared.getInt(EQU_PRESET, 0));

		}
		// Runs on every preference change, including the service's own writes from
		// savePlayingSongID and ChangeMediaplayerstat, and re-applies the enabled flag each time
		// before handling the key.
		equSharedStatus = new SharedPreferences.OnSharedPreferenceChangeListener() {
			@Override
			public void onSharedPreferenceChanged(
					SharedPreferences sharedPreferences, String key) {
				equalizerOnOff = sharedPreferences.getBoolean(EQU_STATUS, false);
				equalizer.setEnabled(equalizerOnOff);
				switch (key) {
				case SHUFFLE_KEY:
					SHUFFLE = sharedPreferences.getBoolean(SHUFFLE_KEY, false);
					break;
				case SONG_LIST:
					String val = sharedPreferences.getString(SONG_LIST, "true");

					if (!val.equals("true")) {
						Gson gson = new Gson();
						TypeToken<ArrayList<Songs>> token = new TypeToken<ArrayList<Songs>>() {
						};

						// Gson builds a new list that replaces the shared song_list.
						song_list = gson.fromJson(val, token.getType());
					}
					break;
				case REPEAT_KEY:
					String stringRepeat = sharedPreferences.getString(REPEAT_KEY, "nothing");
					// The value "nothing" leaves the previous repeat mode in place.
					if (!stringRepeat.equals("nothing"))
						repeat = stringRepeat;
					break;
				}
			}
		};
		// Re-applies the saved preset on any preference change, not only EQU_PRESET, as long as
		// the equalizer is enabled.
		eqBand = new SharedPreferences.OnSharedPreferenceChangeListener() {
			@Override
			public void onSharedPreferenceChanged(
					SharedPreferences sharedPreferences, String s) {
				if (equalizer.getEnabled()) {
					equalizer.usePreset((short) sharedPreferences.getInt(
							EQU_PRESET, 0));
				}
			}
		};
		headsetPlugReceiver=new HeadsetPlugReceiver();
		IntentFilter filter=new IntentFilter();
		filter.addAction(Intent.ACTION_HEADSET_PLUG);
		// Headset-plug broadcasts are sticky, so registering also delivers the current plug state
		// at once.
		registerReceiver(headsetPlugReceiver,filter);
		playback_shared
				.registerOnSharedPreferenceChangeListener(equSharedStatus);
		playback_shared.registerOnSharedPreferenceChangeListener(eqBand);
	}

	private void unregisterAllSharedPref() {
		if (media_player != null) {
			// After release the player cannot be used, so the handler callbacks are removed next
			// to stop the 250 ms loop from querying it.
			media_player.release();
		}
		handler.removeCallbacksAndMessages(null);
		equalizer.release();
		TelephonyManager mgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (mgr != null) {
			mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		}
		playback_shared
				.unregisterOnSharedPreferenceChangeListener(equSharedStatus);
		playback_shared.unregisterOnSharedPreferenceChangeListener(eqBand);
		if (headsetPlugReceiver != null) {
			unregisterReceiver(headsetPlugReceiver);
		}
		stopForeground(true);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterAllSharedPref();
	}

	private void setEqualizer() {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Modes other than REPEAT_ONCE advance with playNext, wrapping to 0 past the end;
		// REPEAT_ONCE replays the same index through playOnce.
		if (!repeat.equals(REPEAT_ONCE)) {
			// Only acts when the position is above zero, and nothing is queued when the list is
			// empty.
			if (mp.getCurrentPosition() > 0) {
				mp.reset();
				if (song_list.size() != 0)
					playNext();
			}
		} else {
			if (mp.getCurrentPosition() > 0) {
				mp.reset();
				if (song_list.size() != 0)
					playOnce();
			}
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Reset and re-init, then retry the same song_id if it had been prepared; a song that failed
		// to prepare is not retried. Returning false also makes MediaPlayer call onCompletion.
		mp.reset();

		// The codes are logged as what, then extra.
		Log.v("Myapp", "error occured" + what + "-_-" + extra);
		initMusicPlayer();
		try {
			if (mediaFlag)
				playSong(song_id);
		} catch (Exception e) {
			stopSelf();
		}

		return false;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {

		// Starts at once, shows the pause icon and saves the index so next and previous count from
		// it.
		mp.start();
		buildNotification(R.drawable.ic_stat_pause);
		savePlayingSongID(song_id);
		// Store that the song has started
		ChangeMediaplayerstat();
		sendDurationTime();
		// From here Toggle_playback pauses and resumes instead of reloading, and sendDurationTime
		// broadcasts.
		mediaFlag = true;

	}

	/**
	 * Builds the expanded and compact RemoteViews with previous, toggle, next and close buttons,
	 * each a PendingIntent back to this service carrying its action, then makes the service
	 * foreground with the result. The drawable sets the toggle icon: pause while playing, play
	 * while paused. Exceptions are printed and swallowed, leaving any earlier notification as it
	 * was.
	 */
	@TargetApi(Build.VERSION_CODES.O)
	@SuppressLint("NewApi")
	private void buildNotification(int drawable) {

		try {
			Intent intentPrevious = new Intent(this, Playbackservice.class);
			intentPrevious.setAction(ACTION_PREVIOUS);

			Intent intentToggle = new Intent(this, Playbackservice.class);
			intentToggle.setAction(ACTION_TOGGLE_PLAYBACK);

			Intent intentNext = new Intent(this, Playbackservice.class);
			intentNext.setAction(ACTION_NEXT);

			Intent intentClosebutton = new Intent(this, Playbackservice.class);
			intentClosebutton.setAction(ACTION_STOP_FOREGROUND);

			// All four PendingIntents use request code 0 but differ in action, so they stay
			// distinct.
			PendingIntent pPreviousIntent = PendingIntent.getService(this, 0,
					intentPrevious, 0);

			PendingIntent pToggleIntent = PendingIntent
					.getService(getApplicationContext(), 0, intentToggle,
							PendingIntent.FLAG_UPDATE_CURRENT);

			PendingIntent pNextIntent = PendingIntent.getService(
					getApplicationContext(), 0, intentNext,
					PendingIntent.FLAG_UPDATE_CURRENT);

			PendingIntent pCloseIntent = PendingIntent
					.getService(getApplicationContext(), 0,
							intentClosebutton,
							PendingIntent.FLAG_UPDATE_CURRENT);

			remoteview = new RemoteViews(getPackageName(),
					R.layout.notification_layout);

			compactRemoteview = new RemoteViews(this.getPackageName(),
					R.layout.compactview_notification_layout);

			remoteview.setImageViewResource(R.id.imageView2, R.drawable.p);

			// ------the image buttons

			remoteview.setImageViewResource(R.id.image_previousAction,
					R.drawable.ic_stat_previous);
			compactRemoteview.setImageViewResource(
					R.id.compact_image_previousAction,
					R.drawable.ic_stat_previous);

			remoteview.setImageViewResource(R.id.image_toggleAction, drawable);
			compactRemoteview.setImageViewResource(
					R.id.compact_image_toggleAction, drawable);

			remoteview.setImageViewResource(R.id.image_nextButton,
					R.drawable.ic_stat_next);
			compactRemoteview.setImageViewResource(R.id.compact_image_nextButton,
					R.drawable.ic_stat_next);

			remoteview.setImageViewResource(R.id.image_closeButton,
					android.R.drawable.ic_menu_close_clear_cancel);
			compactRemoteview.setImageViewResource(R.id.compact_image_closeButton,
					android.R.drawable.ic_menu_close_clear_cancel);

			// If no song has been chosen yet, song is null and the exception here is caught below,
			// so no notification is posted.
			remoteview.setTextViewText(R.id.notification_song_title,
					song.getTitle());
			compactRemoteview.setTextViewText(R.id.compact_song_title, song.getTitle());
			remoteview.setTextViewText(R.id.notification_artist_name,
					song.getArtist());

			// ----onClickPending Intents----
			remoteview.setOnClickPendingIntent(R.id.image_previousAction,
					pPreviousIntent);
			compactRemoteview.setOnClickPendingIntent(R.id.compact_image_previousAction,
					pPreviousIntent);
			remoteview.setOnClickPendingIntent(R.id.image_toggleAction,
					pToggleIntent);
			compactRemoteview.setOnClickPendingIntent(R.id.compact_image_toggleAction,
					pToggleIntent);
			remoteview.setOnClickPendingIntent(R.id.image_nextButton,
					pNextIntent);
			compactRemoteview.setOnClickPendingIntent(R.id.compact_image_nextButton,
					pNextIntent);
			remoteview.setOnClickPendingIntent(R.id.image_closeButton,
					pCloseIntent);
			compactRemoteview.setOnClickPendingIntent(R.id.compact_image_closeButton,
					pCloseIntent);

			// Tapping the notification body opens M_ui with isSongPlaying set.
			Intent intentMainactivity = new Intent(this, M_ui.class);
			intentMainactivity.putExtra("isSongPlaying", true);

			intentMainactivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			PendingIntent pIntent = PendingIntent.getActivity(this, 0,
					intentMainactivity, PendingIntent.FLAG_UPDATE_CURRENT);

			// Stays empty below API 26, where notification channels do not exist.
			String CHANNEL_ID = "";

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				CHANNEL_ID = createNotificationChannel("P Music Player",
						"Song Name");
			}

			NotificationCompat.Builder notification = new NotificationCompat.Builder(this, CHANNEL_ID)
					.setCustomBigContentView(remoteview)
					.setContent(compactRemoteview)
					.setSmallIcon(R.drawable.icon_p);
			not = notification.build();
			// Replaces the builder's flags so the notification cannot be swiped away.
			not.flags = Notification.FLAG_ONGOING_EVENT;
			not.contentIntent = pIntent;
			// Calling this again with the same id updates the notification already shown.
			startForeground(NOTIFY_ID, not);

		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	@TargetApi(Build.VERSION_CODES.O)
	private String createNotificationChannel(String channelId,
			String channelName) {
		// The first argument serves as the channel id and the second as its visible name; low
		// importance makes the channel silent.
		NotificationChannel chan = new NotificationChannel(channelId,
				channelName, NotificationManager.IMPORTANCE_LOW);
		chan.setLightColor(Color.BLUE);
		chan.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

		notificationManager.createNotificationChannel(chan);
		return channelId;
	}

	public void setSongList(ArrayList<Songs> songList) {
		song_list = songList;
	}


	public void initMusicPlayer() {
		// A partial wake lock keeps the CPU running during playback with the screen off; this is
		// called at creation and again after errors.
		media_player
				.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);

		media_player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		media_player.setOnPreparedListener(this);
		media_player.setOnCompletionListener(this);
		media_player.setOnErrorListener(this);
	}

	public void playSong(int songposition) {
		try {
			media_player.reset();
			// An index outside the list throws and is caught by the last catch, leaving the player
			// reset with nothing prepared.
			song = song_list.get(songposition);
			song_name = song.getTitle();
			long currSong = song.getID();
			Uri trackUri = ContentUris
					.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, currSong);
			media_player.setDataSource(getApplicationContext(), trackUri);
			// Cleared before preparing so that, until onPrepared runs, the service treats nothing
			// as loaded.
			mediaFlag = false;
			media_player.prepareAsync();

		} catch (IllegalStateException e) {
			initMusicPlayer();
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	public void playPrev() {
		song_id = loadPlayingSongID();
		song_id--;
		// Wraps below zero to the last entry: saved 0 with five songs gives -1, then 4.
		if (song_id < 0)
			song_id = song_list.size() - 1;
		playSong(song_id);

	}

	public void playOnce() {
		loadPlayingSongID();

		// Replays whatever index song_id currently holds.
		playSong(song_id);

	}

	public void playNext() {
		song_id = loadPlayingSongID();
		song_id++;
		// Shuffle replaces the incremented index with a random one in [0, size), so the wrap below
		// cannot trigger and the same song may repeat.
		if (SHUFFLE)
			song_id = rand.nextInt(song_list.size());
		Log.v("Myapp", "shuffle : " + SHUFFLE);
		Log.v("Myapp", "song id : " + song_id);
		// Wraps past the end: saved 4 with five songs gives 5, then 0.
		if (song_id >= song_list.size())
			song_id = 0;
		playSong(song_id);

	}

	public void Toggle_playback() {
		// With nothing prepared in this player yet, starts loading the saved position, which
		// onPrepared then starts.
		if (!mediaFlag)
			playSong(loadPlayingSongID());
		else if (media_player.isPlaying()) {
			//// pause playing
			media_player.pause();
			// Records the paused state first, then shows the play icon.
			ChangeMediaplayerstat();
			buildNotification(R.drawable.ic_stat_play);

		} else if (!media_player.isPlaying()) {
			//// song is paused start playing
			media_player.start();
			buildNotification(R.drawable.ic_stat_pause);
			try {
				startForeground(NOTIFY_ID, not);
			} catch (Exception Ex) {
				initMusicPlayer();

			}
			ChangeMediaplayerstat();

		}

	}

	public void sendDurationTime() {

		if (mediaFlag) {

			int totalDuration = media_player.getDuration();
			// Milliseconds to whole seconds, truncated: 215900 becomes 215.
			int currentDuration = totalDuration / 1000;
			// Send song duration in seconds to application
			Intent intent = new Intent(DURATION_SONG_TIME);
			intent.putExtra(DURATION_SONG_TIME, currentDuration);
			broadcaster.sendBroadcast(intent);
		}

	}

	public void sendElapsedTime() {
		// Not gated by mediaFlag, so it reports the player's position every 250 ms; 61999 ms is
		// sent as 61.
		int totalDuration = media_player.getCurrentPosition();
		int currentDuration = totalDuration / 1000;
		// Update last streamed position to application
		Intent intent = new Intent(ELAPSED_SONG_TIME);
		intent.putExtra(ELAPSED_SONG_TIME, currentDuration);
		broadcaster.sendBroadcast(intent);
	}

	void savePlayingSongID(int id) {
		sharedPreferences_editor.putInt(PREFERENCE_SONG_PLAYING, id);
		// commit writes synchronously and also notifies both registered preference listeners.
		sharedPreferences_editor.commit();
	}

	int loadPlayingSongID() {
		return playback_shared.getInt(PREFERENCE_SONG_PLAYING, 0);

	}

	public void ChangeMediaplayerstat() {
		// Stores the live state, so it must run after pause or start to record the new value.
		sharedPreferences_editor.putBoolean(IS_SONG_PLAYING,
				media_player.isPlaying());
		sharedPreferences_editor.commit();
	}

	public void MediaPlayerpause() {
		if (media_player.isPlaying()) {
			media_player.pause();
		}
		ChangeMediaplayerstat();
		// Rebuilds the notification with the play icon even when nothing was playing.
		buildNotification(R.drawable.ic_stat_play);
	}

	private void saveAudioSession() {
		sharedPreferences_editor.putInt(AUDIO_SESSIONID,
				media_player.getAudioSessionId());
		sharedPreferences_editor.commit();
	}

	/**
	 * Not persisted; the next preference change resets the equalizer to the saved EQU_STATUS
	 * through equSharedStatus.
	 */
	public void changeEQ(boolean flag) {
		equalizer.setEnabled(flag);
	}

	/**
	 * Tracks the plug state and pauses only on a change from connected to disconnected while music
	 * is playing.
	 */
	public class HeadsetPlugReceiver extends BroadcastReceiver {
		boolean headsetConnected = false;
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getIntExtra("state", 0) == 1) {
			}
			if (intent.hasExtra("state")) {
				// A plug state of 0 arriving while headsetConnected is true counts as an unplug.
				if (headsetConnected && intent.getIntExtra("state", 0) == 0) {
					headsetConnected = false;

					if (media_player.isPlaying()) {
						MediaPlayerpause();
					}
				} else if (!headsetConnected && intent.getIntExtra("state", 0) == 1) {
					headsetConnected = true;
				}
			}
			switch (intent.getIntExtra("microphone", 0)) {
				case 0:
					// Headset does not have a microphone
					break;
				case 1:
					// Headset has a microphone
					break;
			}
			intent.getStringExtra("name");
		}
	}
}
