/*
 * A drawer screen that lists the static songList through SongAdapter, or shows a centered "No
 * Songs" label when the list is empty. The list is set from outside through setSongList. Tapping a
 * row gives the list to M_ui and Playbackservice objects and saves it as JSON, with the tapped
 * index, under the "NowSong" keys. It then starts M_ui with isSongPlaying false. On each resume
 * the saved background, if any, is applied.
 */
package production.robokishan.pmusic;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;

public class Song_Lists extends NavigationActivity {
    SongAdapter songAdt;
    ArrayList<Long> songidArray;
    ListView songs_lists;
    /**
     * Static, so a list handed over through setSongList before the activity starts is still there
     * in onCreate; it starts out empty.
     */
    static ArrayList<Songs> songList = new ArrayList<Songs>();
    Songs song;
    Background bg;
    SharedPreferences playback_shared;
    Intent m_ui_intent;
    SharedPreferences.Editor sharedPreferences_editor;
    Playbackservice playbackservice = new Playbackservice();
    M_ui mui = new M_ui();
    Gson gson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_song__lists);
        setPosition(3);
        mDrawerList.setItemChecked(position, true);
        setTitle(listArray[position]);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        songs_lists = (ListView) findViewById(R.id.songs_lists);
        toolbar.setNavigationIcon(R.drawable.ic_action_back);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        bg = new Background(this);
        m_ui_intent = new Intent(this, M_ui.class);
        playback_shared = getSharedPreferences("NowSong", MODE_PRIVATE);
        sharedPreferences_editor = playback_shared.edit();
        gson = new Gson();
        // An adapter is set only when there are songs. With none, a white label is added instead
        // and the list has no rows to tap.
        if (songList.size() != 0) {
            songAdt = new SongAdapter(this, R.layout.list_layout, songList);
            songs_lists.setAdapter(songAdt);
        } else if (songList.size() == 0) {
            RelativeLayout rel = (RelativeLayout) findViewById(R.id.content_song__lists);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            TextView myTextView = new TextView(this);
            myTextView.setText("No Songs");
            myTextView.setLayoutParams(params);
            myTextView.setTextColor(Color.WHITE);
            rel.addView(myTextView);
        }
        songs_lists.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                mui.setList(songList);
                playbackservice.setSongList(songList);
                // Passes the tapped row index. The JSON list and index go under the same "NowSong"
                // keys that Playlist_songs writes, and commit finishes before M_ui starts.
                saveSongID(i);
                m_ui_intent = new Intent(getApplicationContext(), M_ui.class);
                m_ui_intent.putExtra("isSongPlaying", false);
                startActivity(m_ui_intent);
            }
        });

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so a background set or cleared in settings shows on return.
        if (bg.getExist()) {
            RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.content_song__lists);
            relativeLayout.setBackground(bg.getImage());
        }
    }

    public void setSongList(ArrayList<Songs> input) {
        // Replaces the shared static reference, so the new list is seen by every instance and by
        // later onCreate calls.
        songList = input;
    }

    void saveSongID(int songID) {
        String json = gson.toJson(songList);
        sharedPreferences_editor.putString("production.robokishan.music.SONG_LIST", json);
        sharedPreferences_editor.putInt("PREFERENCE_SONG_PLAYING", songID);
        sharedPreferences_editor.commit();
    }


}
