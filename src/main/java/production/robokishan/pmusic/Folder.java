/*
 * Lists every distinct folder that holds an audio file in the media store. A tap scans all the
 * audio rows again, keeps those whose parent folder matches exactly, hands them over through
 * setSongList on a Song_Lists instance and starts that screen. Both scans use the same query,
 * sorted by title. The folder list is built once in onCreate, while the songs are read fresh on
 * every tap.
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

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Drawer screen listing the folders that hold the media store's audio files. Tapping one loads
 * the songs of that folder into Song_Lists and opens that screen.
 */
public class Folder extends NavigationActivity {
    /**
     * Kept for the click listener, which reads folder_list by the row's position.
     */
    ListView folder_listview;
    ArrayList<String> folder_list;
    ArrayList<Songs> list_of_songs;
    Background bg;
    Song_Lists list = new Song_Lists();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.activity_folder, frameLayout);
        setPosition(6);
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
        getFolderList();
        folder_listview = (ListView) findViewById(R.id.folder_listview);
        folder_listview.setAdapter(new ArrayAdapter(this, R.layout.lists, folder_list));
        folder_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Valid because the adapter shows this same sorted list.
                getSongs(folder_list.get(i));
                list.setSongList(list_of_songs);
                startActivity(new Intent(getApplicationContext(), Song_Lists.class));
            }
        });
        bg = new Background(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setPosition(6);
        mDrawerList.setItemChecked(position, true);
        setTitle(listArray[position]);
        if (bg.getExist()) {
            findViewById(R.id.content_folder).setBackground(bg.getImage());
        }
    }

    /**
     * Not filtered: both callers match on the DATA path themselves.
     */
    private Cursor queryAudio() {
        return getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null,
                MediaStore.Audio.Media.TITLE + " ASC");
    }

    /**
     * The parent folder of each audio file's path, each folder once, in path order.
     */
    void getFolderList() {
        folder_list = new ArrayList<>();
        Cursor cursor = queryAudio();
        while (cursor != null && cursor.moveToNext()) {
            // For "/sdcard/Music/Pop/paper_boats.mp3" the parent is "/sdcard/Music/Pop".
            String folder = new File(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA))).getParent();
            // contains is a linear search, so each folder is added once no matter how many files
            // it holds.
            if (!folder_list.contains(folder)) {
                folder_list.add(folder);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        // Sorted after collecting, so the row order does not depend on the title order of the
        // query. "/sdcard/Download" sorts before "/sdcard/Music/Jazz".
        Collections.sort(folder_list);
    }

    /**
     * Only the files directly in folder, not those in its subfolders.
     */
    void getSongs(String folder) {
        list_of_songs = new ArrayList<>();
        Cursor cursor = queryAudio();
        while (cursor != null && cursor.moveToNext()) {
            File file = new File(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA)));
            // Compares exact strings, so "/sdcard/Music" does not match files in
            // "/sdcard/Music/Pop". Songs keep the cursor's title order.
            if (folder.equals(file.getParent())) {
                list_of_songs.add(Songs.fromAudio(cursor));
            }
        }
        if (cursor != null) {
            cursor.close();
        }
    }
}
