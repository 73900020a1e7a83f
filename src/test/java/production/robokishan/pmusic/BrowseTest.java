/*
 * Walks the genre, artist and folder screens as a user would. Each tap on a row opens Song_Lists,
 * and tapping a song there opens Now Playing. The checks cover row order, the songs each row leads
 * to, the title, artist and cover proportions on Now Playing, and the rows whose songs were
 * deleted after the list was shown.
 */
package production.robokishan.pmusic;

import android.provider.MediaStore;
import android.widget.ListView;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BrowseTest extends AppTest {

    @Test
    public void genreLeadsToItsSongsAndATappedSongPlaysWithItsTitleArtistAndAlbumArt() throws Exception {
        // A 300 by 100 cover, so its scaled copy must keep a ratio of 3 to 1.
        store.addSong("Steel Sky", "Ore", "Smelter", cover(300, 100), "Rock", "/sdcard/Music/Rock/steel_sky.mp3", 90000);
        Genre genre = start(Genre.class);
        ListView genres = genre.findViewById(R.id.genre_listview);
        assertEquals(Arrays.asList("Pop", "Rock", "Jazz"), rows(genres));
        // Pop is deleted after the list was built, so its row still shows but, as the next check
        // expects, a tap on it starts no screen.
        app.getContentResolver().delete(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, "name=?", new String[]{"Pop"});
        click(genres, 0);
        assertNull(shadowOf(app).getNextStartedActivity());
        click(genres, 1);
        Song_Lists songs = (Song_Lists) next();
        ListView list = songs.findViewById(R.id.songs_lists);
        // Rock's songs are sorted by title, which puts the added song last, at index 2.
        assertEquals(Arrays.asList("Iron Road / The Rails", "Night Shift / The Rails", "Steel Sky / Ore"), rows(list));
        click(list, 2);
        M_ui nowPlaying = (M_ui) next();
        assertEquals("Steel Sky", text(nowPlaying, R.id.song_name));
        assertEquals("Ore", text(nowPlaying, R.id.artist_name));
        // 300 divided by 100 gives 3. The check allows 0.1 for rounding in CoverBitmap's scaled
        // sizes.
        assertEquals(3.0, art(nowPlaying).getWidth() / (double) art(nowPlaying).getHeight(), 0.1);
        assertTrue(playing());
    }

    @Test
    public void anArtistAndAFolderEachLeadToTheirOwnSongsAndATappedSongPlays() throws Exception {
        ListView artists = start(Artists.class).findViewById(R.id.artists_listview);
        // Sorted by name. Index 1 is "Mila Reed", whose two songs follow in title order.
        assertEquals(Arrays.asList("Ana Sol", "Mila Reed", "The Rails"), rows(artists));
        click(artists, 1);
        assertEquals(Arrays.asList("Blue Hour / Mila Reed", "Quiet Steps / Mila Reed"),
                rows((ListView) next().findViewById(R.id.songs_lists)));
        ListView folders = start(Folder.class).findViewById(R.id.folder_listview);
        // Sorted paths: index 2 is "/sdcard/Music/Pop", which holds the two songs by Ana Sol.
        assertEquals(Arrays.asList("/sdcard/Download", "/sdcard/Music/Jazz", "/sdcard/Music/Pop", "/sdcard/Music/Rock"),
                rows(folders));
        click(folders, 2);
        ListView songs = next().findViewById(R.id.songs_lists);
        assertEquals(Arrays.asList("Morning Light / Ana Sol", "Paper Boats / Ana Sol"), rows(songs));
        click(songs, 1);
        M_ui nowPlaying = (M_ui) next();
        assertEquals("Paper Boats", text(nowPlaying, R.id.song_name));
        assertTrue(playing());
    }

    @Test
    public void anArtistOrAFolderWithNoSongsLeftShowsNoSongs() throws Exception {
        ListView artists = start(Artists.class).findViewById(R.id.artists_listview);
        ListView folders = start(Folder.class).findViewById(R.id.folder_listview);
        // Both lists were built before these deletes, so "Ana Sol" stays at artist row 0 and
        // "/sdcard/Download" stays at folder row 0.
        app.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "artist=?", new String[]{"Ana Sol"});
        app.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "_data=?",
                new String[]{"/sdcard/Download/quiet_steps.mp3"});
        click(artists, 0);
        // Song_Lists shows the text "No Songs" when the list it was handed is empty.
        assertEquals("No Songs", texts(next().findViewById(R.id.content_song__lists)));
        click(folders, 0);
        assertEquals("No Songs", texts(next().findViewById(R.id.content_song__lists)));
    }
}
