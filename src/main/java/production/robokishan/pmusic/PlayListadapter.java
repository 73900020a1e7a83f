/*
 * Draws a list of Songs as rows showing title and artist, in an asset font and in a color read
 * from shared preferences. It also keeps a set of selected row positions for multi-select, which
 * callers flip with toggleSelection or selectView and read back through getSelectedIds. Removing a
 * song by title changes the backing list and then redraws.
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

public class PlayListadapter extends ArrayAdapter {
    Context context;
    ArrayList<Songs> songs;
    LayoutInflater songInf;
    private int color;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;

    Boolean flag = false;

    /**
     * Holds only positions currently selected; unselected positions have no entry.
     */
    private SparseBooleanArray mSelectedItemsIds;

    public PlayListadapter(Context context, int resource, ArrayList<Songs> songs) {
        super(context, resource, songs);
        mSelectedItemsIds = new SparseBooleanArray();
        this.songs = songs;
        songInf = LayoutInflater.from(context);
        this.context = context;

    }


    public int getCount() {
        // The count comes from the songs field, the list handed in at construction.
        return songs.size();
    }

    public Object getItem(int position) {
        // Returns the position index, not the Songs object at it.
        return position;
    }

    public long getItemId(int position) {
        return position;
    }



    @Override
    public int getViewTypeCount() {
        // One row layout for all items, so any recycled row fits any position.
        return 1;
    }

    @Override
    public int getItemViewType(int position) {

        return 0;
    }







    class MyHolder {
        TextView songView;
        TextView artistView;

        MyHolder(View row) {
            songView = (TextView) row.findViewById(R.id.song_title);
            artistView = (TextView) row.findViewById(R.id.song_artist);
        }
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout linearlayout = (LinearLayout) songInf.inflate(R.layout.playlist_layout, parent, false);
        // The font is loaded from assets each time a row is built.
        final Typeface typeface = Typeface.createFromAsset(context.getAssets(), "font/crew.ttf");



        TextView songView = (TextView) linearlayout.findViewById(R.id.song_title);
        songView.setTypeface(typeface);
        TextView artistView = (TextView) linearlayout.findViewById(R.id.song_artist);
        artistView.setTypeface(typeface);


        Songs song = songs.get(position);



        // Looked up from preferences for each text view, so a changed setting shows on the next
        // redraw.
        songView.setTextColor(customFonts());
        artistView.setTextColor(customFonts());
        songView.setText(song.getTitle());
        artistView.setText(song.getArtist());

        // The tag holds the row's position in songs.
        linearlayout.setTag(position);
        return linearlayout;
    }


    @Override
    public void remove(Object object) {
        super.remove(object);
    }

    public void remove(String object) {
        // Removes the first song with this title.
        for (Songs song : songs) {
            // Only the first song with an equal title is removed; the break also stops the
            // for-each before it would run on after a change to the list it iterates.
            if (song.getTitle().equals(object)) {
                songs.remove(song);
                break;
            }
        }
        // Redraws even when no title matched.
        notifyDataSetChanged();
    }

    public void toggleSelection(int position) {
        // A position with no entry reads as false, so the first toggle selects it.
        selectView(position, !mSelectedItemsIds.get(position));
    }

    /**
     * Remove selection after unchecked
     */
    public void removeSelection() {
        mSelectedItemsIds.clear();
    }

    /**
     * Item checked notification
     *
     * @param position
     * @param value
     */
    public void selectView(int position, boolean value) {
        // False deletes the entry instead of storing it, so size() counts only selected rows.
        if (value)
            mSelectedItemsIds.put(position, value);
        else
            mSelectedItemsIds.delete(position);
        notifyDataSetChanged();
    }

    /**
     * Get selected items ids
     *
     * @return Selected ids
     */
    public SparseBooleanArray getSelectedIds() {
        // Returns the adapter's own array, so later selection changes show through it.
        return mSelectedItemsIds;
    }

    private int customFonts() {
        sharedPreferences = context.getSharedPreferences("Color", Context.MODE_PRIVATE);
        // Reads key "font_color" from the "Color" preferences file, defaulting to white.
        color = sharedPreferences.getInt("font_color", Color.WHITE);
        return color;

    }
}
