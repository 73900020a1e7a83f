package production.robokishan.pmusic;

import android.database.Cursor;
import android.provider.MediaStore;

/**
 * One song of the media store, as every list and the player pass it around. Gson stores a list of
 * these as JSON in the "NowSong" preferences, so the fields are plain values.
 */
public class Songs {
    private long id;
    private String title;
    private String artist;
    private String album_id;

    public Songs(long id, String title, String artist, String album_id) {
        this.id = id;
        this.title = title;
        this.artist = artist;
        this.album_id = album_id;
    }

    /**
     * The song in the current row of a media store audio cursor.
     */
    static Songs fromAudio(Cursor cursor) {
        return new Songs(cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media._ID)),
                cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE)),
                cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST)),
                cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID)));
    }

    public long getID() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum_id() {
        return album_id;
    }
}
