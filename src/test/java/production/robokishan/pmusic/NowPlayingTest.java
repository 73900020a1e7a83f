/*
 * Drives the Now Playing screen, M_ui, through AppTest's helpers and checks what the user sees:
 * album art scaling, the transport buttons and seek readout, the repeat and shuffle buttons,
 * closing on an empty library, adding the song to a playlist, and setting a ringtone or sharing.
 * Each test opens the screen on a song index with nowPlaying, then clicks views or menu items.
 * Clicks that change playback are followed by device.settle() before anything is read back. The
 * expected titles, artists, durations and media ids all come from the library that AppTest's store
 * holds.
 */
package production.robokishan.pmusic;

import android.app.AppOpsManager;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NowPlayingTest extends AppTest {

    @Test
    public void showsAlbumArtWithItsProportionsOrTheDefaultArt() throws Exception {
        // nowPlaying(0) below is expected to show this song's wide cover, so its title has to sort
        // ahead of the library's songs, and index 1 is then expected to be a song with no cover.
        store.addSong("Aaa Wide", "Wide Artist", "Wide Album", cover(400, 100), "Pop", "/sdcard/Music/wide.mp3", 1000);
        Bitmap wide = art(nowPlaying(0));
        // A 400 by 100 cover has a 4.0 ratio, so the shown bitmap must keep the cover's
        // proportions to within 0.1 rather than be squashed to a square.
        assertEquals(4.0, wide.getWidth() / (double) wide.getHeight(), 0.1);
        assertEquals(0xff000000, wide.getPixel(1, 1));
        Bitmap fallback = art(nowPlaying(1));
        // The fallback is checked by shape and by one fixed pixel value, which tells it apart from
        // the cover drawn for the wide song.
        assertEquals(fallback.getWidth(), fallback.getHeight());
        assertEquals(0xff787878, fallback.getPixel(1, 1));
    }

    @Test
    public void playPauseNextAndPreviousWrapAndSeekShowsMinutesAndSeconds() {
        M_ui screen = nowPlaying(0);
        assertTrue(playing());
        screen.findViewById(R.id.play_pause).performClick();
        // Each play or pause click is settled before reading playing(), so the expected state is
        // the one after the player has acted on the click.
        device.settle();
        assertFalse(playing());
        screen.findViewById(R.id.play_pause).performClick();
        device.settle();
        assertTrue(playing());
        // Starting at index 0, previous wraps round to the last song, and the next click comes
        // back to the first, Blue Hour.
        screen.findViewById(R.id.previous_not).performClick();
        device.settle();
        assertEquals("Quiet Steps", text(screen, R.id.song_name));
        screen.findViewById(R.id.next_not).performClick();
        device.settle();
        assertEquals("Blue Hour", text(screen, R.id.song_name));
        screen.findViewById(R.id.next_not).performClick();
        device.settle();
        assertEquals("Iron Road", text(screen, R.id.song_name));
        assertEquals("The Rails", text(screen, R.id.artist_name));
        // 90 seconds is 01:30, and the one second that pass lets run may advance the clock, so the
        // pattern accepts any last digit. 04:02 is Iron Road's 242-second length.
        seek(screen, 90);
        pass(1);
        assertTrue(text(screen, R.id.elapsed).matches("01:3\\d"));
        assertEquals("04:02", text(screen, R.id.duration));
    }

    @Test
    public void repeatOnceReplaysOnCompletionUntilRepeatIsTurnedOffAndShuffleToggles() {
        M_ui screen = nowPlaying(2);
        // The repeat button cycles the value stored under repeat_key: once, then no, then once
        // again.
        screen.findViewById(R.id.button_repeat).performClick();
        assertEquals("repeat_once", nowSong().getString("repeat_key", ""));
        // Seeking to 199 seconds and letting 3 seconds pass runs the song to completion, so the
        // next assertion sees what completion does under each repeat setting.
        seek(screen, 199);
        pass(3);
        assertEquals("Morning Light", text(screen, R.id.song_name));
        assertTrue(playing());
        screen.findViewById(R.id.button_repeat).performClick();
        assertEquals("repeat_no", nowSong().getString("repeat_key", ""));
        seek(screen, 199);
        pass(3);
        // With repeat off, completion moves on from Morning Light (index 2) to the following song
        // rather than replaying it.
        assertEquals("Night Shift", text(screen, R.id.song_name));
        screen.findViewById(R.id.button_repeat).performClick();
        assertEquals("repeat_once", nowSong().getString("repeat_key", ""));
        screen.findViewById(R.id.button_shuffle).performClick();
        // Shuffle is a static flag on Playbackservice, so each click flips it for the whole
        // process.
        assertTrue(Playbackservice.SHUFFLE);
        screen.findViewById(R.id.button_shuffle).performClick();
        assertFalse(Playbackservice.SHUFFLE);
    }

    @Test
    public void withNoSongsTheScreenCloses() {
        app.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null);
        // Every media row has been deleted, so the screen is expected to finish from within
        // onCreate instead of showing a song.
        assertTrue(Robolectric.buildActivity(M_ui.class).create().get().isFinishing());
    }

    @Test
    public void addsTheSongToAChosenPlaylistOrSendsTheUserToPlaylists() throws Exception {
        M_ui screen = nowPlaying(0);
        // With no playlists yet, the menu item sends the user to PlayListActivity instead of
        // showing a chooser.
        shadowOf(screen).clickMenuItem(R.id.m_ui_menu_addtoplaylist);
        assertTrue(next() instanceof PlayListActivity);
        for (String name : new String[]{"Road Trip", "Evening"}) {
            android.content.ContentValues values = new android.content.ContentValues();
            values.put(MediaStore.Audio.Playlists.NAME, name);
            app.getContentResolver().insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values);
        }
        shadowOf(screen).clickMenuItem(R.id.m_ui_menu_addtoplaylist);
        // One of the two names is picked in the first chooser dialog.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shadowOf(screen).clickMenuItem(R.id.m_ui_menu_addtoplaylist);
        // Road Trip is deleted while the second chooser is still open, so its list is stale when
        // item 0 is clicked.
        app.getContentResolver().delete(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, "name=?", new String[]{"Road Trip"});
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // Whichever order the dialog lists the two names in, Evening must end with Blue Hour as
        // its only member. One pick therefore goes to Evening, and the other must not add a second
        // row to it.
        Cursor members = app.getContentResolver().query(MediaStore.Audio.Playlists.Members.getContentUri("external",
                Long.parseLong(screen.getPlayListId("Evening"))), null, null, null, null);
        assertTrue(members.moveToFirst());
        assertEquals("Blue Hour", members.getString(members.getColumnIndex("title")));
        assertEquals(1, members.getCount());
    }

    @Test
    public void setsTheSongAsRingtoneOrAsksForTheSettingsPermissionAndSharesIt() throws Exception {
        M_ui screen = nowPlaying(0);
        shadowOf(screen).clickMenuItem(R.id.m_ui_menu_setasringotne);
        // Only the default ringtone row with is_ringtone=1 set counts, so the song must be both
        // flagged and made the default. Blue Hour is expected to be media row 5.
        Cursor ringtone = app.getContentResolver().query(RingtoneManager.getActualDefaultRingtoneUri(app,
                RingtoneManager.TYPE_RINGTONE), null, "is_ringtone=1", null, null);
        assertTrue(ringtone.moveToFirst());
        assertEquals("/sdcard/Music/Jazz/blue_hour.mp3", ringtone.getString(ringtone.getColumnIndex("_data")));
        assertEquals(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 5),
                RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
        screen.findViewById(R.id.next_not).performClick();
        device.settle();
        // The first ringtone was set before this mode was changed. Denying the write-settings app
        // op afterwards makes the menu item send the user to the system permission screen instead.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        shadowOf(screen).clickMenuItem(R.id.m_ui_menu_setasringotne);
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        shadowOf(screen).clickMenuItem(R.id.m_ui_menu_share);
        // Sharing starts a chooser that wraps a SEND_MULTIPLE intent, whose stream list holds
        // media-store content Uris.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        assertTrue(share.getParcelableArrayListExtra(Intent.EXTRA_STREAM).toString().startsWith("[content://media/external/audio/media/"));
    }
}
