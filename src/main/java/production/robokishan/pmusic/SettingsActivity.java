/*
 * Lets the user choose a font color and a button color with color picker dialogs, reset either
 * one, and clear the background through Background. The choices go into the "Color" preferences
 * under font_color, button_color and checkBox. getConfiguration loads those values into the
 * thumbnails and checkbox at start. Each picker reports back through onColorSelected, where its
 * dialog id picks the key. While the checkbox is set, the button-color thumbnail is disabled.
 */
package production.robokishan.pmusic;

import android.app.DialogFragment;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.github.danielnilsson9.colorpickerview.dialog.ColorPickerDialogFragment;

public class SettingsActivity extends AppCompatActivity implements ColorPickerDialogFragment.ColorPickerDialogListener {
    private ImageView color_thumbnail, color_button_thumbnail;
    private Button clr_btn_color;
    private CheckBox chk_same;
    private static final int DIALOG_ID = 0;
    private static final int PREFERENCE_DIALOG_ID = 1;
    /**
     * Has the same value, 1, as PREFERENCE_DIALOG_ID, so a result from the button picker matches
     * this case in onColorSelected.
     */
    private static final int B_DIALOG_ID = 1;
    Button clrbg, clrfnt;
    private SharedPreferences save;
    private SharedPreferences.Editor editor;
    Background bg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // This is the same "Color" file that SongAdapter reads font_color from, so a saved font
        // color appears when rows are next drawn.
        save = getSharedPreferences("Color", MODE_PRIVATE);
        editor = save.edit();
        getSupportActionBar();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_action_back);
        toolbar.setTitle("Settings");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        color_thumbnail = (ImageView) findViewById(R.id.imageView_color_tmb);
        color_button_thumbnail = (ImageView) findViewById(R.id.imageView_color_btns);
        chk_same = (CheckBox) findViewById(R.id.checkbox_btn);
        clrbg = (Button) findViewById(R.id.clrbg);
        clrfnt = (Button) findViewById(R.id.button_rst_font);
        clr_btn_color = (Button) findViewById(R.id.button_color_clr);
        // Needs the views found above, since it writes the saved colors and checkbox state into
        // them.
        getConfiguration();
        clr_btn_color.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Black is also the default getConfiguration uses when no button color is stored.
                saveButtonColor(Color.BLACK);
            }
        });
        chk_same.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // apply writes in the background, but the log reads the in-memory value, which
                // already holds the new flag.
                editor.putBoolean("checkBox", isChecked);
                editor.apply();
                Log.v("Myapp", "Changesd " + save.getBoolean("checkBox", false));
                // While checked, the button-color picker cannot be opened; getConfiguration
                // restores the same enabled state at start.
                if (isChecked) {
                    color_button_thumbnail.setEnabled(false);
                } else {
                    color_button_thumbnail.setEnabled(true);
                }
            }
        });
        color_button_thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickButtonColorPicker();
            }
        });
        color_thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickColorPickerDialog();
            }
        });
        bg = new Background(this);
        clrfnt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetFontcolor();
            }
        });
        clrbg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bg.clearBackground();
            }
        });

    }

    /**
     * White matches the default that getConfiguration and SongAdapter use when no font color is
     * stored.
     */
    private void resetFontcolor() {
        saveColor(Color.WHITE);
        color_thumbnail.setBackgroundColor(Color.WHITE);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void saveColor(int color) {
        editor.putInt("font_color", color);
        editor.commit();
    }

    private void saveButtonColor(int color) {
        editor.putInt("button_color", color);
        editor.commit();
        color_button_thumbnail.setBackgroundColor(color);
    }

    @Override
    public void onColorSelected(int dialogId, int color) {
        // The id the picker was created with selects the preference key. The button picker uses
        // PREFERENCE_DIALOG_ID, which equals B_DIALOG_ID, so its color reaches the second case.
        switch (dialogId) {
            case DIALOG_ID:
                saveColor(color);
                color_thumbnail.setBackgroundColor(color);
                break;
            case B_DIALOG_ID:
                saveButtonColor(color);
            default:
                break;
        }
    }

    public void onClickColorPickerDialog() {
        // Opens preset to the current font color from Background, and its result returns through
        // onColorSelected with DIALOG_ID.
        ColorPickerDialogFragment picker = ColorPickerDialogFragment
                .newInstance(DIALOG_ID,
                        "Choose color",
                        null,
                        bg.getFontColor(),
                        true);
        picker.setStyle(DialogFragment.STYLE_NORMAL, R.style.LightPickerDialogTheme);
        picker.show(getFragmentManager(), "d");
    }

    public void onClickButtonColorPicker() {
        // Opens preset to the current button color, with "Set" passed as the third argument, and
        // tagged "b" in the fragment manager.
        ColorPickerDialogFragment picker = ColorPickerDialogFragment
                .newInstance(PREFERENCE_DIALOG_ID,
                        "Choose color",
                        "Set",
                        bg.getButtonColor(),
                        true);
        picker.setStyle(DialogFragment.STYLE_NORMAL, R.style.LightPickerDialogTheme);
        picker.show(getFragmentManager(), "b");
    }

    @Override
    public void onDialogDismissed(int dialogId) {
    }

    /**
     * Masking with all ones leaves the int unchanged, and %X prints it as unsigned hex with at
     * least six digits. Opaque white 0xFFFFFFFF gives "#FFFFFFFF", and 0x00123456 gives "#123456".
     */
    private static String colorToHexString(int color) {
        return String.format("#%06X", 0xFFFFFFFF & color);
    }

    /**
     * Uses white text, black buttons and an unchecked box when nothing has been saved yet.
     */
    private void getConfiguration() {
        int color = save.getInt("font_color", Color.WHITE);
        color_thumbnail.setBackgroundColor(color);
        color = save.getInt("button_color", Color.BLACK);
        color_button_thumbnail.setBackgroundColor(color);
        Boolean isChecked = save.getBoolean("checkBox", false);
        chk_same.setChecked(isChecked);
        if (isChecked) {
            color_button_thumbnail.setEnabled(false);
        } else color_button_thumbnail.setEnabled(true);
    }

}
