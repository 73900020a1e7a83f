/*
 * Tests the ringtone editor reached from Now Playing's menu, using a real MP3 file of 100
 * identical-length frames written to external storage and added to the library. The tests fill the
 * editor's start and end fields and press Save. They then check that the saved file holds exactly
 * the frames lying wholly inside the span, and that the editor returns the new media row flagged
 * as a ringtone. A reversed span must write nothing and keep the editor open.
 */
package production.robokishan.pmusic;

import android.app.Activity;
import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RingtoneTest extends AppTest {
    /**
     * For MPEG-1 layer III at 128 kbit/s and 44.1 kHz with no padding, a frame takes 144 × 128000
     * / 44100 = 417.96 bytes, which integer division cuts to 417.
     */
    static final int FRAME = 417;
    /**
     * 1152 samples per frame at 44100 Hz gives about 0.02612 seconds per frame.
     */
    static final double FRAME_SECONDS = 1152 / 44100.0;

    /** An MP3 of 100 frames (MPEG-1 layer III, 128 kbit/s, 44.1 kHz) behind an empty ID3 tag. */
    static byte[] frame(int index) {
        byte[] frame = new byte[FRAME];
        // Filling the body with the frame's index makes every frame's bytes different, so a frame
        // that is dropped, repeated or out of order changes the compared output.
        Arrays.fill(frame, (byte) index);
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xFB;
        frame[2] = (byte) 0x90;
        frame[3] = 0;
        return frame;
    }

    Activity editorOn(String name) throws Exception {
        File song = new File(Environment.getExternalStorageDirectory(), name);
        ByteArrayOutputStream mp3 = new ByteArrayOutputStream();
        // A ten-byte ID3 header whose size bytes are all zero, so the frames start right at offset
        // 10.
        mp3.write(new byte[]{'I', 'D', '3', 3, 0, 0, 0, 0, 0, 0});
        for (int i = 0; i < 100; i++) {
            mp3.write(frame(i));
        }
        Files.write(song.toPath(), mp3.toByteArray());
        // 100 frames of 0.02612 seconds make 2.612 seconds, which is the 2612 ms duration given to
        // the library entry.
        store.addSong("Tone", "Tester", "Tones", null, "Pop", song.getPath(), 2612);
        shadowOf(nowPlaying(6)).clickMenuItem(R.id.m_ui_menu_createringtone);
        return next();
    }

    static void save(Activity editor, String start, String end) {
        // The editor's layout is the first child of the content view. Child 0 is the file name, 1
        // and 2 are the start and end fields, and 3 is Save.
        ViewGroup layout = (ViewGroup) ((ViewGroup) editor.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) layout.getChildAt(1)).setText(start);
        ((EditText) layout.getChildAt(2)).setText(end);
        layout.getChildAt(3).performClick();
    }

    @Test
    public void aSpanOfTheSongIsSavedAsARingtoneOfTheWholeFramesInIt() throws Exception {
        Activity editor = editorOn("tone.mp3");
        save(editor, "1", "2");
        ByteArrayOutputStream expected = new ByteArrayOutputStream();
        for (int i = 0; i < 100; i++) {
            // Frame i spans i × 0.02612 to (i + 1) × 0.02612 seconds. Frame 38 starts at 0.99 and
            // frame 76 ends at 2.01, so only frames 39 to 75 are kept, 37 frames in all.
            if (i * FRAME_SECONDS >= 1 && (i + 1) * FRAME_SECONDS <= 2) {
                expected.write(frame(i));
            }
        }
        // The saved name is the source name without its extension plus " ringtone", inside the
        // Ringtones folder.
        File ringtone = new File(Environment.getExternalStorageDirectory(), "Ringtones/tone ringtone.mp3");
        assertArrayEquals(expected.toByteArray(), Files.readAllBytes(ringtone.toPath()));
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        Cursor entry = app.getContentResolver().query(shadowOf(editor).getResultIntent().getData(), null, null, null, null);
        assertTrue(entry.moveToFirst());
        assertEquals(ringtone.getPath(), entry.getString(entry.getColumnIndex(MediaStore.Audio.Media.DATA)));
        assertEquals(1, entry.getInt(entry.getColumnIndex(MediaStore.Audio.Media.IS_RINGTONE)));
    }

    @Test
    public void aReversedSpanSavesNothing() throws Exception {
        Activity editor = editorOn("tone.mp3");
        // An end before the start must be refused by a toast, before any file is created.
        save(editor, "2", "1");
        assertFalse(new File(Environment.getExternalStorageDirectory(), "Ringtones/tone ringtone.mp3").exists());
        assertFalse(editor.isFinishing());
        assertEquals("The end must come after the start", ShadowToast.getTextOfLatestToast());
    }
}
