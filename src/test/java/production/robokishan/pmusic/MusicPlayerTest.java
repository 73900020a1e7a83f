/*
 * Opens MusicPlayer with ACTION_VIEW intents, as another app would. It checks the title and artist
 * that it looks up, play and pause, seeking, the elapsed and duration texts, and sharing. It also
 * checks that the screen's updates stop when it is destroyed, that an intent without data closes
 * the screen, and what a file without tags shows.
 */
package production.robokishan.pmusic;

import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MusicPlayerTest extends AppTest {

    /**
     * The file URI's path must match a DATA path in the library for the tags to be found.
     */
    MusicPlayer open(String path) {
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(new File(path)), "audio/mpeg");
        return start(MusicPlayer.class, view);
    }

    @Test
    public void anOpenedFilePlaysPausesResumesSeeksAndShares() {
        MusicPlayer player = open("/sdcard/Music/Rock/iron_road.mp3");
        assertEquals("Iron Road", text(player, R.id.song_name));
        assertEquals("The Rails", text(player, R.id.artist_name));
        assertTrue(player.mediaPlayer.isPlaying());
        player.findViewById(R.id.play_pause).performClick();
        assertFalse(player.mediaPlayer.isPlaying());
        player.findViewById(R.id.play_pause).performClick();
        assertTrue(player.mediaPlayer.isPlaying());
        seek(player, 75);
        pass(1);
        // Seeking to 75 seconds and then letting one second pass gives about 76 seconds, which is
        // 01:16. The pattern allows any last digit.
        assertTrue(text(player, R.id.elapsed).matches("01:1\\d"));
        assertEquals("04:02", text(player, R.id.duration));
        shadowOf(player).clickMenuItem(R.id.musicplayer_share);
        Intent share = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("[file:///sdcard/Music/Rock/iron_road.mp3]",
                share.getParcelableArrayListExtra(Intent.EXTRA_STREAM).toString());
    }

    @Test
    public void aContentUriPlaysUntilTheScreenIsDestroyedAndNoUriClosesTheScreen() {
        // Media row ID 3, which the checks below expect to be Iron Road.
        Uri song = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 3);
        ActivityController<MusicPlayer> screen = Robolectric.buildActivity(MusicPlayer.class,
                new Intent(Intent.ACTION_VIEW).setDataAndType(song, "audio/mpeg")).setup();
        assertEquals("Iron Road", text(screen.get(), R.id.song_name));
        assertTrue(screen.get().mediaPlayer.isPlaying());
        screen.pause().stop().destroy();
        pass(1);
        // With nothing left scheduled on the main looper, no elapsed-time update survives the
        // destroy.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
        // An ACTION_VIEW intent without data makes onCreate finish the screen.
        assertTrue(Robolectric.buildActivity(MusicPlayer.class, new Intent(Intent.ACTION_VIEW)).create().get().isFinishing());
    }

    @Test
    public void aFileWithoutTagsShowsItsFileName() {
        store.addSong("", "", "", null, "Pop", "/sdcard/Music/untagged.mp3", 60000);
        MusicPlayer player = open("/sdcard/Music/untagged.mp3");
        assertEquals("untagged.mp3", text(player, R.id.song_name));
        // The spelling "Unkown" is the exact text the screen shows for an empty artist.
        assertEquals("Unkown", text(player, R.id.artist_name));
    }
}
