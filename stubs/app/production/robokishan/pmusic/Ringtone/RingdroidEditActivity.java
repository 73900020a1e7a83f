/*
 * Stand-in for the ringtone editor's edit screen, which no registry here serves. It is started with
 * ACTION_EDIT on a song's file and shows the file's name, a start and an end time in seconds and a
 * Save button. Save writes the whole MP3 frames of that span to a new file in the Ringtones folder
 * of external storage, adds it to the media store as a ringtone and, as was_get_content_intent
 * asks, finishes with RESULT_OK and the new entry's Uri.
 */
package production.robokishan.pmusic.Ringtone;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

public class RingdroidEditActivity extends Activity {
    private static final int[][] BITRATES = {
            {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320},
            {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160}};
    private static final int[] SAMPLE_RATES = {44100, 48000, 32000};
    private File source;
    private EditText start, end;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        source = new File(getIntent().getData().getPath());
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView name = new TextView(this);
        name.setText(source.getName());
        layout.addView(name);
        start = new EditText(this);
        start.setHint("Start (seconds)");
        start.setText("0");
        end = new EditText(this);
        end.setHint("End (seconds)");
        for (EditText time : new EditText[]{start, end}) {
            time.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            layout.addView(time);
        }
        Button save = new Button(this);
        save.setText("Save");
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                save();
            }
        });
        layout.addView(save);
        setContentView(layout);
    }

    /**
     * Unlike Ringdroid's editor, which marks the span on a waveform and asks for a name and a
     * sound kind in a save dialog, this stub takes the span as typed seconds. It always saves a
     * ringtone named after the source file.
     */
    private void save() {
        String endText = end.getText().toString().trim();
        double from = start.getText().toString().trim().isEmpty() ? 0 : Double.parseDouble(start.getText().toString());
        if (endText.isEmpty() || Double.parseDouble(endText) <= from) {
            Toast.makeText(this, "The end must come after the start", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            File folder = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_RINGTONES);
            folder.mkdirs();
            String title = source.getName().replaceFirst("\\.[^.]*$", "") + " ringtone";
            File out = new File(folder, title + ".mp3");
            FileOutputStream stream = new FileOutputStream(out);
            stream.write(frames(from, Double.parseDouble(endText)));
            stream.close();
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, out.getAbsolutePath());
            values.put(MediaStore.MediaColumns.TITLE, title);
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
            values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
            Uri uri = getContentResolver().insert(MediaStore.Audio.Media.getContentUriForPath(out.getAbsolutePath()), values);
            Toast.makeText(this, "Saved " + title, Toast.LENGTH_SHORT).show();
            // Without was_get_content_intent the stub just finishes, whereas Ringdroid's editor
            // goes on to offer to make the new sound the default or assign it to a contact.
            if (getIntent().getBooleanExtra("was_get_content_intent", false)) {
                setResult(RESULT_OK, new Intent().setData(uri));
            }
            finish();
        } catch (IOException e) {
            Toast.makeText(this, "Could not save the ringtone", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The MP3 frames, found by their headers, that lie wholly between from and to seconds.
     */
    private byte[] frames(double from, double to) throws IOException {
        RandomAccessFile file = new RandomAccessFile(source, "r");
        byte[] data = new byte[(int) file.length()];
        file.readFully(data);
        file.close();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int pos = 0;
        if (data.length > 10 && data[0] == 'I' && data[1] == 'D' && data[2] == '3') {
            pos = 10 + ((data[6] & 0x7f) << 21 | (data[7] & 0x7f) << 14 | (data[8] & 0x7f) << 7 | (data[9] & 0x7f));
        }
        double time = 0;
        while (pos + 4 <= data.length) {
            int header = (data[pos] & 0xff) << 24 | (data[pos + 1] & 0xff) << 16 | (data[pos + 2] & 0xff) << 8 | (data[pos + 3] & 0xff);
            int version = header >> 19 & 3, layer = header >> 17 & 3, bitrate = header >> 12 & 15, rate = header >> 10 & 3;
            if ((header >>> 21) != 0x7ff || version == 1 || layer != 1 || bitrate == 0 || bitrate == 15 || rate == 3) {
                pos++;
                continue;
            }
            boolean mpeg1 = version == 3;
            int sampleRate = SAMPLE_RATES[rate] >> (mpeg1 ? 0 : version == 2 ? 1 : 2);
            int length = (mpeg1 ? 144 : 72) * BITRATES[mpeg1 ? 0 : 1][bitrate] * 1000 / sampleRate + (header >> 9 & 1);
            double duration = (mpeg1 ? 1152.0 : 576.0) / sampleRate;
            if (time >= from && time + duration <= to && pos + length <= data.length) {
                out.write(data, pos, length);
            }
            time += duration;
            pos += length;
        }
        return out.toByteArray();
    }
}
