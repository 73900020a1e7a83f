/*
 * Plays the single audio Uri given in the launching intent. loadSongList reads title and artist
 * tags, prepares and starts a MediaPlayer synchronously, then begins a 250 ms Handler loop. The
 * loop broadcasts elapsed and total seconds through LocalBroadcastManager, and this activity's own
 * receivers, registered in onStart, turn them into seek bar and label updates. User drags on the
 * seek bar go back to the player in milliseconds. onPause pauses playback, and onDestroy stops and
 * releases the player, cancels the loop and unregisters the receivers. The menu passes the same
 * Uri to sharing or to the ringtone editor.
 */
package production.robokishan.pmusic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import production.robokishan.pmusic.Ringtone.RingdroidEditActivity;

public class MusicPlayer extends AppCompatActivity implements MediaPlayer.OnErrorListener,MediaPlayer.OnCompletionListener {

    /**
     * Track length in seconds, set by Duration_receiver. Being static, it outlives the instance,
     * so onStart can show the previous track's length until the first broadcast arrives.
     */
    static int duration=0;
    /**
     * Last elapsed position in seconds, written by updateSeekbar and shared statically like
     * duration.
     */
    static int elapsed=0;
    Intent main_intent;
    TextView artist_name;
    LocalBroadcastManager broadcaster;
    TextView song_name,elapsed_time;
    TextView duration_time;
    SeekBar seekbar;
    ImageButton btn_repeat,btn_shuffle;
    BroadcastReceiver receiver,Duration_receiver;
    SharedPreferences playback_shared;
    SharedPreferences.Editor sharedPreferences_editor;
    MediaPlayer mediaPlayer;
    MediaMetadataRetriever metadata;
    Button playback_toggle,next,previous;
    Songs song;
    /**
     * Recomputed from isPlaying on every onResume and only used there to pick the button icon.
     */
    static boolean mediaplayerStat=false;
    static public String song_title = "";
    Uri Muri;
    String TAG = "MusicPlayer";
    String status = "";
    // Created on the UI thread, so the poll's Runnable and its broadcasts run on the main thread.
    final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_m_ui);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_drawer);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        //Initializing
        song_name = (TextView) findViewById(R.id.song_name);
        artist_name = (TextView) findViewById(R.id.artist_name);
        playback_toggle = (Button) findViewById(R.id.play_pause);
        next = (Button) findViewById(R.id.next_not);
        previous = (Button) findViewById(R.id.previous_not);
        seekbar = (SeekBar) findViewById(R.id.elapsed_seek);
        elapsed_time = (TextView) findViewById(R.id.elapsed);
        duration_time = (TextView) findViewById(R.id.duration);
        btn_shuffle = (ImageButton) findViewById(R.id.button_shuffle);
        btn_repeat  = (ImageButton) findViewById(R.id.button_repeat);
        //For now
        btn_shuffle.setEnabled(false);
        btn_repeat.setEnabled(false);
        main_intent = getIntent();
        main_intent.getAction();
        main_intent.getType();
        //get Shared Preferences playback stat
        playback_shared = getSharedPreferences("NowSong", MODE_PRIVATE);
        //Music Metadata Fetching
        metadata = new MediaMetadataRetriever();
        //Get data from intent
        Muri = main_intent.getData();
        // Has to exist before loadSongList starts the poll loop, since sendElapsedTime and
        // sendDurationTime broadcast through it.
        broadcaster = LocalBroadcastManager.getInstance(this);
        mediaPlayer = new MediaPlayer();
        // Listeners are attached before loadSongList starts playback, so even an instant error or
        // completion reaches this activity.
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        // Nothing to play without a Uri, so the screen closes.
        if (Muri == null) {
            finish();
            return;
        }
        // Sets song, which the next two lines read, and starts playback, so it has to come first.
        loadSongList();
        song_name.setText(song.getTitle());
        artist_name.setText(song.getArtist());

        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser is true only for user drags. updateSeekbar's setProgress passes false, so
                // periodic updates never seek the player. Example: progress 75 becomes
                // seekTo(75000).
                if (fromUser) {
                    mediaPlayer.seekTo(progress * 1000); // *1000 because progress is in seconds
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        playback_toggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The icon shows the action the next tap will take: pause icon while playing, play
                // icon while paused.
                if(mediaPlayer.isPlaying())
                {
                    mediaPlayer.pause();
                    playback_toggle.setBackgroundResource(R.drawable.ic_play_circle_outline_black_24dp);
                }else{
                    mediaPlayer.start();
                    playback_toggle.setBackgroundResource(R.drawable.ic_pause_circle_outline_black_24dp);
                }

            }
        });
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(MusicPlayer.this, "Feature coming soon", Toast.LENGTH_SHORT).show();
            }
        });
        previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(MusicPlayer.this, "Feature coming soon", Toast.LENGTH_SHORT).show();
            }
        });
        // Called on each elapsed broadcast; the extra key is the same string as the action, so
        // both have to change together with sendElapsedTime.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int progress = intent.getIntExtra("production.robokishan.pmusic.intent.ELAPSED_SONG_TIME",0);
                updateSeekbar(progress);
            }
        };
        // The action and extra key match sendDurationTime's string exactly. The max is in seconds,
        // the same unit as progress. Example: 245 s gives minutes 4 and 245 % 60 = 5, shown as
        // "04:05".
        Duration_receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                duration = intent.getIntExtra("production.robokishan.music.intent.DURATION_SONG_TIME",0);
                seekbar.setMax(duration);
                DecimalFormat formatter = new DecimalFormat("00");
                duration_time.setText
                        (formatter.format(TimeUnit.SECONDS.toMinutes(duration))+
                                ":"+formatter.format(duration % 60));
            }
        };
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_musicplayer, menu);
        return true;
    }




    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both items act on Muri, the Uri this screen is playing, and then fall through to the
        // superclass handler.
        switch (item.getItemId()) {
            case R.id.musicplayer_menu_createringtone:
                startRingdroidEditor(Muri);
                break;
            case R.id.musicplayer_share:
                shareSong(Muri);
                break;
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // After onPause has paused the player, a return to the foreground finds it not playing, so
        // the play icon is shown.
        if(mediaPlayer.isPlaying()){
            mediaplayerStat = true;
        }else{
            mediaplayerStat=false;
        }
        if(mediaplayerStat==true){
            playback_toggle.setBackgroundResource(R.drawable.ic_pause_circle_outline_black_24dp);
        }else{
            playback_toggle.setBackgroundResource(R.drawable.ic_play_circle_outline_black_24dp);
        }
    }


    /**
     * Uses the same seconds-to-mm:ss formatting as the duration label; for example 125 shows
     * "02:05". DecimalFormat("00") only pads, so 100 minutes or more shows three digits.
     */
    public void updateSeekbar(int progress) {
        elapsed=progress;
        seekbar.setProgress(elapsed);
        DecimalFormat formatter = new DecimalFormat("00");
        elapsed_time.setText
                (formatter.format(TimeUnit.SECONDS.toMinutes(elapsed))+
                        ":"+formatter.format(elapsed % 60));
    }

   @Override
    protected void onStart() {
        super.onStart();
        // The static duration may still be 0 or a previous track's value here; the first duration
        // broadcast corrects it.
        seekbar.setMax(duration);
        // duration is in seconds
        DecimalFormat formatter = new DecimalFormat("00");
        duration_time.setText
                        (formatter.format(TimeUnit.SECONDS.toMinutes(duration))+
                        ":"+formatter.format(duration % 60));
        // The filter actions have to equal the ones sendElapsedTime and sendDurationTime use, or
        // updates never reach the UI.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("production.robokishan.pmusic.intent.ELAPSED_SONG_TIME"));
        LocalBroadcastManager.getInstance(this).registerReceiver(Duration_receiver, new IntentFilter("production.robokishan.music.intent.DURATION_SONG_TIME"));
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Playback stops whenever the activity leaves the foreground; the user resumes it with the
        // toggle.
        mediaPlayer.pause();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // All of these run on the main thread, as does the poll, so the poll cannot run between
        // release and removeCallbacksAndMessages.
        mediaPlayer.stop();
        mediaPlayer.release();
        try {
            // release is declared to throw IOException, so it is caught here and only logged.
            metadata.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        handler.removeCallbacksAndMessages(null);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(Duration_receiver);
    }
    void saveSongID(int ID) {
        sharedPreferences_editor.putInt("PREFERENCE_SONG_PLAYING", ID);
        sharedPreferences_editor.commit();
    }
    /**
     * Sets up playback for Muri and starts the periodic progress broadcasts; it is called once
     * from onCreate after the null check on Muri.
     */
    void loadSongList() {
        //Extracting data within each song using metadata
        metadata.setDataSource(this, Muri);
        // The displayed title falls back in order: title tag, file name, then "Not Found".
        String Title = metadata.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
        String Artist = metadata.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
        File file = new File(String.valueOf(Muri));
       if(Title == null || Title.isEmpty()) {
            Title = metadata.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
            if(Title == null || Title.isEmpty()) {
                Title = file.getName();
                if(Title == null || Title.isEmpty()) {
                    Title = "Not Found";
                }
            }
        }
        // A missing or empty artist tag is replaced with a fixed placeholder so the label is never
        // blank.
        if(Artist == null || Artist.isEmpty())
            Artist = "Unkown";
        Log.v("Myapp","title  "+Title);
        Log.v("Myapp","artist  "+Artist);
        // Only title and artist from this object are shown; the id and album arguments are fixed
        // values.
        song= new Songs(0, Title, Artist, "1");
        try {
            // prepare is synchronous, so the UI thread waits until the source is ready. On
            // IOException a toast appears, and the poll below still starts.
            mediaPlayer.setDataSource(this,Muri);
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, "Error occured", Toast.LENGTH_SHORT).show();
        }
        // The first tick fires 250 ms after playback starts, so the labels fill in almost at once.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The catch keeps the loop alive when player calls throw.
                try {
                    sendElapsedTime();
                    sendDurationTime();
                } catch (Exception e) {
                }
                // Reschedules itself until onDestroy removes it, so the UI is updated four times a
                // second.
                handler.postDelayed(this, 250);
            }
        }, 250);
    }

    public void sendDurationTime() {
        // Integer division truncates; for example 245900 ms gives 245 s.
        int dur = mediaPlayer.getDuration() / 1000;
        Intent intent = new Intent("production.robokishan.music.intent.DURATION_SONG_TIME");
        intent.putExtra("production.robokishan.music.intent.DURATION_SONG_TIME", dur);
        broadcaster.sendBroadcast(intent);
    }

    public void sendElapsedTime() {
        // Truncates the same way, so the seek bar moves in whole seconds.
        int elapsed_time = mediaPlayer.getCurrentPosition() / 1000; // in seconds
        Intent intent = new Intent("production.robokishan.pmusic.intent.ELAPSED_SONG_TIME");
        intent.putExtra("production.robokishan.pmusic.intent.ELAPSED_SONG_TIME", elapsed_time);
        broadcaster.sendBroadcast(intent);
    }
    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        return false;
    }
    /**
     * Pauses on ringing or off-hook call states, starts its own 250 ms poll on a local Handler,
     * and registers a HeadsetPlugReceiver for ACTION_HEADSET_PLUG. Exceptions from the telephony
     * registration are swallowed.
     */
    private void registerAllSharedPref(){
        final Handler handler = new Handler();
        PhoneStateListener phoneStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                if (state == TelephonyManager.CALL_STATE_RINGING) {
                    //Incoming call: Pause music
                    mediaPlayer.pause();
                } else if(state == TelephonyManager.CALL_STATE_IDLE) {
                    //Not in call: nothing to do
                } else if(state == TelephonyManager.CALL_STATE_OFFHOOK) {
                    //A call is dialing, active or on hold
                    mediaPlayer.pause();
                }
                super.onCallStateChanged(state, incomingNumber);
            }
        };
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if(telephonyManager != null) {
            try {
                telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
            } catch (Exception e) {
            }
        }
        //Send elapsed Time
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    sendElapsedTime();
                    sendDurationTime();
                } catch (Exception e) {
                }
                handler.postDelayed(this, 250);
            }
        }, 250);
        HeadsetPlugReceiver headsetPlugReceiver = new HeadsetPlugReceiver();
        IntentFilter receiverFilter = new IntentFilter();
        receiverFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        registerReceiver(headsetPlugReceiver, receiverFilter);

    }
    /**
     * Pauses playback only on a change from connected to unplugged. For example, plug (state 1)
     * sets the flag; a later unplug (state 0) clears it and pauses. An unplug seen while the flag
     * is still false does nothing.
     */
    public class HeadsetPlugReceiver extends BroadcastReceiver {
        boolean headsetConnected = false;

        @Override
        public void onReceive(Context context, Intent intent) {
            /**
             * Headset state
             * 0 - Absence
             * 1 - Presence
             */
            if(intent.getIntExtra("state", 0) == 1) {
            }

            if(intent.hasExtra("state")) {
                /**
                 * Headset is absent, but variable is true
                 */
                if(headsetConnected && intent.getIntExtra("state", 0) == 0) {
                    headsetConnected = false;

                    //Pause the music
                    if(mediaPlayer.isPlaying()){
                        mediaPlayer.pause();
                    }
                }
                /**
                 * Headset is present and variable value is false
                 */
                else if(!headsetConnected && intent.getIntExtra("state", 0) == 1) {
                    headsetConnected = true;
                }
            }

            /**
             * Microphone state
             */
            intent.getIntExtra("microphone", 0);

            /**
             * Headset Name
             */
            intent.getStringExtra("name");
        }
    }
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // Reached on normal end of playback and, through onError returning false, after errors
        // too.
        playback_toggle.setBackgroundResource(R.drawable.ic_play_circle_outline_black_24dp);
    }
    public void shareSong(Uri myFile)
    {   ArrayList<Uri> intentList = new ArrayList<Uri>();
        intentList.add(myFile);
        Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        shareIntent.setType("audio/*");
        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, intentList);
        startActivity(Intent.createChooser(shareIntent, "Share via"));
    }
    /**
     * Starts the editor on the same Uri with request code 1; any exception from starting it is
     * logged and not rethrown.
     */
    private void startRingdroidEditor(Uri Song_uri) {
        try {
            // Pass the ringtone file and a continuation flag
            Intent intent = new Intent(Intent.ACTION_EDIT, Song_uri);
            intent.putExtra("was_get_content_intent", true);
            intent.setClass(this, RingdroidEditActivity.class);
            startActivityForResult(intent, 1);
        } catch (Exception e) {
            Log.e("Ringdroid", "Couldn't start editor");
        }
    }

}
