/*
 * Shows the equalizer switch and the list of presets, with each one starting from the values
 * stored in the "NowSong" preferences. The preset names are read from a short-lived Equalizer on
 * the audio session ID that the service stored, and that Equalizer is then released. After that
 * the screen changes only preferences, and both listeners commit at once, which is how the changes
 * reach the service's equalizer.
 */
package production.robokishan.pmusic;

import android.content.SharedPreferences;
import android.media.audiofx.Equalizer;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Switch;

import java.util.ArrayList;

/**
 * Sets the equalizer that Playbackservice holds on its player's audio session: the switch stores
 * EQU_STATUS and a chosen preset stores its number under EQU_PRESET in the "NowSong" preferences,
 * which the service's listeners apply.
 */
public class Equilizer_activity extends AppCompatActivity {
    /**
     * Shared with Playbackservice, which stores AUDIO_SESSIONID here and reads the equalizer keys.
     */
    SharedPreferences playback_shared;
    SharedPreferences.Editor sharedPreferences_editor;
    Switch equ_switch;
    ListView equ_presets;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_equilizer);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_action_back);
        toolbar.setTitle("Equalizer");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        playback_shared = getSharedPreferences("NowSong", MODE_PRIVATE);
        sharedPreferences_editor = playback_shared.edit();
        // The preset names come from an equalizer on the same session as the service's player.
        Equalizer equalizer = new Equalizer(0, playback_shared.getInt(Playbackservice.AUDIO_SESSIONID, 0));
        ArrayList<String> presets = new ArrayList<>();
        // The loop counter is a short because getPresetName takes a short.
        for (short i = 0; i < equalizer.getNumberOfPresets(); i++) {
            presets.add(equalizer.getPresetName(i));
        }
        // Used only to read names, so it is released at once.
        equalizer.release();
        equ_presets = (ListView) findViewById(R.id.equ_presets);
        equ_presets.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, presets));
        // Row positions equal preset numbers because the rows are added in order from 0. With
        // nothing stored, row 0 is checked.
        equ_presets.setItemChecked(playback_shared.getInt(Playbackservice.EQU_PRESET, 0), true);
        equ_presets.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // commit writes synchronously, so the new preset is stored before the tap returns.
                sharedPreferences_editor.putInt(Playbackservice.EQU_PRESET, i);
                sharedPreferences_editor.commit();
            }
        });
        equ_switch = (Switch) findViewById(R.id.equ_switch);
        // Off until the switch has been set once.
        equ_switch.setChecked(playback_shared.getBoolean(Playbackservice.EQU_STATUS, false));
        equ_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                sharedPreferences_editor.putBoolean(Playbackservice.EQU_STATUS, isChecked);
                sharedPreferences_editor.commit();
            }
        });
    }
}
