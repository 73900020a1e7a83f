/*
 * Runs the now-playing screen: it loads the song list, shows the current song's title, artist and
 * album art, and controls playback by sending action intents to Playbackservice through
 * startService. State comes back two ways: listeners on the "NowSong" shared preferences react to
 * the current song index and the playing flag, and local broadcasts carry elapsed time and
 * duration in seconds. onCreate must load the list before setSong can index into it. manageView,
 * called last in setup, starts playback unless the launching intent says a song is already
 * playing. The options menu adds the song to a playlist, edits or sets it as a ringtone, or shares
 * it.
 */
package production.robokishan.pmusic;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import production.robokishan.pmusic.Cover.CoverBitmap;
import production.robokishan.pmusic.Ringtone.RingdroidEditActivity;

public class M_ui extends NavigationActivity {
    /**
     * These are static, so the last elapsed and duration values outlive this activity. onStart
     * redraws the duration from whatever value an earlier broadcast left here.
     */
    static int elapsed;
    static int duration;
    /**
     * Mirrors the IS_SONG_PLAYING preference. It is refreshed in onResume, in manageView and by
     * the mediaplayer_Stat listener.
     */
    static boolean mediaplayerStat;
    public static String song_title = "";
    /**
     * Static and shared with any code reading M_ui.song_list. setList and loadSongList replace it,
     * and setSong indexes it by the saved position.
     */
    public static ArrayList<Songs> song_list;
    /**
     * A plain object built with new, separate from the service instance that startService runs
     * through playback_service. loadSongList hands it the song list.
     */
    Playbackservice playbackservice = new Playbackservice();
    /**
     * Read once in onCreate from the "isSongPlaying" extra. In manageView it decides between only
     * syncing the icon and starting playback.
     */
    boolean IntentIsPlaying;
    boolean ToPlaybackserviceBoolean = false;
    String status = "";
    String TAG = "M_ui";
    TextView song_name;
    TextView artist_name;
    TextView elapsed_time;
    TextView duration_time;
    SeekBar seekbar;
    Button playback_toggle, next;
    Button previous;
    RelativeLayout rl;
    private ImageView albumart;
    Bitmap bm;
    CoverBitmap c;
    Background bg;
    Songs song;
    Gson gson;
    /**
     * One Intent is reused for every command. setAction replaces the action each time, but extras
     * put on it earlier, such as the seek position and songID, stay on it for later commands.
     */
    Intent playback_service;
    Intent main_intent;
    /**
     * Every commit or apply through the editor below fires the listeners registered on these
     * preferences.
     */
    SharedPreferences playback_shared;
    SharedPreferences.Editor sharedPreferences_editor;
    /**
     * An index into song_list, not a MediaStore id. It stays -1 until loadSongList returns the
     * saved position.
     */
    private int song_id = -1;
    /**
     * Kept in fields because SharedPreferences does not hold strong references to its listeners; a
     * listener held only in a local variable could be collected and stop firing.
     */
    SharedPreferences.OnSharedPreferenceChangeListener mySongChangeListner, mediaplayer_Stat;
    BroadcastReceiver receiver;
    BroadcastReceiver Duration_receiver;
    private ImageButton btn_shuffle, btn_repeat;
    private Boolean shuffle = false;
    /**
     * Position in this list equals the item index in the add-to-playlist dialog.
     */
    ArrayList<String> PlayListName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.activity_m_ui, frameLayout);
        setPosition(4);
        mDrawerList.setItemChecked(position, true);
        setTitle(listArray[position]);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_drawer);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);


        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDrawerLayout.openDrawer(mDrawerList);
            }
        });
        song_name = (TextView) findViewById(R.id.song_name);
        artist_name = (TextView) findViewById(R.id.artist_name);
        playback_toggle = (Button) findViewById(R.id.play_pause);
        next = (Button) findViewById(R.id.next_not);
        previous = (Button) findViewById(R.id.previous_not);
        seekbar = (SeekBar) findViewById(R.id.elapsed_seek);
        elapsed_time = (TextView) findViewById(R.id.elapsed);
        duration_time = (TextView) findViewById(R.id.duration);
        rl = (RelativeLayout) findViewById(R.id.content_m_ui);
        albumart = (ImageView) findViewById(R.id.albumart);
        btn_shuffle = (ImageButton) findViewById(R.id.button_shuffle);
        btn_repeat = (ImageButton) findViewById(R.id.button_repeat);
        bg = new Background(this);
        gson = new Gson();
        c = new CoverBitmap();
        main_intent = getIntent();
        IntentIsPlaying = getIntent().getBooleanExtra("isSongPlaying", false);
        playback_service = new Intent(this, Playbackservice.class);
        playback_shared = getSharedPreferences("NowSong", MODE_PRIVATE);
        sharedPreferences_editor = playback_shared.edit();
        song_name.setTextColor(bg.getFontColor());
        artist_name.setTextColor(bg.getFontColor());
        // Must run before setSong and the empty check below. It fills song_list and returns the
        // saved index, which is 0 when none is stored.
        song_id = loadSongList();
        // With no songs there is nothing to show or play, so the screen closes.
        if (song_list.isEmpty()) {
            finish();
            return;
        }
        // Shows the saved song before the listeners are registered, so a fallback write inside
        // setSong does not call back into it here.
        setSong(song_id);
        manageView();

        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user are forwarded. updateSeekbar's setProgress calls also
                // reach this method, but with fromUser false, so they are not sent back to the
                // service as seeks.
                if (fromUser) {
                    // The progress is in the seekbar's units, the seconds that setMax takes from
                    // the duration broadcast. The extra key must match the one the service reads.
                    playback_service.putExtra("production.robokishan.music.action.ACTION_UPDATE_SEEK", progress);
                    startService(playback_service.setAction("production.robokishan.music.action.ACTION_UPDATE_SEEK"));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        btn_shuffle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the stored flag: red marks shuffle on and black marks it off, matching
                // what manageView draws at start. The commit also fires mySongChangeListner, which
                // reacts to any key and reloads the current song.
                Boolean shuffle_toggle = playback_shared.getBoolean("shuffle_toggle", false);
                if (shuffle_toggle) {
                    sharedPreferences_editor.putBoolean("shuffle_toggle", false);
                    btn_shuffle.setColorFilter(Color.BLACK);
                } else {
                    sharedPreferences_editor.putBoolean("shuffle_toggle", true);
                    btn_shuffle.setColorFilter(Color.RED);

                }
                sharedPreferences_editor.commit();
            }
        });
        btn_repeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cycles the repeat mode: repeat_once goes to repeat_no, and repeat_no goes back
                // to repeat_once. An unset or unknown value (read as "nothing") moves to
                // repeat_once. Only repeat_once shows the repeat-one icon.
                String repeat_key = playback_shared.getString("repeat_key", "nothing");
                switch (repeat_key) {
                    case "repeat_once":
                        sharedPreferences_editor.putString("repeat_key", "repeat_no");
                        sharedPreferences_editor.commit();
                        // Context.getDrawable exists from API 21 on, so older versions load the
                        // drawable through Resources.
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                            btn_repeat.setImageDrawable(getDrawable(R.drawable.ic_repeat_black_24dp));
                        } else {
                            btn_repeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));

                        }
                        break;
                    case "repeat_no":
                        sharedPreferences_editor.putString("repeat_key", "repeat_once");
                        sharedPreferences_editor.commit();
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                            btn_repeat.setImageDrawable(getDrawable(R.drawable.ic_repeat_one_black_24dp));
                        } else {
                            btn_repeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));

                        }
                        break;
                    default:
                        sharedPreferences_editor.putString("repeat_key", "repeat_once");
                        sharedPreferences_editor.apply();
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                            btn_repeat.setImageDrawable(getDrawable(R.drawable.ic_repeat_one_black_24dp));
                        } else {
                            btn_repeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));

                        }
                        break;
                }

            }
        });
        playback_toggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The service chooses between play and pause. The button icon changes later
                // through the IS_SONG_PLAYING listener, not here.
                playback_service.setAction("production.robokishan.pmusic.action.ACTION_TOGGLE_PLAYBACK");
                startService(playback_service);

            }
        });
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playback_service.setAction("production.robokishan.pmusic.action.ACTION_NEXT");
                startService(playback_service);
            }
        });

        previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startService(playback_service.setAction("production.robokishan.pmusic.action.ACTION_PREVIOUS"));
            }
        });

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Elapsed time arrives in seconds. The extra key is the same string as the action
                // this receiver is registered for in onStart.
                elapsed = intent.getIntExtra("production.robokishan.pmusic.intent.ELAPSED_SONG_TIME", 0);
                updateSeekbar(elapsed);
            }
        };
        Duration_receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                duration = intent.getIntExtra("production.robokishan.music.intent.DURATION_SONG_TIME", 0);
                // Setting the seekbar range to the duration makes elapsed seconds map straight
                // onto progress. Minutes and seconds are each padded to two digits: 215 gives
                // 03:35, and 6000 gives 100:00, because "00" only sets a minimum width.
                seekbar.setMax(duration);
                DecimalFormat nft = new DecimalFormat("00");
                duration_time.setText(nft.format(TimeUnit.SECONDS.toMinutes(duration)) + ":" + nft.format(duration % 60));
            }
        };

        mySongChangeListner = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                // Fires for a change to any key in NowSong, including shuffle_toggle and
                // repeat_key, so setSong reruns and reloads the album art on those changes too. A
                // missing index reads as 0.
                song_id = sharedPreferences.getInt("PREFERENCE_SONG_PLAYING", 0);
                setSong(song_id);
            }
        };
        mediaplayer_Stat = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                // Pause icon while playing, play icon otherwise. The same choice is repeated in
                // onResume and manageView.
                mediaplayerStat = sharedPreferences.getBoolean("IS_SONG_PLAYING", false);

                if (mediaplayerStat) {
                    playback_toggle.setBackgroundResource(R.drawable.ic_pause_circle_outline_black_24dp);
                } else {
                    playback_toggle.setBackgroundResource(R.drawable.ic_play_circle_outline_black_24dp);
                }
            }
        };
        // Registered here and again in onStart. onStop removes them, so changes made while the
        // screen is stopped are missed until onResume redraws the play state.
        playback_shared.registerOnSharedPreferenceChangeListener(mySongChangeListner);
        playback_shared.registerOnSharedPreferenceChangeListener(mediaplayer_Stat);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.m_ui_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.m_ui_menu_equ:
                startActivity(new Intent(M_ui.this, Equilizer_activity.class));
                break;
            case R.id.m_ui_menu_addtoplaylist:
                // getPlaylist fills PlayListName. When no playlists exist, it opens
                // PlayListActivity instead and leaves the list empty, so no dialog is shown.
                getPlaylist();
                if (PlayListName.size() != 0) {
                    final CharSequence[] items = PlayListName.toArray(new String[PlayListName.size()]);
                    AlertDialog.Builder builder = new AlertDialog.Builder(M_ui.this);
                    builder.setTitle("Playlists");

                    builder.setItems(items, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // A playlist removed since the dialog opened has no id; nothing is added.
                            String playListId = getPlayListId(PlayListName.get(which));
                            if (playListId.isEmpty())
                                return;
                            Toast.makeText(M_ui.this, "Added songs to "+PlayListName.get(which), Toast.LENGTH_SHORT).show();
                            // MediaStore returns the id as text, so it is parsed to long here. The
                            // track added is whichever song is on screen when the item is tapped.
                            addTrackToPlaylist(Long.parseLong(playListId), song.getID(), M_ui.this);
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                }

                break;
            case R.id.m_ui_menu_createringtone:
                startRingdroidEditor(song);
                break;
            case R.id.m_ui_menu_setasringotne:
                setAsRingtone(song);
                break;
            case R.id.m_ui_menu_share:
                // The lists are made fresh each time, so a share carries only the current song,
                // addressed by its MediaStore content Uri.
                songShareUri = new ArrayList<>();
                shareBody = new ArrayList<>();
                Uri TrackUri = ContentUris.withAppendedId(android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        song.getID());
                songShareUri.add(TrackUri);
                shareBody.add(song.getTitle() + ".mp3");
                shareSong();
                break;
            default:
                break;
        }

        // Every item, including the ones handled above, also passes to the base class.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setPosition(4);
        mDrawerList.setItemChecked(position, true);
        setTitle(listArray[position]);
        // The listeners are unregistered in onStop, so the play/pause icon is redrawn from the
        // stored flag to catch changes made while the screen was stopped.
        mediaplayerStat = playback_shared.getBoolean("IS_SONG_PLAYING", false);
        if (mediaplayerStat) {
            playback_toggle.setBackgroundResource(R.drawable.ic_pause_circle_outline_black_24dp);
        } else {
            playback_toggle.setBackgroundResource(R.drawable.ic_play_circle_outline_black_24dp);
        }
    }

    /**
     * Looks up the song's file path by its MediaStore id and opens RingdroidEditActivity on it
     * with ACTION_EDIT and request code 1. When no row matches, nothing opens. If the editor fails
     * to start, the failure is only logged.
     */
    private void startRingdroidEditor(Songs song) {
        Uri TrackUri = ContentUris.withAppendedId(android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                song.getID());
        Uri songUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String[] select = {"_data"};
        String where = Audio.Media._ID + "=?";
        String[] whereVal = {"" + song.getID()};
        Cursor cursor = getContentResolver().query(songUri, select, where, whereVal, null);
        if (cursor.getCount() > 0) {
            cursor.moveToPosition(0);
            String file_name = cursor.getString(cursor.getColumnIndex(Audio.Media.DATA));
            Log.v("Myapp", "File name " + file_name);
            Log.v("Myapp", "track path " + TrackUri.toString());
            try {
                // The data Uri is the raw file path parsed as a Uri, not a content Uri.
                Intent intent = new Intent(Intent.ACTION_EDIT, Uri.parse(file_name));
                intent.putExtra("was_get_content_intent", true);
                intent.setClass(this, RingdroidEditActivity.class);
                startActivityForResult(intent, 1);
            } catch (Exception e) {
                Log.e("Ringdroid", "Couldn't start editor");
            }
        }
        cursor.close();
    }

    /**
     * Marks the song's own MediaStore row as a ringtone, with the file's real size, and makes it
     * the default ringtone. On API 23 and above this needs the WRITE_SETTINGS grant.
     */
    private void setAsRingtone(Songs song) {
        try {
            ContentUris.withAppendedId(android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    song.getID());
            Uri songUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            // Column order matters: cursor.getLong(1) reads DURATION and cursor.getString(2) reads
            // MIME_TYPE, by their positions in this array.
            String[] select = {"_data", Audio.Media.DURATION, MediaStore.MediaColumns.MIME_TYPE};
            String where = Audio.Media._ID + "=?";
            String[] whereVal = {"" + song.getID()};
            Cursor cursor = getContentResolver().query(songUri, select, where, whereVal, null);
            if (cursor.getCount() != 0) {
                cursor.moveToPosition(0);
                String file_name = cursor.getString(cursor.getColumnIndex(Audio.Media.DATA));
                File songFile = new File(file_name);
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DATA, songFile.getAbsolutePath());
                values.put(MediaStore.MediaColumns.TITLE, song.getTitle());
                // The size is taken from the file on disk, not from the MediaStore row.
                values.put(MediaStore.MediaColumns.SIZE, songFile.length());
                values.put(MediaStore.MediaColumns.MIME_TYPE, cursor.getString(2));
                values.put(MediaStore.Audio.Media.DURATION, cursor.getLong(1));
                values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
                values.put(MediaStore.Audio.Media.IS_ALARM, false);
                values.put(MediaStore.Audio.Media.IS_MUSIC, true);
                Uri.parse(song.getTitle());
                Log.i("TAG", "the absolute path of the file is :" + songFile.getAbsolutePath());
                Uri newUri = MediaStore.Audio.Media.getContentUriForPath(songFile.getAbsolutePath());
                // Marks the song's own MediaStore row as a ringtone, so its id, and the cached list
                // and playlists that use it, stay valid.
                this.getContentResolver().update(songUri, values, MediaStore.MediaColumns.DATA + "=?", new String[]{songFile.getAbsolutePath()});
                // The ringtone Uri is the song's own content Uri, built from its id under the
                // external audio table.
                Uri newUri1 = ContentUris.withAppendedId(songUri, song.getID());
                System.out.println("uri==" + newUri);
                Log.i("TAG", "the ringtone uri is :" + newUri1);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    RingtoneManager.setActualDefaultRingtoneUri(
                            getApplicationContext(),
                            RingtoneManager.TYPE_RINGTONE,
                            newUri1);
                    Toast.makeText(M_ui.this, song.getTitle() + " set as Ringtone", Toast.LENGTH_SHORT).show();

                } else {
                    boolean settingsCanWrite = Settings.System.canWrite(this);

                    // Without the grant, this opens the system settings page for this package, and
                    // the ringtone is not set. The user has to choose the menu item again after
                    // granting.
                    if (settingsCanWrite) {
                        RingtoneManager.setActualDefaultRingtoneUri(
                                getApplicationContext(),
                                RingtoneManager.TYPE_RINGTONE,
                                newUri1);
                        Toast.makeText(M_ui.this, song.getTitle() + " set as Ringtone", Toast.LENGTH_SHORT).show();
                    } else {

                        Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:" + this.getPackageName()));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        this.startActivity(intent);

                    }
                }
            }
            cursor.close();

        } catch (Exception e) {
            // Any exception in the steps above ends here with the same generic toast.
            e.printStackTrace();
            Toast.makeText(this, "Error occured", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Replaces the static list for every reader of M_ui.song_list. It leaves shared preferences
     * and the saved index unchanged.
     */
    public void setList(ArrayList<Songs> songList) {
        song_list = songList;
    }

    /**
     * Shows the title, artist and album art for position songIndex. If the index fails, say 7 in a
     * list of 5, it falls back to the last song (index 4) and saves that index. The commit fires
     * the change listener when it is registered, which calls setSong(4), and that call succeeds.
     * The list must not be empty; onCreate closes the screen before its first call when it is.
     */
    public void setSong(int songIndex) {
        try {
            song = song_list.get(songIndex);
        } catch (Exception e) {
            e.printStackTrace();
            song = song_list.get(song_list.size() - 1);
            sharedPreferences_editor.putInt("PREFERENCE_SONG_PLAYING", song_list.size() - 1);
            sharedPreferences_editor.commit();
        }
        // Static, so code outside this activity can read the title on screen.
        song_title = song.getTitle();
        song_name.setText(song_title);
        artist_name.setText(song.getArtist());
        // Songs keeps the album id as text, so it is parsed here. The cover then loads in the
        // background.
        getAlbumart(Long.parseLong(song.getAlbum_id()));
    }

    /**
     * time is in seconds: 75 sets progress to 75 and shows 01:15.
     */
    public void updateSeekbar(int time) {
        elapsed = time;
        seekbar.setProgress(elapsed);
        DecimalFormat nft = new DecimalFormat("00");
        elapsed_time.setText(nft.format(TimeUnit.SECONDS.toMinutes(elapsed)) + ":" + nft.format(elapsed % 60));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Redraws the last duration held in the static field, because the duration broadcast may
        // have been sent while the screen was stopped.
        seekbar.setMax(duration);
        DecimalFormat nft = new DecimalFormat("00");
        duration_time.setText(nft.format(TimeUnit.SECONDS.toMinutes(duration)) + ":" + nft.format(duration % 60));
        // These receivers hear only broadcasts sent through LocalBroadcastManager inside this app,
        // matched by the exact action strings given here.
        LocalBroadcastManager.getInstance(this).registerReceiver(
                receiver, new IntentFilter("production.robokishan.pmusic.intent.ELAPSED_SONG_TIME"));
        LocalBroadcastManager.getInstance(this).registerReceiver(
                Duration_receiver, new IntentFilter("production.robokishan.music.intent.DURATION_SONG_TIME"));

        playback_shared.registerOnSharedPreferenceChangeListener(mySongChangeListner);
        playback_shared.registerOnSharedPreferenceChangeListener(mediaplayer_Stat);
    }

    @Override
    protected void onStop() {
        // Undoes onStart's registrations, so while stopped neither broadcasts nor preference
        // changes touch the views.
        super.onStop();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(
                Duration_receiver);
        playback_shared.unregisterOnSharedPreferenceChangeListener(mySongChangeListner);
        playback_shared.unregisterOnSharedPreferenceChangeListener(mediaplayer_Stat);
    }

    /**
     * Writes the index synchronously with commit. Registered listeners then run setSong with it.
     */
    void saveSongID(int songId) {
        sharedPreferences_editor.putInt("PREFERENCE_SONG_PLAYING", songId);
        sharedPreferences_editor.commit();
    }

    /**
     * Prefers the list stored as JSON under production.robokishan.music.SONG_LIST. When that
     * parses to null, it builds the list from every external audio row, sorted by title ascending.
     * Either way the list goes to playbackservice. It returns the saved PREFERENCE_SONG_PLAYING
     * index, or 0 when none is saved, even after a failure.
     */
    int loadSongList() {
        try {
            String jsonString = playback_shared.getString("production.robokishan.music.SONG_LIST", "");
            // The TypeToken keeps the generic element type, so Gson builds Songs objects rather
            // than generic maps.
            Type type = new TypeToken<ArrayList<Songs>>() {
            }.getType();
            song_list = gson.fromJson(jsonString, type);
            if (song_list != null) {
                playbackservice.setSongList(song_list);
            } else {
                song_list = new ArrayList<>();
                ContentResolver musicResolver = getContentResolver();
                Uri musicUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                // A null projection returns all columns; only title, id, artist and album id are
                // read below.
                Cursor musicCursor = musicResolver.query(musicUri, null, null, null, Audio.Media.TITLE + " ASC");
                if (musicCursor != null && musicCursor.moveToFirst()) {
                    //get columns
                    int titleColumn = musicCursor.getColumnIndex(Audio.Media.TITLE);
                    int idColumn = musicCursor.getColumnIndex(Audio.Media._ID);
                    int artistColumn = musicCursor.getColumnIndex
                            (Audio.Media.ARTIST);
                    int albumColumn = musicCursor.getColumnIndex(Audio.Media.ALBUM_ID);
                    //add songs to list
                    do {
                        long thisId = musicCursor.getLong(idColumn);
                        String thisTitle = musicCursor.getString(titleColumn);
                        String thisArtist = musicCursor.getString(artistColumn);
                        String thisAlbum = musicCursor.getString(albumColumn);
                        // The album id column is read as a string, and setSong parses it back with
                        // Long.parseLong.
                        song_list.add(new Songs(thisId, thisTitle, thisArtist, thisAlbum));
                    }
                    while (musicCursor.moveToNext());
                }
                musicCursor.close();
                playbackservice.setSongList(song_list);
            }
        } catch (Exception e) {

            // The saved index is still returned below, and song_list keeps whatever value it had
            // when the exception was thrown.
            Toast.makeText(this, "Error occured", Toast.LENGTH_SHORT).show();
        }
        return playback_shared.getInt("PREFERENCE_SONG_PLAYING", 0);
    }

    /**
     * Loads the album cover off the main thread. doInBackground finds the album row by id and
     * decodes its art file into the bm field. onPostExecute then shows that bitmap, or the
     * default_art drawable when no row or no art path was found.
     */
    private void getAlbumart(long album_id) {

        AsyncTask<Void, Void, Boolean> background = new AsyncTask<Void, Void, Boolean>() {
            String title;
            int width, height;
            Bitmap bm_final;
            String path;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                width = albumart.getMeasuredWidth();
                height = albumart.getMeasuredHeight();
            }

            @Override
            protected Boolean doInBackground(Void... voids) {
                Boolean b = false;
                ContentResolver musicResolver = getContentResolver();
                Uri musicUri = MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI;
                // If several rows came back, the loop would keep the title, path and bitmap of the
                // last one.
                Cursor musicCursor = musicResolver.query(musicUri, new String[]{Audio.Albums.ALBUM, Audio.Albums.ALBUM_ART},
                        Audio.Albums._ID + "=?", new String[]{String.valueOf(album_id)}, null);
                try {
                    if (musicCursor != null && musicCursor.moveToFirst()) {
                        int albumcolumn = musicCursor.getColumnIndex(Audio.Albums.ALBUM);
                        // Inside this block, this local int hides the albumart ImageView field of
                        // the same name.
                        int albumart = musicCursor.getColumnIndex(Audio.Albums.ALBUM_ART);
                        do {
                            title = musicCursor.getString(albumcolumn);
                            path = musicCursor.getString(albumart);
                            bm = BitmapFactory.decodeFile(path);
                        } while (musicCursor.moveToNext());
                        b = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (musicCursor != null)
                    musicCursor.close();
                return b;
            }

            @Override
            protected void onPostExecute(Boolean b) {
                super.onPostExecute(b);
                // path is null when the album has no art file; that case also shows the default
                // image.
                if (b && path != null) {
                    // Posted to the view so its width and height are read after layout. Any
                    // exception from scaling is swallowed and leaves the current image in place.
                    albumart.post(new Runnable() {
                        @Override
                        public void run() {
                            albumart.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                            try {
                                albumart.setImageBitmap(c.createScaledBitmap(bm, albumart.getWidth(), albumart.getHeight()));
                            } catch (Exception e) {
                            }
                        }
                    });
                } else {
                    albumart.post(new Runnable() {
                        @Override
                        public void run() {
                            albumart.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                            try {
                                Bitmap d = BitmapFactory.decodeResource(getResources(), R.drawable.default_art);
                                albumart.setImageBitmap(c.createScaledBitmap(d, albumart.getWidth(), albumart.getHeight()));
                            } catch (Exception e) {
                            }
                        }
                    });
                }
            }
        };

        background.execute();
    }

    /**
     * Applies the colors from getButtonColor and getFontColor, draws the shuffle and repeat state
     * from preferences, and then either syncs the play icon or starts playback.
     */
    private void manageView() {

        duration_time.setTextColor(bg.getFontColor());
        elapsed_time.setTextColor(bg.getFontColor());
        // setBackgroundTintList exists from API 21 on, so older versions keep the default look. A
        // black button color also leaves the defaults in place.
        if (bg.getButtonColor() != Color.BLACK) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                playback_toggle.setBackgroundTintList(ColorStateList.valueOf(bg.getButtonColor()));
                next.setBackgroundTintList(ColorStateList.valueOf(bg.getButtonColor()));
                previous.setBackgroundTintList(ColorStateList.valueOf(bg.getButtonColor()));
                btn_repeat.setColorFilter(bg.getButtonColor());
                btn_shuffle.setBackgroundTintList(ColorStateList.valueOf(bg.getButtonColor()));
            }
        }
        Boolean shuffle_on_off = playback_shared.getBoolean("shuffle_toggle", false);
        String repeat_key = playback_shared.getString("repeat_key", "nothing");
        if (shuffle_on_off) {
            btn_shuffle.setColorFilter(Color.RED);
        } else {
            btn_shuffle.setColorFilter(Color.BLACK);
        }
        // Only repeat_once shows the repeat-one icon; repeat_no and the unset value both show the
        // plain repeat icon.
        switch (repeat_key){

            case "repeat_once":
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    btn_repeat.setImageDrawable(getDrawable(R.drawable.ic_repeat_one_black_24dp));
                } else {
                    btn_repeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));

                }
                break;

            default:
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    btn_repeat.setImageDrawable(getDrawable(R.drawable.ic_repeat_black_24dp));
                } else {
                    btn_repeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));

                }
        }

        if (bg.getExist()) {
            rl.setBackground(bg.getImage());
        }

        // A white font color leaves the seekbar's default colors. Any other color is applied to
        // both progress and thumb with SRC_IN, which keeps their shapes but replaces their color.
        if (bg.getFontColor() != Color.WHITE) {
            seekbar.getProgressDrawable().setColorFilter(bg.getFontColor(),
                    android.graphics.PorterDuff.Mode.SRC_IN);
            seekbar.getThumb().setColorFilter(bg.getFontColor(), android.graphics.PorterDuff.Mode.SRC_IN);
        }
        // When launched with isSongPlaying true, only the icon is synced. Otherwise (the extra
        // defaults to false), ACTION_PLAY is sent with the saved index as songID and the pause
        // icon shows at once, so opening the screen without that extra starts the saved song.
        if (IntentIsPlaying) {
            ToPlaybackserviceBoolean = true;
            mediaplayerStat = playback_shared.getBoolean("IS_SONG_PLAYING", false);
            if (mediaplayerStat) {
                playback_toggle.setBackgroundResource(R.drawable.ic_pause_circle_outline_black_24dp);
            } else {
                playback_toggle.setBackgroundResource(R.drawable.ic_play_circle_outline_black_24dp);
            }
        } else if (!IntentIsPlaying) {
            playback_service.setAction("production.robokishan.pmusic.action.ACTION_PLAY");
            playback_service.putExtra("songID", song_id);
            playback_toggle.setBackgroundResource(R.drawable.ic_pause_circle_outline_black_24dp);
            startService(playback_service);
            song_name.setText(song.getTitle());
            artist_name.setText(song.getArtist());
        }
    }

    ArrayList<String> shareBody;
    /**
     * Holds the content Uris that shareSong sends; the share menu item refills it each time.
     */
    ArrayList<Uri> songShareUri;


    /**
     * Fills PlayListName with every MediaStore playlist name in cursor order, so dialog position i
     * maps to PlayListName.get(i). With no playlists the do-while still runs once: it shows two
     * toasts, opens PlayListActivity and leaves the list empty.
     */
    public void getPlaylist() {
        ContentResolver resolver = getContentResolver();
        Uri playlistUri = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
        Cursor cursor = resolver.query(playlistUri, null, null, null, null);
        cursor.moveToFirst();
        PlayListName = new ArrayList<>();
        int i = 0;
        int nameColumn = cursor.getColumnIndex(MediaStore.Audio.Playlists.NAME);
        do {
            if (cursor.getCount() != 0) {
                PlayListName.add(i, cursor.getString(nameColumn));
                i++;
            } else {
                Toast.makeText(this, "No Playlist created ", Toast.LENGTH_SHORT).show();
                Toast.makeText(this, "Please Create Playlist First", Toast.LENGTH_SHORT).show();
                startActivity(new Intent(this, PlayListActivity.class));
            }
        } while (cursor.moveToNext());
        cursor.close();
    }
    public static void addTrackToPlaylist(
            final long playListId, final long trackId, Context context) {
        // The current member count places the new track at the end
        Cursor c = context.getContentResolver().query(
                MediaStore.Audio.Playlists.Members.getContentUri("external", playListId),
                null,
                null,
                null, null);
        int maxPlayOrder = c.getCount();
        c.close();

        //Setting the new PlayOrder value
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, maxPlayOrder + 1);

        //Setting the AudioId value
        values.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, trackId);

        Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playListId);
        ContentResolver cr = context.getContentResolver();
        cr.insert(uri, values);
        cr.notifyChange(Uri.parse("content://media"), null);
    }
    /**
     * Returns the _ID of the first playlist whose name matches exactly, as text, or an empty
     * string when none matches. With duplicate names the first match wins.
     */
    public String getPlayListId(String playListName) {
        Uri uri = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
        String selection = MediaStore.Audio.Playlists.NAME + "=?";
        String[] selectionArg = {playListName};
        String[] columns = {MediaStore.Audio.Playlists._ID, MediaStore.Audio.Playlists.NAME};
        Cursor c = getContentResolver().query(uri, columns, selection, selectionArg, null);
        if (c.getCount() > 0) {
            c.moveToFirst();
            String playListId = c.getString(c.getColumnIndex(MediaStore.Audio.Playlists._ID));
            c.close();
            return playListId;
        } else {
            c.close();
            return "";
        }
    }
    public void shareSong() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        shareIntent.setType("audio/*");
        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, songShareUri);
        startActivity(Intent.createChooser(shareIntent, "Share via"));
    }

}
