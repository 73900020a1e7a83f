package production.robokishan.pmusic;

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
