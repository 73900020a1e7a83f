/*
 * Stand-in for the ringtone editor's file chooser, which no registry here serves. It lists the
 * media store's audio files; tapping one opens the editor on that file, as Now Playing does.
 */
package production.robokishan.pmusic.Ringtone;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

public class RingdroidSelectActivity extends Activity {
    private final ArrayList<String> titles = new ArrayList<>();
    private final ArrayList<String> paths = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null,
                MediaStore.Audio.Media.TITLE + " ASC");
        while (cursor != null && cursor.moveToNext()) {
            titles.add(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE)));
            paths.add(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA)));
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(Intent.ACTION_EDIT, Uri.parse(paths.get(i)));
                intent.putExtra("was_get_content_intent", true);
                intent.setClass(RingdroidSelectActivity.this, RingdroidEditActivity.class);
                startActivityForResult(intent, 1);
            }
        });
        setContentView(list);
    }
}
