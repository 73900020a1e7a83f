/*
 * Tests the playlist screens, PlayListActivity and Playlist_songs, against the playlist tables of
 * the content resolver. The tests cover creating a playlist from the empty-screen button and from
 * the menu, deleting one only after confirmation, opening one in play order and playing a tapped
 * song, drag reordering, and removing checked songs. The helpers build playlists through
 * M_ui.addTrackToPlaylist, read members back sorted by play_order, and answer the create, confirm
 * and action-mode steps. Each step that reaches the app is followed by device.settle().
 */
package production.robokishan.pmusic;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.ActionMode;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import com.mobeta.android.dslv.DragSortListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PlaylistsTest extends AppTest {

    /**
     * Puts the name into the first EditText found in the latest dialog and presses its positive
     * button. The cast requires the create dialog to be a support-library AlertDialog.
     */
    void answerCreateDialog(String name) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        all(dialog.getWindow().getDecorView(), EditText.class).get(0).setText(name);
        ((android.support.v7.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        device.settle();
    }

    void longPress(ListView list, int position, int answer) {
        // Calls the long-click listener directly, passing a null view and using the position as
        // the id. It then presses the given button of the confirm dialog that the listener showed.
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
        ShadowAlertDialog.getLatestAlertDialog().getButton(answer).performClick();
        device.settle();
    }

    /** Makes a playlist of the given songs (by their place in title order) through Now Playing's code. */
    long playlist(String name, int... songs) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Playlists.NAME, name);
        // The new playlist's id is the last path segment of the Uri the insert returns.
        long id = Long.parseLong(app.getContentResolver()
                .insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values).getLastPathSegment());
        for (int song : songs) {
            // The cursor is sorted by title, so a song number n means the nth title in
            // alphabetical order. For example, 0 is Blue Hour and 3 is Night Shift.
            Cursor c = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, "title");
            c.moveToPosition(song);
            M_ui.addTrackToPlaylist(id, c.getLong(c.getColumnIndex("_id")), app);
        }
        return id;
    }

    List<String> titlesInPlayOrder(long playlist) {
        List<String> titles = new ArrayList<>();
        Cursor c = app.getContentResolver().query(MediaStore.Audio.Playlists.Members.getContentUri("external", playlist),
                null, null, null, "play_order");
        while (c.moveToNext()) {
            titles.add(c.getString(c.getColumnIndex("title")));
        }
        return titles;
    }

    /** Picks "remove from playlist" in the action mode that checking songs started. */
    static void removeSelected(DragSortListView list) {
        // AbsListView keeps the started action mode and its multi-choice callback in private
        // fields, so they are read by reflection. The callback passes the click on to the listener
        // that the screen installed.
        ActionMode mode = ReflectionHelpers.getField(list, "mChoiceActionMode");
        ((AbsListView.MultiChoiceModeListener) ReflectionHelpers.getField(list, "mMultiChoiceModeCallback"))
                .onActionItemClicked(mode, mode.getMenu().findItem(R.id.remove_from_playlist));
    }

    @Test
    public void createsFromTheEmptyScreenAndTheMenuAndDeletesOnlyAfterYes() {
        PlayListActivity screen = start(PlayListActivity.class);
        ListView list = screen.findViewById(R.id.playlist_listview);
        // While no playlists exist, the new-playlist button sits in the activity's root layout.
        // Once one has been created, the button is detached and its parent reads null.
        assertEquals(screen.findViewById(R.id.activity_play_list), screen.newPlaylist_Button.getParent());
        screen.newPlaylist_Button.performClick();
        answerCreateDialog("Road Trip");
        assertNull(screen.newPlaylist_Button.getParent());
        shadowOf(screen).clickMenuItem(R.id.create_playlist);
        answerCreateDialog("Evening");
        assertEquals(Arrays.asList("Road Trip", "Evening"), rows(list));
        longPress(list, 0, AlertDialog.BUTTON_NEGATIVE);
        // Answering no leaves both rows; only a yes on the same long press deletes the first one.
        assertEquals(Arrays.asList("Road Trip", "Evening"), rows(list));
        longPress(list, 0, AlertDialog.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("Evening"), rows(list));
        // Every playlist is deleted behind the screen's back. Tapping the stale first row must
        // then refresh the list to empty instead of opening a playlist that no longer exists.
        app.getContentResolver().delete(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, null, null);
        click(list, 0);
        assertTrue(rows(list).isEmpty());
    }

    @Test
    public void opensAPlaylistInPlayOrderAndPlaysATappedSong() throws Exception {
        // Night Shift (3) is added before Blue Hour (0), so the list must follow play order rather
        // than title order.
        playlist("Mix", 3, 0);
        PlayListActivity screen = start(PlayListActivity.class);
        click((ListView) screen.findViewById(R.id.playlist_listview), 0);
        Playlist_songs songs = (Playlist_songs) next();
        ListView list = songs.findViewById(R.id.listview_playlistsongs);
        // Each row reads as the drag handle text, the title and the artist joined by slashes.
        assertEquals(Arrays.asList("Drag / Night Shift / The Rails", "Drag / Blue Hour / Mila Reed"), rows(list));
        click(list, 1);
        M_ui nowPlaying = (M_ui) next();
        assertEquals("Blue Hour", text(nowPlaying, R.id.song_name));
        assertTrue(playing());
    }

    @Test
    public void aDragReordersThePlaylistAndRemovingSelectedSongsLeavesNoSongsAdded() throws Exception {
        long id = playlist("Mix", 0, 1, 2);
        Playlist_songs screen = start(Playlist_songs.class,
                new android.content.Intent(app, Playlist_songs.class).putExtra("PlaylistID", id));
        DragSortListView list = screen.findViewById(R.id.listview_playlistsongs);
        ((DragSortListView.DropListener) ReflectionHelpers.getField(list, "mDropListener")).drop(0, 2);
        assertEquals(Arrays.asList("Iron Road", "Morning Light", "Blue Hour"), titlesInPlayOrder(id));
        assertEquals("Drag / Iron Road / The Rails", rows(list).get(0));
        // Rows 0 and 2 are Iron Road and Blue Hour after the drop, so removing them leaves Morning
        // Light alone.
        list.setItemChecked(0, true);
        list.setItemChecked(2, true);
        removeSelected(list);
        assertEquals(Arrays.asList("Morning Light"), titlesInPlayOrder(id));
        list.setItemChecked(0, true);
        removeSelected(list);
        assertTrue(titlesInPlayOrder(id).isEmpty());
        // Once the last song is removed, the screen shows its empty-list message.
        assertTrue(texts(screen.findViewById(R.id.content_song__lists)).contains("No Songs added"));
    }
}
