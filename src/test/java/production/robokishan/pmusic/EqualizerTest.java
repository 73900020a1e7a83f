/*
 * Opens Now Playing so that the playback service exists, then opens the equalizer from its menu.
 * The test checks that the switch and the preset choice reach the service's equalizer, and that a
 * reopened screen shows what was stored.
 */
package production.robokishan.pmusic;

import android.widget.ListView;
import android.widget.Switch;

import org.junit.Test;

import java.util.Arrays;

import host.PresetEqualizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EqualizerTest extends AppTest {

    @Test
    public void theScreenTurnsTheServicesEqualizerOnWithTheChosenPresetAndOff() throws Exception {
        M_ui nowPlaying = nowPlaying(0);
        // settle returns the running Playbackservice, whose equalizer is then checked directly.
        Playbackservice service = device.settle();
        shadowOf(nowPlaying).clickMenuItem(R.id.m_ui_menu_equ);
        Equilizer_activity screen = (Equilizer_activity) next();
        ListView presets = screen.findViewById(R.id.equ_presets);
        assertEquals(Arrays.asList(PresetEqualizer.PRESETS), rows(presets));
        ((Switch) screen.findViewById(R.id.equ_switch)).performClick();
        click(presets, 2);
        assertTrue(service.equalizer.getEnabled());
        assertEquals(2, service.equalizer.getCurrentPreset());
        // A new instance reads the switch and the preset from the preferences, so these checks
        // prove the values were stored.
        Equilizer_activity reopened = start(Equilizer_activity.class);
        assertTrue(((Switch) reopened.findViewById(R.id.equ_switch)).isChecked());
        assertEquals(2, ((ListView) reopened.findViewById(R.id.equ_presets)).getCheckedItemPosition());
        ((Switch) reopened.findViewById(R.id.equ_switch)).performClick();
        assertFalse(service.equalizer.getEnabled());
    }
}
