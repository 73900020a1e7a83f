/*
 * Stand-in for the colour picker dialog of the colorpickerview library, which no registry here
 * serves. Only what SettingsActivity calls: newInstance, the DialogFragment it shows, and the
 * listener that it implements. Sliders for red, green and blue (and alpha when asked) start at the
 * initial colour beside a preview; OK reports the colour and closing reports the dismissal.
 */
package com.github.danielnilsson9.colorpickerview.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

public class ColorPickerDialogFragment extends DialogFragment {

    public interface ColorPickerDialogListener {
        void onColorSelected(int dialogId, int color);

        void onDialogDismissed(int dialogId);
    }

    private final SeekBar[] sliders = new SeekBar[4];
    private View preview;

    public static ColorPickerDialogFragment newInstance(int dialogId, String title, String okButtonText,
                                                        int initialColor, boolean showAlphaSlider) {
        Bundle args = new Bundle();
        args.putInt("id", dialogId);
        args.putString("title", title);
        args.putString("ok", okButtonText);
        args.putInt("init_color", initialColor);
        args.putBoolean("alpha", showAlphaSlider);
        ColorPickerDialogFragment fragment = new ColorPickerDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private int color() {
        return Color.argb(sliders[0].getProgress(), sliders[1].getProgress(),
                sliders[2].getProgress(), sliders[3].getProgress());
    }

    /**
     * The dialog is built from red, green and blue sliders, plus alpha only when asked, over a
     * plain preview. The library's dialog instead shows its colour picker view, with a saturation
     * and value panel and a hue bar.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle args = getArguments();
        int initial = args.getInt("init_color");
        int[] channels = {Color.alpha(initial), Color.red(initial), Color.green(initial), Color.blue(initial)};
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        preview = new View(getActivity());
        layout.addView(preview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 120));
        SeekBar.OnSeekBarChangeListener update = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                preview.setBackgroundColor(color());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        for (int i = 0; i < 4; i++) {
            sliders[i] = new SeekBar(getActivity());
            sliders[i].setMax(255);
            sliders[i].setProgress(channels[i]);
            sliders[i].setOnSeekBarChangeListener(update);
            if (i > 0 || args.getBoolean("alpha")) {
                layout.addView(sliders[i]);
            }
        }
        preview.setBackgroundColor(color());
        String ok = args.getString("ok");
        return new AlertDialog.Builder(getActivity(), getTheme())
                .setTitle(args.getString("title"))
                .setView(layout)
                .setPositiveButton(ok != null ? ok : "OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        ((ColorPickerDialogListener) getActivity()).onColorSelected(args.getInt("id"), color());
                    }
                })
                .create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        ((ColorPickerDialogListener) getActivity()).onDialogDismissed(getArguments().getInt("id"));
    }
}
