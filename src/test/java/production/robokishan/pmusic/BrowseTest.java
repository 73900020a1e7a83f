package production.robokishan.pmusic;

import android.widget.ListView;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class BrowseTest extends AppTest {

    @Test
    public void genreLeadsToItsSongsAndATappedSongPlays() throws Exception {
        Genre genre = start(Genre.class);
        ListView genres = genre.findViewById(R.id.genre_listview);
        assertEquals(Arrays.asList("Pop", "Rock", "Jazz"), rows(genres));
        click(genres, 1);
        Song_Lists songs = (Song_Lists) next();
        ListView list = songs.findViewById(R.id.songs_lists);
        assertEquals(Arrays.asList("Iron Road / The Rails", "Night Shift / The Rails"), rows(list));
        click(list, 1);
        M_ui nowPlaying = (M_ui) next();
        assertEquals("Night Shift", text(nowPlaying, R.id.song_name));
        assertEquals("The Rails", text(nowPlaying, R.id.artist_name));
        assertTrue(nowSong().getBoolean("IS_SONG_PLAYING", false));
    }
}
