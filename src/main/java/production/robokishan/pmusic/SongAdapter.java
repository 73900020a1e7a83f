/*
 * An ArrayAdapter that draws one row per Songs entry, with title and artist in the crew.ttf font.
 * The text color is read from the "Color" preferences each time a row is drawn. getItem and
 * getItemId both return the position itself. The adapter also records selected positions for
 * multi-select: toggleSelection and selectView add or drop a position and redraw, getSelectedIds
 * exposes the set, and removeSelection empties it.
 */
package production.robokishan.pmusic;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class SongAdapter extends ArrayAdapter {
    ArrayList<Songs> songs;
    LayoutInflater songInf;
    Context context;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    int scrollPosition = 0;
    Boolean flag = false;
    private int color;
    /**
     * Holds only selected positions; an unselected position is deleted rather than stored as
     * false.
     */
    private SparseBooleanArray mSelectedItemsIds;

    public SongAdapter(Context c, int resource, ArrayList<Songs> theSongs) {
        super(c, resource, theSongs);
        mSelectedItemsIds = new SparseBooleanArray();
        songs = theSongs;
        songInf = LayoutInflater.from(c);
        context = c;
    }

    public int getCount() {
        return songs.size();
    }

    @Override
    public int getViewTypeCount() {
        return super.getViewTypeCount();
    }

    @Override
    public int getItemViewType(int position) {
        // Each position reports its own view type.
        return position;
    }

    /**
     * Returns the position rather than the Songs object, so callers receive an Integer.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a new row and loads the font asset on every call; convertView is ignored.
        LinearLayout layout = (LinearLayout) songInf.inflate
                (R.layout.list_layout, parent, false);
        Typeface font = Typeface.createFromAsset(context.getAssets(), "font/crew.ttf");
        //map to song layout
        TextView songView = (TextView) layout.findViewById(R.id.song_title);
        songView.setTypeface(font);
        TextView artistView = (TextView) layout.findViewById(R.id.song_artist);
        artistView.setTypeface(font);
        //get song
        Songs currSong = songs.get(position);
        // customFonts reads the preference on each call, so a color saved in settings shows on the
        // next redraw.
        songView.setTextColor(customFonts());
        artistView.setTextColor(customFonts());
        //get title and artist strings
        songView.setText(currSong.getTitle());
        artistView.setText(currSong.getArtist());
        //set position as tag
        layout.setTag(position);
        //return the layout
        return layout;
    }

    @Override
    public void remove(Object object) {
        super.remove(object);
    }

    public void remove(String string) {
        // Removes the first song with this title.
        for (Songs song : songs) {
            // The loop stops right after the removal, because continuing a for-each over an
            // ArrayList after changing it would throw ConcurrentModificationException.
            if (song.getTitle().equals(string)) {
                songs.remove(song);
                break;
            }
        }
        notifyDataSetChanged();

    }

    public void toggleSelection(int position) {
        // get returns false for a missing key, so an unselected position becomes selected and a
        // selected one is cleared.
        selectView(position, !mSelectedItemsIds.get(position));
    }

    public void selectView(int position, boolean value) {
        if (value)
            mSelectedItemsIds.put(position, value);
        else
            mSelectedItemsIds.delete(position);

        // Redraws the rows so the selection change is shown.
        notifyDataSetChanged();
    }

    public SparseBooleanArray getSelectedIds() {
        return mSelectedItemsIds;
    }

    public void removeSelection() {
        mSelectedItemsIds.clear();
    }

    class MyHolder {
        TextView songView, artistView;

        MyHolder(View row) {
            songView = (TextView) row.findViewById(R.id.song_title);
            artistView = (TextView) row.findViewById(R.id.song_artist);
        }
    }

    private int customFonts() {
        // Reads font_color from the same "Color" file that SettingsActivity writes, with white as
        // the default, and caches it in the field.
        sharedPreferences = context.getSharedPreferences("Color", Context.MODE_PRIVATE);
        color = sharedPreferences.getInt("font_color", Color.WHITE);
        return color;
    }

    public int getScrollPos() {
        return scrollPosition;
    }
}
