/*
 * Lists every artist in the media store, sorted by name, in the drawer's frame. A tap queries that
 * artist's songs by its ID, hands them over through setSongList on a Song_Lists instance, and then
 * starts the Song_Lists screen. The artist list is read once in onCreate, while the song list is
 * read fresh on every tap. onResume rechecks the drawer row and title and applies the saved
 * background.
 */
package production.robokishan.pmusic;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * Drawer screen listing the media store's artists. Tapping one loads that artist's songs into
 * Song_Lists and opens that screen, as Genre does for a genre.
 */
public class Artists extends NavigationActivity {
    ListView artists_listview;
    ArrayList<String> artist_list;
    ArrayList<Long> artist_ids;
    ArrayList<Songs> list_of_songs;
    Background bg;
    /**
     * Used only to pass list_of_songs over through setSongList before the Song_Lists screen is
     * started.
     */
    Song_Lists list = new Song_Lists();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.activity_artists, frameLayout);
        setPosition(2);
        mDrawerList.setItemChecked(position, true);
        setTitle(listArray[position]);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_drawer);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDrawerLayout.openDrawer(mDrawerList);
            }
        });
        // Must run before the adapter below is built, because the adapter shows artist_list.
        getArtistList();
        artists_listview = (ListView) findViewById(R.id.artists_listview);
        artists_listview.setAdapter(new ArrayAdapter(this, R.layout.lists, artist_list));
        artists_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes artist_ids because both lists are filled in the same loop and
                // in the same order. The names are never re-read after onCreate, so an artist
                // whose songs were deleted still shows, and tapping it gives an empty list, as
                // BrowseTest expects.
                getSongs(artist_ids.get(i));
                list.setSongList(list_of_songs);
                startActivity(new Intent(getApplicationContext(), Song_Lists.class));
            }
        });
        bg = new Background(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setPosition(2);
        mDrawerList.setItemChecked(position, true);
        setTitle(listArray[position]);
        if (bg.getExist()) {
            findViewById(R.id.content_artists).setBackground(bg.getImage());
        }
    }

    /**
     * Fills the two parallel lists from one cursor sorted by name, so "Ana Sol" comes before "Mila
     * Reed".
     */
    void getArtistList() {
        artist_list = new ArrayList<>();
        artist_ids = new ArrayList<>();
        Cursor cursor = getContentResolver().query(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI,
                null, null, null, MediaStore.Audio.Artists.ARTIST + " ASC");
        // A null cursor leaves both lists empty, and the screen then shows no rows.
        while (cursor != null && cursor.moveToNext()) {
            artist_ids.add(cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Artists._ID)));
            artist_list.add(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Artists.ARTIST)));
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Replaces list_of_songs on every call, so a tap never adds to the songs of an earlier tap.
     * The rows match on ARTIST_ID and are sorted by title.
     */
    void getSongs(long artist_id) {
        list_of_songs = new ArrayList<>();
        Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
                MediaStore.Audio.Media.ARTIST_ID + "=?", new String[]{String.valueOf(artist_id)},
                MediaStore.Audio.Media.TITLE + " ASC");
        while (cursor != null && cursor.moveToNext()) {
            list_of_songs.add(Songs.fromAudio(cursor));
        }
        if (cursor != null) {
            cursor.close();
        }
    }
}
