/*
 * Tests the settings screen's two colour pickers and its background image, and checks that the
 * choices show up on the Genre song rows and on Now Playing. The pick helper opens a picker
 * fragment by its tag and checks that the sliders start at the stored colour. It then sets new
 * channel values and confirms, returning the confirm button's text so that each picker's label can
 * be checked. The button-colour checkbox and the two reset buttons are checked against the
 * defaults, white for text and black for buttons, stored in the Color preferences.
 */
package production.robokishan.pmusic;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.github.danielnilsson9.colorpickerview.dialog.ColorPickerDialogFragment;

import org.junit.Test;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

public class SettingsTest extends AppTest {

    /** Opens a thumbnail's picker, checks that it starts at the stored colour, and picks red, green, blue. */
    String pick(SettingsActivity settings, int thumbnail, String tag, int stored, int r, int g, int b) {
        settings.findViewById(thumbnail).performClick();
        device.settle();
        AlertDialog picker = (AlertDialog) ((ColorPickerDialogFragment) settings.getFragmentManager()
                .findFragmentByTag(tag)).getDialog();
        // All four sliders must be present in the dialog, so the settings screen has to ask the
        // picker for its alpha slider. They come in alpha, red, green, blue order.
        List<SeekBar> sliders = all(picker.getWindow().getDecorView(), SeekBar.class);
        int[] channels = {Color.alpha(stored), Color.red(stored), Color.green(stored), Color.blue(stored)};
        int[] chosen = {255, r, g, b};
        // Alpha is always set to 255, so each picked colour is fully opaque and equals the Color
        // constant it is compared with.
        for (int i = 0; i < 4; i++) {
            assertEquals(channels[i], sliders.get(i).getProgress());
            sliders.get(i).setProgress(chosen[i]);
        }
        String ok = picker.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString();
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        device.settle();
        return ok;
    }

    static int color(SettingsActivity settings, int thumbnail) {
        return ((ColorDrawable) settings.findViewById(thumbnail).getBackground()).getColor();
    }

    @Test
    public void pickedColoursAreSavedAndShownOnRowsAndNowPlayingAndTheResetsBringBackTheDefaults() throws Exception {
        SettingsActivity settings = start(SettingsActivity.class);
        // The font picker is tagged d, starts at white and confirms with OK. The button picker is
        // tagged b, starts at black and confirms with Set.
        assertEquals("OK", pick(settings, R.id.imageView_color_tmb, "d", Color.WHITE, 255, 0, 0));
        assertEquals(Color.RED, app.getSharedPreferences("Color", 0).getInt("font_color", 0));
        assertEquals(Color.RED, color(settings, R.id.imageView_color_tmb));
        assertEquals("Set", pick(settings, R.id.imageView_color_btns, "b", Color.BLACK, 0, 255, 0));
        assertEquals(Color.GREEN, color(settings, R.id.imageView_color_btns));
        // The first genre is opened only to reach a song list and check that a row's title uses
        // the picked font colour.
        click((ListView) start(Genre.class).findViewById(R.id.genre_listview), 0);
        ListView songs = next().findViewById(R.id.songs_lists);
        View row = songs.getAdapter().getView(0, null, songs);
        assertEquals(Color.RED, ((TextView) row.findViewById(R.id.song_title)).getCurrentTextColor());
        M_ui nowPlaying = nowPlaying(0);
        assertEquals(Color.RED, ((TextView) nowPlaying.findViewById(R.id.song_name)).getCurrentTextColor());
        assertEquals(Color.GREEN, nowPlaying.findViewById(R.id.next_not).getBackgroundTintList().getDefaultColor());
        // Turning the checkbox off disables the button-colour thumbnail. Now Playing's buttons
        // then take the font colour, red, instead of the green picked for them.
        settings.findViewById(R.id.checkbox_btn).performClick();
        assertFalse(settings.findViewById(R.id.imageView_color_btns).isEnabled());
        assertEquals(Color.RED, nowPlaying(0).findViewById(R.id.next_not).getBackgroundTintList().getDefaultColor());
        // The two resets bring back white for the font and black for the buttons. The stored
        // button colour is checked as well as the thumbnail.
        settings.findViewById(R.id.button_rst_font).performClick();
        settings.findViewById(R.id.button_color_clr).performClick();
        assertEquals(Color.WHITE, color(settings, R.id.imageView_color_tmb));
        assertEquals(Color.BLACK, color(settings, R.id.imageView_color_btns));
        assertEquals(Color.BLACK, app.getSharedPreferences("Color", 0).getInt("button_color", 0));
    }

    @Test
    public void aBackgroundImageShowsOnTheScreensUntilSettingsClearsIt() throws Exception {
        // Moving a generated image to the app's files directory under the name background is
        // enough for both screens to show it.
        new File(cover(20, 30)).renameTo(new File(app.getFilesDir(), "background"));
        assertNotNull(start(Genre.class).findViewById(R.id.content_genre).getBackground());
        assertNotNull(nowPlaying(0).findViewById(R.id.content_m_ui).getBackground());
        start(SettingsActivity.class).findViewById(R.id.clrbg).performClick();
        assertNull(start(Genre.class).findViewById(R.id.content_genre).getBackground());
    }
}
