/*
 * Shows the media store's genre names in a list and opens the song list for the genre the user
 * taps. getGenreList fills genre_list before the adapter wraps it. A tap resolves the tapped name
 * back to a genre id with getGenreID. getSongs then reads that genre's member rows into Songs
 * objects, which go to the Song_Lists field through setSongList just before Song_Lists is started.
 * The screen sits inside NavigationActivity's frame as drawer entry 3, and onResume applies the
 * Background image when one exists.
 */
package production.robokishan.pmusic;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

public class Genre extends NavigationActivity{
    ListView genre_listview;
    ArrayList<String> genre_list;
    /**
     * Holds the cursor column index of the genre NAME column; getGenreList sets it before reading
     * any rows.
     */
    int genre_index =0;
    ArrayList<Songs>list_of_songs;
    ContentResolver playlistresolver;
    Uri uri;
    Songs songs_class;
    Background bg;
    ContentResolver song_Resolver;
    Song_Lists list= new Song_Lists();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.activity_genre,frameLayout);
        // Index 3 is "Genres" in listArray and case 3 in the drawer callback, so this screen's
        // drawer item is the one that gets highlighted.
        setPosition(3);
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
        // Has to run before the adapter is built on the next lines, because the adapter wraps
        // genre_list directly.
        getGenreList();
        genre_listview = (ListView)findViewById(R.id.genre_listview);
        ArrayAdapter arrayadapter = new ArrayAdapter(Genre.this,R.layout.lists,genre_list);
        genre_listview.setAdapter(arrayadapter);
        genre_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes genre_list in cursor order, so the name is looked up again to
                // get the id, which the list does not keep.
                String id=getGenreID(genre_list.get(i));
                // A genre removed since the list was read has no id, so the tap does nothing.
                if(id.isEmpty())
                    return;
                // The id comes back as the _ID column read as text; for example "7" becomes 7L and
                // selects that genre's member table.
                getSongs(Long.parseLong(id));
                list.setSongList(list_of_songs);
                startActivity(new Intent(getApplicationContext(), Song_Lists.class));
            }
        });
        // onResume runs after onCreate, so bg is always set by the time onResume reads it.
        bg = new Background(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setPosition(3);
        mDrawerList.setItemChecked(position, true);
        setTitle(listArray[position]);
        // The image is reapplied on every resume, so a background changed on another screen shows
        // when the user returns.
        if(bg.getExist()){
            findViewById(R.id.content_genre).setBackground(bg.getImage());
        }
    }

    /**
     * Rebuilds the list from scratch on each call. Because i always equals the current size,
     * add(i, ...) appends, so names keep cursor order and duplicate names stay as separate rows.
     */
    void getGenreList(){
        genre_list= new ArrayList<String>();

        final ContentResolver myResolver=getContentResolver();
        Cursor my_cursor=myResolver.query(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, null, null, null, null );
        genre_index=my_cursor.getColumnIndex(MediaStore.Audio.GenresColumns.NAME);
        int i=0;
        while(my_cursor.moveToNext()){
            genre_list.add(i,my_cursor.getString(genre_index));
            i++;
        }
        my_cursor.close();
    }
    /**
     * Replaces list_of_songs on each call. An empty or null cursor leaves it as an empty list,
     * because moveToFirst fails. Column indexes are read once and reused for every row, and
     * ALBUM_ID is read as a string for the Songs constructor.
     */
    void getSongs(long genre_id){
        list_of_songs= new ArrayList<Songs>();
        song_Resolver=getContentResolver();
        Cursor my_cursor=song_Resolver.query(MediaStore.Audio.Genres.Members.getContentUri("external",genre_id), null, null, null, null);
        if(my_cursor!=null && my_cursor.moveToFirst()){
            int title = my_cursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
            int id = my_cursor.getColumnIndex(MediaStore.Audio.Genres.Members.AUDIO_ID);
            int artist = my_cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);
            int album = my_cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);
            do{
                long thisId = my_cursor.getLong(id);
                String thisTitle = my_cursor.getString(title);
                String thisArtist = my_cursor.getString(artist);
                String thisAlbum = my_cursor.getString(album);
                list_of_songs.add(new Songs(thisId, thisTitle, thisArtist, thisAlbum));
            }while(my_cursor.moveToNext());
        }
        if(my_cursor!=null)
            my_cursor.close();
    }
    /**
     * Matches the name exactly through a bound selection argument and returns the _ID of the first
     * matching row as a string. It returns "" when nothing matches, and the tap handler checks for
     * that value. With duplicate names, the first row the provider returns wins.
     */
    public String getGenreID(String genreName) {
        Uri uri = MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI;
        String [] projection = {BaseColumns._ID, MediaStore.Audio.GenresColumns.NAME};
        String[] whereVal = new String[] { genreName };
        String where = MediaStore.Audio.GenresColumns.NAME + "=?";
        Cursor c = getContentResolver().query(uri, projection, where, whereVal, null);
        String genreId = "";
        if(c.getCount() > 0) {
            c.moveToFirst();
            genreId = c.getString(c.getColumnIndex(BaseColumns._ID));
        }
        c.close();
        return genreId;
    }

}
