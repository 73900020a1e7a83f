/*
 * Shows the tracks of one MediaStore playlist in a drag-sort list, reloading them in play order
 * from the content provider. Dragging a row moves the track in the provider and reloads the list.
 * A long press opens a multi-select action mode that can delete the checked tracks from the
 * playlist. Tapping a row saves the whole list as JSON, plus the tapped index, in the "NowSong"
 * preferences and then opens M_ui. The static list_of_songs is shared by all these paths and is
 * rebuilt by every getSongs call.
 */
package production.robokishan.pmusic;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;

public class Playlist_songs extends AppCompatActivity {
    PlayListadapter songAdt;
    ArrayList<Long> songidArray;
    DragSortListView songs_lists;
    /**
     * Rebuilt from the content provider by every getSongs call. The click handler, the action mode
     * and saveSongID all index into it by list position, so it must match the rows on screen.
     */
    static ArrayList<Songs> list_of_songs;
    Songs song;
    SharedPreferences playback_shared;
    Intent m_ui_intent;
    SharedPreferences.Editor sharedPreferences_editor;
    Playbackservice playbackservice;
    M_ui mui = new M_ui();
    Gson gson;
    long playlistid;
    String TAG = "Playlist_songs";
    Background bg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play__lists);
        playbackservice = new Playbackservice();
        m_ui_intent = new Intent(this, M_ui.class);
        // Falls back to 0 when the launching intent has no "PlaylistID" extra, and this id is used
        // for every query, delete and move below.
        playlistid = getIntent().getLongExtra("PlaylistID", 0);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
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
        gson = new Gson();
        songs_lists = (DragSortListView) findViewById(R.id.listview_playlistsongs);
        songs_lists.setDropListener(onDrop);
        songs_lists.setRemoveListener(onRemove);
        // The controller starts a drag only from the view with id dragid, keeps swipe-to-remove
        // off and sorting on. It is set as both float view manager and touch listener so it sees
        // the touches that start a drag.
        DragSortController controller = new DragSortController(songs_lists);
        controller.setDragHandleId(R.id.dragid);
        controller.setRemoveEnabled(false);
        controller.setSortEnabled(true);
        controller.setDragInitMode(DragSortController.ON_DRAG);
        songs_lists.setFloatViewManager(controller);
        songs_lists.setOnTouchListener(controller);
        songs_lists.setDragEnabled(true);
        // Needs only the list view, which is already found above, so it can run before the
        // preferences are opened.
        getSongs(playlistid);
        playback_shared = getSharedPreferences("NowSong", MODE_PRIVATE);
        sharedPreferences_editor = playback_shared.edit();
        songs_lists.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Hands the current list to both objects and saves it with the tapped index before
                // M_ui starts, so the player gets the same order as this screen.
                mui.setList(list_of_songs);
                playbackservice.setSongList(list_of_songs);
                saveSongID(i);
                m_ui_intent = new Intent(getApplicationContext(), M_ui.class);
                m_ui_intent.putExtra("isSongPlaying", false);
                startActivity(m_ui_intent);
            }
        });
        bg = new Background(this);
        // A long press enters a contextual action mode where several rows can be checked; the
        // callbacks below mirror the checks into the adapter.
        songs_lists.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
        songs_lists.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
            @Override
            public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
                actionMode.getMenuInflater().inflate(R.menu.playlist_menu, menu);
                return true;
            }


            @Override
            public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
                // Returning false tells the framework that the menu inflated in onCreateActionMode
                // needs no update.
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode actionMode) {
                // Clears the adapter's selected positions so the next action mode starts empty.
                songAdt.removeSelection();
            }

            @Override
            public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.remove_from_playlist:
                        // Keys are list positions, and valueAt is checked because the array may
                        // hold false entries. Every delete runs before getSongs, so the positions
                        // still point into the list the user selected from.
                        SparseBooleanArray selected = songAdt.getSelectedIds();
                        for (int i = 0; i < selected.size(); i++) {
                            if (selected.valueAt(i)) {
                                song = list_of_songs.get(selected.keyAt(i));
                                deletePlaylistTracks(getApplicationContext(), playlistid, song.getID());
                            }
                        }
                        // Ends the mode and then reloads the playlist, so the deleted tracks leave
                        // the list.
                        actionMode.finish();
                        getSongs(playlistid);
                        return true;
                    case R.id.action_delete:
                        selected = songAdt.getSelectedIds();
                        for (int i = 0; i < selected.size(); i++) {
                            if (selected.valueAt(i)) {
                                Log.v("Myapp", selected.keyAt(i) + "");
                            }
                        }
                        return true;

                    default:
                        getSongs(playlistid);
                        return true;
                }
            }

            @Override
            public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
                // show the number of checked items in the action bar title
                mode.setTitle(songs_lists.getCheckedItemCount() + " Selected");
                // The adapter keeps its own set of checked positions, toggled on each event;
                // removeSelection clears it when the mode ends.
                songAdt.toggleSelection(position);
            }

        });

    }

    /**
     * Deletes by AUDIO_ID, so every member row of that track in this playlist is removed,
     * duplicates included.
     */
    public void deletePlaylistTracks(Context context, long playlistId, long id) {
        ContentResolver resolver = this.getContentResolver();
        Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
        String where = MediaStore.Audio.Playlists.Members.AUDIO_ID + "=?";
        String[] whereVal = {Long.toString(id)};
        resolver.delete(uri, where, whereVal);
    }

    void getSongs(long playlist_id) {
        list_of_songs = new ArrayList<Songs>();
        ContentResolver musicResolver = getContentResolver();
        Uri musicUri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlist_id);
        // Sorting by play_order ascending makes the list index follow the stored order, which the
        // drag positions in onDrop rely on. Example: rows with play_order 0, 1, 2 become list
        // positions 0, 1, 2.
        Cursor musicCursor = musicResolver.query(musicUri, null, null, null, "play_order ASC");
        // A null cursor or an empty playlist skips the loop and leaves the list empty.
        if (musicCursor != null && musicCursor.moveToFirst()) {
            //get columns
            int titleColumn = musicCursor.getColumnIndex
                    (MediaStore.Audio.Playlists.Members.TITLE);
            int idColumn = musicCursor.getColumnIndex
                    (MediaStore.Audio.Playlists.Members.AUDIO_ID);
            int play_orderColumn = musicCursor.getColumnIndex
                    (MediaStore.Audio.Playlists.Members.PLAY_ORDER);
            int artistColumn = musicCursor.getColumnIndex
                    (MediaStore.Audio.Playlists.Members.ARTIST);
            int albumID = musicCursor.getColumnIndex(MediaStore.Audio.Playlists.Members.ALBUM_ID);
            //add songs to list
            do {
                long thisId = musicCursor.getLong(idColumn);
                String thisTitle = musicCursor.getString(titleColumn);
                String thisArtist = musicCursor.getString(artistColumn);
                // The album id column is read as a string and passed as the fourth Songs field.
                String thisAlbum = musicCursor.getString(albumID);
                Log.v(TAG, "order" + musicCursor.getString(play_orderColumn));
                list_of_songs.add(new Songs(thisId, thisTitle, thisArtist, thisAlbum));
            }
            while (musicCursor.moveToNext());
        }
        if (musicCursor != null)
            musicCursor.close();
        // A fresh adapter is built on every load, which also drops the old adapter's selection
        // state.
        if (list_of_songs.size() != 0) {
            songAdt = new PlayListadapter(this, R.layout.playlist_layout, list_of_songs);
            songs_lists.setAdapter(songAdt);
        } else if (list_of_songs.size() == 0) {
            // With no members, an empty adapter still replaces the old one so earlier rows vanish,
            // and a centered white label is added to the content layout.
            list_of_songs.clear();
            songAdt = new PlayListadapter(this, R.layout.playlist_layout, list_of_songs);
            songs_lists.setAdapter(songAdt);
            RelativeLayout rel = (RelativeLayout) findViewById(R.id.content_song__lists);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            TextView myTextView = new TextView(this);
            myTextView.setText("No Songs added");
            myTextView.setLayoutParams(params);
            myTextView.setTextColor(Color.WHITE);
            rel.addView(myTextView);
        }
    }


    /**
     * Builds members/<from>?move=true for the playlist and sets PLAY_ORDER to the target; the
     * result is true when at least one row changed. Example: from 4 and to 1 updates
     * .../members/4?move=true with play_order 1.
     */
    private boolean moveItem(ContentResolver resolver, long playlistId, int from, int to) {
        Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
        uri = uri.buildUpon().appendEncodedPath(String.valueOf(from)).appendQueryParameter("move", "true").build();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, to);
        return resolver.update(uri, values, null, null) != 0;
    }

    private DragSortListView.DragListener onDrag = new DragSortListView.DragListener() {
        @Override
        public void drag(int from, int to) {

        }
    };

    private DragSortListView.DropListener onDrop =
            new DragSortListView.DropListener() {
                @Override
                public void drop(int from, int to) {
                    // A drop into the same slot is ignored. Otherwise the provider moves the
                    // member, and getSongs reloads so the list and its indices follow the new
                    // play_order.
                    if (from != to) {
                        int check = (Integer) songAdt.getItem(from);
                        Log.v(TAG, "from : " + from + " to " + to + " item: " + check);
                        Boolean bool = MediaStore.Audio.Playlists.Members.moveItem(getContentResolver(), playlistid, from, to);
                        Log.v(TAG, "boolean : " + bool);
                        getSongs(playlistid);

                    }
                }
            };

    private DragSortListView.RemoveListener onRemove =
            new DragSortListView.RemoveListener() {
                @Override
                public void remove(int which) {
                    // Removes the row from the adapter alone; the playlist in the content provider
                    // is left as it is.
                    songAdt.remove(songAdt.getItem(which));
                }

            };

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Checked on every resume, so a background picked or cleared on another screen shows on
        // return.
        if (bg.getExist()) {
            RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.content_song__lists);
            relativeLayout.setBackground(bg.getImage());
        }
    }

    /**
     * The parameter is a list position, not a track id. commit writes before returning, so M_ui,
     * started right after, reads the new list and index.
     */
    void saveSongID(int songID) {
        String json = gson.toJson(list_of_songs);
        sharedPreferences_editor.putString("production.robokishan.music.SONG_LIST", json);
        sharedPreferences_editor.putInt("PREFERENCE_SONG_PLAYING", songID);
        sharedPreferences_editor.commit();
    }


}
