/*
 * Lists the device's MediaStore audio playlists by name and lets the user open, create and delete
 * them. The playlist names are the shared state: getPlaylist rebuilds PlayListName and the list
 * adapter from a fresh query, and each create or delete calls it afterwards so the list follows
 * the store. A tap turns the tapped name into an id with getPlayListId, loads that playlist's
 * members into list_of_songs with getSongs, and starts Playlist_songs with only the id. Background
 * supplies the row font color and, on resume, an optional background image.
 */
package production.robokishan.pmusic;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class PlayListActivity extends NavigationActivity {
    /**
     * Shows one row per entry of PlayListName, in the same order, so a row position indexes that
     * list directly.
     */
    ListView playlist_listview;

    ArrayList<String> PlayListName;
    ContentResolver playlistresolver;
    ContentResolver song_Resolver;
    Uri uri;
    ArrayAdapter adapter;
    /**
     * Column index of the playlist name, refreshed on each query in getPlaylist.
     */
    int PlayList_Title_index = 0;
    Songs songs_class;
    /**
     * Filled by getSongs; cleared and refilled on each tap rather than added to.
     */
    ArrayList<Songs> list_of_songs;
    Button newPlaylist_Button;
    RelativeLayout relativelayout;
    Background bg;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.activity_play_list, frameLayout);
        // Marks this screen as drawer entry 1, so the drawer check and the title both come from
        // that index.
        setPosition(1);
        mDrawerList.setItemChecked(position,true);
        setTitle(listArray[position]);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Playlists");
        toolbar.setNavigationIcon(R.drawable.ic_drawer);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // The toolbar's navigation icon opens the side drawer.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    mDrawerLayout.openDrawer(mDrawerList);
            }
        });

        relativelayout=(RelativeLayout)findViewById(R.id.activity_play_list);
        playlist_listview = (ListView) findViewById(R.id.playlist_listview);
        // Created once and reused: getPlaylist attaches it when the store has no playlists, and
        // the create dialogs detach it.
        newPlaylist_Button = new Button(this);
        // Loads the list before the click listeners are attached, so PlayListName is set by the
        // time a row can be tapped.
        getPlaylist();



        playlist_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                String playlist = PlayListName.get(position);
                // The id is looked up again by name, so if two playlists share a name, the id of
                // the first match is used. A playlist removed elsewhere has none, and the list is
                // reloaded instead.
                String playlist_id = getPlayListId(playlist);
                if (playlist_id.isEmpty()) {
                    getPlaylist();
                    return;
                }
                long id = Long.parseLong(playlist_id);
                // Refreshes list_of_songs from the store; the Intent itself carries only the id,
                // under the "PlaylistID" key.
                getSongs(id);


                Intent intent = new Intent(PlayListActivity.this, Playlist_songs.class);
                intent.putExtra("PlaylistID", id);
                startActivity(intent);
            }
        });


        playlist_listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Captured as final because the dialog callback runs after this method has
                // returned.
                final String playlistname = PlayListName.get(i);
                final AlertDialog.Builder alertdialog = new AlertDialog.Builder(PlayListActivity.this);

                alertdialog.setTitle("Delete Playlist ?");
                alertdialog.setMessage("Press Button");
                alertdialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        deletePlaylist(playlistname);
                        // Reloads from the store so the deleted row leaves the list.
                        getPlaylist();
                    }
                });
                alertdialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        Toast.makeText(getApplicationContext(),"Playlist Not Deleted", Toast.LENGTH_SHORT).show();
                        dialogInterface.cancel();

                    }
                });

                alertdialog.show();

                // Returning true consumes the long press, so a plain click is not also delivered
                // for it.
                return true;
            }
        });
        // Both the row adapter and onResume read bg; rows are drawn at layout, after onCreate
        // returns, so creating it here still comes before either use.
        bg = new Background(this);

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        setPosition(1);
        mDrawerList.setItemChecked(position,true);
        setTitle(listArray[position]);
        // The background image is applied only when Background reports one exists; otherwise the
        // layout keeps its own background.
        if(bg.getExist()){

            findViewById(R.id.activity_play_list).setBackground(bg.getImage());

        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
// Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.actionbarbuttons_playlist, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();

        // Other menu ids fall through to the superclass.
        if (id == R.id.create_playlist) {
            android.support.v7.app.AlertDialog.Builder alertdialog = new android.support.v7.app.AlertDialog.Builder(this);
            alertdialog.setTitle("Create New Playlist");
            alertdialog.setMessage("Enter Your new Playlist Name");

            final EditText input = new EditText(this);
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            input.setLayoutParams(p);
            alertdialog.setView(input);

            alertdialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Taking the empty-state button off first lets getPlaylist put it back only if
                    // the store is still empty after the insert.
                    relativelayout.removeView(newPlaylist_Button);
                    String playlist_name = input.getText().toString();
                    ContentValues values = new ContentValues(1);
                    values.put(MediaStore.Audio.Playlists.NAME, playlist_name);
                    // playlistresolver was set by the getPlaylist call in onCreate; the returned
                    // row URI replaces what uri held.
                    uri = playlistresolver.insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values);
                    getPlaylist();

                    Toast.makeText(PlayListActivity.this, playlist_name + " Created", Toast.LENGTH_SHORT).show();
                }
            });
            alertdialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.cancel();
                }
            });

            alertdialog.show();


        }


        return super.onOptionsItemSelected(item);
    }


    // get all playlist and store in PlayListName and Add to Adapter
    public void getPlaylist() {
        try {
            // A new list each time, so the adapter built below never shares a list with an older
            // one.
            PlayListName = new ArrayList<>();
            uri = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
            playlistresolver = getContentResolver();
            Cursor playlistcursor = playlistresolver.query(uri, null, null, null, null);
            // The result is not checked: with zero rows the do-while body below still runs once,
            // and that pass takes the empty branch.
            playlistcursor.moveToFirst();
            PlayList_Title_index = playlistcursor.getColumnIndex(MediaStore.Audio.PlaylistsColumns.NAME);
            int i = 0;

            do {
                // Example: with 3 rows the loop adds names at 0, 1 and 2; with 0 rows it makes one
                // pass, adds the create button and no names.
                if (playlistcursor.getCount() != 0) {
                    // i always equals the list size here, so add(i, ...) appends.
                    PlayListName.add(i, playlistcursor.getString(PlayList_Title_index));
                } else {
                    // no playlists yet: show a centered button to create one
                    final RelativeLayout relativelayout = (RelativeLayout) findViewById(R.id.activity_play_list);
                    RelativeLayout.LayoutParams newlayoutparam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    newlayoutparam.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                    newPlaylist_Button.setBackgroundResource(android.R.drawable.screen_background_dark_transparent);
                    newPlaylist_Button.setText("Create Playlist");
                    newPlaylist_Button.setTextColor(Color.WHITE);
                    newPlaylist_Button.setLayoutParams(newlayoutparam);
                    relativelayout.addView(newPlaylist_Button);

                    newPlaylist_Button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            android.support.v7.app.AlertDialog.Builder alertdialog = new android.support.v7.app.AlertDialog.Builder(PlayListActivity.this);
                            alertdialog.setTitle("Create New Playlist");
                            alertdialog.setMessage("Enter Your new Playlist Name");

                            final EditText input = new EditText(PlayListActivity.this);
                            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                            input.setLayoutParams(p);
                            alertdialog.setView(input);

                            alertdialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // Same steps as the menu's create dialog: detach the button,
                                    // insert the name, reload, then confirm.
                                    relativelayout.removeView(newPlaylist_Button);
                                    String playlist_name = input.getText().toString();
                                    ContentValues values = new ContentValues(1);
                                    values.put(MediaStore.Audio.Playlists.NAME, playlist_name);
                                    uri = playlistresolver.insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values);
                                    getPlaylist();

                                    Toast.makeText(PlayListActivity.this, playlist_name + " Created", Toast.LENGTH_SHORT).show();
                                }
                            });
                            alertdialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.cancel();
                                }
                            });

                            alertdialog.show();

                        }
                    });

                }

                i++;
            } while (playlistcursor.moveToNext());
            playlistcursor.close();


            // Each row's text color is read from bg when the row is bound, so a color change shows
            // on the next redraw.
            adapter = new ArrayAdapter<String>(this, R.layout.lists, R.id.font,PlayListName){
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View view =   super.getView(position,convertView,parent);
                    TextView tv = (TextView) view.findViewById(R.id.font);
                    tv.setTextColor(bg.getFontColor());
                    return view;
                }
            };


            playlist_listview.setAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Error occured", Toast.LENGTH_SHORT).show();
        }
    }


    // Get Songs from playlist_id
    void getSongs(long id) {
        list_of_songs = new ArrayList<>();
        song_Resolver = getContentResolver();
        // Members of one playlist live under their own URI on the external volume, keyed by the
        // playlist id.
        Uri ur = MediaStore.Audio.Playlists.Members.getContentUri("external", id);
        Cursor cursor = song_Resolver.query(ur, null, null, null, null);

        // A null or empty result leaves list_of_songs empty rather than failing.
        if (cursor != null && cursor.moveToFirst()) {
            int songTitle_index = cursor.getColumnIndex(MediaStore.Audio.Playlists.Members.TITLE);
            int songId_index = cursor.getColumnIndex(MediaStore.Audio.Playlists.Members.AUDIO_ID);
            int songArtist_index = cursor.getColumnIndex(MediaStore.Audio.Playlists.Members.ARTIST);
            // The album column read is ALBUM_ID, taken as a string and passed to Songs as its
            // album value.
            int songAlbum_index = cursor.getColumnIndex(MediaStore.Audio.Playlists.Members.ALBUM_ID);

            do {
                long songid;
                String songTitle, songArtist, songAlbum;
                songid = cursor.getLong(songId_index);
                songTitle = cursor.getString(songTitle_index);
                songArtist = cursor.getString(songArtist_index);
                songAlbum = cursor.getString(songAlbum_index);

                list_of_songs.add(new Songs(songid, songTitle, songArtist, songAlbum));

            } while (cursor.moveToNext());
        }
        if (cursor != null)
            cursor.close();
    }


    //return playlist_id from playlist name
    public String getPlayListId(String playlist) {
        Uri playlistsUri = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
        String[] selectionArgs = {playlist};
        // Exact name match through a bound argument, so quotes in a name need no escaping.
        String selection = MediaStore.Audio.Playlists.NAME + "=?";
        String[] projection = {MediaStore.Audio.Playlists._ID, MediaStore.Audio.Playlists.NAME};
        Cursor c = getContentResolver().query(playlistsUri,
                projection, selection, selectionArgs, null);

        // Stays empty when no row matches; the tap handler checks for this case.
        String playlist_id_string = "";
        if (c.getCount() > 0) {
            // Only the first matching row is read.
            c.moveToFirst();
            int playlist_id = c.getColumnIndex(MediaStore.Audio.Playlists._ID);
            playlist_id_string = c.getString(playlist_id);


        }
        c.close();
        return playlist_id_string;
    }


    //Delete Playlist
    private void deletePlaylist(String playlist_name) {
        // The row to delete is found by name, so the same first-match rule applies here.
        final String playlist_id = getPlayListId(playlist_name);
        final ContentResolver resolver = getContentResolver();
        String where = MediaStore.Audio.Playlists._ID + "=?";
        String[] whereVal = {playlist_id};
        resolver.delete(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, where, whereVal);
        Toast.makeText(this, playlist_name + " Deleted", Toast.LENGTH_SHORT).show();

    }

//    Rename Playlist

    public void renamePlaylist(Context ctx, final String playlistName,final long playListId) {

        ContentResolver mResolver = ctx.getContentResolver();
        ContentValues mContentValues = new ContentValues();
        String[] mSelectionArgs = { Long.toString(playListId) };
        mContentValues.put(MediaStore.Audio.Playlists.NAME, playlistName);
        // Matches the row by _ID; the target URI is whatever the uri field holds: the playlists
        // table after getPlaylist, or a new row's URI after a create.
        mResolver.update(uri, mContentValues, MediaStore.Audio.Playlists._ID + " =? ", mSelectionArgs);

    }

}
